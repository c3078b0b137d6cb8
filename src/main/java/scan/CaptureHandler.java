package scan;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.tencent.t4p.oldphone.OldScanActivity;
import com.tencent.transfer.ui.CodeCaptureActivity;
import com.tencent.belnonor.R;
import com.tencent.qqpim.bll.qrcode.camera.ViewfinderResultCallback;
import com.tencent.qrcode.camera.CameraManager;
import com.tencent.qrcode.camera.PlanarYUVLuminanceSource;
import com.tencent.qrcode.camera.ViewfinderView;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;

/**
 * The scan loop of the transfer's CodeCaptureActivity and the t4p OldScanActivity: preview frames
 * are decoded with zxing on a thread of their own, one after another, until a code is read; the
 * result goes to the activity (OldScanActivity takes its text), and scanning rests until
 * restartPreview.
 */
public final class CaptureHandler extends Handler {

    private final Activity activity;
    private final ViewfinderView viewfinder;
    private final CameraManager cameraManager;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private final MultiFormatReader reader;
    private boolean previewing = false;

    public CaptureHandler(Activity activity, Vector<BarcodeFormat> decodeFormats, String characterSet,
                   CameraManager cameraManager) {
        this.activity = activity;
        this.viewfinder = activity instanceof OldScanActivity ? ((OldScanActivity) activity).getViewfinderView()
                : ((CodeCaptureActivity) activity).getViewfinder();
        this.cameraManager = cameraManager;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        } else {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK,
                new ViewfinderResultCallback(viewfinder));
        reader = new MultiFormatReader();
        reader.setHints(hints);

        decodeThread = new HandlerThread("TRANSFER_DECODE");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == R.id.decode) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };
        cameraManager.startPreview();
        restartPreview();
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == R.id.decode_succeeded) {
            previewing = false;
            if (activity instanceof OldScanActivity) {
                ((OldScanActivity) activity).handleDecode(((Result) msg.obj).getText());
            } else {
                ((CodeCaptureActivity) activity).handleDecodeResult((Result) msg.obj);
            }
        } else if (msg.what == R.id.decode_failed) {
            if (previewing) {
                cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
            }
        } else if (msg.what == R.id.auto_focus) {
            if (previewing) {
                cameraManager.requestAutoFocus(this, R.id.auto_focus);
            }
        }
    }

    /**
     * Scans again after a code was read.
     */
    public void restartPreview() {
        if (!previewing) {
            previewing = true;
            cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
            cameraManager.requestAutoFocus(this, R.id.auto_focus);
            viewfinder.clearResultBitmap();
        }
    }

    /**
     * Stops scanning and ends the decode thread; results still on their way are dropped.
     */
    public void quit() {
        previewing = false;
        cameraManager.stopPreview();
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    /**
     * Decodes one preview frame, turned to portrait as the preview shows it.
     */
    private void decode(byte[] data, int width, int height) {
        byte[] rotated = new byte[data.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        Result result = null;
        try {
            PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(rotated, height, width);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // no code in this frame
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            reader.reset();
        }
        if (result != null) {
            Message.obtain(this, R.id.decode_succeeded, result).sendToTarget();
        } else {
            Message.obtain(this, R.id.decode_failed).sendToTarget();
        }
    }
}
