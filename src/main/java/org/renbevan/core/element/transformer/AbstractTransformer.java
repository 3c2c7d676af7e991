/*
 * Base class for elements that copy the context of a single predecessor and then modify that copy.
 * processElement rejects any predecessor count other than one. It then sets a clone of the
 * predecessor's context as this element's own, logs ten units of work and calls the subclass's
 * transform. The transform filter decides for each entity whether a subclass should change it.
 */
package org.renbevan.core.element.transformer;

import org.renbevan.core.context.entity.XTEntity;
import org.renbevan.core.element.base.AbstractProcessingElement;
import org.renbevan.core.element.base.config.CTXConfig;
import org.renbevan.core.element.base.config.CTXConfigType;
import org.renbevan.core.element.filter.FilterCriteria;
import org.renbevan.core.element.filter.FilterCriteriaFactory;
import org.renbevan.core.exception.XTProcessingException;
import org.renbevan.utility.common.CloningUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractTransformer extends AbstractProcessingElement{
	
	private static final long serialVersionUID = 1L;
	
	private static final Logger logger = LoggerFactory.getLogger(AbstractTransformer.class);
	
	@CTXConfig(type = CTXConfigType.EXTENDED, group = "a-filter", position = 1)
	private FilterCriteria transformFilter;
	
	public AbstractTransformer(String id, String type){
		this(id, type, FilterCriteriaFactory.acceptAll());
	}
	
	public AbstractTransformer(String id, String type, FilterCriteria transformFilter){
		// canProcess and processElement each require exactly one predecessor, independently of the
		// 1, 1 passed here.
		super(id, type, 1, 1);
		setTransformFilter(transformFilter);
	}
	
	public void setTransformFilter(FilterCriteria transformFilter){
		this.transformFilter = transformFilter;
	}
	
	public FilterCriteria getTransformFilter(){
		return transformFilter;
	}
	
	public boolean shouldTransformEntity(XTEntity entity){
		// A null filter accepts every entity rather than rejecting them.
		if(getTransformFilter() != null){
			return getTransformFilter().accepts(entity);
		}
		//If this is not set, accept it.
		else{
			return true;
		}
	}
	
	@Override
	public boolean canProcess(){
		// This adds a single-predecessor rule to the base checks, so an element with zero or two
		// predecessors reports that it cannot process.
		return super.canProcess() && getPredecessors().size() == 1;
	}
	
	@Override
	public void processElement() throws XTProcessingException{
		//Check predecessors.
		if(getPredecessors().size() != 1){
			String message = "[" + getPredecessors().size() + "] predecessors found.  Only one allowed.";
			logger.error(message);
			throw new XTProcessingException(message);
		}
		
		//Clone the previous context and set it as our own.
		logger.debug("Cloning first predecessor...");
		getTaskMonitor().setTaskStatus("Cloning first predecessor...");
		// After this line, getContext() returns the clone, so transform edits this element's copy
		// and not the predecessor's context object.
		setContext(CloningUtility.deepClone(getFirstPredecessor().getContext()));
		getTaskMonitor().logWork(10);
		
		//Transform it.
		logger.debug("Transforming  context...");
		transform();
		logger.debug("...successfully transformed context.");
	}
	
	protected abstract void transform() throws XTProcessingException;
}
