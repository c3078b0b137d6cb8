/*
 * Sets up the header of the sync result screen: the constructor picks the background, ball images,
 * icon, title and counts from the success flag and sync mode. It also prepares a drop-in
 * translation animator for the ball view and a fade-in animator for the top half; callers fetch
 * and start these and stop them through cancelAnimators. Global layout listeners keep recording
 * the icon's screen position and width and the bounds of the contact and software blocks, so those
 * getters return real values only after a layout pass. When registered as their click listener,
 * clicks on the two blocks open the contact preview or the software box screen.
 */
package com.tencent.belnonor.ui.newsync.syncresult;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.previewcontacts.mainui4.preview.MainUI4ContactPreviewActivity;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.v3.SoftwareBoxActivityV3;
import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;
import app.report2.SoftUseUploadController;

/**
 * 结果页面头部View
 * 头部标题和动画部分
 */
final class SyncResultHeader implements View.OnClickListener {
    private static final String TAG = "SyncResultFragmentHeader";

    private RelativeLayout headerLayout;
    private RelativeLayout numberLayout;
    private ImageView headerImage;
    private TextView headerText;
    private TextView appNumberText;

    private View ballView;

    private ImageView leftBall;
    private ImageView littleBall;
    private ImageView rightBall;

    private ObjectAnimator translateAnimator;
    private ObjectAnimator alphaAnimator;

    /**
     * Measured once in the constructor with no size limits.
     */
    private int headerHeight = 0;
    /**
     * Screen coordinates of the header icon, refreshed on each layout pass and 0 before the first.
     */
    private float headerImageX = 0;
    private float headerImageY = 0;

    /**
     * Filled by layout listeners from getX/getY, which include translation and are relative to the
     * parent, so these are not screen coordinates like the icon's.
     */
    private ViewBounds contactBounds = new ViewBounds();
    private ViewBounds softBounds = new ViewBounds();
    private int headerImageWidth;

    /**
     * Builds everything at once, so root must already hold all header views; activity is only used
     * to load the icon drawable.
     */
    SyncResultHeader(View root, boolean success, Activity activity, int contactNumber, int appNumber, int syncMode) {
        initViews(root, success, activity, contactNumber, appNumber, syncMode);
    }

    public ViewBounds getContactBounds() {
        return contactBounds;
    }

    public ViewBounds getSoftBounds() {
        return softBounds;
    }

    /**
     * Ball views are looked up before they are tinted, and measureHeader runs last so the measured
     * height includes the texts set above.
     */
    private void initViews(@NonNull View view, boolean success, Activity activity, int number, int appNumber, int syncMode) {
        headerLayout = (RelativeLayout) view.findViewById(
                R.id.sync_result_header_fragment_layout);

        int bgId = 0;
        if (success) {
            bgId = R.drawable.sync_result_fragment_header_bg;
        } else {
            bgId = R.drawable.new_sync_main_bg_warn;
        }
        FileLog.logInfo(TAG, "_initHeaderUI success = " + success);
        headerLayout.setBackgroundResource(bgId);

        RelativeLayout topHalf = (RelativeLayout) view
                .findViewById(R.id.sync_result_fragment_top_half_rLayout);

        ballView = view.findViewById(R.id.sync_result_fragemnt_ball);
        leftBall = (ImageView) view.findViewById(R.id.sync_result_fragment_header_ball_left_iv);
        littleBall = (ImageView) view.findViewById(R.id.sync_result_fragment_header_ball_little_iv);
        rightBall = (ImageView) view.findViewById(R.id.sync_result_fragment_header_ball_right_iv);
        if (success) {
            setGreenBalls();
        } else {
            setPinkBalls();
        }

        // Property animators need API 11; below that both animators stay null, and callers get
        // null from the getters. The balls move from 400 above their current offset to 0 over 400
        // ms, accelerating, played once; with offset 0 that is 400 to 0.
        if (Build.VERSION.SDK_INT >= 11) {
            float currentY = ballView.getTranslationY();
            translateAnimator = ObjectAnimator.ofFloat(ballView,
                    "translationY",
                    currentY + 400, 0);
            translateAnimator.setInterpolator(new AccelerateInterpolator());
            translateAnimator.setDuration(400);
            translateAnimator.setRepeatCount(0);
        }

        headerImage = (ImageView) view.findViewById(R.id.sync_result_fragment_header_image);
        int resId = success ? R.drawable.sync_result_fragment_success_icon_big_success
                : R.drawable.sync_result_fragment_big_icon_fail;
        headerImage.setImageDrawable(activity.getResources().getDrawable(resId));
        // Kept invisible here; getHeaderImage exposes it so a caller can reveal it.
        headerImage.setVisibility(View.INVISIBLE);

        // The listener is never removed, so the icon's position and width are re-read on every
        // layout pass.
        headerImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];
                headerImage.getLocationOnScreen(location);
                headerImageX = location[0];
                headerImageY = location[1];
                headerImageWidth = headerImage.getWidth();
            }
        });

        final View contactLayout = view.findViewById(
                R.id.sync_result_fragment_header_contact_llayout);
        contactLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @TargetApi(11)
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= 11) {

                    contactBounds.left = contactLayout.getX();
                    contactBounds.top = contactLayout.getY();
                    contactBounds.width = contactLayout.getWidth();
                    contactBounds.height = contactLayout.getHeight();
                }
            }
        });

        final View softLayout = view.findViewById(
                R.id.sync_result_fragment_header_soft_llayout);
        softLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @TargetApi(11)
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= 11) {
                    softBounds.left = softLayout.getX();
                    softBounds.top = softLayout.getY();
                    softBounds.width = softLayout.getWidth();
                    softBounds.height = softLayout.getHeight();
                }
            }
        });

        headerText = (TextView) view.findViewById(R.id.sync_result_fragment_header_text);
        int textResId = 0;
        // Mode 1 picks the backup texts, mode 2 the restore texts and any other mode the generic
        // result texts, each in a success or failure variant.
        switch (syncMode) {
            case 1:
                textResId = success ? R.string.synccontact_result_backup_succ : R.string.synccontact_result_backup_not_succ;
                break;
            case 2:
                textResId = success ? R.string.synccontact_result_restore_succ : R.string.synccontact_result_restore_not_succ;
                break;
            default:
                textResId = success ? R.string.synccontact_result_succ : R.string.synccontact_result_unsucc;
        }
        headerText.setText(textResId);

        numberLayout = (RelativeLayout) view.findViewById(R.id.sync_result_number_rl);
        // INVISIBLE rather than GONE keeps the number row's space, so the header height is the
        // same for success and failure.
        numberLayout.setVisibility(success ? View.VISIBLE : View.INVISIBLE);

        if (Build.VERSION.SDK_INT >= 11) {
            view.findViewById(R.id.sync_result_line).setAlpha(0.7f);
        }

        TextView contactNumberText = (TextView) view.findViewById(R.id.sync_result_contact_fragment_number);

        appNumberText = (TextView) view.findViewById(R.id.sync_result_app_number);
        // Counts are written only on success; on failure the hidden row keeps whatever text it
        // had.
        if (success) {
            contactNumberText.setText(String.valueOf(number));
            appNumberText.setText(String.valueOf(appNumber));
        }

        if (Build.VERSION.SDK_INT >= 11) {
            // Fades the top half from 0.2 to full opacity over 400 ms with acceleration, played
            // once.
            alphaAnimator = ObjectAnimator.ofFloat(
                    topHalf,
                    "alpha",
                    0.2f, 1f);
            alphaAnimator.setDuration(400);
            alphaAnimator.setInterpolator(new AccelerateInterpolator());
            alphaAnimator.setRepeatCount(0);
        }

        measureHeader();
    }

    /**
     * Writes the app count even after a failed result, where the row stays invisible.
     */
    public void setAppNumber(int appNumber) {
        appNumberText.setText(String.valueOf(appNumber));
    }

    /**
     * Measuring unconstrained in both directions gives the header's natural height even before it
     * has been laid out; the location read first is only logged.
     */
    private void measureHeader() {
        int[] location = new int[2];
        headerLayout.getLocationOnScreen(location);
        FileLog.logInfo(TAG, "mHeaderBg.getMeasuredHeight() mHeaderBg_Y = " + location[1]);
        headerLayout.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        headerHeight = headerLayout.getMeasuredHeight();
        FileLog.logInfo(TAG, "mHeaderBg.getMeasuredHeight() height = " + headerHeight);
    }

    int getHeaderHeight() {
        return headerHeight;
    }

    ObjectAnimator getAlphaAnimator() {
        return alphaAnimator;
    }

    ObjectAnimator getTranslateAnimator() {
        return translateAnimator;
    }

    View getHeaderImage() {
        return headerImage;
    }

    float getHeaderImageX() {
        return headerImageX;
    }

    float getHeaderImageY() {
        return headerImageY;
    }

    int getHeaderImageWidth() {
        return headerImageWidth;
    }

    /**
     * Applies one alpha to the icon, title, number row and balls together; the header background
     * is not changed. Does nothing below API 11.
     */
    @TargetApi(11)
    void setContentAlpha(float alpha) {
        if (Build.VERSION.SDK_INT < 11) {
            return;
        }
        headerImage.setAlpha(alpha);
        headerText.setAlpha(alpha);
        numberLayout.setAlpha(alpha);
        ballView.setAlpha(alpha);
    }

    private void setGreenBalls() {
        leftBall.setImageResource(R.drawable.pimui_circle_green_a30);
        littleBall.setImageResource(R.drawable.pimui_circle_green_a30);
        rightBall.setImageResource(R.drawable.pimui_circle_green_a30);
    }

    private void setPinkBalls() {
        leftBall.setImageResource(R.drawable.pimui_circle_pink_a30);
        littleBall.setImageResource(R.drawable.pimui_circle_pink_a30);
        rightBall.setImageResource(R.drawable.pimui_circle_pink_a30);
    }


    /**
     * end jumps each animation to its final values before cancel and listener removal, and the
     * fields are nulled so later getters return null; a second call finds null fields and does
     * nothing.
     */
    @TargetApi(11)
    void cancelAnimators() {
        if (Build.VERSION.SDK_INT >= 11) {
            if (translateAnimator != null) {
                translateAnimator.end();
                translateAnimator.cancel();
                translateAnimator.removeAllListeners();
                translateAnimator = null;
            }
            if (alphaAnimator != null) {
                alphaAnimator.end();
                alphaAnimator.cancel();
                alphaAnimator.removeAllListeners();
                alphaAnimator = null;
            }
        }
    }

    /**
     * Both branches report a count and start their screen from the application context, which is
     * why the contact preview intent needs NEW_TASK.
     */
    @Override
    public void onClick(View v) {
        int vid = v.getId();

        if (vid == R.id.sync_result_fragment_header_contact_llayout) {
            Log.i(TAG, "debug: "
                    + "sync_result_fragment_header_contact_llayout");
            SoftUseUploadController.reportCount(32767, false);
            Intent intent = new Intent(AppContext.context, MainUI4ContactPreviewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.context.startActivity(intent);

        } else if (vid == R.id.sync_result_fragment_header_soft_llayout) {
            Log.i(TAG, "debug: "
                    + "sync_result_fragment_header_soft_llayout");
            SoftUseUploadController.reportCount(32769, false);
            SoftwareBoxActivityV3.jump2Me(AppContext.context, ObterelEntryScene.SYNC_RESULT);
        }
    }
}
