/*
 * Walks the user through drawing an unlock pattern twice, confirming it and saving it as the
 * soft-lock password. The pattern listener keeps the first drawing in firstPattern and compares
 * each later drawing against it. On a match it saves the pattern, turns the lock on and goes to
 * jumpToBackUriIfNeeded. That method may first open the permission guide, then ends in
 * finishWithSuccess. On a mismatch or save error the screen turns to the failure colour, and the
 * handler clears the drawn dots one second later.
 */
package com.tencent.belnonor.apps.softlock.ui;

import common.display.StatusBarUtil2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.permissionguidance.controller.PermissionGuideLauncher;
import com.tencent.belnonor.apps.permissionguidance.controller.PermissionResultCallback;
import com.tencent.belnonor.apps.softlock.ui.widget.LockPatternView;
import com.tencent.belnonor.apps.softlock.ui.widget.LockPatternView.Cell;
import com.tencent.belnonor.apps.softlock.ui.widget.LockPatternView.DisplayMode;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;

import app.defaults.PasswordManager;
import app.defaults.SoftwareLockModel;
import app.permission2.PermissionUtil2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 设置加锁密码的界面
 */
public class SetLockPasswordActivity extends PimBaseActivity {

    private TextView infoText;
    private TextView lockIcon;
    private LockPatternView lockPatternView;
    private List<Integer> firstPattern = new ArrayList<Integer>();
    private AndroidLTopbar topbar;

    /**
     * Clears the pattern view when it receives message 1; the listener posts that message after a
     * failure.
     */
    private final Handler handler = new SetLockPasswordHandler(this);
    private int jumpSource;

    /**
     * Holds the activity only through a WeakReference, so a pending delayed message does not keep
     * a closed activity in memory; if the activity is gone the message is dropped.
     */
    private static final class SetLockPasswordHandler extends Handler {
        private WeakReference<SetLockPasswordActivity> activityRef = null;
        SetLockPasswordHandler(SetLockPasswordActivity activity) {
            this.activityRef = new WeakReference<SetLockPasswordActivity>(activity);
        }
        @Override
        public void handleMessage(final Message msg) {
            SetLockPasswordActivity fragment = activityRef.get();
            if (fragment == null || msg == null)
                return;
            switch (msg.what) {
            case 1:
                fragment.lockPatternView.clearPattern();
                break;
            default:
                break;
            }
        }
    }

    @Override
    protected void initData() {

        // Extras can be absent; jumpAction then stays null and jumpSource stays 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.jumpAction = bundle.getString(JUMP_ACTION);
            this.jumpSource = bundle.getInt("jump_src");
        }

        setContentView(R.layout.activity_set_lock);
        // Must run after setContentView, because it looks up the top bar in the inflated layout;
        // applyThemeColor below also needs topbar and infoText already assigned.
        readJumpFromIntent();
        lockPatternView = (LockPatternView) findViewById(R.id.set_password_lock_pattern_view);
        lockPatternView.setOnPatternListener(patternListener);
        infoText = (TextView) findViewById(R.id.set_password_info);
        infoText.setText(R.string.soft_lock_input_pass);

        lockIcon = (TextView) findViewById(R.id.lock_icon);
        lockIcon.setBackgroundResource(R.drawable.ic_lock_black_b);

        applyThemeColor(R.color.lock_normal);
    }

    /**
     * 跳转相关
     */
    public static final String JUMP_ACTION = "jump_action";
    private String jumpAction = null;

    /**
     * Sets up the top bar; its back button reports RESULT_CANCELED to the caller.
     */
    private void readJumpFromIntent() {
        topbar = (AndroidLTopbar) findViewById(R.id.toolbar_set_soft_lock);
        topbar.setTitleText(getResources().getString(R.string.soft_lock_title));
        topbar.setStyle(3);
        topbar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Finishes at once if the auto-run permission is granted; otherwise opens the permission guide
     * with a source code picked from jumpAction.
     */
    private void jumpToBackUriIfNeeded() {
        if (PermissionUtil2.hasAutoRunPermission()) {
            finishWithSuccess();
        } else {
            // 无权限时先走权限引导，引导结果无论如何都按成功结束
            int src = 16;
            // Known jumpAction strings map to 1, 3 or 2. Otherwise src is 8, unless jumpSource
            // equals 16, which keeps the default of 16. For example, with no extras jumpSource is
            // 0, so src becomes 8.
            if ("com.tencent.belnonor.apps.softlock.ui.src_doctor".equals(jumpAction)) {
                src = 1;
            } else if ("com.tencent.belnonor.apps.softlock.ui.src_sync_result_page".equals(jumpAction)) {
                src = 3;
            } else if ("com.tencent.belnonor.apps.softlock.ui.src_dsk_doctor".equals(jumpAction)) {
                src = 2;
            } else {
                if (jumpSource != 16) {
                    src = 8;
                }
            }
            PermissionGuideLauncher.launch(this, 1, src, new PermissionResultCallback() {
                @Override
                public void onResult(boolean ok, SparseIntArray grantList) {
                    if (ok) {
                        finishWithSuccess();
                    } else {
                        finishWithSuccess();
                    }
                }
            });
        }
    }

    /**
     * Left empty because applyThemeColor sets the status bar colour together with the text and top
     * bar.
     */
    @Override
    protected void applyStatusBarColor() {
        // do nothing
    }

    @Override
    protected void onUIInitFinished() {}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 with result 1 counts as success; result 0, the value of RESULT_CANCELED,
        // passes the cancel on to the caller.
        if (requestCode == 0 && resultCode == 1) {
            finishWithSuccess();
        }
        // 其余情况不理会
        if (requestCode == 0 && resultCode == 0) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Wraps the work in runOnUiThread, so it is safe to call from the permission guide callback.
     * If the launching intent has "from" equal to 7, it opens SoftwareLockPasswordActivity with
     * result 1; otherwise it returns result code 1 and finishes.
     */
    private void finishWithSuccess() {
        // 最终做一个成功的toast
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.soft_lock_set_success), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                if (7 == getIntent().getIntExtra("from", 0)) {
                    intent.setClass(SetLockPasswordActivity.this, SoftwareLockPasswordActivity.class);
                    intent.putExtra("result", 1);
                    startActivity(intent);
                } else {
                    setResult(1);
                    finish();
                }
            }
        });
    }

    /**
     * @param color color resource id
     */
    private void applyThemeColor(int color) {
        // The same colour is used for the info text, the top bar and the status bar, so the three
        // change together.
        infoText.setTextColor(getResources().getColor(color));
        topbar.setBackgroundColor(getResources().getColor(color));
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(color));
    }

    private LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {

        @Override
        public void onPatternStarted() {
        }

        @Override
        public void onPatternCleared() {
        }

        @Override
        public void onPatternCellAdded(List<Cell> pattern) {
        }

        @Override
        public void onPatternDetected(List<Cell> pattern) {
            // Turns the drawn cells into their index list so two drawings can be compared with
            // List.equals, which checks order as well as content.
            List<Integer> tempLockPattern = new ArrayList<Integer>();
            for (Cell cell : pattern) {
                tempLockPattern.add(cell.getIndex());
            }

            // An empty firstPattern means this is the first drawing. It is stored, and the view is
            // cleared for the confirming drawing.
            if (firstPattern.isEmpty()) {
                firstPattern = tempLockPattern;
                infoText.setText(getResources().getString(R.string.soft_lock_input_again));
                lockPatternView.clearPattern();
            } else if (tempLockPattern.equals(firstPattern)) {
                infoText.setText(getResources().getString(R.string.soft_lock_set_success));
                lockPatternView.setDisplayMode(DisplayMode.Correct);
                applyThemeColor(R.color.lock_success);
                lockIcon.setBackgroundResource(R.drawable.ic_lock_black_g);
                try {
                    // Stores the list's toString form, for example "[0, 1, 2]". The lock is
                    // enabled only after the save call returns without throwing.
                    PasswordManager.savePassword2(tempLockPattern.toString());
                    SoftwareLockModel.setPasswordLockEnabled(true);
                    jumpToBackUriIfNeeded();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplication(), getResources().getString(R.string.soft_lock_set_fail), Toast.LENGTH_SHORT).show();
                    infoText.setText(getResources().getString(R.string.soft_lock_set_fail));
                    lockPatternView.setDisplayMode(DisplayMode.Wrong);
                    applyThemeColor(R.color.lock_fail);
                    lockIcon.setBackgroundResource(R.drawable.ic_lock_black_r);
                    // 错误动画显示完成后，重置圆点显示状态
                    handler.sendEmptyMessageDelayed(1, 1000);
                }
            } else {
                // On a mismatch firstPattern is not reset, so the user must draw the first pattern
                // again rather than start over.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.soft_lock_password_not_same), Toast.LENGTH_SHORT).show();
                infoText.setText(getResources().getString(R.string.soft_lock_set_fail));
                lockPatternView.setDisplayMode(DisplayMode.Wrong);
                applyThemeColor(R.color.lock_fail);
                lockIcon.setBackgroundResource(R.drawable.ic_lock_black_r);
                // 错误动画显示完成后，重置圆点显示状态
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    };
}
