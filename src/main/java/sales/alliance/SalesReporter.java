/*
 * Gates and dispatches sales usage reports. reportSales checks the entity, the freshness of the
 * stored sales id and a feature flag, and sends a feature broadcast for each outcome; then it
 * queues the entity in SalesLogManager. For types 3 to 5, the insert callback starts
 * SalesReportIntentService with the entity, and type 3 also bumps the persisted ReportCounter and
 * notifies the registered ReportCallback. Because the callback field is static, one callback is
 * shared by the whole process.
 */
package sales.alliance;

import android.content.Intent;
import android.text.TextUtils;

import com.tencent.offlinealliance.controller.service.SalesReportIntentService;
import com.tencent.offlinealliance.obj.SalesUsageInfoEntity;
import com.tencent.wscl.wslib.platform.FileLog;
import sales.logstore.SalesLogManager;
import feature.flag.FeatureFlags;
import sales.cache.SalesStorage;
import app.util4.ServiceStarter;
import app.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief 销售上报统计用
 */
public class SalesReporter {
    // 处理上报的单例
    private static SalesReporter instance;

    private static final String[] featureIds = new String[]{"5000073", "5000072"};

    public static String featureIdKey = "featrueId";
    public static String onceADayKey = "onceADay";
    public static String stringParamsKey = "stringParams";

    private static List<String> allowedIds = new ArrayList<>();


    static {
        allowedIds.add("106394");
        allowedIds.add("999002");
        allowedIds.add("106399");
        allowedIds.add("106702");
        allowedIds.add("106701");
        allowedIds.add("106703");
        allowedIds.add("106350");
        allowedIds.add("106351");
        allowedIds.add("106352");
        allowedIds.add("106353");
        allowedIds.add("106354");
        allowedIds.add("106355");
        allowedIds.add("106356");
        allowedIds.add("106357");
        allowedIds.add("106358");
        allowedIds.add("106359");
    }


    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, used as an inclusive bound in isSalesIdFresh.
     */
    private static final long dayMillis = 24L * 60L * 60L * 1000L; // 1天毫秒数

    /**
     * Static, so the last callback set through setReportCallback replaces any earlier one; null
     * means no notification is made.
     */
    private static ReportCallback reportCallback;

    /**
     * 单例
     */
    private SalesReporter() {
    }

    /**
     * 获取全功能单例
     */
    public static SalesReporter getInstance() {
        // Lazily creates the singleton; the inner check stops two threads that both passed the
        // outer check from each creating an instance.
        if (instance == null) {
            synchronized (SalesReporter.class) {
                if (instance == null) {
                    instance = new SalesReporter();
                }
            }
        }
        return instance;
    }

    /**
     * 检查feature开关是否打开
     */
    public static boolean isSwitchOn() {
        return FeatureFlags.hasAddFeature(1);
    }

    // 发送feature，只带entryTag
    public static void sendFeature(int entryTag, boolean onceADay) {
        broadcastFeature(entryTag, onceADay, null);
    }

    // 发送feature，包括stringParams
    public static void broadcastFeature(int entryTag, boolean onceADay, String[] stringParams) {
        FileLog.logInfoByObject(SalesReporter.class, "addFeature " + entryTag + " " + onceADay + " " + String.valueOf(stringParams));
        Intent intent = new Intent();
        intent.setAction("com.tencent.belnonor.action.ReportFeature");
        intent.putExtra(featureIdKey, entryTag);
        intent.putExtra(onceADayKey, onceADay);
        intent.putExtra(stringParamsKey, stringParams);
        // Restricting the broadcast to this app's own package means only receivers in this app get
        // it.
        intent.setPackage(AppContext.context.getPackageName());
        AppContext.context.sendBroadcast(intent);
    }


    /**
     * 检查salesId是否在1天之内
     *
     * @return true 是新的，false非新的
     */
    public static boolean isSalesIdFresh() {
        String salesId = SalesStorage.loadSales();
        FileLog.logInfoByObject(SalesReporter.class, "salesId=" + salesId);

        if (TextUtils.isEmpty(salesId)) {
            return false;
        }
        long nowTime = System.currentTimeMillis();
        //上一次上报的时间
        long lastTime = SalesStorage.loadTimestamp();
        FileLog.logInfoByObject(SalesReporter.class, "lastTime:" + lastTime);

        //判断是否在1天之内
        if (nowTime - lastTime <= dayMillis) {
            return true;
        }

        return false;
    }

    public void reportSales(final SalesUsageInfoEntity entity) {

        FileLog.logInfoByObject(this, "wtf report");

        if (null == entity) {
            FileLog.logInfoByObject(this, "_EMID_BelnoNor_Offline_Alliance_Entity_Null_When_Report");
            sendFeature(34080, false);
            return;
        }

        // Either failure stops the report before anything is stored. Because of short-circuiting,
        // the feature flag is read only when the sales id is fresh, and 34081 is sent for both
        // causes.
        if (!isSalesIdFresh() || !isSwitchOn()) {
            FileLog.logInfoByObject(this, "_EMID_BelnoNor_Offline_Alliance_Sales_ID_Invalid_When_Report");
            sendFeature(34081, false);
            return;
        }

        FileLog.logInfoByObject(this, "_EMID_BelnoNor_Offline_Alliance_Do_Call_Report_Service");
        sendFeature(34082, false);

        // Types 3, 4 and 5 are stored and then handed to the upload service; any other type is
        // only stored.
        switch (entity.type) {
            case 3:
            case 4:
            case 5:
                if(entity.type == 4){
                    sendFeature(34137, false);
                }
                // A failed type 3 entity is relabelled 5 before storage, so it is stored as 5 and
                // skips the counting below.
                if (entity.fail && entity.type == 3) {
                    entity.type = 5;
                }
                // The callback runs on SalesLogManager's worker thread after the insert returns,
                // and it starts the service whatever row id came back, including -1.
                SalesLogManager.getInstance().addLog(entity, new SalesLogManager.InsertCallback() {
                    @Override
                    public void onInserted(long id) {

                        Intent intent = new Intent();
                        intent.setClass(AppContext.context, SalesReportIntentService.class);
                        intent.putExtra("OBJ", entity);
                        ServiceStarter.startServiceSafely(AppContext.context, intent);
                    }
                });

                // Counting happens right after queueing, not after the insert finishes, so the
                // callback can see a new count before the row exists.
                if (entity.type == 3) {
                    int count = ReportCounter.getReportCount();
                    count ++ ;
                    ReportCounter.setReportCount(count);

                    if(reportCallback != null){
                        reportCallback.onReported(count);
                    }
                }
                break;
            default:
                SalesLogManager.getInstance().addLog(entity, null);
                break;
        }

    }

    /**
     * 开启后台上报
     */
    public void startReportService() {
        // Starts the upload service without an entity extra.
        Intent intent = new Intent();
        intent.setClass(AppContext.context, SalesReportIntentService.class);
        ServiceStarter.startServiceSafely(AppContext.context, intent);
    }

    /**
     * Writes the static field, so it affects every user of SalesReporter, not only this instance.
     */
    public void setReportCallback(ReportCallback reportCallback) {
        SalesReporter.reportCallback = reportCallback;
    }

    public interface ReportCallback{
        void onReported(int count);
    }
}
