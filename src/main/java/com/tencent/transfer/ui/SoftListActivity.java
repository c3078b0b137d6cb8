/*
 * Lets the user pick installed apps from a grid, keeping each pick as a SelectGroupResult keyed by
 * the app's display name. initData restores the selection and an optional list of app ids from the
 * intent extras. initLogic then builds itemList: with no id list it loads all user apps on a
 * background thread behind a loading dialog; with one, it matches the ids against installed apps
 * on the current thread. Both paths send message 1 with itemList to handler. Tapping an item
 * toggles its entry and refreshes the all-check icon, summary and bottom button; Back hands ids,
 * media type and selection to PackActivity.
 */
package com.tencent.transfer.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.tencent.transfer.sdk.access.UTransferDataType;
import com.tencent.transfer.services.dataprovider.access.DataProviderFactory;
import com.tencent.transfer.services.dataprovider.access.DataTypeDef;
import com.tencent.transfer.services.dataprovider.media.dataProcess.SoftwareListProvider;
import com.tencent.transfer.ui.component.BigButton;
import com.tencent.belnonor.ui.components.RotateImageView;
import com.tencent.transfer.ui.component.SelectGroupResult;
import com.tencent.transfer.ui.component.SelectSingleResult;
import com.tencent.transfer.ui.component.SoftItem;
import com.tencent.transfer.ui.component.TopBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.tencent.transfer.ui.adapter.IListViewAdapterObsv;
import com.tencent.transfer.ui.adapter.SoftListAdapter;
import com.tencent.transfer.ui.util.TimeAndSizeUtil;
import entity.SoftwareItem;
import com.tencent.belnonor.R;

/**
 * 软件列表选择界面
 */

public class SoftListActivity extends BaseActivity implements
		IListViewAdapterObsv {
	
	GridView gridView;

	TopBar topBar = null;

	private TextView summaryText = null;
	private BigButton bottomButton;
	List<SelectGroupResult> selectedList;
	List<SoftItem> itemList;
	boolean allChecked = false;
	ProgressDialog loadingDialog = null;
	List<String> newMediaList = null;
	/**
	 * Set by the loader thread and read on the UI thread in goToPackActivity; while true, the id
	 * list is not passed on.
	 */
	volatile boolean loading = false;
	SoftListAdapter adapter;

	/**
	 * 读取已安装软件（排除本应用），结果通过 handler 发回界面
	 */
	static void loadSoftwareList(SoftListActivity activity) {
		activity.loading = true;
		if (activity.newMediaList == null) {
			activity.newMediaList = new ArrayList<String>();
		}
		if (activity.itemList == null) {
			activity.itemList = new ArrayList<SoftItem>();
		}
		// Only the id list is cleared; itemList is not, so items are appended to whatever it
		// already holds.
		activity.newMediaList.clear();
		SoftwareListProvider provider = (SoftwareListProvider) DataProviderFactory
				.getDataProvider(DataTypeDef.DATA_SOFTWARE_LIST, activity);
		if (provider != null) {
			List<SoftwareItem> userSoftware = provider.getUserSoftware();
			if (userSoftware != null) {
				for (SoftwareItem info : userSoftware) {
					// Skips this app itself by comparing package names.
					if (!info.packageName.equals(activity.getPackageName())) {
						activity.newMediaList.add(info.id);
						SoftItem item = new SoftItem();
						item.icon = info.icon;
						item.filePath = info.id;
						item.fileName = info.displayName;
						item.size = info.size;
						activity.itemList.add(item);
					}
				}
			}
		}
		// The flag drops before the message is sent, so a Back press from here on forwards the
		// filled id list.
		activity.loading = false;
		Message msg = activity.handler.obtainMessage();
		msg.obj = activity.itemList;
		msg.what = 1;
		activity.handler.sendMessage(msg);
	}

	static void dismissLoadingDialog(SoftListActivity activity) {
		// Dismisses only a showing dialog of a live activity; any Throwable from dismiss is
		// printed instead of propagating.
		if (!activity.isFinishing() && activity.loadingDialog != null
				&& activity.loadingDialog.isShowing()) {
			try {
				activity.loadingDialog.dismiss();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	@Override
	protected final void initData() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {

			Serializable sel = bundle
					.getSerializable("INTENT_SELECT_MEDIA_LIST");
			if (sel != null) {
				// The key names match those goToPackActivity writes.
				selectedList = (List<SelectGroupResult>) sel;
			}
			sel = bundle.getSerializable("INTENT_EXTRA_NEW_MEDIA_LIST");
			if (sel != null) {
				newMediaList = (List<String>) sel;
			}
		}
		// After this selectedList is never null, which onClickButton and updateSummaryText rely
		// on.
		if (selectedList == null) {
			selectedList = new ArrayList<SelectGroupResult>();
		}
	}

	@Override
	protected final void initViews() {
		setContentView(R.layout.data_transfer_soft_list);

		gridView = (GridView) this.findViewById(R.id.soft_grid);
		gridView.setBackgroundColor(getResources().getColor(
				R.color.data_back_ground));
		topBar = (TopBar) this.findViewById(R.id.topbar);
		topBar.setBackgroundColor(getResources().getColor(
				R.color.data_back_ground));
		topBar.setTitleTextId(R.string.select_software_title,
				R.color.data_font);

		topBar.setLeftButton(false, null);

		topBar.setRightButton(false, null);

		topBar.setAllCheckButton(false, null, 0);

		bottomButton = (BigButton) this
				.findViewById(R.id.bottom_button);

		bottomButton.setWhiteButton(getString(R.string.complete));
		bottomButton.setOnClickListener(bottomButtonClickListener);
		
		summaryText = (TextView) this.findViewById(R.id.intro);
		// Reads selectedList, so a restored selection is summed here.
		updateSummaryText();
	}

	@Override
	protected final void initLogic() {

		// A null id list means nothing was passed in, so all installed apps are loaded; a passed
		// list is only matched.
		if (newMediaList == null) {
			String txt = getString(R.string.data_temp_loading);
			if (loadingDialog == null || !loadingDialog.isShowing()) {
				ProgressDialog progress = new ProgressDialog(this,
						R.style.progressDialog);
				View contentView = LayoutInflater.from(this).inflate(
						R.layout.temp_loading, null);
				RotateImageView iml = (RotateImageView) contentView
						.findViewById(R.id.temp_loading_imageview);
				iml.startRotation(10);
				if (txt != null && txt.trim().length() > 0) {
					TextView progressText = (TextView) contentView
							.findViewById(R.id.temp_loading_content);
					progressText.setText(txt);
				}
				progress.setIndeterminate(true);
				progress.setCancelable(false);
				progress.setOnCancelListener(null);
				progress.setCanceledOnTouchOutside(false);
				progress.show();
				// The custom layout is set after show, replacing the content ProgressDialog sets
				// up when first shown.
				progress.setContentView(contentView);
				loadingDialog = progress;
			}
			Thread loadThread = new Thread(new LoadSoftwareRunnable(this),
					"LOAD_SOFTWARE");
			// The loader gets maximum thread priority.
			loadThread.setPriority(Thread.MAX_PRIORITY);
			loadThread.start();
		} else {
			Message msg = handler.obtainMessage();
			List<String> l = newMediaList;
			if (itemList == null) {
				itemList = new ArrayList<SoftItem>();
			}
			if (l != null) {
				SoftwareListProvider provider = (SoftwareListProvider) DataProviderFactory
						.getDataProvider(DataTypeDef.DATA_SOFTWARE_LIST, this);
				List<SoftwareItem> userSoftware;
				if (provider != null) {
					userSoftware = provider.getUserSoftware();
				} else {
					userSoftware = null;
				}
				if (userSoftware != null) {
					// 按传入的列表顺序匹配已安装软件
					for (String name : l) {
						for (SoftwareItem info : userSoftware) {
							if (info.id.equals(name)) {
								SoftItem item = new SoftItem();
								item.icon = info.icon;
								item.filePath = info.id;
								item.fileName = info.displayName;
								item.size = info.size;
								itemList.add(item);
							}
						}
					}
				}
			}
			// Sent from initLogic itself, but still delivered later through handler's queue, like
			// the background path.
			msg.obj = itemList;
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}

	final View.OnClickListener topBarClickListener = new TopBarClickListener(this);

	Handler handler = new MessageHandler(this);

	/**
	 * Resets every item's isSelected, then sets it where some entry's rootURI equals the item's
	 * fileName. Returns true only if all items matched; an empty list gives true and a null list
	 * false. Example: items A, B with entries {A} leave A selected, B not, and return false.
	 */
	static boolean isAllItemsSelected(List<SoftItem> itemList,
			List<SelectGroupResult> checkSet) {
		boolean allChecked = false;
		if (itemList != null) {
			allChecked = true;
			for (SoftItem item : itemList) {
				item.isSelected = false;
				if (checkSet != null && checkSet.size() > 0) {
					for (SelectGroupResult sel : checkSet) {
						if (sel.rootURI.equals(item.fileName)) {
							item.isSelected = true;
							break;
						}
					}
				}
				allChecked = allChecked && item.isSelected;
			}
		}
		return allChecked;
	}

	@Override
	public final void onClick(int position, View view, Object object) {
	}

	@Override
	public final void onClickButton(int position, View view, Object data) {
		// position indexes itemList directly.
		SoftItem item = itemList.get(position);

		if (item.isSelected) {
			String title = itemList.get(position).fileName;
			SelectGroupResult remove_item = null;
			if (selectedList != null) {
				if (title != null && !title.trim().equals("")) {
					for (SelectGroupResult selItem : selectedList) {
						if (selItem.rootURI.equals(title)) {
							remove_item = selItem;
							break;

						}
					}
				}
			}

			// remove_item stays null when the name is blank or no rootURI equals it.
			selectedList.remove(remove_item);

			// Besides the icon choice, this rewrites each item's isSelected from selectedList, so
			// the toggle shows once notifyDataSetChanged runs.
			allChecked = isAllItemsSelected(itemList, selectedList);
			if (allChecked) {
				topBar.setAllCheckImage(R.drawable.icon_all_checked);
			} else {
				topBar.setAllCheckImage(R.drawable.icon_all_unchecked);
			}
		} else {
			// Each tapped app becomes one entry counting one package: rootURI is the display name
			// and its single file carries the app id as fileName.
			SelectGroupResult selectSoft = new SelectGroupResult();
			selectSoft.num = 1;
			selectSoft.size = item.size;
			selectSoft.rootURI = item.fileName;
			List<SelectSingleResult> files = new ArrayList<SelectSingleResult>();
			SelectSingleResult file = new SelectSingleResult();
			file.fileName = item.filePath;
			file.displayName = item.fileName;
			files.add(file);
			selectSoft.fileNames = files;
			selectedList.add(selectSoft);

			allChecked = isAllItemsSelected(itemList, selectedList);
			if (allChecked) {
				topBar.setAllCheckImage(R.drawable.icon_all_checked);
			} else {
				topBar.setAllCheckImage(R.drawable.icon_all_unchecked);
			}

		}

		updateSummaryText();
		adapter.notifyDataSetChanged();
		updateBottomButton();
	}

	final void updateBottomButton() {
		// The label is the same whatever the count.
		bottomButton.setBlueButton(getString(R.string.select_software_button));
	}


	final void updateSummaryText() {
		SpannableString s = null;
		long totalSize = 0;
		int count = 0;
		int bgcolor = getResources().getColor(R.color.data_font);
		int fontColor = getResources().getColor(R.color.data_font_2);
		List<SelectGroupResult> l = selectedList;
		if (l != null) {
			for (SelectGroupResult sc : l) {
				// Entries made by onClickButton each add 1 to count; restored entries add whatever
				// num they carry.
				count += sc.num;
				totalSize += sc.size;
			}
		}

		if (count != 0) {
			String countTxt = String.valueOf(count);

			String spaceTxt = TimeAndSizeUtil.convertMediaByteSizeToString(totalSize);
			s = new SpannableString(getString(
					R.string.select_software_summary, countTxt, spaceTxt));
			// Offsets assume the formatted string's layout: char 0 in bgcolor, the count from
			// offset 2, one char later a three-char run in bgcolor, then one char later fontColor
			// to the end. Example: count "12" gives fontColor 2–4, bgcolor 5–8 and fontColor from
			// 9.
			s.setSpan(new ForegroundColorSpan(bgcolor), 0, 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			s.setSpan(new ForegroundColorSpan(fontColor), 2,
					2 + countTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			s.setSpan(new ForegroundColorSpan(bgcolor), 2 + countTxt.length()
					+ 1, 2 + countTxt.length() + 1 + 3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			s.setSpan(new ForegroundColorSpan(fontColor), 2 + countTxt.length()
					+ 1 + 3 + 1, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		} else {
			// With nothing selected the whole prompt uses bgcolor.
			s = new SpannableString(getString(R.string.zero_please_select));
			s.setSpan(new ForegroundColorSpan(bgcolor), 0, s.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		summaryText.setText(s);

	}

	private final View.OnClickListener bottomButtonClickListener = new BottomButtonClickListener(this);


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goToPackActivity();
		}
		// The key event still reaches super after the hand-off to PackActivity.
		return super.onKeyDown(keyCode, event);
	}

	final void goToPackActivity() {
		Intent intent = new Intent();
		intent.setClass(this, PackActivity.class);
		Bundle bundle = new Bundle();
		// While loading, the id list is left out, because the loader thread may still be filling
		// it.
		if (!loading) {
			bundle.putSerializable("INTENT_EXTRA_NEW_MEDIA_LIST",
					(Serializable) newMediaList);
		}
		bundle.putSerializable("INTENT_EXTRA_MEDIA_TYPE",
				UTransferDataType.TRANSFER_SOFTWARE);

		// The selection is passed even when empty; initData guarantees it is non-null.
		bundle.putSerializable("INTENT_SELECT_MEDIA_LIST", (Serializable) selectedList);

		intent.putExtras(bundle);
		this.startActivity(intent);
		// This screen finishes, so PackActivity replaces it.
		this.finish();
	}



}
