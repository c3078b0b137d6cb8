/*
 * Counts contact changes for a logged-in user by chaining two asynchronous lookups: local change
 * counts first, then cloud counts. Each callback path ends in a single onResult call. A non-zero
 * total is sent with code 2 and the total as data. A zero total, or a logged-out account, gives
 * code 0 with null data. A failed local lookup still runs the cloud lookup, and a failed cloud
 * lookup falls back to the local count alone.
 */
package app.pelberen.task;

import app.contacts2.ContactCache;
import account.AccountInfo2;

/**
 * 联系人改变数量
 */
public class ContactChangedDskTask extends DskTask {

    public ContactChangedDskTask() {
        super(DskTaskIds.TASK_ID_CONTACT_CHANGED);
    }

    @Override
    public void run2(final DskTaskListener listener) {
        if (listener == null) {
            throw new NullPointerException("ContactChangedDskTask run param listener cannot null");
        }
        listener.onStart(DskTaskIds.TASK_ID_CONTACT_CHANGED);
        checkContactChanged(listener);
    }

    private void checkContactChanged(DskTaskListener listener) {
        // A logged-out account reports no change at once, without querying ContactCache.
        if (!AccountInfo2.getInstance().isLogined()) {
            listener.onResult(DskTaskIds.TASK_ID_CONTACT_CHANGED, toResultCode(false), null);
            return;
        }
        final ContactCache contactCache = ContactCache.getInstance();
        contactCache.getLocalContactChangeNum(new ContactCache.LocalChangeCallback() {
            @Override
            public void onChangeNumGot(final int changeUp, final int changeDown, final int changeNone) {
                // The local change is additions plus deletions, and local changeNone is ignored.
                // Example: changeUp 3 and changeDown 2 give local 5.
                final int local = changeUp + changeDown;
                // The inner callback's parameters hide the outer ones with the same names. For
                // that reason the local sum is stored in local before the cloud query starts.
                contactCache.getCloudContactNumAndChange(new ContactCache.CloudChangeCallback() {
                    @Override
                    public void onChangeGot(final int changeUp, final int changeDown, final int changeNone, int countNum) {
                        // The cloud side adds changeNone plus changeDown, and its changeUp and
                        // countNum are unused. Example: local 5, cloud changeNone 1 and changeDown
                        // 4 give a total of 10, sent as data with code 2.
                        int totalChanged = local + (changeNone + changeDown);
                        boolean changed = totalChanged != 0;
                        if (changed) {
                            listener.onResult(DskTaskIds.TASK_ID_CONTACT_CHANGED, toResultCode(true), totalChanged);
                        } else {
                            listener.onResult(DskTaskIds.TASK_ID_CONTACT_CHANGED, toResultCode(false), null);
                        }
                    }

                    @Override
                    public void onFail5() {
                        // When the cloud lookup fails, only the local sum counts. Local 5 gives
                        // code 2 with data 5, and local 0 gives code 0 with null data.
                        int totalChanged = local;
                        boolean changed = totalChanged != 0;
                        if (changed) {
                            listener.onResult(DskTaskIds.TASK_ID_CONTACT_CHANGED, toResultCode(true), totalChanged);
                        } else {
                            listener.onResult(DskTaskIds.TASK_ID_CONTACT_CHANGED, toResultCode(false), null);
                        }
                    }
                });
            }

            @Override
            public void onFail7() {
                contactCache.getCloudContactNumAndChange(new ContactCache.CloudChangeCallback() {
                    @Override
                    public void onChangeGot(final int changeUp, final int changeDown, final int changeNone, int countNum) {
                        int totalChanged = changeNone + changeDown;
                        boolean changed = totalChanged != 0;
                        if (changed) {
                            listener.onResult(DskTaskIds.TASK_ID_CONTACT_CHANGED, toResultCode(true), totalChanged);
                        } else {
                            listener.onResult(DskTaskIds.TASK_ID_CONTACT_CHANGED, toResultCode(false), null);
                        }
                    }

                    @Override
                    public void onFail5() {
                        // When both lookups fail, the result is reported as no change.
                        listener.onResult(DskTaskIds.TASK_ID_CONTACT_CHANGED, toResultCode(false), null);
                    }
                });
            }
        });
    }
}
