package org.renbevan.core.element.transformer;

import java.awt.geom.Point2D;

import org.renbevan.core.context.entity.XTEntity;
import org.renbevan.core.element.base.config.CTXConfig;
import org.renbevan.core.element.base.config.CTXConfigType;
import org.renbevan.core.element.filter.ComplexFilterCriteria;
import org.renbevan.core.element.filter.FilterCriteria;
import org.renbevan.core.element.filter.FilterCriteriaFactory;
import org.renbevan.core.exception.XTProcessingException;
import org.renbevan.utility.common.IdentifierUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A <code>RangeTransformer</code> performs a linear transformation of property values to 
 * occur into the specified range.  Deals with all entities through the filter, and current 
 * implementation only transforms values that already exist.
 *
 */
public class RangeTransformer extends AbstractTransformer {	
	
	private static final long serialVersionUID = 1L;
	
	private static final Logger logger = LoggerFactory.getLogger(RangeTransformer.class);
	
	public static final String TYPE = "Transformer-Range";
	
	public static final String DEFAULT_PROPERTY = "geo:posX";
	
	@CTXConfig(type = CTXConfigType.EXTENDED, group = "a-specification", position = 1)
	protected String property;
	
	/**
	 * Stored as a Point2D with x as the lower target bound and y as the upper.
	 */
	@CTXConfig(type = CTXConfigType.EXTENDED, group = "a-specification", position = 2)
	protected Point2D range;
	
	
	/**
	 * Initializes with a random identifier and default transformation parameters.
	 */
	public RangeTransformer(){
		this(IdentifierUtility.generateRandomIdentifier());
	}
	
	/**
	 * Initializes with the id specified and default transformation parameters.
	 * 
	 * @param id the id to use.
	 */
	public RangeTransformer(String id){
		// Default maps geo:posX onto the range 0 to 100.
		this(id, DEFAULT_PROPERTY, 0d, 100d);
	}
	
	/**
	 * Initializes with the specified transformation parameters and an acceptAll filter.
	 * 
	 * @param id the id to use
	 * @param transformProperty the property to transform
	 * @param lowerBound the lower bound to transform to
	 * @param upperBound the upper bound to transform to
	 */
	public RangeTransformer(String id, String transformProperty, Double lowerBound, Double upperBound){
		this(id, transformProperty, lowerBound, upperBound, FilterCriteriaFactory.acceptAll());
	}
	
	/**
	 * Initializes with the specified parameters.
	 * 
	 * @param id the id to use
	 * @param transformProperty the property to transform
	 * @param lowerBound the lower bound to transform to
	 * @param upperBound the upper bound to transform to
	 * @param transformFilter the filter to use when selecting entities
	 */
	public RangeTransformer(String id, String transformProperty, Number lowerBound, Number upperBound, FilterCriteria transformFilter){
		super(id, TYPE);
		setTransformProperty(transformProperty);
		// Number bounds are converted to double here, so a null bound throws NullPointerException.
		setTransformRange(lowerBound.doubleValue(), upperBound.doubleValue());
		setTransformFilter(transformFilter);
	}
	
	public String getTransformProperty(){
		return property;
	}
	
	public void setTransformProperty(String transformProperty){
		this.property = transformProperty;
	}
	
	public Point2D getTransformRange(){
		return range;
	}
	
	public Double getTransformRangeDistance(){
		// Width of the target range. It is negative when the upper bound is below the lower, which
		// reverses the order of the mapped values.
		return range.getY() - range.getX();
	}
	
	public void setTransformRange(Double lowerBound, Double upperBound){
		this.range = new Point2D.Double(lowerBound, upperBound);
	}
	
	@Override
	public void transform() throws XTProcessingException{
		logger.info("Transforming range values...");
		getTaskMonitor().setTaskStatus("Transforming range values...");
		getTaskMonitor().setIsIndefinite(true);
		
		// Min and max come only from entities that pass the filter and have a non-null value for
		// the property.
		Point2D actualRange = findActualMinAndMaxValues();
		Double transformRangeDistance = getTransformRangeDistance();
		// Linear map from actual [min, max] onto the target range. Example: values 10 to 30 onto 0
		// to 100 give scaleFactor 100 / 20 = 5, so 20 becomes (20 - 10) * 5 + 0 = 50. Values that
		// are all equal have no spread to scale and all map to the lower bound.
		Double actualRangeDistance = actualRange.getY() - actualRange.getX();
		Double scaleFactor = actualRangeDistance == 0 ? 0 : transformRangeDistance / actualRangeDistance;
		
		// Entities without the property are left untouched; no value is created.
		for(XTEntity entity : getContext().getAllAsArray()){
			if(shouldTransformEntity(entity) && entity.has(getTransformProperty())){
				Double initialValue = entity.getDouble(getTransformProperty());
				Double transformedValue = (initialValue - actualRange.getX()) * scaleFactor + getTransformRange().getX();
				entity.set(getTransformProperty(), transformedValue);
			}
		}
	}
	
	/**
	 * Finds the actual minimum and maximum values of objects to transform.
	 * 
	 * @return a Point2D with x=min and y=max.
	 */
	protected Point2D findActualMinAndMaxValues(){
		// Start values chosen so the first entity replaces both. -MAX_VALUE is used rather than
		// Double.MIN_VALUE because MIN_VALUE is the smallest positive double, not the most
		// negative.
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		
		ComplexFilterCriteria extendedTransformFilter = new ComplexFilterCriteria(true);
		// The user filter comes first and the not-null check is added to it, so the scan reads
		// only entities holding a value for the property.
		extendedTransformFilter.addCriteria(getTransformFilter());
		//Need to make sure the property is not null, instead of just setting the default behavior.
		extendedTransformFilter.addCriteria(FilterCriteriaFactory.isNotNull(getTransformProperty()));
		
		for(XTEntity entity : getContext().filter(extendedTransformFilter)){
			min = Math.min(entity.getDouble(getTransformProperty()), min);
			max = Math.max(entity.getDouble(getTransformProperty()), max);
		}
		
		return new Point2D.Double(min, max);
	}

}
