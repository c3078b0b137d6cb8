/*
 * Holds UI task state in static fields: an int task, an extra int task, a current TimeRangeFilter,
 * a pending LogFilterConfig callback and a free payload object, each set, read and cleared through
 * its own accessors. Only some accessors synchronize on the class.
 */
package app.ui.util;

import com.tencent.belnonor.ui.object.TimeRangeFilter;
import com.tencent.wscl.wslib.platform.FileLog;
import app.config4.LogFilterConfig;

/**
 * 暂时不用了
 */
@Deprecated
public class UiTaskManager {

	private static int normalTask;
	private static TimeRangeFilter currentTask;
	private static LogFilterConfig pendingCallback;
	private static int extraTask;
	private static Object payload;
	
	public static synchronized void setTask(int task) {
		FileLog.logVerbose("UITaskManager", "setTask task=" + task);
		normalTask = task;
	}
	

	/**
	 * Clears the current task as well as resetting the int task to 0; removeTask resets only the
	 * int task.
	 */
	public static synchronized void removeCurrentTask(){
		clearCurrentTask();
		FileLog.logError("UITaskManager", "removeTask 这里");
		resetNormalTask();
	}


	public static synchronized void removeTask() {
		FileLog.logVerbose("UITaskManager", "removeTask");
		resetNormalTask();
	}

	private static void resetNormalTask() {
		normalTask = 0;
	}

	/**
	 * Not synchronized, unlike setTask and removeTask.
	 */
	public static int getNormalTask() {
		FileLog.logVerbose("UITaskManager", "getNormalTask mActivityResultTask=" + normalTask);
		return normalTask;
	}
	
	public static void setExtraTask(int task) {
		extraTask = task;
	}
	
	public static int getExtraTask() {
		return extraTask;
	}
	
	public static TimeRangeFilter getCurrentTask() {
		return currentTask;
	}
	
	public static  void clearCurrentTask() {
		currentTask = null;
	}
	
	public static  void setCurrentTask(TimeRangeFilter task) {
		currentTask = task;
	}
	
	public synchronized static void setPendingCallback(LogFilterConfig callback) {
		pendingCallback = callback;
	}
	
	public synchronized static LogFilterConfig getPendingCallback() {
		return pendingCallback;
	}
	
	public synchronized static void clearPendingCallback() {
		pendingCallback = null;
	}
	
	/**
	 * The payload is stored as given, with no lock, and stays until clearPayload.
	 */
	public static void setPayload(Object pPayload) {
		payload = pPayload;
	}
	
	public static void clearPayload() {
		payload = null;
	}
	
	public static Object getPayload() {
		return payload;
	}
}
