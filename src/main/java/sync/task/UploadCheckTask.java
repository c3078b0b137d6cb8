/*
 * Task that calls syncContacts on a new syncer, then reports onDone once that call returns.
 */
package sync.task;

import contactsync.ContactSyncer;

public class UploadCheckTask extends SyncTask2 {

	protected UploadCheckTask(int taskType, TaskListener l) {
		super(taskType, l);
	}

	@Override
	public void execute() {
		ContactSyncer cs = new ContactSyncer();
		cs.syncContacts();
		if (listener != null) {
			listener.onDone();
		}
	}
}
