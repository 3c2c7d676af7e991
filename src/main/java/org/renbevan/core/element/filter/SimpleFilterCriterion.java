package org.renbevan.core.element.filter;

import java.util.StringTokenizer;

import org.renbevan.core.context.entity.XTEntity;
import org.renbevan.core.exception.XTRuntimeException;
import org.renbevan.utility.java.reflection.BlackScryUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Single filter criterion which consists of three main elements:
 * <ol>
 * <li>filter property name</li>
 * <li>filter operation</li>
 * <li>filter operation primary argument</li>
 * </ol>
 */
public class SimpleFilterCriterion implements FilterCriteria {
	
	/** Serialization UID. */
	private static final long serialVersionUID = 1L;
	
	/** The Constant logger. */
	private static final Logger logger = LoggerFactory.getLogger(SimpleFilterCriterion.class);
	
	/** The filter property. */
	protected String filterProperty;
	
	/** The filter operation. */
	protected FilterOperation filterOperation;
	
	/** The filter operation value. */
	protected Object filterValue;
	
	/**
	 * Instantiates a new SimpleFilterCriterion.
	 *
	 * @param filterProperty the filter property
	 * @param filterOperation the filter operation
	 * @param filterValue the filter operation value
	 */
	public SimpleFilterCriterion(String filterProperty, FilterOperation filterOperation, Object filterValue) {
		setFilterProperty(filterProperty);
		setFilterOperation(filterOperation);
		setFilterValue(filterValue);
	}
	
	/**
	 * Decode a {@code SimpleFilterCriterion} object from a String.
	 *
	 * @param encodedFilterCriteria the encoded filter criteria
	 * @return the simple filter criteria
	 */
	public static SimpleFilterCriterion decode(String encodedFilterCriteria) {
		// Placeholder values only; decodeFromString overwrites property, operation and value
		// before the instance is returned.
		SimpleFilterCriterion filterCriteria = new SimpleFilterCriterion(null, FilterOperation.ACCEPT_ALL, null);
		filterCriteria.decodeFromString(encodedFilterCriteria);
		return filterCriteria;
	}
	
	/**
	 * Gets the filter property.
	 *
	 * @return the filter property
	 */
	public String getFilterProperty() {
		return filterProperty;
	}
	
	/**
	 * Sets the filter property.
	 *
	 * @param filterProperty the new filter property
	 */
	public void setFilterProperty(String filterProperty) {
		this.filterProperty = filterProperty;
	}
	
	/**
	 * Gets the filter operation.
	 *
	 * @return the filter operation
	 */
	public FilterOperation getFilterOperation() {
		return filterOperation;
	}
	
	/**
	 * Sets the filter operation.
	 *
	 * @param filterOperation the new filter operation
	 */
	public void setFilterOperation(FilterOperation filterOperation) {
		this.filterOperation = filterOperation;
	}
	
	/**
	 * Gets the filter operation value.
	 *
	 * @return the filter operation value
	 */
	public Object getFilterValue() {
		return filterValue;
	}
	
	/**
	 * Sets the filter operation value.
	 *
	 * @param filterValue the new filter operation value
	 */
	public void setFilterValue(Object filterValue) {
		this.filterValue = filterValue;
	}
	
	@Override
	public boolean isSimpleFilterCriterion() {
		return true;
	}
	
	@Override
	public <T extends FilterCriteria> T asCriteria(Class<T> criteriaType) {
		// Returns this object when the requested type is a supertype of it; otherwise the only
		// conversion offered is wrapping it as the single member of a new ComplexFilterCriteria.
		if(criteriaType.isAssignableFrom(this.getClass())) {
			return (T)this;
		} else if(criteriaType.isAssignableFrom(ComplexFilterCriteria.class)) {
			ComplexFilterCriteria complexCriteria = new ComplexFilterCriteria(true);
			complexCriteria.addCriteria(this);
			return (T)complexCriteria;
		} else {
			String message = "Cannot convert to type [" + criteriaType + "] from [" + this + "].";
			logger.warn(message);
			throw new XTRuntimeException(message);
		}
	}
	
	@Override
	public boolean accepts(XTEntity entity) {
		// The property is read before any operation check, so the entity must be non-null even for
		// ACCEPT_ALL and ACCEPT_NONE.
		Object propertyValue = entity.get(getFilterProperty());
		
		/* check tautologies */
		if(filterOperation.equals(FilterOperation.ACCEPT_ALL)) {
			return true;
		} else if(filterOperation.equals(FilterOperation.ACCEPT_NONE)) {
			return false;
		}
		
		/* check nulls */
		if(filterOperation.isNullFilterOperation()) {
			if(filterOperation == FilterOperation.IS_NULL && propertyValue == null) {
				return true;
			} else if(filterOperation == FilterOperation.NOT_NULL && propertyValue != null) {
				return true;
			} else {
				logger.debug("Not accepting [{}] with value [{}].", entity.getId(), propertyValue);
				return false;
			}
		}
		
		/* check regular expressions */
		else if(filterOperation.isRegularExpressionFilterOperation()) {
			if(propertyValue != null && filterValue != null) {
				// String.matches needs the whole property text to match, and both sides are
				// compared by their string form, so a numeric 42 matches "4\\d".
				if(filterOperation == FilterOperation.MATCHES && String.valueOf(propertyValue).matches(String.valueOf(filterValue))) {
					return true;
				} else if(filterOperation == FilterOperation.NOT_MATCHES && !String.valueOf(propertyValue).matches(String.valueOf(filterValue))) {
					return true;
				} else {
					logger.debug("Not accepting [{}] with value [{}].", entity.getId(), propertyValue);
					return false;
				}
			} else {
				logger.debug("Not accepting [{}] with value [{}].", entity.getId(), propertyValue);
				return false;
			}
		}
		
		/* check numerical greater/less than */
		else if(filterOperation.isComparisonFilterOperation()) {
			if(propertyValue == null || filterValue == null) {
				logger.debug("Not accepting [{}] with value [{}].", entity.getId(), propertyValue);
				return false;
			} else {
				// For two non-numeric values, EQUALS and NOT_EQUALS are settled by equals() when
				// they succeed; otherwise control falls through to compareTo below, which rejects
				// them.
				if(!(filterValue instanceof Number) && !(propertyValue instanceof Number)) {
					if(filterOperation == FilterOperation.EQUALS && filterValue.equals(propertyValue)) {
						return true;
					} else if(filterOperation == FilterOperation.NOT_EQUALS && !filterValue.equals(propertyValue)) {
						return true;
					}
				}
				
				// Every branch below assigns this, so the initial 2 never reaches the sign step.
				int comparisonValue = 2;
				
				if(BlackScryUtility.isNumberTypeOrClass(propertyValue.getClass())) {
					Double pvDouble = ((Number)propertyValue).doubleValue();
					Double fvDouble;
					// A String filter value must parse as a double here, and any other filter
					// value must be a Number.
					if(filterValue instanceof String) {
						comparisonValue = Double.valueOf((String)filterValue).compareTo(pvDouble);
					} else {
						fvDouble = ((Number)filterValue).doubleValue();
						comparisonValue = fvDouble.compareTo(pvDouble);
					}
				}
				else if(BlackScryUtility.isNumberTypeOrClass(filterValue.getClass())) {
					Double fvDouble = ((Number)filterValue).doubleValue();
					Double pvDouble;
					// Likewise a String property value must parse as a double, and any other one
					// must be a Number.
					if(propertyValue instanceof String) {
						comparisonValue = fvDouble.compareTo(Double.valueOf((String)propertyValue));
					} else {
						pvDouble = ((Number)propertyValue).doubleValue();
						comparisonValue = fvDouble.compareTo(pvDouble);
					}
				}
				else {
					// Neither side is numeric, so filterValue must be Comparable with the property
					// value's type.
					comparisonValue = ((Comparable<Object>)filterValue).compareTo(propertyValue);
				}
						
				// The comparisons above are filter versus property; negating gives property versus
				// filter. Example: property 5, filter 3: 3.0 compareTo 5.0 is -1, flipped to 1, so
				// GREATER_THAN accepts.
				comparisonValue = Integer.signum(comparisonValue) * -1; // reverse order, normalized to -1/0/1
				
				// -1 means the property is less than the filter value.
				if(comparisonValue == -1 && (filterOperation == FilterOperation.NOT_EQUALS || filterOperation == FilterOperation.LESS_THAN || filterOperation == FilterOperation.LESS_THAN_OR_EQUALS)) {
					return true;
				} else if(comparisonValue == 0 && (filterOperation == FilterOperation.EQUALS || filterOperation == FilterOperation.LESS_THAN_OR_EQUALS || filterOperation == FilterOperation.GREATER_THAN_OR_EQUALS)) {
					return true;
				} else if(comparisonValue == 1 && (filterOperation == FilterOperation.NOT_EQUALS || filterOperation == FilterOperation.GREATER_THAN|| filterOperation == FilterOperation.GREATER_THAN_OR_EQUALS)) {
					return true;
				} else {
					logger.debug("Not accepting [{}] with value [{}].", entity.getId(), propertyValue);
					return false;
				}
			}
		}
		else {
			// Any operation outside the tautology, null, regular expression and comparison groups
			// is rejected.
			logger.debug("Not accepting [{}] with value [{}].", entity.getId(), propertyValue);
			return false;
		}
	}
	
	/**
	 * This String representation can be used to store away the filter criteria:
	 * Example: "name EQUALS 'Foo'".
	 * This can be both human read- and parsable while being quite compact.
	 *
	 * @return the string
	 */
	@Override
	public String encodeToString() {
		StringBuilder sb = new StringBuilder();
		// Format is "property OPERATION value". Null operations write a literal "null" that
		// decodeFromString ignores. Strings are single-quoted so decoding restores them as Strings
		// rather than numbers.
		sb.append(getFilterProperty()).append(' ');
		sb.append(getFilterOperation()).append(' ');
		if(getFilterOperation().isNullFilterOperation()) {
			sb.append("null");
		} else {
			if(getFilterValue() instanceof String) {
				sb.append('\'').append(getFilterValue()).append('\'');
			} else {
				sb.append(getFilterValue());
			}
		}
		return sb.toString();
	}
	
	/**
	 * Decode the given String to the internal values of this SimpleFilterCriterion instance.
	 * This decoding function can be used to parse a SimpleFilterCriterion from the given String.
	 * For example: "name EQUALS 'Foo'" 
	 *
	 * @param encodedFilter the encoded filter
	 */
	@Override
	public void decodeFromString(String encodedFilter) {
		StringTokenizer st = new StringTokenizer(encodedFilter);
		setFilterProperty(st.nextToken());
		// The operation token must be an exact FilterOperation constant name, and at least two
		// tokens must be present.
		setFilterOperation(FilterOperation.valueOf(st.nextToken()));
		if(getFilterOperation().isNullFilterOperation()) {
			setFilterValue(null);
		} else {
			StringBuilder sb = new StringBuilder();
			while(st.hasMoreTokens()) {
				// The remaining tokens are rejoined with single spaces, so runs of whitespace
				// inside a quoted value collapse to one space.
				sb.append(st.nextToken()).append(' ');
			}
			String result = sb.toString().trim();
			if(result.startsWith("'") && result.endsWith("'")) {
				setFilterValue(result.substring(1, result.length()-1));
			} else if(result.matches("\\d*\\.\\d+")) {
				setFilterValue(Double.valueOf(result));
			} else if(result.matches("\\d+")) {
				setFilterValue(Long.valueOf(result));
			} else {
				setFilterValue(result);
			}
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		if(this == obj)
			return true;
		if((obj == null) || !(FilterCriteria.class.isAssignableFrom(obj.getClass()))) {
			return false;
		} else {
			FilterCriteria otherFilter = (FilterCriteria)obj;
			// Equality goes by encoded text, so an Integer 5 and a Long 5 filter value are equal,
			// and so are any two criteria with the same encoded text.
			return encodeToString().equals(otherFilter.encodeToString());
		}
	}
	
	@Override
	public int hashCode() {
		// Equal criteria share their encoded text, so it gives the hash.
		return encodeToString().hashCode();
	}
	
	@Override
	public String toString() {
		return encodeToString();
	}
	
}
