/*
 * Lets the user pick where page numbers go: none, bottom left, bottom centre or bottom right. Four
 * tappable containers each wrap a RoundStrokeImageView; tapping one clears all highlights,
 * highlights its image and records the choice in mCurrentPosition, which setPosition can also set
 * from outside. The confirm button only reports the recorded choice to OnPositionConfirmListener,
 * and the close button runs whatever setOnCancelListener attached; the dialog does not dismiss
 * itself on either button, so callers decide when it closes.
 */
package com.tencent.ep.dococr.impl.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.ep.dococr.impl.view.components.RoundStrokeImageView;

import com.tencent.belnonor.R;
import common.display.ScreenUtil;

public class ChangePageNumberPositionDialog extends Dialog {

    private RoundStrokeImageView mIvNoPageNumber;
    private RoundStrokeImageView mIvBottomLeft;
    private RoundStrokeImageView mIvBottomCenter;
    private RoundStrokeImageView mIvBottomRight;
    private FrameLayout mFlNoPageNumberContainer;
    private FrameLayout mFlBottomLeftContainer;
    private FrameLayout mFlBottomCenterContainer;
    private FrameLayout mFlBottomRightContainer;
    private OnPositionConfirmListener mConfirmListener;

    public enum PagePosition {
        NONE, LEFT, CENTER, RIGHT
    }

    /**
     * Starts as NONE, which init shows highlighted.
     */
    private PagePosition mCurrentPosition = PagePosition.NONE;

    public ChangePageNumberPositionDialog(Context context) {
        super(context);
        init(context);
    }

    public interface OnPositionConfirmListener {
        void onPositionConfirmed(PagePosition position);
    }

    public void setOnConfirmListener(OnPositionConfirmListener listener) {
        mConfirmListener = listener;
    }

    /**
     * Overloads Dialog's method with a View.OnClickListener parameter, so it wires only the close
     * button and is not the callback run on a back-press cancel; the button exists from
     * construction on.
     */
    public void setOnCancelListener(View.OnClickListener listener) {
        findViewById(R.id.closeButton).setOnClickListener(listener);
    }

    /**
     * Keeps a single image active: all four are cleared first, then the one matching position is
     * highlighted. The value is stored even when its image view is missing.
     */
    public void setPosition(PagePosition position) {
        mCurrentPosition = position;
        resetPagePosition();
        switch (position) {
            case NONE:
                if (mIvNoPageNumber != null) {
                    mIvNoPageNumber.setActive(true);
                }
                break;
            case LEFT:
                if (mIvBottomLeft != null) {
                    mIvBottomLeft.setActive(true);
                }
                break;
            case CENTER:
                if (mIvBottomCenter != null) {
                    mIvBottomCenter.setActive(true);
                }
                break;
            case RIGHT:
                if (mIvBottomRight != null) {
                    mIvBottomRight.setActive(true);
                }
                break;
            default:
                break;
        }
    }

    private void init(Context context) {
        // Title removal has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window dialogWindow = this.getWindow();
        // A zero colour is fully transparent, so only the layout's own background shows.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.pageNumberPosition, null);
        this.setContentView(view);

        WindowManager.LayoutParams windowLayoutParams = dialogWindow.getAttributes();
        // Integer maths, multiplied before dividing to keep precision: a 1080 px wide screen gives
        // 1080 * 5 / 6 = 900 px.
        windowLayoutParams.width = ScreenUtil.getScreenWidth() * 5 / 6;
        dialogWindow.setAttributes(windowLayoutParams);

        mFlNoPageNumberContainer = (FrameLayout) findViewById(R.id.noPageNumberContainer);
        mFlBottomLeftContainer = (FrameLayout) findViewById(R.id.bottomLeftContainer);
        mFlBottomCenterContainer = (FrameLayout) findViewById(R.id.bottomCenterContainer);
        mFlBottomRightContainer = (FrameLayout) findViewById(R.id.bottomRightContainer);
        mIvNoPageNumber = (RoundStrokeImageView) findViewById(R.id.noPageNumberImage);
        mIvBottomLeft = (RoundStrokeImageView) findViewById(R.id.bottomLeftImage);
        mIvBottomCenter = (RoundStrokeImageView) findViewById(R.id.bottomCenterImage);
        mIvBottomRight = (RoundStrokeImageView) findViewById(R.id.bottomRightImage);

        // The four container listeners differ only in which image they highlight and which
        // PagePosition they store; taps land on the container rather than the image.
        mFlNoPageNumberContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePageNumberPositionDialog.this.resetPagePosition();
                mIvNoPageNumber.setActive(true);
                mCurrentPosition = PagePosition.NONE;
            }
        });
        mFlBottomLeftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePageNumberPositionDialog.this.resetPagePosition();
                mIvBottomLeft.setActive(true);
                mCurrentPosition = PagePosition.LEFT;
            }
        });
        mFlBottomCenterContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePageNumberPositionDialog.this.resetPagePosition();
                mIvBottomCenter.setActive(true);
                mCurrentPosition = PagePosition.CENTER;
            }
        });
        mFlBottomRightContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePageNumberPositionDialog.this.resetPagePosition();
                mIvBottomRight.setActive(true);
                mCurrentPosition = PagePosition.RIGHT;
            }
        });

        // Passes the last recorded position; with no listener set the tap does nothing.
        findViewById(R.id.confirmButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConfirmListener != null) {
                    mConfirmListener.onPositionConfirmed(mCurrentPosition);
                }
            }
        });

        // Applies the initial NONE highlight once every view has been found.
        setPosition(mCurrentPosition);
    }

    /**
     * Clears the active state on all four images, each guarded by its container's null check.
     */
    private void resetPagePosition() {
        if (mFlNoPageNumberContainer != null) {
            mIvNoPageNumber.setActive(false);
        }
        if (mFlBottomLeftContainer != null) {
            mIvBottomLeft.setActive(false);
        }
        if (mFlBottomCenterContainer != null) {
            mIvBottomCenter.setActive(false);
        }
        if (mFlBottomRightContainer != null) {
            mIvBottomRight.setActive(false);
        }
    }
}
