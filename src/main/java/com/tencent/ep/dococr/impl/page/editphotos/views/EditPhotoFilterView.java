/*
 * Shows one photo with a horizontal strip of filters, a strength slider and a confirm button, and
 * passes the user's choices to an EditAreaPresenter. A caller sets the presenter and then calls
 * bindPhotoFilter. That call loads the image with Glide, builds the filter list once and marks the
 * given filter. It then sets the title and expand toggle from the edit action and shows or hides
 * the slider. Releasing the slider, tapping a filter and pressing confirm each call the presenter,
 * so the presenter must be set before the user interacts.
 */
package com.tencent.ep.dococr.impl.page.editphotos.views;

import signature.DataBindable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.tencent.ep.dococr.impl.scan.ScanPhotosModel.Filter;
import com.tencent.ep.dococr.impl.scan.ScanPhotosModel.PhotoData;

import com.tencent.belnonor.R;

import appcontext.AppContextHolder;

import decoration.ItemSpacingDecoration;

import contract.EditAreaContract;

import adapter.FilterAdapter;

import mode.EditPhotoMode.EditAction;

import presentation.EditAreaPresenter;

import config.FilterConfig;

import java.io.File;
import java.util.List;

public class EditPhotoFilterView extends LinearLayout implements
		EditAreaContract.FilterView {

	private final Context context;
	private ImageView photoImage;
	private LinearLayout expandLayout;
	private TextView titleText;
	private ImageView expandIcon;
	private SeekBar seekBar;
	private EditAreaPresenter presenter;
	private FilterAdapter filterAdapter;
	/**
	 * Expanded or collapsed state of the multi-photo toggle; starts true, is flipped by the expand
	 * row's click, and is passed to applyFilter on confirm.
	 */
	private boolean filterListExpanded = true;
	/**
	 * Guards initFilterList so the RecyclerView setup and click listener are attached only on the
	 * first bind.
	 */
	private boolean adapterInitialized = false;

	public EditPhotoFilterView(Context context) {
		this(context, null);
	}

	public EditPhotoFilterView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EditPhotoFilterView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initViews();
	}

	public void setPresenter(EditAreaPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void bindPhotoFilter(PhotoData photoData, Filter filter,
			EditAction editAction) {
		loadPhoto(photoData);
		initFilterList(filter);
		switch (editAction) {
			case FILTER_SINGLE:
			case COMPLEMENT_FILTER_SINGLE:
				titleText.setText(R.string.filter_title_single);
				expandIcon.setVisibility(GONE);
				break;
			case FILTER_MULTIPLE:
			case COMPLEMENT_FILTER_MULTIPLE:
				titleText.setText(R.string.filter_title_multiple);
				expandIcon.setVisibility(VISIBLE);
				// Redraws the icon for the current state; the flag keeps its value across repeated
				// binds instead of resetting.
				setExpanded(filterListExpanded);
				// Each bind replaces the previous listener, so only one toggle handler is ever
				// attached.
				expandLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						setExpanded(!filterListExpanded);
					}
				});
				break;
		}
		updateSeekBar(filter);
	}

	@Override
	public void updateSeekBar(Filter filter) {
		// only filter type 2 has an adjustable strength
		if (filter.getType() == 2) {
			seekBar.setVisibility(VISIBLE);
			seekBar.setProgress(filter.getProgress());
		} else {
			seekBar.setVisibility(INVISIBLE);
		}
	}

	@Override
	public void setPhotoBitmap(Bitmap bitmap) {
		// A null bitmap hides the image instead of leaving the previous one on screen.
		if (bitmap == null) {
			photoImage.setVisibility(GONE);
		} else {
			photoImage.setVisibility(VISIBLE);
			photoImage.setImageBitmap(bitmap);
		}
	}

	public void loadPhoto(PhotoData photoData) {
		File file = new File(photoData.getDisplayPath());
		// A missing display file hides the image and skips the Glide request entirely.
		if (!file.exists()) {
			photoImage.setVisibility(GONE);
			return;
		}
		Uri uri = Uri.fromFile(file);
		photoImage.setVisibility(VISIBLE);
		RequestBuilder<Drawable> thumbRequest = Glide.with(context).load(uri);
		// The request's signature key is built from the rotation followed by the filter's string
		// form, tying the cached result to those values as well as to the file URI.
		thumbRequest.signature(new DataBindable(photoData.getRotation()
				+ photoData.getFilter().toString()));
		thumbRequest.override(Integer.MIN_VALUE, Integer.MIN_VALUE).into(photoImage);
	}

	public void setPresenterToFilterView(EditAreaPresenter presenter) {
		this.presenter = presenter;
	}

	//////////////////////////////// private method //////////////////////////////
	private void initViews() {
		AppContextHolder.getInstance().getLayoutInflater().inflate(R.layout.edit_photo_filter_view, this, true);

		photoImage = (ImageView) findViewById(R.id.photo_image);

		expandLayout = (LinearLayout) findViewById(R.id.expand_layout);
		titleText = (TextView) findViewById(R.id.title_text);
		expandIcon = (ImageView) findViewById(R.id.expand_icon);

		seekBar = (SeekBar) findViewById(R.id.seek_bar);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int i,
					boolean fromUser) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Progress is stored only on release, into the adapter's selected filter object,
				// which is then sent to the presenter again; with nothing selected the drag has no
				// effect.
				Filter filter = filterAdapter.getSelectedFilter();
				if (filter == null) {
					return;
				}
				filter.setProgress(seekBar.getProgress());
				presenter.selectFilter(filter);
			}
		});

		findViewById(R.id.filter_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Filter filter = filterAdapter.getSelectedFilter();
				if (filter == null) {
					return;
				}
				// In single-photo modes setExpanded is not called on bind, so the flag passed here
				// keeps whatever value it last had, initially true.
				presenter.applyFilter(filter, filterListExpanded);
			}
		});
	}

	private void initFilterList(Filter filter) {
		if (adapterInitialized == false) {
			adapterInitialized = true;

			LinearLayoutManager llm = new LinearLayoutManager(context);
			llm.setOrientation(LinearLayoutManager.HORIZONTAL);
			final RecyclerView filterList = (RecyclerView) findViewById(R.id.filter_list);
			filterList.setLayoutManager(llm);
			filterAdapter = new FilterAdapter(context);
			filterList.setAdapter(filterAdapter);
			filterList.addItemDecoration(new ItemSpacingDecoration(context,
					new Rect(4, 0, 0, 0), new Rect(0, 0, 6, 0)));

			RecyclerView.ItemAnimator itemAnimator = filterList
					.getItemAnimator();
			if (itemAnimator != null) {
				// A zero change duration makes selection changes redraw at once, with no
				// cross-fade on the changed items.
				itemAnimator.setChangeDuration(0);
			}
			filterAdapter.setOnFilterClickListener(new FilterAdapter.OnFilterClickListener() {
				@Override
				public void onFilterClick(View view, Filter filter) {
					presenter.selectFilter(filter);
					// Besides notifying the presenter, the tapped filter's type is stored under
					// SELECTED_FILTER_TYPE in FilterConfig.
					FilterConfig.getInstance().putInt("SELECTED_FILTER_TYPE", filter.getType());
				}
			});
		}
		if (filterAdapter != null) {
			// Selects the first adapter filter whose type matches. For example, types [0, 1, 2]
			// with filter type 2 give position 2, and a type not in the list falls back to
			// position 0.
			int activePosition = 0;
			List<Filter> filterList = filterAdapter.getFilters();
			for (int i = 0; i < filterList.size(); i++) {
				if (filterList.get(i).getType() == filter.getType()) {
					activePosition = i;
					break;
				}
			}
			filterAdapter.setSelectedPosition(activePosition);
		}

	}

	/**
	 * Stores the flag and swaps the icon; it does not show or hide the filter list itself.
	 */
	private void setExpanded(boolean expanded) {
		filterListExpanded = expanded;
		expandIcon.setImageDrawable(context.getResources().getDrawable(
				filterListExpanded ? R.drawable.ic_expanded : R.drawable.ic_collapsed));
	}
}
