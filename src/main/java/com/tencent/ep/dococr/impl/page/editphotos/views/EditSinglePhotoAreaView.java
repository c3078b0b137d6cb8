/*
 * Shows one photo in an EditPhotoCropImageView, chosen by the edit action. Crop actions show an
 * editable crop frame over the cached cropped image, and save actions show the read-only filtered
 * result. setPhotos keeps the first photo of the list, sends crop changes to the presenter under
 * index 0, and draws the current mode. onPhotoSelected and onPhotoChanged only redraw it.
 * setPresenterToEditArea must be called before the first crop drag, because the crop listener
 * calls the presenter.
 */
package com.tencent.ep.dococr.impl.page.editphotos.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.FrameLayout;

import com.tencent.ep.dococr.impl.scan.ScanPhotosModel.Coordinate;
import com.tencent.ep.dococr.impl.scan.ScanPhotosModel.Frame;
import com.tencent.ep.dococr.impl.scan.ScanPhotosModel.PhotoData;
import com.tencent.ep.dococr.impl.view.components.EditPhotoCropImageView;

import com.tencent.belnonor.R;

import appcontext.AppContextHolder;

import imagecache.BitmapCache;

import contract.EditAreaContract;

import mode.EditPhotoMode.EditAction;
import mode.EditPhotoMode.EditMode;

import presentation.EditAreaPresenter;

import java.util.List;

public class EditSinglePhotoAreaView extends FrameLayout implements EditAreaContract.EditAreaView {
	private final Context context;
	private EditAreaPresenter presenter;
	private PhotoData currentPhoto;
	private EditPhotoCropImageView cropImageView;

	public EditSinglePhotoAreaView(Context context) {
		this(context, null);
	}

	public EditSinglePhotoAreaView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EditSinglePhotoAreaView(Context context, AttributeSet attrs, int defStyleAttr) {
		// The superclass is given the app-wide context from AppContextHolder, while the
		// constructor's context argument is kept in the field.
		super(AppContextHolder.getInstance().getContext(), attrs, defStyleAttr);
		this.context = context;
		initViews();
	}

	/**
	 * This view holds a single photo and no list, so this and the other list callbacks leave its
	 * state unchanged.
	 */
	@Override
	public void refreshPhotoList() {

	}

	@Override
	public void setPhotoList(List<PhotoData> photoDataList, boolean selectLastAdded) {

	}

	@Override
	public void setPhotos(List<PhotoData> photoDataList, EditMode editMode, EditAction editAction, int selectedIndex) {
		// An empty list returns before hasPhotos is set, so refreshEditMode does nothing until a
		// non-empty list arrives.
		if (photoDataList.size() == 0) {
			return;
		}
		hasPhotos = true;
		// Only the first element is used: given the list [a, b], this view shows a and ignores b.
		currentPhoto = photoDataList.get(0);

		cropImageView.setPadding(0, 0, 0, 0);
		cropImageView.setCropListener(new EditPhotoCropImageView.CropListener() {

			@Override
			public void onCropChanged(Pair<Double, Double> topLeft,
					Pair<Double, Double> topRight,
					Pair<Double, Double> bottomLeft,
					Pair<Double, Double> bottomRight) {
				// Corner changes are always reported for photo index 0, the single photo held
				// here.
				presenter.updateCropPoints(topLeft, topRight, bottomLeft, bottomRight, 0);
			}
		});

		refreshEditMode(editAction);
	}

	@Override
	public void resetPhotoList() {

	}

	@Override
	public void setPhotoListEditMode(EditMode editMode) {

	}

	@Override
	public void setPresenterToEditArea(EditAreaPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void setPhotoListSelectedIndex(int index) {

	}

	@Override
	public void insertPhotos(List<PhotoData> photoList, int posStart, int insertNum) {

	}

	@Override
	public void setPhotoDataListInsertPosition(int position) {

	}

	@Override
	public void onPhotoMoved(int photoListSelectedIndex, int endPoint) {

	}

	@Override
	public void onPhotoMoveFinished(int photoListSelectedIndex, int endPoint) {

	}

	@Override
	public void onPhotoSelected(int photoListSelectedIndex, EditAction editAction) {
		refreshEditMode(editAction);
	}

	@Override
	public void onPhotoChanged(int photoListSelectedIndex, EditAction editAction) {
		refreshEditMode(editAction);
	}

	///////////////////////////////// private method //////////////////////////////
	private void initViews() {
		AppContextHolder.getInstance().getLayoutInflater().inflate(R.layout.edit_single_photo_area_view, this, true);
		cropImageView = (EditPhotoCropImageView) findViewById(R.id.crop_image_view);
	}

	@Override
	public void refreshEditMode(EditAction editAction) {
		// Prevents drawing before setPhotos has stored a photo, when currentPhoto would still be
		// null.
		if (!hasPhotos) {
			return;
		}
		// Made visible first, so an action not matched below keeps the view showing its previous
		// image.
		cropImageView.setVisibility(VISIBLE);
		switch (editAction) {
			case CROP_SINGLE:
			case COMPLEMENT_CROP_SINGLE:
				// Crop mode reads the cropped path from BitmapCache; a cache miss hides the view
				// and skips the frame setup.
				Bitmap bitmap = BitmapCache.getBitmap(currentPhoto.getCroppedPath());
				if (bitmap == null) {
					cropImageView.setVisibility(GONE);
					return;
				}
				Frame frame = currentPhoto.getFrame();
				cropImageView.setIsCanEdit(true);
				cropImageView.setIsShowCropFrame(true);
				Coordinate topLeft = frame.getTopLeft();
				Coordinate topRight = frame.getTopRight();
				Coordinate bottomLeft = frame.getBottomLeft();
				Coordinate bottomRight = frame.getBottomRight();
				// Corners go in the order top-left, top-right, bottom-left, bottom-right, as x
				// then y, the same order in which onCropChanged reports them.
				cropImageView.setImageBitmapAndCropRect(bitmap,
						topLeft.getX(), topLeft.getY(),
						topRight.getX(), topRight.getY(),
						bottomLeft.getX(), bottomLeft.getY(),
						bottomRight.getX(), bottomRight.getY());
				break;
			case SAVE_SINGLE:
			case COMPLEMENT_SAVE_SINGLE:
				// Save mode turns off editing and the frame and shows the photo's filtered bitmap
				// instead of the cropped one.
				cropImageView.setIsCanEdit(false);
				cropImageView.setIsShowCropFrame(false);
				bitmap = currentPhoto.getFilteredBitmap();
				cropImageView.setImageBitmap(bitmap);
				break;
		}
	}

	@Override
	public void notifyPhotoChanged(int photoListSelectedIndex) {

	}

	/**
	 * Set to true once setPhotos receives a non-empty list; nothing in this class sets it back to
	 * false.
	 */
	private boolean hasPhotos = false;
}
