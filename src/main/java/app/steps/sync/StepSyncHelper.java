/*
 * Exchanges step data with the server for the logged-in account. It can push a step value, fetch
 * the current and base step counts, and fetch per-day history. Each call builds an AppInfo through
 * buildAccount, sends a typed request via SharkNetworkManager and maps the outcome to the result
 * codes 0, 1 and 2 described on the callback interfaces. Account errors -20001 and -10001 become
 * 2, while transport failures and other non-zero codes become 1. syncStep and getStep check login
 * first and answer 2 without sending anything; getHistorySteps does no such check.
 */
package app.steps.sync;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qq.taf.jce.PrileLia;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;
import app.device.ConfigFacade;
import app.device.DeviceInfoFacade;
import app.jce3.AppInfo;
import app.jce3.AppInfoBox;
import app.jce3.AppInfoHolder;
import app.jce3.AppInfoRecord;
import app.jce3.IntHolder;
import app.jce3.ItemList;
import app.jce3.NamedCount;
import app.jce3.TripleInt;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

import account.AccountApiProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 运动步数服务器相关操作
 */

public class StepSyncHelper {

    /**
     * 同步新步数到服务器
     *
     * @param steps    步数
     * @param callback 回调
     */
    public static void syncSteps(String acc, int steps, @Nullable StepSyncCallback callback) {
        // Plain sync sends the step count with limit 0.
        syncStep(acc, steps, 0, callback);
    }

    public static void syncStepsWithOffset(String acc, int limit,
                                           @Nullable StepSyncCallback callback) {
        // The offset variant sends step 0 and carries the value in limit instead.
        syncStep(acc, 0, limit, callback);
    }

    /**
     * Shared worker for both sync entry points. The callback may be null, and every path checks
     * for it before calling.
     */
    private static void syncStep(final String acc, final int step, final int limit,
                                 @Nullable final StepSyncCallback callback) {
        FileLog.logInfoByObject(StepSyncHelper.class, "syncStep " + step);
        AppInfoRecord req = new AppInfoRecord();
        // Checked before building the account, so a logged-out user never reaches the network
        // layer.
        if (!AccountApiProvider.getAccount().isLogined()) {
            FileLog.logInfoByObject(StepSyncHelper.class, "syncStep not login");
            if (callback != null) {
                callback.onSyncResult(2);
            }
            return;
        }
        req.accountInfo = buildAccount(acc);
        req.step = step;
        // Through the public wrappers, one of step and limit is always 0.
        req.limit = limit;
        // syncStep returns nothing, so the outcome is delivered only through onFinish.
        SharkNetworkManager.getInstance()
                .sendRequestWithCallback(7173, req, new IntHolder(),
                        new ResponseCallback() {
                            @Override
                            public void onFinish(int seq, int cmd, int errCode, int errType,
                                                 PrileLia resp) {
                                // A non-zero errCode and a null resp both skip parsing and fall to
                                // the else branch.
                                if (errCode == 0 && resp != null) {
                                    IntHolder data = (IntHolder) resp;
                                    int retcode = data.value;
                                    FileLog.logInfoByObject(StepSyncHelper.class,
                                            "onFinish syncResp.retcode=" + retcode);
                                    // When the callback is null, the return code is still logged
                                    // before returning.
                                    if (callback == null) {
                                        return;
                                    }
                                    // 0 成功，-1 服务器错误，-10001/-20001 账户错误
                                    switch (data.value) {
                                        case 0:
                                            callback.onSyncResult(0);
                                            break;
                                        case -1:
                                            callback.onSyncResult(1);
                                            break;
                                        case -20001:
                                        case -10001:
                                            callback.onSyncResult(2);
                                            break;
                                        // Any other code reports a server error.
                                        default:
                                            callback.onSyncResult(1);
                                            break;
                                    }
                                } else {
                                    // 请求失败或无返回数据
                                    if (callback != null) {
                                        callback.onSyncResult(1);
                                    }
                                }
                            }
                        });
    }

    /**
     * 从服务器获取步数
     *
     * @param callback 回调
     */
    public static void getStep(String acc, @NonNull final StepInfoCallback callback) {
        FileLog.logInfoByObject(StepSyncHelper.class, "getStep " + acc);
        AppInfoBox req = new AppInfoBox();
        // Same login guard as syncStep; it answers before any account is built.
        if (!AccountApiProvider.getAccount().isLogined()) {
            FileLog.logInfoByObject(StepSyncHelper.class, "getStep not login");
            if (callback != null) {
                // Not-logged-in reports steps 0 and baseStep -1, unlike the other failure paths,
                // which report -1 for both.
                callback.onStepResult(2, 0, -1);
            }
            return;
        }
        req.accountInfo = buildAccount(acc);
        // userId is used only to log the account being sent.
        String userId = req.accountInfo.account;
        FileLog.logInfoByObject(StepSyncHelper.class, "acc=" + userId);
        SharkNetworkManager.getInstance()
                .sendRequestWithCallback(7172, req, new TripleInt(),
                        new ResponseCallback() {
                            @Override
                            public void onFinish(int seq, int cmd, int errCode, int errType,
                                                 PrileLia resp) {
                                // A TripleInt reply carries retCode, steps and baseStep; the
                                // counts are forwarded only when retCode is 0.
                                if (errCode == 0 && resp != null) {
                                    TripleInt data = (TripleInt) resp;
                                    FileLog.logInfo(this.toString(),
                                            "onFinish ret=" + data.retCode + " steps=" + data.steps +
                                                    " baseStep=" + data.baseStep);
                                    if (data.retCode == -20001 || data.retCode == -10001) {
                                        // 账户错误
                                        callback.onStepResult(2, -1, -1);
                                    } else if (data.retCode != 0) {
                                        // 服务器返回其他错误码
                                        callback.onStepResult(1, -1, -1);
                                    } else {
                                        // 返回正确
                                        callback
                                                .onStepResult(0, data.steps, data.baseStep);
                                    }
                                } else {
                                    // 请求失败或无返回数据
                                    callback.onStepResult(1, -1, -1);
                                }
                            }
                        });
    }

    /**
     * 获取历史步数统计数据
     *
     * @param callback 回调
     */
    public static void getHistorySteps(String acc,
                                       @NonNull final HistoryStepsCallback callback) {
        FileLog.logInfoByObject(StepSyncHelper.class, "getHistorySteps " + acc);
        AppInfoHolder req = new AppInfoHolder();
        // There is no login check here, so buildAccount runs with whatever account state
        // AccountApiProvider reports.
        req.accountInfo = buildAccount(acc);
        SharkNetworkManager.getInstance()
                .sendRequestWithCallback(7179, req, new ItemList(),
                        new ResponseCallback() {
                            @Override
                            public void onFinish(int seq, int cmd, int errCode, int errType,
                                                 PrileLia resp) {
                                FileLog.logInfo(this.toString(),
                                        "getHistorySteps " + errCode);
                                if (errCode == 0 && resp != null) {
                                    ItemList data = (ItemList) resp;
                                    // The list reply uses its total field as the result code, so
                                    // total must be 0 for the items to be read.
                                    if (data.total == -20001 || data.total == -10001) {
                                        // 账户错误
                                        callback.onHistoryResult(2, null);
                                    } else if (data.total != 0) {
                                        // 服务器返回其他错误码
                                        callback.onHistoryResult(1, null);
                                    } else {
                                        // 返回正确，转换为 DailyStep 列表
                                        List<NamedCount> historySteps =
                                                data.items;
                                        // The list keeps the server's item order; nothing sorts it
                                        // here, though DailyStep can be compared by date.
                                        List<DailyStep> steps = new ArrayList<>();
                                        // A success reply without items yields an empty list
                                        // rather than null, keeping the rule that the list is
                                        // non-null on success.
                                        if (historySteps != null) {
                                            for (NamedCount step : historySteps) {
                                                // Each entry's name is taken as the yyyyMMdd text;
                                                // an unparseable name leaves that DailyStep's Date
                                                // null.
                                                steps.add(new DailyStep(step.name, step.count));
                                            }
                                        }
                                        callback.onHistoryResult(0, steps);
                                    }
                                } else {
                                    // 请求失败或无返回数据
                                    callback.onHistoryResult(1, null);
                                }
                            }
                        });
    }

    /**
     * Reads the account and login key from AccountApiProvider on every call, so each request
     * reflects the current login; acc fills subAccount.
     */
    public static AppInfo buildAccount(String acc) {
        AppInfo accountInfo = new AppInfo();
        accountInfo.account = AccountApiProvider.getAccount().getAccount();
        accountInfo.subAccount = acc;
        accountInfo.clientId = PlatformInfo.getClientId();
        accountInfo.loginKey = AccountApiProvider.getAccount().getLoginKey();
        accountInfo.syncedText = ConfigFacade.getSyncedText();
        accountInfo.level = DeviceInfoFacade.getVersionCode(AppContext.context);
        // extra repeats the main account here, whereas GoldRecordHelper sends it empty.
        accountInfo.extra = AccountApiProvider.getAccount().getAccount();
        return accountInfo;
    }

    public interface StepSyncCallback {
        /**
         * 同步结果
         *
         * @param ret 返回code: 0 成功，1 服务器问题或请求失败，2 未登录或账户错误
         */
        void onSyncResult(int ret);
    }

    public interface StepInfoCallback {
        /**
         * 获取结果
         *
         * @param ret      返回code: 0 成功，1 服务器问题或请求失败，2 未登录或账户错误
         * @param steps    服务器返回的步数
         * @param baseStep 服务器返回的基础步数
         */
        void onStepResult(int ret, int steps, int baseStep);
    }

    public interface HistoryStepsCallback {
        /**
         * 获取结果
         *
         * @param ret   返回code: 0 成功，1 服务器问题或请求失败，2 账户错误
         * @param steps ret 不为0时为 null
         */
        void onHistoryResult(int ret, @Nullable List<DailyStep> steps);
    }

}
