/*
 * Chooses which page type the sync init screen shows. loadSoftNum asynchronously asks ContactCache
 * for the cloud software count and stores it. resolveType later reads that count under a lock on
 * the class object and answers through its callback on the calling thread. A count of -1 means no
 * answer yet and gives TYPE_SOFTWARE; a failed lookup stores 0, which sends resolution through
 * pickType. The category page is possible only after setCategoryRecommender has supplied a
 * non-null recommender.
 */
package com.tencent.belnonor.ui.syncinit;

import androidx.annotation.NonNull;

import app.contacts2.ContactCache;
import app.device.ConfigFacade;
import app.pelnevio.PelneVioUtil;
import app.ui.util.FeatureSwitch;
import prefs.SharedPrefsSettings;

import com.tencent.belnonor.common.galrodor.business.SyncinitSoftRecommend.SyncinitSoftRecommendPageObsv;
import com.tencent.belnonor.common.galrodor.business.syncinit_new_rcmd_ratio.SyncinitNewRcmdPageRatioStore;
import com.tencent.belnonor.common.galrodor.business.syncinitreflow.ReflowCmdStore;
import com.tencent.belnonor.ui.syncinit.soft.categoryrcmd.RcmdDataManager;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class SyncinitTypeResolver {

    public interface TypeResultCallback {
        void onTypeResolved(SyncinitBaseFragment.PageType type);
    }

    /**
     * -1 means not yet known; a failed lookup stores 0; any other value comes from the lookup or
     * the debug override.
     */
    private AtomicInteger softNum;
    private RcmdDataManager categoryRecommender;

    private AtomicBoolean busy;

    public SyncinitTypeResolver() {
        softNum = new AtomicInteger(-1);
        categoryRecommender = null;
        busy = new AtomicBoolean(false);
    }

    public void setCategoryRecommender(RcmdDataManager recommender) {
        categoryRecommender = recommender;
    }

    public void loadSoftNum() {
        // Start time, used only to log how long the lookup took.
        final long start = System.currentTimeMillis();
        ContactCache.getInstance().getCloudSoftwareNum(new ContactCache.CloudSoftwareNumCallback() {

            @Override
            public void onNumGot(int num) {
                // Locks the class object, as resolveType does, so a write here cannot interleave
                // with a resolution in progress on any instance.
                synchronized (SyncinitTypeResolver.class) {
                    long end = System.currentTimeMillis();
                    FileLog.logInfo(SyncinitTypeResolver.this.toString(), "onCloudSoftwareNumGot " + (end - start) + " " + num);

                    softNum.set(num);

                    // With the debug switch on, a stored preference of 0 or more replaces the real
                    // count; the default of -1 leaves it unchanged.
                    if (ConfigFacade.isDebugSwitch()) {
                        int fakeSoftNum = SharedPrefsSettings.getInstance().getInt("wtf_softNum", -1);
                        FileLog.logInfo(SyncinitTypeResolver.this.toString(), "wtf_fake fakeSoftNum=" + fakeSoftNum);
                        if (fakeSoftNum >= 0) {
                            softNum.set(fakeSoftNum);
                        }
                    }

                }
            }

            @Override
            public void onFail6() {
                synchronized (SyncinitTypeResolver.class) {
                    long end = System.currentTimeMillis();
                    FileLog.logInfo(SyncinitTypeResolver.this.toString(), "onFail " + (end - start));

                    // A failure counts as zero software, so resolveType treats the data as
                    // available and goes through pickType rather than the not-available branch.
                    softNum.set(0);
                }
            }
        });
    }

    public void resolveType(@NonNull TypeResultCallback resultListener, boolean isReflow) {
        synchronized (SyncinitTypeResolver.class) {
            // The reflow case is checked first and skips the count entirely.
            if (isReflow && ReflowCmdStore.isJustRecommendAndNoIncome()) {
                FileLog.logInfo(toString(), "isReflow && SyncinitReflowRcmdManager.justRecommendAndNoIncome() : TYPE_ONLINE_SOFT_RCMD_WITH_CATEGORY");
                resultListener.onTypeResolved(SyncinitBaseFragment.PageType.TYPE_ONLINE_SOFT_RCMD_WITH_CATEGORY);
                return;
            }
            if (hasSoftNum()) {
                FileLog.logInfo(toString(), "dataAvailable");
                resultListener.onTypeResolved(pickType(softNum.get()));
            } else {
                FileLog.logInfo(toString(), "dataNotAvailable");
                // No answer from loadSoftNum yet, so the default page is used.
                resultListener.onTypeResolved(SyncinitBaseFragment.PageType.TYPE_SOFTWARE);
            }
        }
    }

    private boolean hasSoftNum() {
        return softNum.get() >= 0;
    }

    /**
     * Any positive count gives TYPE_SOFTWARE, as does the offline mode. Otherwise a random draw
     * against the configured ratio can select the category page, and the remaining cases depend on
     * the recommend-page command.
     */
    private SyncinitBaseFragment.PageType pickType(int softNum) {
        float thres = SyncinitNewRcmdPageRatioStore.getRatio();
        // Uniform in [0, 1): with a ratio of 0.3, a draw of 0.12 can pick the category page, while
        // 0.5 falls through to the next check.
        float next = new Random().nextFloat();

        FileLog.logInfoByObject(this, "next=" + next + " num=" + softNum);

        if (softNum > 0) {
            return SyncinitBaseFragment.PageType.TYPE_SOFTWARE;
        } else {
            if (PelneVioUtil.isOfflineEnabled()) {
                return SyncinitBaseFragment.PageType.TYPE_SOFTWARE;
            } else {
                // All three must hold: the draw is under the ratio, a recommender was set, and
                // FeatureSwitch.enabled is false.
                if (next < thres && categoryRecommender != null && !FeatureSwitch.enabled) {
                    return SyncinitBaseFragment.PageType.TYPE_ONLINE_SOFT_RCMD_WITH_CATEGORY;
                } else {
                    if (SyncinitSoftRecommendPageObsv.getCmd().enabled) {
                        return SyncinitBaseFragment.PageType.TYPE_ONLINE_SOFT_RCMD;
                    } else
                        return SyncinitBaseFragment.PageType.TYPE_SOFTWARE;
                }
            }
        }
    }
}
