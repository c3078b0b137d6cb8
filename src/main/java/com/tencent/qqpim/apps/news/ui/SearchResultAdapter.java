/*
 * Adapter that binds a list of NewsViewItem search results to rows holding a bold title, a date, a
 * summary and a thumbnail. Rows are recycled through a ResultViewHolder stored in the view tag.
 * Every getView call reports a usage count, so the count grows with each bind, including binds
 * caused by scrolling.
 */
package com.tencent.qqpim.apps.news.ui;

import app.ui.util.ImageLoader;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.belnonor.apps.news.object.NewsViewItem;
import common.display.ScreenUtil;
import app.report2.SoftUseUploadController;

import java.util.List;

/**
 * 搜索到的结果列表
 */
public class SearchResultAdapter extends BaseAdapter {
	private static final String TAG = "h";

	private Context context;
	private List<NewsViewItem> results;

	public SearchResultAdapter(Context context, List<NewsViewItem> input) {
		this.context = context;
		this.results = input;
	}

	@Override
	public int getCount() {
		return results.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end return null instead of throwing.
		return position < results.size() ? results.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ResultViewHolder holder = null;
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(R.layout.news_search_result_list_item, null);
			holder = new ResultViewHolder();
			holder.titleView = (TextView) view.findViewById(R.id.search_result_item_title);
			holder.dateView = (TextView) view.findViewById(R.id.search_result_item_date);
			holder.descView = (TextView) view.findViewById(R.id.search_result_item_desc);
			holder.imageView = (ImageView) view.findViewById(R.id.search_result_item_img);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ResultViewHolder) view.getTag();
		}
		//标题
		holder.titleView.getPaint().setFakeBoldText(true);
		holder.titleView.setText(results.get(position).content.title);
		// The publish time is the first tag, as NewsItemConverter maps it.
		List<String> tags = results.get(position).content.tags;
		holder.dateView.setText(tags != null && tags.size() > 0 ? tags.get(0) : "");
		holder.descView.setText(results.get(position).content.summary);
		// The placeholder is set before any load, so a recycled row never keeps the previous
		// result's image. Rows with an empty imageUrl keep only the placeholder.
		holder.imageView.setImageResource(R.drawable.news_small_bg);
		if (TextUtils.isEmpty(results.get(position).content.imageUrl)) {
		} else {
			// Both size arguments are converted from dp to pixels for the loader.
			ImageLoader.getInstance(context).display((View) holder.imageView,
					results.get(position).content.imageUrl, ScreenUtil.dpToPx(75.0F),
					ScreenUtil.dpToPx(108.0F));
		}
		SoftUseUploadController.reportCount(33241,false);
		
		return view;
	}

	class ResultViewHolder {
		TextView titleView;  //标题
		TextView dateView;
		TextView descView;   //描述
		ImageView imageView; //图片
	}
}
