/*
 * Binds a list of SyncInitParam entries into RecyclerView rows that show an HTML-formatted title,
 * a description and an icon loaded with Glide. bindItem stores each row's position in its view
 * tag, and the shared click listener reads that tag back to report clicks through
 * SyncResultListener; bindItem also reports each bind. When offline mode is enabled,
 * download-center entries get their styling from a comparison of the offline version with a
 * restore threshold, and their description is replaced by the visible download task count.
 */
package com.tencent.belnonor.ui.syncinit;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.AppContext;
import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import app.pelnevio.DownloadNotifier;
import app.pelnevio.PelneVioUtil;
import app.restore2.RestoreParams;
import app.restore2.RestoreParamsProvider;
import app.syncinit.SyncInitJumpParam;
import app.syncinit.SyncInitParam;

import java.util.List;

public class SyncResultAdapter extends RecyclerView.Adapter{

	/** 数据 */
	private List<SyncInitParam> items;

	/** Context */
	private Activity activity;

	private SyncResultListener listener;

	private int layoutMode;

	/**
	 * Callbacks to the adapter's owner; both receive the adapter position of the row.
	 */
	public static interface SyncResultListener {
		void onItemBound(int position);

		void onItemClicked(int position);
	}

	public SyncResultAdapter(Activity context, List<SyncInitParam> data, SyncResultListener listener, int layoutMode) {
		this.layoutMode = layoutMode;
		this.activity = context;
		this.items = data;
		this.listener = listener;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((ResultViewHolder) holder,position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateHolder(parent, viewType);
	}

	public ResultViewHolder inflateHolder(ViewGroup parent, int viewType) {
		View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.syncinitresultitem, parent, false);
		return new ResultViewHolder(root);
	}

	public void bindItem(ResultViewHolder holder,int position) {
		// itemClickListener reads this position tag on click; rebinding a recycled view overwrites
		// it with the new position.
		holder.itemView.setTag(position);

		SyncInitParam item = items.get(position);

		/*
		 * 1.标题
		 */
		holder.titleView.setText(Html.fromHtml(item.promote.title));
		if (listener != null) {
			listener.onItemBound(position);
		}

		// 默认配置
		String imgUrl = item.promote.iconUrl;
		String desc = item.promote.desc;

		holder.descView.setText(Html.fromHtml(desc));

		// Only a SyncInitJumpParam whose jump key is download_center takes this branch, and only
		// while offline mode is enabled; otherwise the promote's own icon and description stay.
		if (item instanceof SyncInitJumpParam && "download_center".equals(((SyncInitJumpParam) item).jumpItem.key) && PelneVioUtil.isOfflineEnabled()) {
			/**
			 * 重新设置默认配置（下载中心）
			 */
			// 获取minVersion
			int minVersion = 15;
			RestoreParams params = new RestoreParamsProvider().getRestoreParams();
			if (params != null && params.threshold >= 0) {
				minVersion = params.threshold;
			}
			if (PelneVioUtil.getOfflineVersion() < minVersion && DownloadNotifier.getInstance().isEnabled()) {
				imgUrl = "https://mmgr.gtimg.com/gjsmall/belnonor/public/Android/mainpage/rj.png";
				holder.backgroundView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_orange_gradient_syncinit));
				holder.titleView.setTextColor(AppContext.context.getResources().getColor(R.color.syncinit_result_orange_title));
				holder.descView.setTextColor(AppContext.context.getResources().getColor(R.color.syncinit_result_orange_desc));
			} else {
				imgUrl = "http://mmgr.gtimg.com/gjsmall/belnonor/public/Android/app-icon.png";
				holder.backgroundView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.sync_result_listview_selector));
				holder.titleView.setTextColor(AppContext.context.getResources().getColor(R.color.syncinit_result_normal_title));
				holder.descView.setTextColor(AppContext.context.getResources().getColor(R.color.syncinit_result_normal_desc));
			}

			// 显示下载任务数
			List<DownloadItem> downloadItemList = DownloadCenter.getInstance().getVisibleTasks();
			// A null task list counts as zero tasks, which selects the no-download text; otherwise
			// the count fills the recovering string, so 3 tasks format that string with 3.
			int taskCount = 0;
			if (downloadItemList == null) {
				taskCount = 0;
			} else {
				taskCount = downloadItemList.size();
			}
			if (taskCount == 0) {
				desc = AppContext.context.getString(R.string.multiple_apps_no_download);
			} else {
				desc = AppContext.context.getString(R.string.multiple_apps_recovering, taskCount);
			}
			// Set as plain text, replacing the HTML description set above.
			holder.descView.setText(desc);
		} else {
			/**
			 * 重新设置默认配置
			 */
			holder.backgroundView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.sync_result_listview_selector));
			// Together with the background just set, these resets matter because a recycled holder
			// may still carry the orange styling from a download-center row.
			holder.titleView.setTextColor(AppContext.context.getResources().getColor(R.color.syncinit_result_normal_title));
			holder.descView.setTextColor(AppContext.context.getResources().getColor(R.color.syncinit_result_normal_desc));
		}

		/*
		 * 2.图标
		 */
		if(!TextUtils.isEmpty(imgUrl)) {
			Glide.with(activity).load(imgUrl).into(holder.iconView);
		} else {
			// Loading a null model instead of skipping the load keeps a recycled icon view from
			// showing the image of the row it was previously bound to.
			Glide.with(activity).load((String) null).into(holder.iconView);
		}
	}

	@Override
	public int getItemCount() {
		if (items == null) {
			return 0;
		}
		return items.size();
	}

	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// bindItem sets the tag; a view that was never bound has no tag, and the click is
			// ignored.
			Integer data = (Integer) v.getTag();
			if (data == null) {
				return;
			}
			if (listener != null) {
				listener.onItemClicked(data);
			}
		}
	};

	/**
	 * As an inner class, every holder shares the adapter's itemClickListener, and the field
	 * initializers run after super(root) has set itemView, so the lookups see the inflated row.
	 */
	class ResultViewHolder extends RecyclerView.ViewHolder {

		/** 标题 */
		TextView titleView = (TextView) itemView.findViewById(R.id.popularize_title);
		/** 副标题 */
		TextView descView = (TextView) itemView.findViewById(R.id.popularize_description);
		/** logo */
		ImageView iconView = (ImageView) itemView.findViewById(R.id.popularize_icon);
		/** 背景 */
		View backgroundView = itemView.findViewById(R.id.bg);

		public ResultViewHolder(View root) {
			super(root);
			itemView.setOnClickListener(itemClickListener);
		}
	}
}
