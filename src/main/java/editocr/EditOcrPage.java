package editocr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.ep.dococr.api.config.IPageService;
import com.tencent.ep.dococr.api.lifecycle.ILifeCycle;
import com.tencent.ep.dococr.core.protocol.Protocol.OCRField;
import com.tencent.ep.dococr.core.protocol.Protocol.OCRItem;
import com.tencent.ep.dococr.core.api.net.OCRRecognizeReq;
import com.tencent.ep.dococr.core.protocol.Protocol.OCRRecognizeResp;
import com.tencent.ep.dococr.impl.scan.ScanPhotosModel;
import com.tencent.ep.dococr.impl.view.components.EditPhotoCropImageView;
import com.tencent.ep.dococr.impl.view.components.dialog.LoadingDialog;
import com.tencent.belnonor.ui.dialog.DialogParams;

import bitmap.BitmapCache;
import camera.CameraPage;
import document.ScanDocument;
import editphotos.EditPhotosPage;
import executor.BackgroundExecutor;
import initializer.AppInitializer;
import ocrengine.OcrEngine;
import session.PageSession;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Picking out the text of a picture: the picture (taken in the scan's text mode, or handed in from
 * another app as OCR_WORD_PIC_URI) is framed, cut to the frame and sent to the OCR engine; the
 * text page shows what came back.
 */
public class EditOcrPage extends FrameLayout implements ILifeCycle {

    public static final String EXTRA_PIC_URI = "OCR_WORD_PIC_URI";
    public static final String EXTRA_TEXT = "OCR_TEXT";
    public static final String EXTRA_IMAGE = "OCR_IMAGE";

    private final Activity activity;
    private final EditPhotoCropImageView cropView;
    private final TextView stateText;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean recognizing;

    public EditOcrPage(Activity activity) {
        super(activity);
        this.activity = activity;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        stateText = new TextView(activity);
        root.addView(stateText);
        cropView = new EditPhotoCropImageView(activity);
        cropView.setIsCanEdit(true);
        cropView.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
        cropView.setCropListener(this::onCropChanged);
        root.addView(cropView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        Button button = new Button(activity);
        button.setText("识别文字");
        button.setOnClickListener(v -> recognize());
        root.addView(button);
        addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private ScanPhotosModel.PhotoData photo() {
        List<ScanPhotosModel.PhotoData> photos = PageSession.getInstance().getPhotosModel().getPhotos();
        return photos.isEmpty() ? null : photos.get(0);
    }

    private void load(Intent intent) {
        String uri = intent.getStringExtra(EXTRA_PIC_URI);
        if (uri != null) {
            PageSession.getInstance().clearPhotos();
            CameraPage.addPhoto(activity, Uri.parse(uri), ScanDocument.ScanType.TYPE_WORD);
        }
        ScanPhotosModel.PhotoData data = photo();
        if (data == null) {
            stateText.setText("图片读取失败");
            return;
        }
        stateText.setText("拖动四角框选文字区域");
        ScanPhotosModel.Frame frame = data.getFrame();
        cropView.setImageBitmapAndCropRect(BitmapCache.load(data.getRawPath()),
                frame.getTopLeft().getX(), frame.getTopLeft().getY(),
                frame.getTopRight().getX(), frame.getTopRight().getY(),
                frame.getBottomLeft().getX(), frame.getBottomLeft().getY(),
                frame.getBottomRight().getX(), frame.getBottomRight().getY());
    }

    private void onCropChanged(Pair<Double, Double> topLeft, Pair<Double, Double> topRight,
                               Pair<Double, Double> bottomLeft, Pair<Double, Double> bottomRight) {
        ScanPhotosModel.PhotoData data = photo();
        if (data == null) {
            return;
        }
        ScanPhotosModel.Frame frame = new ScanPhotosModel.Frame();
        frame.setTopLeft(new ScanPhotosModel.Coordinate(topLeft.first, topLeft.second));
        frame.setTopRight(new ScanPhotosModel.Coordinate(topRight.first, topRight.second));
        frame.setBottomLeft(new ScanPhotosModel.Coordinate(bottomLeft.first, bottomLeft.second));
        frame.setBottomRight(new ScanPhotosModel.Coordinate(bottomRight.first, bottomRight.second));
        data.setFrame(frame);
    }

    private void recognize() {
        final ScanPhotosModel.PhotoData data = photo();
        if (data == null || recognizing) {
            return;
        }
        recognizing = true;
        stateText.setText("正在识别…");
        DialogParams params = new DialogParams();
        params.message = "正在识别…";
        params.cancelable = false;
        final LoadingDialog loading = new LoadingDialog(activity, params);
        loading.show();
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap cropped = EditPhotosPage.crop(data);
                final String text = cropped == null ? null : recognize(cropped);
                final String image = data.getCroppedPath();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        recognizing = false;
                        loading.dismiss();
                        if (text == null) {
                            stateText.setText("识别失败，请重试");
                            Toast.makeText(activity, "识别失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_TEXT, text);
                        intent.putExtra(EXTRA_IMAGE, image);
                        AppInitializer.getService().pageService.jumpPage(activity, IPageService.PageId.OCR_DETAIL, intent, -1);
                        activity.finish();
                    }
                });
            }
        }, "dococr_recognize");
    }

    /** The text the engine finds in the picture, a line per item; null when it answers with an error. */
    static String recognize(Bitmap picture) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        byte[] bytes = jpeg.toByteArray();
        OCRRecognizeReq req = new OCRRecognizeReq(null, 0, 0, sha1(bytes), bytes, 0, "zh");
        OCRRecognizeResp resp = OcrEngine.recognize(req);
        if (resp == null || resp.retCode != 0) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        if (resp.dataEntry != null && resp.dataEntry.fieldData != null) {
            for (OCRField field : resp.dataEntry.fieldData) {
                if (field.items == null) {
                    continue;
                }
                for (OCRItem item : field.items) {
                    if (text.length() > 0) {
                        text.append('\n');
                    }
                    text.append(item.value);
                }
            }
        }
        return text.toString();
    }

    private static String sha1(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        load(activity.getIntent());
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onNewIntent(Intent intent) {
        load(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
