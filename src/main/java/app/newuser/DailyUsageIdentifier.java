/*
 * Classifies the device and user once per calendar day and reports counters for the result.
 * scheduleCheck waits 10 seconds on the main thread and stops unless privacy consent was given. It
 * then replaces the singleton and calls tryRunDaily, which runs only when the stored run time
 * falls on another day. runIdentification saves the time, records the login state and starts two
 * asynchronous checks: whether the account is new (only when logged in) and whether the device is
 * new. Both checks end in onDataUpdated, which waits until the needed answers exist. It then picks
 * one branch from the first-run, new-machine and update-install flags, and some branches also
 * compare local and cloud contact counts before reporting.
 */
package app.newuser;

import app.ui.util.SyncInitUtil;

import android.os.Handler;
import android.os.Looper;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import account.AccountApiProvider;
import app.contacts2.ContactCache;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;

/**
 * @Description: 每日运行检测器:上报所有安装该软件的用户的归类数据及日活
 */

public class DailyUsageIdentifier {
    /**
     * 是否已登陆
     */
    private boolean isLogin;

    /**
     * 是否为新账号
     */
    private AtomicBoolean newAccount;

    /**
     * 是否为新机
     */
    private static AtomicBoolean cachedNewMachine;

    /**
     * Built either by scheduleCheck with the install flags, or lazily by getInstance with both
     * flags false; scheduleCheck overwrites any instance made earlier.
     */
    private static volatile DailyUsageIdentifier instance;

    /**
     * 本地联系人数目
     */
    private AtomicInteger localContactCount;

    /**
     * 云端联系人数目
     */
    private AtomicInteger serverContactCount;

    /**
     * Day0 流程，启动任务进入首次使用入口
     */
    private boolean isFirstRun;

    /**
     * Day0 流程，是否覆盖安装
     */
    private boolean isUpdate;

    /**
     * 记录后续登录态，用来判断后面是否是二次登陆
     */
    private boolean justLoggedIn = false;

    /**
     * 是否覆盖安装
     */
    public boolean isUpdate() {
        return isUpdate;
    }

    /**
     * 延迟创建每日运行任务的单例并尝试执行
     *
     * @param isFirstRun         是否初次运行
     * @param isUpdateInstalling 安装的是覆盖安装
     */
    public static void scheduleCheck(final boolean isFirstRun, final boolean isUpdateInstalling) {
        // Runs on the main looper after 10 * 1000 ms, that is 10 seconds.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

                final boolean allowed = PrivacyDialogActivity.hasAllowed();

                // Without consent nothing is created or reported; a later getInstance would then
                // build an instance with both flags false.
                if (!allowed) {

                    return;
                }

                // Assigned outside the lock and replaces any earlier instance, so fields such as
                // justLoggedIn start fresh.
                DailyUsageIdentifier.instance = new DailyUsageIdentifier(isFirstRun, isUpdateInstalling);
                SoftUseUploadController.reportCount(35111, true);
                DailyUsageIdentifier.instance.tryRunDaily();

            }
        }, 10 * 1000);
    }

    public static DailyUsageIdentifier getInstance() {
        if (instance == null) {
            synchronized (DailyUsageIdentifier.class) {
                if (instance == null) {
                    instance = new DailyUsageIdentifier(false, false);
                }
            }
        }
        return instance;
    }

    private DailyUsageIdentifier(boolean firstRun, boolean updateIns) {
        this.isFirstRun = firstRun;
        this.isUpdate = updateIns;
    }

    public void tryRunDaily() {

        // needRunToday compares against the time saved by runIdentification, which limits this
        // path to once per calendar day.
        if (needRunToday()) {
            FileLog.logInfo(this.toString(), "tryRunDailyIdentification needRun");
            runIdentification();
        } else {
            FileLog.logInfo(this.toString(), "tryRunDailyIdentification Not Need Run");
        }
    }

    /**
     * Shared by the daily gate and onLoginSucceeded. It reports counters for the attempt and the
     * login state, then starts the account and device checks, whose callbacks finish the work.
     */
    private void runIdentification() {

        SoftUseUploadController.reportCount(35112, false);

        // Saved before the checks start, so a failed or unanswered check still counts as today's
        // run.
        saveRunTime();


        if (AccountApiProvider.getAccount().isLogined()) {
            SoftUseUploadController.reportCount(35117, true);
            //已登录
            isLogin = true;
            // Cleared so onDataUpdated waits for the fresh answer from checkIsNewAccount instead
            // of one left from an earlier run.
            newAccount = null;
            checkIsNewAccount();
            reportMergeStatus();
        } else {
            SoftUseUploadController.reportCount(35116, true);
            isLogin = false;
        }

        // Runs whether or not the user is logged in. With a cached answer it calls onDataUpdated
        // at once, and for a logged-in user that call returns until the account check answers.
        checkIsNewMachine();

    }

    private void reportMergeStatus() {

        // Reports one of two counters, depending on whether the initial sync still needs to run.
        if (SyncInitUtil.isNeedRunInitSync()) {
            SoftUseUploadController.reportCount(35118, false);
        } else {
            SoftUseUploadController.reportCount(35119, false);
        }

    }

    private boolean needRunToday() {
        // Zero means no run time was ever saved, so the first call always runs.
        long lastTime = SharedPrefsSettings.getInstance().getLong("K_L_T_R_U_T_C", 0L);
        boolean diffDay = false;

        if (lastTime == 0) {
            return true;
        }

        Calendar c0 = Calendar.getInstance();
        c0.setTimeInMillis(lastTime);

        Calendar c1 = Calendar.getInstance();
        // Days follow the device's default calendar and time zone, so a run at 23:59 and another
        // at 00:01 count as different days. Comparing the year as well keeps the same day in
        // different years apart.
        if (c0.get(Calendar.YEAR) == c1.get(Calendar.YEAR) && c0.get(Calendar.DAY_OF_YEAR) == c1.get(Calendar.DAY_OF_YEAR)) {
            // 同一天
            diffDay = false;
        } else {
            diffDay = true;
        }
        return diffDay;
    }


    private void saveRunTime() {
        SharedPrefsSettings.getInstance().putLong("K_L_T_R_U_T_C", System.currentTimeMillis());
    }

    /**
     * Bypasses the once-a-day gate and reruns identification. justLoggedIn then adds the
     * post-login counter in whichever branch is taken.
     */
    public void onLoginSucceeded() {
        FileLog.logInfo(this.toString(), "onLoginSucc");
        // Resets the flag that handleComeBack sets for a returning old account; it is set again if
        // this run reaches that branch.
        SharedPrefsSettings.getInstance().putBoolean("R_A_O_A", false);//复位标记

        SoftUseUploadController.reportCount(35110, false);//登录成功

        justLoggedIn = true;
        runIdentification();
    }


    /**
     * 检测是否条件已就绪，就绪后进行不同分支的统计上报
     */

    private void onDataUpdated() {

        FileLog.logInfo(this.toString(), "onDataUpdate mNewAccount=" + newAccount + " mNewMachine=" + cachedNewMachine + " mIsLogin=" + isLogin + " mIsFirstRun=" + isFirstRun + " mIsUpdate=" + isUpdate);

        // The device answer is always needed, and the account answer only for a logged-in user.
        // Each check calls here, so the one that finishes second triggers handleResult.
        if (cachedNewMachine == null)
            return;
        if (isLogin && newAccount == null)
            return;

        handleResult();
    }


    /**
     * 当新机与新账号数据就绪后，根据安装类型与新老用户进行分支处理
     */
    private void handleResult() {
        FileLog.logInfo(this.toString(), "handleResult");
        // Branches: first run on a new machine goes to handleNewComing. First run on an old
        // machine goes to handleUpdateInstall for an update install, else handleComeBack. Any
        // other run goes to handleDailyUse.
        if (isFirstRun) {
            if (cachedNewMachine.get()) {
                //是新机
                handleNewComing();
            } else {
                //非新机

                //是升级安装，但是老机
                if (isUpdate()) {
                    handleUpdateInstall();


                } else {
                    //非升级安装
                    handleComeBack();
                }
            }
        } else {
            //非首次使用
            handleDailyUse();
        }
    }


    /**
     * 新机分支,上报35080
     */
    private void handleNewComing() {

        FileLog.logInfo(this.toString(), "handleNewComming 新增");

        SoftUseUploadController.reportCount(35080, true);

    }


    /**
     * 安装类型为升级安装，老机分支,主要记录用户新老及联系人对比结果
     */

    private void handleUpdateInstall() {
        FileLog.logInfo(this.toString(), "handleUpdateInstall 升级（覆盖安装）分支");

        SoftUseUploadController.reportCount(35115, true);

        // justLoggedIn is set only by onLoginSucceeded and is not reset, so it stays true for the
        // rest of this instance's life.
        if (justLoggedIn) {
            //当前是登陆成功后进行的统计
            SoftUseUploadController.reportCount(35087, true);
        }

        if (isLogin) {

            // newAccount is non-null here, because onDataUpdated lets a logged-in user through
            // only once it is set; a -1 server error arrives here as an old account.
            if (newAccount.get()) {
                //新账号,上报35081
                SoftUseUploadController.reportCount(35081, true);
            } else {
                SoftUseUploadController.reportCount(35082, true);
                // The comparison is asynchronous; the counter is reported only if both the local
                // and the cloud count arrive.
                compareContactCounts(new ContactCountCallback() {
                    @Override
                    public void onCompare(int mLocalContactCount, int mServerContactCount) {
                        // Cloud above local, local above cloud, and equal each have their own
                        // counter; for example 120 local against 150 cloud takes the first branch.
                        if (mLocalContactCount < mServerContactCount) {
                            //联系人共享,上报35084
                            //云端 > 本地
                            SoftUseUploadController.reportCount(35084, true);
                        } else if (mLocalContactCount > mServerContactCount) {
                            //反哺 上报35085
                            SoftUseUploadController.reportCount(35085, true);
                        } else {
                            //未触发同步 上报 35083
                            SoftUseUploadController.reportCount(35083, true);
                        }
                    }
                });
            }
        } else {
            //无登录态，上报35086
            SoftUseUploadController.reportCount(35086, true);
            FileLog.logInfo(this.toString(), "无登录态，无法统计");
        }
    }

    /**
     * 安装类型为非升级安装的不同分支(已确认非新机,归属用户回流)
     */
    private void handleComeBack() {
        FileLog.logInfo(this.toString(), "handleComeBack 回流分支");

        SoftUseUploadController.reportCount(35114, true);//区别于覆盖安装，上报35114

        if (justLoggedIn) {

            //在新安装后统计发生登陆
            SoftUseUploadController.reportCount(35094, true);
        }

        if (isLogin) {
            //要统计登陆信息才需要走这个分支

            if (null == newAccount) {
                //还不知道是新账号还是旧账号，不统计
                return;
            }

            if (newAccount.get()) {
                //回流-新账号,上报35088
                SoftUseUploadController.reportCount(35088, true);

            } else {
                FileLog.logInfo("REFLOW", "回流-旧账号");
                //回流-旧账号，上报35089

                SoftUseUploadController.reportCount(35089, true);


                //标记回流旧账号
                SharedPrefsSettings.getInstance().putBoolean("R_A_O_A", true);

                //对比联系人情况,相对于老用户上报的是35090-35092
                compareContactCounts(new ContactCountCallback() {
                    @Override
                    public void onCompare(int mLocalContactCount, int mServerContactCount) {
                        if (mLocalContactCount < mServerContactCount) {
                            //联系人共享,上报35091
                            //云端 > 本地
                            SoftUseUploadController.reportCount(35091, true);
                        } else if (mLocalContactCount > mServerContactCount) {
                            //反哺 上报35092
                            SoftUseUploadController.reportCount(35092, true);
                        } else {
                            //未触发同步 上报35090
                            SoftUseUploadController.reportCount(35090, true);
                        }
                    }
                });
            }
        } else {
            //无登录态，上报35093
            SoftUseUploadController.reportCount(35093, true);
            FileLog.logInfo(this.toString(), "无登录态，无法统计");
        }
    }


    /**
     * 非首次使用分支
     */
    private void handleDailyUse() {
        FileLog.logInfo(this.toString(), "handleDailyUse 非首次使用分支");

        SoftUseUploadController.reportCount(35113, true);//区别于覆盖安装与回流，上报35113

        if (justLoggedIn) {
            //非首次使用时发生了登陆
            SoftUseUploadController.reportCount(35101, true);
        }

        if (isLogin) {
            //要统计登陆信息才需要走这个分支

            if (newAccount.get()) {
                //新账号， 上报35095
                SoftUseUploadController.reportCount(35095, true);
            } else {
                //老账号，上报35096
                SoftUseUploadController.reportCount(35096, true);
                compareContactCounts(new ContactCountCallback() {
                    @Override
                    public void onCompare(int mLocalContactCount, int mServerContactCount) {
                        if (mLocalContactCount < mServerContactCount) {
                            //联系人共享,上报35098
                            //云端 > 本地
                            SoftUseUploadController.reportCount(35098, true);
                        } else if (mLocalContactCount > mServerContactCount) {
                            //反哺 上报35099
                            SoftUseUploadController.reportCount(35099, true);
                        } else {
                            //未触发同步 上报 35097
                            SoftUseUploadController.reportCount(35097, true);
                        }
                    }
                });
            }
        } else {
            //无登录态，上报35100
            SoftUseUploadController.reportCount(35100, true);
            FileLog.logInfo(this.toString(), "无登录态，无法统计");
        }
    }


    private void compareContactCounts(final ContactCountCallback callback) {


        // Reset so that isContactDataReady waits for both answers of this comparison; whichever
        // count arrives second fires the callback.
        localContactCount = null;
        serverContactCount = null;
        ContactCache.getInstance().getLocalContactNum(new ContactCache.LocalContactNumCallback() {
            @Override
            public void onNumGot(int localNum) {
                localContactCount = new AtomicInteger(localNum);

                if (isContactDataReady()) {
                    callback.onCompare(localContactCount.get(), serverContactCount.get());
                }
            }

            // A failed lookup leaves its count null, so onCompare is not called for this
            // comparison.
            @Override
            public void onFail8() {

            }
        }, true);

        ContactCache.getInstance().getCloudContactNum(new ContactCache.CloudNumCallback() {
            @Override
            public void onCloudContactNumGot(int mCould) {
                serverContactCount = new AtomicInteger(mCould);

                if (isContactDataReady()) {
                    callback.onCompare(localContactCount.get(), serverContactCount.get());
                }
            }

            @Override
            public void onFail() {

            }
        }, true);
    }

    /**
     * 检测信息是否已加载完毕
     */
    private boolean isContactDataReady() {
        // Each count is replaced with a new object when it arrives, so null here means that answer
        // hasn't come back yet.
        if (localContactCount == null || serverContactCount == null) {
            return false;
        }
        FileLog.logInfo(this.toString(), "checkContact 就绪 local=" + localContactCount + " server=" + serverContactCount);
        return true;
    }

    /**
     * 检测该账号是否为新号
     */
    public void checkIsNewAccount() {
        FileLog.logInfo(this.toString(), "checkIsNewAccount");
        NewAccountChecker checker = new NewAccountChecker();
        // Returns at once; the answer arrives in onResult, which writes newAccount and possibly
        // isLogin before calling onDataUpdated.
        checker.checkAccount(AccountApiProvider.getAccount().toProto(), new NewAccountChecker.AccountCallback() {
            @Override
            public void onResult(int ret) {
                FileLog.logInfo(DailyUsageIdentifier.this.toString(), "onResult " + ret);
                // 1 means a new account and 0 an old one. -2 means the login expired, so the run
                // is treated as logged out and goes on without an account answer. -1 is a server
                // error and is counted as an old account. Any other code leaves newAccount null,
                // and a logged-in run stops at onDataUpdated.
                switch (ret) {
                    case 1:
                        //新号
                        FileLog.logInfo(DailyUsageIdentifier.this.toString(), "新账号");
                        newAccount = new AtomicBoolean(true);
                        break;
                    case 0:
                        //旧号
                        FileLog.logInfo(DailyUsageIdentifier.this.toString(), "旧账号");
                        newAccount = new AtomicBoolean(false);
                        break;
                    case -2:
                        FileLog.logInfo(DailyUsageIdentifier.this.toString(), "登录态失效");
                        newAccount = null;
                        isLogin = false;
                        break;
                    case -1:
                        FileLog.logInfo(DailyUsageIdentifier.this.toString(), "服务器错误");
                        newAccount = new AtomicBoolean(false);//兼容处理

                        break;
                }
                onDataUpdated();

            }
        });
    }

    /**
     * 检测该设备是否为新机
     */
    public void checkIsNewMachine() {
        FileLog.logInfo(this.toString(), "checkIsNewMachine");

        // The field is static, so a known device answer is reused by every later run and instance
        // in this process.
        if (cachedNewMachine != null) {
            //若之前已经判断过，则使用之前的缓存值（一旦宣布为新机，其身份不可改变）
            FileLog.logInfo(this.toString(), "checkIsNewMachine 使用缓存" + cachedNewMachine.get());
            onDataUpdated();
            return;
        }

        NewMachineChecker checker = new NewMachineChecker();
        checker.check(new NewMachineChecker.NewMachineCallback() {
            @Override
            public void onResult(final int ret) {
                // Only 0 and 1 fill the cache. Any other result, including -1 on failure, leaves
                // it null, so onDataUpdated returns and the next run asks again.
                switch (ret) {
                    case 0:
                        FileLog.logInfo(DailyUsageIdentifier.this.toString(), "旧机");
                        cachedNewMachine = new AtomicBoolean(false);
                        break;
                    case 1:
                        //为新机
                        FileLog.logInfo(DailyUsageIdentifier.this.toString(), "新机");
                        cachedNewMachine = new AtomicBoolean(true);
                        break;
                }
                onDataUpdated();
            }
        });
    }

    private interface ContactCountCallback {

        public void onCompare(int mLocalContactCount, int mServerContactCount);
    }
}
