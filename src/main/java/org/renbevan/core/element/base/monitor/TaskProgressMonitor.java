package org.renbevan.core.element.base.monitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Task progress monitor.
 * 
 */
public class TaskProgressMonitor {

	private String taskName;

	private String taskStatus;

	private int work;

	private int totalWork;

	private boolean isIndefinite;

	private boolean isFailed;

	private final List<TaskProgressListener> listeners;

	/**
	 * Task progress monitor.
	 * 
	 * @param taskName
	 *            <code>String</code> name of the task to be performed.
	 */
	public TaskProgressMonitor(String taskName) {
		// Defaults to 0 of 100, so work done reads as a percentage.
		this(taskName, 0, 100);
	}

	/**
	 * Task progress monitor.
	 * 
	 * @param taskName
	 *            <code>String</code> name of the task to be performed.
	 * @param workDone
	 *            <code>int</code> work done so far.
	 * @param totalWorkToBeDone
	 *            <code>int</code> total work to be done.
	 */
	public TaskProgressMonitor(String taskName, int workDone, int totalWorkToBeDone) {
		// Must be created first because every setter below notifies listeners.
		this.listeners = new ArrayList<TaskProgressListener>();
		setTaskName(taskName);
		setTaskStatus("Not Started...");
		setWorkDone(workDone);
		setTotalWorkToBeDone(totalWorkToBeDone);
		setIsIndefinite(false);
		setIsFailed(false);
	}

	/**
	 * Set task name.
	 * 
	 * @param taskName
	 *            <code>String</code> name of the task to be performed.
	 * 
	 */
	public void setTaskName(String taskName) {
		this.taskName = taskName;
		notifyListeners();
	}

	/**
	 * Get task name.
	 * 
	 * @return <code>String</code> name of the task to be performed.
	 * 
	 */
	public String getTaskName() {
		return this.taskName;
	}

	/**
	 * Set task status.
	 * 
	 * @param taskStatus
	 *            <code>String</code> status of the task to be performed.
	 * 
	 */
	public void setTaskStatus(String taskStatus) {
		this.taskStatus = taskStatus;
		notifyListeners();
	}

	/**
	 * Get task status.
	 * 
	 * @return <code>String</code> status of the task to be performed.
	 * 
	 */
	public String getTaskStatus() {
		return this.taskStatus;
	}

	/**
	 * Set is indefinite.
	 * 
	 * @param taskIsIndefinite
	 *            <code>boolean</code> <code>true</code> if task status is
	 *            indefinite, <code>false</code> otherwise.
	 * 
	 */
	public void setIsIndefinite(boolean taskIsIndefinite) {
		this.isIndefinite = taskIsIndefinite;
		notifyListeners();
	}

	/**
	 * Check if task is indefinite.
	 * 
	 * @return <code>boolean</code> <code>true</code> if task status is
	 *         indefinite, <code>false</code> otherwise.
	 * 
	 */
	public boolean isIndefinite() {
		return isIndefinite;
	}

	/**
	 * Set is failed.
	 * 
	 * @param taskFailed
	 *            <code>boolean</code> <code>true</code> if task status has
	 *            failed, <code>false</code> otherwise.
	 * 
	 */
	public void setIsFailed(boolean taskFailed) {
		// Unlike the other setters this does not notify listeners; logFailed relies on the setters
		// after it to deliver the change.
		this.isFailed = taskFailed;
	}

	/**
	 * Check if task is failed.
	 * 
	 * @return <code>boolean</code> <code>true</code> if task status has failed,
	 *         <code>false</code> otherwise.
	 * 
	 */
	public boolean isFailed() {
		return isFailed;
	}

	/**
	 * Log an amount of work for current task.
	 * 
	 * @param amountWorked
	 *            <code>int</code> amount of work.
	 * 
	 */
	public void logWork(int amountWorked) {
		// Not clamped: work can pass the total or go negative, and isTaskDone then stays false
		// unless it lands exactly on the total.
		setWorkDone(getWorkDone() + amountWorked);
	}

	/**
	 * Set work done.
	 * 
	 * @param workDone
	 *            <code>int</code> work done so far.
	 * 
	 */
	public void setWorkDone(int workDone) {
		this.work = workDone;
		notifyListeners();
	}

	/**
	 * Get work done.
	 * 
	 * @return <code>int</code> work done so far.
	 * 
	 */
	public int getWorkDone() {
		return this.work;
	}

	/**
	 * Set total work to be done.
	 * 
	 * @param totalWorkToBeDone
	 *            <code>int</code> total work to be done.
	 * 
	 */
	public void setTotalWorkToBeDone(int totalWorkToBeDone) {
		this.totalWork = totalWorkToBeDone;
		notifyListeners();
	}

	/**
	 * Get total work to be done.
	 * 
	 * @return <code>int</code> total work to be done.
	 * 
	 */
	public int getTotalWorkToBeDone() {
		return this.totalWork;
	}

	/**
	 * Log done.
	 */
	public void logDone() {
		setIsIndefinite(false);
		// Indefinite is cleared before work reaches the total, so the last notification shows a
		// finished, definite task.
		setWorkDone(getTotalWorkToBeDone());
	}

	/**
	 * Log failed.
	 */
	public void logFailed() {
		// Failed is set first so the notifications fired by the next two setters already report
		// the failure.
		setIsFailed(true);
		setIsIndefinite(false);
		setWorkDone(getTotalWorkToBeDone());
	}

	/**
	 * Check if task is done.
	 * 
	 * @return <code>boolean</code> <code>true</code> if task is done,
	 *         <code>false</code> otherwise.
	 */
	public boolean isTaskDone() {
		// Exact equality: 110 of 100 is not done, nor is 0 of 0 after totals change.
		return work == totalWork;
	}

	/**
	 * Get listeners.
	 * 
	 * @return <code>List<TaskProgressListener></code> list of task progress
	 *         listeners.
	 * 
	 */
	public List<TaskProgressListener> getListeners() {
		// The live list; callers adding to it register listeners directly.
		return listeners;
	}

	/**
	 * Get listeners as array.
	 * 
	 * @return <code>TaskProgressListener []</code> array of task progress
	 *         listeners.
	 * 
	 */
	public TaskProgressListener[] getListenersAsArray() {
		// A copy, so later add or remove calls do not change the returned array.
		return getListeners().toArray(new TaskProgressListener[getListeners().size()]);
	}

	/**
	 * Add listener.
	 * 
	 * @param listener
	 *            <code>TaskProgressListener</code> task progress listener.
	 * 
	 */
	public void addListener(TaskProgressListener listener) {
		getListeners().add(listener);
	}

	/**
	 * Remove listener.
	 * 
	 * @param listener
	 *            <code>TaskProgressListener</code> task progress listener.
	 * 
	 */
	public void removeListener(TaskProgressListener listener) {
		getListeners().remove(listener);
	}

	/**
	 * Notify listeners.
	 */
	protected void notifyListeners() {
		// Iterates the live list, so a listener must not add or remove listeners from within
		// handleUpdate.
		for (TaskProgressListener listener : getListeners()) {
			listener.handleUpdate(this);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// For example "Import [25/100] - Parsing CSV source...".
		sb.append(getTaskName()).append(" [").append(getWorkDone()).append("/").append(getTotalWorkToBeDone()).append("]").append(" - ").append(getTaskStatus());
		return sb.toString();
	}

}
