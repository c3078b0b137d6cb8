/*
 * Hub screen for importing and exporting contacts. On creation it sets the layout and, on a
 * background thread, downloads a jar into AlveVoInvoke.dexDir if ExcelReadUtils reports it
 * missing. initViews wires each entry to onClick, which dispatches by view id. Export asks for
 * contact permissions first, import opens a bottom sheet of sources, and the coupon entry goes
 * through login when needed. The sheet is a layout toggled by visibility, and it is hidden by each
 * source choice, a tap on the sheet itself, the cancel text and the back key.
 */
package com.tencent.belnonor.apps.importandexport;

import app.ui.util.StatusBarUtil;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.tencent.belnonor.R;
import com.tencent.qqpim.apps.importandexport.contactexport.ContactExportActivity;
import com.tencent.belnonor.apps.importandexport.contactimport.ImportFromPcActivity;
import com.tencent.belnonor.apps.importandexport.contactimport.ImportFromTemplateActivity;
import com.tencent.belnonor.apps.importandexport.contactimport.LocalContactFileSelectActivity;
import com.tencent.belnonor.apps.importandexport.image2doc.Image2DocGuideActivity;
import com.tencent.belnonor.apps.tinker.callback.PatchDownloader;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;

import account.AccountInfo2;

import callback.ActivityCallback;

import alvevo.AlveVoInvoke;

import java.io.File;
import java.util.List;

import login.LoginHelper;

import executor.BackgroundExecutor;

import app.report2.SoftUseUploadController;

public class ImportAndExportActivity extends PimBaseActivity implements View.OnClickListener {

	/**
	 * contact export entry
	 */
	private RelativeLayout exportEntry;
	/**
	 * contact import entry
	 */
	private RelativeLayout importEntry;
	private ImageView couponEntry;
	private RelativeLayout bottomDialog;
	private RelativeLayout phoneImportEntry;
	private RelativeLayout pcImportEntry;
	private TextView cancelImportText;


	@Override
	protected void initData() {
		StatusBarUtil.setStatusBarMode(this,true);
		setContentView(R.layout.layout_import_and_export);
		// Called after setContentView, and the download check itself runs off the UI thread.
		downloadJarIfNeed();
	}

	@Override
	protected void applyStatusBarColor() {
	}

	public static void jumpToMe(@NonNull Context context) {
		Intent intent = new Intent(context, ImportAndExportActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onUIInitFinished() {
	}

	private void downloadJarIfNeed() {
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				if (!ExcelReadUtils.isPoidexJarDownloaded()){
					Log.i("ImportAndExportActivity", "downloadJarIfNeed start: ");
					// Creates the target directory before the download writes into it. Only the
					// last level of the path is created.
					new File(AlveVoInvoke.dexDir).mkdir();
					PatchDownloader.startDownload("https://files.example/Android/pkg/poidex.jar", AlveVoInvoke.dexDir,"poidex.jar");
				}
			}
		});
	}

	@Override
	protected void initViews() {
		AndroidLTopbar mTopBar = (AndroidLTopbar) findViewById(R.id.topbar);
		mTopBar.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 返回
				finish();
			}
		});
		mTopBar.setStyle(4);
		mTopBar.setTitleText(R.string.pack_contacts);
		exportEntry = findViewById(R.id.rl_contact_export);
		importEntry = findViewById(R.id.rl_contact_import);
		couponEntry = findViewById(R.id.iv_my_coupon_entry);
		bottomDialog = findViewById(R.id.rl_bottom_dialog);
		phoneImportEntry = findViewById(R.id.rl_import_from_phone_entry);
		pcImportEntry = findViewById(R.id.rl_import_from_pc_entry);
		cancelImportText = findViewById(R.id.tv_cancel_import);
		exportEntry.setOnClickListener(this);
		importEntry.setOnClickListener(this);
		couponEntry.setOnClickListener(this);
		bottomDialog.setOnClickListener(this);
		phoneImportEntry.setOnClickListener(this);
		pcImportEntry.setOnClickListener(this);
		cancelImportText.setOnClickListener(this);
		findViewById(R.id.rl_import_from_template).setOnClickListener(this);
		// The image-to-document entry has its own listener. It flags the launch as coming from the
		// import screen and hides the sheet.
		findViewById(R.id.img2doc_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ImportAndExportActivity.this,Image2DocGuideActivity.class);
				intent.putExtra(Image2DocGuideActivity.EXTRA_FROM_IMPORT_EXCEL,true);
				startActivity(intent);
				bottomDialog.setVisibility(View.GONE);
			}
		});

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent that carries a data URI is forwarded to the local file picker with that
		// URI. Intents without data are ignored.
		Uri contactUri = intent.getData();
		if (contactUri != null) {
			Intent startIntent = new Intent(this, LocalContactFileSelectActivity.class);
			startIntent.setData(contactUri);
			startActivity(startIntent);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_contact_import) {
			SoftUseUploadController.reportCount(36952, false);
			// Shows the sheet of import sources and reports two counts.
			bottomDialog.setVisibility(View.VISIBLE);
			SoftUseUploadController.reportCount(37250, false);
		} else if (v.getId() == R.id.rl_contact_export) {
			SoftUseUploadController.reportCount(36927, false);
			// Export opens only once both READ_CONTACTS and WRITE_CONTACTS are granted. A denial
			// shows a toast instead.
			new PermissionRequest.PermissionRequestBuilder().with(this).permissions(
					Manifest.permission.READ_CONTACTS,
					Manifest.permission.WRITE_CONTACTS).callback(new PermissionRequest.IPermissionRequestCallback() {
				@Override
				public void onAllowed() {
					ContactExportActivity.jumpToMe(ImportAndExportActivity.this);
				}

				@Override
				public void onDenied(List<String> failedPermissions) {
					// runOnUiThread puts the toast on the UI thread, whichever thread delivers the
					// denial.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ImportAndExportActivity.this, R.string.cannot_use_without_permission, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}).rationaleTips(R.string.rationale_exports_contact_str).build().request();
		} else if (v.getId() == R.id.iv_my_coupon_entry) {
			SoftUseUploadController.reportCount(36997, false);
			// Logged-out users go through login first, and logged-in users open the coupon list
			// directly.
			if (!AccountInfo2.getInstance().isLogined()) {
				openMyCoupon();
			} else {
				MyCouponActivity.jumpToMe(this);
			}
		} else if (v.getId() == R.id.rl_bottom_dialog) {
			// A tap on the sheet layout itself hides it.
			bottomDialog.setVisibility(View.GONE);
		} else if (v.getId() == R.id.rl_import_from_phone_entry) {
			bottomDialog.setVisibility(View.GONE);
			SoftUseUploadController.reportCount(36953, false);
			LocalContactFileSelectActivity.jumpToMe(this);
		} else if (v.getId() == R.id.rl_import_from_pc_entry) {
			SoftUseUploadController.reportCount(36954, false);
			bottomDialog.setVisibility(View.GONE);
			ImportFromPcActivity.jumpToMe(this);
		} else if (v.getId() == R.id.tv_cancel_import) {
			bottomDialog.setVisibility(View.GONE);
		} else if (v.getId() == R.id.rl_import_from_template) {
			bottomDialog.setVisibility(View.GONE);
			ImportFromTemplateActivity.jumpToMe(this);
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open sheet first, and leaves the activity only when the sheet is already
		// hidden.
		if (bottomDialog.getVisibility() == View.VISIBLE) {
			bottomDialog.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	private void openMyCoupon() {
		LoginHelper.getInstance().login(this, new ActivityCallback() {
			@Override
			public void run(Activity targetActivity) {
				// Opens the coupon list only if the given activity is still running. That activity
				// is finished only once the account reports logged in.
				if (targetActivity != null && !targetActivity.isFinishing()) {
					MyCouponActivity.jumpToMe(ImportAndExportActivity.this);
					if (AccountInfo2.getInstance().isLogined()) {
						targetActivity.finish();
					}
				}
			}
		});
	}

}
