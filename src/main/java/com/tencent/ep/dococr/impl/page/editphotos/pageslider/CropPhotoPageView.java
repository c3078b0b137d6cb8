/*
 * Shows one scanned photo in a crop image view and picks the bitmap from the edit action: the
 * original for crop actions, the filtered one for save actions and the preview for viewing. Crop
 * actions make the view editable and seed a crop frame from the photo's four corner coordinates.
 * Each change to the frame is then forwarded to the listener set through
 * setOnCropFrameChangeListener. Save and view actions show the bitmap read-only, and a missing
 * bitmap shows a placeholder colour with editing off.
 */
package com.tencent.ep.dococr.impl.page.editphotos.pageslider;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.FrameLayout;

import com.tencent.ep.dococr.impl.scan.ScanPhotosModel;
import com.tencent.ep.dococr.impl.view.components.EditPhotoCropImageView;

import editmode.EditPhotoMode;
import appcontext.AppContextHolder;
import com.tencent.belnonor.R;

public class CropPhotoPageView extends FrameLayout {
    /**
     * Corners arrive as (x, y) pairs in the order top-left, top-right, bottom-left, bottom-right.
     */
    public interface CropFrameChangeListener {
        void onCropFrameChanged(Pair<Double, Double> pair, Pair<Double, Double> pair2, Pair<Double, Double> pair3, Pair<Double, Double> pair4);
    }

    private EditPhotoCropImageView cropImageView;
    /**
     * May be null; the forwarding callback reads this field at each change, so a listener set
     * after showPhoto still receives later frame changes.
     */
    private CropFrameChangeListener cropFrameListener;

    public void setOnCropFrameChangeListener(CropFrameChangeListener listener) {
        this.cropFrameListener = listener;
    }

    public CropPhotoPageView(Context context) {
        this(context, null);
    }

    public CropPhotoPageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * findViews must run after inflation so that the crop image view exists when showPhoto is
     * called.
     */
    public CropPhotoPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(AppContextHolder.getInstance().getContext(), attrs, defStyleAttr);
        AppContextHolder.getInstance().getLayoutInflater().inflate(R.layout.CROP_PHOTO_PAGE, this, true);
        findViews();
    }

    public void showPhoto(ScanPhotosModel.PhotoData photoData, EditPhotoMode.EditAction actionType) {
        Bitmap bitmap;
        // A null photo leaves whatever the view showed before.
        if (photoData == null) {
            return;
        }
        switch (actionType) {
            case CROP_MULTIPLE:
            case COMPLEMENT_CROP_MULTIPLE:
                bitmap = photoData.getOriginalBitmap();
                break;
            case SAVE_MULTIPLE:
            case COMPLEMENT_SAVE_MULTIPLE:
                bitmap = photoData.getFilteredBitmap();
                break;
            case VIEW_MULTIPLE:
                bitmap = photoData.getPreviewBitmap();
                break;
            // Any other action yields no bitmap and so drops into the placeholder branch below.
            default:
                bitmap = null;
                break;
        }
        // Editing and the frame are switched off so that the placeholder cannot be cropped.
        if (bitmap == null) {
            this.cropImageView.setIsCanEdit(false);
            this.cropImageView.setIsShowCropFrame(false);
            this.cropImageView.setImageResource(R.color.PLACEHOLDER);
            return;
        }
        // The crop branch reads the corners from this frame without a null check, so a photo shown
        // for cropping needs a frame.
        ScanPhotosModel.Frame frame = photoData.getFrame();
        switch (actionType) {
            case COMPLEMENT_CROP_MULTIPLE:
            case CROP_MULTIPLE:
                this.cropImageView.setIsCanEdit(true);
                this.cropImageView.setIsShowCropFrame(true);
                ScanPhotosModel.Coordinate topLeft = frame.getTopLeft();
                ScanPhotosModel.Coordinate topRight = frame.getTopRight();
                ScanPhotosModel.Coordinate bottomLeft = frame.getBottomLeft();
                ScanPhotosModel.Coordinate bottomRight = frame.getBottomRight();
                // Coordinates are passed flattened as x then y for top-left, top-right,
                // bottom-left and bottom-right.
                this.cropImageView.setImageBitmapAndCropRect(bitmap, topLeft.getX(), topLeft.getY(), topRight.getX(), topRight.getY(), bottomLeft.getX(), bottomLeft.getY(), bottomRight.getX(), bottomRight.getY());
                // Each crop display installs a new callback on the image view; it forwards only
                // while cropFrameListener is non-null.
                this.cropImageView.setCropListener(new EditPhotoCropImageView.CropListener() {
                    @Override
                    public void onCropChanged(Pair<Double, Double> topLeft2, Pair<Double, Double> topRight2, Pair<Double, Double> bottomLeft2, Pair<Double, Double> bottomRight2) {
                        if (CropPhotoPageView.this.cropFrameListener != null) {
                            CropPhotoPageView.this.cropFrameListener.onCropFrameChanged(topLeft2, topRight2, bottomLeft2, bottomRight2);
                        }
                    }
                });
                return;
            case SAVE_MULTIPLE:
            case COMPLEMENT_SAVE_MULTIPLE:
            case VIEW_MULTIPLE:
                // Save and view actions show the image without a crop frame and without editing.
                this.cropImageView.setIsCanEdit(false);
                this.cropImageView.setIsShowCropFrame(false);
                this.cropImageView.setImageBitmap(bitmap);
                return;
            default:
                return;
        }
    }

    private void findViews() {
        this.cropImageView = (EditPhotoCropImageView) findViewById(R.id.CROP_IMAGE_VIEW);
    }
}
