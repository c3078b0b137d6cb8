/*
 * Lets the user tick device contacts, then returns the source ids of the ticked ones as the
 * contact_ids extra with RESULT_OK. Contacts load on a BackgroundExecutor thread and reach the
 * main-thread handler as message 1. That handler is also passed to the adapter, and each
 * ITEM_CHECKED or ITEM_UNCHECK message on it moves checkedCount by one and refreshes the button
 * and the select-all icon. The select-all row changes every item at once and sets checkedCount
 * directly, so the count has to keep matching the number of checked items.
 */
package com.tencent.belnonor.ui.packcontact;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;

import app.report2.SoftUseUploadController;
import app.transfer.BackupItem;
import contact.vcard.ContactHelper;
import executor.BackgroundExecutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectContactsActivity extends Activity {

	private CheckedCountListener adapter;
	private Button packButton;
	private TextView allSelectTip;
	/**
	 * Message codes for one item being ticked or unticked; they must differ from 1, which the
	 * handler uses for loaded contacts.
	 */
	public static final int ITEM_CHECKED = 16;
	public static final int ITEM_UNCHECK = 17;
	/**
	 * Count of checked items, kept by the handler and the select-all row; it sets the button label
	 * and the select-all icon.
	 */
	private int checkedCount;
	private Dialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_contacts_layout);
		initTopBar();
		adapter = new CheckedCountListener(this, handler);
		ListView lisView = (ListView) findViewById(R.id.select_contact_listview);
		// 去掉分割线
		lisView.setDivider(null);
		lisView.setAdapter(adapter);

		allSelectTip = (TextView) findViewById(R.id.selct_contact_all_select_tip);
		findViewById(R.id.realtivelayout_select_all).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean flag = false;
				// Selects everything unless every item is already checked, in which case it clears
				// all; e.g. 3 of 5 checked selects all 5, 5 of 5 clears to 0, and an empty list
				// clears.
				if (checkedCount != adapter.getCount()) {
					flag = true;
				}
				List<CheckedCountListener.ContactItem> contactItems = adapter.getItems();
				Iterator<CheckedCountListener.ContactItem> iterator = contactItems.iterator();
				while (iterator.hasNext()) {
					CheckedCountListener.ContactItem item = iterator.next();
					item.checked = flag;
				}
				if (flag) {
					allSelectTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_icon_whlie, 0);
				} else {
					allSelectTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.discard_select, 0);
				}
				// The count is set directly rather than through per-item messages, because the
				// items were changed in place above.
				checkedCount = flag ? adapter.getCount() : 0;
				updateSelectionState(checkedCount, adapter.getCount());
				adapter.notifyDataSetChanged();
			}
		});
		packButton = (Button) findViewById(R.id.pack_contact_btn);
		packButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 上报点击统计
				SoftUseUploadController.reportCount(30065, false);
				SoftUseUploadController.reportCount(30186, false);
				// Collects the sourceId of each checked item in list order; the ArrayList cast
				// holds because contactIds was created as one.
				List<CheckedCountListener.ContactItem> contactItems = adapter.getItems();
				List<String> contactIds = new ArrayList<String>();
				try {
					for (CheckedCountListener.ContactItem contactItem : contactItems) {
						if (contactItem.checked) {
							contactIds.add(contactItem.sourceId);
						}
					}
					Intent dataIntent = new Intent();
					dataIntent.putStringArrayListExtra("contact_ids", (ArrayList<String>) contactIds);
					setResult(RESULT_OK, dataIntent);
					finish();
				} catch (Exception e) {
					FileLog.logError("SelectContactsActivity", e.getMessage());
				}
			}
		});
		loadContacts();
	}

	private void updateSelectionState(int selectCount, int count) {
		packButton.setText(getString(R.string.pack_contacts_confirm_pack) + "(" + selectCount + ")");
		// The button is enabled only when both counts are above zero; its label ends with the
		// selected count in parentheses, e.g. (3).
		packButton.setEnabled((selectCount == 0 || count == 0) ? false : true);
		// The full-selection icon shows whenever the counts are equal, including 0 of 0.
		if (selectCount == count) {
			allSelectTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_icon_whlie, 0);
		} else {
			allSelectTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.discard_select, 0);
		}
	}

	private void loadContacts() {
		DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, SelectContactsActivity.class);
		builder.setSecondaryMessageRes(R.string.loading).setCancelable(false);
		loadingDialog = builder.create(3);
		loadingDialog.show();
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread; a null query result still posts an empty list, so the
				// dialog closes and the no-contacts text appears.
				List<BackupItem> backupItems = ContactHelper.queryContactsNoPhoto(false);
				List<CheckedCountListener.ContactItem> contactItems = new ArrayList<CheckedCountListener.ContactItem>();
				if (backupItems == null) {
					handler.sendMessage(handler.obtainMessage(1, contactItems));
					return;
				}
				// If building an item throws, the items built before it are still posted.
				try {
					for (BackupItem item : backupItems) {
						contactItems.add(adapter.new ContactItem(item));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(handler.obtainMessage(1, contactItems));
			}

		});

	}

	/**
	 * 主线程的处理handler
	 */
	private final Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// adapter is set to null in onDestroy, so results arriving after the activity is
			// destroyed are dropped here.
			if (msg == null || adapter == null) {
				return;
			}
			switch (msg.what) {
				case ITEM_CHECKED:
					// checkedCount+1
					checkedCount = ++checkedCount;
					updateSelectionState(checkedCount, adapter.getCount());
					break;
				case ITEM_UNCHECK:
					// checkedCount-1
					checkedCount = --checkedCount;
					updateSelectionState(checkedCount, adapter.getCount());
					break;
				case 1:
					loadingDialog.dismiss();
					List<CheckedCountListener.ContactItem> contactItems = (List<CheckedCountListener.ContactItem>) msg.obj;
					// A null or empty list shows the no-contacts text and leaves the bottom bar,
					// which holds the pack button, unrevealed.
					if (contactItems == null || contactItems.size() == 0) {
						findViewById(R.id.select_contact_none_tv).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.select_contact_bottom).setVisibility(View.VISIBLE);
						adapter.setItems(contactItems);
						adapter.notifyDataSetChanged();
					}
				default:
					break;
			}

		}
	};

	private void initTopBar() {

		AndroidLTopbar top = (AndroidLTopbar) findViewById(R.id.select_top_bar);
		top.setTitleText(R.string.pack_contacts_choose_p);
		top.setLeftImageView(true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, R.drawable.pimui_back_def_white);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the adapter's items before dropping the reference that the handler checks for
		// null.
		adapter.clearItems();
		adapter = null;
		DialogManager.dismissAll(SelectContactsActivity.class);
	}

}
