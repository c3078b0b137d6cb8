/*
 * Feeds a ViewPager from a prebuilt list of ImageViews that wraps a banner list with one extra
 * page at each end: the first page shows the last banner and the last page shows the first.
 * instantiateItem loads each page's image through ImageDisplayer and sets a click that reports the
 * banner index, not the page index, to PageClickListener. destroyItem detaches the view and drops
 * its bitmap.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.adapters;

import android.app.Activity;
import android.graphics.Point;
import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.ui.util.ImageDisplayer;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

	private List<ImageView> imageViews;
	private List<BaseItemInfo> items;
	private PageClickListener listener;
	
	private int pageWidth;
	private int pageHeight;
	
	public ImagePagerAdapter(Activity activity, List<ImageView> list, List<BaseItemInfo> banners, PageClickListener pageClickListener) {
		this.imageViews = list;
		this.items = banners;
		this.listener = pageClickListener;
		
		// 计算比例
		pageWidth = activity.getWindowManager().getDefaultDisplay().getWidth() - (int) activity.getResources().getDisplayMetrics().density * 20;
		pageHeight = (int) (pageWidth / 2.6153846f);
	}
	
	@Override
	public int getCount() {
		return imageViews.size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		ImageView imageView = imageViews.get(position);
		container.removeView(imageView);
		// The ImageView stays in imageViews for the next instantiateItem; only its bitmap is
		// cleared.
		imageView.setImageBitmap(null);
	}
	
	/**
	 * Page点击监听接口
	 */
	public interface PageClickListener {
		void onPageClicked(int pos);
	};
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imgView = imageViews.get(position);
		Point size = getLayoutSize(imgView);
		int imgWidth = size.x;
		int imgHeight = size.y;
		
		// Zero, or a negative layout size such as match_parent or wrap_content, falls back to the
		// computed page size.
		imgWidth = (imgWidth <= 0) ? pageWidth : imgWidth;
		imgHeight = (imgHeight <= 0) ? pageHeight : imgHeight;
		int banner_pos = 0;
		// With 3 banners and 5 views, page 0 maps to banner 2, pages 1 to 3 map to banners 0 to 2,
		// and page 4 maps to banner 0; items needs at least imageViews.size() - 2 entries.
		if (position == 0) {
			banner_pos = items.size() - 1;
			ImageDisplayer.getInstance(ContextHolder.context).displayImage(imageViews.get(position), items.get(items.size()-1).title, imgWidth, imgHeight);
		} else if (position == imageViews.size() - 1) {
			banner_pos = 0;
			ImageDisplayer.getInstance(ContextHolder.context).displayImage(imageViews.get(position), items.get(0).title, imgWidth, imgHeight);
		} else {
			banner_pos = position - 1;
			ImageDisplayer.getInstance(ContextHolder.context).displayImage(imageViews.get(position), items.get(position - 1).title, imgWidth, imgHeight);
		}
		container.addView(imageViews.get(position));
		final int clickIndex = banner_pos;
		imageViews.get(position).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onPageClicked(clickIndex);
				}
			}
		});
		return imageViews.get(position);
	}
	
	/**
	 * 获取view中真实的width和height，若未获取到，则设置为0 ,0
	 * @return Point
	 * */
	protected Point getLayoutSize(ImageView view) {
		int width = 0, height = 0;
		ViewGroup.LayoutParams param = view.getLayoutParams();
		if (param != null) {
			width = param.width;
			height = param.height;
		}
		return new Point(width, height);
	}
}
