package org.renbevan.core.element.base.monitor;

/**
 * Task progress listener.
 * 
 */
public interface TaskProgressListener {

	/**
	 * Handle an update from monitor.
	 * 
	 * @param taskProgressMonitor
	 *            <code>TaskProgressMonitor</code> progress monitor.
	 * 
	 */
	public void handleUpdate(TaskProgressMonitor taskProgressMonitor);

}
