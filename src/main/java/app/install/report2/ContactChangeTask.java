package app.install.report2;

import com.tencent.wscl.wslib.platform.FileLog;

import app.contacts2.ContactCache;

/**
 * Checks whether the local contacts changed since the last sync (added, deleted or modified
 * contacts) and tells the listener. The count is read fresh, not from ContactCache's cache, and
 * also refreshes that cache.
 */
public class ContactChangeTask extends ServiceTask {

    private static final String TAG = "ContactChangeTask";

    /**
     * Told once per run whether any local contact changed. A failed count reports no change.
     */
    public interface ContactChangeListener {
        void onContactsChanged(boolean isChanged);
    }

    private ContactChangeListener listener;
    private volatile boolean stopped = false;

    public void setListener(ContactChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean shouldRun() {
        return !stopped;
    }

    @Override
    public void execute() {
        stopped = false;
        ContactCache.getInstance().getLocalContactChangeNum(new ContactCache.LocalChangeCallback() {
            @Override
            public void onChangeNumGot(int deleteCount, int addCount, int modifyCount) {
                FileLog.logInfo(TAG, "local change: delete=" + deleteCount + " add=" + addCount + " modify=" + modifyCount);
                finish(deleteCount + addCount + modifyCount > 0);
            }

            @Override
            public void onFail7() {
                FileLog.logInfo(TAG, "local change count failed");
                finish(false);
            }
        }, false, false, null);
    }

    @Override
    public void onStop() {
        stopped = true;
    }

    /**
     * A stopped task tells nobody.
     */
    private void finish(boolean isChanged) {
        if (stopped) {
            return;
        }
        stopped = true;
        ContactChangeListener l = listener;
        if (l != null) {
            l.onContactsChanged(isChanged);
        }
        notifyCallback();
    }
}
