/*
 * Detects unsynced contact changes for a logged-in account and routes the user to a sync screen.
 * execute returns a hidden card at once when nobody is logged in. Otherwise it asks ContactCache
 * for local change counts and, from that callback, for cloud change counts, so the listener is
 * notified from whichever inner callback fires. Every path publishes problem 109 with the card's
 * visible flag. launch picks a destination from login state and MiuiJumpUtil, and handleResult
 * clears the card only when UiTaskManager's extra task is 513.
 */
package doctor.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.belnonor.apps.doctor.ui.DoctorDetectNewActivity;
import com.tencent.qqpim.apps.pelberen.logic.PelbeRenProblemHandler;
import com.tencent.belnonor.apps.previewcontacts.mainui4.previewchange.MainUI4PreviewContactChangeActivity;
import com.tencent.belnonor.ui.accesslayer.MainUIState;
import com.tencent.belnonor.ui.newsync.syncmain.syncjumptask.SyncTask;
import com.tencent.wscl.wslib.platform.FileLog;

import account.AccountApiProvider;
import account.AccountInfo2;
import account.AccountInfoApi;
import app.contacts2.ContactCache;
import app.postlogin.SyncJumpTask;
import app.ui.util.MiuiJumpUtil;
import app.ui.util.UiTaskManager;
import doctor.logic.DoctorLogic;
import app.report2.SoftUseUploadController;
import recommend.model.CardItem;

import login.LoginHelper;

public class ContactChangeDoctorTask extends DoctorTask {

    public ContactChangeDoctorTask() {
        super(1006, 5);
    }

    @Override
    public void execute(final DoctorTaskListener listener) {
        if (listener == null) {
            throw new NullPointerException("ContactChangeDoctorTask listener is NOT NULL");
        }
        listener.notifyStatus(getTaskId());

        CardItem result = new CardItem();
        result.code = 1006;

        checkContactChanges(result, listener);
    }

    private void checkContactChanges(final CardItem result, final DoctorTaskListener listener) {
        // Logged-out users get a hidden card and problem 109 with count 0, without touching
        // ContactCache.
        if (!AccountInfo2.getInstance().isLogined()) {
            result.visible = false;
            //发布体检项状态。
            PelbeRenProblemHandler.updateProblem(109, false, 0);
            listener.notifyResult(getTaskId(), result);
            return;
        }

        final ContactCache cache = ContactCache.getInstance();
        ContactCache.LocalChangeCallback callback = new ContactCache.LocalChangeCallback() {
            @Override
            public void onChangeNumGot(final int localChangeNewNum, final int localChangeDelNum,
                    final int localChangeUpdateNum) {
                // The local total counts added plus deleted contacts; for example, 3 new and 1
                // deleted give 4.
                int totalLocalChanges = localChangeNewNum + localChangeDelNum;
                final int finalTotalLocalChanges = totalLocalChanges;
                cache.getCloudContactNumAndChange(new ContactCache.CloudChangeCallback() {
                    @Override
                    public void onChangeGot(int newMergeNum, int updateMergeNum,
                            int localEntirelyChangeNum, int cloudNum) {
                        // The cloud side adds localEntirelyChangeNum and updateMergeNum. With a
                        // local total of 4 and 2 plus 1 here, both fields become 7 and the card is
                        // visible; only a total of 0 hides it.
                        int totalCloudChanges = localEntirelyChangeNum + updateMergeNum;
                        // priority and timestamp both hold the change count, not a time.
                        // timestamp is also passed to the problem handler.
                        result.priority = (finalTotalLocalChanges + totalCloudChanges);
                        result.timestamp = (finalTotalLocalChanges + totalCloudChanges);
                        result.visible = result.timestamp != 0;
                        //发布体检项状态。
                        PelbeRenProblemHandler.updateProblem(109, result.visible, result.timestamp);
                        listener.notifyResult(getTaskId(), result);
                    }

                    @Override
                    public void onFail5() {
                        // If the cloud query fails, only the local total is used, so 4 local
                        // changes still show the card.
                        result.priority = finalTotalLocalChanges;
                        result.timestamp = finalTotalLocalChanges;
                        result.visible = result.timestamp != 0;
                        //发布体检项状态。
                        PelbeRenProblemHandler.updateProblem(109, result.visible, result.timestamp);
                        listener.notifyResult(getTaskId(), result);
                    }
                });
            }

            @Override
            public void onFail7() {
                //发布体检项状态。
                result.visible = false;
                PelbeRenProblemHandler.updateProblem(109, false, 0);
                listener.notifyResult(getTaskId(), result);
            }
        };

        // When MiuiJumpUtil.isMiuiVersion is true, the four-argument overload is called with
        // false, false and null.
        if (MiuiJumpUtil.isMiuiVersion()) {
            cache.getLocalContactChangeNum(callback, false, false, null);
        } else {
            cache.getLocalContactChangeNum(callback);
        }
    }

    @Override
    public void launch(Activity activity, int requestCode) {
        FileLog.logInfo("ContactChangeDoctorTask", "requestcode = " + requestCode);
        // These three state changes happen before any branch runs, including the login path.
        DoctorLogic.getInstance().reset();
        UiTaskManager.setTask(22);
        AccountInfoApi accountInfo = AccountApiProvider.getAccount();
        MainUIState.setJumpFromDoctorDetect(true);
        if (accountInfo.isLogined()) {
            if (MiuiJumpUtil.isMiuiVersion()) {
                // Starts the home activity for a result, with a SyncTask parcel under
                // EXTRA_SERIALIZABLE and FLAG_ACTIVITY_CLEAR_TOP. That flag clears activities
                // above an existing instance of the target.
                Intent intentCt = new Intent(activity, MiuiJumpUtil.getHomeActivityClass());
                SyncTask syncTask = new SyncTask();
                Bundle mSerialBundle = new Bundle();
                mSerialBundle.putParcelable("EXTRA_SERIALIZABLE", syncTask);
                intentCt.putExtras(mSerialBundle);
                intentCt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                activity.startActivityForResult(intentCt, requestCode);
            } else {
                SoftUseUploadController
                        .reportCount(37820, false);

                Intent intent = new Intent(activity, MainUI4PreviewContactChangeActivity.class);
                intent.putExtra("PAGE_FROM", 4);
                activity.startActivityForResult(intent, requestCode);
            }
        } else {
            // When not logged in, login is started with this request code and a SyncJumpTask.
            LoginHelper.getInstance().login(activity, requestCode, new SyncJumpTask());
        }

        // handleBack(false) on the detect activity runs after every branch above.
        if (activity instanceof DoctorDetectNewActivity) {
            ((DoctorDetectNewActivity) activity).handleBack(false);
        }
    }

    @Override
    public void handleResult(Activity activity, int resultCode, Intent data,
            DoctorTaskListener listener) {
        handleContactChangeResult(activity, listener);
    }

    /**
     * 处理联系人有变化的修复完成结果
     */
    private void handleContactChangeResult(Activity activity, DoctorTaskListener listener) {
        // The card is cleared only when the extra task is 513. Problem 109 is published as not
        // visible in every case, even when the card is kept.
        if (UiTaskManager.getExtraTask() == 513) {
            //不重新检测，直接标记为无需处理
            CardItem result = new CardItem(getTaskId());
            result.visible = false;
            listener.notifyResult(getTaskId(), result);
        }
        //发布体检项状态。
        PelbeRenProblemHandler.updateProblem(109, false, null);
    }
}
