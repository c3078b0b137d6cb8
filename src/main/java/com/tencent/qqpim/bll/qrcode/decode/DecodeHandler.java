/*
 * Drives a scan loop on the thread that owns this handler, linking the camera, a background decode
 * thread and the scanning activity. The constructor starts the decode thread and camera preview,
 * then requests the first frame. A failed decode asks for another frame, while a success hands the
 * text and optional bitmap to the activity. A three-value state gates restarts and autofocus, so
 * frame requests and focus cycles run only while previewing. quitSynchronously ends the loop by
 * stopping preview, asking the decode thread to quit and dropping pending results.
 */
package com.tencent.qqpim.bll.qrcode.decode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.tencent.qqpim.R;
import com.tencent.qrcode.camera.CameraManager;
import com.tencent.qqpim.bll.qrcode.camera.ViewfinderResultCallback;
import com.tencent.qqpim.ui.util.ToastUtil;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.Collection;

public final class DecodeHandler extends Handler {

	private static final String TAG = DecodeHandler.class.getSimpleName();

	private final CameraActivity activity;
	private final DecodeThread decodeThread;
	private State state;
	private final CameraManager cameraManager;

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	public DecodeHandler(CameraActivity activity,
			Collection<BarcodeFormat> decodeFormats, String characterSet,
			CameraManager cameraManager) {
		this.activity = activity;
		decodeThread = new DecodeThread(activity, decodeFormats, characterSet,
				new ViewfinderResultCallback(activity.getViewfinderView()));
		decodeThread.start();
		// Starting in SUCCESS lets the restartPreview call below pass its guard and issue the
		// first frame request.
		state = State.SUCCESS;

		this.cameraManager = cameraManager;
		cameraManager.startPreview();
		restartPreview();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case R.id.restart_preview:
			Logger.i(TAG, "Got restart preview message");
			restartPreview();
			break;
		case R.id.decode_succeeded:
			Logger.i(TAG, "Got decode succeeded message");
			state = State.SUCCESS;
			Bundle bundle = message.getData();
			Bitmap barcode = bundle == null ? null : (Bitmap) bundle
					.getParcelable("barcode_bitmap");
			this.activity.onCodeScanned((String) message.obj, barcode);
			break;
		case R.id.decode_failed:
			state = State.PREVIEW;
			// Each failure requests exactly one new frame for the decode thread, keeping a
			// one-frame-at-a-time loop going.
			cameraManager.requestPreviewFrame(decodeThread.getHandler(),
					R.id.decode);
			break;
		case R.id.return_scan_result:
			Logger.i(TAG, "Got return scan result message");
			activity.setResult(Activity.RESULT_OK, (Intent) message.obj);
			activity.finish();
			break;
		case R.id.launch_product_query:
			Logger.i(TAG, "Got product query message");
			String url = (String) message.obj;
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			activity.startActivity(intent);
			break;
		case R.id.auto_focus:
			// Autofocus re-arms itself on each callback, but only in PREVIEW, so the cycle stops
			// after a success or quit.
			if (state == State.PREVIEW) {
				cameraManager.requestAutoFocus(this, R.id.auto_focus);
			}
			break;
		case R.id.so_failed:
			Logger.i(TAG, "Got decode succeeded message");
			ToastUtil.showToast(
					activity.getResources().getString(
							R.string.transfer_scan_error), Toast.LENGTH_LONG);
			break;
		}
	}

	public void quitSynchronously() {
		state = State.DONE;
		cameraManager.stopPreview();
		Message quit = Message.obtain(decodeThread.getHandler(), R.id.quit);
		quit.sendToTarget();
		try {
			// Wait at most half a second
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// continue
		}

		// Be absolutely sure we don't send any queued up messages
		removeMessages(R.id.decode_succeeded);
		// Dropping queued results keeps a late decode from reaching the finishing activity or
		// requesting frames after preview stopped.
		removeMessages(R.id.decode_failed);
	}

	public void restartPreview() {
		// Repeated calls while already previewing send no duplicate frame or focus requests.
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			cameraManager.requestPreviewFrame(decodeThread.getHandler(),
					R.id.decode);
			cameraManager.requestAutoFocus(this, R.id.auto_focus);
			activity.drawViewfinder();
		}
	}
}
