/*
 * Shows the same present-items prompt as a standalone Activity instead of a dialog. onCreate
 * inflates the layout, has AppPackageSyncer fill mData, then binds the icon row, the message and
 * the listeners. If no items arrive, it finishes at once. A positive tap acts directly only when
 * there is exactly one item: it installs a FINISH item, launches an INSTALL_SUCCESS one, and
 * otherwise opens the transfer center. Every tap except one on the dialog body ends the Activity.
 */
package com.tencent.belnonor.apps.obterel.install.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.TransferCenterJumpUtils;
import com.tencent.belnonor.apps.obterel.install.InstallCenter;

import java.util.ArrayList;
import java.util.List;

import app.report2.SoftUseUploadController;
import app.AppContext;
import app.download.notify.PresentItem;
import obterel.sync.AppPackageSyncer;

public class AppPresentDialogActivity extends Activity implements View.OnClickListener {

    private TextView mMsgTextview;
    private View mPositiveButton;
    private View mNegativeButton;
    private View mBg;
    private View mDialog;
    private RecyclerView mRecycleView;
    private PresentAdapter mAdapter;
    /**
     * Limits the adapter to at most 3 icons, while the message still states the full item count.
     */
    private final int MAX_ICON_CNT = 3;
    private List<PresentItem> mData = new ArrayList<PresentItem>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.present_dialog_activity);
        mBg = findViewById(R.id.waiting_install_bg);
        mMsgTextview = (TextView) findViewById(R.id.waiting_install_msg);
        mNegativeButton = findViewById(R.id.waiting_install_negative_btn);
        mPositiveButton = findViewById(R.id.waiting_install_positive_btn);
        mDialog = findViewById(R.id.waiting_install_dialog);
        mRecycleView = (RecyclerView) findViewById(R.id.giftrv);
        // mData starts empty and is passed in to be filled. Only what it holds afterwards decides
        // whether the screen is shown.
        new AppPackageSyncer().onItemsFiltered(new ArrayList<>(), mData);

        if(mData != null && mData.size() > 0){
            // len = min(size, 3). For example, 4 items give 3 and 1 item gives 1.
            int len=mData.size() > MAX_ICON_CNT?MAX_ICON_CNT:mData.size();
            mAdapter = new PresentAdapter(mData, this, len);
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mRecycleView.setLayoutManager(manager);
            mRecycleView.setAdapter(mAdapter);

            mAdapter.notifyDataSetChanged();
            // The message is formatted with mData.size(), not len, so 5 items show 3 icons and the
            // number 5.
            String msg = AppContext.context.getString(R.string.apppresendtitle,
                    mData.size());
            mMsgTextview.setText(Html.fromHtml(msg));

            mBg.setOnClickListener(this);
            mDialog.setOnClickListener(this);
            mPositiveButton.setOnClickListener(this);
            mNegativeButton.setOnClickListener(this);
            SoftUseUploadController.reportCount(34041, false);
        }else {
            // With nothing to present, the Activity closes before any listener or report is set
            // up.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // The dialog body is registered but falls to default, so tapping it neither closes nor
        // acts.
        switch (v.getId()) {
            case R.id.waiting_install_bg:
                finish();
                break;
            case R.id.waiting_install_negative_btn:
                SoftUseUploadController.reportCount(34042, false);
                clickNegative();
                break;
            case R.id.waiting_install_positive_btn:
                SoftUseUploadController.reportCount(34043, false);
                clickPositive();
                break;
            default:
                break;
        }
    }

    private void clickNegative() {
        finish();

    }

    private void clickPositive() {
        // Two or more items skip the status checks and go straight to the transfer center.
        if (mData.size() == 1) {

            PresentItem item = mData.get(0);
            if (item.item.status == DownloadStatus.FINISH) {
                InstallCenter.install(this, item.item.versionName);
            } else if (item.item.status == DownloadStatus.INSTALL_SUCCESS) {
                SoftUseUploadController.reportCount(34038, false);
                // Stays true unless the VIEW intent throws, so the fallback below runs only after
                // an exception.
                boolean isSuccess = true;
                try {
                    Intent startintent = new Intent(Intent.ACTION_VIEW);
                    // The URI comes from item.packageName, while the fallback uses
                    // item.item.packageName.
                    startintent.setData(Uri.parse(item.packageName));
                    startintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.startActivity(startintent);
                } catch (Throwable t) {
                    t.printStackTrace();
                    isSuccess = false;
                }
                if (!isSuccess) {
                    PackageManager mPackageManager = getPackageManager();
                    Intent mLaunchIntent = mPackageManager
                            .getLaunchIntentForPackage(item.item.packageName);
                    // A null launch intent, meaning the package has no launch activity, leaves
                    // isSuccess false.
                    if (mLaunchIntent != null) {
                        this.startActivity(mLaunchIntent);
                        isSuccess = true;
                    }
                }
                // notifyPresentUpdate runs only after one of the two launches went through.
                if (isSuccess) {
                    new AppPackageSyncer().notifyPresentUpdate(item.item.packageName,
                            item.item.pageTitle,item.item.versionCode);
                }
            } else {
                gotoDownloadCenter();
            }
        } else {
            gotoDownloadCenter();
        }

        // Closes after every branch, whatever the outcome of install, launch or navigation.
        finish();

    }

    private void gotoDownloadCenter() {
        TransferCenterJumpUtils.start(this, ObterelEntryScene.MAINUI);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
