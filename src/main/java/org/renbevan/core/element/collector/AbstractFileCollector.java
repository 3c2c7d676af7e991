/*
 * Gives file-based collectors a File data source: setDataSource keeps a File in the dataSource
 * field, which getDataSource returns and canProcess requires, and hands any other value to the
 * parent class.
 */
package org.renbevan.core.element.collector;

import java.io.File;

import org.renbevan.core.element.base.config.CTXConfig;
import org.renbevan.core.element.base.config.CTXConfigType;

/**
 * Abstract File Collector.
 * 
 */
public abstract class AbstractFileCollector extends AbstractCollector {

	private static final long serialVersionUID = 1L;

	/**
	 * Marked BASIC, so XTAnnotationAnalyzer files this field in its BASIC map under group
	 * "b-sink/source", ordered by position 1 among that group's fields.
	 */
	@CTXConfig(type = CTXConfigType.BASIC, group = "b-sink/source", position = 1)
	protected File dataSource;

	/**
	 * Constructor.
	 * 
	 * @param id
	 *            <code>String</code> id.
	 * @param type
	 *            <code>String</code> type.
	 */
	public AbstractFileCollector(String id, String type) {
		super(id, type);
	}
	
	/* (non-Javadoc)
	 * @see org.renbevan.core.element.ProcessingElement#setDataSource(java.lang.Object)
	 */
	@Override
	public void setDataSource(Object dataSource) {
		if (dataSource != null && dataSource instanceof File) {
			this.dataSource = (File) dataSource;
		} else {
			// Null and non-File values leave dataSource as it was, and getDataSource still returns
			// that field.
			super.setDataSource(dataSource);
		}
	}

	/* (non-Javadoc)
	 * @see org.renbevan.core.element.base.AbstractProcessingElement#getDataSource()
	 */
	@Override
	public Object getDataSource() {
		return dataSource;
	}
	
	/* (non-Javadoc)
	 * @see org.renbevan.core.element.base.AbstractProcessingElement#canProcess()
	 */
	@Override
	public boolean canProcess() {
		return super.canProcess() && dataSource != null && dataSource instanceof File;
	}

}
