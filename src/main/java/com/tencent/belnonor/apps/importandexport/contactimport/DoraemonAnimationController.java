/*
 * Drives the contact-import animations on a DoraemonAnimationView: a looping composition that
 * cycles contact names, and a composition that plays once for the import itself. Each play method
 * loads a JSON composition from assets, adds a logging animator listener, installs a bitmap
 * fetcher that decodes image assets with its own cache, and then starts playback. Names come from
 * setNames and are handed out one at a time by nextContactName through a text delegate.
 * playContactAnimation stores the view that playAnimation later reuses, so it must run first.
 */
package com.tencent.belnonor.apps.importandexport.contactimport;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import uilib.doraemon.CompositionFactory;
import uilib.doraemon.BitmapFetcher;
import uilib.doraemon.DoraemonAnimationView;
import uilib.doraemon.ImageAsset;
import uilib.doraemon.TextDelegate;

public class DoraemonAnimationController {

    /**
     * Private copy made by setNames. It must hold at least one name before the looping composition
     * asks for text.
     */
    private ArrayList<String> names;
    /**
     * Set only by playContactAnimation, and read by playAnimation.
     */
    DoraemonAnimationView animationView;

    private int textIndex;

    /**
     * Plays the import composition once, because loop is false, on the given view.
     */
    public void playImportAnimation(final DoraemonAnimationView animationView){
        animationView.useHardwareAcceleration(true);
        animationView.loop(false);
        animationView.setComposition(CompositionFactory.Loader.load(animationView.getContext(),"contactimport/import_contacts_2.json"));
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.e("TTTTT", "onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.e("TTTTT", "onAnimationEnd");
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.e("TTTTT", "onAnimationCancel");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                Log.e("TTTTT", "onAnimationRepeat");
            }
        });

        // Caches bitmaps by asset id, so a decoded bitmap is reused on later frames. A failed
        // decode is not cached, so it is tried again on the next request.
        animationView.setBitmapFetcher(new BitmapFetcher() {

            private HashMap<String, Bitmap> bitmapCache = new HashMap<>();

            private BitmapFactory.Options options = new BitmapFactory.Options();

            @Override
            public Bitmap fetchBitmap(ImageAsset imageAsset) {
                Bitmap bitmap = bitmapCache.get(imageAsset.getId());
                if (bitmap == null) {
                    // The shared options are set before each decode. inDensity gives the decoded
                    // bitmap a density of 480.
                    options.inScaled = true;
                    if (Build.VERSION.SDK_INT >= 16) {
                        options.inDensity = 480;
                    } else {
                        options.inDensity = 480;
                    }

                    InputStream is = null;
                    // An IOException is printed and leaves the bitmap null. The stream is closed
                    // in finally whether or not decoding worked.
                    try {
                        is = animationView.getContext().getAssets().open(imageAsset.getFileName());
                        bitmap = BitmapFactory.decodeStream(is, null, options);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (bitmap != null){
                        bitmapCache.put(imageAsset.getId(),bitmap);
                    }
                }


                // Null when the asset could not be opened or decoded.
                return bitmap;
            }
        });
        animationView.playAnimation();
    }
    /**
     * Loops the name composition and keeps the view for playAnimation. Any text layer whose
     * trimmed text contains "contactname_text_" is filled with the next name in rotation.
     */
    public void playContactAnimation(final DoraemonAnimationView animationView){
        this.animationView = animationView;
        animationView.useHardwareAcceleration(true);
        animationView.loop(true);
        animationView.setComposition(CompositionFactory.Loader.load(animationView.getContext(),"contactimport/import_contacts_1.json"));
        animationView.setTextDelegate(new TextDelegate() {
            @Override
            public String getText(String inputText) {
                if (inputText.trim().contains("contactname_text_")) {
                    return nextContactName();
                } else{
                    return super.getText(inputText);
                }
            }

        });
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.e("TTTTT", "onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.e("TTTTT", "onAnimationEnd");
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.e("TTTTT", "onAnimationCancel");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                Log.e("TTTTT", "onAnimationRepeat");
            }
        });
        // Same cached asset decoding as in playImportAnimation, with a separate cache for this
        // composition.
        animationView.setBitmapFetcher(new BitmapFetcher() {

            private HashMap<String, Bitmap> bitmapCache = new HashMap<>();

            private BitmapFactory.Options options = new BitmapFactory.Options();

            @Override
            public Bitmap fetchBitmap(ImageAsset imageAsset) {
                Bitmap bitmap = bitmapCache.get(imageAsset.getId());
                if (bitmap == null) {
                    options.inScaled = true;
                    if (Build.VERSION.SDK_INT >= 16) {
                        options.inDensity = 480;
                    } else {
                        options.inDensity = 480;
                    }

                    InputStream is = null;
                    try {
                        is = animationView.getContext().getAssets().open(imageAsset.getFileName());
                        bitmap = BitmapFactory.decodeStream(is, null, options);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (bitmap != null){
                        bitmapCache.put(imageAsset.getId(),bitmap);
                    }
                }


                return bitmap;
            }
        });
        animationView.playAnimation();
    }

    /**
     * Reduces the index modulo the smaller of 6 and the list size before reading, so at most six
     * names rotate. With 10 names the order is 0 to 5 and then 0 again; with 3 names it is 0, 1,
     * 2, 0. An empty list makes the modulus zero and throws ArithmeticException.
     */
    private String nextContactName(){
        textIndex %= Math.min(6,names.size());
        return names.get(textIndex++);
    }

    /**
     * Stores a shallow clone, so later changes to the caller's list do not affect the rotation.
     * The index is not reset.
     */
    public void setNames(ArrayList<String> names) {
        this.names = (ArrayList<String>) names.clone();
    }

    /**
     * Switches the view stored by playContactAnimation to the import composition.
     */
    public void playAnimation() {
        playImportAnimation(animationView);
    }
}
