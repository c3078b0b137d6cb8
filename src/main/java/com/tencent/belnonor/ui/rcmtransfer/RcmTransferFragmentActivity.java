/*
 * Hosts the transfer flow: it reads one RcmDataParam from the launching Intent, fills defaults for
 * anything missing, and shows one of three pages in a single container. With more than four image
 * and video paths in total it shows the data page; otherwise it shows the introduce page. The
 * guide page is reached only through the navigator. Each show method replaces the current
 * fragment, and the first two record a DataMode so navigateToResult can return to that page later.
 */
package com.tencent.belnonor.ui.rcmtransfer;

import common.display.StatusBarUtil2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.ui.base.activity.PimBaseFragmentActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.syncinit.rcmtransfer.TransferScanner;

import java.util.ArrayList;
import java.util.List;

public class RcmTransferFragmentActivity extends PimBaseFragmentActivity {
    // 图片,视频文件列表
    List<String> images;
    List<String> videos;
    // 图片与视频大小
    long imageSize;
    long videoSize;
    // 时间，毫秒
    long time;
    RcmAppInfo appInfo;

    public static final String APPINFO = "APPINFO";
    /**
     * This is the extra key onCreate reads the RcmDataParam from.
     */
    public static final String PARAM = "PARAM";
    public static final String IMGLIST = "IMGLIST";
    public static final String VIDEOLIST= "VIDEOLIST";
    public static final String IMGSIZE = "IMGSIZE";
    public static final String VIDEOSIZE= "VIDEOSIZE";
    public static final String TIME = "TIME";
    /**
     * The data and introduce page methods set this; the guide page leaves it unchanged, so
     * navigateToResult returns to whichever of those two was shown last. It stays null until one
     * of them runs.
     */
    private DataMode mode;

    /**
     * All three pages created here get this listener; navigateToResult does nothing while mode is
     * null.
     */
    private RcmTransferNavigator listener = new RcmTransferNavigator() {
        @Override
        public void navigateToResult() {
            if (mode != null) {
                switch (mode) {
                    case LESS_DATA:
                        showIntroducePage();
                        break;
                    case MORE_DATA:
                        doctorDetectLoginReturnNeedSync2();
                        break;
                }
            }
        }

        @Override
        public void navigateToGuide() {
            showGuidePage();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_rcm_transfer);
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.pimui_common_status_bar));
        setupTopBar();
        Intent intent = getIntent();
        if (intent != null) {
            // Sets the class loader used to unparcel extras so RcmDataParam and its nested
            // RcmAppInfo can be rebuilt.
            intent.setExtrasClassLoader(RcmDataParam.class.getClassLoader());
            RcmDataParam param = intent.getParcelableExtra(PARAM);
            if (param != null) {
                images = param.imageList;
                imageSize = param.imageSize;
                videos = param.videoList;
                videoSize = param.videoSize;
                time = param.time;
                appInfo = param.appInfo;
            }
        }
        // This must run before the size check below, since a missing param or a null list would
        // otherwise make images.size() throw.
        ensureDefaults();
        // For example, three images and two videos give 5, so the data page is shown; two and two
        // give 4, so the introduce page is shown.
        if (images.size() + videos.size() > 4) {
            doctorDetectLoginReturnNeedSync2();
        } else {
            showIntroducePage();
        }
    }

    /**
     * Fills in a default RcmAppInfo for the transfer package, with certSignature taken from a
     * TransferScanner's getDownloadUrl(). Missing path lists become empty lists, so later code can
     * use all three without null checks.
     */
    private void ensureDefaults() {
        if (appInfo == null) {
            appInfo = new RcmAppInfo();
            appInfo.packageName = "com.tencent.transfer";
            TransferScanner scanner = new TransferScanner(false);
            appInfo.certSignature = scanner.getDownloadUrl();
        }
        if (images == null) {
            images = new ArrayList<>();
        }
        if (videos == null) {
            videos  = new ArrayList<>();
        }
    }

    void doctorDetectLoginReturnNeedSync2() {
        mode = RcmTransferFragmentActivity.DataMode.MORE_DATA;
        RcmTransferDataFragment fragment = new RcmTransferDataFragment();
        fragment.setNavigator(listener);
        // The counts passed are the full list sizes, so the page titles report every file even
        // though the fragment keeps at most six paths of each kind.
        fragment.bindAppInfo(appInfo);
        fragment.setImages(images, imageSize, images.size());
        fragment.setVideos(videos, videoSize, videos.size());
        fragment.setTime(time);
        // commitAllowingStateLoss lets the replace go through even after the activity's state has
        // been saved, at the cost of that change not being restored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.linearlayout_rcm_transfer_activity, fragment)
                .commitAllowingStateLoss();
    }

    void showIntroducePage() {
        mode = RcmTransferFragmentActivity.DataMode.LESS_DATA;
        RcmTransferIntroduceFragment fragment = new RcmTransferIntroduceFragment();
        fragment.setNavigator(listener);
        fragment.bindAppInfo(appInfo);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.linearlayout_rcm_transfer_activity, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Leaves mode untouched so the guide's ignore action returns to the page shown before it.
     */
    void showGuidePage() {
        RcmTransferGuideFragment fragment = new RcmTransferGuideFragment();
        fragment.setNavigator(listener);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.linearlayout_rcm_transfer_activity, fragment)
                .commitAllowingStateLoss();

    }

    private void setupTopBar() {
        AndroidLTopbar topBar = (AndroidLTopbar) findViewById(R.id.top_bar);
        topBar.setStyle(4);
        topBar.setTitleText(R.string.str_transfer_app);
        // Routes the top bar's back arrow through onBackPressed so it behaves like the system back
        // key.
        topBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RcmTransferFragmentActivity.this.onBackPressed();
            }
        });
    }

    private enum  DataMode {
        MORE_DATA, LESS_DATA
    }
}
