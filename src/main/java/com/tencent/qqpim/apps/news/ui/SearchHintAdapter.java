/*
 * Adapter for a search suggestion list that stacks two sources into one ListView: the hint
 * entries, then one title row, then the history entries. Each position is compared with
 * hintList.size(): lower positions are hints, the equal position is the title, and higher
 * positions are history entries shifted by toHistoryIndex. Both lists are held by reference, so
 * callers change them and then notify the adapter. Deleting a history row is handed to an
 * OnDeleteClickListener with its history index. The first bound history row logs and reports an
 * exposure count once per adapter.
 */
package com.tencent.qqpim.apps.news.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.belnonor.apps.news.object.NewsTagEntry;
import com.tencent.wscl.wslib.platform.FileLog;
import app.report2.SoftUseUploadController;

import java.util.List;

public class SearchHintAdapter extends BaseAdapter {

	private List<NewsTagEntry> hintList;
	private List<NewsTagEntry> historyList;
	private Context context;
	
	private Boolean exposureReported = false;

	public SearchHintAdapter(List<NewsTagEntry> hintList, List<NewsTagEntry> historyList, Context context) {
		this.hintList = hintList;
		this.historyList = historyList;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The +1 is the history title row, which is counted even when history is empty. With 3
		// hints and 2 history entries the count is 6.
		return hintList.size() + 1 + historyList.size();
	}

	@Override
	public Object getItem(int position) {
		switch (getItemViewType(position)) {
		case 0:
			return hintList.get(position);
		case 1:
			return historyList.get(toHistoryIndex(position));
		case 2:
			return null;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * position为listview的index，转为history的index
	 */
	private int toHistoryIndex(int position) {
		// Example with 3 hints: ListView position 4 gives history index 0, and position 5 gives 1.
		return position - hintList.size() - 1;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// With 3 hints, positions 0–2 are type 0, position 3 is the title (type 2), and positions
		// 4 onward are type 1. These match the 3 types from getViewTypeCount, so recycled views
		// stay within their own type.
		if (position < hintList.size()) {
			return 0;
		} else if (position > hintList.size()) {
			return 1;
		} else {
			return 2;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		switch (getItemViewType(position)) {
		//提示
		case 0: {
			HintViewHolder holder = null;
			if (convertView == null) {
				view = LayoutInflater.from(context).inflate(R.layout.news_search_hint_item, null);
				holder = new HintViewHolder();
				holder.hintText = (TextView) view.findViewById(R.id.news_search_hint_item_hint);
				holder.actionButton = (TextView) view.findViewById(R.id.news_search_hint_item_btn);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (HintViewHolder) view.getTag();
			}
			holder.hintText.setText(hintList.get(position).key);
			holder.actionButton.setBackgroundResource(R.drawable.syncinit_arrow);
		}
			break;
		//历史提示
		case 1: {
			// The flag lives in the adapter, so scrolling or rebinding does not repeat the report;
			// a new adapter instance reports again.
			if(!exposureReported){
				FileLog.logInfo("SearchHintAdapter","featureID : _EMID_BelnoNor_News_Search_History_Search_Exposed");
				SoftUseUploadController.reportCount(33198,false);
				exposureReported = true;
			}
			HintViewHolder holder = null;
			if (convertView == null) {
				view = LayoutInflater.from(context).inflate(R.layout.news_local_search_hint_item, null);
				holder = new HintViewHolder();
				holder.hintText = (TextView) view.findViewById(R.id.news_local_search_hint_item_hint);
				holder.actionButton = (TextView) view.findViewById(R.id.news_local_search_hint_item_btn);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (HintViewHolder) view.getTag();
			}

			holder.hintText.setText(historyList.get(position - hintList.size() - 1).key);
			holder.actionButton.setBackgroundResource(R.drawable.item_delete);
			// A new listener is attached on every bind and replaces the one left from the recycled
			// view's earlier position. It reads deleteListener at click time, so a listener set
			// after binding still receives clicks.
			holder.actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (deleteListener == null) {
						return;
					}
					deleteListener.onDeleteClick(toHistoryIndex(position));
				}
			});
		}
			break;
		//历史记录标题
		case 2: {
			// The title row is inflated fresh on every call, and convertView is not reused.
			view = LayoutInflater.from(context).inflate(R.layout.news_local_search_hint_title, null);
			view.setClickable(false);

			// 如果历史搜索记录列表为空，则隐藏此项
			if (historyList.size() == 0) {
				// The row still takes a position in getCount, so it is hidden rather than removed.
				view.setVisibility(View.GONE);
			}
		}
			break;
		}

		return view;
	}

	class HintViewHolder {
		TextView hintText;
		TextView actionButton;
	}

	private OnDeleteClickListener deleteListener;

	public interface OnDeleteClickListener {
		public void onDeleteClick(int position);
	}

	public void setOnDeleteClickListener(OnDeleteClickListener listener) {
		this.deleteListener = listener;
	}
}
