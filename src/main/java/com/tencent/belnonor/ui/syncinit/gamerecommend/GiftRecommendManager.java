/*
 * Picks at most one game entry and renders it into a caller-supplied view, driven by a shared
 * params object, cmd, obtained once from GalroDorSyncinitGameObsv. decideToShow branches on
 * cmd.switchState: 0 hides the view, 1 checks the reflow package against a recommended-app list
 * delivered by a background-service listener, and 2 checks the new game package. Each async step
 * posts a Message to GiftHandler, which chains the steps: reflow check (4), package availability
 * (1), gift detail (2) and app info (3), after which judgeShowType chooses the display. The result
 * is either rendered at once or cached in giftObj for a later show. registerBgTaskListener must
 * run before a reflow check, or appInfoList stays empty and the check fails.
 */
package com.tencent.belnonor.ui.syncinit.gamerecommend;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.gamereservate.gamepackage.GamePackageManager;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.CInstalledPackageGameInfo;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.CPackageGameInfo;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.GameCategory;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.GameItem;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.GamePackageInfo;
import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.obterel.protocol.SoftInfoProtocol;
import com.tencent.belnonor.common.galrodor.business.syncinitgame.GalroDorSyncinitGameObsv;
import com.tencent.belnonor.common.galrodor.business.syncinitgame.SyncinitGameParams;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.wscl.wsframework.services.sys.backgroundservice.MessageListener;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import executor.BackgroundExecutor;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.AppContext;
import app.report2.SoftUseUploadController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GiftRecommendManager {

    private static final String TAG = "a";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private volatile static GiftRecommendManager instance;

    /**
     * Static and shared. decideToShow and resetCmd change its fields in place, so state moves
     * persist for later calls.
     */
    private static SyncinitGameParams cmd;

    private GiftHandler handler;

    private OnGiftClickListener listener;

    /**
     * Finished result kept when no live view was attached at completion; show renders it directly
     * without querying again.
     */
    private GameGiftObj giftObj;

    /**
     * The target activity and view are set by show and cleared by refreshView and release, so each
     * one receives at most one render.
     */
    private Activity activity;

    private View view;

    public interface OnGiftClickListener {
        public void onPackageClick(String packageName);

        public void onGiftClick(CPackageGameInfo packageGameInfo);
    }

    public interface OnPackageGamesLoadedListener {
        public void onPackageGamesLoaded(List<CPackageGameInfo> packageGameInfoList, int total);
    }

    private GiftRecommendManager() {
        // cmd is read only here. This class never fetches it again, so the first getInstance call
        // fixes the parameters used.
        cmd = GalroDorSyncinitGameObsv.getCmd();
        // Handler's no-argument constructor binds to the current thread's Looper, so the first
        // getInstance call must come from a thread with a Looper; every handleMessage then runs on
        // that thread.
        handler = new GiftHandler(this);
    }

    public static GiftRecommendManager getInstance() {
        if (instance == null) {
            synchronized (GiftRecommendManager.class) {
                if (instance == null) {
                    instance = new GiftRecommendManager();
                }
            }
        }
        return instance;
    }

    public boolean isCmdActive() {
        // Null cmd or switchState 0 both count as inactive.
        return cmd != null && cmd.switchState != 0;
    }

    public String getPkgName() {
        if (giftObj != null) {
            return giftObj.packageName;
        }
        return "";
    }

    public void setListener(OnGiftClickListener listener) {
        this.listener = listener;
    }

    /**
     * A cached result is rendered directly. Otherwise the targets are stored and the query chain
     * starts, and handler case 3 renders into them when it finishes, if they are still valid.
     */
    public void show(View view, Activity activity) {
        if (giftObj != null) {
            FileLog.logInfo(TAG,"show  mGameGiftObj != null, show from cache");
            // This path does not store the targets, and refreshView clears them anyway.
            refreshView(giftObj, activity, view);
        } else {
            FileLog.logInfo(TAG,"show  mGameGiftObj == null");
            this.activity = activity;
            this.view = view;
            decideToShow();
        }
    }

    /**
     * Up to the first five not-installed package games from the last availability query, with the
     * full count in packageGameTotal, so requestPackageGames can answer without asking again.
     */
    private List<CPackageGameInfo> packageGameList;

    private int packageGameTotal;

    /**
     * 监听[背景服务]通知过程代码bgTaskListener
     */
    private static final MessageListener bgTaskListener = new MessageListener() {

        @Override
        public void onMessage(Message message) {
            FileLog.logInfo(TAG, "NOTICE : " + message.what + "  " + message.arg1);
            // Only messages with arg1 1001 matter here. arg2 3 replaces appInfoList, while 4 and 5
            // only log and leave the list as it was.
            if (message.arg1 != 1001) {
                return;
            }
            switch (message.arg2) {
                case 3:
                    FileLog.logInfo(TAG, "LOAD_SUCCESS");
                    parseRcmAppList(message);
                    break;
                case 4:
                case 5:
                    FileLog.logInfo(TAG, "LOAD_FAIL");
                    break;
            }
        }
    };

    public static void registerBgTaskListener() {
        FileLog.logInfo(TAG, "registerBgTaskListener");
        // The listener is static and touches only static state, so registering it does not depend
        // on the singleton existing.
        BackgroundServiceClient.getInstance().addListenerForType(bgTaskListener, 8214);
    }

    /**
     * Dropping packageGameList makes the next requestPackageGames query again. giftObj is kept, so
     * a finished result still shows on the next show call.
     */
    public void release() {
        if (appInfoList != null) {
            appInfoList.clear();
        }
        if (packageGameList != null) {
            packageGameList = null;
        }
        activity = null;
        view = null;
    }

    /**
     * Transitions, for example: state 1 with a blank reflow package becomes 2. State 2 with both
     * packages blank becomes 0 and hides the view, and state 2 with only newGamePkg blank becomes
     * 1 and runs the reflow check. No path leads back to an earlier state with the same blanks, so
     * the recursion always stops after at most two hops.
     */
    public void decideToShow() {
        if (cmd == null) {
            FileLog.logInfoByObject(this,"decideToShow :  CMD NULL");
            hideGiftView();
            return;
        }
        FileLog.logInfo(TAG,"decideToShow : CMD " + cmd.toString());
        switch (cmd.switchState) {
            case 0:
                hideGiftView();
                break;
            case 1:
                if (StringUtil.isBlank(cmd.reflowGamePkg)) {
                    cmd.switchState = 2;
                    decideToShow();
                } else {
                    checkReflow();
                }
                break;
            case 2:
                if (StringUtil.isBlank(cmd.reflowGamePkg) && StringUtil.isBlank(cmd.newGamePkg)) {
                    cmd.switchState = 0;
                    decideToShow();
                } else if (StringUtil.isBlank(cmd.newGamePkg)) {
                    cmd.switchState = 1;
                    decideToShow();
                } else {
                    queryNewGamePackage(cmd);
                }
                break;
            default:
        }
    }

    /**
     * Does nothing when no target is attached. Otherwise it renders displayType -1, which sets the
     * view to GONE.
     */
    private void hideGiftView() {
        if (this.activity == null || this.view == null) {
            return;
        }
        GameGiftObj giftObj = new GameGiftObj();
        // hidden
        giftObj.displayType = -1;
        refreshView(giftObj, activity, view);
    }

    /**
     * Rendering is posted to the UI thread, and the runnable uses the parameters, not the fields,
     * so clearing the fields at the end does not affect the pending update.
     */
    private void refreshView(final GameGiftObj giftObj, Activity activity, final View view) {
        if (giftObj == null || activity == null) {
            return;
        }

        FileLog.logInfo(TAG,"refreshView  : " + giftObj.toString());

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Types 1 and 2 render the same views and differ only in the counters reported.
                // Type 0 hides the gift line and small game icon and turns the button text into
                // the download label.
                switch (giftObj.displayType) {
                    // hidden
                    case -1:
                        view.setVisibility(View.GONE);
                        break;
                    // recommended app without gift
                    case 0:
                        SoftUseUploadController.reportCount(34111, false);
                        SoftUseUploadController.reportCount(34114, false);
                        ((TextView) view.findViewById(R.id.game_pkg_name)).setText(giftObj.gameName);
                        Glide.with(AppContext.context).load(giftObj.iconUrl).into((ImageView) view.findViewById(R.id.game_gift_icon));
                        ((TextView) view.findViewById(R.id.game_pkg_info)).setText(giftObj.sizeText + " | " + giftObj.summary);
                        ((TextView) view.findViewById(R.id.game_pkg_gift_info)).setVisibility(View.GONE);
                        ((ImageView) view.findViewById(R.id.game_pkg_icon)).setVisibility(View.GONE);
                        ((TextView) view.findViewById(R.id.game_pkg_gift_get_btn)).setText(AppContext.context.getString(R.string.obterel_download));
                        // The listener field is read at click time, so a listener set after
                        // rendering still receives the click.
                        view.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                if (listener != null) {
                                    SoftUseUploadController.reportCount(34124, false);
                                    listener.onPackageClick(giftObj.packageName);
                                }
                            }
                        });
                        break;
                    // gift of the new game
                    case 1:
                        SoftUseUploadController.reportCount(34111, false);
                        SoftUseUploadController.reportCount(34113, false);
                        ((TextView) view.findViewById(R.id.game_pkg_name)).setText(giftObj.gameName);
                        Glide.with(AppContext.context).load(giftObj.iconUrl).into((ImageView) view.findViewById(R.id.game_gift_icon));
                        ((TextView) view.findViewById(R.id.game_pkg_info)).setText(giftObj.sizeText + " | " + giftObj.summary);
                        ((TextView) view.findViewById(R.id.game_pkg_gift_info)).setText(giftObj.giftInfo);
                        ((ImageView) view.findViewById(R.id.game_pkg_icon)).setVisibility(View.VISIBLE);
                        Glide.with(AppContext.context).load(giftObj.gameIconUrl).into((ImageView) view.findViewById(R.id.game_pkg_icon));
                        view.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                if (listener != null) {
                                    SoftUseUploadController.reportCount(34123, false);
                                    listener.onGiftClick(giftObj.packageGameInfo);
                                }
                            }
                        });
                        break;
                    // gift of the reflow game
                    case 2:
                        SoftUseUploadController.reportCount(34111, false);
                        SoftUseUploadController.reportCount(34112, false);
                        ((TextView) view.findViewById(R.id.game_pkg_name)).setText(giftObj.gameName);
                        Glide.with(AppContext.context).load(giftObj.iconUrl).into((ImageView) view.findViewById(R.id.game_gift_icon));
                        ((TextView) view.findViewById(R.id.game_pkg_info)).setText(giftObj.sizeText + " | " + giftObj.summary);
                        ((TextView) view.findViewById(R.id.game_pkg_gift_info)).setText(giftObj.giftInfo);
                        ((ImageView) view.findViewById(R.id.game_pkg_icon)).setVisibility(View.VISIBLE);
                        Glide.with(AppContext.context).load(giftObj.gameIconUrl).into((ImageView) view.findViewById(R.id.game_pkg_icon));
                        view.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                if (listener != null) {
                                    SoftUseUploadController.reportCount(34122, false);
                                    listener.onGiftClick(giftObj.packageGameInfo);
                                }
                            }
                        });
                        break;
                }
            }
        });

        // Once cleared, a later result in handler case 3 is cached in giftObj and not drawn into
        // the same view.
        this.activity = null;
        this.view = null;
    }

    /**
     * Starts the new-game chain with an availability check for cmd.newGamePkg.
     */
    private void queryNewGamePackage(SyncinitGameParams cmd) {
        GameGiftObj giftObj = new GameGiftObj();
        giftObj.packageName = cmd.newGamePkg;
        queryInstalledPackages(giftObj);
    }

    /**
     * Looks up giftObj.packageName among the not-installed package games. A match sends arg1 1
     * with a copy carrying that game's name, icon and info; no match sends arg1 0 with the
     * original object. It also caches the list head and total, for example 7 games give 5 cached
     * and a total of 7, while 3 give 3 and 3.
     */
    private void queryInstalledPackages(final GameGiftObj giftObj) {
        GamePackageManager.getInstance().getAvailableGamePackage(new GamePackageManager.AvailablePackageCallback() {

            @Override
            public void onAvailablePackages(List<CInstalledPackageGameInfo> allPackageGames, List<CInstalledPackageGameInfo> processPkgGames, List<CPackageGameInfo> notInstalledPkgGames) {
                Message msg = Message.obtain();
                // package gift availability result
                msg.what = 1;
                msg.arg1 = 0;

                msg.obj = giftObj;
                for (CPackageGameInfo info : notInstalledPkgGames) {
                    if (info.packageName.equals(giftObj.packageName)) {
                        msg.arg1 = 1;
                        GameGiftObj obj = new GameGiftObj(giftObj);
                        obj.gameName = info.gameName;
                        obj.iconUrl = info.iconUrl;
                        obj.packageGameInfo = info;
                        msg.obj = obj;
                        break;
                    }
                }

                packageGameTotal = notInstalledPkgGames.size();
                int endIndex = notInstalledPkgGames.size() < 5 ? notInstalledPkgGames.size() : 5;
                // subList returns a view backed by the list given to the callback.
                packageGameList = notInstalledPkgGames.subList(0, endIndex);
                // Handing off to the handler moves the next step onto the handler's thread.
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * With a cached list the callback runs at once on the caller's thread; otherwise it runs when
     * GamePackageManager answers. A null list reports (null, -1), and results fetched here are not
     * stored in the cache.
     */
    public void requestPackageGames(final OnPackageGamesLoadedListener callback) {
        if (callback == null) {
            return;
        }
        if (packageGameList != null) {
            callback.onPackageGamesLoaded(packageGameList, packageGameTotal);
        } else {
            GamePackageManager.getInstance().getAvailableGamePackage(new GamePackageManager.AvailablePackageCallback() {

                @Override
                public void onAvailablePackages(List<CInstalledPackageGameInfo> allPackageGames, List<CInstalledPackageGameInfo> processPkgGames, List<CPackageGameInfo> notInstalledPkgGames) {
                    if (notInstalledPkgGames != null) {
                        int endIdx = notInstalledPkgGames.size() < 5 ? notInstalledPkgGames.size() : 5;
                        callback.onPackageGamesLoaded(notInstalledPkgGames.subList(0, endIdx), notInstalledPkgGames.size());
                    } else {
                        callback.onPackageGamesLoaded(null, -1);
                    }
                }
            });
        }
    }

    /**
     * Takes the first non-empty of the four category lists in fixed order, then uses that
     * category's first game for the small icon and for the gift line, built as the localized
     * title, a colon and the game title. If no category has entries, arg1 stays 0 and the original
     * object is sent.
     */
    private void queryGiftDetail(final GameGiftObj giftObj) {
        GamePackageManager.getInstance().getPackageList(giftObj.packageName, new GamePackageManager.PackageQueryCallback() {

            @Override
            public void onPackageData(GamePackageInfo packageInfo) {
                Message msg = Message.obtain();
                // gift detail result
                msg.what = 2;
                msg.arg1 = 0;
                msg.obj = giftObj;

                GameCategory category = null;
                if (packageInfo != null) {
                    List<GameCategory> qqCategories = packageInfo.qqCategories;
                    List<GameCategory> wxCategories = packageInfo.wxCategories;
                    List<GameCategory> qqExtra = packageInfo.qqExtra;
                    List<GameCategory> wxExtra = packageInfo.wxExtra;

                    if (qqCategories != null && qqCategories.size() != 0) {
                        category = qqCategories.get(0);
                    } else if (wxCategories != null && wxCategories.size() != 0) {
                        category = wxCategories.get(0);
                    } else if (qqExtra != null && qqExtra.size() != 0) {
                        category = qqExtra.get(0);
                    } else if (wxExtra != null && wxExtra.size() != 0) {
                        category = wxExtra.get(0);
                    }

                    if (category != null) {
                        msg.arg1 = 1;
                        for (GameItem item : category.games) {
                            FileLog.logInfo(TAG, "title : " + item.title + "   detail: " + item.detail);
                        }

                        GameGiftObj obj = new GameGiftObj(giftObj);
                        obj.gameIconUrl = StringUtil.nullToEmpty(category.games.get(0).iconUrl);
                        obj.giftInfo = AppContext.context.getString(R.string.sync_init_game_gift_title) + ":" + category.games.get(0).title;
                        msg.obj = obj;
                    }
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Filled by the background listener and consumed by judgeIsReflow, which clears it, so each
     * broadcast serves one reflow check.
     */
    private static List<RcmAppInfo> appInfoList = new ArrayList<RcmAppInfo>();

    /**
     * The list is cleared first, so a success message with no bundle or no list leaves it empty.
     * Only RcmAppInfo entries are copied; other BaseItemInfo types are skipped.
     */
    private static void parseRcmAppList(Message message) {
        appInfoList.clear();
        // 本次通知消息
        Bundle b = message.getData();
        ArrayList<BaseItemInfo> tmpAppInfoList;
        if (b != null) {
            // 解析数据
            tmpAppInfoList = b.getParcelableArrayList("AppInfoList");
        } else {
            tmpAppInfoList = null;
        }

        // 更新数据
        if (tmpAppInfoList != null) {
            RcmAppInfo aInfo;
            for (BaseItemInfo info : tmpAppInfoList) {
                if (info instanceof RcmAppInfo) {
                    // 构造RcmAppInfo的深度复制对象
                    aInfo = new RcmAppInfo((RcmAppInfo) info);
                    appInfoList.add(aInfo);
                }
            }
        }
    }

    /**
     * Runs off the caller's thread: it gets a guid, then requests info for this single package.
     * The first result fills a copy with formatted size, summary, source, name and icon, replacing
     * any name and icon set earlier. With no result, obj stays null and arg1 0, so case 3 only
     * logs.
     */
    private void queryAppInfo(final GameGiftObj giftObj) {
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {

                    @Override
                    public void onGuid(String guid) {
                        Message sMsg = Message.obtain();
                        // recommended app detail result
                        sMsg.what = 3;
                        sMsg.arg1 = 0;
                        List<String> reqList = new ArrayList<String>();
                        reqList.add(giftObj.packageName);
                        List<RcmAppInfo> rcmAppInfo = SoftInfoProtocol.getSoftInfo(reqList, guid);
                        if (rcmAppInfo != null && rcmAppInfo.size() > 0) {
                            RcmAppInfo rcmApp = rcmAppInfo.get(0);
                            GameGiftObj obj = new GameGiftObj(giftObj);
                            obj.sizeText = Formatter.formatFileSize(AppContext.context, rcmApp.fileSize);
                            obj.summary = rcmApp.summary;
                            obj.source = rcmApp.source;
                            obj.gameName = rcmApp.name;
                            obj.iconUrl = rcmApp.iconUrl;
                            sMsg.obj = obj;
                            sMsg.arg1 = 1;
                        }
                        handler.sendMessage(sMsg);

                    }
                });
            }
        });
    }

    private void checkReflow() {
        judgeIsReflow();
    }

    /**
     * A match needs versionCode 1 and the reflow package name. The loop does not stop at a match,
     * so the last one found is sent. The list is cleared afterwards, so a second check without a
     * new broadcast fails and resets cmd.
     */
    private void judgeIsReflow() {
        FileLog.logInfo(TAG, "ID_SERVER_BACK_SOFT_REQUEST_INIT_SOFT");
        Message msg = Message.obtain();
        // reflow check result
        msg.what = 4;
        msg.arg1 = 0;
        
        FileLog.logInfo(TAG,"judgeIsReflow rcmAppInfo");
        for (RcmAppInfo info : appInfoList) {
            FileLog.logInfo(TAG, info.packageName);
            if (info.versionCode == 1) {
                if (info.packageName.equals(cmd.reflowGamePkg)) {
                    msg.arg1 = 1;
                    GameGiftObj giftObj = new GameGiftObj();
                    giftObj.packageName = info.packageName;
                    msg.obj = giftObj;
                }
            }
        }
        appInfoList.clear();
        handler.sendMessage(msg);
    }
    
    /**
     * Without gift text the entry is a plain app (0), or hidden (-1) when already installed. With
     * gift text it is a reflow gift (2), a new-game gift (1) or otherwise an app (0). Example:
     * blank giftInfo with the package installed gives -1. The object passed in is changed and
     * returned.
     */
    private GameGiftObj judgeShowType(GameGiftObj giftObj) {
        FileLog.logInfo(TAG,"judgeShowType   Obj : " + giftObj.toString());
        FileLog.logInfo(TAG,"judgeShowType   cmd : " + cmd.toString());
        if (StringUtil.isBlank(giftObj.giftInfo)) {
            // 显示应用
            giftObj.displayType = 0;
            if (isPackageInstalled(giftObj.packageName)) {
                giftObj.displayType = -1;
            }
        } else {
            if (giftObj.packageName.equals(cmd.reflowGamePkg)) {
                giftObj.displayType = 2;
            } else if (giftObj.packageName.equals(cmd.newGamePkg)) {
                giftObj.displayType = 1;
            } else {
                // 显示应用
                giftObj.displayType = 0;
            }
        }
        return giftObj;
    }

    private boolean isPackageInstalled(String packageName) {
        return new LocalAppScanner(AppContext.context).isPackageInstalled(packageName);
    }

    /**
     * A weak reference lets messages still in the queue run harmlessly after the manager is gone:
     * handleMessage returns early.
     */
    public static final class GiftHandler extends Handler {

        private WeakReference<GiftRecommendManager> ownerRef;

        GiftHandler(GiftRecommendManager owner) {
            ownerRef = new WeakReference<GiftRecommendManager>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            GiftRecommendManager owner = ownerRef.get();
            if (owner == null) {
                return;
            }
            FileLog.logInfo(TAG, "handleMessage : " + msg.what +"     " + msg.arg1);
            switch (msg.what) {
                // package gift availability result
                case 1:
                    // On failure, the reflow package drops the reflow step via resetCmd, so the
                    // new game gets its turn. Any other package is still fetched as a plain app
                    // entry.
                    if (msg.arg1 == 1 && msg.obj != null) {
                        GameGiftObj giftObj = (GameGiftObj) msg.obj;
                        FileLog.logInfo(TAG, giftObj.toString());
                        owner.queryGiftDetail(giftObj);
                    } else {
                        if (msg.obj != null) {
                            if (owner.isCmdPackage((GameGiftObj) msg.obj)) {
                                owner.resetCmd();
                            } else {
                                owner.queryAppInfo((GameGiftObj) msg.obj);
                            }
                        }
                        FileLog.logInfo(TAG, "PKG_GIFT_AVAILABLE : Fail");
                    }
                    break;
                // gift detail result
                case 2:
                    if (msg.arg1 == 1 && msg.obj != null) {
                        GameGiftObj giftObj = (GameGiftObj) msg.obj;
                        FileLog.logInfo(TAG, giftObj.toString());
                        owner.queryAppInfo(giftObj);
                    } else {
                        // Failure handling matches case 1: the reflow package resets cmd, and any
                        // other package falls back to a plain app entry without gift text.
                        if (owner.isCmdPackage((GameGiftObj) msg.obj)) {
                            owner.resetCmd();
                        } else {
                            owner.queryAppInfo((GameGiftObj) msg.obj);
                        }
                    }
                    break;
                // recommended app detail result
                case 3:
                    if (msg.arg1 == 1 && msg.obj != null) {
                        GameGiftObj giftObj = (GameGiftObj) msg.obj;
                        FileLog.logInfo(TAG, giftObj.toString());
                        // Renders only into a live, non-finishing activity. Otherwise the result
                        // is kept for the next show call.
                        if (owner.view != null && owner.activity != null && !owner.activity.isFinishing()) {
                            owner.refreshView(owner.judgeShowType(giftObj), owner.activity, owner.view);
                        } else {
                            owner.giftObj = owner.judgeShowType(giftObj);
                        }
                    } else {
                        FileLog.logInfo(TAG,"GET_GIFT_DETAIL_FINISH : Fail");
                    }
                    break;
                // reflow check result
                case 4:
                    if (msg.arg1 == 1 && msg.obj != null) {
                        GameGiftObj giftObj = (GameGiftObj) msg.obj;
                        FileLog.logInfo(TAG, giftObj.toString());
                        // A confirmed reflow package goes on to the same availability check as a
                        // new game.
                        owner.queryInstalledPackages(giftObj);
                    } else {
                        // Blanking the reflow package lets decideToShow move from state 1 to 2 and
                        // try the new game, or hide the view if that is blank too.
                        owner.resetCmd();
                        FileLog.logInfo(TAG, "JUDGE_PKG_REFLOW : Fail");
                    }
                    break;

            }
        }
    }

    /**
     * Only the reflow package counts here. After resetCmd sets it to an empty string, only an
     * empty package name would match.
     */
    private boolean isCmdPackage(GameGiftObj giftObj) {
        return cmd.reflowGamePkg.equals(giftObj.packageName);
    }

    /**
     * Example: state 1 with reflow "x" not found gives a blank reflow, then state 2; a non-blank
     * newGamePkg is queried, otherwise the state becomes 0 and the view hides.
     */
    private void resetCmd() {
        cmd.reflowGamePkg = "";
        decideToShow();
    }
}
