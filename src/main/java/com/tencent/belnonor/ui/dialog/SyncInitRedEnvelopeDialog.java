/*
 * Shows a red-envelope popup for an ad loaded at construction time, playing an animation and then
 * fading in the ad's gift name. initData stores the ad's text and jump URL, and show() does
 * nothing unless both are non-blank, so a missing ad never reaches the screen. The animation
 * starts from a runnable posted to the decor view, loads its composition from the data.json asset
 * and pulls image assets through a BitmapFetcher backed by the bitmaps cache. The fetch control
 * opens the jump URL, when present, and dismisses.
 */
package com.tencent.belnonor.ui.dialog;

import app.gamecard.model.AdItem;
import app.gamecard.AdLoader;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.jumpcontroller.JumpRouter;
import com.tencent.transfer.ui.component.DialogParams;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import uilib.doraemon.BitmapFetcher;
import uilib.doraemon.CompositionFactory;
import uilib.doraemon.DoraemonAnimationView;
import uilib.doraemon.ImageAsset;

public class SyncInitRedEnvelopeDialog extends OldBaseDialog {
    private TextView tvGiftName;
    private TextView tvFetch;
    private String giftName;
    private String jumpUrl;
    /**
     * Decoded animation images are keyed by asset id, so each asset is decoded from the assets
     * folder once. Failed decodes are not stored and are tried again on the next fetch.
     */
    HashMap<String, Bitmap> bitmaps = new HashMap<>();
    public SyncInitRedEnvelopeDialog(Context context, DialogParams mDialogParams) {
        super(context);
        this.mDialogParams = mDialogParams;
        setupView();
    }

    private void setupView() {
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        mWindow.setBackgroundDrawableResource(R.color.transparent);
        mWindow.setContentView(R.layout.dialog_red_envelope_animation);
        tvGiftName = (TextView) mWindow.findViewById(R.id.tv_gift_name);
        ImageView tvCancel = (ImageView) mWindow.findViewById(R.id.tv_close_dialog);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tvFetch = (TextView) mWindow.findViewById(R.id.tv_fetch);
        tvFetch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank URL skips the jump but still dismisses.
                if(!StringUtil.isBlank(jumpUrl)) {
                    JumpRouter.jumpToSecureUrl(jumpUrl, SyncInitRedEnvelopeDialog.class.getCanonicalName());
                }
                dismiss();
            }
        });
        // Posting defers animation() until the UI thread runs the queued runnable, rather than
        // starting it inside the constructor.
        mWindow.getDecorView().post(new Runnable() {
            @Override
            public void run() {
                animation();
            }
        });
        // Runs synchronously during construction. With no ad, or with a blank gift name or link,
        // the dialog dismisses itself right away and is never shown.
        initData();
    }

    private void initData(){
        AdLoader adLoader = new AdLoader();
        AdItem adItem = adLoader.loadAd();
        if(adItem != null){
            giftName = adItem.getText();
            jumpUrl = adItem.getJumpUrl();
            if(StringUtil.isBlank(giftName) || StringUtil.isBlank(jumpUrl)){
                dismiss();
            }
        }else{
            dismiss();
        }
    }

    @Override
    public void show() {
        // This is a second guard beside initData. An ad with a gift name but a blank jump URL has
        // already been dismissed, and this return keeps a later show() call from displaying it.
        if(StringUtil.isBlank(giftName) || StringUtil.isBlank(jumpUrl)){
            return;
        }
        super.show();
    }

    private void animation(){
        DoraemonAnimationView animationView = (DoraemonAnimationView) mWindow.findViewById(R.id.syncinit_red_envelope_animation_lottie);
        // An empty listener makes the animation view clickable, so taps on it are consumed and do
        // nothing.
        animationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The end listener is only added on SDK 12 and above; below that, this code never fills in
        // the gift name text.
        if (Build.VERSION.SDK_INT >= 12){
            animationView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The name is set only once the envelope animation finishes, then faded from
                    // fully transparent to opaque over 300 ms.
                    tvGiftName.setText(giftName);
                    AlphaAnimation giftNameAlphaAnimation = new AlphaAnimation(0f,1.0f);
                    giftNameAlphaAnimation.setDuration(300);
                    tvGiftName.startAnimation(giftNameAlphaAnimation);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        animationView.setBitmapFetcher(new BitmapFetcher() {
            @Override
            public Bitmap fetchBitmap(ImageAsset imageAsset) {
                Bitmap bitmap = bitmaps.get(imageAsset.getId());
                if(bitmap == null) {
                    InputStream is = null;
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // inDensity 160 tags each decoded image with the baseline density.
                    opts.inScaled = true;
                    opts.inDensity = 160;
                    try {
                        is = getContext().getAssets().open(imageAsset.getFileName());
                        bitmap = BitmapFactory.decodeStream(is, null, opts);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if(is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if(bitmap != null) {
                        bitmaps.put(imageAsset.getId(), bitmap);
                    }
                    // A redraw is requested after each cache miss, whether or not the decode
                    // succeeded.
                    animationView.redraw();
                }
                return bitmap;
            }
        });
        InputStream inputStream = null;
        try {
            // If data.json cannot be opened or parsed, the exception is only printed and no
            // composition is set.
            inputStream = getContext().getResources().getAssets().open("data.json");
            if(inputStream != null) {
                animationView.setComposition(CompositionFactory.Loader.fromInputStream(getContext().getResources(), inputStream));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
