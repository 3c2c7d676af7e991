/*
 * Keeps task progress monitors by task name, together with master listeners that are attached to
 * every registered monitor. Registering a monitor attaches all current master listeners to it, and
 * registering a master listener attaches it to all current monitors. Each unregister method
 * detaches in the same way. The single instance is created on the first getInstance call.
 */
package org.renbevan.core.registry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renbevan.core.element.base.monitor.TaskProgressListener;
import org.renbevan.core.element.base.monitor.TaskProgressMonitor;

public class TaskRegistry {

	private static TaskRegistry taskRegistry;
	
	/**
	 * One monitor per name; registering another monitor under the same name replaces the entry,
	 * but the replaced monitor keeps its master listeners.
	 */
	private final Map<String, TaskProgressMonitor> taskMap = new HashMap<String, TaskProgressMonitor>();
	private final List<TaskProgressListener> masterListeners = new ArrayList<TaskProgressListener>();
	
	private TaskRegistry(){}
	
	public static TaskRegistry getInstance(){
		if(taskRegistry == null){
			taskRegistry = new TaskRegistry();
		}
		return taskRegistry;
	}
	
	public int countTasks(){
		return taskMap.size();
	}
	
	public TaskProgressMonitor getTaskMonitor(String taskName){
		return taskMap.get(taskName);
	}
	
	public TaskProgressMonitor registerTask(TaskProgressMonitor taskMonitor){
		taskMap.put(taskMonitor.getTaskName(), taskMonitor);
		for(TaskProgressListener masterListener : masterListeners){
			taskMonitor.addListener(masterListener);
		}
		return taskMonitor;
	}
	
	public void unregisterTask(TaskProgressMonitor taskMonitor){
		// Removal from the map is by name, while listeners are detached from the monitor passed
		// in.
		taskMap.remove(taskMonitor.getTaskName());
		for(TaskProgressListener masterListener : masterListeners){
			taskMonitor.removeListener(masterListener);
		}
	}
	
	public void registerMasterTaskListener(TaskProgressListener masterListener){
		// Adding the same listener twice lists it twice; remove drops only the first occurrence.
		masterListeners.add(masterListener);
		for(TaskProgressMonitor taskMonitor : taskMap.values()){
			taskMonitor.addListener(masterListener);
		}
	}
	
	public void unregisterMasterTaskListener(TaskProgressListener masterListener){
		masterListeners.remove(masterListener);
		for(TaskProgressMonitor taskMonitor : taskMap.values()){
			taskMonitor.removeListener(masterListener);
		}
	}
}
