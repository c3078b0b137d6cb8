/*
 * Shows a reward dialog with a title, a gold count and a two-stage vector animation whose assets
 * come from the app's assets folder. show plays the first composition. The second composition then
 * plays, either after the user taps the receive button or, for TYPE_NOT_NEED_COMFIRM, as soon as
 * the first ends, while the dialog content fades from alpha 1 to 0 over 200 ms. The end of the
 * second composition dismisses the dialog. mIsSign chooses the "_sign" variant of both animation
 * files. Image assets are decoded on demand and cached per dialog.
 */
package com.tencent.belnonor.apps.health.ui;


import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.dialog.BaseDialog;

import common.display.ScreenUtil;

import app.report2.SoftUseUploadController;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import uilib.doraemon.BitmapFetcher;
import uilib.doraemon.CompositionFactory;
import uilib.doraemon.DoraemonAnimationView;
import uilib.doraemon.ImageAsset;

public class AccomplishMissionDialog extends BaseDialog{
    /**
     * Any type other than TYPE_NOT_NEED_COMFIRM, not just this one, takes the confirm-button path
     * in init.
     */
    public static final int TYPE_NEED_COMFIRM = 0;
    public static final int TYPE_NOT_NEED_COMFIRM = 1;

    private int mGolds = 0;
    private View.OnClickListener mListener;
    private int mType;
    private String mTitle = "";
    private View mDialogVG;
    private boolean mIsSign = false;

    private DoraemonAnimationView mAnimView = null;
    private CompositionFactory mComposition = null;

    public AccomplishMissionDialog(Context context, int type, String title, int golds, View.OnClickListener listener) {
        super(context);
        // Android requires window features to be requested before content is set, and init calls
        // setContentView, so this must stay ahead of init.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.transparent);

        mType = type;
        mGolds = golds;
        mListener = listener;
        mTitle = title;

        // This constructor leaves mIsSign false, so the non-sign animation files are used.
        init();
    }

    public AccomplishMissionDialog(Context context, int type, String title, int golds, boolean isSign, View.OnClickListener listener) {
        super(context);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.transparent);

        mType = type;
        mGolds = golds;
        mListener = listener;
        mTitle = title;
        // mIsSign has to be assigned before init, because init reads it to choose the first
        // composition.
        mIsSign = isSign;

        init();
    }

    private void init() {
        setContentView(R.layout.dialog_accomplish_mission);
        ((TextView)findViewById(R.id.accomplish_mission_gold_tv)).setText(getContext().getString(R.string.health_accomplish_mission_golds, mGolds));
        ((TextView) findViewById(R.id.accomplish_mission_title)).setText(mTitle);

        mAnimView = (DoraemonAnimationView) findViewById(R.id.health_accomplish_mission_anim_view);
        mAnimView.useHardwareAcceleration(true);
        mAnimView.enableMergePaths(true);
        // mImgDelegate is a field initialiser, and those run before the constructor body, so it is
        // already set when init uses it.
        mAnimView.setBitmapFetcher(mImgDelegate);
        if(mIsSign) {
            mComposition = CompositionFactory.Loader.load(getContext(), "healthanim/completion_1_sign.json");
        } else {
            mComposition = CompositionFactory.Loader.load(getContext(), "healthanim/completion_1.json");
        }
        mAnimView.setComposition(mComposition);
        // The animation plays once, which lets the onAnimationEnd listeners below fire and move to
        // the next stage.
        mAnimView.loop(false);
        mDialogVG = findViewById(R.id.acc_mission_dialog_vg);

        if(mType != TYPE_NOT_NEED_COMFIRM) {
            findViewById(R.id.health_receive_coins).setVisibility(View.VISIBLE);
            // The count is reported only when the receive button is shown.
            SoftUseUploadController.reportCount(35689, false);
            findViewById(R.id.health_receive_coins).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The caller's listener runs before the animation switch, so it sees the click
                    // while the dialog is still fully visible.
                    if (mListener != null) {
                        mListener.onClick(v);
                    }
                    if (v.getId() == R.id.health_receive_coins) {
                        SoftUseUploadController.reportCount(35691, false);
                        SoftUseUploadController.reportCount(35692, false);
                        if(mIsSign) {
                            mComposition = CompositionFactory.Loader.load(getContext(), "healthanim/completion_2_sign.json");
                        } else {
                            mComposition = CompositionFactory.Loader.load(getContext(), "healthanim/completion_2.json");
                        }
                        mAnimView.setComposition(mComposition);
                        // The dialog is dismissed only when the second composition has finished
                        // playing.
                        mAnimView.addAnimatorListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                dismiss();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });

                        mAnimView.playAnimation();

                        // The dialog content fades from alpha 1 to 0 over 200 ms while the second
                        // animation runs.
                        ValueAnimator va = ValueAnimator.ofFloat(1f, 0f);
                        va.setDuration(200);
                        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                mDialogVG.setAlpha((float) animation.getAnimatedValue());
                            }
                        });
                        va.start();
                    }
                }
            });
        } else {
            // With no button, the second stage starts on its own when the first composition
            // finishes.
            mAnimView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The listener removes itself first, so the end of the second composition does
                    // not run this step again.
                    mAnimView.removeAnimatorListener(this);

                    CompositionFactory composition;
                    if(mIsSign) {
                        composition = CompositionFactory.Loader.load(getContext(), "healthanim/completion_2_sign.json");
                    } else {
                        composition = CompositionFactory.Loader.load(getContext(), "healthanim/completion_2.json");
                    }
                    mAnimView.setComposition(composition);
                    mAnimView.addAnimatorListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            dismiss();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });

                    mAnimView.playAnimation();

                    ValueAnimator va = ValueAnimator.ofFloat(1f, 0f);
                    va.setDuration(200);
                    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            mDialogVG.setAlpha((float) animation.getAnimatedValue());
                        }
                    });
                    va.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            // The receive button is hidden, and the animation view gets a 45 dp bottom margin with
            // its other margins set to 0.
            findViewById(R.id.health_receive_coins).setVisibility(View.GONE);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mAnimView.getLayoutParams();
            if(lp != null) {
                lp.setMargins(0, 0, 0, ScreenUtil.dpToPx(45.0F));
            }
            // Setting the params again applies the changed margins.
            mAnimView.setLayoutParams(lp);
        }

    }

    /**
     * Decoded bitmaps are kept per asset id for the dialog's lifetime, so each image is read from
     * assets at most once after a successful decode.
     */
    HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
    private BitmapFetcher mImgDelegate = new BitmapFetcher() {
        @Override
        public Bitmap fetchBitmap(ImageAsset asset) {
            Bitmap bitmap = bitmaps.get(asset.getId());
            if(bitmap == null) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inScaled = true;
                // Decoded bitmaps are marked with the default density of 160 dpi.
                opts.inDensity = DisplayMetrics.DENSITY_DEFAULT;

                InputStream inputStream = null;
                try {
                    inputStream = getContext().getAssets().open(asset.getFileName());
                    bitmap = BitmapFactory.decodeStream(inputStream, null, opts);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The stream is closed in every case, and a close failure is only printed.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // A failed decode is not cached, so the next request for the same asset tries
                // again.
                if(bitmap != null) {
                    bitmaps.put(asset.getId(), bitmap);
                }
            }
            return bitmap;
        }
    };

    @Override
    public void show() {
        super.show();
        // The first composition starts only once the dialog window is showing.
        mAnimView.playAnimation();
    }
}
