/*
 * Decodes camera preview frames into QR text on the looper thread that owns this handler. A decode
 * message carries the frame bytes, with width in arg1 and height in arg2. The frame is rotated,
 * turned into a PreviewFrame by the activity, processed by ImgProcessScan and scanned by
 * QbarNative. The outcome goes to the activity's decode handler as decode_succeeded with the text
 * or decode_failed, or as so_failed when the native libraries did not load. A quit message
 * releases native state and stops the looper.
 */
package com.tencent.qqpim.bll.qrcode.decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.zxing.DecodeHintType;
import com.tencent.imageboost.ImgProcessScan;
import com.tencent.qbar.QbarNative;
import com.tencent.qqpim.R;
import com.tencent.qqpim.bll.qrcode.camera.PreviewFrame;

import java.util.Map;

final class DecodeHandler2 extends Handler {
	private static final String TAG = DecodeHandler2.class.getSimpleName();
	private final CameraActivity activity;
	private boolean running = true;
	/**
	 * Set once in the constructor, and every native call is guarded by it.
	 */
	private boolean nativeReady = false;
	private final com.google.zxing.MultiFormatReader reader = new com.google.zxing.MultiFormatReader();

	DecodeHandler2(CameraActivity activity, Map<DecodeHintType, Object> hints) {
		reader.setHints(hints);
		this.activity = activity;
		// initQbar calls into the loaded code, so native setup follows only a successful load.
		nativeReady = loadLibraries();
		if (nativeReady) {
			initQbar();
		}
	}

	private boolean loadLibraries() {
		boolean ret = true;
		try {
			System.loadLibrary("QrMod");
			System.loadLibrary("ImgProcessScan");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
			ret = false;
			com.tencent.feedback.eup.b_2.a(Thread.currentThread(), e, null, null);
		}
		return ret;
	}

	private void initQbar() {
		QbarNative.Init(2, 0, "ANY", "UTF-8");
		int[] readers = {2};
		QbarNative.SetReaders(readers, readers.length);
	}

	@Override
	public void handleMessage(Message message) {
		// After quit, later messages are dropped instead of touching released native state.
		if (!running) {
			return;
		}
		switch (message.what) {
		case R.id.decode:
			if (!nativeReady) {
				Handler handler = activity.getDecodeHandler();
				if (handler != null) Message.obtain(handler, R.id.so_failed).sendToTarget();
			} else {
				decodeFrame((byte[]) message.obj, message.arg1, message.arg2);
			}
			break;
		case R.id.quit:
			if (nativeReady) {
				QbarNative.Release();
				ImgProcessScan.a();
			}
			running = false;
			// handleMessage runs on this handler's thread, so myLooper is that thread's looper and
			// its loop ends here.
			Looper.myLooper().quit();
			break;
		}
	}

	private void decodeFrame(byte[] data, int width, int height) {
		byte[] buf = null;
		try {
			// Catching Throwable also covers OutOfMemoryError on a large frame, turning it into a
			// decode failure instead of ending the thread.
			buf = new byte[data.length];
		} catch (Throwable e) {
			e.printStackTrace();
			sendDecodeFailed();
			return;
		}
		// Rotate the frame by 90 degrees clockwise.
		for (int i = 0; i < height; ++i) {
			for (int j = 0; j < width; ++j) {
				// Row i, column j moves to row j, column height-1-i of a height-wide image. For
				// width 4 and height 2, pixel (0,0) lands at index 1. Only width*height bytes are
				// written, and the rest of buf stays zero.
				buf[j * height + height - i - 1] = data[i * width + j];
			}
		}
		PreviewFrame source = null;
		try {
			// Width and height are swapped because the rotated image is height wide and width
			// tall.
			source = activity.getPreviewFrame(buf, height, width);
		} catch (Exception e) {
			e.printStackTrace();
			sendDecodeFailed();
			return;
		}

		int processRet = -1;
		byte[] outYuv = null;
		int outW = 0;
		int outH = 0;
		if (source != null) {
			byte[] buf2 = source.getData();
			if (buf2 == null) { 
				sendDecodeFailed();
				return;
			}
			outW = source.getWidth();
			outH = source.getHeight();
			// Sized for a 4:2:0 YUV image of outW by outH; 640 by 480 gives 460800 bytes.
			outYuv = new byte[outW * outH * 3 / 2];

			processRet = ImgProcessScan.a(outYuv, buf2, outW, outH, 1, outW, 1, outH, 0, 0);
		}

		// A processing result other than 1, including the -1 left when there is no PreviewFrame,
		// counts as failure.
		if (processRet != 1) {
			sendDecodeFailed();
		} else {
			int ret = 0;
			if (outYuv != null) {
				// Only the leading outW*outH bytes, the luminance plane, go to the scanner.
				byte[] luma = new byte[outW * outH];
				System.arraycopy(outYuv, 0, luma, 0, luma.length);
				ret = QbarNative.ScanImage(luma, outW, outH, 0);
			}
			if (ret != 1) {
				sendDecodeFailed();
			} else {
				StringBuilder b = new StringBuilder();
				StringBuilder str = new StringBuilder();
				// Success needs a return of 1 and non-empty text in str; the other builder is not
				// read.
				if (1 == QbarNative.a(b, str) && !TextUtils.isEmpty(str.toString()))
					sendDecodeSucceeded(str.toString());
				else {
					sendDecodeFailed();
				}
			}
		}
	}

	/**
	 * Both senders skip silently when the activity has no decode handler.
	 */
	private void sendDecodeSucceeded(String str) {
		Handler handler = activity.getDecodeHandler();
		if (handler != null) {
			Message.obtain(handler, R.id.decode_succeeded, str).sendToTarget();
		}
	}

	private void sendDecodeFailed() {
		Handler handler = activity.getDecodeHandler();
		if (handler != null) {
			Message.obtain(handler, R.id.decode_failed).sendToTarget();
		}
	}
}
