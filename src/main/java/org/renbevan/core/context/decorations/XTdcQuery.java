package org.renbevan.core.context.decorations;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.renbevan.core.context.XTContext;
import org.renbevan.core.context.entity.XTEntity;
import org.renbevan.core.element.filter.FilterCriteria;
import org.renbevan.core.element.filter.FilterCriteriaFactory;

/**
 * This class implements a context decoration enabling querying, containing actions 
 * for query handling such as string-based filter and sort operations of this context.
 * 
 */
public class XTdcQuery extends AbstractXTContextDecoration {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor for a context decorator object.
	 * @param decoratedContext	an X'Talk context to decorate
	 */
	public XTdcQuery(XTContext decoratedContext) {
		super(decoratedContext);
	}

	/**
	 * Queries the entities from this context object filtered and sorted as identified by the
	 * given strings. The filter criteria string is converted into a filter criteria object to filter the entities by it.
	 * Also, the sort order string is converted into a sort criteria object and sorts the entities accordingly.
	 * @see org.renbevan.core.element.filter.FilterCriteria
	 * @see org.renbevan.core.context.entity.XTEntity
	 * 
	 * @param filterCriteriaString	query filter criteria string to filter the entities by
	 * @param propertyStringSortOrder	comma-separated list of property names to sort the entities by; {@code null} - sort by id
	 * @return	a sorted list of entities filtered by the filter criteria given as a string
	 */
	public List<XTEntity> queryEntities(String filterCriteriaString, String propertyStringSortOrder) {
		// query, sort and return elements
		List<XTEntity> queriedEntities = null;
		// A null or blank filter string selects all entities.
		if (filterCriteriaString == null || filterCriteriaString.trim().isEmpty()) {
			// retrieve all entities
			queriedEntities = getAll();
		}
		else {
			// apply string filter
	        FilterCriteria filterCriteria = FilterCriteriaFactory.fromString(filterCriteriaString);
	        // The result is sorted in place below, so filter() and getAll() must return a
	        // modifiable list. Without a sort order the entities' natural order, by id, is used.
	        queriedEntities = filter(filterCriteria);
		}
        // apply string comparator
		if (propertyStringSortOrder == null || propertyStringSortOrder.trim().isEmpty()) {
			// sort by id
			Collections.sort(queriedEntities);
		}
		else {
			// sort by provided sort comparator
			Collections.sort(queriedEntities, new XTEntityStringSortOrderComparator(propertyStringSortOrder));
		}
		return queriedEntities;
	}

	/**
	 * Returns a count of entities filtered as identified by the
	 * given filter criteria string. The filter criteria string is converted into a filter criteria object to filter the entities by it.
	 * @see org.renbevan.core.element.filter.FilterCriteria
	 * @see org.renbevan.core.context.entity.XTEntity
	 *   
	 * @param filterCriteriaString	query filter criteria string to filter the entities by
	 * @return	the number of filtered entities as filtered by the given filter criteria string
	 */
	public int countFilteredEntities(String filterCriteriaString) {
		// count filtered elements
		int count = 0;
		// A null or blank filter string counts every entity through size().
		if (filterCriteriaString == null || filterCriteriaString.trim().isEmpty()) {
			// return all entities count
			count = size();
		}
		else {
			// apply string filter
	        FilterCriteria filterCriteria = FilterCriteriaFactory.fromString(filterCriteriaString);
	        // Each entity is tested with the criteria's accepts() and counted, without building a
	        // filtered list.
	        for (XTEntity entity : getAll()) {
	        	if (filterCriteria.accepts(entity)) {
	        		count++;
	        	}
	        }
		}
		return count;
	}

	/**
	 * The sort order comparator class implements the {@link Comparator} interface to sort a list of entities by a
	 * given comma-separated list of property keys.
	 */
	protected class XTEntityStringSortOrderComparator implements Comparator<XTEntity> {
	
		/** The configured sort order a list of property keys. */
		protected final List<String> sortOrderList;

		/**
		 * Constructor of a context entity comparator.
		 * @param propertySortOrder	comma-separated list of property keys to sort by
		 */
		public XTEntityStringSortOrderComparator(String propertySortOrder) {
			// Spaces around the keys are dropped, so "name, type" gives the keys "name" and "type".
			// Trailing empty parts are dropped by split: "name," gives ["name"].
			sortOrderList = Arrays.asList(propertySortOrder.trim().split("\\s*,\\s*"));
		}
		
		/**
		 * Keys are compared in list order, and the first key whose values differ decides the
		 * order.
		 */
		@Override
		public int compare(XTEntity entity1, XTEntity entity2) {
			for (String sortPropertyKey : sortOrderList) {
				String value1 = entity1.getString(sortPropertyKey);
				String value2 = entity2.getString(sortPropertyKey);
				int comparisonResult = 0;
				if (value1 != null && value2 != null) {
					// Values are compared as text, so a numeric property stored as 10 sorts before
					// 9, because "10" < "9".
					comparisonResult = value1.compareTo(value2);
				}
				else if (value1 != null || value2 != null) {
					// if one of the values is null sort the null entity behind the non-null entity
					comparisonResult = value1 == null ? 1 : -1; 
				}
	            // An entity missing the key sorts after one that has it. When both lack it the
	            // result is 0 and the next key decides. Ties on every key fall back to the id,
	            // which must not be null.
	            if (comparisonResult != 0)
	                return comparisonResult;	
			}
			// as fallback sort by entity id
			return entity1.getId().compareTo(entity2.getId());
		}
	}
}
