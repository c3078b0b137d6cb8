/*
 * A horizontal pager of scanned photos with a "current of total" page indicator. bindPhotos builds
 * a PageSliderAdapter from the photos, action type and presenter, configures the ViewPager and
 * jumps to the start index. It also registers a page-change callback that forwards each selection
 * to the presenter and to an optional PageSelectedListener. Call setPresenter before bindPhotos,
 * since the adapter gets the presenter current at that moment. setPhotoPageList, refresh,
 * setSelectedIndex and setActionType all use the adapter, so they need bindPhotos first.
 */
package com.tencent.ep.dococr.impl.page.editphotos.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.tencent.ep.dococr.impl.page.editphotos.pageslider.PageSliderAdapter;
import com.tencent.ep.dococr.impl.scan.ScanPhotosModel;

import com.tencent.belnonor.R;
import appcontext.AppContextHolder;
import com.tencent.belnonor.common.account.vip.ui.DisplayUtil;
import fz.EditPhotoMode;
import ga.EditAreaPresenter;

import java.util.List;

public class EditPhotoPageSlider extends LinearLayout {

    private final Context context;
    private ViewPager viewPager;
    private TextView pageIndicator;
    private FrameLayout contentContainer;
    private PageSelectedListener pageSelectedListener;

    private PageSliderAdapter adapter;
    private EditAreaPresenter presenter;

    public EditPhotoPageSlider(@NonNull Context context) {
        this(context, null);
    }

    public EditPhotoPageSlider(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditPhotoPageSlider(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // The superclass gets the application context, while the field keeps the caller's context
        // for the adapter, dp conversion and strings.
        super(AppContextHolder.getInstance().getContext(), attrs, defStyleAttr);
        this.context = context;
        AppContextHolder.getInstance().getLayoutInflater().inflate(R.layout.editPhotoPageSlider, this, true);
        bindViews();
    }

    public void setOnPageSelectedListener(PageSelectedListener listener) {
        this.pageSelectedListener = listener;
    }

    public void setPresenter(EditAreaPresenter presenter) {
        this.presenter = presenter;
    }

    public void bindPhotos(List<ScanPhotosModel.PhotoData> photos, int index, EditPhotoMode.EditAction actionType) {
        // Each call builds a fresh adapter that replaces the previous one on the pager.
        adapter = new PageSliderAdapter(context, actionType, photos, presenter);
        viewPager.setAdapter(adapter);
        // Pages are separated by a 17 dp gap converted to pixels for this context.
        viewPager.setPageMargin(DisplayUtil.dpToPx(context, 17.0F));
        // Up to three pages on each side of the current one stay created.
        viewPager.setOffscreenPageLimit(3);
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(index);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only positions below the adapter's photo count reach the presenter, but the
                // listener is told of every position.
                if (position < adapter.getPhotoCount()) {
                    presenter.selectPage(position, true);
                }
                if (pageSelectedListener != null) {
                    pageSelectedListener.onPageSelected2(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The indicator is set here and in setSelectedIndex; swiping alone does not change its
        // text.
        updateIndicator(index);
        // An empty list hides the content but keeps its space, since INVISIBLE is used rather than
        // GONE.
        contentContainer.setVisibility(photos.size() == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    public void setPhotoPageList(List<ScanPhotosModel.PhotoData> photos) {
        adapter.setPhotos(photos);
        contentContainer.setVisibility(photos.size() == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public void setSelectedIndex(int index) {
        // Passing false jumps to the page without a smooth scroll.
        viewPager.setCurrentItem(index, false);
        updateIndicator(index);
    }

    public void setActionType(EditPhotoMode.EditAction actionType) {
        adapter.setActionType(actionType);
        adapter.notifyDataSetChanged();
    }

    private void bindViews() {
        viewPager = findViewById(R.id.pageSliderViewPager);
        pageIndicator = findViewById(R.id.pageSliderIndicator);
        contentContainer = findViewById(R.id.pageSliderContainer);
    }

    private void updateIndicator(int index) {
        int count = adapter.getPhotoCount();
        // For example, 5 photos at index 2 show 3 of 5, and an empty adapter shows 0 of 0 whatever
        // the index.
        int current = count == 0 ? 0 : Math.max(0, index + 1);
        pageIndicator.setText(context.getString(R.string.pageIndicatorFormat, current, count));
    }

    public interface PageSelectedListener {

        void onPageSelected2(int index);
    }

}
