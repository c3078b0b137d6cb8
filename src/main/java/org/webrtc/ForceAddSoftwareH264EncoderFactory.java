/*
 * Encoder factory that either forces the custom native software encoder or adjusts the default
 * list around H.264. When RCSdk reports hardware encoding off, both the supported codecs and the
 * created encoders come from CustomNativeSoftwareEncoder. Otherwise the default list may be cut to
 * H.264 only. If it then lacks H.264, a codec found by findCodecForType adds an H.264 entry tagged
 * with KEY_MAY_NOT_SUPPORT_ENCODE. createEncoder refuses any info carrying that tag, so the added
 * entry is advertised but never gets an encoder.
 */
package org.webrtc;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import com.bralevik.rcsdk.AndroidMediaEngine;
import com.bralevik.rcsdk.RCSdk;
import com.bralevik.rcsdk.screen.ScreenRecordHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ForceAddSoftwareH264EncoderFactory extends DefaultVideoEncoderFactory {
    static final String TAG = "ForceAddSoftwareH264EncoderFactory";
    /**
     * Only the presence of this key is checked, never its value.
     */
    static final String KEY_MAY_NOT_SUPPORT_ENCODE = "key_mnspe";

    
    /**
     * A codec qualifies only if it handles the MIME type and offers one of the encoder color
     * formats.
     */
    private boolean isSupportedCodec(MediaCodecInfo info, VideoCodecMimeType type) {
        if (!MediaCodecUtils.codecSupportsType(info, type)) {
            return false;
        }
        // Check for a supported color format.
        return MediaCodecUtils.selectColorFormat(MediaCodecUtils.ENCODER_COLOR_FORMATS, info.getCapabilitiesForType(type.mimeType())) != null;
    }
    
    /**
     * Returns the first codec list entry by index that passes the filter below and
     * isSupportedCodec, or null if none does.
     */
    private MediaCodecInfo findCodecForType(VideoCodecMimeType type) {
        for (int i = 0; i < MediaCodecList.getCodecCount(); ++i) {
            MediaCodecInfo info = null;
            try {
                info = MediaCodecList.getCodecInfoAt(i);
            } catch (IllegalArgumentException e) {
                Logging.e("HardwareVideoEncoderFactory", "Cannot retrieve encoder codec info", e);
            }

            if (info == null || info.isEncoder()) {
                continue;
            }

            if (isSupportedCodec(info, type)) {
                return info;
            }
        }

        return null; // No support for this type.
    }
    
    @Override
    public VideoEncoder createEncoder(VideoCodecInfo info) {
    	// This check runs before the hardware switch, so a tagged entry is refused in both modes.
    	if (info.params.containsKey(KEY_MAY_NOT_SUPPORT_ENCODE)) {
			Log.e(TAG, "create encoder for H264 is not supported"); 
    		return null;
    	}
    	if (!RCSdk.isHardwareEncode()) {
    		return CustomNativeSoftwareEncoder.createEncoder(info);
    	}
    	
    	return super.createEncoder(info);
    }

    public ForceAddSoftwareH264EncoderFactory(
            EglBase.Context context, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
        super(context, enableIntelVp8Encoder, enableH264HighProfile);
    }
    
    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
    	if (!RCSdk.isHardwareEncode()) {
    		// 强制软编码
    		VideoCodecInfo[] supportedCodecs = CustomNativeSoftwareEncoder.nativeGetSupportedFormats();
    		return supportedCodecs;
    	}
    	
        VideoCodecInfo[] supportedCodecs = super.getSupportedCodecs();
        // Listing codecs also turns off ScreenRecordHelper direct mode when the device reports no
        // hardware encoding.
        if (!isDeviceHardwareEncodeSupport()) {
        	Log.e(TAG, "[ScreenRecordHelper] no hardware encode support [HardwareVideoEncoderFactory]");
        	ScreenRecordHelper.useDirectMode = false;
        }

        
        // This debug flag returns the default list untouched, skipping both the H.264 filter and
        // the addition.
        if (AndroidMediaEngine.DEBUG_TEST_NO_ENCODER) {
        	return supportedCodecs;
        }
        
        // Keeps only entries named H264, but only if any exist. For example, [VP8, H264, VP9]
        // becomes [H264], while [VP8] is left unchanged.
        if (AndroidMediaEngine.forceUseH264EncoderIfExist) {
       	 List<VideoCodecInfo> newlist = new ArrayList<>();
       	
          for (VideoCodecInfo info: supportedCodecs) {
           if ("H264".equals(info.name)) {
        	   newlist.add(info);
           }
           }
          if (newlist.size() > 0) {
        	  supportedCodecs =(VideoCodecInfo[])newlist.toArray(new VideoCodecInfo[0]);
        	  Log.i(TAG, "now force use h264, skip other");
          }
        }
        
        // Scans the list after any filtering above.
        boolean findH264 = false;
        for (VideoCodecInfo codecInfo : supportedCodecs) {
            if ("H264".equals(codecInfo.name)) {
                findH264 = true;
                break;
            }
        }
        if (!findH264) {
            // not have h264 encoder，try find software engine
            MediaCodecInfo softCodecInfo = findCodecForType(VideoCodecMimeType.H264);
            if (softCodecInfo != null) {
            	Log.i(TAG, "add software H264:" + softCodecInfo.getName()); 
                String codecName = VideoCodecMimeType.H264.name();
                // The tagged entry is appended, so it comes last in the returned array.
                ArrayList<VideoCodecInfo> newSupportedCodecs = new ArrayList<>(Arrays.asList(supportedCodecs));
                // Uses the H.264 properties with the high-profile flag false, plus the marker key.
                Map<String, String> params = MediaCodecUtils.getCodecProperties(VideoCodecMimeType.H264, false);
                params.put(KEY_MAY_NOT_SUPPORT_ENCODE, "1");
                newSupportedCodecs.add(new VideoCodecInfo(codecName, params));
                return newSupportedCodecs.toArray(new VideoCodecInfo[0]);
            } else {
            	Log.e(TAG, "may not contain valid software h264"); 
            }
        } else {
        	Log.i(TAG, "already contains H264");  
        }
        return supportedCodecs;
    }
}
