/*
 * Composite criterion that joins child FilterCriteria with AND (conjunctive) or OR, and converts
 * to and from a flat text form. accepts stops at the first child that settles the result.
 * encodeToString flattens any nesting into OR-of-AND terms through encodeToTerms. decodeFromString
 * splits on OR first and then on AND, so it rebuilds at most two levels. Equality and hash code
 * both use the encoded text, so any FilterCriteria that encodes to the same string counts as
 * equal.
 */
package org.renbevan.core.element.filter;

import java.util.ArrayList;
import java.util.List;

import org.renbevan.core.context.entity.XTEntity;
import org.renbevan.core.exception.XTRuntimeException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComplexFilterCriteria implements FilterCriteria {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(ComplexFilterCriteria.class);

    /**
     * true means the children are ANDed and false means they are ORed. It also sets the result for
     * an empty list in accepts and the starting terms in encodeToTerms.
     */
    private boolean isConjunctive;

    /**
     * Children in insertion order, which sets both the order of evaluation and the order of
     * encoded terms. getFilterCriteriaList returns this same list, so callers can change it
     * directly.
     */
    private List<FilterCriteria> filterCriteriaList;

    public ComplexFilterCriteria(boolean isConjunctive) {
        setConjunctive(isConjunctive);
        filterCriteriaList = new ArrayList<>();
    }

    /**
     * Starts conjunctive, but decodeFromString sets the mode from the text: one segment stays
     * conjunctive, while two or more OR segments make it disjunctive.
     */
    public static ComplexFilterCriteria decode(String encodedFilterCriteria) {
        ComplexFilterCriteria filterCriteria = new ComplexFilterCriteria(true);
        filterCriteria.decodeFromString(encodedFilterCriteria);
        return filterCriteria;
    }

    public boolean isConjunctive() {
        return isConjunctive;
    }

    public ComplexFilterCriteria setConjunctive(boolean isConjunctive) {
        this.isConjunctive = isConjunctive;
        return this;
    }

    @Override
    public boolean isSimpleFilterCriterion() {
        // Exactly one child counts as simple, whatever that child is; an empty or multi-child
        // composite does not.
        return size() == 1;
        }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends FilterCriteria> T asCriteria(Class<T> criteriaType) {
        // Returns this unchanged when the requested type is this class or one of its supertypes,
        // such as FilterCriteria.
        if (criteriaType.isAssignableFrom(getClass())) {
            return (T) this;
            }
        // When SimpleFilterCriterion or one of its supertypes is requested, a one-child composite
        // unwraps to that child; any other size falls through to the exception.
        if (criteriaType.isAssignableFrom(SimpleFilterCriterion.class)) {
            if (size() == 1) {
                return (T)get(0);
            }
        }
        String message =
                "Cannot convert to type [" + criteriaType + "] from [" + this + "].";
        logger.warn(message);
        throw new XTRuntimeException(message);
    }

    public void fromSimpleFilterCriterion(SimpleFilterCriterion simpleFilterCriterion) {
        // Replaces all children with the one criterion and keeps the conjunctive flag. With a
        // single child, AND and OR give the same accepts result.
        getFilterCriteriaList().clear();
        addCriteria(simpleFilterCriterion);
    }

    public int size() {
        return getFilterCriteriaList().size();
    }

    public FilterCriteria get(int index) {
        return getFilterCriteriaList().get(index);
    }

    public List<FilterCriteria> getFilterCriteriaList() {
        return filterCriteriaList;
    }

    public ComplexFilterCriteria addCriteria(FilterCriteria filterCriteria) {
        getFilterCriteriaList().add(filterCriteria);
        return this;
    }

    public ComplexFilterCriteria removeCriteria(FilterCriteria filterCriteria) {
        // List.remove drops only the first element that the argument's equals matches.
        getFilterCriteriaList().remove(filterCriteria);
        return this;
    }

    @Override
    public boolean accepts(XTEntity entity) {
        // In AND mode the first rejecting child returns false, and in OR mode the first accepting
        // child returns true; later children are not evaluated.
        for (FilterCriteria filterCriteria : filterCriteriaList) {
            if (isConjunctive() && filterCriteria.accepts(entity) == false) {
                return false;
            }
            if (isConjunctive() == false && filterCriteria.accepts(entity)) {
                return true;
            }
        }
        // Reached when no child settled the result: an AND where every child accepted (or there
        // are no children) gives true, and an OR where none accepted (or there are no children)
        // gives false.
        return isConjunctive();
    }

    @Override
    public String encodeToString() {
        // The text has no grouping and AND binds tighter than OR, so it is written as OR-joined AND
        // terms: an OR inside an AND is multiplied out, "(a OR b) AND c" giving
        // "a AND c OR b AND c". An empty list encodes to an empty string.
        return String.join(" OR ", encodeToTerms());
    }

    /**
     * The AND terms whose OR this criteria is; an empty AND is the one empty term.
     */
    protected List<String> encodeToTerms() {
        // A single empty term is the neutral start for the cross product below. An OR starts with
        // no terms, so an empty OR yields an empty list.
        List<String> terms = new ArrayList<>();
        if (isConjunctive()) {
            terms.add("");
        }
        for (FilterCriteria filterCriteria : getFilterCriteriaList()) {
            // A nested composite contributes its own term list so its ORs can be multiplied out;
            // any other criterion becomes one term from its own text.
            List<String> childTerms = filterCriteria instanceof ComplexFilterCriteria
                    ? ((ComplexFilterCriteria) filterCriteria).encodeToTerms()
                    : List.of(filterCriteria.encodeToString());
            // In OR mode the child's terms are simply appended.
            if (!isConjunctive()) {
                terms.addAll(childTerms);
                continue;
            }
            // Cross product: terms [a, b] with child terms [c, d] give [a AND c, a AND d, b AND c,
            // b AND d]. An empty side is joined without AND, so the initial empty term disappears.
            List<String> products = new ArrayList<>();
            for (String term : terms) {
                for (String childTerm : childTerms) {
                    products.add(term.isEmpty() || childTerm.isEmpty()
                            ? term + childTerm : term + " AND " + childTerm);
                }
            }
            terms = products;
        }
        return terms;
    }

    @Override
    public void decodeFromString(String encodedFilterCriteria) {
        // Case-insensitive split on OR with a space on each side, so "a=1 or b=2" gives two
        // segments. Children are appended to any already present, because nothing is cleared
        // first.
        String[] conjunctiveCriteria = encodedFilterCriteria.split("(?i) OR ");

        // With a single segment, the AND parts are added as direct children, so "a AND b" decodes
        // to a flat conjunctive list of two rather than a nested composite.
        if (conjunctiveCriteria.length == 1) {
            setConjunctive(true);
            FilterCriteria filterCriteria = decodeConjunctive(encodedFilterCriteria);
            if (filterCriteria instanceof SimpleFilterCriterion) {
                addCriteria(filterCriteria);
            } else {
                for (FilterCriteria subFilterCriteria
                    : ((ComplexFilterCriteria) filterCriteria).getFilterCriteriaList()) {
                    addCriteria(subFilterCriteria);
                }
            }
        } else {
            // With several segments this becomes an OR, and each child is either a simple
            // criterion or a conjunctive composite.
            setConjunctive(false);
            for (String conjunctive : conjunctiveCriteria) {
                addCriteria(decodeConjunctive(conjunctive));
            }
        }
    }

    protected FilterCriteria decodeConjunctive(String encodedConjunctive) {
        // Each AND part goes to SimpleFilterCriterion.decode. A segment without AND comes back as
        // that single criterion, not wrapped in a composite.
        String[] conjunctives = encodedConjunctive.split("(?i) AND ");
        if (conjunctives.length == 1) {
            return SimpleFilterCriterion.decode(encodedConjunctive);
        } else {
            ComplexFilterCriteria fcCollection = new ComplexFilterCriteria(true);
            for (String conjunctive : conjunctives) {
                fcCollection.addCriteria(SimpleFilterCriterion.decode(conjunctive));
            }
            return fcCollection;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Any FilterCriteria implementation can compare equal, not just this class; hashCode uses
        // the same text, so equal objects get equal hashes.
        if (obj == null || FilterCriteria.class.isAssignableFrom(obj.getClass()) == false) {
            return false;
        }
        FilterCriteria otherFilter = (FilterCriteria) obj;
        return encodeToString().equals(otherFilter.encodeToString());
    }

    @Override
    public int hashCode() {
        return encodeToString().hashCode();
    }

    @Override
    public String toString() {
        return encodeToString();
    }

}
