/*
 * Checks whether the account's data protection is set up and leads the user to it. execute shows
 * the card when nobody is logged in or when DataProtectionAccessor has no login key, publishes
 * problem 104 and notifies the listener. launch opens the protection result screen for logged-in
 * users and login otherwise. handleResult clears the card once the account is logged in.
 */
package doctor.task;

import android.app.Activity;
import android.content.Intent;

import com.tencent.belnonor.apps.dataprotectionguide.DataProtectionResultActivity;
import com.tencent.qqpim.apps.pelberen.logic.PelbeRenProblemHandler;
import com.tencent.wscl.wslib.platform.FileLog;

import account.AccountInfo2;
import app.postlogin.DoctorDetectTask;
import app.ui.util.UiTaskManager;
import login.LoginHelper;
import alrinix.DataProtectionAccessor;
import healthcheck.DoctorUtil;
import recommend.model.CardItem;

public class DataSecurityDoctorTask extends DoctorTask {

    public DataSecurityDoctorTask() {
        super(1003, 5);
    }

    @Override
    public void execute(final DoctorTaskListener listener) {
        if (listener == null) {
            throw new NullPointerException("ContactPermissionDoctorTask listener is NOT NULL");
        }
        listener.notifyStatus(getTaskId());

        FileLog.logInfo("DataSecurityDoctorTask", "isSimplifiedChinese true");
        CardItem result = new CardItem();
        result.code = 1003;

        // Logged-out users always see the card, and DoctorUtil's protect result is not updated on
        // this path.
        if (!AccountInfo2.getInstance().isLogined()) {
            FileLog.logInfo("DataSecurityDoctorTask", "NO LOGIN");
            result.visible = true;
        } else {
            boolean hasLoginKey = DataProtectionAccessor.hasLoginKey();
            result.visible = !DataProtectionAccessor.hasLoginKey();
            // Stores whether a login key exists: with a key present, the card is hidden and true
            // is stored.
            DoctorUtil.setDataProtectResult(hasLoginKey);
        }
        //发布体检项状态。
        PelbeRenProblemHandler.updateProblem(104, result.visible, null);
        listener.notifyResult(getTaskId(), result);
    }

    @Override
    public void launch(Activity activity, int requestCode) {
        // UI task 30 is set before either branch, including the login path.
        UiTaskManager.setTask(30);
        if (AccountInfo2.getInstance().isLogined()) {
            FileLog.logInfo("DataSecurityDoctorTask", "login ok !");
            Intent intent = new Intent();
            intent.setClass(activity, DataProtectionResultActivity.class);
            intent.putExtra("jump_from", 4);
            activity.startActivityForResult(intent, requestCode);
        } else {
            LoginHelper.getInstance().login(activity, requestCode, new DoctorDetectTask());
        }
    }

    @Override
    public void handleResult(Activity activity, int resultCode, Intent data,
            DoctorTaskListener listener) {
        handleLoginResult(resultCode, listener);
    }

    /**
     * 处理登录修复完成结果
     *
     * @param resultCode 结果类型码
     */
    private void handleLoginResult(int resultCode, DoctorTaskListener listener) {
        FileLog.logInfo("DataSecurityDoctorTask",
                "testdoc handleRequestCodeLoginResult resultCode = " + resultCode);
        // resultCode is only logged. A logged-in account clears the card without checking the key,
        // and the protect result is refreshed from hasLoginKey either way.
        if (AccountInfo2.getInstance().isLogined()) {
            CardItem result = new CardItem(getTaskId());
            result.visible = false;
            listener.notifyResult(getTaskId(), result);
        }
        DoctorUtil.setDataProtectResult(DataProtectionAccessor.hasLoginKey());
    }
}
