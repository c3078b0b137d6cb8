/*
 * Builds the dialogs for the non-contact data sync screen: the result, error, retry,
 * invalid-contact, permission, locking, local-change and custom dialogs. The result dialog reads
 * add, modify and delete counts from the inherited sync result and picks its wording by a numeric
 * data type. Its OK handler may chain into an SMS permission dialog held in a static field of
 * OtherDataSyncActivity. The retry button calls back into MainUIBusinessLogic.handleSyncRequest.
 * Until setSync is called, counts read as zero and error codes as -1.
 */
package com.tencent.belnonor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.tencent.belnonor.R;
import com.tencent.belnonor.sdk.defines.ErrorCode;
import com.tencent.belnonor.sdk.model.LocalChangeStore;
import com.tencent.belnonor.sdk.net.http.ClientLocale;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.belnonor.sdk.h.usage.SyncFlowCollector;
import com.tencent.belnonor.sdk.syncmodel.DbChangeSet;
import com.tencent.qqpim.ui.controller.MainUIBusinessLogic;
import com.tencent.qqpim.ui.controller.OtherDataSyncUIController;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.friendmap.FriendMapActivity;
import com.tencent.belnonor.ui.friendmap.FriendMapGate;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.qqpim.ui.WebUI;

class OtherDataSyncDialogs extends BaseSyncDialog {
    
	private MainUIBusinessLogic syncController = null;
	private OtherDataSyncUIController permissionController = null;

	OtherDataSyncDialogs(Activity parent, MainUIBusinessLogic syncCtrl, OtherDataSyncUIController permissionCtrl)
	{
		this.activity = parent;
		this.syncController = syncCtrl;
		this.permissionController = permissionCtrl;
	}
	
	/**
	 * succ dialog after datatransfer  
	 */
	Dialog createResultDialog(int dataType, final boolean firstTimeFlag, boolean shouldShowFriendMap) {

		// Each data type case fills at most two of these. Any that stay null are skipped when the
		// builder is filled.
		String resultString = null, svrSummaryString = null, cliSummaryString = null;

		 int clientAdd = 0;
		 int clientModify = 0;
		 int clientDel = 0;
		 int serverAdd = 0;
		 int serverModify = 0;
		 int serverDel = 0;

	     // With no sync result all counts stay 0, so every case falls back to its plain success
	     // message.
	     if (sync != null)
	     {
	     	 serverAdd = sync.getServerAdd();
	    	 serverModify = sync.getServerModify();
	    	 serverDel = sync.getServerDel();
	    	 clientAdd = sync.getClientAdd();
		     clientModify = sync.getClientModify();
	    	 clientDel = sync.getClientDel();
	     }

		String titleString = getString(R.string.str_warmtip_title);

		// Any data type not handled below leaves all three strings null. The dialog then has only
		// its title and buttons.
		switch(dataType)
		{
		case 4: // SMS backup
			// The backup cases look only at server-side adds, and the restore cases look only at
			// client-side adds.
			if (serverAdd > 0)
			{
				svrSummaryString = getString(R.string.sms_backup_succ_dialog_msg_add, serverAdd);
			}
			else
			{
				resultString = getString(R.string.sms_backup_succ_dialog_msg);
			}
			break;
		case 5: // SMS restore
			if (clientAdd > 0)
			{
				cliSummaryString = getString(R.string.sms_restore_succ_dialog_msg_add, clientAdd);
			}
			else
			{
				resultString = getString(R.string.sms_restore_succ_dialog_msg);
			}
			break;
		case 6: // call log backup
			if (serverAdd > 0)
			{
				svrSummaryString = getString(R.string.calllog_backup_succ_dialog_msg_add, serverAdd);
			}
			else
			{
				resultString = getString(R.string.calllog_backup_succ_dialog_msg);
			}
			break;
		case 7: // call log restore
			if (clientAdd > 0)
			{
				cliSummaryString = getString(R.string.calllog_restore_succ_dialog_msg_add, clientAdd);
			}
			else
			{
				resultString = getString(R.string.calllog_restore_succ_dialog_msg);
			}
			break;
		case 13: // contact backup
			// Contact backup builds a summary from each positive count. For example, serverAdd 3,
			// serverModify 0 and serverDel 1 join the add and delete pieces and skip the modify
			// one.
			if (serverAdd > 0 || serverModify > 0 || serverDel > 0)
			{
				resultString = getString(R.string.contact_backup_succ_dialog_msg_add);
				String tmpString = "";
				if (serverAdd > 0) {
					tmpString += getString(R.string.contact_backup_or_restore_succ_add, serverAdd);
				}
				if (serverModify > 0) {
					tmpString += getString(R.string.contact_backup_or_restore_succ_mdf, serverModify);
				}
				if (serverDel > 0) {
					tmpString += getString(R.string.contact_backup_or_restore_succ_del, serverDel);
				}
				// The outer condition guarantees at least one piece was appended. The last
				// character of the joined text is cut off before the closing resource string is
				// added.
				tmpString = tmpString.substring(0,tmpString.length()-1);
				tmpString = tmpString + getString(R.string.backup_succ_dialog_msg_dot);
				svrSummaryString = tmpString;
			}
			else
			{
				resultString = getString(R.string.contact_backup_succ_dialog_msg);
			}
			break;
		case 2: // contact restore
		    // Mirrors the contact backup case using the client-side counts, and puts the result in
		    // the client summary instead.
		    if(clientAdd > 0 || clientModify > 0 || clientDel > 0){
                resultString = getString(R.string.contact_restore_succ_dialog_msg_add);
                String tmpString ="";
                if(clientAdd > 0){
                    tmpString += getString(R.string.contact_backup_or_restore_succ_add, clientAdd);
                }
                if(clientModify > 0){
                    tmpString += getString(R.string.contact_backup_or_restore_succ_mdf, clientModify);
                }
                if (clientDel > 0) {
                    tmpString += getString(R.string.contact_backup_or_restore_succ_del, clientDel);
                  }
                tmpString = tmpString.substring(0,tmpString.length()-1);
                tmpString = tmpString + getString(R.string.backup_succ_dialog_msg_dot);
                cliSummaryString = tmpString;
            }
			else {
				resultString = getString(R.string.contact_restore_succ_dialog_msg);
			}
			break;
		}

		DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
    	builder.setTitle(titleString).setIconRes(0)
    		.setNegativeButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// Permission chaining happens only when the host is OtherDataSyncActivity. Any
					// other host falls through to a plain dismiss.
					if (activity instanceof OtherDataSyncActivity) {
						// Without an SMS helper there is no permission check, so just dismiss.
						if (((OtherDataSyncActivity) activity).smsHelper == null) {
							arg0.dismiss();
							return;
						}
						// from KitKat on, restoring SMS needs an extra permission
						if (firstTimeFlag && PlatformInfo.getSdkVersion() >= 19
								&& ((OtherDataSyncActivity) activity).smsHelper != null
								&& ((OtherDataSyncActivity) activity).smsHelper.needsSmsPermission()) {
							// If a permission dialog is already showing, the tap returns early.
							// That skips the dismiss below, so the result dialog stays open and no
							// second permission dialog is stacked.
							if (OtherDataSyncActivity.permissionDialog != null && activity != null
									&& !activity.isFinishing()
									&& OtherDataSyncActivity.permissionDialog.isShowing()) {
								return;
							}
							// Kept in a static field of the activity class, so the next OK tap can
							// see whether it is still showing.
							OtherDataSyncActivity.permissionDialog = createPermissionDialog(
									R.string.str_sms_recover_permission_wording,
									R.string.str_sms_recover_permission_confirm);
							if (OtherDataSyncActivity.permissionDialog != null && activity != null
									&& !activity.isFinishing()) {
								OtherDataSyncActivity.permissionDialog.show();
							}
						}
					}
					// Reached on every path except the early returns, including right after the
					// permission dialog is shown.
					arg0.dismiss();
				}
			});
    	
    	if (null != resultString) {
    		builder.setMessage(resultString);
    	}
    	
    	// Only one of the two summaries can be non-null for a given data type, so at most one
    	// setSummary call takes effect.
    	if (null != svrSummaryString) {
    		builder.setSummary(svrSummaryString);
    	}
    	
    	if (null != cliSummaryString) {
    		builder.setSummary(cliSummaryString);
    	}
    	
		//friend map
		
		boolean isEnabled = FriendMapGate.shouldShowFriendMapEntry();
		
		// Starts as 1 for the OK-only dialog and becomes 2 when the friend-map button is added.
		int dialogType = 1;
		
		// The friend-map button appears only for contact backup (13) or contact restore (2), and
		// only when the gate is enabled and the caller allows it.
		boolean shouldCheckMap = (dataType == 13 || dataType == 2) && isEnabled && shouldShowFriendMap;
		if (shouldCheckMap) {
			dialogType = 2;
		}
			
		if (shouldCheckMap) {
			builder.setPositiveButtonRes(R.string.friend_map_check_map, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					PerfStatsDelegate.recordCount(30449);
					activity.startActivity(new Intent(activity, FriendMapActivity.class));
				}
			});
			// Set after the result message, so for these contact results the friend-map wording is
			// applied last.
			builder.setMessageRes(R.string.friend_map_str_main);
		}
		
    	return builder.create(dialogType);
	}
	
	
	/*
	 * Asks for the permission needed to restore SMS.
	 */
	public Dialog createPermissionDialog(int message, int button)
	{
		// A one-button dialog that takes its message and button text as resource ids. The click
		// handler casts the activity to OtherDataSyncActivity, so this dialog assumes that host.
		DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
		builder.setTitleRes(R.string.str_sms_request_permission_title).
			setMessageRes(message).setIconRes(R.drawable.sms_request_permission).
			setOneButton(true). 
			setPositiveButtonRes(button, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// The permission request runs only when the activity has an SMS helper. The
					// dialog is dismissed either way.
					if (((OtherDataSyncActivity)activity).smsHelper != null)
						((OtherDataSyncActivity)activity).smsHelper.requestSmsPermission();
					dialog.dismiss();
				}
				
			});
		return builder.create(8);
	}
	
	public Dialog createInvalidContactDialog()
	{
		// OK only dismisses. The second button opens a help page in WebUI, with the language code
		// cast to int in the query.
		DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
		builder.setTitleRes(R.string.str_warmtip_title).
			setMessageRes(R.string.str_local_exist_invalid_conatct).setIconRes(0).
			setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
				
			}).
			setNegativeButtonResId(R.string.str_local_exist_invalid_conatct_btn, new DialogInterface.OnClickListener(){
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent lntent = new Intent();
					lntent.setClass(activity, WebUI.class);
					final String url = "http://sync.example/html/questions/invalid_contact.html?hl=" + (int) ClientLocale.getLanguageCode();
					lntent.putExtra("url", url);
					activity.startActivity(lntent);
				}
			} 
		);
		return builder.create(2);
	}

	Dialog createRetryDialog()
	{
		// The message is the restart text, then the error-code label, then the code. With no sync
		// result this gives "<restart text><label>-1".
		int clientErrCode = sync != null ? sync.getErrCode() : -1;
		DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
    	builder.setTitleRes(R.string.str_warmtip_title).
    		setMessage(getString(R.string.str_error_message_to_restart) + getString(R.string.str_warmtip_err_code) + clientErrCode).
    		setPositiveButtonRes(R.string.str_retry, new DialogInterface.OnClickListener()
    	    {
				@Override
				public void onClick(DialogInterface dialog, int which) {
						// Asks the sync controller to start the sync again. This handler does not
						// dismiss the dialog.
						syncController.handleSyncRequest();
				}
    	    }).setNegativeButtonRes(R.string.str_CANCEL, new DialogInterface.OnClickListener(){
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
				}
			});
		return builder.create(2);
	}

	Dialog createErrorDialog()
	{
	     int clientErrCode = -1;

	     if (sync != null)
	     {
	    	 clientErrCode = sync.getErrCode();
	     }
	     
		 DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
		 // Copied into a final local so the click listener can read it.
		 final int errorCode = clientErrCode;
		 builder.setMessage(getString(R.string.str_sync_client_err, clientErrCode)).
		 	setTitleResId(R.string.str_warmtip_title).
		 	setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener()
		    {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Only the data-command-failed code opens the bundled help page. Every code
					// leads to the dismiss below.
					if (errorCode == ErrorCode.TCC_ERR_DATA_COMMAND_FAILED.getCode())
					{
						Intent lntent = new Intent();
						lntent.setClass(activity, WebUI.class);
						lntent.putExtra("url", "file:///android_asset/33003error.html");
						activity.startActivity(lntent);
					}	
					dialog.dismiss();
				}
		    });
		 return builder.create(1);
	}

	Dialog createLockingDialog() {
		// Same notice as in the contact dialogs: OK only dismisses.
		DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
		builder.setMessageRes(R.string.dialog_coflickt_tip_other_locking).
			setTitleResId(R.string.str_warmtip_title).
			setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener()
		    {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
				
			});
		
		return builder.create(1);
	}
	
	Dialog createLocalChangedDialog()
	{
		// Looks up the user the same way as the contact version, but here both buttons only
		// dismiss.
		String userId = null;
        DbChangeSet ch = LocalChangeStore.getCurrent();
        if (ch != null)
        {
        	userId = ch.getAccountKey();
        }
		String qqAsUserId = userId == null ? "" : userId;
		DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
		builder.setTitleRes(R.string.str_warmtip_title).
				setMessage(getString(R.string.str_sync_datachange_local_changed,qqAsUserId)).
				setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener()
			    {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).setNegativeButtonRes(R.string.str_CANCEL, new DialogInterface.OnClickListener()
			    {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
		return builder.create(2);
	}
	
	/**
	 * Clears the activity, both controllers and the sync result.
	 */
	void releaseReferences()
	{
		activity = null;
		syncController = null;
		permissionController = null;
		sync = null;
	}
    
   Dialog createCustomDialog(String titleString, String content,
	   	String negativeButtonString, String positiveButtonString,
	   	DialogInterface.OnClickListener positiveButtonListern,
	   	DialogInterface.OnClickListener negativeButtonListen,
	   	DialogInterface.OnCancelListener cancelListen)
    {
	   	// Records only the start of a large-delete flow and no end event. The passed listeners run
	   	// on button taps. The signature takes the negative label before the positive one, but the
	   	// listeners positive first.
	   	SyncFlowCollector.getInstance().onLargeDeleteBegin();
	   	DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
	   	builder.setTitle(titleString).setMessage(content).
	   		setPositiveButton(positiveButtonString, positiveButtonListern).
	   		setNegativeButton(negativeButtonString, negativeButtonListen).
	   		setOnCancelListener(cancelListen); 		
	   	return builder.create(2);
     }
}
