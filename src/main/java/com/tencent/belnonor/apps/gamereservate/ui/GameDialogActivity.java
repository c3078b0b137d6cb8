/*
 * A dialog-only activity that receives a GameInfo and asks whether to wait for Wi-Fi or download
 * now over mobile data. Either choice queues one auto-installing DownloadItem with DownloadCenter
 * and then finishes. A missing intent or extra finishes it at once.
 */
package com.tencent.belnonor.apps.gamereservate.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.ToastUtil;

import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;

import app.normeria.GameInfo;

import app.util3.StringSanitizer;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹出一个对话框，是否要下载
 *
 */
public class GameDialogActivity extends Activity {

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets a non-activity Context start it; any failure to start is only
	 * printed.
	 */
	public static void jumpToMe(Context from, GameInfo gameInfo) {
		Intent it = new Intent(from, GameDialogActivity.class);
		it.putExtra("gameinfo", gameInfo);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			from.startActivity(it);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature is requested before super.onCreate and before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (null == intent) {
			finish();
			return;
		}
		// Read under the same "gameinfo" key that jumpToMe writes.
		final GameInfo gameInfo = (GameInfo) intent.getSerializableExtra("gameinfo");

		if (null == gameInfo) {
			finish();
		} else {
			DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, this.getClass());
			// With setCancelable(false), only the two buttons close the dialog, and both end the
			// activity.
			builder
					.setSecondaryMessageRes(R.string.obterel_smart_download_message)
					.setMessageRes(R.string.str_warmtip_title)
					.setCancelable(false)
					.setIconRes(android.R.drawable.ic_dialog_alert)
					.setPositiveButtonRes(R.string.obterel_smart_download_wait_wifi, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							downloadGame(true, gameInfo);
							finish();
						}
					}).setNegativeButtonRes(R.string.game_reservate_gprs_download, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					downloadGame(false, gameInfo);

					finish();
				}
			});
			Dialog dialog = builder.create(2);
			dialog.show();
		}
	}

	private void downloadGame(boolean wifiOnly, final GameInfo gameInfo) {
		// GameInfo fields are copied into differently named fields, for example gameId into
		// appName, category into iconUrl, downloadUrl into pageTitle and iconUrl into downloadUrl.
		DownloadItem newItem = new DownloadItem();
		newItem.appName = gameInfo.gameId;
		newItem.packageName = gameInfo.pkgName;
		newItem.iconUrl = gameInfo.category;
		newItem.tags = gameInfo.tags;
        newItem.visible = true;
		newItem.wifiOnly = wifiOnly;
        newItem.recoverMode = ObterelEntryScene.GAME_RESERVATION;
        // 如果进入wifi等待
		if (wifiOnly) {
			// Position 3 marks the Wi-Fi wait; the immediate download uses 0.
			newItem.position = 3;
			//其余情况保持下载
		} else {
			newItem.position = 0;
		}

		newItem.autoInstall = true;

		try {
			// A size that is not an integer leaves versionCode at its default.
			newItem.versionCode = Integer.valueOf(gameInfo.size);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		newItem.pageTitle = gameInfo.downloadUrl;

		// The id is package name plus URL plus ".apk" run through sanitizeName; GameActivity's
		// download listeners match callback links against this field.
		newItem.apkMd5 = StringSanitizer.sanitizeName((gameInfo.pkgName + gameInfo.downloadUrl + ".apk"));

        //补充信息，用户上报的数据
        newItem.extraInfo = gameInfo.downloadCount;
        newItem.reportInfo = gameInfo.sign;
        newItem.sourceName = gameInfo.versionCode;
        newItem.recommendId = gameInfo.extra;
        newItem.downloadUrl = gameInfo.iconUrl;
        newItem.scene = DownloadScene.CALLBACK_GAME;

		List<DownloadItem> list = new ArrayList<DownloadItem>();
		list.add(newItem);
		// Storage errors are printed and shown as a toast, and the activity finishes right after.
		try {
			DownloadCenter.getInstance().retryAddDownloadTasks(list);
		} catch (StorageUnavailableException e) {
			e.printStackTrace();
			ToastUtil.showToast("存储不可用或空间不足，无法下载", Toast.LENGTH_SHORT);
		} catch (InsufficientSpaceException e) {
			e.printStackTrace();
			ToastUtil.showToast("存储不可用或空间不足，无法下载", Toast.LENGTH_SHORT);
		}
	}

}
