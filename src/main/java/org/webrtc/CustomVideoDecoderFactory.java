/*
 * Builds video decoders from the built-in software, hardware and platform-software factories, plus
 * a custom native H.264 decoder. Where two decoders exist, it pairs them in a
 * VideoDecoderFallback. createDecoder prefers hardware with software behind it. For H.264 without
 * that pair, it tries the custom decoder, first with the requested codec info and then with the
 * native library's own H.264 entry. getSupportedCodecs merges every source's list in first-seen
 * order.
 */
package org.webrtc;

import com.bralevik.rcsdk.RCSdk;

import java.util.Arrays;
import java.util.LinkedHashSet;

public class CustomVideoDecoderFactory implements VideoDecoderFactory {
	
	private final static String TAG = "CustomVideoDecoderFactory";

    private final VideoDecoderFactory softwareVideoDecoderFactory = new SoftwareVideoDecoderFactory();
    private final VideoDecoderFactory hardwareVideoDecoderFactory;
    private final VideoDecoderFactory platformSoftwareVideoDecoderFactory;

    public CustomVideoDecoderFactory(EglBase.Context eglContext) {
        this.hardwareVideoDecoderFactory = new HardwareVideoDecoderFactory(eglContext);
        this.platformSoftwareVideoDecoderFactory = new PlatformSoftwareVideoDecoderFactory(eglContext);
    }

    /**
     * The platform-software factory is left null here, so createDecoder and getSupportedCodecs
     * skip that source.
     */
    CustomVideoDecoderFactory(VideoDecoderFactory hardwareVideoDecoderFactory) {
        this.hardwareVideoDecoderFactory = hardwareVideoDecoderFactory;
        this.platformSoftwareVideoDecoderFactory = null;
    }

    /**
     * When true, no hardware decoder is created and AndroidVideoDecoder's static
     * debugTestReturnFallback is set, which stays set for later decoders.
     */
    boolean debugTestFallbackSwitch = false;
    @Override
    public VideoDecoder createDecoder(VideoCodecInfo codecType) {
        Logging.d(TAG, "[Decoder] createDecoder codecType=" + codecType);
        VideoDecoder softwareDecoder = softwareVideoDecoderFactory.createDecoder(codecType);
        // Hardware is tried only when RCSdk reports hardware decoding enabled and the debug switch
        // is off.
        VideoDecoder hardwareDecoder = RCSdk.isHardwareDecode() && !debugTestFallbackSwitch ? hardwareVideoDecoderFactory.createDecoder(codecType) : null;
        if (debugTestFallbackSwitch) {
            AndroidVideoDecoder.debugTestReturnFallback = true;
        }

        // Platform software decoding is used only when the built-in software factory returned
        // null.
        if (softwareDecoder == null && platformSoftwareVideoDecoderFactory != null) {
            softwareDecoder = platformSoftwareVideoDecoderFactory.createDecoder(codecType);
            Logging.d(TAG, "[Decoder] createDecoder platformSoftware softwareDecoder=" + softwareDecoder);
        }
        Logging.d(TAG, "[Decoder] createDecoder softwareDecoder=" + softwareDecoder
                + ", hardwareDecoder=" + hardwareDecoder);

        if (hardwareDecoder != null && softwareDecoder != null) {
            // Both hardware and software supported, wrap it in a software fallback.
            return new VideoDecoderFallback(
                    /* fallback= */ softwareDecoder, /* primary= */ hardwareDecoder);
        }
        // Reached when at most one of hardware and software exists; only a codec whose name equals
        // the H264 enum constant name takes the custom path.
        if (codecType.getName().equals(VideoCodecMimeType.H264.name())) {
            CustomNativeSoftwareDecoder customNativeDecoder = CustomNativeSoftwareDecoder.createDecoder(codecType);
            if (customNativeDecoder == null) {
            	// 自定义软解不支持高profile，做个规避
                Logging.e(TAG, "[Decoder] custom fallback may not support high profile");
                // Retry with the first H.264 entry the native library itself advertises, which
                // drops the parameters of the requested codec info.
                VideoCodecInfo[] customSoftDecodeCodecs = CustomNativeSoftwareDecoder.nativeGetSupportedFormats();
                for (VideoCodecInfo customCodec:customSoftDecodeCodecs) {
                    if (customCodec.getName().equals(VideoCodecMimeType.H264.name())) {
                        customNativeDecoder = CustomNativeSoftwareDecoder.createDecoder(customCodec);
                        break;
                    }
                }
            }
            Logging.d(TAG, "[Decoder] createDecoder customDecoder=" + customNativeDecoder);
            // The custom decoder becomes primary, with software as fallback. Any hardware decoder
            // is discarded: when only hardware exists, the custom decoder is returned alone.
            if (customNativeDecoder != null) {
                if (softwareDecoder == null) {
                    return customNativeDecoder;
                }
                return new VideoDecoderFallback(customNativeDecoder, softwareDecoder);
            }
        }
        // Non-H.264 codecs, or H.264 with no custom decoder, get whichever single decoder exists,
        // or null if none does.
        return hardwareDecoder == null ? softwareDecoder : hardwareDecoder;
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        // LinkedHashSet keeps first-seen order and drops entries that VideoCodecInfo.equals treats
        // as equal.
        LinkedHashSet<VideoCodecInfo> supportedCodecInfos = new LinkedHashSet<VideoCodecInfo>();

        supportedCodecInfos.addAll(
                Arrays.asList(softwareVideoDecoderFactory.getSupportedCodecs()));
        supportedCodecInfos.addAll(
                Arrays.asList(hardwareVideoDecoderFactory.getSupportedCodecs()));
        if (platformSoftwareVideoDecoderFactory != null) {
            supportedCodecInfos.addAll(
                    Arrays.asList(platformSoftwareVideoDecoderFactory.getSupportedCodecs()));
        }
        // Custom native formats are always advertised, though createDecoder uses the custom
        // decoder only for H.264.
        supportedCodecInfos.addAll(Arrays.asList(CustomNativeSoftwareDecoder.nativeGetSupportedFormats()));
        Logging.d(TAG, "getSupportedCodecs ret:" + supportedCodecInfos);
        return supportedCodecInfos.toArray(new VideoCodecInfo[supportedCodecInfos.size()]);
    }
}
