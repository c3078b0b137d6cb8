/*
 * Loads ads for a batch of position requests and hands back, per requested position, the display
 * models the ad handler returned. loadAds builds an AdActionHandler over the request list,
 * registers an anonymous AdRequestListener and then starts the load. When the handler reports
 * completion, the listener filters the handler's ad map down to the requested position ids and
 * passes that map, plus the handler, to the AdResultListener given at construction. With the debug
 * switch on, an empty result is replaced with four locally built test models, and click and show
 * events are only logged.
 */
package ad;

import android.util.SparseArray;

import app.device.ConfigFacade;
import com.tencent.qqpim.discovery.AdActionHandler;
import com.tencent.qqpim.discovery.AdDisplayModel;
import com.tencent.qqpim.discovery.AdRequestBuilder;
import com.tencent.qqpim.discovery.AdRequestData;
import com.tencent.qqpim.discovery.AdRequestListener;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

public class AdBatchLoader {
    /**
     * Log tag passed to FileLog for the click and show messages.
     */
    private static final String TAG = "a";
    /**
     * Receiver of finished batches; it may be null, in which case finished results are dropped
     * without being reported.
     */
    private AdResultListener listener;

    public AdBatchLoader(AdResultListener listener) {
        this.listener = listener;
    }

    /**
     * The same list is handed to the handler and read again by the callback when the load
     * finishes, so changes made to it in between change which positions are kept.
     */
    public void loadAds(final List<AdRequestData> requests) {
        AdActionHandler actionHandler = new AdActionHandler(requests);
        actionHandler.setRequestListener(new AdRequestListener() {
            @Override
            public void onRequestFinished(AdRequestBuilder handler) {
                AdActionHandler actionHandler = (AdActionHandler) handler;
                // The handler's map may hold positions that were not requested; only keys matching
                // a request's positionId are copied, and positions with no list are left out
                // rather than stored as empty.
                SparseArray<List<AdDisplayModel>> models = actionHandler.getAdMap();
                final SparseArray<List<AdDisplayModel>> targetArray = new SparseArray<>();
                for (AdRequestData data : requests) {
                    List<AdDisplayModel> adDisplayModels = models.get(data.positionId);
                    if (adDisplayModels != null) {
                        // SparseArray.append is a fast path for ascending keys and falls back to a
                        // keyed put otherwise, so request order doesn't matter and a positionId
                        // requested twice ends up as a single entry.
                        targetArray.append(data.positionId, adDisplayModels);
                    }
                }
                // With no listener the filtered map is discarded and the debug fill below is
                // skipped too.
                if (listener != null) {
                    // Fill in test ads when none were returned
                    if (ConfigFacade.isDebugSwitch() && targetArray.size() == 0) {
                        final List<AdDisplayModel> list = new ArrayList<>();
                        AdDisplayModel displayModel = new AdDisplayModel();
                        // Base position for the test set; the four models land at 70100001,
                        // 70100002 (base + 1), 70100003 (base + 2) and 70100005 (base + 4), each
                        // in its own single-item list, all with the same content apart from
                        // position, template id and texts.
                        displayModel.positionId = 70100001;
                        displayModel.templateId = 200;
                        displayModel.title = "自己生成的";
                        displayModel.text = "测试";
                        displayModel.buttonText = "查看";
                        displayModel.imageUrl = "http://images.example/upload/20190103/3778f4e7247621ff02cd8fa2030657e7.jpg.jpg?ck=3778f4e7247621ff02cd8fa2030657e7";
                        displayModel.iconUrl = "http://images.example/upload/20190103/00535adb9bfe281c1e147689048058aa.jpg.jpg?ck=00535adb9bfe281c1e147689048058aa";
                        displayModel.actionType = 3;
                        displayModel.expireSeconds = 1800;
                        displayModel.isAppAd = true;
                        displayModel.packageName = "com.example.activity";
                        displayModel.priority = 10;
                        displayModel.uniqueKey = "3D6615E7E03753A2F193A280D4B513F1";
                        displayModel.isValid = true;
                        displayModel.timestamp = 1548816865641L;
                        displayModel.imageMd5 = "3778f4e7247621ff02cd8fa2030657e7";
                        displayModel.needDownload = false;
                        displayModel.jumpUrl = "https://landing.example/?cid=B5-42-01";
                        list.add(displayModel);
                        targetArray.append(displayModel.positionId, list);
                        AdDisplayModel displayModel1 = new AdDisplayModel();
                        // Each test position is derived from the previous model's, so changing the
                        // base shifts all four together.
                        displayModel1.positionId = displayModel.positionId + 1;
                        displayModel1.templateId = 198;
                        displayModel1.title = "自己生成的1";
                        displayModel1.text = "测试1";
                        displayModel1.buttonText = "查看1";
                        displayModel1.imageUrl = "http://images.example/upload/20190103/3778f4e7247621ff02cd8fa2030657e7.jpg.jpg?ck=3778f4e7247621ff02cd8fa2030657e7";
                        displayModel1.iconUrl = "http://images.example/upload/20190103/00535adb9bfe281c1e147689048058aa.jpg.jpg?ck=00535adb9bfe281c1e147689048058aa";
                        displayModel1.actionType = 3;
                        displayModel1.expireSeconds = 1800;
                        displayModel1.isAppAd = true;
                        displayModel1.packageName = "com.example.activity";
                        displayModel1.priority = 10;
                        displayModel1.uniqueKey = "3D6615E7E03753A2F193A280D4B513F1";
                        displayModel1.isValid = true;
                        displayModel1.timestamp = 1548816865641L;
                        displayModel1.imageMd5 = "3778f4e7247621ff02cd8fa2030657e7";
                        displayModel1.needDownload = false;
                        displayModel1.jumpUrl = "https://landing.example/?cid=B5-42-01";
                        final List<AdDisplayModel> list1 = new ArrayList<>();
                        list1.add(displayModel1);
                        targetArray.append(displayModel1.positionId, list1);
                        AdDisplayModel displayModel2 = new AdDisplayModel();
                        displayModel2.positionId = displayModel1.positionId + 1;
                        displayModel2.templateId = 199;
                        displayModel2.title = "自己生成的3";
                        displayModel2.text = "测试3";
                        displayModel2.buttonText = "查看3";
                        displayModel2.imageUrl = "http://images.example/upload/20190103/3778f4e7247621ff02cd8fa2030657e7.jpg.jpg?ck=3778f4e7247621ff02cd8fa2030657e7";
                        displayModel2.iconUrl = "http://images.example/upload/20190103/00535adb9bfe281c1e147689048058aa.jpg.jpg?ck=00535adb9bfe281c1e147689048058aa";
                        displayModel2.actionType = 3;
                        displayModel2.expireSeconds = 1800;
                        displayModel2.isAppAd = true;
                        displayModel2.packageName = "com.example.activity";
                        displayModel2.priority = 10;
                        displayModel2.uniqueKey = "3D6615E7E03753A2F193A280D4B513F1";
                        displayModel2.isValid = true;
                        displayModel2.timestamp = 1548816865641L;
                        displayModel2.imageMd5 = "3778f4e7247621ff02cd8fa2030657e7";
                        displayModel2.needDownload = false;
                        displayModel2.jumpUrl = "https://landing.example/?cid=B5-42-01";
                        final List<AdDisplayModel> list2 = new ArrayList<>();
                        list2.add(displayModel2);
                        targetArray.append(displayModel2.positionId, list2);
                        AdDisplayModel displayModel3 = new AdDisplayModel();
                        // This step adds 2 rather than 1, so position 70100004 is never filled.
                        displayModel3.positionId = displayModel2.positionId + 2;
                        displayModel3.templateId = 201;
                        displayModel3.title = "自己生成的5";
                        displayModel3.text = "测试5";
                        displayModel3.buttonText = "查看5";
                        displayModel3.imageUrl = "http://images.example/upload/20190103/3778f4e7247621ff02cd8fa2030657e7.jpg.jpg?ck=3778f4e7247621ff02cd8fa2030657e7";
                        displayModel3.iconUrl = "http://images.example/upload/20190103/00535adb9bfe281c1e147689048058aa.jpg.jpg?ck=00535adb9bfe281c1e147689048058aa";
                        displayModel3.actionType = 3;
                        displayModel3.expireSeconds = 1800;
                        displayModel3.isAppAd = true;
                        displayModel3.packageName = "com.example.activity";
                        displayModel3.priority = 10;
                        displayModel3.uniqueKey = "3D6615E7E03753A2F193A280D4B513F1";
                        displayModel3.isValid = true;
                        displayModel3.timestamp = 1548816865641L;
                        displayModel3.imageMd5 = "3778f4e7247621ff02cd8fa2030657e7";
                        displayModel3.needDownload = false;
                        displayModel3.jumpUrl = "https://landing.example/?cid=B5-42-01";
                        final List<AdDisplayModel> list3 = new ArrayList<>();
                        list3.add(displayModel3);
                        targetArray.append(displayModel3.positionId, list3);
                    }
                    // Runs on whatever thread the handler delivers onRequestFinished on; nothing
                    // here switches threads.
                    listener.onAdsLoaded(targetArray, actionHandler);
                }
            }

            @Override
            public void onAdClicked(AdDisplayModel displayModel) {
                // Only the uniqueKey is logged; clicks and shows cause no other work here.
                FileLog.logDebug(TAG, "onAdClicked() AdDisplayModel=" + displayModel.uniqueKey);
            }

            @Override
            public void onAdShown(AdDisplayModel displayModel) {
                FileLog.logDebug(TAG, "onAdShow() AdDisplayModel=" + displayModel.uniqueKey);
            }
        });


        // The load starts only after the listener is set, so the completion callback is already in
        // place whenever the handler finishes.
        actionHandler.loadAds();

    }

    /**
     * Callback for finished batches: adResult maps position id to its ad list, holding only
     * requested positions or the debug set, and it may be empty when nothing came back and the
     * debug switch is off.
     */
    public interface AdResultListener {
        void onAdsLoaded(SparseArray<List<AdDisplayModel>> adResult, AdActionHandler actionHandler);
    }
}
