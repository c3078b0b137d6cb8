/*
 * Initialises the ad SDK and registers one AdDisplayListener that turns ad taps into navigation
 * inside the app. For one fixed position, openH5 may first redirect to the first-run guide or the
 * home screen; it then opens a web page or module from the URL and bundle. The other callbacks
 * open an app detail page or the WeChat mini program dialog, or pick an inner page. That inner
 * page is chosen from a URI with a host, the mainui keyword posted as an event, or a DataAction
 * dispatch.
 */
package com.tencent.qqpim.common.configfile.parse.splash;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.AppContext;
import app.jump.DataAction;
import app.jump.JumpDispatcher;
import app.process.ProcessInfo2;
import app.ui.util.MiuiJumpUtil;
import app.version.VersionTracker;
import com.tencent.qqpim.R;
import com.tencent.belnonor.apps.permissionguidance.logic.ContactPermissionHelper;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.ObterelSoftwareDetailActivity;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.qqpim.discovery.AdDisplayListener;
import com.tencent.qqpim.discovery.AdDisplayModel;
import com.tencent.qqpim.discovery.AdManager;
import com.tencent.belnonor.jumpcontroller.JumpEntryController;
import com.tencent.belnonor.jumpcontroller.JumpUriBuilder;
import com.tencent.belnonor.ui.MiuiVersionActivity;
import com.tencent.belnonor.ui.firstguid.FirstGuideActivity;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;
import app.report2.SoftUseUploadController;
import org.greenrobot.eventbus.EventBus;
import prefs.SharedPrefsSettings;

import java.util.HashMap;

/**
 * 初始化广告SDK并注册跳转回调
 */
public class SplashJumpRegistrar {

    private static final String TAG = SplashJumpRegistrar.class.getCanonicalName();

    public static void init(){
        initMoneySdk();
    }


    private static void initMoneySdk() {
        FileLog.logInfo(TAG, "initMoneySDK");
        AdManager.init(ProcessInfo2.getProcessName(), 3);
        AdManager.getInstance().setListener(new AdDisplayListener() {
            @Override
            public void openH5(String url, boolean isAddParams, int positionId, boolean singleTop, Bundle bundle) {
                FileLog.logInfo(TAG, "openH5: " + url);
                if (bundle != null) {
                    FileLog.logInfo(TAG, "url:" + url + " bundle:" + bundle.toString());
                } else {
                    FileLog.logInfo(TAG, "url:" + url);
                }

                // The redirect applies only to this fixed position id; a missing bundle, or a
                // position id read as 0, skips it.
                if (bundle != null && bundle.getInt("positionid", 0) == 70505001) {
                    if (!SingleUrlSplash.enabled) {
                        // Returning here leaves openH5 altogether, so the URL handling below is
                        // skipped too; any SingleUrlSplash constructor clears this flag.
                        return;
                    }
                    Intent intent = null;
                    // The preference defaults to 1, so an install without the key is treated as a
                    // first run and sent to the guide.
                    int first_run = SharedPrefsSettings.getInstance().getInt("SOFT_IS_FIRST_RUN", 1);
                    if (first_run == 1) {
                        intent = new Intent(AppContext.context, FirstGuideActivity.class);
                        intent.putExtra("FIRST_RUN_FIRST_GUIDE", true);
                        intent.putExtra("IS_UPDATE_FROM_OLD_VERSION", VersionTracker.isUpdateFromOldVersion());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    } else {
                        ContactPermissionHelper.checkContactPermissionOnce(AppContext.context);
                        intent = new Intent(AppContext.context, MiuiJumpUtil.getHomeActivityClass());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    // When the home class resolves to MiuiVersionActivity, the start goes through
                    // MiuiJumpUtil with a permission title instead of a plain startActivity.
                    if(intent.getComponent().getClassName().equals(MiuiVersionActivity.class.getName()))
                    {
                        MiuiJumpUtil.jumpFromContext(AppContext.context, intent, AppContext.context.getString(R.string.miui_permission_default_title));
                    }else
                    {
                        AppContext.context.startActivity(intent);
                    }
                }

                // Each non-empty URL is counted before the jump. getInt yields 0 when jumpType is
                // absent, so such bundles open a web page. Values other than 0 and 1 open nothing,
                // and a null bundle also opens the URL as a web page.
                if (!TextUtils.isEmpty(url)) {
                    SoftUseUploadController.reportCount(33141, false);
                    if (bundle != null) {
                        int jumpType = bundle.getInt("jumpType");
                        if (jumpType == 0) {
                            SplashConfigBase.openWebPage(url);
                        } else if (jumpType == 1) {//广告类型文件对象存储的用于跳转的信息，用相关的ui
                            // Type 1 ignores url and navigates from the jumpUri descriptor alone.
                            String jumpUri = bundle.getString("jumpUri");
                            if (!TextUtils.isEmpty(jumpUri)) {
                                SplashConfigBase.jumpToModule(jumpUri);
                            }
                        }
                    } else {
                        SplashConfigBase.openWebPage(url);
                    }
                }

            }

            @Override
            public void openAppDetailPage(AdDisplayModel model) {
                FileLog.logInfo(TAG, "openAppDetailPage : " + model.toString());
                SoftItem softItem = new SoftItem();
                softItem.extras = new HashMap<>();
                softItem.extras.put("GDT_POSITIONID", String.valueOf(model.positionId)); // 位置ID
                // A null unique key is stored as an empty string.
                softItem.extras.put("GDT_UNIQUE_KEY", String.valueOf(StringUtil.nullToEmpty(model.uniqueKey)));
                softItem.name = model.name; // 商品名称
                softItem.versionName = model.versionName; // 版本
                softItem.developer = "5000152";
                ObterelSoftwareDetailActivity.jumpToMe(AppContext.context, softItem, ObterelEntryScene.MAINUI, 0);
            }

            @Override
            public void openMiniProgram(String appId, String channelId) {
                FileLog.logInfo(TAG, "openMiniProgram  appid " + StringUtil.nullToEmpty(appId) + "   channelid  " + StringUtil.nullToEmpty(channelId));
                Jump2WechatMiniProgramDialogActivity.jump2openMiniProgram(appId, channelId);
            }

            @Override
            public void openAppInnerPage(String uri, String jsonParams) {

                // Checks run in order: a URI with a host goes to JumpEntryController; the bare
                // word mainui has no host and posts SplashMainUiEvent; anything else, including
                // null, is dispatched as a DataAction.
                if (!StringUtil.isBlank(uri)) {
                    Uri uri2 = Uri.parse(uri);
                    if (uri2 != null && !TextUtils.isEmpty(uri2.getHost())) {
                        JumpEntryController.handleUri(Uri.parse(uri), null);
                        return;
                    }
                }

                if (!StringUtil.isBlank(uri) && "mainui".equals(uri)) {
                    EventBus.getDefault().post(new SplashMainUiEvent());
                    return;
                }

                FileLog.logInfo(TAG, "openAppInnerPage   " + StringUtil.nullToEmpty(uri) + "    " + StringUtil.nullToEmpty(jsonParams));
                DataAction dataAction = new DataAction();
                dataAction.type = 0;
                // A null uri or null params become empty strings before dispatch.
                dataAction.url = StringUtil.nullToEmpty(uri);
                dataAction.params = JumpUriBuilder.parseSemicolonParams(StringUtil.nullToEmpty(jsonParams));
                JumpDispatcher.dispatch(dataAction);
            }
        });
    }

}
