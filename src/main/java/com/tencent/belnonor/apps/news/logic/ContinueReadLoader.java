/*
 * Fetches more news items for a continue-reading list by sending a load-request broadcast and
 * listening for the result broadcast; it also forwards read, click and statistics events as
 * broadcasts. The constructor registers the result receiver and seeds a set of titles already
 * shown. loadData starts a request unless one is already in flight, and LoadResultReceiver turns
 * each successful result into de-duplicated rows for the callback. lastRequest is replaced from
 * each successful result, so consecutive loads continue from where the previous one ended. release
 * must be called to unregister the receiver from the Activity.
 */
package com.tencent.belnonor.apps.news.logic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.AppContext;
import app.device.DeviceInfoFacade;
import app.news.NewsBroadcaster;

import com.tencent.belnonor.apps.news.object.NewsCardType;
import com.tencent.belnonor.apps.news.object.NewsViewDataItem;
import com.tencent.belnonor.apps.news.protocol.IUpdateNewsApproveProtocol;
import com.tencent.belnonor.apps.news.ui.NewsContinueReadDataItem;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ContinueReadLoader {
    private static final String TAG = "a";

    private Activity activity;

    private String lastRequest;

    private int positionId;

    private ContinueReadCallback callback;

    // 记录阅读数
    private ArrayList<IUpdateNewsApproveProtocol.NewsApproveItem> approveItems =
            new ArrayList<IUpdateNewsApproveProtocol.NewsApproveItem>();

    /**
     * Titles seen so far, from the initial items and from every result; any later item with one of
     * these titles is dropped.
     */
    private HashSet<String> loadedTitles = new HashSet<String>();

    public interface ContinueReadCallback {
        /**
         * 加载成功回调
         *
         * @param result 加载结果
         */
        public void onLoadSucceeded(List<NewsContinueReadDataItem> result);

        /**
         * 加载失败回调
         */
        public void onLoadFailed();
    }

    /**
     * Guards state, which both loadData and the receiver change.
     */
    private final Object lock = new Object();

    private LoadResultReceiver resultReceiver;

    public ContinueReadLoader(Activity activity, ContinueReadCallback callback,
                              String lastRequest, int positionId,
                              List<NewsContinueReadDataItem> existsItems) {
        this.activity = activity;
        this.callback = callback;
        this.positionId = positionId;
        this.lastRequest = lastRequest;

        // existsItems must not be null; each of its titles seeds the duplicate filter.
        for (NewsContinueReadDataItem item : existsItems) {
            loadedTitles.add(item.title);
        }

        resultReceiver = new LoadResultReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.tencent.belnonor.news.load.result");
        // On Android 13 and later the receiver is registered as not exported, so only broadcasts
        // from this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.activity.registerReceiver(resultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.activity.registerReceiver(resultReceiver, intentFilter);
        }
    }

    /**
     * 记录阅读新闻
     *
     * @param title 新闻标题
     */
    public void recordNewsRead(String title, int score) {
        // Negative scores become 1, so -3 is recorded as 1, while 0 and positive scores are kept
        // as given.
        if (score < 0) {
            score = 1;
        }

        NewsBroadcaster.sendReadBroadcast(title, score);
        IUpdateNewsApproveProtocol.NewsApproveItem item = new IUpdateNewsApproveProtocol.NewsApproveItem();
        item.title = title;
        item.score = score;
        // Items accumulate here until submitApproveItems sends them.
        approveItems.add(item);
    }

    /**
     * 发送阅读统计
     *
     * @param link      新闻url
     * @param newsTitle 标题
     * @param readRatio 新闻阅读的百分比
     * @param readTime  新闻阅读的时间
     */
    public void sendFeatureStats(String link, String newsTitle, int sequence, float readRatio, long readTime) {
        // readTime is in milliseconds and integer division logs whole seconds, so 12500 is logged
        // as 12.
        FileLog.logInfo(TAG, "title:" + newsTitle + " ratio:" + readRatio + " time:" + readTime / 1000 + "秒");
        //产品统计阅读上报
        String[] stringExtend = new String[6];
        stringExtend[0] = String.valueOf(readRatio);// 阅读比例
        stringExtend[1] = String.valueOf(readTime);// 阅读时间长度
        stringExtend[2] = link;// 新闻url
        stringExtend[3] = newsTitle;// 标题
        stringExtend[4] = String.valueOf(sequence);
        stringExtend[5] = String.valueOf(DeviceInfoFacade.getBuildNo());// versionCode
        Intent addFeatureIntent = new Intent("com.tencent.belnonor.action.ACTION_ADD_FEATURE");
        addFeatureIntent.putExtra("STRING_EXTEND", stringExtend);
        addFeatureIntent.putExtra("IS_STRING_FEATURE", true);
        addFeatureIntent.putExtra("OneDayOnce", false);
        addFeatureIntent.putExtra("FEATURE", 33219);
        AppContext.context.sendBroadcast(addFeatureIntent);
    }

    /**
     * 提交阅读记录
     */
    public void submitApproveItems() {
        // The list is not cleared, so each call sends every item recorded since this loader was
        // created; nothing is sent while the list is empty.
        if (approveItems.size() > 0) {
            NewsBroadcaster.sendUpdateApproveBroadcast(approveItems);
        }
    }

    /**
     * 上报新闻点击
     */
    public void reportNewsClick(int positionId, String title, int position, String reportContext, int sourceType, boolean isPullUp) {
        // Forwarded unchanged; the positionId argument here is independent of the one given to the
        // constructor.
        NewsBroadcaster.sendShowAndClickBroadcast(positionId, title, position, reportContext, sourceType, isPullUp);
    }

    /**
     * 注销接收器
     */
    public void release() {
        // Call once before the Activity goes away; unregistering a receiver that is no longer
        // registered throws IllegalArgumentException.
        activity.unregisterReceiver(resultReceiver);
    }

    /**
     * 请求加载数据
     */
    public void loadData() {
        // Checking and setting state under the lock means overlapping calls start at most one
        // request while state is LOADING; after SUCCESS or FAIL a new request is allowed.
        synchronized (lock) {
            if (state == LoadState.LOADING) {
                return;
            }

            state = LoadState.LOADING;
        }

        // The broadcast is sent outside the lock, and the answer arrives asynchronously through
        // LoadResultReceiver.
        NewsBroadcaster.sendLoadDataBroadcast(lastRequest, positionId);
    }

    private enum LoadState {
        NONE, LOADING, SUCCESS, FAIL
    }

    private LoadState state = LoadState.NONE;

    /**
     * Registered without a handler, so onReceive runs on the main thread and the callbacks are
     * delivered there.
     */
    class LoadResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            // The keys read here match the ones NewsContentInfoHandleLogic.loadNews writes; a
            // missing IS_SUCCESS counts as a failure.
            if (intent.getBooleanExtra("IS_SUCCESS", false)) {
                lastRequest = intent.getStringExtra("LAST_REQUEST");
                List<NewsViewDataItem> newsList = intent.getParcelableArrayListExtra("RESULT_DATA");

                if (callback != null) {
                    List<NewsContinueReadDataItem> result = new ArrayList<NewsContinueReadDataItem>();

                    if (newsList != null && newsList.size() > 0) {
                        for (NewsViewDataItem item : newsList) {
                            // A title is remembered even when its card type is filtered out, so it
                            // is also skipped on later loads; only NORMAL cards become rows.
                            if (!loadedTitles.contains(item.baseInfo.title)) {
                                loadedTitles.add(item.baseInfo.title);

                                if (item.cardType == NewsCardType.NORMAL) {
                                    result.add(toContinueReadItem(item));
                                }
                            }
                        }
                    }

                    synchronized (lock) {
                        state = LoadState.SUCCESS;
                    }
                    // A result with no new items still reports success, with an empty list.
                    callback.onLoadSucceeded(result);
                }
            } else {
                // A failure keeps the previous lastRequest, so the next loadData asks for the same
                // page again.
                synchronized (lock) {
                    state = LoadState.FAIL;
                }

                if (callback != null) {
                    callback.onLoadFailed();
                }
            }
        }
    }

    /**
     * Copies the display fields from the feed item's base info into a continue-read row, field for
     * field as NewsChannelListView builds its continue-read rows (the image in url, the link in
     * summary, the order in priority).
     */
    private NewsContinueReadDataItem toContinueReadItem(NewsViewDataItem other) {
        NewsContinueReadDataItem item = new NewsContinueReadDataItem();
        item.publishDate = other.baseInfo.publishTime;
        item.imageUrl = other.baseInfo.url;
        item.source = other.baseInfo.source;
        item.summary = other.baseInfo.summary;
        item.title = other.baseInfo.title;
        item.link = other.baseInfo.summary;
        item.sequence = other.baseInfo.priority;
        return item;
    }
}
