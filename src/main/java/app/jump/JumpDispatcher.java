/*
 * Opens the screen or action that a jump describes. The DataAction dispatch switches on type, and
 * each private handler first runs the matching JumpChecker test again, so an item that fails it is
 * dropped without notice. The handler then hands url and params to JumpRouter,
 * JumpEntryController, the app install page, a share card or the mini program opener. The
 * preference string goes through unchanged as the last argument of each router call, the same slot
 * the JumpRequest overload fills with the source class name. Opening a file may first run a login
 * and then continue inside its callback.
 */
package app.jump;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;

import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.ObterelSoftwareDetailActivity;
import com.tencent.belnonor.file.ui.local.WechatMiniProgramJump;
import com.tencent.belnonor.jumpcontroller.JumpEntryController;
import com.tencent.belnonor.jumpcontroller.JumpRouter;
import com.tencent.belnonor.jumpcontroller.JumpUriBuilder;
import com.tencent.belnonor.ui.synccontact.AppInstallActivity;
import com.tencent.belnonor.ui.synccontact.InstallItemInfo;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.Map;

import account.AccountInfo2;
import login.LoginHelper;
import callback.ActivityCallback;
import app.AppContext;
import app.sync2.ResultCard;
import app.sync2.ShareInfo;

/**
 * Routes an DataAction to the jump handler for its type (0 to 6). Any other type does nothing.
 */
public class JumpDispatcher {

    static private final String TAG = "a";

    /**
     * Dispatches with an empty preference.
     */
    public static void dispatch(final DataAction item) {
        dispatch(item, "");
    }

    public static void dispatch(final DataAction item, final String preference) {
        if (item == null) {
            return;
        }

        // The cases match the JumpChecker tests: 0 page, 1 target, 2 share, 3 url, 4 app install,
        // 5 local file, 6 scheme.
        switch (item.type) {
            case 0:
                jumpToPage(item, preference);
                break;
            case 1:
                jumpToTarget(item, preference);
                break;
            case 2:
                jumpToShare(item, preference);
                break;
            case 3:
                jumpToUrl(item, preference);
                break;
            case 4:
                jumpToAppInstall(item, preference);
                break;
            case 5:
                openLocalFile(item, preference);
                break;
            case 6:
                jumpBySchema( item,  preference);
                break;
        }
    }

    /**
     * Carries out a JumpRequest. The link is the request's target, or its params when the target
     * is empty; the source class name is passed on as where the jump came from. DEFAULT and
     * requests without what their type needs open nothing.
     */
    public static void dispatch(final JumpRequest request) {
        if (request == null || request.type == null) {
            return;
        }
        // A null sourceClass gives an empty from, the same value dispatch(item) passes as
        // preference.
        final String from = request.sourceClass == null ? "" : request.sourceClass.getName();
        final String link = !TextUtils.isEmpty(request.target) ? request.target : request.params;
        switch (request.type) {
            case APP_DETAILS:
                // APP_DETAILS ignores link and opens the detail page only when softItem is set,
                // using the request's entry scene.
                if (request.softItem != null) {
                    ObterelSoftwareDetailActivity.jumpToMe(AppContext.context, request.softItem,
                            request.entryScene, 0);
                }
                break;
            case WEBVIEW:
                if (!TextUtils.isEmpty(link)) {
                    JumpRouter.jumpToUrl(link, from);
                }
                break;
            case SCHEME:
                if (!TextUtils.isEmpty(link)) {
                    JumpEntryController.handleUri(Uri.parse(link), from);
                }
                break;
            case FUNCTION:
                // "_module=name&key=value..." opens module name with the other pairs as its
                // parameters.
                Map<String, String> moduleParams = JumpUriBuilder.parseAmpParams(link);
                if (moduleParams != null) {
                    String module = moduleParams.remove("_module");
                    JumpRouter.jumpWithParams(module, moduleParams, null, from);
                }
                break;
            default:
                break;
        }
    }

    private static void jumpToPage(final DataAction item, final String preference) {
        if (!JumpChecker.canJumpPage(item)) {
            return;
        }
        // For type 0, url is the page name given to jumpWithParams, together with the parsed
        // params.
        JumpRouter.jumpWithParams(item.url, item.params, null, preference);
    }

    private static void jumpToAppInstall(final DataAction v, final String preference) {
        if (!JumpChecker.canJumpAppInstall(v)) {
            return;
        }

        // This is null when detail is blank, and the install page then gets no item list.
        ArrayList<InstallItemInfo> installItemInfos = parseInstallList(v.detail);

        Context context = AppContext.context;
        // Title and description fall back to APPNAME when TITLE or DESC is blank. Other keys such
        // as PICURL or CERTMD5 are passed as they are, which is null when the map holds no entry
        // for them.
        AppInstallActivity.jumpToMe(
                context,
                StringUtil.isBlank(v.params.get("TITLE")) ? v.params.get("APPNAME") : v.params.get("TITLE"),
                StringUtil.isBlank(v.params.get("DESC")) ? v.params.get("APPNAME") : v.params.get("DESC"),
                v.params.get("PICURL"),
                v.url,
                v.params.get("PACKAGENAME"),
                v.params.get("ACTIONBUTTON"),
                ObterelEntryScene.MORE,
                v.params.get("VERSIONNAME"),
                v.params.get("APPNAME"),
                v.params.get("ICON"),
                v.params.get("CID"),
                v.params.get("BUSINESSSTREAM"),
                v.params.get("CERTMD5"),
                installItemInfos);
    }

    // Entries are separated by "@@@", each entry holds three fields separated by ';'.
    private static ArrayList<InstallItemInfo> parseInstallList(String installJileInfos) {
        // For "A;B;C@@@D;E" the first entry becomes one item and the second is skipped because it
        // has two fields. String.split drops trailing empty fields, so "A;B;" also has only two
        // fields and is skipped. Blank entries between separators are skipped as well.
        if (StringUtil.isBlank(installJileInfos)) {
            return null;
        }
        ArrayList<InstallItemInfo> installItemInfos = new ArrayList<InstallItemInfo>();
        if (StringUtil.isBlank(installJileInfos)) {
            return installItemInfos;
        }
        String installItemConfigInfoStrs[] = installJileInfos.split("@@@");
        for (String installItem : installItemConfigInfoStrs) {
            FileLog.logInfo(TAG, installItem);
            if (StringUtil.isBlank(installItem)) {
                continue;
            }
            String installItemInfoStrs[] = installItem.split(";");
            if (installItemInfoStrs.length == 3) {
                InstallItemInfo info = new InstallItemInfo();
                info.title = installItemInfoStrs[0];
                info.message = installItemInfoStrs[1];
                info.iconUrl = installItemInfoStrs[2];
                installItemInfos.add(info);
            }
        }
        return installItemInfos;
    }

    private static void jumpToShare(final DataAction item, final String preference) {
        if (!JumpChecker.canJumpShare(item)) {
            return;
        }

        // The share card shows shareTitle as its text and keeps url as info. Its ShareInfo
        // listener carries the four share fields.
        ResultCard resultCard = new ResultCard();
        resultCard.styledText = new SpannableString(item.shareTitle);
        resultCard.info = item.url;

        resultCard.listener = new ShareInfo();
        resultCard.listener.shareTitle = item.shareTitle;
        resultCard.listener.shareDesc = item.shareDesc;
        resultCard.listener.shareIcon = item.shareIcon;
        resultCard.listener.shareUrl = item.shareUrl;

        JumpRouter.jumpWithShare(resultCard, preference);
    }

    private static void jumpToUrl(final DataAction item, final String preference) {
        if (!JumpChecker.canJumpUrl(item)) {
            return;
        }
        JumpRouter.jumpToUrl(item.url, preference);
    }

    private static void jumpToTarget(final DataAction item, final String preference) {
        if (!JumpChecker.canJumpTarget(item)) {
            return;
        }
        // For type 1, url names the target passed to jumpToActivity, and no params are passed.
        JumpRouter.jumpToActivity(item.url, null, null, preference);
    }
    private static void jumpBySchema(final DataAction item, final String preference) {
        // Logs before the check, so rejected items are logged too.
        FileLog.logInfo(TAG,"jumpAccordingSchema :  " + item.url);

        if (!JumpChecker.canJumpSchema(item)) {
            return;
        }
        // The url is parsed with Uri.parse and handed to the entry controller, with preference as
        // the source.
        JumpEntryController.handleUri(Uri.parse(item.url), preference);
    }
    private static  void openLocalFile(final DataAction item, final String preference){
        final String url = item.url;
        final String path = item.params.get("path");
        // loginStated is true only for the exact string "1".
        final boolean loginStated = "1".equals(item.params.get("loginStated"));
        if(JumpChecker.canJumpFile(item)){
            // When the user is logged in, the mini program opens at once; both result callbacks do
            // nothing.
            if(AccountInfo2.getInstance().isLogined()){
                WechatMiniProgramJump.jumpToMiniProgram(
                        AppContext.context,
                        url,
                        path,
                        loginStated,
                        new WechatMiniProgramJump.JumpCallback() {
                            @Override
                            public void onSuccess() {
                            }
                            @Override
                            public void onFailure() {
                            }
                        }
                );
            }else{
                // Not logged in: log in first, then open the file once the login succeeded
                LoginHelper.getInstance().login(null, new ActivityCallback(){
                    @Override
                    public void run(Activity activity) {
                        // Closes the activity that the login flow hands back before going on.
                        if(activity != null && !activity.isFinishing()){
                            activity.finish();
                        }
                        // If the user is still not logged in at this point, the callback ends
                        // without opening anything.
                        if(AccountInfo2.getInstance().isLogined()){
                            if(activity != null){
                                activity.finish();
                            }
                            WechatMiniProgramJump.jumpToMiniProgram(
                                    AppContext.context,
                                    url,
                                    path,
                                    loginStated,
                                    new WechatMiniProgramJump.JumpCallback() {
                                        @Override
                                        public void onSuccess() {
                                        }
                                        @Override
                                        public void onFailure() {
                                        }
                                    }
                            );
                        }
                    }
                });
            }
        }
    }
}
