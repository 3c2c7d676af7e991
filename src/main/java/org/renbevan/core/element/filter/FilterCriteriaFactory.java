/*
 * Static builders for common criteria. Each property-test builder returns a bare
 * SimpleFilterCriterion for exactly one property name, and otherwise an AND composite with one
 * such criterion per name, so the test must hold on every listed property. isInRange always builds
 * a two-part AND of inclusive bounds. fromString decodes the text form that ComplexFilterCriteria
 * handles.
 */
package org.renbevan.core.element.filter;

public class FilterCriteriaFactory {

    public static FilterCriteria acceptAll() {
        // No property or value is given; FilterOperation.requiresValue reports that ACCEPT_ALL and
        // ACCEPT_NONE need none.
        return new SimpleFilterCriterion(null, FilterOperation.ACCEPT_ALL, null);
    }

    public static FilterCriteria rejectAll() {
        return new SimpleFilterCriterion(null, FilterOperation.ACCEPT_NONE, null);
    }

    public static FilterCriteria isNull(String... propertyNames) {
        // Exactly one name gives a simple criterion. Zero names fall to the else branch and yield
        // an empty conjunctive composite, which ComplexFilterCriteria.accepts treats as accepting
        // every entity.
        if (propertyNames.length == 1) {
            return new SimpleFilterCriterion(propertyNames[0], FilterOperation.IS_NULL, null);
        } else {
            // Each child is built by recursing with a single name, which reuses the one-name
            // branch.
            ComplexFilterCriteria filterCriteria = new ComplexFilterCriteria(true);
            for (String propertyName : propertyNames) {
                filterCriteria.addCriteria(isNull(propertyName));
            }
            return filterCriteria;
        }
    }

    public static FilterCriteria isNotNull(String... propertyNames) {
        if (propertyNames.length == 1) {
            return new SimpleFilterCriterion(propertyNames[0], FilterOperation.NOT_NULL, null);
        } else {
            ComplexFilterCriteria filterCriteria = new ComplexFilterCriteria(true);
            for (String propertyName : propertyNames) {
                filterCriteria.addCriteria(isNotNull(propertyName));
            }
            return filterCriteria;
        }
    }

    public static FilterCriteria isEqual(String comparisionValue, String... propertyNames) {
        if (propertyNames.length == 1) {
            // Example: isEqual("x", "a", "b") gives an AND of a EQUALS x and b EQUALS x, so both
            // properties must match the same value.
            return new SimpleFilterCriterion(propertyNames[0], FilterOperation.EQUALS, comparisionValue);
        } else {
            ComplexFilterCriteria filterCriteria = new ComplexFilterCriteria(true);
            for (String propertyName : propertyNames) {
                filterCriteria.addCriteria(isEqual(comparisionValue, propertyName));
            }
            return filterCriteria;
        }
    }

    public static FilterCriteria isNotEqual(String comparisionValue, String... propertyNames) {
        if (propertyNames.length == 1) {
            return new SimpleFilterCriterion(propertyNames[0], FilterOperation.NOT_EQUALS, comparisionValue);
        } else {
            ComplexFilterCriteria filterCriteria = new ComplexFilterCriteria(true);
            for (String propertyName : propertyNames) {
                filterCriteria.addCriteria(isNotEqual(comparisionValue, propertyName));
            }
            return filterCriteria;
        }
    }

    public static FilterCriteria isMatching(String matchesRegex, String... propertyNames) {
        if (propertyNames.length == 1) {
            // The same regular expression is applied to each listed property.
            return new SimpleFilterCriterion(propertyNames[0], FilterOperation.MATCHES, matchesRegex);
        } else {
            ComplexFilterCriteria filterCriteria = new ComplexFilterCriteria(true);
            for (String propertyName : propertyNames) {
                filterCriteria.addCriteria(isMatching(matchesRegex, propertyName));
            }
            return filterCriteria;
        }
    }

    public static FilterCriteria isNotMatching(String matchesRegex, String... propertyNames) {
        if (propertyNames.length == 1) {
            return new SimpleFilterCriterion(propertyNames[0], FilterOperation.NOT_MATCHES, matchesRegex);
        } else {
            ComplexFilterCriteria filterCriteria = new ComplexFilterCriteria(true);
            for (String propertyName : propertyNames) {
                filterCriteria.addCriteria(isNotMatching(matchesRegex, propertyName));
            }
            return filterCriteria;
        }
    }

    public static FilterCriteria isInRange(String propertyName, double minValue, double maxValue) {
        // Built from GREATER_THAN_OR_EQUALS minValue and LESS_THAN_OR_EQUALS maxValue, so both
        // bounds are inclusive. There is no check that minValue is at most maxValue.
        ComplexFilterCriteria filterCriteria = new ComplexFilterCriteria(true);
        filterCriteria.addCriteria(new SimpleFilterCriterion(
                propertyName, FilterOperation.GREATER_THAN_OR_EQUALS, minValue));
        filterCriteria.addCriteria(new SimpleFilterCriterion(
                propertyName, FilterOperation.LESS_THAN_OR_EQUALS, maxValue));
        return filterCriteria;
    }

    public static FilterCriteria fromString(String encodedFilterCriteria) {
        // Same as ComplexFilterCriteria.decode but typed as FilterCriteria. The result is always a
        // composite, even for one term; asCriteria can unwrap a one-child result to its simple
        // criterion.
        ComplexFilterCriteria filterCriteria = new ComplexFilterCriteria(true);
        filterCriteria.decodeFromString(encodedFilterCriteria);
        return filterCriteria;
    }
}
