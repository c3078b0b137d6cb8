/*
 * Decides whether repeated contacts should be merged. 30 minutes must pass after the time stored
 * under a preferences key before DoctorUtil's due check is consulted. The answer also drives the
 * red-dot handler: a no resets the last result, and a yes calls executeOneTimeAtOneDay. The merge
 * service's count is sent as data in both cases.
 */
package app.pelberen.task;

import app.AppContext;
import app.contacts.MergeServiceLocator;
import com.tencent.qqpim.apps.pelberen.logic.PelbeRenRedDotHandler;
import com.tencent.wscl.wslib.platform.FileLog;
import healthcheck.DoctorUtil;
import prefs.SharedPrefsSettings;

/**
 * 重复联系人
 */
public class RepeatContactDskTask extends DskTask {

    public RepeatContactDskTask() {
        super(DskTaskIds.TASK_ID_MULTI_CONTACT);
    }

    @Override
    public void run2(final DskTaskListener listener) {
        if (listener == null) {
            throw new NullPointerException("ContactChangedDskTask run param listener cannot null");
        }
        listener.onStart(DskTaskIds.TASK_ID_MULTI_CONTACT);
        boolean needUpdate = needMergeRepeatContact();
        if (!needUpdate) {
            PelbeRenRedDotHandler.resetLastRedDotResult();
        } else {
            PelbeRenRedDotHandler.executeOneTimeAtOneDay(AppContext.context);
        }
        // The merge count is read and sent even when needUpdate is false, so the data is never
        // null here.
        int originalNumber = MergeServiceLocator.getMergeService().getMergeCount();
        FileLog.logInfo("RepeatContactDskTask", "originalNumber = " + originalNumber);
        listener.onResult(DskTaskIds.TASK_ID_MULTI_CONTACT, toResultCode(needUpdate), originalNumber);
    }


    private boolean needMergeRepeatContact() {
        long lastDeleteRepeatContactTime = SharedPrefsSettings.getInstance().getLong("D_L_T_M_C_S", 0l);
        // 1,800,000 ms, or 30 minutes, is added to the stored time. The default of 0 lets the
        // first run consult DoctorUtil.
        long nextDeleteRepeatContactTime = lastDeleteRepeatContactTime + 1000 * 60 * 30;
        if (nextDeleteRepeatContactTime < System.currentTimeMillis()) {
            return DoctorUtil.isRepeatContactCheckDue();
        } else {
            FileLog.logInfo("RepeatContactDskTask", "30分钟前已经整理过合并联系人");
            return false;
        }
    }
}
