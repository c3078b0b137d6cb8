/*
 * Shows a dialog that lists present items with a horizontal icon row, a count message and two
 * buttons. The constructor sets up the window first and then looks up views and binds data.
 * findViewById only works once the content view exists. mData is handed to
 * AppPackageSyncer.onItemsFiltered and then drives the adapter, the message and both click paths.
 * A positive tap with exactly one item installs it, launches it, or opens the transfer center,
 * depending on its status. More than one item always opens the transfer center.
 */
package com.tencent.belnonor.apps.obterel.install.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.TransferCenterJumpUtils;
import com.tencent.belnonor.apps.obterel.install.InstallCenter;
import com.tencent.belnonor.ui.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.List;

import app.report2.SoftUseUploadController;
import app.AppContext;
import app.download.notify.PresentItem;
import obterel.sync.AppPackageSyncer;

public class AppPresentDialog extends BaseDialog {

    private View mDialog;
    private TextView mMsgTextview;
    private View mNegativeBotton;
    private View mPositiveBotton;
    private View mBg;
    private RecyclerView mRecycleView;
    private PresentAdapter mAdapter;
    /**
     * Caps the count the adapter is given. For example, 5 items give len 3, while the message
     * still formats the full size of 5.
     */
    private final int MAX_ICON_CNT = 3;

    private List<PresentItem> mData = new ArrayList<PresentItem>();
    /**
     * One listener serves all four views and dispatches by view id. The dialog body has no case of
     * its own, so tapping it falls to default and does nothing.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.waiting_install_bg:
                    dismiss();
                    break;
                case R.id.waiting_install_negative_btn:
                    // Report codes: 34042 counts negative taps, 34043 counts positive taps, and
                    // 34041 below counts each time the dialog binds data.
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
    };

    public AppPresentDialog(Context context) {
        super(context);
        // Stores the context that the adapter, the layout manager, the install call and both
        // launch paths use.
        mContext = context;   
        // installContent has to run before setupButton, because the views looked up there only
        // exist after setContentView.
        installContent();
        setupButton();

    }

    private void installContent() {
        // Android requires window features to be requested before setContentView, so this call
        // must stay first.
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        mWindow.setBackgroundDrawableResource(R.color.transparent);
        mWindow.setContentView(R.layout.present_dialog_activity);
    }

    private void setupButton() {
        mBg = findViewById(R.id.waiting_install_bg);
        mMsgTextview = (TextView) findViewById(R.id.waiting_install_msg);
        mNegativeBotton = findViewById(R.id.waiting_install_negative_btn);
        mPositiveBotton = findViewById(R.id.waiting_install_positive_btn);
        mDialog = findViewById(R.id.waiting_install_dialog);
        mRecycleView = (RecyclerView) findViewById(R.id.giftrv);
        // An empty list and mData are passed in, and mData starts empty. If nothing is added to
        // it, the block below skips all binding.
        new AppPackageSyncer().onItemsFiltered(new ArrayList<>(), mData);

        // With no items, no adapter, message or click listener is set and 34041 is not reported.
        // The dialog keeps only its layout defaults.
        if (mData != null && mData.size() > 0) {
            // len = min(size, MAX_ICON_CNT). For example, 2 items give 2 and 7 items give 3.
            int len = mData.size() > MAX_ICON_CNT ? MAX_ICON_CNT : mData.size();
            mAdapter = new PresentAdapter(mData, mContext, len);
            LinearLayoutManager manager = new LinearLayoutManager(mContext);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mRecycleView.setLayoutManager(manager);
            mRecycleView.setAdapter(mAdapter);

            mAdapter.notifyDataSetChanged();
            String msg = AppContext.context.getString(R.string.apppresendtitle,
                    mData.size());
            // fromHtml renders any markup in the string resource instead of showing the tags.
            mMsgTextview.setText(Html.fromHtml(msg));

            mBg.setOnClickListener(mOnClickListener);
            mDialog.setOnClickListener(mOnClickListener);
            mPositiveBotton.setOnClickListener(mOnClickListener);
            mNegativeBotton.setOnClickListener(mOnClickListener);
            SoftUseUploadController.reportCount(34041, false);
        }
    }

    private void clickNegative() {
        dismiss();

    }

    private void clickPositive() {
        // Only a lone item gets a direct action. Every other size goes to the transfer center.
        if (mData.size() == 1) {

            PresentItem item = mData.get(0);
            if (item.item.status == DownloadStatus.FINISH) {
                // A FINISH item is handed to InstallCenter by its versionName.
                InstallCenter.install(mContext, item.item.versionName);
            } else if (item.item.status == DownloadStatus.INSTALL_SUCCESS) {
                SoftUseUploadController.reportCount(34038, false);
                // Starts true and turns false only if starting the VIEW intent throws.
                boolean isSuccess = true;
                try {
                    Intent startintent = new Intent(Intent.ACTION_VIEW);
                    // The VIEW intent uses a URI parsed from item.packageName, while the fallback
                    // looks up item.item.packageName.
                    startintent.setData(Uri.parse(item.packageName));
                    startintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(startintent);
                } catch (Throwable t) {
                    t.printStackTrace();
                    isSuccess = false;
                }
                if (!isSuccess) {
                    PackageManager mPackageManager = mContext.getPackageManager();
                    Intent mLaunchIntent = mPackageManager
                            .getLaunchIntentForPackage(item.item.packageName);
                    // getLaunchIntentForPackage returns null when the package has no launch
                    // activity. In that case isSuccess stays false and no update is sent.
                    if (mLaunchIntent != null) {
                        mContext.startActivity(mLaunchIntent);
                        isSuccess = true;
                    }
                }
                // Sent only if one of the two starts went through.
                if (isSuccess) {
                    new AppPackageSyncer().notifyPresentUpdate(item.item.packageName,
                            item.item.pageTitle, item.item.versionCode);
                }
            } else {
                // Any status other than FINISH or INSTALL_SUCCESS sends the user to the transfer
                // center.
                gotoDownloadCenter();
            }
        } else {
            gotoDownloadCenter();
        }

        // Runs after every branch, including a launch that failed both ways, so the dialog always
        // closes after a positive tap.
        dismiss();

    }

    private void gotoDownloadCenter() {
        TransferCenterJumpUtils.start(mContext, ObterelEntryScene.MAINUI);
    }
}
