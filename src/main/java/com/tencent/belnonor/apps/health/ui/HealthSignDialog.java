/*
 * Shows a seven-slot daily sign-in grid backed by a SignPresenter, which is asked for the current
 * state when the dialog is built. Both presenter callbacks store the reported SignState in
 * mSignState and pass it to refreshSignState, which posts the redraw of the grid, title and button
 * to the main thread. A tap on the button goes through onSignClick, which chooses a normal or a
 * patch sign and records the chosen slot in mSigningIndex and isPatchSign. onSignResult reads
 * those to show the completion dialog, send counts and call the optional SignSuccCallback. A
 * separate icon toggles a boolean preference for the daily reminder.
 */
package com.tencent.belnonor.apps.health.ui;

import app.gold.data.SignState;
import app.health.missions.SignListener;
import app.health.missions.SignPresenter;
import app.health.missions.StepCountCalculator;
import app.util4.MainThread2;
import app.AppContext;
import prefs.SharedPrefsSettings;
import app.report2.SoftUseUploadController;
import common.display.ScreenUtil;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;

/**
 * 签到弹窗
 */

public class HealthSignDialog extends Dialog {

    private View mSignBtn;
    private TextView mSignText;
    private GridLayout mGridLayout;
    private SignPresenter mController;
    /**
     * Set by onSignClick after it chooses a branch. Read in onSignResult to choose the completion
     * title and to skip the automatic dismiss after a patch sign.
     */
    private boolean isPatchSign = false;
    /**
     * Optional; when null, a successful result only updates the UI and reports counts.
     */
    private SignSuccCallback mSignSuccCallback;
    /**
     * The title is set by every refresh that reaches the grid, so it follows the latest state.
     */
    private boolean mTitleSet = false;

    /**
     * 签到格子数
     */
    public static final int GRID_COUNT = 7;
    private ImageView mNTFSwitch;
    private View mFailLayout;
    private TextView mTitle;

    /**
     * Finds the views and wires every listener before calling querySignState as its last step, so
     * the presenter's listener and all view fields are assigned before any state can arrive.
     */
    public HealthSignDialog(Context context) {
        super(context);
        setContentView(R.layout.layout_health_sign);
        mNTFSwitch = (ImageView) findViewById(R.id.health_sign_notification);
        // The preference defaults to true, so the reminder icon shows as enabled until the user
        // turns it off.
        int res = SharedPrefsSettings.getInstance().getBoolean("KY_HE_SI_NO_EA", true) ?
                R.drawable.health_sign_ntf_enabled : R.drawable.health_sign_ntf_disabled;
        mFailLayout = findViewById(R.id.fail_layout);
        mTitle = (TextView) findViewById(R.id.health_sign_dialog_title);
        findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mNTFSwitch.setImageDrawable(getContext().getResources().getDrawable(res));
        mNTFSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored value is reread on every tap instead of being kept in a field, so
                // each tap inverts whatever is saved. The icon and toast are chosen from the old
                // value, and the inverse is written last.
                boolean isEnable = SharedPrefsSettings.getInstance().getBoolean("KY_HE_SI_NO_EA", true);
                int target;

                if (isEnable) {
                    target = R.drawable.health_sign_ntf_disabled;
                    Toast.makeText(AppContext.context,"已关闭每日签到提醒" , Toast.LENGTH_SHORT ).show();
                    SoftUseUploadController.reportCount(36306, false);
                } else {
                    target = R.drawable.health_sign_ntf_enabled;
                    Toast.makeText(AppContext.context,"已开启每日签到提醒" , Toast.LENGTH_SHORT ).show();
                    SoftUseUploadController.reportCount(36307, false);
                }
                mNTFSwitch.setImageDrawable(getContext().getResources().getDrawable(target));
                SharedPrefsSettings.getInstance().putBoolean("KY_HE_SI_NO_EA", !isEnable);
            }
        });
        mSignBtn = findViewById(R.id.health_sign_button);
        mSignText = (TextView) findViewById(R.id.health_sign_text);
        mSignBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSignClick();
            }
        });
        mGridLayout = (GridLayout) findViewById(R.id.sign_grid_layout);
        mController = new SignPresenter(new SignListener() {
            @Override
            public void onSignInfo(SignState info) {
                // The initial state from querySignState is drawn unconditionally, whereas a sign
                // result below is drawn only while the dialog is still showing.
                mSignState = info;
                refreshSignState(mSignState);
            }

            @Override
            public void onSignResult(final boolean success, SignState signInfo) {
                mSignState = signInfo;
                if (isShowing()) {
                    refreshSignState(mSignState);
                }
                // The result handling shows a dialog and toasts, so it is posted to the main
                // thread whatever thread the presenter calls back on.
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            // mSigningIndex stays -1 until onSignClick picks a slot. A result that
                            // arrives without a tap therefore skips the completion dialog and the
                            // slot count, but still reports success and calls the callback.
                            if (mSigningIndex >= 0) {
                                //显示完成弹窗，非补签时3秒后关闭签到弹窗
                                int total = StepCountCalculator.getTotalStepCount(mSignState);
                                String title = isPatchSign ? "补签成功" : "今日已签到";
                                final AccomplishMissionDialog dialog = new AccomplishMissionDialog(getContext(), 1, title, total, true, null);
                                dialog.show();
                                if (!isPatchSign) {
                                    MainThread2.runOnMainThreadDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismiss();
                                        }
                                    }, 3000L);
                                }

                                 // 签到结果统计 begin
                                if(mSignState != null ) {
                                    // Sends a separate count when the slot just signed is one of
                                    // the two slots drawn with special backgrounds in
                                    // refreshSignState, index maxScore - 1 or bonusScore - 1. With
                                    // bonusScore 7, signing slot 6 takes this branch.
                                    if ((mSigningIndex == mSignState.maxScore - 1) || (mSigningIndex == mSignState.bonusScore - 1)) {
                                        SoftUseUploadController.reportCount(36316, false);
                                    } else {
                                        SoftUseUploadController.reportCount(36315, false);
                                    }
                                }
                                // 签到结果统计 end
                            }
                            if (mSignSuccCallback != null) {
                                mSignSuccCallback.onSignSuccess();
                            }
                            // 签到成功统计
                            SoftUseUploadController.reportCount(36312, false);
                        } else {
                            ToastUtil.showToast("签到失败", Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        });
        mController.querySignState();
    }

    public void setSignSuccCallback(SignSuccCallback callback) {
        mSignSuccCallback = callback;
    }

    private int mSigningIndex = -1;
    private SignState mSignState = null;
    private boolean mNeedPatchSign = false;

    /**
     * index is today's 1-based position in states, so states.get(index - 1) is today's flag and
     * states.get(index - 2) is yesterday's. Nothing happens before the first state arrives, and a
     * tap when today is already signed only closes the dialog. Example: index 3 with states [true,
     * true, false] takes the normal branch with mSigningIndex 2, while [true, false, false] takes
     * the patch branch with mSigningIndex 1.
     */
    public void onSignClick() {
        FileLog.logInfo(toString(), "onSignClick " + mSignState);
        if (mSignState != null) {
            if (mSignState.states.get(mSignState.index - 1)) {
                dismiss();
            } else {
                // On day one there is no yesterday, so this check has to come before any
                // states.get(index - 2) call.
                if (mSignState.index == 1) {
                    //如果是第一天，直接请求签到
                    mSigningIndex = 0;
                    mController.requestSignInfo();
                    isPatchSign = false;
                    // 签到按钮点击统计
                    SoftUseUploadController.reportCount(36305, false);
                } else if (!mSignState.states.get(mSignState.index - 1) && mSignState.states.get(mSignState.index - 2)) {
                    //如果昨天签到了，今天没有，请求签到
                    mSigningIndex = mSignState.index - 1;
                    mController.requestSignInfo();
                    isPatchSign = false;
                    // 签到按钮点击统计
                    SoftUseUploadController.reportCount(36305, false);
                } else {
                    // 补签
                    mSigningIndex = mSignState.index - 2;
                    // Only this branch calls submitSign; the other two call requestSignInfo.
                    mController.submitSign();
                    isPatchSign = true;
                    // 补签入口点击统计
                    SoftUseUploadController.reportCount(36311, false);
                }
            }
        }
    }

    /**
     * Runs on the main thread and clears mNeedPatchSign first, so the patch button appears only if
     * this pass finds a slot that needs it. A null state, a null states list or a bonusScore below
     * GRID_COUNT shows the failure layout and leaves the grid and button as they were. A grid with
     * fewer than GRID_COUNT children is left undrawn. Only the first GRID_COUNT entries of states
     * are drawn, so the list needs at least that many.
     */
    private void refreshSignState(final SignState signInfo) {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mNeedPatchSign = false;
                if (signInfo == null || signInfo.states == null || signInfo.bonusScore < GRID_COUNT) {
                    mFailLayout.setVisibility(View.VISIBLE);
                    return;
                } else {
                    mFailLayout.setVisibility(View.GONE);
                }

                if (mGridLayout.getChildCount() < GRID_COUNT) {
                    return;
                }
                for (int i = 0; i < GRID_COUNT; i++) {
                    SignItem item = (SignItem) mGridLayout.getChildAt(i);
                    boolean check = signInfo.states.get(i);
                    // Runs once per refresh at i == 0, so the title reflects whether today is signed.
                    if (i == 0) {
                        if (signInfo.states.get(signInfo.index - 1)) {
                            mTitle.setText(R.string.health_sign_title_signed);
                        } else {
                            mTitle.setText(R.string.health_sign_title_unsigned);
                        }
                        mTitleSet = true;
                    }

                    // The coin amount for each slot comes from StepCountCalculator. For today's
                    // slot it is later compared with signInfo.score.
                    int score = StepCountCalculator.getStepCountForDay(i, signInfo);
                    int bg;
                    // A signed slot always gets the signed background. Only unsigned slots can
                    // show the maxScore - 1 half background or, failing that, the bonusScore - 1
                    // finish background with the big animation. Example: maxScore 3 and bonusScore
                    // 7 give the half background to unsigned slot 2 and the finish background to
                    // unsigned slot 6.
                    if (check) {
                        bg = R.drawable.bg_health_sign_normal_signed;
                    } else if (i == signInfo.maxScore - 1) {
                        bg = R.drawable.bg_health_sign_half_unsigned;
                    } else if (i == signInfo.bonusScore - 1) {
                        bg = R.drawable.bg_health_sigh_finish_unsigned;
                        item.setIsBigAnim(true);
                    } else {
                        bg = R.drawable.bg_health_sign_normal_unsigned;
                    }
                    item.setBgDrawable(bg);
                    item.setIndex(String.valueOf(1 + i));
                    item.setCoins(score);
                    // Signed slots are dimmed and their patch mark is hidden. Among unsigned slots
                    // the mark is shown only on yesterday's slot, and only when index is at least
                    // 2 and yesterday is unsigned.
                    if (check) {
                        item.setAlpha(0.5f);
                        item.setPatchVisible(false);
                    } else if (signInfo.index < 2) {
                        //第一天的情况不显示补签
                    } else if (!signInfo.states.get(signInfo.index - 2)) {
                        //昨天没有签到
                        //并且正是昨天的状态，显示补签
                        if (i == (signInfo.index - 2)) {
                            item.setPatchVisible(true);
                            // Makes the button show the patch text after the loop.
                            mNeedPatchSign = true;
                            // 需要补签统计
                            SoftUseUploadController.reportCount(36310,false);
                        }
                    }

                    // Only an unsigned today slot is marked as today, so once today is signed no
                    // slot carries the marker.
                    if (i == signInfo.index -1 && (!check)) {
                        item.setIsToday(true);
                        // 埋点代码
                        if(score == signInfo.score) {
                            SoftUseUploadController.reportCount(36313, false);
                        } else {
                            SoftUseUploadController.reportCount(36314, false);
                        }
                        // 埋点代码 end
                    } else {
                        item.setIsToday(false);
                    }
                }

                // Counts the leading run of true flags from slot 0 up to the first false one, so
                // [true, true, false, true] gives 2. This count is shown on the green button.
                int recentCount = 0;
                for (Boolean i : signInfo.states) {
                    if (i) {
                        recentCount++;
                    } else {
                        break;
                    }
                }
                // Button precedence is patch sign first, then already signed today with the
                // streak, then the plain sign prompt. The patch state and the prompt state share
                // the orange background and coin icon.
                if (mNeedPatchSign) {
                    mSignBtn.setBackgroundDrawable(AppContext.context.getResources().getDrawable(R.drawable.bg_health_sigh_btn_orange));
                    mSignText.setText("立即补签");
                    mSignText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.coin, 0, 0, 0);
                    mSignText.setCompoundDrawablePadding(ScreenUtil.dpToPx(6.0f));
                } else if (signInfo.states.get(signInfo.index - 1)) {
                    mSignBtn.setBackgroundDrawable(AppContext.context.getResources().getDrawable(R.drawable.bg_health_sigh_btn_green));
                    mSignText.setText("已连续签到" + recentCount + "天");
                    mSignText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_top_white, 0);
                    mSignText.setCompoundDrawablePadding(ScreenUtil.dpToPx(6.0f));
                } else {
                    mSignBtn.setBackgroundDrawable(AppContext.context.getResources().getDrawable(R.drawable.bg_health_sigh_btn_orange));
                    mSignText.setText("立即签到");
                    mSignText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.coin, 0, 0, 0);
                    mSignText.setCompoundDrawablePadding(ScreenUtil.dpToPx(6.0f));
                }
            }
        });
    }

    /**
     * Package-private. onSignSuccess runs on the main thread after every successful result,
     * whether or not a tap chose the slot.
     */
    interface SignSuccCallback {
        void onSignSuccess();
    }
}
