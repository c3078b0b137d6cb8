/*
 * Feeds a list of SoftItem2 downloads to an Android adapter view, one row per entry. getView
 * inflates a row once, caches its child views in a ViewHolder stored as the row's tag, starts the
 * icon load, then calls bindItem, which sets the texts, button style and progress bar from the
 * item's state. Each row's buttons carry the row position as a tag, so clicks reach the
 * OnItemActionListener as onActionClick or onDeleteClick with that position. The list is kept by
 * reference as passed to the constructor.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.adapters;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.qqpim.apps.obterel.download.model.SoftItem2;
import com.tencent.qqpim.ui.util.ImageDisplayer;
import com.tencent.belnonor.ui.util.SizeFormatter;

import java.util.List;

/**
 * @ClassName: SoftItemAdapter
 * @Description: 用于显示待下载列表适配器
 */
public class SoftItemAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows and read strings and colors, and its application context is handed to
	 * ImageDisplayer.
	 */
	private Context context;

	/**
	 * May be null, in which case getCount reports zero rows.
	 */
	private List<SoftItem2> items;
	
	/**
	 * May be null; the click handlers then do nothing.
	 */
	private OnItemActionListener listener;

	public SoftItemAdapter(Context context, List<SoftItem2> items,OnItemActionListener listener) {
		this.context = context;
		this.items = items;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A null list or a position at or past the end yields null instead of throwing.
		return items != null && position < items.size() ? items.get(position)
				: null;
	}

	@Override
	public long getItemId(int id) {
		// The row id is just the position, so an item's id changes when items before it are added
		// or removed.
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null convertView means no recycled row is available, so one is inflated and its
		// children are looked up once; otherwise the holder saved in the tag is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.obterel_manage_item_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.obterel_manage_center_del);
			viewHolder.desc = (TextView) convertView.findViewById(R.id.obterel_manage_center_des);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.obterel_manage_center_icon);
			viewHolder.name = (TextView) convertView.findViewById(R.id.obterel_manage_center_name);
			viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.obterel_manage_center_progressbar);
			viewHolder.buttonLayout = convertView.findViewById(R.id.obterel_manage_center_btn_layout);
			viewHolder.button = (Button) convertView.findViewById(R.id.obterel_manage_center_btn);
			// Keeping the holder on the row lets later binds of this row skip findViewById.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		SoftItem2 item = items.get(position);
		if (item != null) {
			//set tag
			viewHolder.button.setTag(position);
			viewHolder.deleteButton.setTag(position);
			viewHolder.buttonLayout.setTag(position);
			//图标
			//设置默认图标
			viewHolder.icon.setImageResource(android.R.drawable.sym_def_app_icon);
			// The default icon is set first so a recycled row does not keep the previous item's
			// image; a load is started only when versionName is non-empty, sized from the icon's
			// layout params.
			if (!TextUtils.isEmpty(item.versionName)) {
				Point containerSize = measureImage(viewHolder.icon);
				ImageDisplayer.getInstance(context.getApplicationContext()).displayImage(
						viewHolder.icon, item.versionName,
						containerSize.x, containerSize.y);
			}
			bindItem(viewHolder, item);
			//设置点击事件
			viewHolder.button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						Integer position = (Integer)v.getTag();
						listener.onActionClick(position);
					}
				}
			});
			//设置点击事件
			viewHolder.deleteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						Integer position = (Integer)v.getTag();
						listener.onDeleteClick(position);
					}
				}
			});
			// The surrounding layout fires the same onActionClick as the button, so a tap on
			// either reaches the same callback.
			viewHolder.buttonLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						Integer position = (Integer)v.getTag();
						listener.onActionClick(position);
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * 根据不同状态设置相应view
	 * @param viewHolder
	 * @param item
	 */
	public void bindItem(ViewHolder viewHolder, SoftItem2 item) {
		// Each case sets the name, description, button text, background and text color, and
		// progress visibility; the default case changes nothing, so a recycled row keeps its
		// earlier contents for any state not listed.
		switch (item.state) {
		case NORMAL: {
			viewHolder.name.setText(item.title);
			// Shifting right by 10 divides by 1024; for example, totalSize 5242880 gives 5120,
			// which is what formatKilobytes receives.
			viewHolder.desc.setText(SizeFormatter.formatKilobytes(item.totalSize >> 10));
			viewHolder.button.setText(context.getString(R.string.obterel_download_continue));
			viewHolder.button.setBackgroundResource(R.color.obterel_button_backgroundcolor);
			viewHolder.button.setTextColor(0xFFFFFFFF);
			viewHolder.progressBar.setVisibility(View.GONE);
			break;
		}
		case WAITING: {
			viewHolder.name.setText(item.title);
			viewHolder.desc.setText(context.getString(R.string.obterel_waiting_download));
			viewHolder.button.setText(context.getString(R.string.obterel_download_downloading));
			viewHolder.button.setBackgroundResource(R.color.obterel_button_backgroundcolor);
			viewHolder.button.setTextColor(0xFFFFFFFF);
			// errorCode is used as the progress value here and in the other states that show the
			// progress bar.
			viewHolder.progressBar.setProgress(item.errorCode);
			viewHolder.progressBar.setVisibility(View.VISIBLE);
			break;
		}
		// START has an empty body and falls through to RUNNING, so both states render the same
		// way.
		case START: {
		} //start not break
		case RUNNING: {
			viewHolder.name.setText(item.title);
			String totalLength = SizeFormatter.formatKilobytes(item.totalSize >> 10);
			// The formatted total minus its last two characters is parsed as a number and scaled
			// by errorCode as a percent; for example, a total of "20.0MB" with errorCode 37 gives
			// 20.0 * 37 / 100 = 7.4.
			float currentLength = Float.valueOf(totalLength.substring(0,totalLength.length()-2)) * (float)item.errorCode/(float)100.0;
			// This rounds to one decimal place; for example, 7.46 becomes 74.6, then 75, then 7.5,
			// so the description reads like "7.5/20.0MB".
			float cl = (float)Math.round(currentLength*10)/(float)10.0;
			viewHolder.desc.setText(cl+"/"+totalLength);
			viewHolder.button.setText(context.getString(R.string.obterel_download_downloading));
			viewHolder.button.setBackgroundResource(R.color.obterel_button_backgroundcolor);
			viewHolder.button.setTextColor(0xFFFFFFFF);
			viewHolder.progressBar.setProgress(item.errorCode);
			viewHolder.progressBar.setVisibility(View.VISIBLE);
			break;
		}
		case PAUSE: {
			viewHolder.name.setText(item.title);
			viewHolder.desc.setText(context.getString(R.string.obterel_click_to_continue_download));
			viewHolder.button.setText(context.getString(R.string.obterel_download_continue));
			viewHolder.button.setBackgroundResource(R.color.obterel_button_backgroundcolor);
			viewHolder.button.setTextColor(0xFFFFFFFF);
			viewHolder.progressBar.setProgress(item.errorCode);
			viewHolder.progressBar.setVisibility(View.VISIBLE);
			break;
		}
		// FINISH has an empty body and falls through to ROOT_INSTALL, so both show a downloaded
		// row with an install button and no progress bar.
		case FINISH: {
		} //finish not break
		case ROOT_INSTALL: {
			viewHolder.name.setText(item.title);
			viewHolder.desc.setText(context.getString(R.string.obterel_had_download));
			viewHolder.button.setText(context.getString(R.string.obterel_install));
			viewHolder.button.setBackgroundResource(R.drawable.obterel_button_borderbg);
			viewHolder.button.setTextColor(context.getResources().getColor(R.color.obterel_button_bordercolor));
			viewHolder.progressBar.setVisibility(View.GONE);
			break;
		}
		case FAIL: {
			viewHolder.name.setText(item.title);
			viewHolder.desc.setText(context.getString(R.string.obterel_download_fail));
			viewHolder.button.setText(context.getString(R.string.obterel_retry));
			//status: failed
			viewHolder.button.setTextColor(0xFFFFFFFF);
			viewHolder.button.setBackgroundResource(R.color.obterel_button_fail_bg);
			viewHolder.progressBar.setVisibility(View.GONE);
			break;
		}
		case INSTALLING: {
			viewHolder.name.setText(item.title);
			viewHolder.desc.setText(context.getString(R.string.obterel_installing));
			viewHolder.button.setText(context.getString(R.string.obterel_installing));
			// The disabled border style is only visual; the button keeps the click listener set in
			// getView, so taps still reach onActionClick.
			viewHolder.button.setBackgroundResource(R.drawable.obterel_button_disable_borderbg);
			viewHolder.button.setTextColor(context.getResources().getColor(R.color.obterel_button_disable));
			viewHolder.progressBar.setVisibility(View.GONE);
			break;
		}
		case INSTALL_FAIL: {
			viewHolder.name.setText(item.title);
			viewHolder.desc.setText(context.getString(R.string.obterel_had_download));
			viewHolder.button.setText(context.getString(R.string.obterel_download_continue));
			viewHolder.button.setBackgroundResource(R.drawable.obterel_button_borderbg);
			viewHolder.button.setTextColor(0xFFFFFFFF);
			viewHolder.progressBar.setVisibility(View.GONE);
			break;
		}
		case INSTALL_SUCCESS: {
			viewHolder.name.setText(item.title);
			viewHolder.desc.setText(context.getString(R.string.obterel_had_download));
			viewHolder.button.setText(context.getString(R.string.obterel_open));
			viewHolder.button.setBackgroundResource(R.drawable.obterel_button_borderbg);
			viewHolder.button.setTextColor(context.getResources().getColor(R.color.obterel_button_bordercolor));
			viewHolder.progressBar.setVisibility(View.GONE);
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Holds one row's child views; an instance lives in the row's tag and is filled only when the
	 * row is inflated.
	 */
	public static class ViewHolder {
		private ImageView icon;
		private TextView name;
		private TextView desc;
		private ImageView deleteButton;
		private ProgressBar progressBar;
		private Button button;
		private View buttonLayout;
	}

	/**
	 * Returns the icon's declared layout width and height, or 0 x 0 when it has no layout params.
	 * These values may be the negative MATCH_PARENT or WRAP_CONTENT constants rather than pixels,
	 * and they are passed to ImageDisplayer as they are.
	 */
	protected Point measureImage(ImageView iv) {
		int width = 0;
		int height = 0;
		LayoutParams params = iv.getLayoutParams();
		if (params != null) {
			width = params.width;
			height = params.height;
		}
		return new Point(width, height);
	}
	
	/**
	 * Receives row clicks by position: the action button and its layout both call onActionClick,
	 * and the delete icon calls onDeleteClick.
	 */
	public static interface OnItemActionListener{
		
		public void onActionClick(int position);
		
		public void onDeleteClick(int position);
		
	}
}
