/*
 * Gets the recommendation lists from the background service. The constructor registers a listener
 * for one message type, setCallback sends a single request on first use, and the listener turns
 * the service's reply into a FINISH or FAIL state. The state only moves from DEFAULT to LOADING
 * and then to FINISH or FAIL, and it is never reset. Later setCallback calls therefore replay the
 * stored lists or the failure instead of asking again. appList and topList are filled once on
 * success and passed to callers as the fields themselves.
 */
package app.recommend;

import android.os.Bundle;
import android.os.Message;

import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.wscl.wsframework.services.sys.backgroundservice.MessageListener;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;

import app.report2.SoftUseUploadController;

public class BackgroundRecommendLoader implements RecommendSource {

    private static final String TAG = "d";
    private LoadState state = LoadState.DEFAULT;
    private RecommendCallback callback;
    private ArrayList<BaseItemInfo> appList = new ArrayList<>();
    private ArrayList<BaseItemInfo> topList = new ArrayList<>();

    public BackgroundRecommendLoader() {
        // Registering here puts the listener in place before setCallback can trigger the request.
        BackgroundServiceClient.getInstance().addListenerForType(serviceListener, 8214);
    }

    /**
     * Each call replaces the stored callback and reports a count, even when no request is sent. In
     * LOADING the new callback just waits for the listener to call it.
     */
    @Override
    public void setCallback(RecommendCallback callback) {
        // 上报
        SoftUseUploadController.reportCount(34783, false);

        this.callback = callback; // 回调
        switch (state) {
            case DEFAULT:
                state = LoadState.LOADING;
                BackgroundServiceClient.getInstance().requestGetRecoverInit2();
                break;
            case LOADING:
                break;
            case FINISH:
                if (callback != null) {
                    this.callback.onLoaded(appList, topList);
                }
                break;
            case FAIL:
                if (callback != null) {
                    this.callback.onFail();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void cancel() {
        BackgroundServiceClient.getInstance().addListener(serviceListener);
    }

    private final MessageListener serviceListener = new MessageListener() {
        @Override
        public synchronized void onMessage(Message msg) {
            FileLog.logInfo(TAG, "notice " + msg); //接收Service的数据..

            // Drops late or repeated replies. After FINISH, a second success would otherwise
            // append the same items to the lists again.
            if (state != LoadState.LOADING) {
                FileLog.logError(TAG, "state=" + state);
                return;
            }
            // Only arg1 equal to 1000 is acted on. arg2 then selects success (3), failure (4) or
            // an expired login key (5), and the last two both end in FAIL.
            if (msg.arg1 == 1000) {
                FileLog.logInfo(TAG, "RESP_CLOUD_DATA");
                switch (msg.arg2) {
                    case 3:
                        FileLog.logInfo(TAG, "LOAD_SUCCESS");
                        state = LoadState.FINISH;
                        SoftUseUploadController.reportCount(34510, false);
                        handleResponse(msg);
                        break;
                    case 4:
                        FileLog.logInfo(TAG, "LOAD_FAIL");
                        SoftUseUploadController.reportCount(34511, false);
                        state = LoadState.FAIL;
                        if (callback != null) {
                            callback.onFail();
                        }
                        break;
                    case 5:
                        FileLog.logInfo(TAG, "LOAD_LOGINKEY_EXPIRE");
                        SoftUseUploadController.reportCount(34512, false);
                        state = LoadState.FAIL;
                        if (callback != null) {
                            callback.onFail();
                        }
                        break;
                    // Other arg2 values leave the state at LOADING, so the loader keeps waiting
                    // and setCallback sends no new request.
                    default:
                        FileLog.logInfo(this.toString(), "default " + msg.arg1);
                }
            }
        }
    };

    /**
     * Reads AppInfoList into appList and TopNineList into topList. Each RcmAppInfo or TopicInfo is
     * rebuilt as a new instance from the item, and items of any other type are skipped. Topics
     * from AppInfoList land in appList alongside the apps. A missing bundle or key leaves the
     * matching list empty, but onLoaded is still called.
     */
    private void handleResponse(Message msg) {
        Bundle bd = msg.getData();
        ArrayList<BaseItemInfo> temp;
        if (bd != null) {
            temp = bd.getParcelableArrayList("AppInfoList");
        } else {
            temp = null;
        }
        if (temp != null) {
            for (BaseItemInfo item : temp) {
                if (item instanceof RcmAppInfo) {
                    RcmAppInfo appInfo = new RcmAppInfo((RcmAppInfo) item);
                    appList.add(appInfo);
                } else if (item instanceof TopicInfo) {
                    TopicInfo topicInfo = new TopicInfo((TopicInfo) item);
                    appList.add(topicInfo);
                }
            }
        }

        ArrayList<BaseItemInfo> tempList;
        if (bd != null) {
            tempList = bd.getParcelableArrayList("TopNineList");
        } else {
            tempList = null;
        }
        if (tempList != null) {
            for (BaseItemInfo item : tempList) {
                if (item instanceof RcmAppInfo) {
                    RcmAppInfo appInfo = new RcmAppInfo((RcmAppInfo) item);
                    topList.add(appInfo);
                } else if (item instanceof TopicInfo) {
                    TopicInfo topicInfo = new TopicInfo((TopicInfo) item);
                    topList.add(topicInfo);
                }
            }
        }
        if (callback != null) {
            callback.onLoaded(appList, topList);
        }
    }

    /**
     * FINISH and FAIL are final: nothing moves the state out of them.
     */
    enum LoadState {
        DEFAULT, LOADING, FINISH, FAIL
    }
}
