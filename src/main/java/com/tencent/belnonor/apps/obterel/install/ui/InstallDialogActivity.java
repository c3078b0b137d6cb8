/*
 * Prompts the user to install downloads that have finished. jumpToMe starts it from the
 * application context with an IS_EXIST_APP flag, which onCreate reads. On every resume, onResume
 * rescans the visible download tasks and counts those in FINISH. With none, it finishes. Otherwise
 * showInstallTips inflates the layout, fills up to five icon slots, picks a message and wires the
 * listeners. The positive tap queries the finished tasks again, installs directly when there is
 * exactly one, and opens the transfer center otherwise.
 */
package com.tencent.belnonor.apps.obterel.install.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.TransferCenterJumpUtils;
import com.tencent.belnonor.apps.obterel.install.InstallCenter;

import java.util.ArrayList;
import java.util.List;

import app.report2.SoftUseUploadController;
import app.AppContext;

public class InstallDialogActivity extends Activity implements View.OnClickListener {

    private TextView mMsgText;
    private View mPositiveButton;
    private View mNegativeButton;
    private View mBg;
    private View mDialog;
    private final int MAX_ICON_CNT = 5;
    private ImageView mIcon1;
    private ImageView mIcon2;
    private ImageView mIcon3;
    private ImageView mIcon4;
    private ImageView mIcon5;

    /**
     * Set once from the launching intent and read in showInstallTips to choose the title text.
     */
    private boolean mIsExistApp;
    private TextView mTitle;

    /**
     * 启动此页面
     */
    public static void jumpToMe(boolean exists) {
        Intent intent = new Intent(AppContext.context, InstallDialogActivity.class);
        intent.putExtra("IS_EXIST_APP", exists);
        // Starting an activity from a non-Activity context like the application context requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        AppContext.context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // Defaults to false when the extra is absent, which leaves the layout's own title.
            mIsExistApp = getIntent().getBooleanExtra("IS_EXIST_APP", false);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, not only the first. Coming back to the Activity rescans the tasks
        // and sets the content view again.
        List<DownloadItem> items = DownloadCenter.getInstance().getVisibleTasks();
        int cnt = 0;
        // Holds the appName of the first FINISH item whose name is non-empty. Later items only add
        // to cnt and url.
        String name = "";
        List<String> url = new ArrayList<String>();
        if (items != null && items.size() > 0) {
            for (DownloadItem item : items) {
                if (item.status == DownloadStatus.FINISH) {

                    ++cnt;
                    // Each finished item's downloadUrl is what Glide loads into the matching icon
                    // slot.
                    url.add(item.downloadUrl);
                    if (TextUtils.isEmpty(name)) {
                        name = item.appName;
                    }
                }
            }
            // Both a null or empty task list and a list with no FINISH item end the Activity
            // without showing anything.
            if (cnt > 0) {
                showInstallTips(name, cnt, url);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    private void showInstallTips(String name, int cnt, List<String> url) {
        // The content view is set here and not in onCreate, so an Activity that finishes early
        // never inflates it.
        setContentView(R.layout.install_dialog_activity);
        // 33464 counts each time the tips are shown. Because this runs from onResume, every resume
        // that shows them reports again.
        SoftUseUploadController.reportCount(33464, false);
        mBg = findViewById(R.id.waiting_install_bg);
        mTitle = (TextView) findViewById(R.id.install_dialog_title);
        mMsgText = (TextView) findViewById(R.id.waiting_install_msg);
        mNegativeButton = findViewById(R.id.waiting_install_negative_btn);
        mPositiveButton = findViewById(R.id.waiting_install_positive_btn);
        mDialog = findViewById(R.id.waiting_install_dialog);
        mIcon1 = (ImageView) findViewById(R.id.waiting_install_img1);
        mIcon2 = (ImageView) findViewById(R.id.waiting_install_img2);
        mIcon3 = (ImageView) findViewById(R.id.waiting_install_img3);
        mIcon4 = (ImageView) findViewById(R.id.waiting_install_img4);
        mIcon5 = (ImageView) findViewById(R.id.waiting_install_img5);
        // When the flag is false, the title keeps whatever the layout defines.
        if (mIsExistApp) {
            mTitle.setText(getString(R.string.software_dialog_tips_exist_install));
        }
        if (url != null && url.size() > 0) {
            // Slots 1 to 5 get an image, and items past the fifth are not shown. With 7 finished
            // items, 5 slots appear and the message says 7.
            for (int u = 1; u <= url.size(); u++) {
                if (u == 1) {
                    mIcon1.setVisibility(View.VISIBLE);
                    Glide.with(getApplicationContext()).load(url.get(u - 1))
                            .into(mIcon1);
                }
                if (u == 2) {
                    mIcon2.setVisibility(View.VISIBLE);
                    Glide.with(getApplicationContext()).load(url.get(u - 1))
                            .into(mIcon2);
                }
                if (u == 3) {
                    mIcon3.setVisibility(View.VISIBLE);
                    Glide.with(getApplicationContext()).load(url.get(u - 1))
                            .into(mIcon3);
                }
                if (u == 4) {
                    mIcon4.setVisibility(View.VISIBLE);
                    Glide.with(getApplicationContext()).load(url.get(u - 1))
                            .into(mIcon4);
                }
                if (u == 5) {
                    mIcon5.setVisibility(View.VISIBLE);
                    Glide.with(getApplicationContext()).load(url.get(u - 1))
                            .into(mIcon5);
                }
            }
        }

        String msg;
        // The single form takes only the name. For example, 3 finished items with the first named
        // A format as (A, 3) with the plural string.
        if (cnt == 1) {
            msg = AppContext.context.getString(R.string.software_dialog_tips_install_single,
                    name);
        } else {
            msg = AppContext.context.getString(R.string.software_dialog_tips_install, name,
                    cnt);
        }
        // fromHtml renders markup held in the string resources.
        mMsgText.setText(Html.fromHtml(msg));
        mBg.setOnClickListener(this);
        mDialog.setOnClickListener(this);
        mPositiveButton.setOnClickListener(this);
        mNegativeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the background closes without reporting, unlike the negative button, which
            // reports 33466 first.
            case R.id.waiting_install_bg:
                finish();
                break;
            case R.id.waiting_install_negative_btn:
                clickNegative();
                break;
            case R.id.waiting_install_positive_btn:
                clickPositive();
                break;
            default:
                break;
        }
    }

    private void clickNegative() {
        SoftUseUploadController.reportCount(33466, false);
        finish();
    }

    private void clickPositive() {
        SoftUseUploadController.reportCount(33465, false);

        // Queries getFinishedTasksForNotify again instead of reusing cnt, so the branch follows
        // that list's size at tap time.
        List<DownloadItem> items = DownloadCenter.getInstance().getFinishedTasksForNotify();
        // Exactly one finished task is installed by its versionName. Zero or several open the
        // transfer center.
        if (items.size() == 1) {
            InstallCenter.install(AppContext.context, items.get(0).versionName);
        } else {
            TransferCenterJumpUtils.start(this, ObterelEntryScene.MAINUI);
        }
        // Finishes after either branch, so the prompt never stays up after a positive tap.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
