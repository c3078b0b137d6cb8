/*
 * Handles the app's internal news broadcasts and watches for newly installed packages. The
 * constructor registers both receivers at once and unregisterReceivers removes them, so each
 * instance needs that call when it is done. NewsBroadCastReceiver dispatches on the action: it
 * reports read counts to the listener and to usage stats, uploads approve lists in the background,
 * records that the guide was shown, reports show and click events, and turns load requests into a
 * cache lookup whose outcome is broadcast back under the load-result action.
 * InstallBroadcastReceiver strips the package: scheme from added-package intents and passes the
 * bare name to the listener.
 */
package com.tencent.belnonor.apps.news.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import app.AppContext;
import app.news.ManufacturerStats;
import app.news.PortalNewsCache;
import app.news.request.NewsApproveUploadProtocol;
import app.report2.SoftUseUploadController;

import executor.BackgroundExecutor;

import com.tencent.belnonor.apps.news.object.NewsViewDataItem;
import com.tencent.belnonor.apps.news.protocol.IUpdateNewsApproveProtocol;
import com.tencent.belnonor.apps.news.ui.components.NewsListView;
import com.tencent.belnonor.apps.news.ui.components.NewsRequestKind;
import com.tencent.belnonor.apps.news.ui.components.PortalNewsTabInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import prefs.SharedPrefsSettings;

import java.util.ArrayList;

public class NewsContentInfoHandleLogic {
    private static final String TAG = "NewsContentInfoHandleLogic";

    private Context context;

    private NewsActionListener listener;

    public NewsContentInfoHandleLogic(Context context, NewsActionListener listener) {
        this.context = context;
        this.listener = listener;
        registerReceivers();
    }

    public void unregisterReceivers() {
        unregisterInstallReceiver();
        unregisterNewsReceiver();
    }

    private void registerReceivers() {
        registerNewsReceiver();
        registerInstallReceiver();
    }

    private NewsBroadCastReceiver newsReceiver;

    /**
     * Errors while registering are printed and swallowed, so construction still succeeds if this
     * receiver fails to register; the matching unregister also swallows its error.
     */
    private void registerNewsReceiver() {
        newsReceiver = new NewsBroadCastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tencent.belnonor.news.read.action");
        filter.addAction("com.tencent.belnonor.news.update_approve");
        filter.addAction("com.tencent.belnonor.news.load.data");
        filter.addAction("com.tencent.belnonor.news.show_guide");
        filter.addAction("com.tencent.belnonor.news.showandclick");
        // Priority only matters for ordered broadcasts, where the maximum value lets this receiver
        // run before lower-priority ones.
        filter.setPriority(Integer.MAX_VALUE);
        try {
            // On Android 13 and later only broadcasts from this app are delivered to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(newsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(newsReceiver, filter);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    private void unregisterNewsReceiver() {
        try {
            context.unregisterReceiver(newsReceiver);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public class NewsBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            if (intent.getAction().equals("com.tencent.belnonor.news.read.action")) {
                int addNum = intent.getIntExtra("ADD_NUM", 0);
                // ADD_NUM defaults to 0 when absent; the same value goes to the stats counter and
                // to the listener.
                SoftUseUploadController.reportIntPair(33339, addNum);

                if (listener != null) {
                    listener.onNewsRead(intent.getStringExtra("NEWS_TITLE"), addNum);
                }
            } else if (intent.getAction().equals("com.tencent.belnonor.news.update_approve")) {
                final ArrayList<IUpdateNewsApproveProtocol.NewsApproveItem> updateList =
                        intent.getParcelableArrayListExtra("UPDATE_LIST");

                // The upload runs on the background executor, off the main thread where onReceive
                // runs; the list is declared final so the runnable can capture it.
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        new NewsApproveUploadProtocol().updateApproves(updateList);
                    }
                });
            } else if (intent.getAction().equals("com.tencent.belnonor.news.load.data")) {
                // A missing POSITION_ID becomes 0; the answer comes back later as a load-result
                // broadcast from loadNews.
                loadNews(intent.getStringExtra("LAST_REQUEST"), intent.getIntExtra("POSITION_ID", 0));
            } else if (intent.getAction().equals("com.tencent.belnonor.news.show_guide")) {
                // This only ever sets the flag to true; nothing here clears it.
                SharedPrefsSettings.getInstance().putBoolean("NEWS_HAS_SHOW_CONTINUE_READ_BEFORE", true);
            } else if (intent.getAction().equals("com.tencent.belnonor.news.showandclick")) {
                int posId = intent.getIntExtra("POSITION_ID", 0);
                String title = intent.getStringExtra("NEWS_TITLE");
                int position = intent.getIntExtra("POSITION", 0);
                String reportContext = intent.getStringExtra("REPORT_CONTEXT");
                int sourceType = intent.getIntExtra("SOURCE_TYPE", 0);
                // IS_PULL_UP defaults to true when absent, which selects the first of the two
                // counters below.
                boolean isPullUp = intent.getBooleanExtra("IS_PULL_UP", true);

                // A single event is reported both as a click and as a show.
                ManufacturerStats.reportNewsClick(posId, 1, title, position, reportContext, sourceType);
                ManufacturerStats.reportNewsShow(posId, 1, title, position, reportContext, sourceType);

                if (isPullUp) {
                    SoftUseUploadController.reportCount(33337, false);
                } else {
                    SoftUseUploadController.reportCount(33336, false);
                }

                // This counter is reported for every event, whichever of the two counters above
                // was chosen.
                SoftUseUploadController.reportCount(33338, false);

                // The list position, not the positionId, is passed to the cache along with the
                // title.
                PortalNewsCache.getInstance().addBlockedId(position, title);
            }
        }
    }

    private void loadNews(String lastRequest, int positionId) {
        PortalNewsCache.getInstance().loadNewsByRequest(lastRequest, positionId, new NewsListView() {
            @Override
            public void loadTab(int newsFeaturedTabIndex, ArrayList<NewsViewDataItem> news,
                    NewsRequestKind.Action action, String lastRequestKey, boolean isCached) {
                // Tab index 0 counts as success, and a null list is replaced by an empty one so
                // receivers always get a list; any other index is sent as a failure, carrying news
                // as given.
                if (newsFeaturedTabIndex == 0) {
                    Intent intent = new Intent("com.tencent.belnonor.news.load.result");
                    intent.putExtra("IS_SUCCESS", true);
                    intent.putExtra("LAST_REQUEST", StringUtil.nullToEmpty(lastRequestKey));
                    intent.putParcelableArrayListExtra("RESULT_DATA",
                            news == null ? new ArrayList<NewsViewDataItem>() : news);
                    // Sent through the application context under the action that
                    // ContinueReadLoader listens for.
                    AppContext.context.sendBroadcast(intent);
                } else {
                    Intent intent = new Intent("com.tencent.belnonor.news.load.result");
                    intent.putExtra("IS_SUCCESS", false);
                    intent.putExtra("LAST_REQUEST", StringUtil.nullToEmpty(lastRequestKey));
                    intent.putParcelableArrayListExtra("RESULT_DATA", news);
                    AppContext.context.sendBroadcast(intent);
                }
            }

            @Override
            public void onPortalTabs(ArrayList<PortalNewsTabInfo> tabs, boolean fromcache) {
            }
        });
    }

    private InstallBroadcastReceiver installReceiver;

    private void registerInstallReceiver() {
        installReceiver = new InstallBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
        // Package broadcasts carry a package: URI, so the filter needs this data scheme to match
        // them.
        intentFilter.addDataScheme("package");
        context.registerReceiver(installReceiver, intentFilter);
    }

    private void unregisterInstallReceiver() {
        if(null != installReceiver) {
            context.unregisterReceiver(installReceiver);
        }
    }

    public class InstallBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // PACKAGE_REPLACED is in the filter but not handled here, so updates of already
            // installed apps never reach the listener.
            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                String packageName = intent.getDataString();
                if (TextUtils.isEmpty(packageName)) {
                    return;
                }

                // For example, package:com.example.app becomes com.example.app.
                if (packageName.startsWith("package:")) {
                    packageName = packageName.substring("package:".length(), packageName.length());
                }

                // A bare "package:" leaves an empty name, which is dropped.
                if (TextUtils.isEmpty(packageName)) {
                    return;
                }

                if (listener != null) {
                    listener.onPackageAdded(packageName);
                }
            }
        }
    }

    /**
     * Both callbacks are made from onReceive, so they run on the main thread for these
     * registrations.
     */
    public interface NewsActionListener {
        public void onNewsRead(String title, int addNum);

        public void onPackageAdded(String packageName);
    }
}
