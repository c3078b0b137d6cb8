/*
 * A rounded, framed item showing one scanned photo and its crop corners while it is being dragged.
 * setImageBitmapAndCropRect picks the image file from the edit action and loads it with Glide into
 * the crop image view. It then hands that view the frame's four corners and the photo size.
 */
package com.tencent.ep.dococr.impl.page.editphotos.list;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.tencent.ep.dococr.impl.scan.ScanPhotosModel;
import com.tencent.ep.dococr.impl.view.components.EditPhotoCropImageView;
import com.tencent.ep.dococr.impl.view.components.RoundStrokeFrameLayout;

import com.tencent.belnonor.R;
import appcontext.AppContextHolder;
import fz.EditPhotoMode;

import java.io.File;

public class EditPhotoDraggingItem extends RoundStrokeFrameLayout {

    private final Context context;
    private EditPhotoCropImageView cropImageView;

    public EditPhotoDraggingItem(@NonNull Context context) {
        this(context, null, 0);
    }

    public EditPhotoDraggingItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditPhotoDraggingItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        AppContextHolder.getInstance().getLayoutInflater().inflate(R.layout.editPhotoDraggingItem, this, true);
        initView();
    }

    private void initView() {
        cropImageView = findViewById(R.id.cropImageView);
        RoundStrokeFrameLayout borderFrame = findViewById(R.id.draggingItemBorder);
        // The dragging item's border frame is always shown in its active state.
        borderFrame.setActive(true);
    }

    public void setImageBitmapAndCropRect(ScanPhotosModel.PhotoData photo, EditPhotoMode.EditAction actionType) {
        // The path stays empty for actions not listed below, so the method then returns without
        // touching the view.
        String path = "";
        switch (actionType) {
            // Save actions show the display image without a crop frame; crop actions show the
            // cropped image with the frame.
            case SAVE_MULTIPLE:
            case COMPLEMENT_SAVE_MULTIPLE:
                path = photo.getDisplayPath();
                cropImageView.setIsShowCropFrame(false);
                break;
            case CROP_MULTIPLE:
            case COMPLEMENT_CROP_MULTIPLE:
                path = photo.getCroppedPath();
                cropImageView.setIsShowCropFrame(true);
                break;
            default:
                break;
        }
        // TextUtils.isEmpty also treats a null path as empty, so a photo without the chosen file
        // is skipped; a null actionType fails earlier in the switch.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        ScanPhotosModel.Frame frame = photo.getFrame();
        ScanPhotosModel.Coordinate topLeft = frame.getTopLeft();
        ScanPhotosModel.Coordinate topRight = frame.getTopRight();
        ScanPhotosModel.Coordinate bottomLeft = frame.getBottomLeft();
        ScanPhotosModel.Coordinate bottomRight = frame.getBottomRight();
        // Glide loads the file asynchronously, so the crop rectangle below is set right after the
        // request starts, not after the image arrives.
        Glide.with(context).load(Uri.fromFile(new File(path))).into(cropImageView);
        // Corners go in the order top-left, top-right, bottom-left, bottom-right, followed by the
        // photo's width and height.
        cropImageView.setImageCropRectAndBitmapNormSize(
                topLeft.getX(), topLeft.getY(),
                topRight.getX(), topRight.getY(),
                bottomLeft.getX(), bottomLeft.getY(),
                bottomRight.getX(), bottomRight.getY(),
                photo.getWidth(), photo.getHeight());
    }

}
