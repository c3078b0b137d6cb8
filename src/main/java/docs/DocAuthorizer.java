/*
 * Runs the document-authorization flow for the signed-in account. authorize fills an AuthInfo from
 * the account APIs, gets a URL through DocManager and OAuthUrlBuilder, and opens it in an in-app
 * web view that reports a result. Union ids are kept in a list in a ListStore, which
 * DocManager.getInstance injects. isAuthorized reads that list under one fixed key and
 * recordAuthorized extends it, so a store must be set before recordAuthorized runs.
 */
package docs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import account.AccountApiProvider;
import account.AccountInfo2;
import app.device.ConfigFacade;
import app.util4.ToastHelper;
import com.tencent.wscl.wslib.platform.FileLog;
import oauth.OAuthUrlBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DocAuthorizer {

    /**
     * Single key for the union-id list; DocManager's store persists the list in PrefsCache under
     * it.
     */
    private static final String AUTH_STORE_KEY = "SDFK_FHU_EKJG_SDKGJ_EIHGOHG";
    /**
     * Volatile so that double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile DocAuthorizer instance;
    private ListStore store;

    public static DocAuthorizer getInstance() {
        if (instance == null) {
            synchronized (DocAuthorizer.class) {
                if (instance == null) {
                    instance = new DocAuthorizer();
                }
            }
        }
        return instance;
    }

    public void setStore(ListStore store) {
        this.store = store;
    }

    /**
     * True when no store has been injected, or when the id is not in the stored list.
     */
    public boolean isAuthorized(String unionId) {
        return store == null ? true : !store.getList(AUTH_STORE_KEY).contains(unionId);
    }

    /**
     * Appends the id and writes the whole list back; DocManager's putList merges and skips ids
     * already present, so repeated calls keep one copy of each id.
     */
    public void recordAuthorized(String unionId) {
        List<String> list = store.getList(AUTH_STORE_KEY);
        if (list == null) {
            list = new ArrayList<String>();
        }
        list.add(unionId);
        store.putList(AUTH_STORE_KEY, list);
    }


    public String buildAuthUrl(AuthInfo authInfo) throws IOException {
        OAuthUrlBuilder builder = new OAuthUrlBuilder();
        FileLog.logInfo(this.toString(), "debug:" + ConfigFacade.isTestEnvironment());
        return builder.buildOAuthUrl(authInfo, ConfigFacade.isTestEnvironment());
    }

    public void authorize(final Activity activity) {
        ToastHelper.showToast("首次使用，需要用户授权");
        try {
            AuthInfo authInfo = new AuthInfo();
            authInfo.openId = AccountApiProvider.getAccount().getOpenId();
            authInfo.accessToken = AccountApiProvider.getAccount().getSecondaryId();
            authInfo.unionId = AccountInfo2.getInstance().getAccount();
            // Type 7 maps to WX and type 10 to QQ. Any other type leaves platform null, so
            // OAuthUrlBuilder returns null and the check below ends the flow with a toast.
            if (AccountApiProvider.getAccount().getAccountType() == 7) {
                authInfo.platform = AuthInfo.Platform2.WX;
                authInfo.appId = "WX_APP_ID_PLACEHOLDER";
            } else if (AccountApiProvider.getAccount().getAccountType() == 10) {
                authInfo.platform = AuthInfo.Platform2.QQ;
                authInfo.appId = "QQ_APP_ID_PLACEHOLDER";
            }
            String url = DocManager.getInstance().getAuthUrl(authInfo);
            if (url == null) {
                ToastHelper.showToast("手机号用户暂不支持");
                return;
            }
            // Always asks for a result, so the web view starts under DocManager.requestCode.
            openWebView(activity,"腾讯文档授权",url,true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Launches by implicit action with title, URL and JavaScript enabled in the extras; if the
     * launch throws, for example because no activity answers the action, a failure toast is shown
     * instead.
     */
    private void openWebView(Activity activity,String title, String cmd, boolean isSetResult) {

        try {
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("url", cmd);
            bundle.putBoolean("jsenabled", true);
            Intent webViewIntent = new Intent();
            webViewIntent.setAction("com.tencent.belnonor.action_open_qqpimwebview");
            webViewIntent.putExtras(bundle);
            if(isSetResult){
                activity.startActivityForResult(webViewIntent, DocManager.requestCode);
            }else {
                activity.startActivity(webViewIntent);
            }
        } catch (Throwable e) {
            ToastHelper.showToast("打开失败");
            e.printStackTrace();
        }
    }
}
