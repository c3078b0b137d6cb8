/*
 * Screen for choosing contacts to pack. onCreate builds the top bar, list and buttons, shows a
 * non-cancelable loading dialog, and starts LoadContactsTask on a background executor.
 * refreshSelectState sets the pack button label and the select-all icon from a selected and total
 * count. onDestroy releases the adapter and dismisses the dialogs registered under this class.
 */
package com.tencent.qqpim.ui.packcontact;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqpim.R;
import executor.BackgroundExecutor;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;

/**
 * 选择要打包的联系人
 */
public class SelectContactsActivy extends Activity {
	SelectContactsAdapter adapter;
	TextView selectAllTip;
	int selectedCount;
	Button packButton;
	Dialog loadingDialog;
	/**
	 * Created when the field is initialised, so it already exists when onCreate passes it to the
	 * adapter.
	 */
	Handler handler=new SelectContactsHandler(this);

	// 根据已选数量刷新打包按钮和全选图标
	static void refreshSelectState(SelectContactsActivy activity, int selected, int total) {
		// For example, 3 selected gives the button text label followed by (3).
		activity.packButton.setText(activity.getString(R.string.pack_contacts_confirm_pack) + "(" + selected + ")");
		// Disabled when nothing is selected or the list is empty.
		activity.packButton.setEnabled(selected != 0 && total != 0);
		// With 0 of 0 the counts match, so the select-all icon shows even for an empty list.
		if (selected == total) {
			activity.selectAllTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_icon_whlie, 0);
		} else {
			activity.selectAllTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.discard_select, 0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_contacts_layout);
		AndroidLTopbar topBar = (AndroidLTopbar) findViewById(R.id.select_top_bar);
		topBar.setTitleText(R.string.pack_contacts_choose_p);
		topBar.setLeftImageView(true, new BackClickListener(this),R.drawable.topbar_back_def);
		
		adapter=new SelectContactsAdapter(SelectContactsActivy.this, handler);
		ListView pullList=(ListView)findViewById(R.id.select_contact_listview);
		pullList.setDivider(null);
		pullList.setAdapter(adapter);
		
		
		selectAllTip=(TextView)findViewById(R.id.selct_contact_all_select_tip);
		findViewById(R.id.realtivelayout_select_all).setOnClickListener(new SelectAllClickListener(this));
		packButton=(Button)findViewById(R.id.pack_contact_btn);
		packButton.setOnClickListener(new PackClickListener(this));
		// The dialog is registered under SelectContactsActivy.class, which is the key dismissAll
		// uses in onDestroy.
		DialogManager.DialogBuilder dialogBuilder=new DialogManager.DialogBuilder(SelectContactsActivy.this, SelectContactsActivy.class);
		// Not cancelable, so the back key does not close it while contacts load.
		dialogBuilder.setMessageRes(R.string.loading) .setCancelable(false);
		loadingDialog = dialogBuilder.create(3);
		loadingDialog.show();
		
		BackgroundExecutor.getInstance().execute(new LoadContactsTask(this));
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.release();
		// Clearing the field after release leaves nothing pointing at the released adapter.
		adapter=null;
		DialogManager.dismissAll(SelectContactsActivy.class);
	}


}
