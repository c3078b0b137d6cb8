/*
 * Gesture-pattern screen that runs in one of two modes, chosen in onResume from the launching
 * intent. An "app" extra selects mode 2, which unlocks the named app on a correct pattern; a
 * "stopApp" extra selects mode 1, which turns off that app's lock on a correct pattern. Drawn
 * patterns reach checkPassword as a bracketed list of cell indices, and PasswordManager compares
 * it with the stored password; a match goes to onPasswordCorrect, and a miss goes to
 * onPasswordWrong plus a delayed clear. In mode 2 a background task blurs the app icon into a
 * full-screen backdrop and hands it to the main thread through LockHandler, sharing the
 * blurredBackground field. The overflow menu, the top-bar back arrow and the too-many-attempts
 * dialog relaunch this same activity with the other extra to switch mode.
 */
package com.tencent.belnonor.apps.softlock.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.softlock.logic.SoftwareLockLogic;
import com.tencent.belnonor.apps.softlock.ui.widget.LockPatternView;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.defaults.PasswordManager;
import app.defaults.SoftwareLockModel;

import app.media.BitmapBlur;
import uilib.doraemon.BitmapCache;
import app.media.ApkLockStore;

import app.report2.SoftUseUploadController;

import prefs.SharedPrefsSettings;

import executor.BackgroundExecutor;

/**
 * 输入密码以打开App
 *
 */
public class SoftwareLockPasswordActivity extends PimBaseActivity {
    private AndroidLTopbar topBar;
    /**
     * Points at whichever of the two pattern views the current mode shows; readJumpFromIntent and
     * jumpToBackUriIfNeeded reassign it, so the listener, display mode and delayed clear all act
     * on the visible one.
     */
    private LockPatternView lockPatternView;
    private TextView appNameText;
    private ImageView appIconView;
    /**
     * Full-screen view that receives the blurred icon as its background; onResume keeps it
     * INVISIBLE until LockHandler message 2 shows it.
     */
    private View passwordBackground;
    private View grayCover;

    /**
     * Only the most recently shown popup is kept, so dismissMenu closes that one.
     */
    private PopupWindow menuPopup;
    /**
     * Consecutive wrong patterns in mode 2, from 0 to 2; the third miss resets it to 0 and opens
     * the warning dialog, and onResume also resets it whenever mode 2 is entered.
     */
    private int failedAttempts = 0;

    /**
     * 需要打开的App信息
     */
    private lockmodel.AppItem lockedApp;

    /**
     * 模式1： 输入密码停止保护，模式2：输入密码打开App
     */
    private int mode;
    /**
     * Extra key that onResume and jumpToBackUriIfNeeded read to enter mode 2.
     */
    public static final String BUNDLE_KEY = "app";
    /**
     * Result code that onActivityResult turns into stopProtection, while RESET_PASSWORD_SUCCESS
     * instead unlocks the app and closes the screen.
     */
    public static final int SOFT_LOCK_RESULT_SUCESS = 4;
    public static final int RESET_PASSWORD_SUCCESS = 3;

    @Override
    protected void initData() {
        setContentView(R.layout.activity_softwarelock_password);

        lockPatternView = (LockPatternView) findViewById(R.id.password_lock_pattern_view);
        appIconView = (ImageView) findViewById(R.id.app_icon);
        appNameText = (TextView) findViewById(R.id.soft_lock_app_name);
        passwordBackground = findViewById(R.id.password_bg);
        grayCover = findViewById(R.id.gray_cover);
    }


    /**
     * Mode 1 setup: hides the mode-2 pattern view and points lockPatternView at the separate
     * stop-protection view, so feedback, stealth mode and listener must be applied to it again
     * below. The blurred backdrop and gray cover are hidden, and a plain lock icon with a verify
     * prompt replaces the app's icon and name.
     */
    private void readJumpFromIntent() {
        lockPatternView.setVisibility(View.GONE);
        lockPatternView = (LockPatternView) findViewById(R.id.password_lock_pattern_view_stop);
        lockPatternView.setVisibility(View.VISIBLE);
        // Supplies the package whose lock stopProtection later turns off.
        lockedApp = (lockmodel.AppItem) getIntent().getSerializableExtra("stopApp");
        passwordBackground.setVisibility(View.GONE);
        grayCover.setVisibility(View.GONE);

        appIconView.setImageResource(R.drawable.ic_lock_black_b);
        appNameText.setText(getResources().getString(R.string.soft_lock_verify));
        appNameText.setTextColor(0xff3885e3);

        // setupTopBar must run before the next line, because it assigns topBar and gives it a
        // transparent background that the next line then replaces.
        setupTopBar();
        topBar.setBackgroundResource(R.color.autobackup_background);

        // 是否有震动
        boolean enableTactileFeedback = false;
        // Reads the system haptic-feedback setting with a default of off; any failure while
        // reading it leaves feedback disabled.
        try {
            enableTactileFeedback = Settings.System.getInt(
                    getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        lockPatternView.setTactileFeedbackEnabled(enableTactileFeedback);

        // 不要隐藏绘图路径
        lockPatternView.setInStealthMode(false);

        lockPatternView.setOnPatternListener(patternListener);

        // Starts from an empty grid in case the view still shows an earlier attempt.
        lockPatternView.clearPattern();

        // Closes a menu left open from mode 2.
        dismissMenu();
    }

    /**
     * Mode 2 setup: restores the main pattern view, shows the app's name and icon over the gray
     * cover, and starts loading the blurred backdrop on a background thread.
     */
    private void jumpToBackUriIfNeeded() {
       lockPatternView.setVisibility(View.GONE);
       lockPatternView = (LockPatternView) findViewById(R.id.password_lock_pattern_view);
       lockPatternView.setVisibility(View.VISIBLE);
       lockedApp = (lockmodel.AppItem) getIntent().getSerializableExtra("app");
       appNameText.setVisibility(View.VISIBLE);
       appIconView.setVisibility(View.VISIBLE);
       grayCover.setVisibility(View.VISIBLE);
       if (lockedApp != null) {
           appNameText.setText(lockedApp.name);
           appNameText.setTextColor(0xffffffff);
           appIconView.setImageDrawable(lockedApp.getIcon());
        }


        // loadBackgroundTask reads lockedApp, so it is started only after lockedApp is set above;
        // its result arrives later as LockHandler message 2.
        BackgroundExecutor.getInstance().execute(loadBackgroundTask);

        boolean enableTactileFeedback = false;
        try {
            enableTactileFeedback = Settings.System.getInt(
                    getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        lockPatternView.setTactileFeedbackEnabled(enableTactileFeedback);

        // 不要隐藏绘图路径
        lockPatternView.setInStealthMode(false);

        lockPatternView.setOnPatternListener(patternListener);

        lockPatternView.clearPattern();

        // In mode 2 this shows the title and the overflow button and hides the back arrow.
        setupTopBar();

        SoftUseUploadController.reportCount(31719, false);
    }

    /**
     * Configures the top bar from the current mode; for any mode other than 1 or 2 it only resets
     * the background to transparent. onResume calls it before assigning mode and each mode setup
     * calls it again, so the last call decides the final look.
     */
    private void setupTopBar() {
        topBar = (AndroidLTopbar) findViewById(R.id.softwarelock_top_bar);
        topBar.setBackgroundResource(R.color.topbar_transparent);
        if (mode == 1) {
            // 停止保护，模式1
            topBar.setTitleText(R.string.soft_lock_menu_stop_protect);
            // In mode 1 the back arrow returns to mode 2 by relaunching this activity with the
            // same app under the "app" extra.
            topBar.setLeftImageView(true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mode == 1) {
                        Intent intent = new Intent();
                        intent.setClass(SoftwareLockPasswordActivity.this,
                                SoftwareLockPasswordActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("app", lockedApp);
                        intent.putExtras(bundle);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            }, R.drawable.pimui_back_def_white);
            topBar.setRightEdgeImageView(false,null);
        }
        if (mode == 2) {
            // 输入密码打开APP
            topBar.setStyle(4);
            topBar.setTitleText(R.string.soft_lock_title);
            topBar.setRightEdgeImageView(true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenu(v);
                }
            }, R.drawable.title_more);
            topBar.setLeftImageView(false, null);
        }
    }
    /**
     * 根据Intent中的数据判断模式
     */
    @Override
    public void onResume(){
        // The "app" extra wins if both extras are present; with neither, mode and the views are
        // left as they were.
        super.onResume();
        // Keeps the backdrop hidden until a freshly loaded blur arrives through message 2; mode 1
        // then hides it with GONE.
        passwordBackground.setVisibility(View.INVISIBLE);
         setupTopBar();

        Intent intent = getIntent();
        if (intent.getSerializableExtra("app") != null) {
            mode = 2;
            jumpToBackUriIfNeeded();
            // Each entry into mode 2 restarts the three-miss count.
            failedAttempts = 0;
        } else if (intent.getSerializableExtra("stopApp") != null) {
            mode = 1;
            readJumpFromIntent();
        }
        // Closes the overflow menu on return, for example after coming back from the
        // forget-password screen.
        dismissMenu();
    }

    // popup menu
    private void showMenu(View btn) {
        // Builds a fresh popup from the menu layout on each call, offering forget password and
        // stop protection.
        View view = LayoutInflater.from(SoftwareLockPasswordActivity.this)
                .inflate(R.layout.layout_software_lock_menu, null);
        TextView forgetPasswordView = (TextView) view.findViewById(R.id.menu_item_forget_password);
        TextView stopProtectionView = (TextView) view.findViewById(R.id.menu_item_close_lock);
        // Stop protection switches to mode 1 by starting this activity with the app under
        // "stopApp"; if an existing instance receives it through onNewIntent, the stored intent is
        // replaced and the next onResume takes the mode 1 branch.
        stopProtectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftUseUploadController.reportCount(31722, false);
                Intent intent = new Intent();
                intent.setClass(SoftwareLockPasswordActivity.this,
                        SoftwareLockPasswordActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("stopApp", lockedApp);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftUseUploadController.reportCount(31721, false);
                Intent intent = new Intent();
                // Passes from=7 to the forget-password screen; the verify screen in this package
                // passes 8.
                intent.setClass(SoftwareLockPasswordActivity.this, ForgetPasswordActivity.class);
                intent.putExtra("from", 7);
                startActivity(intent);
            }
        });
        // The true argument makes the popup focusable, and with a background drawable set Android
        // lets a touch outside it or the back key dismiss it; the empty ColorDrawable provides
        // that background.
        menuPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        menuPopup.setTouchable(true);
        menuPopup.setBackgroundDrawable(new ColorDrawable());
        // Returning false leaves every touch to the popup's normal handling.
        menuPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        menuPopup.showAsDropDown(btn, 0, 0);
    }

    /**
     * Does nothing before the first menu has been shown.
     */
    private void dismissMenu() {
        if (menuPopup != null) {
            menuPopup.dismiss();
        }
    }

    @Override
    public void onBackPressed(){
        // Back goes to the launcher and finishes this screen instead of returning to the previous
        // one.
        goHome();
    }

    /**
     * 返回手机桌面
     */
    public void goHome() {
        // Standard launcher intent: ACTION_MAIN with CATEGORY_HOME, and NEW_TASK so the home app
        // starts in its own task.
        Intent mHomeIntent = new Intent();
        mHomeIntent.setAction(Intent.ACTION_MAIN);
        mHomeIntent.addCategory(Intent.CATEGORY_HOME);
        mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(mHomeIntent);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Runs even when no launcher could be started, since the exception above is only logged.
        finish();
    }

    /**
     * Checks the password when the user is done drawing it.
     */
    private LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {
        @Override
        public void onPatternStarted() {
            // do nothing..
        }

        @Override
        public void onPatternCleared() {
            // do nothing...
        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            // Turns the drawn cells into their indices in drawing order; ArrayList.toString turns
            // cells with indices 0, 4 and 8 into "[0, 4, 8]", the form checkPassword compares.
            List<Integer> selectedCells = new ArrayList<Integer>();
            for(LockPatternView.Cell cell : pattern) {
                selectedCells.add(cell.getIndex());
            }
            checkPassword(selectedCells.toString());

            selectedCells.clear();
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

        }
    };

    /**
     * 密码正确后的处理
     */
    private void onPasswordCorrect() {
        // 密码输入正确, 模式2，打开App
        if (mode == 2) {
            // 打开App
            if (lockedApp != null) {
                // In mode 2 nothing happens when lockedApp is null, and the screen stays open with
                // the pattern shown as correct.
                Toast.makeText(
                        getApplicationContext(),
                        getResources().getString(R.string.soft_lock_password_correct_info),
                        Toast.LENGTH_SHORT).show();
                // SoftwareLockLogic is told the package is unlocked before this screen finishes.
                SoftwareLockLogic.getInstance().unlockApp(lockedApp.packageName);

                SoftUseUploadController.reportCount(31720, false);
                finish();
            }
        } else if (mode == 1) {
            // 模式1， 停止保护
            stopProtection();
        }
    }

    /**
     * 检查输入的密码
     *
     * @param pattern 输入的密码
     */
    private void checkPassword(String pattern) {

        // Compares the bracketed index list built in onPatternDetected with the stored password.
        if (PasswordManager.isPasswordCorrect2(pattern)) {

            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);

            // 密码正确了
            onPasswordCorrect();
        } else {
            // The miss is counted first, so on a third miss the warning dialog opens before the
            // toast, the vibration and the red pattern.
            onPasswordWrong();
            Toast.makeText(
                    getApplicationContext(),
                    getResources().getString(R.string.soft_lock_password_wrong),
                    Toast.LENGTH_SHORT).show();
            vibrateError();
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);

            // Message 1 makes LockHandler clear the grid one second later, so the wrong pattern
            // stays visible briefly.
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * 模糊背景
     */
    Bitmap blurredBackground;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is read here; requestCode and data are ignored.
        if (resultCode == SOFT_LOCK_RESULT_SUCESS) {
            // 验证成功，停止保护
            stopProtection();
        } else if (resultCode == RESET_PASSWORD_SUCCESS) {
            // 新密码设置好了, 解锁应用，直接打开.
            SoftwareLockLogic.getInstance().unlockApp(lockedApp.packageName);
            finish();
        }
    }

    private void stopProtection() {
        // A package that has a lock key in SoftwareLockModel is unlocked by storing false under
        // that key in shared preferences; any other package has its entry removed from
        // ApkLockStore.
        String key = SoftwareLockModel.getLockKey(lockedApp.packageName);
        if (null != key)
            SharedPrefsSettings.getInstance().putBoolean(key, false);
        else
            ApkLockStore.removeEntry(lockedApp.packageName);
        // Resets the shared lock state after the change, then closes the screen.
        SoftwareLockLogic.getInstance().resetLockState();
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        FileLog.logInfo("SoftwareLockPasswordActivity", "onNewIntent()");

        super.onNewIntent(intent);
        // setIntent makes the new intent the one onResume reads next, so a relaunch with "app" or
        // "stopApp" switches mode without a new instance.
        setIntent(intent);
        // An int extra "result" equal to 1 closes the screen at once; without the extra, the
        // default of 0 keeps it open.
        int result = getIntent().getIntExtra("result", 0);
        if (result == 1) {
            finish();
        }
    }

    @Override
    protected void onUIInitFinished()
    {

    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }


    /**
     * Bound to the main looper, so the background task can post message 2 from its worker thread.
     */
    private Handler handler = new LockHandler(SoftwareLockPasswordActivity.this);

    /**
     * Static with a weak reference, so queued messages such as the one-second delayed clear do not
     * keep a finished activity alive; a message that arrives after the activity is gone is
     * dropped.
     */
    private static final class LockHandler extends Handler {
        private WeakReference<SoftwareLockPasswordActivity> activityRef;

        LockHandler(SoftwareLockPasswordActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<SoftwareLockPasswordActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SoftwareLockPasswordActivity activity = activityRef.get();
            if (msg == null || activity == null) return;

            // Message 1 clears the drawn pattern; message 2 installs the blurred bitmap as the
            // backdrop if one was produced, and makes the backdrop visible even when none exists.
            switch (msg.what) {
                case 1:
                    activity.lockPatternView.clearPattern();
                    break;
                case 2: {
                    if (activity.passwordBackground != null) {
                        if (activity.blurredBackground != null) {
                            activity.passwordBackground.setBackgroundDrawable(new BitmapDrawable(
                                    activity.blurredBackground));
                        }
                    }
                    if (activity.passwordBackground != null) {
                        activity.passwordBackground.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }


    /**
     * Vibrates for 500 ms; a missing vibrator service or permission surfaces as an exception that
     * is only logged.
     */
    private void vibrateError() {

        try {
            Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

            vibrator.vibrate(500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 输错密码时进行记录
     */
    private void onPasswordWrong() {
        // Mode 1 keeps no count, so stopping protection never shows the warning dialog.
        if (mode == 1){
            return;
        }
        /**
         * 记录登录失败的次数，达到三次要显示提示对话框
         */
        FileLog.logInfo("SoftwareLockPasswordActivity",Integer.toString(failedAttempts));
        // Trace from 0: the first miss makes 1 and the second makes 2; the third finds 2, resets
        // to 0 and shows the dialog, and the fourth starts again at 1.
        if (failedAttempts < 2) {
            ++failedAttempts;
        } else {
            // reset to zero.
            failedAttempts = 0;
            SoftwareLockPasswordActivity.this.showTooManyAttemptsDialog();
        }
    }

    /**
     * 尝试次数过多的时候提示弹框
     */
    private void showTooManyAttemptsDialog() {
        // The dialog offers stop protection, which relaunches this activity in mode 1, and a
        // button that opens the forget-password screen.
        SoftUseUploadController.reportCount(32039, false);
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(SoftwareLockPasswordActivity.this, getClass());
        builder.setNegativeButtonRes(R.string.soft_lock_menu_stop_protect,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SoftUseUploadController.reportCount(32040, false);
                        Intent intent = new Intent();
                        intent.setClass(SoftwareLockPasswordActivity.this,
                                SoftwareLockPasswordActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("stopApp", lockedApp);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                })
                .setPositiveButtonRes(R.string.str_mobileregister_find_pwd,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SoftUseUploadController.reportCount(32041, false);
                                Intent intent = new Intent();
                                intent.setClass(SoftwareLockPasswordActivity.this,
                                        ForgetPasswordActivity.class);
                                intent.putExtra("from", 7);
                                startActivity(intent);
                            }
                        })
                .setMessageRes(R.string.str_warmtip_title)
                .setSecondaryMessageRes(R.string.three_times_error_tips);


        builder.create(2).show();

    }

    /**
     * Overrides the base hook with only a log line, leaving the status bar color as it is.
     */
    @Override
    protected void applyStatusBarColor() {
        // 此页面不需要改变status bar 颜色
       FileLog.logInfo("SoftwareLockPasswordActivity","no status bar color");
    }

    /**
     * 在背景线程中加载图片
     */
    private final Runnable loadBackgroundTask = new Runnable() {

        @Override
        public void run() {
            // Bitmaps are cached under the package name, so later launches for the same app reuse
            // the blurred image instead of blurring again.
            String packageName = lockedApp.packageName;

            // Uses the display size so the crop matches a full-screen backdrop.
            final int width = getWindowManager().getDefaultDisplay().getWidth();
            final int height = getWindowManager().getDefaultDisplay().getHeight();

            if (BitmapCache.getInstance().get(packageName) == null) {

                // Without an icon there is nothing to blur, and blurredBackground takes the cache
                // lookup for the package instead.
                if (lockedApp.getIcon() == null) {
                    blurredBackground = BitmapCache.getInstance()
                            .get(packageName);
                } else {
                    // The cast requires the icon drawable to be a BitmapDrawable; its bitmap is
                    // cropped to the display size, blurred by BitmapBlur.fastBlur and cached.
                    Bitmap patternBitmap = ((BitmapDrawable) lockedApp.getIcon()).getBitmap();
                    patternBitmap = BitmapBlur.crop(patternBitmap, width, height);
                    blurredBackground = BitmapBlur.fastBlur(patternBitmap, 20, true);
                    BitmapCache.getInstance().put(packageName,
                            blurredBackground);
                }
            } else {
                blurredBackground = BitmapCache.getInstance()
                        .get(packageName);
            }

            // blurredBackground is written on this worker thread and read by LockHandler on the
            // main thread once message 2 arrives.
            Message msg = new Message();
            msg.what = 2;
            handler.sendMessage(msg);
        }
    };
}
