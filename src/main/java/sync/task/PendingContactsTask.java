/*
 * Task that does no work of its own: execute only reports onSkip to the listener, when one is set.
 */
package sync.task;

import java.util.ArrayList;
import java.util.List;

public class PendingContactsTask extends SyncTask2 {
	private static final String TAG = "e";
	private List<String> pendingNames = new ArrayList<String>();
	private List<String> pendingIds = new ArrayList<String>();
	
	protected PendingContactsTask(int taskType, TaskListener l) {
		super(taskType, l);
	}
	
	@Override
	public void execute() {
		if(listener!=null){
			listener.onSkip();
		}
		
	}
}
