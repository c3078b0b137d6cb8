/*
 * Hosts one arrangement screen, chosen from the launching intent and added over
 * android.R.id.content. The recent-WeChat flag picks ArrangeFileSelectFragment with
 * WechatImportPresenter. Otherwise ARRANGE_TYPE picks the same fragment with WxExpirePresenter,
 * ApkCleanSelectFragment with a launch-source report, or ArrangementFragment with the extras
 * passed as arguments. The static start methods build the intent, and onBackPressed re-initialises
 * the file module when IS_NEED_BACKTO_FILE_MODULE is set.
 */
package com.tencent.belnonor.file.ui.arrangement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tencent.belnonor.file.Caller;
import com.tencent.belnonor.file.checker.FileGroupType;
import com.tencent.belnonor.file.ui.arrangement.fileselectpage.ArrangeFileSelectFragment;
import com.tencent.belnonor.file.ui.arrangement.fileselectpage.WechatImportPresenter;
import com.tencent.belnonor.file.ui.arrangement.fileselectpage.WxExpirePresenter;
import com.tencent.wscl.wslib.platform.StringUtil;

import common.display.StatusBarUtil;

import app.report2.SoftUseUploadController;

import java.util.List;

public class ArrangementActivity extends FragmentActivity {
    public static final String EXTRA_TITLE = "CATEGORY";
    public static final String EXTRA_FROM = "EXTRA_FROM";
    /**
     * Read in onBackPressed and by ApkCleanSelectFragment's back button. None of the start methods
     * here set it, so callers add it themselves.
     */
    public static final String IS_NEED_BACKTO_FILE_MODULE = "is_need_backto_file_module";
    public static final String IS_RECENT_WECHAT_FILE = "IS_RECENT_WECHAT_FILE";//是否是最近的微信文件
    public static final String ARRANGE_TYPE = "ARRANGE_TYPE";//文件整理的类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Without an intent no screen can be chosen, so the activity finishes and returns before
        // any setup.
        if (intent == null) {
            finish();
            return;
        }
        StatusBarUtil.setStatusBarDarkMode(this,true);
        SoftUseUploadController.reportCount(35851, false);
        String title = intent.getStringExtra(EXTRA_TITLE);

        // Missing extras default to false and 0.
        boolean isRecentWxFile = intent.getBooleanExtra(IS_RECENT_WECHAT_FILE, false);
        int arrangeType = intent.getIntExtra(ARRANGE_TYPE, 0);

        // The flag is tested first, so it wins over any arrangement type.
        if (isRecentWxFile) {
            //微信文件整理
            ArrangeFileSelectFragment fragment = new ArrangeFileSelectFragment(new WechatImportPresenter(this));
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, fragment, "ArrangeFileSelectFragment")
                    .commit();
        } else if (arrangeType == FileGroupType.WXEXPIRE_FILE.toInt() ) {
            //过期文件整理
            ArrangeFileSelectFragment fragment = new ArrangeFileSelectFragment(new WxExpirePresenter(this));
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, fragment, "ArrangeFileSelectFragment")
                    .commit();
        } else if (arrangeType == FileGroupType.APK_FILE.toInt()) {
            //安装包清理
            ApkCleanSelectFragment fragment = new ApkCleanSelectFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, fragment, "ApkCleanSelectFragment")
                    .commit();

            // The source defaults to NONE. A blank extra keeps the default, and any exception
            // while reading it is swallowed so onCreate continues.
            String fromValue = "NONE";
            try {
                String extraFrom = intent.getStringExtra(EXTRA_FROM);
                if (!StringUtil.isBlank(extraFrom)) {
                    fromValue = extraFrom;
                }
            } catch (Exception ignored) {

            }
            // Only these two sources are reported. startFromDoctor supplies DSK_DOCTOR, while
            // start and startActivityForResult leave NONE.
            if ("MAIN_ANNOUNCEMENT".equals(fromValue)) {
                    SoftUseUploadController.reportCount(38111,false);
            } else if ("DSK_DOCTOR".equals(fromValue)) {
                    SoftUseUploadController.reportCount(38112,false);
            }

        } else {
            // In this branch isRecentWxFile is always false, since true was handled first. The
            // fragment reads all three values from its arguments.
            ArrangementFragment fragment = new ArrangementFragment();

            Bundle args = new Bundle();
            args.putString(EXTRA_TITLE, title);
            args.putBoolean(IS_RECENT_WECHAT_FILE, isRecentWxFile);
            args.putInt(ARRANGE_TYPE, arrangeType);
            fragment.setArguments(args);

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, fragment, "arrangement")
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Each visible ArrangementFragment or ArrangeFileSelectFragment triggers module
        // initialisation when the flag is set. ApkCleanSelectFragment is not checked here; its own
        // back button does that. super.onBackPressed runs in every case.
        List<Fragment> childFragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : childFragments) {
            if (fragment != null && fragment.isVisible() && fragment instanceof ArrangementFragment) {
                if (getIntent().getBooleanExtra(IS_NEED_BACKTO_FILE_MODULE, false)) {
                    new Caller().initModule(this);
                }
            }
            if (fragment != null && fragment.isVisible() && fragment instanceof ArrangeFileSelectFragment) {
                if (getIntent().getBooleanExtra(IS_NEED_BACKTO_FILE_MODULE, false)) {
                    new Caller().initModule(this);
                }
            }
        }
        super.onBackPressed();
    }

    /**
     * Starts without expecting a result and without EXTRA_FROM.
     */
    public static void start(Context context, String title, boolean isRecentWxFile, int arrangeType) {
        Intent intent = new Intent(context, ArrangementActivity.class);
        intent.putExtra(ArrangementActivity.EXTRA_TITLE, title);
        intent.putExtra(ArrangementActivity.IS_RECENT_WECHAT_FILE, isRecentWxFile);
        intent.putExtra(ArrangementActivity.ARRANGE_TYPE, arrangeType);
        context.startActivity(intent);
    }

    /**
     * Also sets EXTRA_FROM, so the APK branch reports the DSK_DOCTOR source. The result comes back
     * under the caller's requestCode.
     */
    public static void startFromDoctor(Activity activity, String title, boolean isRecentWxFile, int arrangeType, int requestCode) {
        Intent intent = new Intent(activity, ArrangementActivity.class);
        intent.putExtra(ArrangementActivity.EXTRA_TITLE, title);
        intent.putExtra(ArrangementActivity.IS_RECENT_WECHAT_FILE, isRecentWxFile);
        intent.putExtra(ArrangementActivity.ARRANGE_TYPE, arrangeType);

        intent.putExtra(ArrangementActivity.EXTRA_FROM, "DSK_DOCTOR");
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivityForResult(Activity activity, String title, boolean isRecentWxFile, int arrangeType) {
        Intent intent = new Intent(activity, ArrangementActivity.class);
        intent.putExtra(ArrangementActivity.EXTRA_TITLE, title);
        intent.putExtra(ArrangementActivity.IS_RECENT_WECHAT_FILE, isRecentWxFile);
        intent.putExtra(ArrangementActivity.ARRANGE_TYPE, arrangeType);
        // The arrangement type doubles as the request code, so onActivityResult can tell which
        // type returned.
        activity.startActivityForResult(intent, arrangeType);
    }
}
