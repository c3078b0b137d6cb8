/*
 * Shows a bitmap in an OcrView under a mask while OCR scanning runs. The scan ends only when a
 * minimum display delay has passed and a ready callback has been bound. startScanning clears two
 * flags and posts an 800 ms runnable on the main looper. Whichever comes second, the runnable or
 * bindReadyCallback, hides the mask, calls the ScanningListener's onStop and then fires onReady.
 * Detaching from the window cancels the pending runnable.
 */
package com.tencent.ep.dococr.impl.page.editphotos.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ep.dococr.impl.scan.ocrcrop.OcrView;

import com.tencent.belnonor.R;

import appcontext.AppContextHolder;

import contract.EditAreaContract;

public class EditPhotoOcrScanningView extends LinearLayout implements EditAreaContract.OcrScanningView {
	public interface ScanningListener {
		public void onStart();
		public void onStop();
	}

	public interface ReadyCallback {
		public void onReady();
	}

	private final Handler handler;
	private OcrView ocrView;
	private ScanningListener scanningListener;
	private ReadyCallback readyCallback;
	/**
	 * Set by the runnable once 800 ms have passed since the latest startScanning.
	 */
	private boolean delayFinished = false;
	/**
	 * Set by bindReadyCallback. startScanning clears both flags, so a callback kept from an
	 * earlier scan cannot end the new scan before it is bound again.
	 */
	private boolean callbackReady = false;

	public EditPhotoOcrScanningView(Context context) {
		this(context, null, 0);
	}

	public EditPhotoOcrScanningView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EditPhotoOcrScanningView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		AppContextHolder.getInstance().getLayoutInflater().inflate(R.layout.edit_photo_ocr_scanning_view, this, true);
		initViews();

		// delayedRunnable is a field initializer, so it already exists when this line runs; the
		// handler runs it on the main thread.
		handler = new Handler(Looper.getMainLooper());
	}

	public void setScanningListener(ScanningListener scanningListener) {
		this.scanningListener = scanningListener;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the delayed runnable from reaching the view and its callbacks after detach.
		handler.removeCallbacks(delayedRunnable);
	}



	//////////////////////////////// interface EditAreaContract.OcrScanningView //////////////////////////////
	@Override
	public void startScanning(Bitmap bitmap) {
		delayFinished = false;
		callbackReady = false;
		ocrView.setBitmap(bitmap);
		ocrView.showMask();
		// Removing first means a restart within 800 ms reschedules the single timer instead of
		// leaving two pending.
		handler.removeCallbacks(delayedRunnable);
		handler.postDelayed(delayedRunnable, 800);

		if (scanningListener != null) {
			scanningListener.onStart();
		}
	}

	@Override
	public void bindReadyCallback(ReadyCallback callback) {
		this.readyCallback = callback;
		callbackReady = true;
		// The delay already elapsed, so finish now. Like the runnable path, this also calls
		// onStop on the listener.
		if (delayFinished) {
			finishScanning();
			readyCallback.onReady();
		}
	}



	//////////////////////////////// public method //////////////////////////////
	public void finishScanning() {
		ocrView.hideMask();
		if (scanningListener != null) {
			scanningListener.onStop();
		}
	}



	//////////////////////////////// private method //////////////////////////////
	private void initViews() {
		ocrView = (OcrView) findViewById(R.id.ocr_view);
		TextView viewById = (TextView) findViewById(R.id.scanning_text);
		// Zero-offset shadow with an 11 px blur radius around the scanning text.
		viewById.setShadowLayer(11.0f, 0.0f, 0.0f, -16739073);
	}

	public Runnable delayedRunnable = new Runnable() {
		@Override
		public void run() {
			delayFinished = true;
			if (readyCallback != null && callbackReady) {
				finishScanning();
				readyCallback.onReady();
			}
		}
	};
}
