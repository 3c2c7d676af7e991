/*
 * Maps an element class to one of six categories, each tied to an abstract base class. fromClass
 * checks the constants in declaration order and returns the first one whose base class is
 * assignable from the given class.
 */
package org.renbevan.core.element.base;

import org.renbevan.core.element.collector.AbstractCollector;
import org.renbevan.core.element.filter.AbstractFilter;
import org.renbevan.core.element.generator.AbstractGenerator;
import org.renbevan.core.element.merger.AbstractMerger;
import org.renbevan.core.element.transformer.AbstractTransformer;
import org.renbevan.core.exception.XTRuntimeException;

public enum ProcessingElementType {
	COLLECTOR(AbstractCollector.class),
	MERGER(AbstractMerger.class),
	TRANSFORMER(AbstractTransformer.class),
	FILTER(AbstractFilter.class),
	GENERATOR(AbstractGenerator.class),
	OTHER(AbstractProcessingElement.class),
	;

	private Class<? extends ProcessingElement> baseClass;
	private ProcessingElementType(Class<? extends ProcessingElement> baseClass){
		this.baseClass = baseClass;
	}

	public Class<? extends ProcessingElement> getBaseClass(){
		return this.baseClass;
	}

	/**
	 * The first match wins, so declaration order matters, and OTHER comes last so the more
	 * specific bases are checked before it. A class that matches none of the bases raises
	 * XTRuntimeException.
	 */
	public static ProcessingElementType fromClass(Class<? extends ProcessingElement> elementClass){
		for(ProcessingElementType type : values()){
			if(type.getBaseClass().isAssignableFrom(elementClass)){
				return type;
			}
		}
		throw new XTRuntimeException("No valid base type for ["+elementClass+"].");
	}

}
