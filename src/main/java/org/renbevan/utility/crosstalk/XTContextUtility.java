/*
 * Static helpers over XTEntity lists: wrapping each entity in a decoration type, filtering by
 * FilterCriteria, and summarising a numeric property across entities. Parent links live in string
 * properties. A child's "ctx:parent" holds its parent's id, and a parent's "ctx:children" holds a
 * comma-separated id list, which addChild and removeChild rewrite trimmed, sorted and
 * de-duplicated. moveChild ties the parent-pointer update to both list edits.
 */
package org.renbevan.utility.crosstalk;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.renbevan.core.context.entity.XTEntity;
import org.renbevan.core.context.entity.decorations.AbstractXTEntityDecoration;
import org.renbevan.core.element.filter.FilterCriteria;

public class XTContextUtility {

	public static <T extends AbstractXTEntityDecoration> List<T> decorateEntities(Class<T> decorationClass, List<XTEntity> entities) {
		return decorateEntities(decorationClass, entities.toArray(new XTEntity[0]));
	}

	public static <T extends AbstractXTEntityDecoration> List<T> decorateEntities(Class<T> decorationClass, XTEntity[] entities) {

		List<T> decoratedEntities = new ArrayList<T>();

		// One decorated entry per entity, in input order.
		for (XTEntity entity : entities) {
			decoratedEntities.add(entity.as(decorationClass));
		}

		return decoratedEntities;
	}

	public static List<XTEntity> filterEntities(List<XTEntity> entities, FilterCriteria filterCriteria) {

		List<XTEntity> filteredEntities = new ArrayList<XTEntity>();

		for (XTEntity entity : entities) {
			if (filterCriteria.accepts(entity)) {
				filteredEntities.add(entity);
			}
		}

		return filteredEntities;
	}

	public static Double findMinOfPropertyValue(String propertyName, List<XTEntity> entities) {

		// Starting at Double.MAX_VALUE lets any present value replace it; if no entity has the
		// property, MAX_VALUE itself is returned.
		Double minValue = Double.MAX_VALUE;

		for (XTEntity entity : entities) {
			if (entity.has(propertyName)) {
				minValue = Math.min(minValue, entity.getDouble(propertyName));
			}
		}

		return minValue;
	}

	public static Double findMaxOfPropertyValue(String propertyName, List<XTEntity> entities) {

		// Mirror of the minimum: with no entity holding the property, -Double.MAX_VALUE is
		// returned.
		Double maxValue = -Double.MAX_VALUE;

		for (XTEntity entity : entities) {
			if (entity.has(propertyName)) {
				maxValue = Math.max(maxValue, entity.getDouble(propertyName));
			}
		}

		return maxValue;
	}

	public static double findRangeOfPropertyValue(String propertyName, List<XTEntity> entities) {

		// Walks the list twice; values 2 and 8 give 6, but with no matches the result is
		// -MAX_VALUE - MAX_VALUE, which overflows to negative infinity.
		double minValue = findMinOfPropertyValue(propertyName, entities);
		double maxValue = findMaxOfPropertyValue(propertyName, entities);

		return maxValue - minValue;
	}

	public static Double findCenterOfPropertyValue(String propertyName, List<XTEntity> entities) {

		// Values 2 and 8 give 5; with no matches the two sentinels cancel and the result is 0.
		double minValue = findMinOfPropertyValue(propertyName, entities);
		double maxValue = findMaxOfPropertyValue(propertyName, entities);

		return (minValue + maxValue) / 2.0;
	}

	public static void moveChild(XTEntity oldParent, XTEntity newParent, XTEntity child) {

		// Sets the child's parent pointer, then updates both parents' child lists; removing first
		// keeps the child listed when both parents are the same.
		child.set("ctx:parent", newParent.getId());
		removeChild(oldParent, child.getId());
		addChild(newParent, child.getId());
	}

	public static void addChild(XTEntity newParent, String childId) {

		String newChildren = newParent.getString("ctx:children");

		// A missing or blank list is replaced by the single id.
		if (newChildren != null && !newChildren.trim().isEmpty()) {

			newChildren = newChildren.trim() + "," + childId;
			// Sorting is by string, so "b, a" plus "10" gives "10,a,b"; adding an id already
			// listed leaves the list unchanged.
			newChildren = Stream.of(newChildren.split(",")).filter(id -> id != null && !id.trim().isEmpty()).map(id -> id.trim()).sorted().distinct()
					.collect(Collectors.joining(","));
			newParent.set("ctx:children", newChildren);
		} else {
			newParent.set("ctx:children", childId);
		}
	}

	public static void removeChild(XTEntity oldParent, String childId) {

		String currentChildren = oldParent.getString("ctx:children");

		// Nothing to remove when the parent has no children listed
		if (currentChildren == null) {
			return;
		}

		// Filters the id out, then trims, sorts and de-duplicates the rest; "a,b,a" without "b"
		// becomes "a".
		String children = Stream.of(currentChildren.split(",")).filter(id -> id != null)
				.map(id -> id.trim()).filter(id -> !id.isEmpty() && !id.equals(childId)).sorted().distinct().collect(Collectors.joining(","));

		// An empty result clears the property instead of storing an empty string.
		if (children != null && !children.trim().isEmpty()) {
			oldParent.set("ctx:children", children);
		} else {
			oldParent.clear("ctx:children");
		}
	}
}
