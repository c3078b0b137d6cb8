/*
 * Task that refreshes the contact mirror and starts the contact monitor service only when the
 * syncer reports enough pending changes.
 */
package sync.task;

import com.tencent.wscl.wslib.platform.FileLog;

import contact.monitor.ContactMonitorHelper;
import contactsync.ContactSyncer;

public class DeletedContactsTask extends SyncTask2 {
	private static final String TAG = "d";

	protected DeletedContactsTask(int taskType, TaskListener l) {
		super(taskType, l);
	}

	@Override
	public void execute() {
		ContactSyncer cs = new ContactSyncer();
		cs.refreshMirror();
		if (cs.hasEnoughPending()) {
			FileLog.logInfo(TAG, "handle UPLOAD_DELETED_CONTACT");
			ContactMonitorHelper.startContactMonitorServiceWithAction();
		} else {
			FileLog.logInfo(TAG, "handle not need upload");
		}
		// onDone is reported in both branches, after the syncer calls have returned.
		if (listener != null) {
			listener.onDone();
		}
	}
}
