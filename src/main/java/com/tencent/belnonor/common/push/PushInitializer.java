/*
 * Sets up the push core from a context. It registers a provider that answers the core's queries
 * for the build number, the channel, per-type counts and an enable check. It then sets the client
 * id and installs an image loader that runs Glide requests on the main thread. loadBitmap turns
 * that asynchronous load into a blocking call of at most three seconds by waiting on a latch.
 */
package com.tencent.belnonor.common.push;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import app.AppContext;

import app.device.DeviceInfoFacade;

import app.image.ImageLoader;

import app.push.service.PushProvider;

import app.util4.MainThread2;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import com.bumptech.glide.Glide;

import push.core2.CloseCountStore;

import com.tencent.qqpimsecure.pushcore.common.PushCore;

import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PushInitializer {

    static String TAG = "";

    public static void init(Context context) {

        Log.i(TAG, "init");
        PushCore.init(context, new PushProvider() {
            @Override
            public String getToken() {
                String versionCode = String.valueOf(DeviceInfoFacade.getBuildNo());
                Log.i(TAG, "getBuild " + versionCode);
                return versionCode;
            }

            @Override
            public String getAppKey() {
                String channel = DeviceInfoFacade.getChannel();
                Log.i(TAG, "getChannel " + channel);
                return channel;
            }

            // Returns the stored count when paramType is a key with a value, 0 when the key maps
            // to null, and 1 when the key is absent; with counts {5=3}, getCode(5) is 3 and
            // getCode(7) is 1.
            @Override
            public int getCode(int paramType) {
                Log.i(TAG, "getParamType " + paramType);
                if (CloseCountStore.counts.containsKey(paramType)) {
                    Integer closeCount = CloseCountStore.counts.get(paramType);
                    if (closeCount == null) {
                        return 0;
                    } else {
                        return closeCount;
                    }
                } else {
                    return 1;
                }
            }

            @Override
            public boolean isEnabled(int p1, int p2) {
                Log.i(TAG, "judgeGlobalControl " + p1 + " " + p2);
                return true;
            }
        });
        PushCore.setClientId(PlatformInfo.getClientId());
        PushCore.setImageLoader(new ImageLoader() {

            @Override
            public void showImage(final String url, final ImageView view) {
                // Glide's into(view) has to run on the main thread, so the request is posted
                // there.
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(view).load(url).into(view);
                    }
                });

            }

            @Override
            public Bitmap loadBitmap(final String url, int width, int height) {
                // The latch and the one-slot array carry the bitmap from the Glide callback back
                // to the calling thread.
                final CountDownLatch latch = new CountDownLatch(1);
                final Bitmap[] result = new Bitmap[1];
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(AppContext.context).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                result[0] = resource;
                                latch.countDown();
                            }
                        });
                    }
                });
                // Wait at most 3 seconds for the bitmap to load
                try {
                    // The latch is counted down only in onResourceReady, so after a failed load or
                    // once 3000 ms pass, result[0] is still null and null is returned.
                    latch.await(3000, TimeUnit.MILLISECONDS);
                } catch (Exception e) {
                    FileLog.logError(TAG, e.toString());
                }
                return result[0];
            }
        });
    }
}
