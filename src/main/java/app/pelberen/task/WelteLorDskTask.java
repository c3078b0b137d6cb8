/*
 * Reports whether exception contacts need handling, based on ContactChecker.hasBradeFen, and does
 * so at once on the caller's thread.
 */
package app.pelberen.task;

import healthcheck.ContactChecker;

/**
 * 联系人异常扫描
 */
public class WelteLorDskTask extends DskTask {

    public WelteLorDskTask() {
        super(DskTaskIds.TASK_ID_CONTACT_SCAN_EXCEPTION);
    }

    @Override
    public void run2(final DskTaskListener listener) {
        if (listener == null) {
            throw new NullPointerException("ContactChangedDskTask run param listener cannot null");
        }
        listener.onStart(DskTaskIds.TASK_ID_CONTACT_SCAN_EXCEPTION);
        // Data carries the exception contact count only when hasBradeFen is true;
        // otherwise it is null.
        if (shouldHandleExceptionContacts()) {
            // The contacts are counted only on this branch, so the negative path skips the count.
            Integer result = ContactChecker.countExceptionContacts();
            listener.onResult(DskTaskIds.TASK_ID_CONTACT_SCAN_EXCEPTION, toResultCode(true), result);
        } else {
            listener.onResult(DskTaskIds.TASK_ID_CONTACT_SCAN_EXCEPTION, toResultCode(false), null);
        }
    }

    private boolean shouldHandleExceptionContacts() {
        return ContactChecker.hasBradeFen();
    }
}
