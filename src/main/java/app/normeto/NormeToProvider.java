/*
 * Picks one app recommendation from items loaded by a source. The constructor creates a
 * NormeToNetSource, and fetch stores the caller's callback and runs that source on the background
 * executor. The source answers resultCallback, which drops already-installed apps and picks one
 * item at random by weight. It then copies the item's fields into an AppRecommendInfo and hands it
 * to the stored callback. Each fetch replaces the shared callback field, so answers go to the most
 * recent caller.
 */
package app.normeto;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.Iterator;
import java.util.List;

import app.AppContext;
import app.install3.PackageChecker;
import app.normeto.model.NormeToItem;
import app.normeto.net.NormeToNetSource;
import app.normeto.source.NormeToSource;
import app.splash2.AppRecommendInfo;
import app.splash2.SplashProvider;
import executor.BackgroundExecutor;
import app.jump.JumpRequest;

/**
 * 后台查询赚钱包信息
 */
public class NormeToProvider implements SplashProvider {
    public static final String TAG = "a";

    /**
     * Set by fetch and read when the source answers; while it is null, results are dropped.
     */
    private SplashProvider.Callback callback;
    private NormeToSource.Callback resultCallback = new NormeToSource.Callback() {
        @Override
        public void onSuccess(List<NormeToItem> normeToItems) {
            FileLog.logInfo(TAG, "resultSuccess");
            if (callback != null) {
                // A null or empty list is reported as success with no info rather than as a
                // failure.
                if (normeToItems == null || normeToItems.size() == 0) {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                } else {

                    // Edits the list in place; if every item is removed, the weights sum to zero
                    // and the pick below yields null, which becomes a failure.
                    filterInstalled(normeToItems);

                    final NormeToItem pickNormeToItem = pickWeighted(normeToItems);

                    if (pickNormeToItem == null) {
                        callback.onFailed();
                        return;
                    }

                    AppRecommendInfo normeToInfo = new AppRecommendInfo();

                    normeToInfo.softInfo = pickNormeToItem.softInfo;

                    normeToInfo.storyB = pickNormeToItem.storyB;
                    normeToInfo.vibrateSwitch = pickNormeToItem.vibrateSwitch;

                    normeToInfo.productImage = pickNormeToItem.productImage;
                    normeToInfo.storyA = pickNormeToItem.storyA;
                    normeToInfo.buttonText = pickNormeToItem.buttonText;

                    normeToInfo.wantImage = pickNormeToItem.wantImage;
                    normeToInfo.cooldown = pickNormeToItem.cooldown;
                    normeToInfo.appImage = pickNormeToItem.appImage;
                    normeToInfo.secondPageSwitch = pickNormeToItem.secondPageSwitch;

                    // Codes 1 to 4 on the picked item select a jump kind; any other code keeps
                    // DEFAULT.
                    normeToInfo.jumpType = JumpRequest.JumpType.DEFAULT;
                    switch (pickNormeToItem.jumpType) {
                        case 1:
                            normeToInfo.jumpType = JumpRequest.JumpType.APP_DETAILS;
                            break;
                        case 2:
                            normeToInfo.jumpType = JumpRequest.JumpType.WEBVIEW;
                            break;
                        case 3:
                            normeToInfo.jumpType = JumpRequest.JumpType.SCHEME;
                            break;
                        case 4:
                            normeToInfo.jumpType = JumpRequest.JumpType.FUNCTION;
                            break;
                    }

                    callback.onSuccess(normeToInfo);
                }
            }
        }

        @Override
        public void onFailed() {
            FileLog.logInfo(TAG, "resultFail");
            if (callback != null) {
                callback.onFailed();
            }
        }
    };

    private NormeToSource moneySource;

    public NormeToProvider() {
        moneySource = new NormeToNetSource();
    }


    @Override
    public void fetch(SplashProvider.Callback callback) {
        FileLog.logInfo(TAG, "asynGetNormeTo");
        // Overwrites any earlier callback, so an answer still pending from an earlier fetch also
        // goes to this caller.
        this.callback = callback;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                moneySource.fetch(resultCallback);
            }
        });
    }

    private void filterInstalled(List<NormeToItem> normeToItems) {
        if (normeToItems == null || normeToItems.size() == 0) {
            return;
        }

        // Uses the iterator's remove so the list can shrink while it is walked; the list must
        // support removal.
        Iterator<NormeToItem> iterator = normeToItems.iterator();
        while (iterator.hasNext()) {
            NormeToItem normeToItem = iterator.next();
            if (PackageChecker.isPackageInstalled(AppContext.context, normeToItem.softInfo.getPackageName())) {
                iterator.remove();
            }
        }
    }


    /**
     * 按权重随机选取一项
     */
    private NormeToItem pickWeighted(List<NormeToItem> normeToItems) {
        // A zero sum, as with an empty list or all-zero weights, yields null.
        float sum = 0;
        for (NormeToItem normeToItem : normeToItems) {
            sum += normeToItem.weight;
        }

        if (sum == 0) {
            return null;
        }

        // Subtracts each item's normalised share from a uniform draw in [0, 1). With weights 1 and
        // 3 the shares are 0.25 and 0.75. A draw of 0.6 passes the first share, leaving 0.35,
        // which fits within 0.75, so the second item is chosen.
        final float k = (float) Math.random();

        float r = k;
        NormeToItem item = null;
        for (NormeToItem normeToItem : normeToItems) {
            float p = normeToItem.weight * (1.f) / sum;
            if (r <= p) {
                item = normeToItem;
                break;
            }
            r -= p;
        }
        // Float rounding can leave the remainder just above the last share; taking the last item
        // means any non-zero sum yields an item.
        if (item == null) {
            item = normeToItems.get(normeToItems.size() - 1);
        }
        return item;
    }
}
