/*
 * Opens a page that shows the recommended apps of one topic. onCreate reads a FlatTopicInfo from
 * the launching intent, sets up the top bar with a back button, and places a list or grid fragment
 * in R.id.rcmd_fragment according to the topic's displayType. Both fragment types get the
 * activity's RecommendCallback. Without a topic extra the activity finishes at once.
 * createDownloadItem turns one RecommendAppEntry into a DownloadItem that is marked as a friend
 * recommendation.
 */
package com.tencent.belnonor.apps.recommend;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Window;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.object.FlatTopicInfo;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.RecommendAppEntry;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.ui.base.activity.PimBaseFragmentActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;

import app.report2.SoftUseUploadController;
import recommend.callback.RecommendCallback;

/**
 * 查看内容不同的 topic 的页面
 */
public class FriendAppRecommendActivity extends PimBaseFragmentActivity {
    /**
     * Intent extra key, built as "FriendAppRecommendActivity.extras.topic". The value must be a
     * FlatTopicInfo parcelable, or onCreate closes the page.
     */
    public static final String EXTRA_TOPIC = FriendAppRecommendActivity.class.getSimpleName() + ".extras.topic";
    private FlatTopicInfo topicInfo;
    private AndroidLTopbar topBar;

    /**
     * 由推荐应用生成下载任务
     */
    static DownloadItem createDownloadItem(FriendAppRecommendActivity activity, RecommendAppEntry entry) {
        RcmAppInfo info = entry.getAppInfo();
        DownloadItem item = new DownloadItem();
        item.apkMd5 = entry.getFileName();
        // KB 转换为字节
        item.fileSize = info.fileSize << 10;
        item.packageName = info.packageName;
        item.appName = info.appName;
        item.downloadUrl = info.downloadUrl;
        item.extraInfo = info.extraInfo;
        item.iconUrl = info.iconUrl;
        item.isRecommend = true;
        item.fileMd5 = info.md5;
        item.visible = true;
        item.isSilent = false;
        item.versionCode = info.versionCode;
        item.versionName = info.versionName;
        item.certMd5 = info.certSignature;
        item.reportContext = entry.getReportContext();
        item.trackExtra = entry.getReportExtra();
        item.reportId = "";
        item.scene = DownloadScene.FRIEND_RCMD;
        item.recoverMode = ObterelEntryScene.BANNER;
        item.businessId = "5000010";
        item.extraData = "";
        return item;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView below, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        // The extra is checked before the cast, so a missing topic ends in finish() instead of a
        // null topicInfo.
        if (intent != null && intent.getParcelableExtra(EXTRA_TOPIC) != null) {
            topicInfo = (FlatTopicInfo) intent.getParcelableExtra(EXTRA_TOPIC);
            setContentView(R.layout.layout_apprcmd_activity);
            topBar = (AndroidLTopbar) findViewById(R.id.rcmd_top_bar);
            topBar.setTitleText(R.string.friend_rcmd_title);
            topBar.setBackgroundTransparent(false);
            topBar.setTitleVisible(true);
            topBar.setLeftImageViewVisible(true);
            topBar.setLeftImageView(true, new TopbarBackClickListener(this), R.drawable.topbar_back_def);
            Fragment fragment = null;
            // displayType 2 selects the list layout. 4 and every other value, such as 0 or 3, get
            // the grid layout.
            switch (topicInfo.displayType) {
                case 2:
                    // callback is already set here, because field initializers run during
                    // construction, before onCreate.
                    fragment = FriendAppRecommendListFragment.newInstance(topicInfo, callback);
                    break;
                case 4:
                    fragment = FriendAppRecommendGridFragment.newInstance(topicInfo, callback);
                    break;
                default:
                    fragment = FriendAppRecommendGridFragment.newInstance(topicInfo, callback);
                    break;
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.rcmd_fragment, fragment);
            // Allows the commit even after the instance state has been saved, at the cost that the
            // transaction may be lost on restore.
            transaction.commitAllowingStateLoss();
            SoftUseUploadController.reportCountWithParam(31055, "", false);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (topicInfo != null) {
            topicInfo = null;
        }
    }

    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    private RecommendCallback callback = new FriendRecommendCallback(this);
}
