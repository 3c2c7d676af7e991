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
 * A <code>RegexTransformer</code> uses a regular expression to transform property values of
 * entities.  Deals with all entities through the filter, and current implementation only 
 * transforms values that already exist.  Can also be used to rename ids by passing in 
 * "ctx:id" as the transform property.  This should be used with caution!
 *
 */
public class RegexTransformer extends AbstractTransformer {
	private static final long serialVersionUID = 1L;
	
	private static final Logger logger = LoggerFactory.getLogger(RegexTransformer.class);
	
	public static final String TYPE = "Transformer-Regex";
	
	public static final String DEFAULT_PROPERTY = "ctx:name";
	/**
	 * The default pattern matches runs of literal dots, and "$0" reinserts each match as it was,
	 * so the defaults leave values unchanged.
	 */
	public static final String DEFAULT_REGEX = "\\.*";
	public static final String DEFAULT_REPLACEMENT = "$0";
	
	@CTXConfig(type = CTXConfigType.EXTENDED, group = "a-specification", position = 1)
	private String property;
	
	@CTXConfig(type = CTXConfigType.EXTENDED, group = "a-specification", position = 2)
	private String regex;
	
	@CTXConfig(type = CTXConfigType.EXTENDED, group = "a-specification", position = 3)
	private String replacement;
	
	/**
	 * Creates a <code>RegexTransformer</code> using a random id.
	 */
	public RegexTransformer(){
		this(IdentifierUtility.generateRandomIdentifier());
	}
	
	/**
	 * Creates a <code>RegexTransformer</code> using the specified id.
	 * 
	 * @param id the id to use.
	 */
	public RegexTransformer(String id){
		this(id, DEFAULT_PROPERTY, DEFAULT_REGEX, DEFAULT_REPLACEMENT);
	}
	
	/**
	 * Creates a <code>RegexTransformer</code> using the specified id and settings and an acceptAll filter.
	 * 
	 * @param id the id to use.
	 * @param transformProperty the property to transform.
	 * @param regex the regex to transform against.
	 * @param replacement the replacement sequence to use.
	 */
	public RegexTransformer(String id, String transformProperty, String regex, String replacement){
		this(id, transformProperty, regex, replacement, FilterCriteriaFactory.acceptAll());
	}
	
	/**
	 * Creates a <code>RegexTransformer</code> using the specified id and settings.
	 * 
	 * @param id the id to use.
	 * @param transformProperty the property to transform.
	 * @param regex the regex to transform against.
	 * @param replacement the replacement sequence to use.
	 * @param transformFilter the filter to use for transformation.
	 */
	public RegexTransformer(String id, String transformProperty, String regex, String replacement, FilterCriteria transformFilter){
		super(id, TYPE);
		setTransformProperty(transformProperty);
		setRegex(regex);
		setReplacement(replacement);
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
	 * Sets the regex to use for transformation. 
	 * 
	 * @param regex the regex to use.
	 */
	public void setRegex(String regex){
		this.regex = regex;
	}
	
	/**
	 * Gets the regex to use for transformation.
	 */
	public String getRegex(){
		return regex;
	}
	
	/**
	 * Sets the replacement sequence to use for transformation.
	 * 
	 * @param replacement the sequence to use.
	 */
	public void setReplacement(String replacement){
		this.replacement = replacement;
	}
	
	/**
	 * Gets the replacement sequence to use for transformation.
	 * 
	 * @return the sequence to use.
	 */
	public String getReplacement(){
		return replacement;
	}
	
	@Override
	public void transform() throws XTProcessingException{
		logger.info("Tranforming via regex [{}] to [{}]...", getRegex(), getReplacement());
		getTaskMonitor().setTaskStatus("Transforming value with regex...");
		getTaskMonitor().setIsIndefinite(true);
		
		// Iterates over an array taken before the loop, so re-keying entities for ctx:id does not
		// disturb the iteration.
		for(XTEntity entity : getContext().getAllAsArray()){
			// Only entities that pass the filter and already have the property are changed; the
			// property is never created.
			if(shouldTransformEntity(entity) && entity.has(getTransformProperty())){
				String initialValue = entity.getString(getTransformProperty());
				// String.replaceAll treats regex as a Java pattern and replacement as a template,
				// where $n is a group reference and a backslash escapes. A value with no match
				// comes back unchanged.
				String transformedValue = initialValue.replaceAll(getRegex(), getReplacement());
				entity.set(getTransformProperty(), transformedValue);
				
				//Handle ID renaming.
				if(getTransformProperty().equals("ctx:id")){
					// The context is keyed by the old id, so the entry is removed under
					// initialValue and added under the new one. set above has already updated
					// ctx:id on the entity.
					getContext().remove(initialValue);
					getContext().add(transformedValue, entity);
				}
			}
		}
		
	}

}
