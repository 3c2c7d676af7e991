package org.renbevan.core.element.transformer;

import org.renbevan.core.context.entity.XTEntity;
import org.renbevan.core.element.base.config.CTXConfig;
import org.renbevan.core.element.base.config.CTXConfigType;
import org.renbevan.core.element.filter.FilterCriteria;
import org.renbevan.core.element.filter.FilterCriteriaFactory;
import org.renbevan.core.exception.XTProcessingException;
import org.renbevan.utility.common.IdentifierUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A <code>StaticTransformer</code> statically sets the specified property of all
 * accepted entities to the specified value.
 *
 */
public class StaticTransformer extends AbstractTransformer {
	private static final long serialVersionUID = 1L;
	
	private static final Logger logger = LoggerFactory.getLogger(StaticTransformer.class);
	
	public static final String TYPE = "Transformer-Static";
	public static final String DEFAULT_PROPERTY = "geo:level";
	/**
	 * The default sets geo:level to the String "0", not to a numeric zero.
	 */
	public static final String DEFAULT_VALUE = "0";
	
	@CTXConfig(type = CTXConfigType.EXTENDED, group = "a-specification", position = 1)
	protected String property;
	
	/**
	 * Any object is accepted, and the same reference is passed to every accepted entity.
	 */
	@CTXConfig(type = CTXConfigType.EXTENDED, group = "a-specification", position = 2)
	protected Object newValue;
	
	/**
	 * Initializes with a random identifier and default transformation parameters.
	 */
	public StaticTransformer(){
		this(IdentifierUtility.generateRandomIdentifier());
	}
	
	/**
	 * Initializes with the id specified and default transformation parameters.
	 * 
	 * @param id the id to use.
	 */
	public StaticTransformer(String id){
		this(id, DEFAULT_PROPERTY, DEFAULT_VALUE);
	}
	
	/**
	 * Initializes with the specified transformation parameters and an acceptAll filter.
	 * 
	 * @param transformProperty the property to transform.
	 * @param transformValue the value to transform to.
	 */
	public StaticTransformer(String id, String transformProperty, Object transformValue){
		this(id, transformProperty, transformValue, FilterCriteriaFactory.acceptAll());
	}
	
	/**
	 * Initializes with the specified parameters.
	 * 
	 * @param transformProperty the property to transform.
	 * @param transformValue the value to transform to.
	 * @param transformFilter the filter to use when selecting elements.
	 */
	public StaticTransformer(String id, String transformProperty, Object transformValue, FilterCriteria transformFilter){
		super(id, TYPE);
		setTransformProperty(transformProperty);
		setTransformValue(transformValue);
		setTransformFilter(transformFilter);
	}
	
	/**
	 * Sets the property to be transformed.
	 * 
	 * @param transformProperty the property to use.
	 */
	public void setTransformProperty(String transformProperty){
		this.property = transformProperty;
	}
	
	/**
	 * Gets the property to be transformed.
	 * 
	 * @return the property to transform.
	 */
	public String getTransformProperty(){
		return property;
	}
	
	/**
	 * Sets the value to transform to.
	 * 
	 * @param transformValue the value to use.
	 */
	public void setTransformValue(Object transformValue){
		this.newValue = transformValue;
	}
	
	/**
	 * Gets the value to transform to.
	 * 
	 * @return the value to use.
	 */
	public Object getTransformValue(){
		return newValue;
	}
	
	@Override
	public void transform() throws XTProcessingException{
		getTaskMonitor().setTaskStatus("Transforming values statically...");
		logger.info("Transforming values of [{}] statically to [{}]...", getTransformProperty(), getTransformValue());
		getTaskMonitor().setIsIndefinite(true);
		
		for(XTEntity entity : getContext().getAllAsArray()){
			// Unlike the other transformers there is no has() check, so accepted entities that
			// lack the property gain it here.
			if(shouldTransformEntity(entity)){
				entity.set(getTransformProperty(), getTransformValue());
			}
			else{
				logger.debug("Not transforming [{}].", entity.getId());
			}
		}
	}
}
