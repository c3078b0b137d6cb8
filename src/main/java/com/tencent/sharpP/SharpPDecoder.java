/*
 * Wraps the native SharpP decoder. parseHeader reads the header and allocates the output frame,
 * startDecode opens a decoder handle kept in mhDec, decodeOneFrame or decodeOneFrame2 copy one
 * frame's pixels into a caller's Bitmap, and closeDecode or closeDecode2 release the handle. Each
 * step has a byte-array form and a file-path form whose native calls end in 2, and a handle is
 * closed with the form that created it. decode2Pic opens, decodes frame 0 and closes in one call.
 * Failures come back as nonzero codes, with 2 used for argument and setup errors.
 */
package com.tencent.sharpP;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

public class SharpPDecoder {
    static {
        // A load failure is only printed, so the class still loads and the first native call then
        // throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("SharpPDec");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds one frame filled by the native decode: pOutBuf holds dstWidth*dstHeight pixels, and
     * delayTime holds that frame's delay.
     */
    public class SharpPOutFrame {
        int[] pOutBuf;
        int bufsize;
        int fmt;
        int delayTime;
        int dstWidth, dstHeight;
    }

    public class SharpPFeature {
        int version;
        int headerSize;
        int width, height;
        int imageMode;
        int colorCount;
        int frameCount;
        int level;
        int layerNum;
    }
    
    private static final String TAG = "SharpPDecoder";

    private int mhDec;
    private SharpPOutFrame sharpPOutFrame;
    private SharpPFeature mFeatureInfo;
    protected native int ParseHeader(byte[] sharpPData, SharpPFeature featureInfo);
    protected native int ParseHeader2(String sharpPFile, SharpPFeature featureInfo);
    
    /**
     * Must run before any decode or getWidth/getHeight call, since those use the sharpPOutFrame
     * and mFeatureInfo set here. A nonzero native result is returned as is, without allocating a
     * new frame. A failed size check or an OutOfMemoryError gives 2.
     */
    int parseHeader(byte[] sharpPData, float scale) {
        if (sharpPData == null || sharpPData.length == 0) {
            return 2;
        }
        mFeatureInfo = new SharpPFeature();
        int ret = ParseHeader(sharpPData, mFeatureInfo);
        if (ret == 0) {
            if (!isValidOutSize(mFeatureInfo, scale)) {
                return 2;
            }
            try {
                initOutFrame(mFeatureInfo, scale);
            } catch (OutOfMemoryError e) {
                sharpPOutFrame = null;
                return 2;
            }
        }
        return ret;
    }
    
    int parseHeader(String path, float scale) {
        if (TextUtils.isEmpty(path)) {
            return 2;
        }
        mFeatureInfo = new SharpPFeature();
        int ret = ParseHeader2(path, mFeatureInfo);
        if (ret == 0) {
            if (!isValidOutSize(mFeatureInfo, scale)) {
                return 2;
            }
            try {
                initOutFrame(mFeatureInfo, scale);
            } catch (OutOfMemoryError e) {
                sharpPOutFrame = null;
                return 2;
            }
        }
        return ret;
    }

    /**
     * The scaled size truncates toward zero: width 200 and height 100 at scale 1.5 give 300*150 =
     * 45000 pixels, which is accepted. A scale small enough to make either side 0 is rejected, as
     * is a product above Integer.MAX_VALUE, which the long multiplication detects before the int
     * array is sized.
     */
    private static boolean isValidOutSize(SharpPFeature featureInfo, float scale) {
        int w;
        int h;
        if (scale > 0) {
            w = (int)(featureInfo.width * scale);
            h = (int)(featureInfo.height * scale);
        } else {
            w = featureInfo.width;
            h = featureInfo.height;
        }
        return w > 0 && h > 0 && (long) w * h <= Integer.MAX_VALUE;
    }
    
    private void initOutFrame(SharpPFeature featureInfo, float scale) {
        sharpPOutFrame = new SharpPOutFrame();
        if (scale > 0) {
            sharpPOutFrame.dstWidth = (int)(featureInfo.width * scale);
            sharpPOutFrame.dstHeight = (int)(featureInfo.height * scale);
        } else {
            sharpPOutFrame.dstWidth = featureInfo.width;
            sharpPOutFrame.dstHeight = featureInfo.height;
        }
        // One int per pixel; isValidOutSize has already kept this product within int range.
        sharpPOutFrame.pOutBuf = new int[sharpPOutFrame.dstWidth * sharpPOutFrame.dstHeight];
        sharpPOutFrame.fmt = 4;
    }
    
    public int getSharpPType() {
        return mFeatureInfo.imageMode;
    }
    
    public int getWidth(){
        return sharpPOutFrame.dstWidth;
    }
    public int getHeight(){
        return sharpPOutFrame.dstHeight;
    }
    
    int getFrameCount() {
        return mFeatureInfo.frameCount;
    }

    protected native int GetVersion();

	public int getVersion() {
		return GetVersion();
	}
	
    protected native byte[] GetAdditionalInfo(int hDec,byte[] sharpPData,int key);
    
    public byte[] getAddtionalInfo(byte[] sharpPData,int key){
    	return GetAdditionalInfo(mhDec,sharpPData,key);
    }
    
    protected native byte[] GetAdditionalInfo2(int hDec, int key);
    
    public byte[] getAddtionalInfo2(int key){
    	return GetAdditionalInfo2(mhDec, key);
    }
    
    protected native int CreateDecoder(byte[] sharpPData);
    protected native int CreateDecoder2(String sharpPFile);

    /**
     * A native handle of 0 means creation failed, and it is reported as 2.
     */
    int startDecode(byte[] sharpPData){
        if(sharpPData == null || sharpPData.length == 0){
            return 2;
        }
        mhDec = CreateDecoder(sharpPData);
        if(mhDec == 0)
            return 2;

        return 0;
    }

    int startDecode(String sharpPFile) {
        if (TextUtils.isEmpty(sharpPFile)) {
            return 2;
        }
        mhDec = CreateDecoder2(sharpPFile);

        if (mhDec == 0)
            return 2;

        return 0;
    }

    protected native void CloseDecoder(int hDec);
    protected native void CloseDecoder2(int hDec);
    
    /**
     * Pairs with startDecode(byte[]), and resets mhDec to 0 so the stale handle is not reused.
     */
    void closeDecode() {
        CloseDecoder(mhDec);
        mhDec = 0;
    }
    void closeDecode2() {
        CloseDecoder2(mhDec);
        mhDec = 0;
    }
    
    protected native int DecodeImage(int hDec, byte[] sharpPData, int key, SharpPOutFrame out);
    protected native int DecodeImage2(int hDec, int key, SharpPOutFrame out);

    protected native int DecodeImageToBitmap(int hDec, byte[] sharpPData, int key, Bitmap bitmap, Integer out);
    protected native int DecodeImageToBitmap2(int hDec, int key, Bitmap bitmap, Integer out);

    /**
     * Decodes frame index into sharpPOutFrame, then copies it with stride dstWidth into the
     * bitmap's top-left corner, so the bitmap must be at least dstWidth by dstHeight. The frame's
     * delay is returned through delayTime[0]. On a native error the code is returned, and neither
     * the bitmap nor the delay is touched.
     */
    int decodeOneFrame(byte[] sharpPData, int index, Bitmap bitmap,int [] delayTime){
        if(sharpPData == null || sharpPData.length == 0)
            return 2;
        if(bitmap == null)
            return 2;
        if (delayTime == null) {
            return 2;
        }
        int decRet = DecodeImage(mhDec, sharpPData, index, sharpPOutFrame);
        if (decRet != 0) {
            Log.e(TAG, "decodeOneFrame fail: " + decRet);
            return decRet;
        }
        delayTime[0] = sharpPOutFrame.delayTime;
        bitmap.setPixels(sharpPOutFrame.pOutBuf, 0, sharpPOutFrame.dstWidth, 0, 0,
                sharpPOutFrame.dstWidth, sharpPOutFrame.dstHeight);
        return 0;
    }

    /**
     * Path form of decodeOneFrame; it reads from the handle that startDecode(String) opened.
     */
    int decodeOneFrame2(int index, Bitmap bitmap,int [] delayTime){
        if(bitmap == null)
            return 2;
        if (delayTime == null) {
            return 2;
        }
        int decRet = DecodeImage2(mhDec, index, sharpPOutFrame);
        if (decRet != 0) {
            Log.e(TAG, "decodeOneFrame2 fail: " + decRet);
            return decRet;
        }
        bitmap.setPixels(sharpPOutFrame.pOutBuf, 0, sharpPOutFrame.dstWidth, 0, 0,
                sharpPOutFrame.dstWidth, sharpPOutFrame.dstHeight);
        delayTime[0] = sharpPOutFrame.delayTime;
        return 0;
    }
    
    protected native int GetDelayTime(int hDec, byte[] sharpPData, int index);
    protected native int GetDelayTime2(int hDec, int index);

    public int getDelayTime(byte[] sharpPData,int index){
        return GetDelayTime(mhDec, sharpPData, index);
    }

    public int getDelayTime2(int index){
        return GetDelayTime2(mhDec, index);
    }


    /**
     * Decodes only frame 0, with a decoder opened into mhDec and closed within this call. Every
     * early failure after creation closes the handle before returning.
     */
    int decode2Pic(byte[] sharpPData, Bitmap bitmap) {
        if(sharpPData == null || sharpPData.length == 0)
            return 2;

        mhDec = CreateDecoder(sharpPData);
        if(mhDec == 0)
            return 2;
        if(bitmap == null){
            closeDecode();
            return 2;
        }
        
        int decRet = DecodeImage(mhDec, sharpPData, 0, sharpPOutFrame);
        if(decRet != 0){
            closeDecode();
            return decRet;
        }
        bitmap.setPixels(sharpPOutFrame.pOutBuf, 0, sharpPOutFrame.dstWidth, 0, 0,
                sharpPOutFrame.dstWidth, sharpPOutFrame.dstHeight);
        CloseDecoder(mhDec);
        mhDec = 0;
        return 0;
    }

    int decode2Pic(String sharpPFile, Bitmap bitmap) {
        if (TextUtils.isEmpty(sharpPFile)) {
            return 2;
        }

        mhDec = CreateDecoder2(sharpPFile);

        if (mhDec == 0)
            return 2;
        if (bitmap == null) {
            closeDecode2();
            return 2;
        }

        int decRet = DecodeImage2(mhDec, 0, sharpPOutFrame);
        if(decRet != 0){
            closeDecode2();
            return decRet;
        }
        bitmap.setPixels(sharpPOutFrame.pOutBuf, 0, sharpPOutFrame.dstWidth, 0, 0,
                sharpPOutFrame.dstWidth, sharpPOutFrame.dstHeight);
        CloseDecoder2(mhDec);
        mhDec = 0;
        return 0;
    }

}
