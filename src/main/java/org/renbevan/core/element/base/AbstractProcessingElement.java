/*
 * Base for pipeline elements. It holds identity fields, a predecessor list bounded by min/max
 * counts, a working context, a problem list and a lazily created progress monitor. process runs
 * depth-first: it checks the minimum predecessor count, processes each predecessor, registers the
 * monitor with TaskRegistry, resets the context, clears problems and then calls the subclass's
 * processElement. The default data source and sink methods reject any value or return null, so an
 * element that reads or writes data has to override them.
 */
package org.renbevan.core.element.base;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.renbevan.core.context.XTContext;
import org.renbevan.core.context.XTContextImpl;
import org.renbevan.core.element.base.config.CTXConfig;
import org.renbevan.core.element.base.config.CTXConfigType;
import org.renbevan.core.element.base.monitor.TaskProgressListener;
import org.renbevan.core.element.base.monitor.TaskProgressMonitor;
import org.renbevan.core.exception.XTProcessingException;
import org.renbevan.core.registry.TaskRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starting point for abstract implementation of a {@link ProcessingElement}.
 * The constructors require parameters essential for initialization.  Default 
 * values will be applied.
 * 
 * 
 */
public abstract class AbstractProcessingElement implements ProcessingElement, Serializable {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(AbstractProcessingElement.class);

	@CTXConfig(type = CTXConfigType.BASIC, group = "a-general", position = 1)
	protected String name;

	@CTXConfig(type = CTXConfigType.BASIC, group = "a-general", position = 2, enabled = false)
	protected String id;

	@CTXConfig(type = CTXConfigType.BASIC, group = "a-general", position = 3, enabled = false)
	protected String type;

	@CTXConfig(type = CTXConfigType.BASIC, group = "c-links", position = 3)
	protected List<ProcessingElement> predecessors;

	protected XTContext context;

	/**
	 * The two-argument constructor sets these to 0 and Integer.MAX_VALUE, so by default any number
	 * of predecessors is allowed and none is required.
	 */
	protected int maxPredecessors;
	protected int minPredecessors;

	/**
	 * Holds the problems of the latest run only, because process clears the list just before
	 * calling processElement.
	 */
	protected List<ProcessingProblem> problems = new ArrayList<>();

	// Explicitly defined to be transient so as to not allow it to be serialized.
	protected transient TaskProgressMonitor taskMonitor;

	
	public AbstractProcessingElement(String id, String type) {
		this(id, type, 0, Integer.MAX_VALUE);
	}

	/**
	 * The name defaults to the concrete class's simple name, and each element starts with its own
	 * new context and an empty ArrayList. The min and max values are stored without checking that
	 * min is at most max.
	 */
	public AbstractProcessingElement(String id, String type, int minPredecessors, int maxPredecessors) {
		this.setId(id);
		this.setType(type);
		this.setName(this.getClass().getSimpleName());
		this.setContext(new XTContextImpl());
		this.setPrecedessors(new ArrayList<>());
		this.setMinPredecessors(minPredecessors);
		this.setMaxPredecessors(maxPredecessors);
	}

	
	protected void setId(String id) {
		this.id = id;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Returns true as soon as one argument equals this element's type; no arguments gives false. A
	 * null argument throws NullPointerException, because equals is called on the argument.
	 */
	@Override
	public boolean isType(String... types) {
		for (String type : types) {
			if (type.equals(this.type)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public ProcessingElement setName(String name) {
		this.name = name;
		return this;
	}

	@Override
	public ProcessingElement setContext(XTContext context) {
		this.context = context;
		return this;
	}

	@Override
	public XTContext getContext() {
		return context;
	}

	@Override
	public List<ProcessingProblem> getProcessingProblems() {
		return problems;
	}

	protected void addProblems(List<ProcessingProblem> problems) {
		this.problems.addAll(problems);
	}

	protected void addProblem(ProcessingProblem problem) {
		this.problems.add(problem);
	}


	/**
	 * Rejects every source by logging a warning and throwing IllegalArgumentException, so an
	 * element accepts a data source only if it overrides this method.
	 */
	@Override
	public void setDataSource(Object dataSource) {
		String message = "Invalid data source [" + dataSource + "].  This element [" + this + "] does not support it.";
		logger.warn(message);
		throw new IllegalArgumentException(message);
	}

	@Override
	public Object getDataSource() {
		return null;
	}

	/**
	 * The cast is unchecked and sourceClass is not consulted, so a type mismatch shows up as a
	 * ClassCastException where the caller assigns the result.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getDataSourceAs(Class<T> sourceClass) {
		return (T) this.getDataSource();
	}

	/**
	 * isInstance is false for null, so with the base getDataSource this always returns false.
	 */
	@Override
	public boolean isDataSourceA(Class<?> sourceClass) {
		return sourceClass.isInstance(this.getDataSource());
	}

	
	/**
	 * Like setDataSource, it rejects any sink unless it is overridden.
	 */
	@Override
	public void setDataSink(Object dataSink) {
		String message = "Invalid data sink [" + dataSink + "].  Element [" + toString() + "] does not support it.";
		logger.warn(message);
		throw new IllegalArgumentException(message);
	}

	@Override
	public Object getDataSink() {
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getDataSinkAs(Class<T> sinkClass) {
		return (T) this.getDataSink();
	}

	@Override
	public boolean isDataSinkA(Class<?> sinkClass) {
		return sinkClass.isInstance(this.getDataSink());
	}

	
	@Override
	public ProcessingElement setTaskMonitor(TaskProgressMonitor taskMonitor) {
		this.taskMonitor = taskMonitor;
		return this;
	}

	/**
	 * The monitor field is transient, so after deserialization it is null; this rebuilds it on
	 * demand, named after the element.
	 */
	@Override
	public TaskProgressMonitor getTaskMonitor() {
		if (taskMonitor == null) {
			this.setTaskMonitor(new TaskProgressMonitor(this.getName()));
		}
		return taskMonitor;
	}

	/**
	 * Registers the monitor, then resets work done to 0 so progress from a previous run is not
	 * carried over.
	 */
	public void registerTask() {
		TaskRegistry.getInstance().registerTask(this.getTaskMonitor());
		this.getTaskMonitor().setWorkDone(0);
	}

	/**
	 * Unregisters the monitor and detaches each listener from the array returned by
	 * getListenersAsArray.
	 */
	public void unregisterTask() {
		TaskRegistry.getInstance().unregisterTask(this.getTaskMonitor());
		for (TaskProgressListener listener : this.getTaskMonitor().getListenersAsArray()) {
			this.getTaskMonitor().removeListener(listener);
		}
	}

	/**
	 * True only when every predecessor reports it can process, checked recursively up the chain.
	 * An element with no predecessors returns true.
	 */
	@Override
	public boolean canProcess() {
		return !this.getPredecessors().stream().anyMatch(predecessor -> !predecessor.canProcess());
	}

	/**
	 * Depends only on the current count, not the argument. For example, with max 1 and one
	 * predecessor already linked it returns false. Null is not rejected here, though
	 * addPredecessor refuses it.
	 */
	@Override
	public boolean canAddPredecessor(ProcessingElement processingElement) {
		return this.predecessors.size() < maxPredecessors;
	}

	@Override
	public boolean canRemovePredecessor(ProcessingElement processingElement) {
		return predecessors.contains(processingElement);
	}

	public int getMinPredecessors() {
		return minPredecessors;
	}

	public void setMinPredecessors(int minPredecessors) {
		this.minPredecessors = minPredecessors;
	}

	public void setMaxPredecessors(int maxPredecessors) {
		this.maxPredecessors = maxPredecessors;
	}

	public int getMaxPredecessors() {
		return maxPredecessors;
	}

	/**
	 * Stores the given list itself, so later changes to that list change this element's
	 * predecessors.
	 */
	protected void setPrecedessors(List<ProcessingElement> predecessors) {
		this.predecessors = predecessors;
	}

	/**
	 * Duplicates are not rejected, so the same element can be linked twice and will then be
	 * processed twice.
	 */
	@Override
	public boolean addPredecessor(ProcessingElement predecessor) {
		logger.debug("Adding predecessor processor [{}] to [{}].", predecessor, this.getId());
		if (predecessor == null) {
			logger.warn("Attemping to add a [null] child processor.  Ignoring request.");
			return false;
		} else if (this.getPredecessors().size() >= maxPredecessors) {
			logger.warn("Unable to add predecessor processor due to size restrictions.");
			logger.warn(">Currently [{}] of [{}].", this.getPredecessors().size(), maxPredecessors);
			return false;
		} else {
			return this.getPredecessors().add(predecessor);
		}
	}

	@Override
	public List<ProcessingElement> getPredecessors() {
		return this.predecessors;
	}

	@Override
	public ProcessingElement getFirstPredecessor() {
		// Returns null rather than throwing when there are no predecessors.
		return (!this.getPredecessors().isEmpty()) ? this.getPredecessors().get(0) : null;
	}

	@Override
	public boolean removePredecessor(ProcessingElement predecessor) {
		logger.debug("Removing  predecessor processor [{}] from [{}].", predecessor, this.getId());
		return this.getPredecessors().remove(predecessor);
	}

	@Override
	public boolean clearPredecessors() {
		logger.debug("Clearing predecessor processors from [{}]", this.getId());
		this.getPredecessors().clear();
		return this.getPredecessors().isEmpty();
	}

	/*
	 * Main processing method that handles all preprocessing of predecessor
	 * objects and calls the subclass-defined specific implementation of the
	 * process.
	 * 
	 */
	@Override
	public void process() throws XTProcessingException {
		// Because the minimum-count check is inside the try, a shortfall also marks the monitor
		// failed and runs the finally block. Predecessors are processed before this element's own
		// setup, and a predecessor reached through two paths is processed once per path.
		try {
			if (this.getPredecessors().size() < this.getMinPredecessors()) {
				String message = "Insufficient predecessors [" + this.getPredecessors().size() + "] for processing.\n";
				message += "At least [" + this.getMinPredecessors() + "] predecessor(s) required.";
				logger.error(message);
				throw new XTProcessingException(message);
			}
			logger.debug("Processing predecessors...");
			this.processPredecessors();
			this.registerTask();
			logger.debug("Resetting working context...");
			// Resetting after the predecessors run and before processElement keeps output from an
			// earlier run out of the new result.
			this.getContext().reset();
			problems.clear();

			logger.debug("Processing element...");
			this.getTaskMonitor().setIsIndefinite(true);
			this.getTaskMonitor().setTaskStatus("Processing Element...");

			this.processElement();

			this.getTaskMonitor().logDone();
		} catch (Throwable e) {
			logger.error("PROCESSING FAILURE: [{}]", e.getLocalizedMessage());
			this.getTaskMonitor().logFailed();
			if (e instanceof XTProcessingException) {
				throw (XTProcessingException) e;
			} else {
				throw new XTProcessingException("Undiagnosed Procesing Failure [" + e.getLocalizedMessage() + "].", e);
			}
		} finally {
			this.unregisterTask();
		}
	}

	protected void processPredecessors() throws XTProcessingException {
		logger.info("Element [{}] is processing [{}] children.", this, this.getPredecessors().size());
		// Iterates the predecessors field directly, so it sees the same list that getPredecessors
		// returns here.
		for (Processable predecessor : predecessors) {
			predecessor.process();
		}
	}

	/**
	 * This method provides the implementation specific handling of the property
	 * transition.
	 * 
	 */
	protected abstract void processElement() throws XTProcessingException;

	@Override
	public String toString() {
		// Produces "id [type]"; for example, id a1 and type t give "a1 [t]".
		StringBuilder sb = new StringBuilder();
		sb.append(this.getId());
		sb.append(" [" + this.getType() + "]");
		return sb.toString();
	}
}
