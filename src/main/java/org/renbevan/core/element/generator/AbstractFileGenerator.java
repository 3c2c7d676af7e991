package org.renbevan.core.element.generator;

import java.io.File;

import org.renbevan.core.element.base.config.CTXConfig;
import org.renbevan.core.element.base.config.CTXConfigType;

/**
 * File Generator base class.
 */
public abstract class AbstractFileGenerator extends AbstractGenerator {
	
	/** Serialization UID. */
	private static final long serialVersionUID = 1L;
	
	/** The data sink. */
	@CTXConfig(type=CTXConfigType.BASIC, group="b-sink/source", position=1)
	protected File dataSink;

	/**
	 * Instantiates a new abstract file generator.
	 *
	 * @param id the global id
	 * @param type The type of this ProcessingElement. Usually only
	 * 	  dependent on the name of the implementing class.
	 */
	public AbstractFileGenerator(String id, String type) {
		super(id, type);
	}
	
	@Override
	public void setDataSink(Object dataSink) {
		// Only a File is kept here; other sinks go to the superclass, and getDataSink still
		// reports only the last File stored, so canProcess depends on it.
		if(dataSink != null && dataSink instanceof File) {
			this.dataSink = (File)dataSink;
		} else {
			super.setDataSink(dataSink);
		}
	}
	
	@Override
	public Object getDataSink() {
		return this.dataSink;
	}
	
	@Override
	public boolean canProcess() {
		return super.canProcess() && getDataSink() != null && getDataSink() instanceof File;
	}

}
