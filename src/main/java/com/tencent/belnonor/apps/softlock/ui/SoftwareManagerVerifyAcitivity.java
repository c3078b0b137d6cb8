/*
 * Pattern check screen that reports its outcome to the caller as a result code instead of acting
 * on a lock itself. A correct pattern, as judged by PasswordManager, shows the success color and
 * returns SOFT_LOCK_RESULT_SUCESS, while the back arrow returns SOFT_LOCK_RESULT_FAIL. A wrong
 * pattern shows the failure color, a toast and a short vibration, and the handler clears the grid
 * a second later so the user can retry. The overflow menu offers only forget password, and a
 * result code of 3 from that screen also counts as a successful check.
 */
package com.tencent.belnonor.apps.softlock.ui;

import common.display.StatusBarUtil2;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.softlock.ui.widget.LockPatternView;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;

import java.util.ArrayList;
import java.util.List;

import app.defaults.PasswordManager;

/**
 * 软件管理 手势密码验证页面
 *
 */
public class SoftwareManagerVerifyAcitivity extends PimBaseActivity {

    private AndroidLTopbar topBar;
    private LockPatternView lockPatternView;
    private TextView infoText;
    private PopupWindow menuPopup;
    /**
     * Used only for its background, which switches between lock icons to show success or failure.
     */
    private TextView lockIconText;

    /**
     * Returned to the caller after a correct pattern or a completed password reset; the back arrow
     * returns SOFT_LOCK_RESULT_FAIL.
     */
    public static final int SOFT_LOCK_RESULT_SUCESS = 4;
    public static final int SOFT_LOCK_RESULT_FAIL = 5;

    @Override
    protected void initData() {
        setContentView(R.layout.activity_set_lock);

        lockPatternView = (LockPatternView) findViewById(R.id.set_password_lock_pattern_view);
        infoText=(TextView) findViewById(R.id.set_password_info);
        infoText.setText(R.string.soft_lock_verify);
        lockIconText=(TextView) findViewById(R.id.lock_icon);
        // Must run before applyThemeColor below, because that method tints the top bar only once
        // topBar is assigned.
        readJumpFromIntent();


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
        // Starts in the neutral color; checkPattern switches to the success or failure color.
        applyThemeColor(R.color.autobackup_background);
    }
    /**
     * Sets up the top bar with a fixed title; the back arrow ends the screen with
     * SOFT_LOCK_RESULT_FAIL.
     */
    private void readJumpFromIntent() {
        topBar=(AndroidLTopbar) findViewById(R.id.toolbar_set_soft_lock);
        topBar.setTitleText("密码验证");
        topBar.setLeftImageView(true, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                    setResult(SOFT_LOCK_RESULT_FAIL);
                    finish();
                }
        }, R.drawable.pimui_back_def_white);
        topBar.setRightEdgeImageView(true, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMenu(v);
            }
        }, R.drawable.title_more);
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
            // ArrayList.toString formats the cell indices, for example "[2, 5, 8]", the same form
            // the lock screen compares.
            selectedCells = new ArrayList<Integer>();
            for(LockPatternView.Cell cell : pattern) {
                selectedCells.add(cell.getIndex());
            }
            checkPattern(selectedCells.toString());

            selectedCells.clear();
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

        }
    };

    /**
     * 检查输入的密码
     *
     * @param pattern 输入的密码
     */
    private void checkPattern(String pattern) {

        if (PasswordManager.isPasswordCorrect2(pattern)) {
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
            applyThemeColor(R.color.lock_success);
            lockIconText.setBackgroundResource(R.drawable.ic_lock_black_g);
            infoText.setText(R.string.soft_lock_password_correct);
            // The result is set and the screen finishes at once, so the success color and text
            // show only until it closes.
            jumpToBackUriIfNeeded();

        } else {

            Toast.makeText(
                    getApplicationContext(),
                    getResources().getString(R.string.soft_lock_login_wrong_password),
                    Toast.LENGTH_SHORT).show();

            vibrateError();
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);

            applyThemeColor(R.color.lock_fail);
            infoText.setText(R.string.soft_lock_password_wrong);
            lockIconText.setBackgroundResource(R.drawable.ic_lock_black_r);

            // Message 1 clears the grid after one second, leaving the red pattern visible until
            // then.
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }


    /**
     * Both a correct pattern and a completed password reset end here.
     */
    private  void jumpToBackUriIfNeeded(){
    	setResult(SOFT_LOCK_RESULT_SUCESS);
    	finish();
    }




    // popup menu
    private void showMenu(View btn){
        View view=LayoutInflater.from(SoftwareManagerVerifyAcitivity.this).inflate(R.layout.layout_software_lock_menu, null);
        TextView forgetPasswordView=(TextView) view.findViewById(R.id.menu_item_forget_password);
        TextView stopProtectionView=(TextView) view.findViewById(R.id.menu_item_close_lock);
        // Stop protection is hidden here, leaving forget password as the only menu item.
        stopProtectionView.setVisibility(View.GONE);
        forgetPasswordView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SoftwareManagerVerifyAcitivity.this, ForgetPasswordActivity.class);
                intent.putExtra("from",8);
                // Request code 1 is the one onActivityResult checks together with result code 3.
                startActivityForResult(intent,1);
            }
        });
        menuPopup=new PopupWindow(view,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        menuPopup.setTouchable(true);
        menuPopup.setBackgroundDrawable(new ColorDrawable());
        menuPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        menuPopup.showAsDropDown(btn, 0, 0);
    }
    @Override
    public void onResume(){
        // Closes an open menu on return, such as after coming back from the forget-password
        // screen.
        if (menuPopup != null) {
            menuPopup.dismiss();
        }
        super.onResume();
    }

    @SuppressWarnings("deprecation")
    private void applyThemeColor(int colorId) {
        if (infoText != null) {
            infoText.setTextColor(getResources().getColor(colorId));
        }

        if (topBar != null) {
            topBar.setBackgroundColor(getResources().getColor(colorId));
        }

        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(colorId));

    }
    private List<Integer> selectedCells;
    /**
     * Created without a looper argument while the activity is built on the main thread, so it
     * handles messages there; message 1 clears the drawn pattern.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(android.os.Message m) {
            if (m.what == 1)
                lockPatternView.clearPattern();
        }
    };

    /**
     * Vibrates for 200 ms; failures such as a missing service are only logged.
     */
    private void vibrateError() {

        try {
            Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

            vibrator.vibrate(200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 3 for request 1 counts as success; any other result leaves the screen
        // waiting for a pattern.
        if (resultCode == 3) {
            switch (requestCode) {
            case 1: {
                jumpToBackUriIfNeeded();
                break;
            }
         }
        }
    }

    @Override
    protected void onUIInitFinished()
    {

    }

}
