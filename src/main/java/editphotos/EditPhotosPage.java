package editphotos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ep.dococr.api.config.IPageService;
import com.tencent.ep.dococr.api.lifecycle.ILifeCycle;
import com.tencent.ep.dococr.impl.scan.ScanPhotosModel;
import com.tencent.ep.dococr.impl.view.components.EditPhotoCropImageView;
import com.tencent.ep.dococr.impl.view.dialog.FilterDialog;

import bitmap.BitmapCache;
import initializer.AppInitializer;
import session.PageSession;
import util.FilterConfig;

import java.util.List;

/**
 * The edit page of a scan: each photo with its crop frame (the four corners are dragged on the
 * picture), turning, removing; "完成" cuts every photo to its frame (the quadrilateral is
 * straightened to a rectangle), turns it and hands the pages on to the save page.
 */
public class EditPhotosPage extends FrameLayout implements ILifeCycle {

    private final Activity activity;
    private final EditPhotoCropImageView cropView;
    private final TextView indexText;
    private int current;

    public EditPhotosPage(Activity activity) {
        super(activity);
        this.activity = activity;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        indexText = new TextView(activity);
        indexText.setGravity(Gravity.CENTER);
        root.addView(indexText);
        cropView = new EditPhotoCropImageView(activity);
        cropView.setIsCanEdit(true);
        cropView.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
        cropView.setCropListener(this::onCropChanged);
        root.addView(cropView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout bar = new LinearLayout(activity);
        addButton(bar, "上一张", v -> show(current - 1));
        addButton(bar, "下一张", v -> show(current + 1));
        addButton(bar, "左转", v -> turnLeft());
        addButton(bar, "滤镜", v -> chooseFilter());
        addButton(bar, "删除", v -> removeCurrent());
        addButton(bar, "完成", v -> finishEditing());
        root.addView(bar);
        addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void addButton(LinearLayout bar, String text, OnClickListener listener) {
        Button button = new Button(activity);
        button.setText(text);
        button.setOnClickListener(listener);
        bar.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    private List<ScanPhotosModel.PhotoData> photos() {
        return PageSession.getInstance().getPhotosModel().getPhotos();
    }

    private void show(int index) {
        List<ScanPhotosModel.PhotoData> photos = photos();
        if (photos.isEmpty()) {
            indexText.setText("没有照片");
            cropView.setImageBitmap(null);
            return;
        }
        current = Math.max(0, Math.min(index, photos.size() - 1));
        ScanPhotosModel.PhotoData data = photos.get(current);
        indexText.setText((current + 1) + "/" + photos.size());
        ScanPhotosModel.Frame frame = data.getFrame();
        if (!frame.isComplete()) {
            data.resetFrame();
            frame = data.getFrame();
        }
        cropView.setImageBitmapAndCropRect(BitmapCache.load(data.getRawPath()),
                frame.getTopLeft().getX(), frame.getTopLeft().getY(),
                frame.getTopRight().getX(), frame.getTopRight().getY(),
                frame.getBottomLeft().getX(), frame.getBottomLeft().getY(),
                frame.getBottomRight().getX(), frame.getBottomRight().getY());
    }

    /** The corners come back in the photo's pixels. */
    private void onCropChanged(Pair<Double, Double> topLeft, Pair<Double, Double> topRight,
                               Pair<Double, Double> bottomLeft, Pair<Double, Double> bottomRight) {
        if (photos().isEmpty()) {
            return;
        }
        ScanPhotosModel.Frame frame = new ScanPhotosModel.Frame();
        frame.setTopLeft(new ScanPhotosModel.Coordinate(topLeft.first, topLeft.second));
        frame.setTopRight(new ScanPhotosModel.Coordinate(topRight.first, topRight.second));
        frame.setBottomLeft(new ScanPhotosModel.Coordinate(bottomLeft.first, bottomLeft.second));
        frame.setBottomRight(new ScanPhotosModel.Coordinate(bottomRight.first, bottomRight.second));
        photos().get(current).setFrame(frame);
    }

    private void turnLeft() {
        if (!photos().isEmpty()) {
            photos().get(current).rotate(270);
        }
    }

    /** The filter the current page keeps (applying it to the pixels is the native engine's work). */
    private void chooseFilter() {
        if (photos().isEmpty()) {
            return;
        }
        final ScanPhotosModel.PhotoData data = photos().get(current);
        FilterDialog dialog = new FilterDialog(activity, FilterConfig.getInstance().getFilterItems());
        dialog.setOnFilterListener(item -> {
            data.getFilter().setType(item.getType());
            indexText.setText((current + 1) + "/" + photos().size() + "  " + data.getFilter().getLabel());
        });
        dialog.show();
    }

    private void removeCurrent() {
        List<ScanPhotosModel.PhotoData> photos = photos();
        if (photos.isEmpty()) {
            return;
        }
        photos.remove(current).clearAllBitmaps();
        show(current);
    }

    private void finishEditing() {
        List<ScanPhotosModel.PhotoData> photos = photos();
        if (photos.isEmpty()) {
            return;
        }
        for (ScanPhotosModel.PhotoData data : photos) {
            crop(data);
        }
        AppInitializer.getService().pageService.jumpPage(activity, IPageService.PageId.SAVE_PAGE, null, -1);
        activity.finish();
    }

    /**
     * Cuts the photo to its frame: the four corners are mapped onto a rectangle as wide as the
     * frame's longer top/bottom edge and as high as its longer side, then turned by the photo's
     * rotation. The result is kept as the photo's cropped image and shown image.
     */
    public static Bitmap crop(ScanPhotosModel.PhotoData data) {
        Bitmap raw = BitmapCache.load(data.getRawPath());
        if (raw == null) {
            return null;
        }
        ScanPhotosModel.Frame frame = data.getFrame();
        if (!frame.isComplete()) {
            data.resetFrame();
            frame = data.getFrame();
        }
        float[] src = {
                (float) frame.getTopLeft().getX(), (float) frame.getTopLeft().getY(),
                (float) frame.getTopRight().getX(), (float) frame.getTopRight().getY(),
                (float) frame.getBottomRight().getX(), (float) frame.getBottomRight().getY(),
                (float) frame.getBottomLeft().getX(), (float) frame.getBottomLeft().getY()};
        int width = (int) Math.round(Math.max(Math.hypot(src[2] - src[0], src[3] - src[1]),
                Math.hypot(src[4] - src[6], src[5] - src[7])));
        int height = (int) Math.round(Math.max(Math.hypot(src[6] - src[0], src[7] - src[1]),
                Math.hypot(src[4] - src[2], src[5] - src[3])));
        if (width <= 0 || height <= 0) {
            return null;
        }
        float[] dst = {0, 0, width, 0, width, height, 0, height};
        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(src, 0, dst, 0, 4);
        Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(cropped).drawBitmap(raw, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        if (data.getRotation() != 0) {
            Matrix turn = new Matrix();
            turn.postRotate(data.getRotation());
            cropped = Bitmap.createBitmap(cropped, 0, 0, width, height, turn, true);
        }
        data.setCroppedPath(BitmapCache.save(cropped));
        data.cacheBitmap(cropped);
        return cropped;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        show(0);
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
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
