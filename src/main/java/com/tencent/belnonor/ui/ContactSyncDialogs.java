/*
 * Builds the contact-sync dialogs for a host activity and reports the user's choices back through
 * an IntCallback. Continuing the sync sends 3, going to the recycle bin or cancelling sends 4, and
 * logging in sends 2. It uses the inherited activity and sync fields and the string helpers. Some
 * buttons also start other screens through intents. releaseReferences clears the activity and the
 * result, but keeps the callback.
 */
package com.tencent.belnonor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.timemachine.TimemachineAndRecycleFragmentActivity;
import com.tencent.belnonor.sdk.model.LocalChangeStore;
import com.tencent.belnonor.sdk.net.http.ClientLocale;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.belnonor.sdk.h.usage.SyncFlowCollector;
import com.tencent.belnonor.sdk.syncmodel.DbChangeSet;
import com.tencent.belnonor.ui.controller.IntCallback;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.qqpim.ui.WebUI;

public class ContactSyncDialogs extends BaseSyncDialog {
    
	/**
	 * Receives the fixed result codes from the button handlers. releaseReferences does not clear
	 * it.
	 */
	private IntCallback controller = null;

	public ContactSyncDialogs(Activity parent, IntCallback controller)
	{
		this.activity = parent;
		this.controller = controller;
	}

	/**
	 * Asks whether to continue the sync or to open the recycle bin.
	 */
	Dialog createBackupDialog() {
		// Opens a large-delete flow in SyncFlowCollector. Continuing records success and going to
		// the recycle bin records cancel. Cancelling the dialog sends only the callback value and
		// records no collector event.
		SyncFlowCollector.getInstance().onLargeDeleteBegin();

		String titleString = getString(R.string.str_warmtip_title);
		String gotoRecycleString = getString(R.string.str_goto_recycle);
		String continueSyncString = getString(R.string.str_continue_sync);
		String wordingString = getString(R.string.str_continue_sync_or_goto_recycle_wording);
		
		DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
    	builder.setTitle(titleString).setMessage(wordingString).
    		setPositiveButton(continueSyncString, new DialogInterface.OnClickListener()
    	    {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The success event is recorded before the dialog is dismissed and 3 is sent.
					SyncFlowCollector.getInstance().onLargeDeleteSucc();
					dialog.dismiss();
					// continue the sync
					controller.onValue(3);
				}
    	    }).setNegativeButton(gotoRecycleString, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					SyncFlowCollector.getInstance().onLargeDeleteCancel();
                    PerfStatsDelegate.recordCount(30164);
					// go to the recycle bin
					controller.onValue(4);
		            // The callback gets 4 before the recycle screen is launched with both boolean
		            // extras set, so the screen opens on the recycle view.
		            Intent lntent = new Intent(activity, TimemachineAndRecycleFragmentActivity.class);
		            lntent.putExtra("SHOW_RECYCLE_VIEW", true);
		            lntent.putExtra("BO_MA_DE_ON_LO", true);
		            activity.startActivity(lntent);
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					// Cancelling, for example with the back key, reports the same 4 as the recycle
					// button but starts no screen.
					controller.onValue(4);
				}
			});
    		
    	return builder.create(2);
	}

	/**
	 * Starts WebUI with the JS flag and a forward URL. The query carries the language code cast to
	 * int and the device model and manufacturer from PlatformInfo.
	 */
	public void openForwardPage() {
		Intent lntent = new Intent();
		lntent.setClass(activity, WebUI.class);
		lntent.putExtra("IS_NEED_JS", true);
		lntent.putExtra("url", "http://redirect.example:8080/forward.jsp?bid=1102&hl="
				+ (int) ClientLocale.getLanguageCode() + "&Model="
				+ PlatformInfo.getModel() + "&Manufaturer="
				+ PlatformInfo.getManufacturer());
		activity.startActivity(lntent);
	}

	/**
	 * A generic two-button confirm dialog under the standard title. The caller supplies both
	 * labels and both click listeners.
	 */
	public Dialog createConfirmDialog(String content,
			String positiveButtonString, String negativeButtonString,
			DialogInterface.OnClickListener positiveButtonListern,
			DialogInterface.OnClickListener negativeButtonListen) {
		DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
		builder.setTitleRes(R.string.str_warmtip_title)
				.setMessage(content)
				.setPositiveButton(positiveButtonString, positiveButtonListern)
				.setNegativeButton(negativeButtonString, negativeButtonListen);
		return builder.create(2);
	}

	/**
	 * 同步中，不能点被同步按钮
	 */
	Dialog createLockingDialog() {
		// A single-button notice: OK only dismisses, and nothing is reported to the controller.
		DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(
				activity, activity.getClass());
		builder.setTitleRes(R.string.str_warmtip_title)
				.setMessageRes(R.string.dialog_coflickt_tip_other_locking)
				.setPositiveButtonRes(R.string.str_OK,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
		return builder.create(1);
	}

	/**
	 * 本地已更改,请先登陆
	 */
	Dialog createLocalChangedDialog() {
		String userId = null;
		// The account key of the current local change set is formatted into the message. It falls
		// back to an empty string when there is no change set or its key is null.
		DbChangeSet ch = LocalChangeStore.getCurrent();
		if (ch != null) {
			userId = ch.getAccountKey();
		}
		String qqAsUserId = userId == null ? "" : userId;
		DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
		builder.setTitleRes(R.string.str_warmtip_title)
				.setMessage(
						getString(R.string.str_sync_datachange_local_changed,
								qqAsUserId))
				.setPositiveButtonRes(
						R.string.str_login, new DialogInterface.OnClickListener() {

							// Login reports 2 to the controller and does not dismiss the dialog
							// itself, while Cancel only dismisses.
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// log in
								controller.onValue(2);
							}
						})
				.setNegativeButtonRes(
						R.string.str_CANCEL,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		return builder.create(2);
	}

	/**
	 * Clears the activity and the sync result so they are no longer held. The controller field
	 * stays set.
	 */
	void releaseReferences()
	{
		activity = null;
		sync = null;
	}
    
   /**
    * OK launches the contact transfer intro screen without dismissing the dialog.
    */
   Dialog createNoContactDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setTitleRes(R.string.str_warmtip_title)
                .setMessageRes(R.string.mainui_no_contact)
                .setPositiveButtonRes(R.string.str_OK,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            	activity.startActivity(new Intent(activity, IntroToTransferContactActivity.class));
                            }
                        });
        return builder.create(1);
    }
}
