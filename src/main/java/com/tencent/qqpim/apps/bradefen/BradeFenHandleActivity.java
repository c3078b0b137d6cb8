/*
 * Lists contacts found by BradeFenLoader and lets the user tick some or all of them and delete the
 * ticked ones. Loader results and delete outcomes go through the Handler as message 1 (non-empty
 * list), 2 (empty), 3 (deleted ids) or 4 (delete failed), so views change only on the handler's
 * thread. initData must run before initViews, because initViews attaches the adapter and starts
 * the first load. checkedCount mirrors the adapter's counter through onSelectionChanged and the
 * select-all click. Leaving through back or the top bar reports as a result code whether any items
 * are left.
 */
package com.tencent.qqpim.apps.bradefen;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.doctor.DoctorState;
import com.tencent.qqpim.apps.bradefen.loader.BradeFenLoader;
import com.tencent.qqpim.thread.ThreadPoolManager;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.IDao;
import com.tencent.qqpim.sdk.dao.DaoFactory;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.qqpim.ui.util.ToastUtil;
import com.tencent.belnonor.ui.dialog.DialogManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 异常联系人列表
 */
public class BradeFenHandleActivity extends PimBaseActivity implements BradeFenLoader.Callback, SelectionListener {
	private static final String TAG = BradeFenHandleActivity.class.getSimpleName();
	
	private RelativeLayout emptyLayout;
	private RelativeLayout selectAllLayout;
	private Dialog loadingDialog;
	private Button deleteButton;
	private TextView selectAllTip;
	private ListView listView;
	/**
	 * Selection count shown on the delete button; reset to 0 after a delete and when reloading on
	 * resume.
	 */
	private int checkedCount = 0;
	private boolean fromDoctor = false;
	private boolean fromMainUi = false;
	private boolean noItemsLeft = false;
	private List<BradeFen> entities;
	private BradeFenAdapter adapter;
	private BradeFenLoader loader;
	
	/**
	 * Built with the default constructor, so it runs on the thread that creates the activity.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 加载联系人成功
			case 1:
				
				Logger.i(TAG, "HANDLE_MSG_GET_EXCEPTION_CONTACT_SUCCESS");
				hideLoading();
				// On a reload, such as after the editor returns, checked flags are copied from the
				// current items by id so the user's ticks survive; either way entities becomes the
				// list the adapter holds.
				entities = (List<BradeFen>) msg.obj;
				List<BradeFen> tmpContacts = adapter.getItems();
				if (tmpContacts != null && tmpContacts.size() > 0) {
					Logger.i(TAG, "需要保留以前的item状态");
					List<BradeFen> tmp = mergeItemStates(tmpContacts,entities);
					adapter.setItems(tmp);
					
				} else {
					adapter.setItems(entities);
				}
				break;
			// 数据为空
			case 2:
				Logger.i(TAG, "HANDLE_MSG_GET_EXCEPTION_CONTACT_EMPTY");
				hideLoading();
				// Clearing entities also empties the adapter's list, because both refer to the
				// same list; setItems then recounts to 0.
				entities.clear();
				adapter.setItems(entities);
				emptyLayout.setVisibility(View.VISIBLE);
				break;
			// 删除成功
			case 3:
				Logger.i(TAG, "HANDLE_MSG_DELETE_SUCCESS");
				// removeDeleted edits entities in place. When nothing is left, the adapter keeps
				// the same, now empty, list, and the notifyDataSetChanged call below redraws it.
				entities = removeDeleted((List<String>) msg.obj);
				if (entities != null && entities.size() > 0) {
					adapter.setItems(entities);
				} else {
					Logger.i(TAG, "HANDLE_MSG_DELETE_SUCCESS 删完了");
					emptyLayout.setVisibility(View.VISIBLE);
				}
				// With -1 and 0 the delete button is disabled and, since -1 differs from 0, the
				// select-all tip shows the unselected icon.
				updateButtons(-1,0);
				checkedCount = 0;
				hideLoading();
				adapter.notifyDataSetChanged();
				break;
			case 4:
				Logger.i(TAG, "HANDLE_MSG_DELETE_FAILURE");
				hideLoading();
				ToastUtil.showToastRes(R.string.exception_contact_delete, Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		};
	};
	
	
	/**
	 * For each pair whose non-empty ids match, ignoring case, copies the old checked flag onto the
	 * new item. New items without a match keep their own flags. Returns newList itself, not a
	 * copy, and takes time proportional to old times new.
	 */
	private List<BradeFen> mergeItemStates(List<BradeFen> oldList, List<BradeFen> newList){
		Logger.i(TAG, "getMergeItemState()");
		for(BradeFen oldItem : oldList){
			if(oldItem == null){
				continue;
			}
			for(BradeFen newItem : newList){
				if(newItem == null){
					continue;
				}
				String oldID = oldItem.getContactId();
				String newID = newItem.getContactId();
				if(!TextUtils.isEmpty(oldID) && !TextUtils.isEmpty(newID) && oldID.equalsIgnoreCase(newID)){
					newItem.setChecked(oldItem.isChecked());
				}
			}
		}
		return newList;
	}

	/**
	 * For each non-null id, removes the first entity whose id matches exactly, case-sensitively,
	 * and breaks at once so the loop stops right after the list changes. For example, deleted ids
	 * "7" and "9" against entities 5, 7 and 9 leave only 5. Returns null if either list is null.
	 */
	private List<BradeFen> removeDeleted(List<String> deletedList) {
		if (deletedList == null || entities == null) {
			return null;
		}
		for (String id : deletedList) {
			if (id != null) {
				for (BradeFen contact : entities) {
					if (contact != null && contact.contactId != null && contact.contactId.equals(id)) {
						entities.remove(contact);
						break;
					}
				}
			}
		}
		return entities;
	}
	
	@Override
	public void initData() {
		Logger.i(TAG, "initData()");
		checkedCount = 0;
		noItemsLeft = false;
		fromDoctor = false;
		
		Intent intent = getIntent();
		if (intent != null) {
			// These two extras decide which result codes finishWithResult sets.
			fromDoctor = intent.getBooleanExtra("JUMP_From_DETECT_ACTIVITY", false);
			fromMainUi = intent.getBooleanExtra("jump_from_mainui", false);
		}
		loader = new BradeFenLoader(this);
		// The adapter wraps this same list, which the handler later reassigns, clears or edits.
		entities = new ArrayList<BradeFen>();
		adapter = new BradeFenAdapter(this, entities, this);
	}

	@Override
	public void initViews() {
		
		setContentView(R.layout.layout_abnormal_contact_handle);

		final AndroidLTopbar topbar = (AndroidLTopbar) findViewById(R.id.abnormal_handle_top_bar);
		topbar.setTitleText(getString(R.string.doctor_exception_contact));
		topbar.setLeftImageView(true, clickListener, R.drawable.topbar_back_def);
		listView = (ListView) findViewById(R.id.lv_abnormal_select);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		listView.setAdapter(adapter);
		deleteButton = (Button) findViewById(R.id.btn_delete_abnormal);
		deleteButton.setOnClickListener(clickListener);
		deleteButton.setEnabled(false);
		selectAllTip = (TextView) findViewById(R.id.textview_abnormal_all_select_tip);
		selectAllTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.discard_select, 0);
		emptyLayout = (RelativeLayout) findViewById(R.id.exception_empty_rl);
		emptyLayout.setVisibility(View.GONE);
		selectAllLayout = (RelativeLayout) findViewById(R.id.exception_select_all_rl);
		selectAllLayout.setOnClickListener(clickListener);
		// Zeroes the adapter's counter before loading; the loading dialog is dismissed by
		// whichever handler message arrives.
		adapter.setAllChecked(false);
		showLoading();
		loadData();
	}

	@Override
	public void onUIInitFinished() {

	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads only after the adapter opened the system editor, and clears the flag so later
		// resumes do not reload again.
		if(adapter.isEditing()){
			Logger.i(TAG, "onResume() getEditSysContact()");
			adapter.setEditing(false);
			loadData();
			checkedCount = 0;
		}
	}

	
	
	
	
	
	/**
	 * An empty adapter marks no items left and updates the doctor task state. From the doctor flow
	 * the result is OK when none are left and CANCELED otherwise. From the main UI it is 1002 or
	 * 1003 in the same cases. fromDoctor is checked first, and with neither extra no result is
	 * set.
	 */
	private void finishWithResult(){
		if (adapter.getCount() == 0) {
			noItemsLeft = true;
			DoctorState.updateTaskState(0, 16);
		} else {
			noItemsLeft = false;
		}

		if (fromDoctor) {
			Logger.i(TAG, "mComeFromDoctor");
			if (noItemsLeft) {
				setResult(RESULT_OK);
			} else {
				setResult(RESULT_CANCELED);
			}
		} else if (fromMainUi) {
			Logger.i(TAG, "mComeFromMainui");
			if (noItemsLeft) {
				setResult(1002);
			} else {
				setResult(1003);
			}
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finishWithResult();
	}

	
	
	
	/**
	 * 加载联系人
	 */
	private void loadData() {
		loader.load();
	}

	
	@Override
	public void onContactsLoaded(List<BradeFen> contacts) {
		// A null or empty list sends message 2; otherwise the list travels as message 1's payload.
		if (contacts != null && contacts.size() > 0) {
			Logger.i(TAG, "onSuccess entityList = " + contacts.size());
			Message msg = handler.obtainMessage();
			msg.obj = contacts;
			msg.what = 1;
			handler.sendMessage(msg);
		} else {
			Logger.i(TAG, "onSuccess entityList = null");
			handler.sendEmptyMessage(2);
		}
		
	}
	
	
	

	
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 返回
			case R.id.left_edge_image_relative:
				finishWithResult();
				break;

			case R.id.btn_delete_abnormal:
				showDeleteDialog();
				break;
			case R.id.exception_select_all_rl:
				final int sum = adapter.getCount();
				// Ticks everything unless everything is already ticked, in which case it clears
				// all. For example, 3 of 5 ticked gives all 5 ticked and a count of 5; clicking
				// again gives 0. With an empty list, sum and count are both 0, so nothing changes.
				final boolean selectAll = checkedCount != sum;
				// Flags are set here because setAllChecked only adjusts the adapter's counter.
				for (BradeFen contact : adapter.getItems()) {
					contact.checked = selectAll;
				}
				adapter.setAllChecked(selectAll);
				checkedCount = selectAll ? sum : 0;
				updateButtons(checkedCount,sum);
				adapter.notifyDataSetChanged();
				break;
				
			default:
				break;
			}
		}
	};
	
	
	/** 弹出删除对话框 */
	private void showDeleteDialog() {
		final DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this,BradeFenHandleActivity.class);
		builder.setTitleRes(R.string.exception_contact_delete)
				.setMessageRes(R.string.exception_contact_delete_tips)
				.setIconRes(R.drawable.doctor_exception_contact_icon)
				.setNegativeButtonRes(R.string.str_CANCEL, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showLoading();
						// The delete runs on a pooled thread and reports back through the handler
						// as message 3 with the deleted ids or message 4 on failure.
						ThreadPoolManager.getInstance().postNormal(new Runnable() {
							
							@Override
							public void run() {
								List<String> deleteList = collectCheckedNumbers();
								if (deleteList == null) {
									Logger.i(TAG, "handleDeleteBtn() deleteList失败");
									handler.sendEmptyMessage(4);
								} else {
									Logger.i(TAG, "handleDeleteBtn() deleteList成功");
									Message msg = handler.obtainMessage();
									msg.what = 3;
									msg.obj = deleteList;
									handler.sendMessage(msg);
								}
								
							}
						});
						
						
					}

				});
		builder.create(2).show();
	}

	
	/**
	 * Gathers the ids of ticked items from the adapter's list and deletes them through the DAO of
	 * type 1. Returns the ids only when the DAO reports ACTION_SUCCEED, and null on any other
	 * return value.
	 */
	private List<String> collectCheckedNumbers() {
		final List<BradeFen> sourceList = adapter.getItems();

		final List<String> deletedIds = new ArrayList<String>();
		for (BradeFen contact :sourceList) {
			if (contact.checked)
				deletedIds.add(contact.contactId);
		}
		IDao.ENUM_IDaoReturnValue appDaoReturn = DaoFactory.getDaoByType(1, getApplicationContext())
				.delete((String[]) deletedIds.toArray(new String[deletedIds.size()]));
		if (appDaoReturn != IDao.ENUM_IDaoReturnValue.ACTION_SUCCEED) {
			return null;
		}
		return deletedIds;
	}
	
	private void showLoading() {
		// A new dialog is made only when none is showing, so repeated calls do not stack dialogs.
		if (loadingDialog == null || !loadingDialog.isShowing()) {
			DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, BradeFenHandleActivity.class);
			builder.setMessageRes(R.string.dialog_merge_load).setCancelable(false);
			loadingDialog = builder.create(3);
			loadingDialog.show();
		}
	}
	
	private void hideLoading(){
		if(loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
	}
	/**
	 * A count of 3 of 5 enables the button with "(3)" appended and shows the unselected tip. A
	 * count of 5 of 5 shows the selected tip. A count of 0 of 0 disables the button but shows the
	 * selected tip, since the counts are equal.
	 */
	private void updateButtons(int count, int allCount) {
		if (count > 0 && allCount > 0) {
			deleteButton.setEnabled(true);
			deleteButton.setText(getString(R.string.str_log_delete) + "(" + Integer.toString(count) + ")");
		} else {
			deleteButton.setText(getString(R.string.str_log_delete));
			deleteButton.setEnabled(false);
		}
		if (count == allCount) {
			selectAllTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_icon_whlie, 0);
		} else {
			selectAllTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.discard_select, 0);
		}
	}

	@Override
	public void onSelectionChanged(int count, int allCount) {
		checkedCount = count;
        if (checkedCount <= 0) {
            deleteButton.setText(getString(R.string.str_log_delete));
            deleteButton.setEnabled(false);
            selectAllTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.discard_select, 0);
        } else {
            deleteButton.setEnabled(true);
            deleteButton.setText(getString(R.string.str_log_delete) + "(" + Integer.toString(checkedCount) + ")");
            if (checkedCount == allCount) {
                selectAllTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_icon_whlie, 0);
            } else {
                selectAllTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.discard_select, 0);
            }
        }
	}

	
}
