/*
 * Three-step progress header showing sync, software and result icons with labels and connector
 * lines. Each Stage names the status of the three icons. setWizardStage changes the stage and
 * animates a connector into view on the SYNC to SOFTWARE and SOFTWARE to RESULT steps. applyStage
 * pushes the icon statuses and label colours to the child views. A one-shot pre-draw pass after
 * the first layout fixes the height, centres the outer icons over their labels and hides the
 * connectors until they are animated in.
 */
package com.tencent.belnonor.apps.recommamd.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommamd.view.StatusImageView.Status;
import com.tencent.belnonor.common.account.vip.ui.DisplayUtil;

public class WizardFrameLayout extends FrameLayout {

    /**
     * Icon statuses are stored on the constants and can be overwritten by setWizardStage. Such a
     * change lasts for every later use of that stage in any layout.
     */
    public static enum Stage {
        NONE(Status.DISABLE, Status.DISABLE, Status.DISABLE),
        SYNC(Status.ACTIVE, Status.DISABLE, Status.DISABLE),
        SOFTWARE(Status.SUCCESS, Status.ACTIVE, Status.DISABLE),
        RESULT(Status.SUCCESS, Status.SUCCESS, Status.SUCCESS),
        DONE(Status.SUCCESS, Status.SUCCESS, Status.SUCCESS),
        SYNCERROR(Status.ERROR, Status.DISABLE, Status.DISABLE);

        Status syncIconStatus;

        Status softwareIconStatus;

        Status resultIconStatus;

        /**
         * Returns a copy of the constants array.
         */
        public static Stage[] copyValues() {
            return (Stage[]) values().clone();
        }

        Stage(Status syncIconStatus, Status softwareIconStatus,
                Status resultIconStatus) {
            this.syncIconStatus = syncIconStatus;
            this.softwareIconStatus = softwareIconStatus;
            this.resultIconStatus = resultIconStatus;
        }
    }

    /**
     * Grows a view from zero to its measured width in steps of animStep every 1000 / 60 = 16 ms.
     * For example, a 100 px target with a 30 px step goes 30, 60, 90, 100 and stops.
     */
    class WidthAnimator implements Runnable {

        private View view;

        private int targetWidth;

        public WidthAnimator(View v) {
            this.view = v;

            // The target is the measured width at construction time, read before the width is
            // zeroed.
            targetWidth = this.view.getMeasuredWidth();

            ViewGroup.LayoutParams lp = this.view.getLayoutParams();
            lp.width = 0;
            this.view.setLayoutParams(lp);

            this.view.setVisibility(View.VISIBLE);
        }

        @Override
        public void run() {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // Each step is capped at the target, and rescheduling stops once the target is
            // reached.
            if (lp.width < targetWidth) {
                lp.width = Math.min(targetWidth, lp.width + animStep);
                view.setLayoutParams(lp);

                // This postDelayed belongs to the enclosing layout, so the steps run on its
                // handler.
                postDelayed(this, 1000 / 60);
            }
        }
    }

    private StatusImageView syncIcon;

    private StatusImageView softwareIcon;

    private StatusImageView resultIcon;

    private TextView syncText;

    private TextView softwareText;

    private TextView resultText;

    private View syncConnector;

    private View softwareConnector;

    /**
     * Starts at SYNC; init applies it with ACTIVE as the sync icon status.
     */
    private Stage stage = Stage.SYNC;

    /**
     * Pixels added to a connector's width per animation step, converted from 10 dp.
     */
    private int animStep = DisplayUtil.dpToPx(10);

    public WizardFrameLayout(Context context) {
        super(context);

        init();
    }

    public WizardFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public WizardFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.layout_init_wizard, this);

        syncIcon = (StatusImageView) findViewById(R.id.wizard_sync);
        softwareIcon = (StatusImageView) findViewById(R.id.wizard_software);
        resultIcon = (StatusImageView) findViewById(R.id.wizard_result);

        syncText = (TextView) findViewById(R.id.wizard_sync_text);
        softwareText = (TextView) findViewById(R.id.wizard_software_text);
        resultText = (TextView) findViewById(R.id.wizard_result_text);

        syncConnector = findViewById(R.id.wizard_sync2software);
        softwareConnector = findViewById(R.id.wizard_software2result);

        // Runs once, before the first draw after layout, when measured sizes are known. It removes
        // itself and returns false, so that frame is cancelled and drawn again with the adjusted
        // layout.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                getViewTreeObserver().removeOnPreDrawListener(this);

                adjustLayout();

                alignSyncIcon();

                alignResultIcon();

                hideConnectors();

                return false;
            }
        });

        // The stage equals the field, so this stores ACTIVE as SYNC's sync icon status and applies
        // it.
        setWizardStage(stage);
    }

    /**
     * 调整视图
     */
    private void adjustLayout() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Without layout params, the view gets full width and the fixed wizard height. A height of
        // 0, MATCH_PARENT or WRAP_CONTENT (the last two are negative) is also replaced with that
        // height.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelOffset(
                            R.dimen.wizard_height));
        } else if (lp.height <= 0) {
            lp.height = getResources().getDimensionPixelOffset(
                    R.dimen.wizard_height);
        }
        setLayoutParams(lp);

        setBackgroundColor(Color.parseColor("#3e78c0"));
    }

    /**
     * 对准同步图标
     */
    private void alignSyncIcon() {
        RelativeLayout.LayoutParams syncTextLP = (RelativeLayout.LayoutParams) syncText.getLayoutParams();
        RelativeLayout.LayoutParams syncIconLP = (RelativeLayout.LayoutParams) syncIcon.getLayoutParams();

        syncIconLP.leftMargin = syncTextLP.leftMargin;
        // Centres the icon over its label. With the label at margin 16, 80 px wide, and a 40 px
        // icon, the icon margin is 16 + 20 = 36; the shift halves the difference, rounding down.
        syncIconLP.leftMargin += (syncText.getMeasuredWidth() - syncIcon.getMeasuredWidth()) >> 1;
        syncIcon.setLayoutParams(syncIconLP);
    }

    /**
     * 对准结果图标
     */
    private void alignResultIcon() {
        RelativeLayout.LayoutParams resultTextLP = (RelativeLayout.LayoutParams) resultText
                .getLayoutParams();
        RelativeLayout.LayoutParams resultIconLP = (RelativeLayout.LayoutParams) resultIcon.getLayoutParams();

        // Mirror of alignSyncIcon using right margins, centring the icon over its label from the
        // right edge.
        resultIconLP.rightMargin = resultTextLP.rightMargin;
        resultIconLP.rightMargin += (resultText.getMeasuredWidth() - resultIcon
                .getMeasuredWidth()) >> 1;
        resultIcon.setLayoutParams(resultIconLP);
    }

    private void hideConnectors() {
        // The connectors stay gone until a WidthAnimator makes one visible.
        syncConnector.setVisibility(View.GONE);
        softwareConnector.setVisibility(View.GONE);
    }

    /**
     * 设置向导阶段
     */
    public synchronized void setWizardStage(Stage stage) {
        setWizardStage(stage, Status.ACTIVE);
    }

    public synchronized void setWizardStage(Stage stage, Status status) {
        // Only the forward steps SYNC to SOFTWARE and SOFTWARE to RESULT animate a connector.
        // Other changes, including jumps and moving back, just apply the new stage.
        if (this.stage == Stage.SYNC && stage == Stage.SOFTWARE) {
            post(new WidthAnimator(syncConnector));
        } else if (this.stage == Stage.SOFTWARE && stage == Stage.RESULT) {
            post(new WidthAnimator(softwareConnector));
        }

        // Repeating the current stage instead records status as that stage's active icon. For NONE
        // and DONE it changes nothing before the stage is reapplied.
        if (this.stage != stage) {
            this.stage = stage;
        } else {
            if (this.stage == Stage.SYNC) {
                this.stage.syncIconStatus = status;
            } else if (this.stage == Stage.SOFTWARE) {
                this.stage.softwareIconStatus = status;
            } else if (this.stage == Stage.RESULT) {
                this.stage.resultIconStatus = status;
            } else if (this.stage == Stage.SYNCERROR) {
                this.stage.syncIconStatus = status;
            }
        }

        applyStage(this.stage);
    }

    /**
     * Each label takes the text colour of its icon's status.
     */
    private synchronized void applyStage(Stage stage) {
        syncIcon.setStatus(stage.syncIconStatus);
        softwareIcon.setStatus(stage.softwareIconStatus);
        resultIcon.setStatus(stage.resultIconStatus);

        syncText.setTextColor(stage.syncIconStatus.textColor);
        softwareText.setTextColor(stage.softwareIconStatus.textColor);
        resultText.setTextColor(stage.resultIconStatus.textColor);
    }

}
