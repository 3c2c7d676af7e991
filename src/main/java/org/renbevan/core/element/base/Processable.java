package org.renbevan.core.element.base;

import java.util.List;

import org.renbevan.core.context.Identifiable;
import org.renbevan.core.exception.XTProcessingException;

/*
 * Interface which defines the entry point for a processable element.
 * 
 */
public interface Processable extends Identifiable {

	/**
	 * Set that source of the input for a processable step.  For example it can be a
	 * file, a stream, a model or an API method that can perform the
	 * appropriate call to populate itself.
	 * 
	 */
	public abstract void setDataSource(Object dataSource);

	/**
	 * Get that source of that was taken as input for the processing step.
	 */
	public abstract Object getDataSource();

	/**
	 * Return the data source as an instance of a specific class.  It is the responsibility of the implementing class
	 * to ensure th source can provide itself as an instance of this class, otherwise a null should be returned.
	 */
	public abstract <T> T getDataSourceAs(Class<T> sourceClass);

	/**
	 * Determine if the data source for the processing step implements a specific class instance.  This is shorthand
	 * for {@link #getDataSourceAs(Class)} != null basically. 
	 * 
	 */
	public abstract boolean isDataSourceA(Class<?> sourceClass);


	/**
	 * Set the consumption sink for the results of the processing step. This could
	 * be a file, a stream, a model or an API method that can perform the
	 * appropriate call to populate itself.
	 * 
	 */
	public abstract void setDataSink(Object dataSink);

	/**
	 * Get the consumption sink for the results of the processing step. This
	 * could be a file, a model, or a stream.
	 * 
	 */
	public abstract Object getDataSink();

	/**
	 * Return the data sink as an instance of a specific class.  It is the responsibility of the implementing class
	 * to ensure th sink can provide itself as an instance of this class, otherwise a null should be returned.
	 */
	public abstract <T> T getDataSinkAs(Class<T> sinkClass);

	/**
	 * Determine if the data sink for the processing step implements a specific class instance.  This is shorthand
	 * for {@link #getDataSinkAs(Class)} != null basically. 
	 * 
	 */	
	public abstract boolean isDataSinkA(Class<?> sinkClass);
	
	
	/**
	 * Start the processing specific to this implementation. This can include
	 * the processing of predecessor elements, depending on the implementation.
	 * 
	 */
	public abstract void process() throws XTProcessingException;

	/** Return a list of problems incurred during processing */
	public abstract List<ProcessingProblem> getProcessingProblems();

}
