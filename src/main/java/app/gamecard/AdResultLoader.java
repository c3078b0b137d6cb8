/*
 * Turns one ad position into a single result card by requesting one ad from the ad batch loader
 * and waiting for it. load checks that the card's tag is a decimal position id and sends one
 * request for that position, limited to four template types. It then blocks on a latch that the
 * loader's callback releases, for up to five seconds. The callback filters the returned display
 * models and writes the card it accepts into the shared result field, which load returns once the
 * wait ends.
 */
package app.gamecard;

import android.text.SpannableString;
import android.text.TextUtils;
import android.util.SparseArray;

import ad.AdBatchLoader;

import com.tencent.qqpim.discovery.AdActionHandler;
import com.tencent.qqpim.discovery.AdDisplayModel;
import com.tencent.qqpim.discovery.AdRequestData;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.gamecard.model.SyncResultEntry;
import app.sync2.AdItem;
import app.sync2.ResultCard;

public class AdResultLoader {
    private static final String TAG = "d";
    /**
     * Written by the callback and read by load after the latch wait, so it is the only channel
     * between the two. It is not cleared at the start of load.
     */
    private SyncResultEntry result = null;

    public SyncResultEntry load(final ResultCard card) {
        if (TextUtils.isEmpty(card.tag)) {
            return null;
        }

        // A null, empty or non-numeric tag returns null before any request is made. A tag with
        // more digits than an int holds passes this check, but Integer.valueOf then throws
        // NumberFormatException.
        if (!TextUtils.isDigitsOnly(card.tag)) {
            return null;
        }

        // A count of one, because the callback counts down once after its loop, whatever it
        // accepted.
        final CountDownLatch latch = new CountDownLatch(1);
        List<AdRequestData> adRequestData = new ArrayList<>(1);
        AdRequestData requestData = new AdRequestData();
        requestData.positionId = Integer.valueOf(card.tag);
        requestData.adCount = 1;

        // Only these four template types are requested. The callback maps each one to a clickCount
        // and requires actionData for 200 and 201.
        requestData.templateTypes = new ArrayList<>(4);
        requestData.templateTypes.add(198);
        requestData.templateTypes.add(199);
        requestData.templateTypes.add(200);
        requestData.templateTypes.add(201);

        adRequestData.add(requestData);
        AdBatchLoader adBatchLoader = new AdBatchLoader(new AdBatchLoader.AdResultListener() {
            @Override
            public void onAdsLoaded(SparseArray<List<AdDisplayModel>> sparseArray, AdActionHandler adActionHandler) {
                Set<String> uiStrSet = new HashSet<>();
                // Each key is judged by its first model only. Every accepted model replaces
                // result, so the last accepted key wins: titles A, A, B give two accepted cards,
                // and B is returned.
                for (int index=0; index<sparseArray.size(); index++) {
                    List<AdDisplayModel> displayModels = sparseArray.get(sparseArray.keyAt(index));
                    if (displayModels == null || displayModels.size() <= 0) {
                        continue;
                    }

                    // Titles are compared after null becomes empty, so two untitled ads count as
                    // duplicates.
                    if (uiStrSet.contains(StringUtil.nullToEmpty(displayModels.get(0).title))) {
                        FileLog.logInfo(TAG, "重复UI:" + StringUtil.nullToEmpty(displayModels.get(0).title));
                        continue;
                    }

                    // A template 200 or 201 model with no actionData is dropped.
                    if ((displayModels.get(0).templateType == 200 || displayModels.get(0).templateType == 201)
                            && TextUtils.isEmpty(displayModels.get(0).actionData)) {
                        FileLog.logInfo(TAG, "异常UI:" + StringUtil.nullToEmpty(displayModels.get(0).title)
                            + ":" + displayModels.get(0).templateType);
                        continue;
                    }

                    uiStrSet.add(StringUtil.nullToEmpty(displayModels.get(0).title));
                    ResultCard resultCard = new ResultCard();
                    resultCard.selected = true;
                    resultCard.text = displayModels.get(0).iconUrl;
                    resultCard.styledText = new SpannableString(StringUtil.nullToEmpty(displayModels.get(0).title));
                    resultCard.subText = displayModels.get(0).subTitle;
                    resultCard.moreText = displayModels.get(0).buttonText;
                    // A type outside the four leaves clickCount at whatever a new ResultCard
                    // holds.
                    switch (displayModels.get(0).templateType) {
                        case 198:
                            resultCard.clickCount = 7;
                            break;
                        case 199:
                            resultCard.clickCount = 4;
                            break;
                        case 200:
                            resultCard.clickCount = 5;
                            break;
                        case 201:
                            resultCard.clickCount = 6;
                            break;
                        default:

                    }
                    // Keeps the caller card's type. adItem pairs the handler with the model so
                    // that ResultJumper can pass a click on this card to onAdClicked.
                    resultCard.type = card.type;
                    resultCard.adItem = new AdItem();
                    resultCard.adItem.adInfo = adActionHandler;
                    resultCard.adItem.displayModel = displayModels.get(0);
                    resultCard.enabled = true;
                    result = new SyncResultEntry(resultCard);
                }
                latch.countDown();
            }
        });
        adBatchLoader.loadAds(adRequestData);
        try {
            // The wait ends at countDown or after 5000 ms. On a timeout, load returns result as it
            // stands at that moment, and a callback that arrives later still writes the field.
            latch.await(5000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag so callers can see it; whatever result holds is still
            // returned.
            Thread.currentThread().interrupt();
        }
        return result;
    }
}
