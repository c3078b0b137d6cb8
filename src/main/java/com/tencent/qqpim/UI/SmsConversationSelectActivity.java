/*
 * Shows the SMS conversations in a list so the user can pick which ones to back up. onCreate
 * builds the top bar, the backup manager and the views, then starts a background load while a
 * loading dialog is shown. applyChosenState restores a saved earlier selection and reports the
 * selected message total to the handler. updateBackupButton then redraws the button label and the
 * select-all icon from checkedItems. The handler, the click listeners and the worker threads are
 * each given this activity instance, and they share its adapter, selection lists and flags.
 */
package com.tencent.qqpim.UI;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.tencent.qqpim.R;
import com.tencent.transfer.ui.component.TopBar;
import com.tencent.qqpim.UI.entity.ConversationItem;
import com.tencent.qqpim.UI.utils.AccountHelper;
import com.tencent.qqpim.UI.utils.BackupManager;
import com.tencent.qqpim.UI.utils.ChosenState;
import add.LoadingDialogs;
import com.tencent.qqpim.UI.utils.ToastUtils;
import com.tencent.qqpim.sdk.utils.ObjectFileWriter;
import com.tencent.qqpim.sdk.utils.StorageUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import com.tencent.wscl.wslib.platform.Logger;

public class SmsConversationSelectActivity extends ListActivity{
	private ListView listView = null;
	
	//短信列表适配器
	com.tencent.qqpim.UI.adapter.SmsAdapter contactAdapter = null;
	//备份管理器
	BackupManager backupManager = null;
	//短信会话列表
	List checkedItems = null;
	//备份按钮
	Button backupButton = null;		
	private ProgressDialog loadingDialog;
	private ImageView selectAllImage;
	private boolean hasSelection = false;
	private boolean allSelected = false;
	
	/**
	 * Created during instance construction, so messages from sendHandlerMessage are delivered on
	 * the thread that built the activity.
	 */
	private Handler handler = new SmsHandler(SmsConversationSelectActivity.this);
	
	/**
	 * 按钮回调
	 */
	private View.OnClickListener clickListener = new SmsClickListener(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		com.tencent.qqpim.sdk.utils.log.Logger.d("SmsConversationSelectActivity", "onCreate()");
		
		// Must run before setContentView, because window features cannot be requested once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_msg_batch);
		setupTopBar();
		backupManager = new BackupManager(this);
		initViews();
		loadSmsList();
		super.onCreate(savedInstanceState);
	}

	private final void setupTopBar()
	{
		//初始化TopBar
		TopBar topBar = (TopBar) findViewById(R.id.layout_msg_batch_top_bar);
		topBar.setTitleText(R.string.str_sms_backup_title);
		topBar.setLeftButton(true, new SmsBackClickListener(this),
				R.drawable.bg_btn_back);
		topBar.setLeftButtonText(R.string.str_back);
	}

	@Override
	protected void onResume() 
	{
		com.tencent.qqpim.sdk.utils.log.Logger.d("SmsConversationSelectActivity", "onResume()");
		super.onResume();
	}

	@Override
	protected void onStop() 
	{
		dismissLoading();
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// Only notifies AccountHelper; the super call still performs the default back
			// handling.
			AccountHelper.onBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * 向应用层查询短信会话列表
	 */
	private final void loadSmsList()
	{
		showLoading(getString(R.string.dialog_please_wait));
		SmsLoadThread loadThread=new SmsLoadThread(this);
		loadThread.start();
	}

	/**
	 * 读取上次选择
	 */
	private final void applyChosenState(List list)
	{
		Object object = null;
		
		// A null list skips the file read, and the handler is still sent a count of zero.
		if(list != null)
		{
			int selectCount = 0;
			
			try 
			{
				// On IOException the error is logged and object stays null, so no item is checked
				// and a count of 0 is sent.
				object = ObjectFileWriter.readObject(BackupManager.getChosenStatePath());
			}
			catch (IOException ioe)
			{
				com.tencent.qqpim.sdk.utils.log.Logger.e("SmsConversationSelectActivity", "readChosedChecked(), " + ioe.toString());
			}
			
			if(object != null)
			{
					//静态选择或动态选择
					ChosenState cs = (ChosenState) object;
					String[] selectedAddresses = cs.getSelectedAddresses();
					
					//静态选择列表
					ArrayList<String> checkedMsgs = cs.getCheckedIds();
					
					// Saved conversation ids take priority over addresses; the address match is
					// used only when no ids were stored.
					if(checkedMsgs != null && checkedMsgs.size() > 0)
					{
						//优先使用静态选择缓存
						for(String c : checkedMsgs)
						{
								if(c != null &&  c.length() > 0)
								{
									for(ConversationItem item : (List<ConversationItem>)list)
									{
										// The !isChecked test stops an item matched by two saved
										// entries from being counted twice. Example: saved ids
										// "12" and "12", and an item with id 12 and count 5, gives
										// selectCount 5, not 10.
										if(item != null && ((String.valueOf(item.getId()).equalsIgnoreCase(c)) && !item.isChecked()))
										{
											item.setChecked(true);
											selectCount += item.getCount();
										}
									}
								}
						}
					}
					else
					{
						//根据电话号码来判断是否已经选择过
						if(selectedAddresses != null)
						{
							for(String s : selectedAddresses)
							{
								if(s != null)
								{
									for(ConversationItem item : (List<ConversationItem>)list)
									{
										if(item != null)
										{
											String a = item.getAddress();
											if(a != null && a.length() > 0)
											{
												// This is a substring match, so a saved entry "555"
												// checks an item whose address is "+1555".
												if(a.contains(s) && !item.isChecked())
												{
													item.setChecked(true);
													selectCount += item.getCount();
												}
											}
										}
									}
								}
							}
						}
					}
				
			}
			sendHandlerMessage(16391, selectCount, 0);
		}
		else
		{
			sendHandlerMessage(16391, 0, 0);
		}
	}

	
	private void updateBackupButton(int smsCount)
	{
		if(backupButton != null)
		{
			// With no messages and no selection, the button is disabled and says backup.
			if(smsCount == 0) 
			{
				if (hasSelection())
				{
					backupButton.setText(R.string.str_OK);
				}
				else
				{
					backupButton.setText(R.string.str_backup);
					backupButton.setEnabled(false);
				}
			} 
			else 
			{
				String backupText;
				if (hasSelection())
				{
					backupText = getString(R.string.str_OK);
				}
				else
				{
					backupText = getString(R.string.str_backup);
				}
				
				int allCount = 0;
				
				// The button is re-enabled and relabelled only when checkedItems exists.
				if(checkedItems != null)
				{
					for(ConversationItem item : (List<ConversationItem>)checkedItems)
					{
						allCount += item.getCount();
					}

					//设置全选、全不选按钮的状态
					if(selectAllImage != null)
					{
						// Example: checked items with counts 3 and 4 and smsCount 7 make
						// allSelected true and set the checked icon.
						if(checkedItems != null && allCount == smsCount)
						{
							allSelected = true;
							selectAllImage.setBackgroundResource(R.drawable.checked);
						}
						else
						{
							allSelected = false;
							selectAllImage.setBackgroundResource(R.drawable.unchecked);
						}
					}
					if(!backupButton.isEnabled())
					{
						backupButton.setEnabled(true);
					}
					backupButton.setText(backupText);
					// The final label appends the count, for example "backup(7)".
					backupButton.setText(backupText + "(" + smsCount + ")");
				}
			}
		}
	}
	
	/**
	 * 结束并返回结果
	 */
	final void finishWithResult(int fromSyncEntry, int result)
	{
		// The toast appears only when fromSyncEntry is 0.
		if(fromSyncEntry == 0)
		{
			ToastUtils.showText(
					getString(R.string.str_save) + getString(R.string.str_sec), Toast.LENGTH_SHORT);
		}
		
		Intent intent = new Intent();
		intent.putExtra("sync_sms_num_count", result);
		// The result goes through AccountHelper with code 1 rather than through setResult.
		AccountHelper.setResultIntent(intent);
		AccountHelper.setResultCode(1);	
		finish();
	}
	
	/**
	 * 初始化
	 */
	private final void initViews()
	{
		contactAdapter = new com.tencent.qqpim.UI.adapter.SmsAdapter(this, handler);
		
		listView = getListView();
		listView.setAdapter(contactAdapter);
		
		backupButton = (Button) findViewById(R.id.btn_sms_backup);
		backupButton.setOnClickListener(clickListener);
		
		selectAllImage = (ImageView) findViewById(R.id.imageview_localsync_selected_all);
		if (allSelected)
		{
			selectAllImage.setBackgroundResource(R.drawable.checked);
		}
		else
		{
			selectAllImage.setBackgroundResource(R.drawable.unchecked);
		}
		
		((LinearLayout) findViewById(R.id.select_all_sms)).setOnClickListener(clickListener);
	}
	
	/**
	 * 启动备份任务
	 */
	final void startBackup()
	{
		showLoading(getString(R.string.dialog_please_wait));
		BackupThread backupThread=new BackupThread(this);
		backupThread.start();
	}
	
	/**
	 * 启动同步任务
	 */
	final void startSync()
	{
		// With no adapter, no sync thread is started.
		if(contactAdapter != null)
		{
			SyncThread syncThread=new SyncThread(this);
			syncThread.start();
		}
	}
	
	/**
	 * 备份按钮点击回调
	 */
	final void onBackupClick()
	{
		if (hasSelection())
		{

			//完成短信备份
			StorageUtil.deleteFile(BackupManager.getChosenStatePath());
			sendHandlerMessage(20483, -1, 0);
		}
		else
		{
			//返回上一级界面，返回值为-2
			AccountHelper.setResultCode(-2);
			finish();
		}
	}
	
	/**
	 * 全选/全不选
	 */
	final void toggleSelectAll()
	{
		if (selectAllImage != null && contactAdapter != null)
		{
			// The adapter and the icon are updated first, and then the flag flips so it matches
			// what is now shown.
			if (allSelected)
			{
				contactAdapter.setAllChecked(false);
				selectAllImage.setBackgroundResource(R.drawable.unchecked);
			}
			else
			{
				contactAdapter.setAllChecked(true);
				selectAllImage.setBackgroundResource(R.drawable.checked);
			}
		
			allSelected = !allSelected;
		}
	}
	
	/**
	 * 给主线程发消息
	 */
	final void sendHandlerMessage(int what, int arg1, int arg2)
	{
		if (handler != null)
		{
			// obtainMessage takes the message from the handler's pool instead of allocating a new
			// one.
			Message msg = handler.obtainMessage(what, arg1, arg2);
			handler.sendMessage(msg);
		}
	}

	public boolean hasSelection()
	{
		return hasSelection;
	}
	
	/**
	 * 显示加载进度对话框
	 */
	private void showLoading(String title)
	{
		// The field is overwritten each time, so dismissLoading can reach only the most recently
		// shown dialog.
		loadingDialog = LoadingDialogs.showLoadingDialogSafe(this, title, true, true, new LoadingCancelListener(this));
	}
	
	/**
	 * 取消显示加载进度对话框
	 */
	final void dismissLoading()
	{
		// The isShowing check makes repeated calls, such as the one from onStop, harmless.
		if(loadingDialog != null && loadingDialog.isShowing())
		{
			loadingDialog.dismiss();
		}
	}
}
