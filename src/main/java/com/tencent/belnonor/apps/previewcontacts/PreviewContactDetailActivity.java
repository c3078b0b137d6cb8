/*
 * Shows one contact summary passed in the intent. initData reads the summary along with the "from"
 * and delete-icon extras, splits the phone text into a list, and builds the top bar, the phone
 * list and the name views. Tapping a number reports a count chosen by the source screen and opens
 * the dialer with that number. When the delete icon is shown, a confirmed delete sets
 * RESULT_DELETED and finishes, while a failed one shows a toast.
 */
package com.tencent.belnonor.apps.previewcontacts;

import common.display.StatusBarUtil2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqpim.jalterio.model.ContactSummary;

import app.contactlist.ContactSummaryAdapter;
import app.report2.SoftUseUploadController;

import com.tencent.belnonor.R;
import com.tencent.qqpim.apps.previewcontacts.mainui4.preview.deletecontact.ContactDeleteHelper;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.newsync.syncmain.compoment.ArcBg;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 联系人详情
 *
 */
public class PreviewContactDetailActivity extends PimBaseActivity implements
        AdapterView.OnItemClickListener {

	public final static String KEY_CONT_SUMMARY = "key_cont_summary";
	
	public static final String TAG = "PreviewContactDetailActivity";
	
	public static final String KEY_SHOW_DEL_ICON = "key_show_del_icon";
	
	public static final int RESULT_DELETED = 10;
	
	/**
	 * Holds the source screen code, which onItemClick compares with the
	 * SyncinitPreviewContactsActivity FROM_ constants; it stays 0 when the intent has no extras.
	 */
	private int from;
	private ContactSummary summary;
	private String name;
	private String phonesRaw;
	/**
	 * Stays empty when the summary has no phone text, so the adapter starts with no rows.
	 */
	private List<String> phones = new ArrayList<String>();
	private ListView phoneListView;
	private TextView nameView;
	private TextView lastNameView;
	private ContactSummaryAdapter phoneAdapter;
	
	
	@Override
	protected void initData() {
		boolean showDelIcon = false;
		Serializable serializableData = getIntent().getSerializableExtra(KEY_CONT_SUMMARY);
		// Any extra that is not a ContactSummary closes the screen before any view is set up.
		if (serializableData instanceof ContactSummary == false || serializableData == null) {
			finish();
			return;
		}
		summary = (ContactSummary) serializableData;
		final Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Defaults to 1, the FROM_SYNCINIT value, when the bundle lacks the key.
			from = bundle.getInt("from", 1);
			showDelIcon = bundle.getBoolean(KEY_SHOW_DEL_ICON, false);
		}
		
		name = summary.name;
		phonesRaw = summary.phone;
		if (!StringUtil.isBlank(phonesRaw)) {
			// For example, the phone text "123|456" becomes two rows.
			phones = ContactSummaries.splitToList(phonesRaw);
		}
		
		setContentView(R.layout.activity_preview_contact_detail);
		// 设置沉浸式Bar
		StatusBarUtil2.setStatusBarBackground(this,R.drawable.gallery_rcmd_top_blue_gradient);
		AndroidLTopbar layout_contact_details_topbar = (AndroidLTopbar) findViewById(R.id.layout_contact_details_topbar);
		layout_contact_details_topbar.setStyle(3);
		layout_contact_details_topbar.setTitleText(name);
		layout_contact_details_topbar.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		if (showDelIcon) {
			SoftUseUploadController.reportCount(33488, false);
			layout_contact_details_topbar.setRightEdgeImageView(true, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					FileLog.logInfo(TAG, "deleteContact");
					SoftUseUploadController.reportCount(33473, false);
					ContactDeleteHelper contactDeleteHelper = new ContactDeleteHelper(PreviewContactDetailActivity.this);
					// If the callback gets true, it reports a count, sets result code 10 for the
					// calling activity and closes; if it gets false, it shows an error toast.
					contactDeleteHelper.showDeleteConfirm(summary, new ContactDeleteHelper.DeleteCallback() {
						@Override
						public void onResult(boolean result) {
							FileLog.logInfo(TAG, "deleteContact onResult " + result);
							if (result) {
								SoftUseUploadController.reportCount(33474, false);
								PreviewContactDetailActivity.this.setResult(RESULT_DELETED);
								PreviewContactDetailActivity.this.finish();
							} else {
								// The toast is posted through runOnUiThread, so it appears on the
								// UI thread whichever thread runs the callback.
								PreviewContactDetailActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ToastUtil.showToast("系统错误，请重试", 0);
									}
								});
							}
						}
					});
				}
			}, R.drawable.trash_bin);
		}
		((ArcBg) findViewById(R.id.arc_bg_prev_cont)).setBottomColor(getResources().getColor(R.color.syncinit_bg));
		
		phoneListView = (ListView) findViewById(R.id.preview_contact_detail_listview);
		phoneAdapter = new ContactSummaryAdapter(this, phones, from);
		phoneListView.setAdapter(phoneAdapter);
		phoneListView.setOnItemClickListener(this);
		
		
		nameView = (TextView) findViewById(R.id.preview_contact_detail_name);
		lastNameView = (TextView) findViewById(R.id.preview_contact_detail_lastname);

		nameView.setText(name);
		// Shows the first char of the name upper-cased, or "未" when the name is blank.
		String lastName = ContactSummaries.firstLetterOf(name);
		if (lastName != null) {
			lastNameView.setText(lastName.toUpperCase());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		FileLog.logInfo(TAG, "onActivityResult");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (from) {
		case SyncinitPreviewContactsActivity.FROM_SYNCINIT:
			// 欢迎页查看联系人
			SoftUseUploadController.reportCount(31777, false);
			break;
		case SyncinitPreviewContactsActivity.FROM_MAINUI_CLOUD:
			// 主界面--联系人--云端通讯录点击一条联系人
			SoftUseUploadController.reportCount(31783, false);
			break;
		case SyncinitPreviewContactsActivity.FROM_MAINUI_LOCAL:
			SoftUseUploadController.reportCount(31781, false);
			break;
		default:
			break;
		}
		// The adapter item at the tapped row is read as the phone text and dialed as a tel: URI.
		String phone = (String) phoneAdapter.getItem(position);
		FileLog.logInfo(TAG, "phone=" + phone);
		Uri uri = Uri.parse("tel:" + phone);
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		// ACTION_DIAL only opens the dialer with the number filled in. If starting it fails, for
		// example because no app handles it, the error is logged instead of thrown.
		try {
			startActivity(intent);
		} catch (Exception e) {
			FileLog.logError(TAG, e.getMessage());
		}
	}

	@Override
	protected void onUIInitFinished() {
	}
}
