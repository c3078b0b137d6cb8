/*
 * Binds DownloadItem entries to grid cells that show an icon, the app name and a status line. Each
 * cell reuses its ViewHolder from the view tag and keeps its list position under a second tag key,
 * which the click handler reads to find the item it passes to ItemClickListener. The icon is
 * fetched by URL through ImageLoader at the size given in the icon's layout params, and bindItem
 * turns the item's status into the name and description texts.
 */
package com.tencent.belnonor.apps.dskdownloadshortcut.ui;

import app.ui.util.ImageLoader;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;

import java.util.List;

import app.util3.SizeFormatter;

public class DownloadItemAdapter extends BaseAdapter {
	private Context context;
	private List<DownloadItem> items;
	private ItemClickListener listener;

	public DownloadItemAdapter(Context c, List<DownloadItem> list, ItemClickListener listener) {
		this.context = c;
		this.items = list;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no cells instead of failing.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_dsk_gridview_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.name = (TextView) convertView.findViewById(R.id.appname);
			holder.description = (TextView) convertView.findViewById(R.id.des);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The position is stored on the view under its own tag key so the ViewHolder tag stays
		// intact. The click handler reads it back when the click happens and looks up the item
		// then.
		convertView.setTag(R.id.tag_obterel_view_holder, position);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int pos = (Integer) view.getTag(R.id.tag_obterel_view_holder);
				if (listener != null) {
					listener.onItemClick(items.get(pos));
				}
			}
		});

		DownloadItem downloadItem = items.get(position);
		// Shows the default app icon before the loader is asked for the item's image, so a reused
		// cell does not keep the icon it had before.
		holder.icon.setImageResource(android.R.drawable.sym_def_app_icon);
		Point size = getImageSize(holder.icon);
		ImageLoader.getInstance(context.getApplicationContext())
				.display((View) holder.icon, downloadItem.downloadUrl, size.x, size.y);

		bindItem(holder, downloadItem);
		return convertView;
	}

	public static class ViewHolder {
		public ImageView icon;
		public TextView name;
		public TextView description;
	}

	/**
	 * The description colour is reset on every bind because the FINISH case sets a different
	 * colour, and cells are reused for other items.
	 */
	public void bindItem(ViewHolder item, DownloadItem info) {
		// 初始化描述字体颜色
		item.description.setTextColor(context.getResources().getColor(R.color.timemachine_half_transparent));

		switch (info.status) {
		case NORMAL:
			item.name.setText(info.appName);
			item.description.setText(context.getString(R.string.obterel_download_continue));
			break;
		case WIFI_WAITING:
			item.name.setText(info.appName);
			item.description.setText(context.getString(R.string.obterel_smart_download_wait_wifi));
			break;
		case WAITING:
			item.name.setText(info.appName);
			item.description.setText(context.getString(R.string.obterel_waiting_download));
			break;
		case START:
		case RUNNING:
			item.name.setText(info.appName);
			// Both sizes are divided by 1024 before formatting, so a fileSize of 2048 and a
			// downloadedSize of 1024 pass 2 and 1. The two formatted values are joined with a
			// slash in the order formatSizes returns them.
			List<String> sizes = SizeFormatter.formatSizes(info.fileSize / 1024L, info.downloadedSize / 1024L);
			item.description.setText(sizes.get(0) + "/" + sizes.get(1));
			break;
		case PAUSE:
			// A paused item whose position field is 3 shows the same wait-for-Wi-Fi text as
			// WIFI_WAITING. Any other paused item shows the click-to-continue text.
			if (info.position == 3) {
				item.name.setText(info.appName);
				item.description.setText(context.getString(R.string.obterel_smart_download_wait_wifi));
			} else {
				item.name.setText(info.appName);
				item.description.setText(context.getString(R.string.obterel_click_to_continue_download));
			}
			break;
		case FINISH:
			item.name.setText(info.appName);
			item.description.setText(context.getString(R.string.dsk_click_to_install));
			item.description.setTextColor(context.getResources().getColor(R.color.dsk_install_color));
			break;
		case FAIL:
			item.name.setText(info.appName);
			item.description.setText(context.getString(R.string.obterel_download_fail));
			break;
		case INSTALLING:
			item.name.setText(info.appName);
			item.description.setText(context.getString(R.string.obterel_installing));
			break;
		case INSTALL_FAIL:
			item.name.setText(info.appName);
			item.description.setText(context.getString(R.string.obterel_had_download));
			break;
		case INSTALL_SUCCESS:
			item.name.setText(info.appName);
			item.description.setText(context.getString(R.string.obterel_open));
			break;
		default:
			break;
		}
	}

	// 取布局参数中的宽高作为图片尺寸，负值按0处理
	protected Point getImageSize(View view) {
		// MATCH_PARENT and WRAP_CONTENT are negative, so they become 0; a 48 by WRAP_CONTENT icon
		// gives (48, 0).
		int width = 0;
		int height = 0;

		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params != null) {
			width = params.width < 0 ? 0 : params.width;
			height = params.height < 0 ? 0 : params.height;
		}

		return new Point(width, height);
	}

	public interface ItemClickListener {
		void onItemClick(DownloadItem item);
	}

}
