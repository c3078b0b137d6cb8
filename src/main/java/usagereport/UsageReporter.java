/*
 * Reports usage strings in two ways. The first is a beacon user-action event carrying the GUID and
 * build string, sent once the GUID arrives. The second is a use-count upload for feature 37483
 * whose parameter values are the strings. When the network is unavailable or the upload fails, the
 * same feature and strings are sent instead as a broadcast limited to this app's package.
 */
package usagereport;

import android.content.Intent;

import com.qq.taf.jce.PrileLia;
import com.tencent.beacon.event.UserAction;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.AppContext;
import app.device.DeviceInfoFacade;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

import network.NetworkChecker;

import app.softuse.model.DetailEntry;
import app.softuse.model.PendingReport;
import app.softuse.model.UploadResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Reports app usage to the server, falling back to a local broadcast.
 *
 */
public class UsageReporter {

    private static final String TAG = "a";

    public static void reportUsage(String usage) {
        FileLog.logInfo(TAG, "report:" + usage);
        ArrayList<String> list = new ArrayList<String>();
        // A null usage is sent as an empty string, so the list always holds exactly one entry.
        list.add(StringUtil.nullToEmpty(usage));
        reportUsages(list);
    }

    public static void reportUsages(ArrayList<String> usages) {
        // A null list becomes empty, so the event, upload and fallback still run with no parameter
        // values.
        if (usages == null) {
            usages = new ArrayList<String>();
        }

        // The beacon event is sent from the GUID callback; the upload below is started right after
        // the GUID request, not from inside the callback.
        SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
            @Override
            public void onGuid(String guid) {
                FileLog.logInfo(TAG, "reportString  guid:" + guid + "  build:" + DeviceInfoFacade.getBuildNo());
                Map<String, String> values = new HashMap<String, String>();
                values.put("guid", StringUtil.nullToEmpty(guid));
                values.put("buildno", DeviceInfoFacade.getBuildString());
                UserAction.onUserAction("BelnoNor_User_Usage", true, -1, -1,
                        values, true, true);
            }
        });

        uploadSoftUsage(37483, usages);
    }
    
    private static void uploadSoftUsage(final int featureId, final ArrayList<String> usages) {
        if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
            final DetailEntry detailEntry = new DetailEntry();
            detailEntry.reports = new ArrayList<>(1);
            final PendingReport pendingReport = new PendingReport();
            pendingReport.useCount = featureId;
            // Seconds since the epoch, narrowed to int.
            pendingReport.startTimeSec = (int) (System.currentTimeMillis() / 1000);
            // Network type is fixed at 1 and scenes are left empty; only the use count and the
            // parameter values change per call.
            pendingReport.networkType = 1;
            pendingReport.scenes = new ArrayList<>(0);
            pendingReport.paramValues = usages;
            detailEntry.reports.add(pendingReport);
            // Sends command 3651 with the entry; the callback decides whether the broadcast
            // fallback is needed.
            SharkNetworkManager.getInstance().sendRequestWithCallback(
                    3651, 0, detailEntry,
                    new UploadResponse(), new ResponseCallback() {

                        @Override
                        public void onFinish(int requestId, int cmdId, int errCode, int errMsg, PrileLia response) {
                            FileLog.logInfo(TAG, "softUsageInfoUpload() cmdId = " + cmdId);
                            // A nonzero error or a null response triggers the fallback; a
                            // successful reply is only logged, and only when it is an
                            // UploadResponse.
                            if (errCode != 0 || response == null) {
                                FileLog.logInfo(TAG, "上报失败");
                                addFeatureByBroadcast(featureId, usages);
                            }
                            if (errCode == 0 && response instanceof UploadResponse) {
                                FileLog.logInfo(TAG, "上报成功");
                            }
                        }
                    });
        } else {
            addFeatureByBroadcast(featureId, usages);
        }
    }
    
    private static void addFeatureByBroadcast(final int featureId, ArrayList<String> usages) {
        FileLog.logInfo(TAG, "addFeatureDefault");
        Intent intent = new Intent("com.tencent.belnonor.action.ACTION_ADD_FEATURE");
        intent.putExtra("IS_STRING_FEATURE", true);
        // The list is copied into a String array for the STRING_EXTEND extra, which goes with
        // IS_STRING_FEATURE set to true.
        String[] usageArray = usages.toArray(new String[0]);
        intent.putExtra("STRING_EXTEND", usageArray);
        
    	intent.putExtra("OneDayOnce", false);
        intent.putExtra("FEATURE", featureId);
        // setPackage limits delivery to receivers inside this app's own package.
        intent.setPackage(AppContext.context.getPackageName());
        AppContext.context.sendBroadcast(intent);
    }   
}
