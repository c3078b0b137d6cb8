/*
 * Provides the shared base for the sync dialog classes. It holds the host activity and the latest
 * DataSyncResult for subclasses to read. It builds two warning dialogs, for a timeout and for a
 * server error, each with one OK button that only dismisses. The getString helpers fall back to an
 * empty string when no activity is attached.
 */
package com.tencent.belnonor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.tencent.belnonor.R;
import com.tencent.belnonor.sdk.defines.DataSyncResult;
import com.tencent.belnonor.ui.dialog.DialogManager;

class BaseSyncDialog {
    /**
     * Stored by setSync and read by the dialog factories. While it is null, every error code shown
     * becomes -1.
     */
    protected DataSyncResult sync = null;
    protected Activity activity = null;
	
	protected String getString(int resId)
	{
		// Returns an empty string instead of looking up a resource when the activity reference has
		// been cleared, for example by a subclass's releaseReferences.
		if (activity == null)
			return "";
		else
			return activity.getString(resId);
	}
	
	protected String getString(int resId, Object... args)
	{
		if (activity == null)
			return "";
		else
			return activity.getString(resId, args);
	}
	
	protected void setSync(DataSyncResult s)
	{
		sync = s;
	}	
	
	protected Dialog createSyncTimeoutDialog() 
	{
		// The code is appended directly after the timeout text, then a newline and the suggestion.
		// For example, errCode 7 gives "<timeout text>7\n<suggestion>".
		int clientErrCode = sync != null ? sync.getErrCode() : -1;
		DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
    	builder.setTitleRes(R.string.str_warmtip_title)
    		.setMessage(getString(R.string.str_sync_timeout) + clientErrCode + "\n" + getString(R.string.str_sync_timeout_suggess)).
    		setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener()
    	    {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
				}
    	    });
    		
    	return builder.create(1);
	}

	protected Dialog createSyncServerErrorDialog() {
		// Unlike the timeout dialog, the code is passed as a format argument to the resource
		// string rather than concatenated.
		int serverErrorCode = sync != null ? sync.getErrCode() : -1;
		DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
    	builder.setTitleRes(R.string.str_warmtip_title).
    		setMessage(getString(R.string.str_sync_server_err, serverErrorCode))
    		.setIconRes(android.R.drawable.ic_dialog_alert)
    		.setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener()
    	    {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
    	    });
    		
    	return builder.create(1);
	}
	
}
