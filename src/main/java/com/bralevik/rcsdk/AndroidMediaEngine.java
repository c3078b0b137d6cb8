package com.bralevik.rcsdk;

import android.content.Context;

import com.bralevik.rcsdk.input.InputKeyMouseEvent;
import com.bralevik.rcsdk.sdl.SDLRenderConfig;
import com.bralevik.rcsdk.utils.Helper;
import android.util.Log;
import com.tencent.belnonor.g_2;

import org.webrtc.AndroidVideoDecoder;
import org.webrtc.ContextUtils;
import org.webrtc.CustomVideoDecoderFactory;
import org.webrtc.EglBase;
import org.webrtc.ForceAddSoftwareH264EncoderFactory;
import org.webrtc.HardwareVideoEncoderFactory;
import org.webrtc.Logging;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * Sets up the native media engine, chooses the video decode and render path, and exposes the
 * native calls used by the SDK.
 */
public class AndroidMediaEngine {

    public static final String TAG = "AndroidMediaEngine" ;

    //dev调试代码
    public static boolean DEBUG_TEST_NO_ENCODER = false;

    /**
     * Loads the native library, then runs the native initWebRtc, which needs the library loaded
     * first. Any failure is only logged, so later native calls on this class fail with
     * UnsatisfiedLinkError.
     */
    public static void initEngine() {
        try {
            System.loadLibrary("MediaEngine");
            if (RCSdk.getTest() && RCSdk.isLogger()) {
                Logging.enableLogToDebugOutput(Logging.Severity.LS_INFO);
                SDLRenderConfig.setEnableDebugLogForEGL();

            }
            initWebRtc();
            // Field trial string that caps the WebRTC packet buffer at 8192.
            PeerConnectionFactory.initializeFieldTrials("WebRTC-PacketBufferMaxSize/8192/");
        } catch (Throwable e) {
            Log.e(TAG,"load so failed2:" + e.getMessage());
        }
    }


    public static boolean forceUseH264EncoderIfExist = true;

    /**
     * debug方法
     * 手动设置strategy
     *
     * @param strategy
     */
    public static void debugUseSetStrategy(int strategy) {
        // Not validated here. It only takes effect at the next setupEngine call, and an unknown
        // value makes that call throw.
        finalChooseDecodeStrategy = strategy;
    }

    //最终选中的策略
    static int finalChooseDecodeStrategy = AndroidMediaEngine.STRATEGY_HARDWARE_AND_OES_RENDER;


    public static final int STRATEGY_HARDWARE_AND_EGL = 1;    //使用自定义解码+egl渲染
    static final int STRATEGY_HARDWARE_AND_OUTPUT_BUFFER = 2; //使用自定义解码+output buffer渲染
    static final int STRATEGY_FFMPEG_SOFTWARE = 3;            //使用ffmpeg软件解码
    public static final int STRATEGY_HARDWARE_AND_IMAGE_READER = 4;      //使用自定义解码+imageReader+yuv渲染
    public static final int STRATEGY_HARDWARE_AND_OES_RENDER = 5;//使用自定义解码+textureRender+Tex渲染

    public static int getCurChooseDecodeStrategy() {
        return finalChooseDecodeStrategy;
    }

    /**
     * 初始化解码渲染模式
     */
    void initDecodeStrategy(int strategy) {
        Log.i(TAG,"use strategy=" + strategy);
        boolean useHardwareDecoder = false;
        SDLRenderConfig.setSDLHintRenderScaleQuality(1);//SDL linear filter
        AndroidVideoDecoder.USE_IMAGE_READER = false;
        HardwareVideoEncoderFactory.H264_WHITE_LIST_FOR_ENCODER_NAME.add("OMX.MTK.VIDEO.ENCODER.AVC");
        if (DEBUG_TEST_NO_ENCODER) {
            HardwareVideoEncoderFactory.H264_HW_EXCEPTION_MODELS.add(g_2.a);
        }
        EglBase.Context shareContext = null;

        CustomVideoDecoderFactory decoderFactory = null;
        // decoderFactory stays null, so hardware strategies get a new CustomVideoDecoderFactory
        // and STRATEGY_FFMPEG_SOFTWARE passes a null decoder factory.
        switch (strategy) {
            case STRATEGY_HARDWARE_AND_EGL:
                useHardwareDecoder = true;
                // Helper.getEglBase() is not initialised on this path, only read.
                shareContext = Helper.getEglBase().getEglBaseContext();
                break;
            case STRATEGY_HARDWARE_AND_OUTPUT_BUFFER:
                useHardwareDecoder = true;
                break;
            case STRATEGY_FFMPEG_SOFTWARE:
                break;
            case STRATEGY_HARDWARE_AND_IMAGE_READER:
                useHardwareDecoder = true;
                AndroidVideoDecoder.USE_IMAGE_READER = true;
                break;
            case STRATEGY_HARDWARE_AND_OES_RENDER:
                // The EGL base must be initialised before its context is read. The native context
                // is handed to SDL on the share-context handler thread, and decoded frames then
                // reach SDL as OES texture ids through the callback below, with YUV conversion
                // off.
                SDLRenderConfig.initSDLRenderLock();
                useHardwareDecoder = true;
                Helper.initEglBase10(null);
                shareContext = Helper.getEglBase().getEglBaseContext();
                AndroidVideoDecoder.DISABLE_YUV_CONVERT = true;
                final EglBase eglBase = SurfaceTextureHelper.prepareInitFixedEglContext(shareContext);
                SurfaceTextureHelper.runOnShareContextHandler(new Runnable() {
                    @Override
                    public void run() {
                        SDLRenderConfig.setShareEglContext2(eglBase.getEglBaseContext().getNativeEglContext());
                        SDLRenderConfig.setEnableShareOESTextureMode(true);
                    }
                });
                AndroidVideoDecoder.setOnOESRenderInfoChange(new SurfaceTextureHelper.IOnOESRenderInfoChange() {
                    @Override
                    public void onChange(int width, int height, int rotation, int texID, int texW, int texH, int texType) {
                        SDLRenderConfig.setShareOESTextureId(width, height, rotation, texID, texW, texH, texType);
                    }
                });
                break;
            default:
                // By this point the scale hint, the image-reader flag and the encoder whitelist
                // entry have already been changed.
                throw new IllegalArgumentException("strategy not found:" + strategy);
        }

        // The encoder factory reads Helper.getEglBase() for every strategy, including the ones
        // that never initialise it here.
        SDLRenderConfig.setVideoEncodeDecodeFactory(useHardwareDecoder ? (decoderFactory != null ? decoderFactory : new CustomVideoDecoderFactory(shareContext)) :
                        decoderFactory,
                new ForceAddSoftwareH264EncoderFactory(Helper.getEglBase()
                        .getEglBaseContext(), true, true));


    }

    public static native void initWebRtc();

    /**
     * The decode strategy is applied first, so debugUseSetStrategy must be called before this. The
     * audio module uses the application context, not the context argument. syncTransport is passed
     * on as withProcess.
     */
    public int setupEngine(Context context, boolean syncTransport) {
        initDecodeStrategy(finalChooseDecodeStrategy);
        long audioManager = JavaAudioDeviceModule.builder(ContextUtils.getApplicationContext())
                .createAudioDeviceModule().getNativeAudioDeviceModulePointer();

        return nativeSetupEngine(context, audioManager, syncTransport);
    }

    public native void destroyMediaEngine();

    public native boolean ConnectToHost(String mHost);

    public native void setPeerEventListener(PeerEventListener listener);

    public native int Join(String appid, String token, String channelID, String nickname, String channelName);

    public native int Leave();

    public native int CreateLocalMediaChannel(String appid, int type, boolean requestPin, long context);

    public native int DestroyLocalMediaChannel(String appid);

    public native boolean SendCustomMessage(String channelId, byte[] bytes, int slotIndex, int liveSession);

    public native IMediaDeviceManager GetMediaDeviceManager();

    public native DisplaySource GetLocalDisplays(int slotindex, int sessionIndex, int snapshotWidth);

    public native void GetRemoteDisplays(String appid, int slotindex, int snapshotWidth);

    /**
     * 设置环境信息
     */
    public native void SetEnv(boolean isActive);

    /**
     * 设置推流参数
     */
    public native int SetPushParam(String appid, MediaPushConfig param);

    public native void StartLocalPreview(String appid, WindowIdType render);

    public native void StartRemotePreview(String appid, String muuid, WindowIdType render);

    public native void EnableLocalMediaChannel(String channel_id, boolean enable);

    /**
     * 注册音视频回调
     */
    public native int RegisterMediaObserver(IMediaObserver observer, Context context);

    public native IMicManager GetMicManager();


    public native IPlayoutManager GetPlayoutManager();

    public native int GetDataChannelBufferedAmount(String appid);

    //Native implementation.
    private native int nativeSetupEngine(Context context, long audioManager, boolean withProcess);

    public native void SendExternalAudio(AudioFrame audioFrame, String channeID);

    public native void SendExternalVideo(VideoFrame videoFrame, String channeID);

    public native boolean SendKeyMouseMessage(String remoteUserId, InputKeyMouseEvent event);

    public native boolean SendClipboardText(String remoteUserId, String content, int user);

    public native boolean RequestAudio(String remoteUserId, long channelId);

    public native boolean AnswerAudio(String remoteUserId, long channelId, boolean accept);

    public native boolean HangupAudio(String remoteUserId);

    public native PeerConnection createPeerConnection(PeerConnection.Observer observer);

    public native void IsHandleMouseKey(boolean isHandle);

    public native boolean EndControl(String remoteUserId);

}
