/*
 * Maps task types 1, 2 and 3 to their task classes; any other type returns null, so callers must
 * check.
 */
package sync.task;

/**
 * 同步相关任务产生工厂
 *
 */
public class SyncTaskFactory {
	
	public static SyncTask2 createTask(int taskType,SyncTask2.TaskListener l){
		switch(taskType){
		case 1:
			return new UploadCheckTask(taskType,l);
		case 2:
			return new DeletedContactsTask(taskType,l);
		case 3:
			return new PendingContactsTask(taskType,l);
		default :
			return null;
		}
	
	}

}
