/*
 * Update prompt that fills its title, message and button labels from Intent extras, falling back
 * to fixed string resources. It wires the two buttons to listener classes and cannot be closed by
 * an outside touch or the back key. Static helpers report status codes and either open the update
 * URL or start an in-app download.
 */
package com.tencent.belnonor.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import bratetec.AppContextHolder;
import cloudcmdconfig.CmdConfigManager;
import cloudcmdreport.GalroDorReporter;
import download.UpdateDownloadManager;
import updatecheck.UpdateChecker;
import updaterecord.UpdateRecord;

import com.tencent.belnonor.R;
import com.tencent.belnonor.common.galrodor.business.softupdate.SoftUpdateGalroDor;
import com.tencent.qqpim.ui.components.UpdateNotification;
import com.tencent.wscl.wslib.platform.StringUtil;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ForceUpdateDialog extends BaseDialog {
	
	static final String TAG = "ForceUpdateDialog";
	
	UpdateDownloadManager updateManager;
	SoftUpdateGalroDor galroDor;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// Outside touches do not finish this activity; onBackPressed below blocks the back key as
		// well.
		setFinishOnTouchOutside(false);
		
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		
		// Without extras, galroDor stays null and the texts keep their layout values.
		if (extras != null) {
		    galroDor = (SoftUpdateGalroDor)extras.getParcelable("CMD");
		    
		    // A non-empty literal string wins over a resource id, and -1 marks a missing id; with
		    // neither, the default message resource is used.
		    if (!StringUtil.isEmpty(extras.getString("MSG_STR"))) {
                setMessageText(extras.getString("MSG_STR"));
            }
		    else if (extras.getInt("MSG_STR_ID", -1) != -1) {
                setMessageTextResource(extras.getInt("MSG_STR_ID", -1));
            }
            else {
                setMessageTextResource(R.string.ajf);
            }
		    
		    if (!StringUtil.isEmpty(extras.getString("TITLE_STR"))) {
                setTitleText(extras.getString("TITLE_STR"));
            }
            else if (extras.getInt("TITLE_STR_ID", -1) != -1) {
                setTitle(extras.getInt("TITLE_STR_ID", -1));
            } else {
                setTitle(R.string.ak0);
            }
		    
		    // Each label uses the given resource id, or a fixed default when the key is absent or
		    // holds -1.
		    setPositiveText(extras.getInt("POSITIVE_STR_ID", -1) == -1 ?
		            R.string.ajc : extras.getInt("POSITIVE_STR_ID", -1));
		    setNegativeText(extras.getInt("NEGATIVE_STR_ID", -1) == -1 ?
		            R.string.ajd : extras.getInt("NEGATIVE_STR_ID", -1));
		}
		
		setNegativeClickListener(new DismissClickListener(this));
		setPositiveClickListener(new ConfirmClickListener(this));
	}
	
	/**
	 * Left empty so the back key does not close the prompt.
	 */
	@Override
    public void onBackPressed() {
    }
	
	/**
	 * Reports only when the config version matches the 3.0 scene name, ignoring case; the 1.0 name
	 * and any other value send nothing.
	 */
	static void reportCmdStatus(int status)
    {
        String sceneID = CmdConfigManager.getInstance().getCmdConfig().cmdVersion;
        if (sceneID.equalsIgnoreCase("cloud_quavavex_3_0")) 
        {
            GalroDorReporter.report(200, status);
        } 
        else if (sceneID.equalsIgnoreCase("cloud_quavavex_1_0")) 
        {
            
        }
    }

	// Always reports status 10; the given code is not used
	static void reportDismiss(ForceUpdateDialog dialog, int status) {
		reportCmdStatus(10);
	}

	static void confirmUpdate(ForceUpdateDialog dialog) {
		UpdateRecord.recordConfirm();
		reportCmdStatus(1);
		dialog.runOnUiThread(new ConfirmUiRunnable(dialog));
	}

	static void runDismissOnUiThread(ForceUpdateDialog dialog) {
		dialog.runOnUiThread(new DismissUiRunnable(dialog));
	}

	// Opens the update URL in a browser unless the package can be downloaded in-app
	static void startUpdate(ForceUpdateDialog dialog, SoftUpdateGalroDor cmd, boolean forceUpdate) {
		new StringBuilder("UpdateNotification.DOWNLOADING = ").append(UpdateNotification.DOWNLOADING.get());
		// Joins the version parts as decimal text: for major 1, minor 2 and build 3 this gives
		// "123", so versionCode is 123, which becomes the package-name suffix.
		String versionIntString = "" + cmd.version.major + cmd.version.minor + cmd.version.build;
		new StringBuilder("versionIntString = ").append(versionIntString);
		int versionCode = Integer.parseInt(versionIntString);
		new StringBuilder("versionCode = ").append(versionCode);
		// If this key and "<package>.<versionCode>" are not downloadable, the URL is opened when
		// one is set; otherwise a download starts only if none is already running.
		if (!UpdateChecker.isDownloadable(cmd.downloadKey, AppContextHolder.context.getPackageName() + "." + versionCode)) {
			if (cmd.url != null && cmd.url.length() != 0) {
				Uri uri = Uri.parse(cmd.url);
				Intent intent = new Intent("android.intent.action.VIEW", uri);
				intent.setFlags(67108864);
				intent.addFlags(268435456);
				AppContextHolder.context.startActivity(intent);
				// Status 1 is reported here only on the browser path; the download path reports
				// nothing from this method.
				reportCmdStatus(1);
				return;
			}
		} else if (!UpdateNotification.DOWNLOADING.get()) {
			new UpdateNotification().startDownload(cmd, true, true);
		}
	}

}
