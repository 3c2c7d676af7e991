package org.renbevan.core.element.base;

import java.util.List;

import org.renbevan.core.context.XTContext;
import org.renbevan.core.element.base.monitor.TaskProgressMonitor;

/**
 * This interface defines the expectations of the engine for any processing
 * element, including collections, transformers, mergers, filters and
 * generators.
 * 
 */
public interface ProcessingElement extends Processable {

	/**
	 * Setters return the element itself so calls can be chained.
	 */
	ProcessingElement setContext(XTContext context);
	XTContext getContext();

	/**
	 * The abstract base keeps the monitor transient and creates one on demand when none is set.
	 */
	ProcessingElement setTaskMonitor(TaskProgressMonitor taskMonitor);
	TaskProgressMonitor getTaskMonitor();

	/**
	 * The abstract base answers true when every predecessor, recursively, can process, and true
	 * for an element with none.
	 */
	public abstract boolean canProcess();
	/**
	 * Determine if another processing element can be added as a predecessor
	 * element to this element.
	 * 
	 */
	public abstract boolean canAddPredecessor(ProcessingElement processingElement);

	/**
	 * Determine if another processing element can be removed as a predecessor
	 * element to this element.
	 * 
	 */
	public abstract boolean canRemovePredecessor(ProcessingElement processingElement);

	/**
	 * Add a predecessor to a list of the items that need to be processed before
	 * this element can be processed. This supports multiple predecessors so as
	 * to be able to handle a predecessor that does a merger, but the engine is
	 * free to check that only a specific number of predecessors are assigned to
	 * an element.
	 * 
	 */
	public boolean addPredecessor(ProcessingElement predecessor);

	/**
	 * Get a list of predecessor elements that should be processed before this
	 * one.
	 * 
	 */
	public abstract List<ProcessingElement> getPredecessors();

	/**
	 * Get the first predecessor in the list of predecessors to this processing element.
	 */
	public ProcessingElement getFirstPredecessor();

	/**
	 * Remove the predecessor element from the list of processing steps.
	 * 
	 */
	public abstract boolean removePredecessor(ProcessingElement predecessor);

	/**
	 * Clear all predecessors from the list of processing steps.
	 * 
	 */
	public abstract boolean clearPredecessors();
}
