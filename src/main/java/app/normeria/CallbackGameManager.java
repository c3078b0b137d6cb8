/*
 * Pulls reserved-game recommendations, turns the ones not offered before into NormeRiaItem
 * entries, stores them, and loads their icons before handing each entry to NormeRiaManager.
 * requestGames starts a load through ReservedGameLoader. resultCallback then filters the result
 * against a package history kept in SharedPrefsSettings, appends to gameList, merges the list into
 * ObjectFileStore and starts the icon chain. Icons are fetched one at a time on a private
 * HandlerThread: each handled message calls requestNextIcon for the following URL, and after the
 * last one applyDefaultIcons shows every entry. gameList is shared by the load callback and the
 * icon thread, and it is only ever appended to.
 */
package app.normeria;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.gamereservate.serve.object.GameReservationDetail;
import com.tencent.belnonor.common.http.HttpDownloader;
import com.tencent.wscl.wslib.platform.FileLog;

import network.NetworkChecker;
import app.AppContext;
import app.loadcallback.ReservedGameLoader;
import app.loaderimpl.ReservedGameLoaderImpl;
import app.obterel.convert.ObjectFileStore;
import prefs.SharedPrefsSettings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class CallbackGameManager {
    private static final String TAG = "";
    /**
     * Key under which ObjectFileStore keeps the merged game list; GameGuideLauncher reads the same
     * literal, so both must change together.
     */
    private static final String GAME_LIST_KEY = "callbackgame";
    private static final String LAST_REQUEST_TIME_KEY = "";
    private static final String LAST_REQUEST_GAME_KEY = "";

    /**
     * Created lazily by getInstance; the constructor starts the icon thread, so creating the
     * instance also starts that thread.
     */
    private static CallbackGameManager instance = null;
    /**
     * Bound to the IconLoaderThread looper with the thread itself as callback, so every message
     * sent here runs handleMessage on that thread, in send order.
     */
    private Handler handler;

    /**
     * Downloads one icon per message; messages are handled serially on this thread, which keeps
     * the icon chain to one request at a time.
     */
    private class IconLoaderThread extends HandlerThread implements Handler.Callback {
        IconLoaderThread(String name) {
            super(name);
        }

        @Override
        public boolean handleMessage(Message msg) {
            String url = (String) msg.obj;
            HttpDownloader d = new HttpDownloader(AppContext.context);
            d.setInMemory(true);
            // The download blocks this thread and keeps the bytes in memory; on failure no item is
            // touched.
            if (d.download(url, false, new AtomicLong())) {
                byte[] b = d.getBuffer();
                if (b != null && b.length > 0) {
                    Bitmap bm = BitmapFactory.decodeByteArray(b, 0, b.length);
                    // If the bytes cannot be decoded, bd is null and the matching item's icon is
                    // set to null, leaving it to applyDefaultIcons.
                    BitmapDrawable bd = bm == null ? null : new BitmapDrawable(bm);
                    // Only the first item whose iconUrl equals the URL gets the drawable.
                    for (NormeRiaItem gInfo : gameList) {
                        if (gInfo.iconUrl.equals(url)) {
                            gInfo.icon = bd;
                            break;
                        }
                    }
                }
            }
            // Called whether or not the download worked, so one bad icon does not stop the chain.
            proceedLoading(url);
            // Returning false lets the Handler run its own handleMessage too, which does nothing
            // for a plain Handler.
            return false;
        }

    }

    private ReservedGameLoader.ReservedGameCallback resultCallback = new ReservedGameLoader.ReservedGameCallback() {
        // Rewrites the request time first, even for an empty result. It then skips packages
        // recorded in the history, builds one NormeRiaItem per remaining game and, if gameList is
        // non-empty, persists it, rewrites the history and starts the icon chain with a URL that
        // matches no entry.
        @Override
        public void onGamesLoaded(List<GameReservationDetail> games) {
            // 更新时间戳
            updateLastRequestTime();

            FileLog.logInfo(TAG, "拉取游戏召回成功");

            // A null or empty result ends here, after the timestamp but before the history is read
            // or changed.
            if (games == null || games.size() <= 0) {
                return;
            }

            // 获取本次可以推荐的游戏
            String pn = SharedPrefsSettings.getInstance().getString(LAST_REQUEST_GAME_KEY, "");
            Set<String> history = new HashSet<String>();
            if (!TextUtils.isEmpty(pn)) {
                // The pipe is escaped because split takes a regex; "a|b|" gives {"a","b"}, since
                // String.split drops trailing empty pieces.
                String[] pns = pn.split("\\|");
                if (pns != null && pns.length > 0) {
                    for (String name : pns) {
                        history.add(name);
                    }
                }
            }
            for (GameReservationDetail serverItem : games) {
                // Skips packages offered in earlier loads and, because each new name is added to
                // history below, also duplicates within this same response.
                if (history.contains(serverItem.appInfo.packageName)) {
                    // 不推荐上次推荐过的游戏，直接跳过
                    continue;
                }
                history.add(serverItem.appInfo.packageName);
                // Fields are copied by the pairing written here, which does not follow the names
                // on both sides (iconUrl takes downloadUrl, category takes iconUrl and so on).
                // GameGuideLauncher builds entries from DownloadItem with a similar pairing, so
                // change both together.
                NormeRiaItem g = new NormeRiaItem();
                g.actionText = AppContext.context.getString(R.string.obterel_download);
                g.subtitle = serverItem.appInfo.summary;
                g.iconUrl = serverItem.appInfo.downloadUrl;
                g.pkgName = serverItem.appInfo.packageName;
                g.downloadCount = serverItem.appInfo.extraInfo;
                g.versionCode = serverItem.appInfo.description;
                g.extra = serverItem.appInfo.recommendId;
                g.sign = serverItem.appInfo.reportInfo;
                g.category = serverItem.appInfo.iconUrl;
                g.tags = serverItem.appInfo.tags;
                g.gameId = serverItem.appInfo.appName;
                g.size = String.valueOf(serverItem.appInfo.versionCode);
                g.downloadUrl = serverItem.appInfo.versionName;
                g.reserved = serverItem.reserved;
                g.appId = serverItem.appInfo.appId;
                g.reserveId = serverItem.gameId;
                g.reserveTime = serverItem.startTime;

                // notice is always set, while its detail and signs stay null unless the server
                // sent buttons or texts.
                g.notice = new GameExtraInfo();
                if (serverItem.buttons != null) {
                    g.notice.detail = g.notice.new DetailInfo();
                    g.notice.detail.summary = serverItem.buttons.action;
                    g.notice.detail.title = serverItem.buttons.text;
                    g.notice.detail.url = serverItem.buttons.url;
                    g.notice.detail.version = serverItem.buttons.iconUrl;
                }

                if (serverItem.texts != null) {
                    g.notice.signs = g.notice.new SignInfo();
                    g.notice.signs.signUrl = serverItem.texts.description;
                    g.notice.signs.signTitle = serverItem.texts.title;
                    g.notice.signs.signSummary = serverItem.texts.subtitle;
                    g.notice.signs.signTags = serverItem.texts.tags;
                }

                gameList.add(g);
            }

            // gameList still holds entries from earlier loads, so this holds even when every game
            // in this response was skipped; saving and the icon chain then run again over those
            // entries.
            if (gameList.size() > 0) {
                // 保存新的游戏列表
                saveGames(gameList);
                // 列表保存到shared pref中
                StringBuilder sb = new StringBuilder();
                // Writes every name in history, each followed by a pipe. For example, {a,b}
                // becomes "a|b|" or "b|a|", since HashSet order is not defined; the history only
                // grows.
                for (String p : history) {
                    sb.append(p);
                    sb.append("|");
                }
                SharedPrefsSettings.getInstance().putString(LAST_REQUEST_GAME_KEY, sb.toString());
                // 拉图标
                requestNextIcon("");
            }
        }

        // A failed load keeps the request time written in requestGames and changes nothing else.
        @Override
        public void onFail() {
            FileLog.logInfo(TAG, "");
        }
    };

    private List<NormeRiaItem> gameList = new CopyOnWriteArrayList<NormeRiaItem>();
    private ReservedGameLoader gameSource = new ReservedGameLoaderImpl();

    /**
     * Double-checked creation under the class lock; the inner check stops a caller that waited on
     * the lock from building a second instance and a second icon thread.
     */
    public static CallbackGameManager getInstance() {
        if (instance == null) {
            synchronized (CallbackGameManager.class) {
                if (instance == null) {
                    instance = new CallbackGameManager();
                }
            }
        }
        return instance;
    }

    private CallbackGameManager() {
        // start must come before getLooper, which waits until the thread has prepared its looper
        // and returns null for a thread not yet started.
        IconLoaderThread t = new IconLoaderThread("CallBackGameAccess");
        t.start();
        handler = new Handler(t.getLooper(), t);
    }

    /**
     * Without network nothing is requested and the stored request time is left as it was;
     * otherwise the time is written before the load starts.
     */
    public void requestGames() {
        if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
            updateLastRequestTime();
            gameSource.load(resultCallback);
        } else {
            // 没有网络：不请求
            FileLog.logInfo(TAG, "没有网络，不请求");
        }
    }

    private void updateLastRequestTime() {
        SharedPrefsSettings.getInstance().putLong(LAST_REQUEST_TIME_KEY, System.currentTimeMillis());
    }

    /**
     * Merges by package name into the stored list: stored [a,b] plus new [b,c] writes [a,b,c].
     * Entries already stored are kept as they are and are not replaced by newer ones.
     */
    private void saveGames(List<NormeRiaItem> gameList) {
        Object o = ObjectFileStore.readObject(GAME_LIST_KEY);
        if (o == null) {
            ObjectFileStore.writeObject(gameList, GAME_LIST_KEY);
        } else {
            List<NormeRiaItem> result = (List<NormeRiaItem>) o;
            for (NormeRiaItem gi : gameList) {
                boolean add = true;
                for (NormeRiaItem one : result)  {
                    if (gi.pkgName.equals(one.pkgName)) {
                        add = false;
                        break;
                    }
                }
                if (add) {
                    result.add(gi);
                }
            }
            ObjectFileStore.writeObject(result, GAME_LIST_KEY);
        }
    }

    /**
     * Sends the icon URL of the item after the one whose iconUrl equals curUrl. With three items,
     * curUrl of item 1 gives index 1, then 2, so item 2 is requested. curUrl of item 2 gives 3,
     * which is past the end, so applyDefaultIcons runs. A curUrl matching no item requests item 0.
     */
    private void requestNextIcon(String curUrl) {
        FileLog.logInfo(TAG, "");
        // 注意，可能不是第一个
        int index = 0;
        // Index of the first item whose iconUrl equals curUrl, or gameList.size() when none does.
        for (NormeRiaItem g : gameList) {
            if (g.iconUrl.equals(curUrl)) {
                break;
            }
            index++;
        }
        if (index >= gameList.size()) {
            index = -1;
        }

        // No match starts the chain at the first item. With an empty list nothing is sent, and the
        // code falls through to applyDefaultIcons, which has nothing to show.
        if (index == -1 && gameList.size() > 0) {
            Message msg = handler.obtainMessage();
            msg.obj = gameList.get(0).iconUrl;
            handler.sendMessage(msg);
            return;
        }

        index++;
        if (index < gameList.size()) {
            Message msg = handler.obtainMessage();
            msg.obj = gameList.get(index).iconUrl;
            handler.sendMessage(msg);
            return;
        }

        // Reached only after the last item's icon has been handled, or for an empty list.
        applyDefaultIcons();
    }

    /**
     * Runs on the icon thread. Items without an icon get the system default app icon, decoded anew
     * for each. Every item is marked downloadPending and passed to NormeRiaManager.showApp2,
     * including items shown in earlier rounds.
     */
    private void applyDefaultIcons() {
        for (NormeRiaItem gi : gameList) {
            if (gi.icon == null) {
                BitmapDrawable normal = new BitmapDrawable(BitmapFactory.decodeResource(AppContext.context.getResources(),
                        android.R.drawable.sym_def_app_icon));
                gi.icon = normal;
            }
            gi.downloadPending = true;
            // 所有的图标都处理好了
            NormeRiaManager.getInstance().showApp2(gi);
        }
    }

    /**
     * Continues the chain from the URL just handled; called from handleMessage on the icon thread.
     */
    private void proceedLoading(String url) {
        requestNextIcon(url);
    }

}
