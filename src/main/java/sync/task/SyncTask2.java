/*
 * Stores the task type and listener for subclasses, whose execute must check the listener for null
 * before reporting.
 */
package sync.task;

/**
 * 同步牵线流程的任务，抽象类
 *
 */
public abstract class SyncTask2 {
	protected int taskType;
	protected TaskListener listener;
	
	protected SyncTask2(int taskType, TaskListener l) {
		this.taskType = taskType;
		this.listener = l;
	}
	
	public abstract void execute();
	
	public interface TaskListener{
		/**
		 * 任务执行完成
		 */
		void onDone();
		
		/**
		 * 跳过了该任务
		 */
		void onSkip();
	}
}
