/*
 * Bridges Java to the epocr_core native library for image filtering and document-corner detection.
 * The constructor creates a native instance from a config path and prepares a TfPreprocessor.
 * findImageRectangle first runs the model on the input and passes both bitmaps to the V3 native
 * search, falling back to the V2 search on the input alone. The lock guards only the creation and
 * freeing of the native handle; the detection calls read nativeHandle without it, and finalize
 * frees the native instance when the object is collected.
 */
package com.tencent.ep.dococr.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;

import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

/**
 * JNI EMOCR 检测器
 * 包含边缘检测、图像增强
 */
public class EMOCRDetector {

	// 模型初始化标示
	private boolean initialized;
	
	// tf模型预测器
	private TfPreprocessor preprocessor;
	
	static {
		System.loadLibrary("epocr_core");
	}
	// 同步锁对象。
	private final Object lock = new Object();
	// Native 对象（通过 {@link #nativeInit(String)} 创建，通过
	// {@link #nativeDestroy(long)} 销毁）。
	private long nativeHandle;

	/**
	 * initialized is true only for a positive handle, and the preprocessor is set up with init
	 * before prepare whatever that outcome.
	 */
	public EMOCRDetector(String configPath, Context context) {
		preprocessor = new TfPreprocessor();
		synchronized (lock) {
			nativeHandle = nativeInit(configPath);
			initialized = nativeHandle > 0;
			preprocessor.init(context);
			preprocessor.prepare();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			synchronized (lock) {
				// Zeroing the handle after destroy keeps the native instance from being freed
				// twice.
				if (nativeHandle > 0) {
					nativeDestroy(nativeHandle);
					nativeHandle = 0;
					initialized = false;
				}
			}
		} finally {
			super.finalize();
		}
	}

	public Bitmap filterImage(int iFilterType, Bitmap input, float fMix) {
		if (input == null) {
			return null;
		}
		// The mix value is divided by 100, so 50 reaches native code as 0.5, and the output uses
		// the input's bitmap config.
		DetectorResult result = nativeImageFilter(iFilterType, input, fMix / 100.f, input.getConfig());
		if (!result.isResultValid()) {
			return input;
		}
		
		return result.getResult();
	}

	public ArrayList<Point> findImageRectangle(Bitmap input, Bitmap.Config output_config, int iUseMode) {
		Logger.i("EMOCRDetector findImageRectangle start");
		Long st = System.currentTimeMillis();
		Bitmap tfBitmap = preprocessor.predict(input);
		Long tftime = System.currentTimeMillis();
		DetectorResult result = null;
		if (tfBitmap != null) {
			result = nativeFindImageRectangleV3(nativeHandle, input, tfBitmap);
			Long ed = System.currentTimeMillis();
			Logger.d("EMOCRDetector tf time" + (tftime - st) + " " + (ed - tftime));
			Logger.i("EMOCRDetector total " + (ed - st));
			// V3 is accepted on return code 0 alone, without checking the bitmap, and the list may
			// be null if no corners were reported.
			if (result.getRetCode() == 0) {
				return result.getTargetRectPointList();
			}
		}
		// Fall back to detection without the tf model output
		result = nativeFindImageRectangleV2(nativeHandle, input, input.getConfig());
		// The fallback must pass the full validity check, including a non-empty bitmap, before its
		// points are returned.
		if (!result.isResultValid()) {
			return null;
		}
		return result.getTargetRectPointList();
	}

	/**
	 * Native方法 启动Trace
	 * 
	 * @param enableTraceFile
	 *            是否启动TraceFile方式
	 * @param tag
	 * @param traceFileName
	 */
	private native void setTrace(boolean enableTraceFile, String tag,
			String traceFileName);

	/**
	 * 根据配置文件路径 初始 DocOCR模型
	 * 
	 * @param configPath
	 * @return native 实例
	 */
	private native long nativeInit(String configPath);

	/**
	 * Native方法 反初始化 DocOCR
	 * 
	 * @param handle
	 */
	private native void nativeDestroy(long handle);

	/**
	 * 检测图像
	 * 
	 * @param handle
	 *            native 实例
	 * @param input
	 *            输入图片
	 * @param iUseMode
	 *            边缘检测的模式
	 * @param assume_width
	 *            输出图片的宽度
	 * @param assume_height
	 *            输出图片的高度
	 */
	private native DetectorResult nativeDetectImage(long handle, Bitmap input,
			int iUseMode, int assume_width, int assume_height, RectF max_bound, Bitmap.Config output_config);

	private native DetectorResult nativeFindImageRectangle(Bitmap input, Bitmap.Config output_config, int iUseMode);

	private native DetectorResult nativeFindImageRectangleV2(long handle, Bitmap input, Bitmap.Config output_config);

	private native DetectorResult nativeFindImageRectangleV3(long handle, Bitmap input, Bitmap tfBitmap);
	
	private native DetectorResult nativeImageFilter(int iFilterType, Bitmap input, float fMix, Bitmap.Config output_config);

}
