/*
 * Builds the "more" settings screen, routing every row and the ad image through handleViewClick,
 * which opens other activities, flips the "k_s_w" preference, deletes saved media, sends a storage
 * broadcast or starts a worker thread. Work from other threads, such as the ad image from
 * ImageAdsCtrl and events from Downloader via ProgressCallback, is posted as numbered messages to
 * UiHandler. UiHandler then updates views, the shared static progress value and the downloading
 * flag on the handler's thread. That flag decides whether leaving through back or the title bar
 * asks for confirmation first. initData must run before startDownload, because it creates the
 * downloader.
 */
package com.tencent.transfer.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.tencent.transfer.sdk.access.SoftUseInfoUploadLogic;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.TransferCenterJumpUtils;
import com.tencent.transfer.services.dataprovider.media.dao.MediaFileWriter;
import com.tencent.transfer.services.dataprovider.media.dataProcess.MusicProvider;
import com.tencent.transfer.services.dataprovider.media.dataProcess.PictureListProvider;
import com.tencent.transfer.services.dataprovider.media.dataProcess.SoftwareProvider;

import java.lang.ref.WeakReference;

import com.tencent.transfer.tool.PathConfig;
import com.tencent.transfer.tool.SharePrefUtil;
import com.tencent.transfer.ui.observer.IImageAdsObserver;
import com.tencent.transfer.ui.util.DialogUtil;
import com.tencent.wscl.common.util.UrlUtil;
import com.tencent.belnonor.R;
import recommend.Downloader;
import recommend.PackageChecker;

public class MoreActivity extends BaseActivity2 implements IImageAdsObserver {
	/**
	 * Static, so every instance shares it; it holds a percentage that only rises while a download
	 * runs and is reset to 0 by messages 3 to 6.
	 */
	private static int progress = 0;
	private ToggleButton toggleButton = null;
	private ImageView adImage = null;
	private Bitmap adBitmap = null;
	private ImageAdsCtrl manager = null;
	/**
	 * Divisor for the percentage in message 2; a value of zero or less is raised to 1 there, so
	 * the division cannot fail.
	 */
	private int needDownloadSize = 0;
	/**
	 * Volatile because it is written on the handler's thread and read in backToChoose.
	 */
	private volatile boolean downloading = false;
	Downloader downloader = null;

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
	}

	@Override
	protected final void initData() {
		// The callback turns every downloader event into a handler message, so the downloader
		// never touches views directly.
		downloader = new Downloader(new ProgressCallback());
	}

	@Override
	protected final void initViews() {
		setContentView(R.layout.more);
		initTopBar(R.id.titleBar, R.string.moreTitle);
		LinearLayout rootContainer = (LinearLayout) findViewById(R.id.rootContainer);
		rootContainer.setBackgroundColor(getResources().getColor(R.dimen.moreBackground));
		RelativeLayout mainView = (RelativeLayout) findViewById(R.id.mainView);
		mainView.setBackgroundColor(getResources().getColor(R.dimen.moreBackground));
		final View downSoftButton = findViewById(R.id.downSoft);
		downSoftButton.setOnClickListener(clickListener);

		final View downWeiyunButton = findViewById(R.id.downWeiyun);
		downWeiyunButton.setOnClickListener(clickListener);

		View reportbutton = findViewById(R.id.report);
		reportbutton.setOnClickListener(clickListener);
		final View backupSoftButton = findViewById(R.id.backupSoft);
		backupSoftButton.setOnClickListener(clickListener);

		final View updateBelnoNor = findViewById(R.id.updateBelnoNor);
		updateBelnoNor.setOnClickListener(clickListener);
		final View updateWXFile = findViewById(R.id.updateWXFile);
		updateWXFile.setOnClickListener(clickListener);

		final View downBelnoNor = findViewById(R.id.downBelnoNor);
		downBelnoNor.setOnClickListener(clickListener);
		final View downWXFile = findViewById(R.id.downWXFile);
		downWXFile.setOnClickListener(clickListener);

		View deleteTrans = findViewById(R.id.deleteTrans);
		deleteTrans.setOnClickListener(clickListener);

		View install = findViewById(R.id.install);
		install.setOnClickListener(clickListener);
		// Defaults to true when nothing is stored. The listener is attached first, so any state
		// change made by setChecked is written back through checkedListener.
		final boolean checked = SharePrefUtil.getBoolean(
				"k_s_w", true);
		toggleButton = (ToggleButton) findViewById(R.id.toggle);
		toggleButton.setOnCheckedChangeListener(checkedListener);
		toggleButton.setChecked(checked);

		adImage = (ImageView) findViewById(R.id.adImage);
		adImage.setOnClickListener(clickListener);
		// These rows keep their click listeners, so making them visible again re-enables their
		// branches in handleViewClick.
		findViewById(R.id.downBelnoNor).setVisibility(View.GONE);
		findViewById(R.id.downWXFile).setVisibility(View.GONE);
		findViewById(R.id.updateWXFile).setVisibility(View.GONE);
		findViewById(R.id.updateBelnoNor).setVisibility(View.GONE);
		findViewById(R.id.install).setVisibility(View.GONE);
	}

	@Override
	protected final void loadData() {
		manager = ImageAdsCtrl.getSingleInstance();
		// The observer is registered before isShow, so an image delivered to showImageAds reaches
		// this activity.
		manager.setObsver(this);
		manager.isShow(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ImageView newDot = (ImageView) findViewById(R.id.newDot);
		// Checked on every resume, so the dot reflects the flag after returning from another
		// screen; an absent flag hides it.
		if (!SharePrefUtil.getBoolean(
				"key_need_check_new_software", false)) {
			newDot.setVisibility(View.GONE);
		} else {
			newDot.setVisibility(View.VISIBLE);
		}
	}

	private final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Persists every change, including those made by setChecked in initViews and by the
			// deleteTrans row.
			SharePrefUtil.setBoolean("k_s_w", isChecked);
		}
	};

	@Override
	protected final boolean handleViewClick(View v) {
		boolean ret = true;
		int viewId = v.getId();
		if (viewId == R.id.adImage) {
			try {
				// Without a link the click is still reported as handled, and any error from
				// opening the URL is swallowed.
				if (manager == null || manager.getLinkUrl() == null) {
					return true;
				}
				UrlUtil.openUrl(manager.getLinkUrl(), this);
			} catch (Throwable e) {
			}
		} else if (viewId == R.id.backupSoft) {
			TransferCenterJumpUtils.start(this, ObterelEntryScene.MORE);
		} else if (viewId == R.id.downSoft) {
			Intent intentBelnoNor = new Intent(this, InstallSoftActivity.class);
			startActivity(intentBelnoNor);
			SoftUseInfoUploadLogic.add(90027);
		} else if (viewId == R.id.back) {// 返回
			backToChoose();
		} else if (viewId == R.id.downWeiyun) {
			Intent intent = new Intent();
			intent.setClass(MoreActivity.this,
					DownloadWeshiftActivity.class);
			startActivity(intent);
			SoftUseInfoUploadLogic.add(90044);
		} else if (viewId == R.id.report) {
			Intent intent = new Intent(this, QAActivity.class);
			this.startActivity(intent);
		} else if (viewId == R.id.deleteTrans) {
			// The row only inverts the toggle; saving the new state is left to checkedListener.
			if (toggleButton != null) {
				boolean checked;
				if (!toggleButton.isChecked()) {
					checked = true;
				} else {
					checked = false;
				}
				toggleButton.setChecked(checked);
			}
		} else if (viewId == R.id.updateBelnoNor) {
			// Clears music, software and picture save locations, then shows the confirmation
			// whatever the deletions did.
			MediaFileWriter.deleteFiles(new String[] { MusicProvider.musicSavePath });
			MediaFileWriter.deleteFiles(new String[] { SoftwareProvider.softwareSavePath });
			MediaFileWriter.deleteFiles(PictureListProvider.getDefaultPicturePath());
			showDeletedDialog();
		} else if (viewId == R.id.install) {
			try {

				// Broadcasts that the external storage root was mounted, so media scanners look at
				// it again.
				Intent intent = new Intent(
						Intent.ACTION_MEDIA_MOUNTED,
						Uri.parse("file://"
								+ Environment
										.getExternalStorageDirectory()));
				this.sendBroadcast(intent);
			} catch (Throwable e) {

			}
		} else if (viewId == R.id.updateWXFile) {
			// The URL lookup runs off the UI thread; the runnable receives this activity.
			Thread wxFileDownloadThread = new Thread(
					new GetWxFileDownloadUrlRunnable(this));
			wxFileDownloadThread.setPriority(Thread.MAX_PRIORITY);
			wxFileDownloadThread.start();
		} else {
			// Ids not handled here, such as shared title bar views, fall through to the base
			// class.
			ret = super.handleViewClick(v);
		}
		return ret;
	}

	private void backToChoose() {
		// While a download runs, leaving needs confirmation. Confirming clears the stack above
		// ChooseActivity and finishes this screen; cancel has no listener and stays.
		if (downloading) {
			Dialog dialog = DialogUtil.showCustomDialog(this, "", "",
					getString(R.string.downloadingTip),
					R.color.dialogIcon,
					getString(R.string.exitOk),
					getString(R.string.exitCancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(android.content.DialogInterface paramDialogInterface, int paramInt) {
							Intent i = new Intent();
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							i.setClass(MoreActivity.this, ChooseActivity.class);
							MoreActivity.this.startActivity(i);
							MoreActivity.this.finish();
						};
					}, null, false, 0);
			// Showing a dialog for a finishing activity would fail, so it is skipped then, as is a
			// null dialog.
			if (dialog != null && !isFinishing()) {
				dialog.show();
			}
		} else {
			Intent i = new Intent();
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.setClass(MoreActivity.this, ChooseActivity.class);
			MoreActivity.this.startActivity(i);
			MoreActivity.this.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed so it follows the same confirmation path as the title bar back
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToChoose();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	final void showDeletedDialog() {
		// No dialog is shown once the activity is finishing.
		if (isFinishing()) {
			return;
		}
		DialogUtil.showCustomDialog(this, "", "", "已经删除基础资料", 0, "知道了",
				"知道了", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface paramDialogInterface, int paramInt) {
					}
				}, null, true, 0).show();
	}

	/**
	 * Static with a weak reference, so queued messages don't keep a destroyed activity alive;
	 * messages arriving after it is collected are dropped.
	 */
	private static final class UiHandler extends Handler {
		private WeakReference<MoreActivity> activityRef = null;

		UiHandler(MoreActivity activity) {
			activityRef = new WeakReference<MoreActivity>(activity);
		}

		@Override
		public final void handleMessage(Message msg) {
			if (msg == null) {
				return;
			}
			MoreActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			// Scales the ad to the width of backgroundImage while keeping its aspect ratio. For
			// example, a 600x200 bitmap on a 1080-wide view becomes 1080x360. A view not yet laid
			// out has width 0, which makes the scaling throw, and the catch absorbs that.
			case 0: {
				try {
					if (activity.adImage != null && msg.obj != null) {
						final Bitmap bitmap = (Bitmap) msg.obj;

						final int height = bitmap.getHeight();
						final int width = bitmap.getWidth();

						final View backgroundImage = activity
								.findViewById(R.id.backgroundImage);
						final int imageLength = backgroundImage.getWidth();
						activity.adBitmap = Bitmap.createScaledBitmap(bitmap,
								imageLength, height * imageLength / width, false);
						activity.adImage.setImageBitmap(activity.adBitmap);
						activity.adImage.setVisibility(View.VISIBLE);

						// The source bitmap is freed when a separate scaled copy is displayed.
						if (activity.adBitmap != bitmap) {
							bitmap.recycle();
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
				break;
			case 2: {
				// Converts bytes received into a percentage, for example 500 of 2000 gives 25. The
				// value is kept only if it is higher than the last one and at most 100, so it
				// never moves backwards or overshoots.
				long getDownloadSize = (Long) msg.obj;

				if (activity.needDownloadSize <= 0) {
					activity.needDownloadSize = 1;
				}

				int nprogress = (int) (getDownloadSize * 100
						/ activity.needDownloadSize);
				if (progress != nprogress) {
					if (nprogress > progress && nprogress <= 100) {
						progress = nprogress;
					}
				}
			}
				break;
			// Sent on cancel and on one specific failure code. It resets progress, rechecks
			// whether the package is installed, and clears the busy state both here and in the
			// downloader.
			case 3:// 结束
			{
				progress = 0;
				String packageName = "com.tencent.belnonor";
				PathConfig.belnonorInstalled = PackageChecker.getState(packageName) == PackageChecker.State.INSTALLED;
				activity.downloading = false;
				activity.downloader.setDownloading(false);
			}
				// Returning here has the same effect as break, because nothing follows the switch.
				return;
			// Same as message 5, except that the downloader's own flag is left untouched.
			case 4: {
				progress = 0;
				String packageName = "com.tencent.belnonor";
				PathConfig.belnonorInstalled = PackageChecker.getState(packageName) == PackageChecker.State.INSTALLED;
				activity.downloading = false;
			}
				break;
			// Sent for the other failures. It resets the progress and the flag and refreshes the
			// installed state.
			case 5: {
				progress = 0;
				String packageName = "com.tencent.belnonor";
				PathConfig.belnonorInstalled = PackageChecker.getState(packageName) == PackageChecker.State.INSTALLED;
				activity.downloading = false;
			}
				break;
			// Result code 1 also records a usage statistic.
			case 6: {
				progress = 0;
				activity.downloading = false;
				if (msg.arg1 == 1) {
					SoftUseInfoUploadLogic.add(90109);
				}
			}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Created while the activity is constructed, so it exists before any callback can post to it.
	 */
	private Handler handler = new UiHandler(this);

	void startDownload() {
		downloader.start();
	}

	@Override
	public final void showImageAds(Bitmap image) {
		// Posting the image lets the observer deliver it from any thread while scaling and display
		// happen on the handler's thread.
		Message message = new Message();
		message.what = 0;
		message.obj = image;
		handler.sendMessage(message);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the scaled copy made in message 0; the source bitmap was already recycled there.
		if (adBitmap != null) {
			adBitmap.recycle();
		}
	}

	private final class ProgressCallback implements Downloader.Callback {
		@Override
		public final void onProgress(long download) {
			Message message = handler.obtainMessage();
			message.what = 2;
			// The long is boxed to a Long here and unboxed again by message 2.
			message.obj = download;
			handler.sendMessage(message);
		}

		@Override
		public final void onResult(int code) {
			Message message = handler.obtainMessage();
			message.what = 6;
			message.arg1 = code;
			handler.sendMessage(message);
		}

		@Override
		public final void onCancel() {
			handler.sendEmptyMessage(3);
		}

		@Override
		public final void onFail(Bundle data) {
			// Error code -3003 is handled like a cancel (message 3); every other failure goes to
			// message 5.
			if (data.getInt("errcode") == -3003) {
				handler.sendEmptyMessage(3);
			} else {
				handler.sendEmptyMessage(5);
			}
		}
	}

}
