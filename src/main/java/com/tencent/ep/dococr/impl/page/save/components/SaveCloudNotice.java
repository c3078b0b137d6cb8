/*
 * Small status banner on the save screen, driven by setType with one of the SaveStatus values. The
 * banner has two regions: a saving row with a status icon and text, and a capacity row with an
 * optional expand link. Each setType call first hides every region and stops the spin, then shows
 * only what the new status needs. That way the previous state never leaks into the next one. The
 * SAVING icon spins through a lazily created animator. The expand click is forwarded only while
 * storage is reported full for a non-member.
 */
package com.tencent.ep.dococr.impl.page.save.components;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;

import appcontext.AppContextHolder;

public class SaveCloudNotice extends FrameLayout {

    private LinearLayout savingLayout;

    private LinearLayout expandLayout;

    private ImageView statusIcon;
    private ImageView expandIcon;

    private TextView savingText;
    private TextView capacityText;
    private TextView expandText;

    private ObjectAnimator rotateAnimator;

    /**
     * Last status passed to setType; it starts as NONE, which shows nothing, and the click wrapper
     * reads it.
     */
    private SaveStatus status = SaveStatus.NONE;

    public SaveCloudNotice(Context context) {
        this(context, null);
    }

    public SaveCloudNotice(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SaveCloudNotice(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater layoutInflater = AppContextHolder.getInstance().getLayoutInflater();
        layoutInflater.inflate(R.layout.cos_ocr_saving_status_view, this, true);
        initViews();
    }

    /**
     * Wraps the caller's listener rather than installing it directly, so the status check runs on
     * every click; a null listener is tolerated and simply ignored.
     */
    public void setOnExpandCapacityListener(OnClickListener expandListener) {
        expandLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same container is visible for the VIP-full and save-fail states, so clicks
                // there are swallowed and only the non-member full state opens expansion.
                if (status == SaveStatus.CLOUD_SPACE_USED_UP) {
                    if (expandListener != null) {
                        expandListener.onClick(v);
                    }
                }
            }
        });
    }

    /**
     * 设置状态
     */
    public void setType(SaveStatus status) {
        // The reset runs before the switch so that, for example, going from CLOUD_SPACE_USED_UP to
        // SAVED leaves no expand link or capacity row on screen.
        this.status = status;
        savingLayout.setVisibility(GONE);
        expandLayout.setVisibility(GONE);
        expandText.setVisibility(GONE);
        expandIcon.setVisibility(GONE);
        stopRotation();
        switch (status) {
            // The spinning logo is drawn at 1.2 scale, and SAVED resets it to 1, so the scale
            // never sticks from an earlier spin.
            case SAVING:
                savingText.setText(R.string.cos_ocr_saving_tip);
                statusIcon.setScaleX(1.2f);
                statusIcon.setScaleY(1.2f);
                statusIcon.setImageResource(R.drawable.cos_ocr_saving_logo);
                savingLayout.setVisibility(VISIBLE);
                startRotation();
                break;
            case SAVED:
                stopRotation();
                savingText.setText(R.string.cos_ocr_saved_tip);
                statusIcon.setScaleX(1f);
                statusIcon.setScaleY(1f);
                statusIcon.setImageResource(R.drawable.cos_ocr_saved_logo);
                savingLayout.setVisibility(VISIBLE);
                break;

            // Only this state shows the expand text and arrow, matching the one state in which the
            // click listener forwards.
            case CLOUD_SPACE_USED_UP:
                capacityText.setText(R.string.cos_ocr_expand_capacity_text);
                expandText.setVisibility(VISIBLE);
                expandIcon.setVisibility(VISIBLE);
                expandLayout.setVisibility(VISIBLE);
                break;

            // Shows the capacity row with a failure message but keeps the expand link hidden,
            // since the reset above left it GONE.
            case CLOUD_SPACE_USED_UP_VIP:
                capacityText.setText(R.string.cos_ocr_save_fail_tip);
                expandLayout.setVisibility(VISIBLE);
                break;
            case SAVE_FAIL:
                capacityText.setText(R.string.cos_ocr_save_fail_des);
                expandLayout.setVisibility(VISIBLE);
                break;
            // NONE lands here and leaves everything hidden after the reset.
            default: break;
        }
    }

    public SaveStatus getStatus() {
        return status;
    }

    private void initViews() {
        savingLayout = findViewById(R.id.saving_layout);
        expandLayout = findViewById(R.id.expand_capacity_container_ll);

        statusIcon = findViewById(R.id.saving_status_iv);
        expandIcon = findViewById(R.id.expand_capacity_iv);

        savingText = findViewById(R.id.saving_status_tip_tv);
        capacityText = findViewById(R.id.over_capacity_tip_tv);
        expandText = findViewById(R.id.expand_capacity_tip_text);
    }

    private void startRotation() {
        // The animator is built once on first use and reused: a full 0 to 360 degree turn every
        // 1000 ms, repeated forever at a constant speed.
        if (rotateAnimator == null) {
            rotateAnimator = ObjectAnimator.ofFloat(statusIcon, "rotation", 0f, 360f);
            rotateAnimator.setDuration(1000);
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.setInterpolator(new LinearInterpolator());
        }
        // Cancelling first makes a repeated SAVING call restart the spin from 0 degrees instead of
        // calling start on a running animator.
        stopRotation();
        rotateAnimator.start();
    }

    private void stopRotation() {
        if (rotateAnimator == null) {
            return;
        }
        // The rotation is reset only when something was running, so an idle icon keeps whatever
        // rotation it had; cancel leaves the icon at its mid-turn angle, which is why it is zeroed
        // here.
        if (rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
            statusIcon.setRotation(0);
        }
    }

    /**
     * States accepted by setType; each one, NONE included, maps to one visible arrangement of the
     * banner.
     */
    public enum SaveStatus {
        NONE,//无状态
        SAVING,//保存中
        SAVED,//保存成功
        CLOUD_SPACE_USED_UP,//空间用完
        CLOUD_SPACE_USED_UP_VIP,//云空间用完了，Vip
        SAVE_FAIL//保存失败
    }
}
