package com.bralevik.rcsdk.screen;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.bralevik.rcsdk.RCSdk;
import com.bralevik.rcsdk.sdl.SDLRenderConfig;
import com.bralevik.rcsdk.utils.Helper;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.HardwareVideoEncoder;
import org.webrtc.SurfaceTextureEncodeHelper;

public class ScreenRecordHelper {
    static final String TAG = "ScreenRecordHelper";
    static boolean debugTestSkipIntermediateSurface = false;
    static Context sContext;
    static Context sA11yContext;
    static View mFloatView;
    static MediaProjection mMediaProjection;
    private static VirtualDisplay mVirtualDisplay;
    private static Surface mSurface;
    private static SurfaceTextureEncodeHelper surfaceTextureEncodeHelper;
    private static int mScreenDensity;
    private static boolean mScreenSharing;
    private static ImageReader imageReader;
    private static Thread mThread;
    static MediaProjection.Callback userCallback;
    final static AtomicBoolean isImageAvailable = new AtomicBoolean(false);
    private static final Object readerLock = new Object();
    static long debugImageAvailTime = 0;
    static long debugImageAvailTimeSum = 0;
    static long debugImageAvailTimeCount = 0;
    static int baseFps = 30;
    public static float scaleRatio = 2.0f;
    public static int bitrate = 3_000_000;

    public static void init(Context context, MediaProjection mediaProjection) {
        // Only the application context is kept in the static field, not the context passed in.
        sContext = context.getApplicationContext();
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.getDefaultDisplay().getRealMetrics(metrics);
        mScreenDensity = metrics.densityDpi;

        mMediaProjection = mediaProjection;
        // On stop, sharing is stopped and the projection cleared before the user callback runs, so
        // isMediaProjectionValid already reports false inside it.
        mediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                Log.i(TAG, "mMediaProjection onStop");
                stopScreenSharing();
                mMediaProjection = null;
                if (userCallback != null) {
                    userCallback.onStop();
                }
            }
        }, null);
    }

    /**
     * 清理资源
     */
    public static void release() {
        Log.i(TAG, "release call");
        stopScreenSharing();
        if (mMediaProjection != null) {
            // stop triggers the onStop callback, which calls stopScreenSharing again; that call
            // returns early.
            mMediaProjection.stop();
            mMediaProjection = null;
        }
    }

    static void checkRemoveFloatWin() {
        if (mFloatView != null) {
            WindowManager windowManager = (WindowManager) sContext.getSystemService(Context.WINDOW_SERVICE);
            try {
                windowManager.removeView(mFloatView);
                mFloatView = null;
            } catch (Throwable t) {
                t.printStackTrace();
                Log.e(TAG, "remove float win fail");
            }
        }
    }

    public static void setA11yContext(Context context) {
        sA11yContext = context;
    }
    static void tryShowFloatWin() {
        //android 8及以上优先用a11y添加悬浮窗，失败时回退到应用悬浮窗
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean success = tryAddFloatWinInner(true);
            if (!success) {
                tryAddFloatWinInner(false);
            } else {
                Log.i(TAG, "use a11y add float win succ");
            }
        } else {
            tryAddFloatWinInner(false);
        }
    }



    static boolean tryAddFloatWinInner(boolean useA11yWin) {
        // Returns true when a window already exists, so tryShowFloatWin does not try the fallback.
        if (mFloatView != null) {
            Log.e(TAG, "not dup add float win");
            return true;
        }
        if (useA11yWin) {
            if (sA11yContext == null) {
                Log.e(TAG, "no a11y service instance");
                return false;
            }
        }

        // The window manager comes from the accessibility context when that mode is used, while
        // the view itself is always created from sContext.
        Context testContext = sContext;
        if (useA11yWin) {
            testContext = sA11yContext;
        }

        //通过WindowManager来添加window，实现悬浮窗口
        WindowManager windowManager = (WindowManager) testContext.getSystemService(Context.WINDOW_SERVICE);

        int width = 10, height = 10;
        if (RCSdk.keepTestCode) {
            width = 50;
            height = 50;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height, 0, 136, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.START | Gravity.TOP;
        params.x = 0;
        params.y = 100;

        if (useA11yWin) {
            params.type = 2032;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
        }

        mFloatView = new View(sContext);
        mFloatView.setBackgroundColor(RCSdk.keepTestCode ? (useA11yWin ? 0xFF00_FF00 /*绿色*/: 0xFFFF_FF00 /*黄色*/): 0x0303_0303/*近乎透明*/);
        try {
            windowManager.addView(mFloatView, params);
        } catch (Throwable t) {
            t.printStackTrace();
            Log.e(TAG, "没有悬浮窗权限");
            mFloatView = null;
            return false;
        }
        return true;
    }

    public static synchronized void stopScreenSharing() {
        // Repeated stops return here, including the stop triggered from onStop after release has
        // already stopped sharing.
        if (!mScreenSharing) {
            Log.e(TAG, "not stop share again");
            return;
        }
        Log.i(TAG, "stopScreenSharing call");
        mScreenSharing = false;

        synchronized (isImageAvailable) {
            // notifyAll must run while holding the monitor. mScreenSharing is already false here,
            // so the woken grabber exits its loop.
            isImageAvailable.notifyAll();//唤醒等待新帧的抓帧线程，使其检查到共享已停止后退出
        }

        if (mThread != null) {
            try {
                // The normal grabber calls cleanVirtualDisplayResource as it exits, so after this
                // join the virtual display and reader are released.
                mThread.join();
            } catch (InterruptedException ignored) {
                ignored.printStackTrace();
            }
            mThread = null;
        }

        //remove float win
        checkRemoveFloatWin();
        Log.i(TAG, "stopScreenSharing end");
    }

    private static void cleanVirtualDisplayResource() {
        Log.i(TAG, "cleanVirtualDisplayResource mVirtualDisplay is " + mVirtualDisplay + "mSurface is " + mSurface + "surfaceTextureEncodeHelper is " + surfaceTextureEncodeHelper 
            + "imageReader is " + imageReader);
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;

            // The surface and helper are released only together with an existing virtual display;
            // the reader is closed on its own.
            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }

            if (surfaceTextureEncodeHelper != null) {
                surfaceTextureEncodeHelper.dispose();
                surfaceTextureEncodeHelper = null;
            }
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
    }

    public static boolean isMediaProjectionValid() {
        return mMediaProjection != null;
    }

    public static boolean isScreenSharing() {
        return mScreenSharing;
    }

    public static synchronized void shareScreen() {
        // A second start while sharing is ignored; stop first to restart.
        if (mScreenSharing) {
            Log.i(TAG, "already sharing, call stopScreenSharing first");
            return;
        }
        if (mMediaProjection == null) {
            throw new IllegalStateException("mediaProjection is null");
        }
        mScreenSharing = true;

        mVirtualDisplay = createImageReaderCallback();
        tryShowFloatWin();
    }

    public static void updateScreenSize() {
        if (sContext == null) {
            Log.e(TAG, "sContext is null while updateScreenSize");
            return; //not init
        }

        Display display = ((WindowManager) sContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point realSize = new Point();
        display.getRealSize(realSize);
        Log.i(TAG, "updateScreenSize screenWidth = " + realSize.x);
        Log.i(TAG, "updateScreenSize screenHeight = " + realSize.y);

        // Halves the real size at the default scaleRatio of 2.0 and rounds down to a multiple of
        // 4. For example, 1366x768 gives 683 then 680 wide and 384 high.
        final int newScreenWidth = (int) (realSize.x / scaleRatio) / 4 * 4;
        final int newScreenHeight = (int) (realSize.y / scaleRatio) / 4 * 4;
        // Sizes that round to the same values change nothing.
        if (screenWidth == newScreenWidth && screenHeight == newScreenHeight) {
            //快速结束
            return;
        }
        screenWidth = newScreenWidth;
        screenHeight = newScreenHeight;

        // While not sharing, the size is only stored. The next createImageReaderCallback picks it
        // up.
        if (!mScreenSharing)
            return; //外部通过screenWidth获取


        // Only normal mode rebuilds the reader here; direct mode is left unchanged.
        boolean changeMode = useDirectMode == false;
        if (changeMode && imageReader != null) {
            refreshImageReader();
        }
    }

    private static int screenWidth, screenHeight;
    public static boolean useDirectMode = true;
    static boolean directModeThreadGrabberExit = true; //direct模式抓帧线程是否已退出

    static VirtualDisplay createImageReaderCallback() {

        updateScreenSize();
        Log.i(TAG, "createImageReaderCallback screenWidth=" + screenWidth + ", screenHeight=" + screenHeight + ", useDirectMode=" + useDirectMode);
        if (useDirectMode) {
            // An already running direct grabber is reused instead of starting a second one.
            if (directModeThreadGrabberExit) {
                new Thread() {
                    @Override
                    public void run() {
                        directModeThreadGrabberExit = false;
                        fixFpsGrabberDirect();
                        directModeThreadGrabberExit = true;
                    }
                }.start();
            } else {
                Log.i(TAG, "try reuse old grabber in direct mode");
            }

            // In direct mode the encoder reports its input surfaces and the virtual display is
            // built inside onChange. This branch therefore returns null, and mVirtualDisplay is
            // assigned later from the callback.
            HardwareVideoEncoder.setUseParams(bitrate, 0, true, new HardwareVideoEncoder.IOnDirectInputSurfaceChange() {
                @Override
                public void onChange(List<Surface> inputSurfaces) {
                    Log.i(TAG, "onSurfaceChange:"+ inputSurfaces.size());
                    // Only a single encoder input surface is handled. Any other count leaves the
                    // current display as it is.
                    if (inputSurfaces.size() != 1)
                        return;
                    if (!mScreenSharing) {
                        Log.e(TAG, "callback recheck screen sharing disable");
                        return;
                    }

                    // Each surface change tears down the previous display, surface and helper
                    // before building new ones.
                    cleanVirtualDisplayResource();

                    // Snapshot of the size, so the texture size and the virtual display use the
                    // same values even if updateScreenSize changes the fields meanwhile.
                    final int screenWidth = ScreenRecordHelper.screenWidth, screenHeight = ScreenRecordHelper.screenHeight;

                    if (debugTestSkipIntermediateSurface) {
                        mVirtualDisplay = mMediaProjection.createVirtualDisplay("remoteScreenCap", screenWidth, screenHeight, mScreenDensity,
                                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                                inputSurfaces.get(0)/*编码器输入*/,
                                null,
                                null);
                    } else {

                        //经中间SurfaceTexture渲染到编码器输入surface
                        surfaceTextureEncodeHelper = SurfaceTextureEncodeHelper.create("inter-mediate", Helper.getEglBase().getEglBaseContext());
                        surfaceTextureEncodeHelper.setTextureSize(screenWidth, screenHeight);
                        surfaceTextureEncodeHelper.initOutputSurface(inputSurfaces.get(0));
                        mSurface = new Surface(surfaceTextureEncodeHelper.getInputSurfaceTexture());

                        mVirtualDisplay = mMediaProjection.createVirtualDisplay("remoteScreenCap", screenWidth, screenHeight, mScreenDensity,
                                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                                mSurface,
                                null,
                                null);
                    }
                }

                @Override
                public void onPrepareFallback() {
                    // Clearing useDirectMode also ends the direct grabber loop, which releases its
                    // resources when it exits.
                    useDirectMode = false; //之后不会再走directMode
                    Log.e(TAG, "fallback disable direct mode");
                    cleanVirtualDisplayResource();
                    //fallback回normal（不会再进入directMode）

                    //retry, will run in main thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (ScreenRecordHelper.class) {
                                if (mScreenSharing)
                                    mVirtualDisplay = createImageReaderCallback();
                            }
                        }
                    });
                }
            });
            return null;
        } else {


            VirtualDisplay virtualDisplay = refreshImageReader();
            mThread = new Thread() {
                @Override
                public void run() {
                    fixFpsGrabberNormal();
                }
            };
            mThread.setName("fixFpsGrabberNormal-" + mThread.hashCode());
            mThread.start();

            return virtualDisplay;
        }

    }

    private static VirtualDisplay refreshImageReader() {
        Log.i(TAG, "refreshImageReader call");
        // Normal mode passes no surface callback, so the encoder is not fed directly.
        HardwareVideoEncoder.setUseParams(bitrate, 0, false, null);

        // RGBA_8888 is 4 bytes per pixel. maxImages is 2, so at most two frames can be held at
        // once.
        ImageReader imageReader2 = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 2);
        VirtualDisplay virtualDisplay = mMediaProjection.createVirtualDisplay("ScreenCapture",
                screenWidth, screenHeight, mScreenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                imageReader2.getSurface(), null, null);

        imageReader2.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            private long frameCount = 0;
            private long lastTimestamp = System.currentTimeMillis();
            @Override
            public void onImageAvailable(ImageReader reader) {
                //统计并输出帧率
                frameCount++;
                long currentTimestamp = System.currentTimeMillis();
                long duration = currentTimestamp - lastTimestamp;
                if (duration >= 1000) {
                    // For example, 45 frames over 1500 ms gives 30 fps. The counter and window
                    // restart after each report.
                    double fps = frameCount / (duration / 1000.0);
                    Log.i(TAG, "Frames per second: " + fps);
                    frameCount = 0;
                    lastTimestamp = currentTimestamp;
                }

                // Records only the first frame that has not been consumed. The grabber resets it
                // to 0 after measuring the delay.
                if (debugImageAvailTime == 0) {
                    debugImageAvailTime = SystemClock.elapsedRealtime();
                }

                synchronized (isImageAvailable) {
                    isImageAvailable.set(true);
                    isImageAvailable.notifyAll();
                }
            }
        }, null);

        // The new reader and display are published before the old ones are closed, so the grabber
        // always finds an open reader. The old listener is detached first so late callbacks from
        // the closing reader cannot set the frame flag.
        ImageReader imageReaderOld = imageReader;
        VirtualDisplay mVirtualDisplayOld = mVirtualDisplay;

        imageReader = imageReader2;
        mVirtualDisplay = virtualDisplay;

        if (imageReaderOld != null) {
            imageReaderOld.setOnImageAvailableListener(null, null);
            synchronized (readerLock) {
                imageReaderOld.close();
            }
        }

        if (mVirtualDisplayOld != null) {
            mVirtualDisplayOld.release();
        }



        return mVirtualDisplay;
    }

// Register for callback
    public static void registerCallback(MediaProjection.Callback callback) {
        userCallback = callback;
    }

    static void fixFpsGrabberDirect() {
        // Frame interval in ms. At baseFps 30 it is about 33.3 ms; with the intermediate surface
        // skipped it is 60 fps, about 16.7 ms.
        float fpsIntervalMs = 1000.0f / (debugTestSkipIntermediateSurface ? 60 : baseFps);
        ByteBuffer mBuffer = ByteBuffer.allocateDirect(screenWidth * 4 * screenHeight);
        int debugPrintLoopCount = 0;
        while (mScreenSharing && useDirectMode) {

            long start = SystemClock.elapsedRealtime();

            debugPrintLoopCount++;
            // At 30 fps, 100 loops is about 3.3 s between checks. The precheck arms the stuck
            // detection for the next round.
            if (debugPrintLoopCount >= 100) {
                //每100次循环检查一次输出线程是否卡住
                if (surfaceTextureEncodeHelper != null) {
                    if (surfaceTextureEncodeHelper.hasOutputThreadStuck()) {
                        Log.e(TAG, "[LinkStat] try reconfigure output thread stuck");
                        HardwareVideoEncoder.forceReconfigure();
                    }
                    //为下一轮检查做预检查
                    surfaceTextureEncodeHelper.preCheckOutputThreadStuck();
                }

                debugPrintLoopCount = 0;
            }


            {
                mBuffer.position(0);
                ScreenInfoBuffer screenInfoBuffer = new ScreenInfoBuffer(screenWidth, screenHeight);
                SDLRenderConfig.onDirectGrabScreenFrame(screenInfoBuffer);
            }
            long escape = SystemClock.elapsedRealtime() - start;
            // Sleeps only for what is left of the interval. For example, 33.3 - 12 gives 21 ms
            // after truncation. A grab slower than the interval starts the next loop at once.
            float delta = fpsIntervalMs - escape;
            if (delta <= 0) {
                //ignore
            } else {
                try {
                    Thread.sleep((long) (fpsIntervalMs - escape));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.e(TAG, "fixFpsGrabber sleep interrupt");
                    break;
                }
            }
        }

        cleanVirtualDisplayResource();
        Log.i(TAG, "fixFpsGrabberDirect thread exit");
    }

    static void fixFpsGrabberNormal() {
        float fpsIntervalMs = 1000.0f / baseFps;
        int count = 0;
        int checkAliveCount = 0;
        while (mScreenSharing) {
            // The frame flag is read and cleared under the same lock that onImageAvailable uses to
            // set it. Several frames arriving between grabs therefore produce one grab, and
            // acquireLatestImage drops the older ones.
            synchronized (isImageAvailable) {
                if (!isImageAvailable.get() && mScreenSharing) { //没有新帧时等待
                    try {
                        isImageAvailable.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Log.e(TAG, "fixFpsGrabber wait interrupt");
                        break;
                    }
                }
                isImageAvailable.set(false);
            }

            // stopScreenSharing wakes this thread without a new frame, so the flag must be checked
            // again here before touching the reader.
            if (!mScreenSharing) {
                Log.i(TAG, "screen sharing stopped");
                break;
            }

            long start = SystemClock.elapsedRealtime();
            Image image = null;
            // Local copy, because refreshImageReader can swap imageReader from another thread
            // during this grab.
            synchronized (readerLock) {
            ImageReader currentReader = imageReader;
            if (currentReader == null) {
                Log.e(TAG, "imageReader is null");
                continue;
            }
            try {
                image = currentReader.acquireLatestImage();
                if (image != null) {

                    count++;

                    Image.Plane[] planes = image.getPlanes();

                    long t = System.currentTimeMillis();


                    checkAliveCount++;
                    // At 30 fps this forces a keyframe roughly every 3.3 s.
                    if (checkAliveCount >= 100) {
                        //每100帧强制请求一次关键帧
                        HardwareVideoEncoder.forceRequestKeyframeOnce();
                        checkAliveCount = 0;
                    }

                    SDLRenderConfig.onGrabScreenFrame(planes[0].getBuffer(), 
                            planes[0].getPixelStride(),
                            planes[0].getRowStride(),
                            currentReader.getWidth(), currentReader.getHeight());

                    Log.i(TAG, "broadcast cost:" + ( System.currentTimeMillis() - t));
                    if (debugImageAvailTime != 0) {
                        long diff = SystemClock.elapsedRealtime() - debugImageAvailTime;
                        debugImageAvailTimeSum += diff;
                        debugImageAvailTimeCount++;
                        Log.i(TAG, "onImageAvailable count:" + count + ", grabDiff:" + diff + ", avg:" + ((debugImageAvailTimeSum * 1.0F) / debugImageAvailTimeCount));
                        debugImageAvailTime = 0;
                    }
                } else {
                    Log.e(TAG, "weird, image is null");
                }
            } finally {
                // The reader holds at most 2 images. If an acquired image is not closed, later
                // acquires fail.
                if (image != null) {
                    image.close();
                }
            }
            }
            // With no image, the pacing sleep is skipped and the loop goes straight back to
            // waiting.
            if (image == null) {
                //此时没有取到image
                continue;
            }
            float escape = SystemClock.elapsedRealtime() - start;
            float delta = fpsIntervalMs - escape;
            if (delta <= 0) {
                //ignore
            } else {
                try {
                    Thread.sleep((long) delta);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.e(TAG, "fixFpsGrabber sleep interrupt");
                    break;
                }
            }

        }
        cleanVirtualDisplayResource();
        Log.i(TAG, "fixFpsGrabberNormal exit");
    }


}
