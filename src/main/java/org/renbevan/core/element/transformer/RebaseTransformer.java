package org.renbevan.core.element.transformer;

import java.util.concurrent.ConcurrentHashMap;

import org.renbevan.core.context.entity.XTEntity;
import org.renbevan.core.element.base.config.CTXConfig;
import org.renbevan.core.element.base.config.CTXConfigType;
import org.renbevan.core.exception.XTProcessingException;
import org.renbevan.utility.common.IdentifierUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A <code>RebaseTransformer</code> rebases all IDs to use the specified property.
 *
 */
public class RebaseTransformer extends AbstractTransformer{
	private static final long serialVersionUID = 1L;
	
	private static final Logger logger = LoggerFactory.getLogger(RebaseTransformer.class);
	
	public static final String TYPE = "Transformer-Rebase";	
	
	@CTXConfig(type = CTXConfigType.EXTENDED, group = "a-specification", position = 1)
	private String rebaseProperty;
	
	/**
	 * Creates a <code>RebaseTransformer</code> using a random id.
	 */
	public RebaseTransformer(){
		this(IdentifierUtility.generateRandomIdentifier());
	}
	
	/**
	 * Creates a <code>RebaseTransformer</code> using the specified id.
	 * 
	 * @param id the id to use.
	 */
	public RebaseTransformer(String id){
		super(id, TYPE);
	}
	
	/**
	 * Sets the property to be used for rebasing IDs.
	 * 
	 * @param rebaseProperty the property to use.
	 */
	public void setRebaseProperty(String rebaseProperty){
		this.rebaseProperty = rebaseProperty;
	}	
	
	/**
	 * Gets the property to use for rebasing IDs.
	 * 
	 * @return the property to use for rebasing.
	 */
	public String getRebaseProperty(){
		return rebaseProperty;
	}
	
	@Override
	public void transform() throws XTProcessingException{
		logger.info("Rebasing entities...");
		getTaskMonitor().setTaskStatus("Rebasing entities...");
		getTaskMonitor().setIsIndefinite(true);
		
		// Iterates over an array taken before the loop, so removing and re-adding entities in the
		// context does not disturb the iteration.
		for(XTEntity entity : getContext().getAllAsArray()){
			if(shouldTransformEntity(entity) && entity.has(getRebaseProperty())){
				// Removed under its current id before ctx:id changes. The context is keyed by id,
				// and afterwards the old key could no longer be found from the entity.
				getContext().remove(entity.getId());
				entity.set("ctx:id", entity.getString(getRebaseProperty()));
				// Re-added under entity.getId(), which is read after the ctx:id change.
				getContext().add(entity.getId(), entity);
			}
			else{
				logger.debug("Not rebasing [{}].", entity.getId());
			}
		}
	}
	
	/**
	 * Standalone demo that prints the map size after each put. The second put throws
	 * NullPointerException, because ConcurrentHashMap rejects null values.
	 */
	public static void main(String[] args)
	{
		 ConcurrentHashMap<String, Object> pMap = new ConcurrentHashMap<String, Object>();
		 
		 System.out.println(pMap.size());
		 pMap.put("test", "one");
		 System.out.println(pMap.size());
		 pMap.put("test2", null);
		 System.out.println(pMap.size());
	}
}
