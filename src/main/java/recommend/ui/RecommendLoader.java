package recommend.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import executor.BackgroundExecutor;
import app.AppContext;
import app.config.strategy.ConfigStrategyFactory;
import app.config.strategy.SyncRecommendConfigStrategy;
import app.config.strategy.SyncRecommendConfigStrategy2;
import app.gallery.ImageScanner;
import app.jump.JumpChecker;
import app.news.NewsScanManager;
import app.sync2.AppData;
import app.sync2.ResultCard;
import app.sync2.ResultCardList;
import app.sync2.TextItem;
import alrinix.DataProtectionAccessor;
import doctor.model.DoctorRecommendData;
import doctor.model.DoctorRecommendTarget;
import feature.flags.FeatureFlags;
import recommend.doctor.DoctorRecommendManager;
import recommend.doctor.RecommendCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 用于同步推荐加载
 * 
 */
public class RecommendLoader {

    private static final String TAG = "b";

    //配置文件转换的数据
    private List<DoctorRecommendData> configItems = new ArrayList<DoctorRecommendData>();
    //cms拉取的应用数据
    private List<DoctorRecommendData> cmsItems = new ArrayList<DoctorRecommendData>();
    //异步加载cms推荐
    private DoctorRecommendManager asyncLoader;
    private List<DoctorRecommendData> pendingItems = null;

    public interface LoadCallback {
        public void onLoaded(List<DoctorRecommendData> items);
    }

    private int retryCount = 0;

    //从推荐结果中取出、单独展示的应用
    private DoctorRecommendTarget transferItem;
    private boolean hasTransferItem = false;
    private DoctorRecommendTarget galleryItem;
    private boolean hasGalleryItem = false;

    //超时的时间
    private long timeoutMillis = 0;

    /**
     * Cleared by the timeout, so a later completion does not deliver a second time. loadDataAsync
     * sets it again.
     */
    private AtomicBoolean shouldDeliver = new AtomicBoolean(true);
    /**
     * True from the start of a load until BOTH_LOAD_FINISH is handled. The timeout does not reset
     * it.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);

    //处理从云控那里拉取的数据
    private RecommendCallback resultListener = new RecommendCallback() {

        @Override
        public void onCacheLoaded(List<RcmAppInfo> rcmAppList) {
            // Both the cached list and the fresh result go through onLoaded. Each call replaces
            // cmsItems and posts another CMS finish message.
            RecommendLoader.this.onLoaded(rcmAppList);
        }

        /*
         * 收到推荐结果的回调
         */
        @Override
        public void onRecommendResult(List<RcmAppInfo> rcmAppList) {
            RecommendLoader.this.onLoaded(rcmAppList);
        }

    };

    /**
     * 表示目前数据加载的状态：ALL_NOT_LOAD 表示两个都没有加载；CONFIG_FILE_LOAD_FINISH 表示文件加载完成；
     * CMS_APP_LOAD_FINISH 表示cms加载完成；BOTH_LOAD_FINISH 表示两个都完成，交给handleMessage去回调
     */
    private static final int ALL_NOT_LOAD = 0;
    /**
     * Stage values 1 and 2 are the arg1 of HANDLE_ALL_FINISH. Value 3 is also sent as a message
     * what, so these constants must not collide with 4 and 5.
     */
    private static final int CONFIG_FILE_LOAD_FINISH = 1;
    private static final int CMS_APP_LOAD_FINISH = 2;
    private static final int BOTH_LOAD_FINISH = 3;

    /**
     * mHandler处理的的状态
     */
    private static final int HANDLE_ALL_FINISH = 4;

    private static final int WAIT_FOR_TIMEOUT = 5;

    /*
     * 当前已经加载完成的数据，取值见上面的状态定义
     */
    private AtomicInteger loadStage = new AtomicInteger(ALL_NOT_LOAD);

    private LoadCallback callback;
    private MainHandler handler;

    /**
     * The handler is bound to the main looper, so stage changes and every onLoaded callback happen
     * on the main thread.
     */
    public RecommendLoader(final LoadCallback callback) {
        this.callback = callback;
        this.asyncLoader = new DoctorRecommendManager(resultListener);
        this.handler = new MainHandler(this);
    }

    /**
     * 设置加载数据最长时间
     * 
     * @param millis 数据加载最长时间（毫秒）
     */
    public void setTimeout(long millis) {
        // Zero or negative values are ignored and the previous timeout stays. With 0 no timeout is
        // armed.
        if (millis <= 0) {
            return;
        }
        this.timeoutMillis = millis;
    }

    /**
     * 异步获取要显示的数据
     */
    public void loadDataAsync() {
        FileLog.logInfo(TAG, "getDataAsync mTimeOut=" + this.timeoutMillis);
        // This is set before the loading check. A caller arriving after a timeout, while loading
        // is still true, therefore gets the late completion delivered.
        shouldDeliver.set(true);
        //说明正在加载中...所以等待即可，当数据加载完时，会回调两次，根据这个情形，回调即可
        if (loading.get()) {
            return;
        }
        
        // Only the very first call starts both loads. Neither load is started again later.
        if( loadStage.get() == ALL_NOT_LOAD) {
            loading.set(true);
            if(this.timeoutMillis > 0){
                // Removing the pending timeout first keeps only one armed, so repeated calls
                // restart the wait instead of stacking timeouts.
                this.handler.removeMessages(WAIT_FOR_TIMEOUT);
                this.handler.sendEmptyMessageDelayed(WAIT_FOR_TIMEOUT, this.timeoutMillis);
            } 
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // This runs on a background thread. loadRecommend reports back through
                    // resultListener, and the config file is read right after.
                    asyncLoader.loadRecommend();
                    loadConfigFile();

                }
            });
            
        } else if(loadStage.get() == BOTH_LOAD_FINISH) {
            //数据两个都加载完成，直接发送handler 再次回调即可
            handler.sendEmptyMessage(BOTH_LOAD_FINISH);
            
        } else {
            //只有一部分数据加载完成的情况
            loading.set(true);
            // Only one half has finished. The other half is still in flight, so only the timeout
            // is re-armed.
            if(this.timeoutMillis > 0){
                FileLog.logInfo(TAG, "\u6b63\u5728\u52a0\u8f7d\u6570\u636e\u4e2d");
                this.handler.removeMessages(WAIT_FOR_TIMEOUT);
                this.handler.sendEmptyMessageDelayed(WAIT_FOR_TIMEOUT, this.timeoutMillis);
            } 
        }
        
    }

    private void loadConfigFile() {
        FileLog.logInfo(TAG, "handleConfigFile");
        // Rebuilt from scratch, so a second read never leaves stale entries behind.
        configItems.clear();
        SyncRecommendConfigStrategy syncConfig4_0_467 = ConfigStrategyFactory.getStrategy40467();
        ResultCardList cardList = null;
        if (syncConfig4_0_467 != null) {
            cardList = syncConfig4_0_467.getSyncRecommendConfig();
            FileLog.logInfo(TAG, "getDoctorRecommendConfigFromDoctorConfigFile finish ");
        } else {
            cardList = null;
        }

        // 将cardList转换为DoctorRecommendData
        if (cardList != null) {
            if (cardList.items != null && cardList.items.size() > 0) {
                DoctorRecommendData item;

                for (ResultCard card : cardList.items) {
                    item = new DoctorRecommendData();
                    item.entryIcon = card.text;
                    item.entryName = card.styledText;
                    item.entryDesc = StringUtil.nullToEmpty(card.subText);
                    item.jumpConfig = card.extra;
                    // The item's cardType is taken from the card's clickCount field.
                    item.cardType = card.clickCount;
                    item.btnText = StringUtil.nullToEmpty(card.moreText);

                    // A card without extra is skipped entirely, because nothing could be
                    // dispatched on click.
                    if(card.extra == null) {
                        continue;
                    }
                  // 检查是否具备跳转条件 

                    boolean jumpcheck = true;
                    // Cards that cannot jump keep jumpcheck true and are still added. Only
                    // jumpable types are filtered.
                    if (JumpChecker.canJumpPage(card.extra)) {
                        // Software box cards are always kept, but their title is replaced by a
                        // fixed string resource.
                        if ("soft_recover".equalsIgnoreCase(card.extra.url)
                                || SyncRecommendConfigStrategy2.softwareBoxActivityName.equalsIgnoreCase(card.extra.url)) {
                            // 软件宝箱

                            item.entryName = new SpannableString(AppContext.context.getResources().getString(R.string.sync_recommend_jump_to_obterel_new_more));
                            jumpcheck = true;
                        } else if ("data_protection".equalsIgnoreCase(card.extra.url)) {
                            // 数据保护
                            jumpcheck = !DataProtectionAccessor.hasLoginKey();
                            
                        } else if ("newscontent".equalsIgnoreCase(card.extra.url)) {
                            // 新闻扫描
                            jumpcheck = NewsScanManager.loadScanInfo().enabled;
                        } else if("file_conversion".equalsIgnoreCase(card.extra.url)){
                            // 文件处理
                            jumpcheck = FeatureFlags.enabled;
                        } else if("file_backup".equalsIgnoreCase(card.extra.url)){
                            //  文件备份
                            jumpcheck = FeatureFlags.enabled;
                        } else if("file_manage".equalsIgnoreCase(card.extra.url)) {
                        	 //小文件搬家
                            jumpcheck = FeatureFlags.enabled;
                        } else if("call_identify".equalsIgnoreCase(card.extra.url)) {
                          //骚扰拦截
                              jumpcheck = FeatureFlags.enabled;
                        }
                    } 
                    if (jumpcheck) {
                        FileLog.logInfo(TAG, item.toString());
                        this.configItems.add(item);
                    }
                }
            }
        } else {
            FileLog.logError(TAG, "getDoctorRecommendConfigFromDoctorConfigFile finish  null");
        }
        // The finish message is posted even when the config is missing or empty, so the other load
        // can still complete the pair.
        Message msg = this.handler.obtainMessage();
        msg.what = HANDLE_ALL_FINISH;
        msg.arg1 = CONFIG_FILE_LOAD_FINISH;
        this.handler.sendMessage(msg);
    }

    private  void onLoaded(List<RcmAppInfo> rcmAppList) {

        cmsItems.clear();
        if (rcmAppList != null && rcmAppList.size() > 0) {
            for (RcmAppInfo rcmInfo : rcmAppList) {
                DoctorRecommendTarget rcmAppData = new DoctorRecommendTarget();
                AppData appData = new AppData();
                appData.desc = rcmInfo.description;
                appData.displayName = rcmInfo.title;
                appData.appKey = rcmInfo.appId;
                appData.appName = rcmInfo.appName;
                appData.detailUrl = rcmInfo.detailUrl;
                appData.title = rcmInfo.title;
                appData.certSignature = rcmInfo.certSignature;
                appData.versionName = rcmInfo.versionName;
                try {
                    // Also covers a null md5. Any parse failure stores 0.
                    appData.md5 = Integer.valueOf(rcmInfo.md5);    
                } catch (Throwable t) {
                    appData.md5 = 0;
                }
                
                appData.permissions = rcmInfo.permissions;
                appData.channel = rcmInfo.appId;
                appData.appId = rcmInfo.appId;
                appData.url = rcmInfo.downloadUrl;//存储解析规则
                appData.packageName = rcmInfo.packageName;
                appData.jumpTo = rcmInfo.apkUrl;
               
                //解析规则
                String[] strCmsRule = StringUtil.nullToEmpty(rcmInfo.downloadUrl).split("\\|");
                if (strCmsRule != null && strCmsRule.length >= 6) {
                    appData.appId = strCmsRule[0];
                    rcmAppData.entryName = new SpannableString(StringUtil.nullToEmpty(strCmsRule[0]));
                    appData.url = strCmsRule[2];
                    appData.channel = strCmsRule[3];
                    rcmAppData.entryIcon = strCmsRule[4];
                    appData.title = strCmsRule[5];
                } else {
                    rcmAppData.entryIcon = rcmInfo.title;
                    rcmAppData.entryName = new SpannableString(StringUtil.nullToEmpty(rcmInfo.appId));
                }

                rcmAppData.target = appData;
                // Transfer and gallery apps are rejected here but kept aside. addPendingItems
                // appends at most one of them at the end.
                if (shouldKeep(rcmAppData)) {
                    this.cmsItems.add(rcmAppData);
                }

            }
        }
        addPendingItems();
        Message msg = this.handler.obtainMessage();
        msg.what = HANDLE_ALL_FINISH;
        msg.arg1 = CMS_APP_LOAD_FINISH;
        this.handler.sendMessage(msg);
    }
    
    private void addPendingItems() {
        // Gallery takes precedence. The transfer item is added only when no gallery item
        // qualified.
        if(hasGalleryItem) {
            this.cmsItems.add(galleryItem);
        } else if (this.hasTransferItem) {
            this.cmsItems.add(transferItem);
        } 
    }

    private boolean shouldKeep(DoctorRecommendTarget rcmAppData) {
        // Apps already installed are never recommended, including the transfer and gallery apps.
        if (isAppInstalled(StringUtil.nullToEmpty(rcmAppData.target.packageName))) {
            //已经安装了不显示
            return false;
        } else if("com.tencent.transfer".equalsIgnoreCase(StringUtil.nullToEmpty(rcmAppData.target.packageName))) {
                // The transfer item's message list is replaced with a fixed one-entry list for the
                // install page.
                rcmAppData.target.detailEntries = new ArrayList<TextItem>();
                rcmAppData.target.detailEntries.add(new TextItem("http://images.example/app/transfer/landing.png",
                        "零流量换机", "海量照片视频极速秒传"));
                this.transferItem = rcmAppData;
                hasTransferItem = true;
            
            return false;
        } else if("com.tencent.gallerymanager".equalsIgnoreCase(StringUtil.nullToEmpty(rcmAppData.target.packageName))) {
            
            int photoNum = ImageScanner.getInstance().getImageCount();
            
            // With fewer than 3 images the gallery item is not offered. For example, 2 photos
            // gives no gallery card.
            if(photoNum < 3) {
                //照片本身数量不足3张的，也不出照片云端备份
                hasGalleryItem = false;
                return false;
            }
                // The gallery item gets a fixed four-entry message list for the install page.
                rcmAppData.target.detailEntries = new ArrayList<TextItem>();
                rcmAppData.target.detailEntries.add(new TextItem(
                        "https://images.example/app/gallery/plugin/downloadgallery1.png", 
                        "海量照片一键备份", 
                        "珍贵回忆永久珍藏"));
                rcmAppData.target.detailEntries.add(new TextItem(
                        "https://images.example/app/gallery/plugin/downloadgallery4.jpg", 
                        "静态照片也能灵动万变", 
                        "让你的此刻更美更难忘"));
                rcmAppData.target.detailEntries.add(new TextItem(
                        "https://images.example/app/gallery/plugin/downloadgallery2.png", 
                        "加密云盘防止数据泄露", 
                        "更安全，才放心"));
                rcmAppData.target.detailEntries.add(new TextItem(
                        "https://images.example/app/gallery/plugin/downloadgallery3.png", 
                        "照片再多也能轻松找到", 
                        "全球领先的智能分类技术"));
                this.galleryItem = rcmAppData;
                hasGalleryItem = true;
           
            return false;
            
        }
        return true;
    }
    
    
    

    private boolean isAppInstalled(final String packageName) {
        return new LocalAppScanner(AppContext.context).isPackageInstalled(packageName);
    }

    
    private static final class MainHandler extends Handler {

        /**
         * Held weakly so queued messages do not keep the loader alive. Messages that arrive after
         * it is collected are dropped.
         */
        private final WeakReference<RecommendLoader> outerRef;

        public MainHandler(RecommendLoader outer) {
            super(Looper.getMainLooper());
            this.outerRef = new WeakReference<RecommendLoader>(outer);
        }

        @Override
        public void handleMessage(Message msg) {
            RecommendLoader outer = this.outerRef.get();
            if (null == outer) {
                return;
            }
            switch (msg.what) {
                case HANDLE_ALL_FINISH:
                    FileLog.logInfo(TAG, "handleMessage HANDLE_ALL_FINISH  ");
                    int finishStage = msg.arg1;
                    // The stage is only ever read and written here on the main thread. The first
                    // finisher is recorded, and a different second finisher posts
                    // BOTH_LOAD_FINISH. A repeat of the same finisher, or any finisher after both,
                    // does nothing.
                    switch (outer.loadStage.get()) {
                        case ALL_NOT_LOAD:
                            FileLog.logInfo(TAG, "handleMessage HANDLE_ALL_FINISH BOTH_NOT_LOAD  ");
                            outer.loadStage.set(finishStage);
                            break;
                        case CONFIG_FILE_LOAD_FINISH:
                            FileLog.logInfo(TAG, "handleMessage HANDLE_ALL_FINISH CONFIG_FILE_LOAD_FINISH  ");
                            if (finishStage == CMS_APP_LOAD_FINISH) {
                                outer.handler.sendEmptyMessage(BOTH_LOAD_FINISH);
                            }
                            break;
                        case CMS_APP_LOAD_FINISH:
                            FileLog.logInfo(TAG, "handleMessage HANDLE_ALL_FINISH CMS_APP_LOAD_FINISH  ");
                            if (finishStage == CONFIG_FILE_LOAD_FINISH) {
                                outer.handler.sendEmptyMessage(BOTH_LOAD_FINISH);
                            }
                            break;
                        default:
                            FileLog.logInfo(TAG, "default");
                            break;
                    }
                    break;
                case BOTH_LOAD_FINISH:
                    FileLog.logInfo(TAG, "handleMessage BOTH_LOAD_FINISH");
                    // Marks the data complete, so later loadDataAsync calls redeliver without
                    // loading again.
                    outer.loadStage.set(BOTH_LOAD_FINISH);
                    outer.loading.set(false);
                    if (outer.shouldDeliver.get()) {
                        List<DoctorRecommendData> items = new ArrayList<DoctorRecommendData>();
                        // Config items always come before CMS items in the delivered list.
                        if (outer.configItems.size() > 0) {
                            items.addAll(outer.configItems);
                        }
                        if (outer.cmsItems.size() > 0) {
                            items.addAll(outer.cmsItems);
                        }

                        if (outer.callback != null) {
                            outer.callback.onLoaded(items);
                        }
                    }
                    break;
                case WAIT_FOR_TIMEOUT:
                    FileLog.logError(TAG, "TIMEOUT");
                    FileLog.logInfo(TAG, "handleMessage BOTH_LOAD_FINISH");
                    //时间超时后 将值设为false 当加载完成后不回调
                    outer.shouldDeliver.set(false);
                    List<DoctorRecommendData> items = new ArrayList<DoctorRecommendData>();
                    if (outer.configItems.size() > 0) {
                        items.addAll(outer.configItems);
                    }
                    if (outer.cmsItems.size() > 0) {
                        items.addAll(outer.cmsItems);
                    }

                    if (outer.callback != null) {
                        outer.callback.onLoaded(items);
                    }
                    break;
                default:
                    break;
            }

        }

    }

}
