/*
 * Builds a SkinParams snapshot from the banner config that the main-skin strategy returns, then,
 * once views are bound, applies that skin to the main background and the sync button. Colors are
 * set at once, while each image URL is loaded asynchronously with Glide and handed to its view
 * when ready. Whether a gradient is in force, and its two colors, are persisted under the
 * "S_M_S_C_*" preference keys. bindViews must run before applySkin, because applySkin dereferences
 * both views.
 */
package app.skin;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.belnonor.ui.newsync.syncmain.compoment.MainBg;
import com.tencent.belnonor.ui.newsync.syncmain.compoment.syncbtn.SyncBtnController;
import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;
import app.config.strategy.ConfigStrategyFactory;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;
import sync.result.BannerConfig;

public class MainSkinController {
    private static final String logTag = "b";
    private SkinParams skinParams;
    private MainBg mainBg;
    private SyncBtnController syncBtn;

    public MainSkinController() {
        // Clears the stored gradient flag first, so a flag left from an earlier session stays off
        // until applySkin confirms valid colors.
        resetSyncButtonState();
        loadSkinParams();
    }

    public void resetSyncButtonState() {
        SharedPrefsSettings.getInstance().putBoolean("S_M_S_C_E", false);
    }

    public void bindViews(MainBg mainBg, SyncBtnController syncBtn) {
        this.mainBg = mainBg;
        this.syncBtn = syncBtn;
    }

    /**
     * Always replaces skinParams, so it is never null after construction; with no config every URL
     * stays empty and both colors stay 0, which makes applySkin load no images and clear the
     * decoration.
     */
    public void loadSkinParams() {
        FileLog.logInfo(logTag, "getMainSkinParam START");
        BannerConfig bannerConfig = (BannerConfig) ConfigStrategyFactory.getMainSkinStrategy().getConfigData();
        FileLog.logInfo(logTag, "getMainSkinParam OVER");
        skinParams = new SkinParams();
        // Fields are copied as mapped here: the arrow URL lands in mainBgUrl, which applySkin
        // loads as the button's normal icon, and the count is reported only when a config was
        // found.
        if (bannerConfig != null) {
            SoftUseUploadController.reportCount(33933, false);
            skinParams.normalBgUrl = bannerConfig.mainBgUrl;
            skinParams.syncBtnIconUrl = bannerConfig.btnBgUrl;
            skinParams.syncBtnTextUrl = bannerConfig.btnDecorationUrl;
            skinParams.mainBgUrl = bannerConfig.btnArrowUrl;
            skinParams.gradientStartColor = bannerConfig.syncProcessBgStartColor;
            skinParams.gradientEndColor = bannerConfig.syncProcessBgEndColor;
        }
    }

    /**
     * 应用皮肤
     */
    public void applySkin() {
        // 直接设置颜色，不需要等待图片下载
        if (skinParams.gradientStartColor != 0 && skinParams.gradientEndColor != 0) {
            syncBtn.setCoreGradient(skinParams.gradientStartColor, skinParams.gradientEndColor);
        }
        // 同步按钮常态图标
        if (!TextUtils.isEmpty(skinParams.mainBgUrl)) {
            // Each callback runs only when Glide finishes loading, so a failed or empty load
            // leaves that view's previous drawable in place.
            Glide.with(AppContext.context).load(skinParams.mainBgUrl).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable drawable,
                              Transition<? super Drawable> transition) {
                    syncBtn.setBtnIconNormal(drawable);
                }
            });
        }
        // 普通背景图
        if (!TextUtils.isEmpty(skinParams.normalBgUrl)) {
            Glide.with(AppContext.context).load(skinParams.normalBgUrl).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable drawable,
                              Transition<? super Drawable> transition) {
                    mainBg.setNormalBg(drawable);
                }
            });
        }
        // 同步按钮背景图
        if (!TextUtils.isEmpty(skinParams.syncBtnIconUrl)) {
            Glide.with(AppContext.context).load(skinParams.syncBtnIconUrl).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable drawable,
                              Transition<? super Drawable> transition) {
                    syncBtn.setBtnBackground(drawable);
                }
            });
        }
        // 同步按钮装饰图，没有则清除
        if (!TextUtils.isEmpty(skinParams.syncBtnTextUrl)) {
            Glide.with(AppContext.context).load(skinParams.syncBtnTextUrl).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable drawable,
                              Transition<? super Drawable> transition) {
                    syncBtn.setBtnDecoration(drawable);
                }
            });
        } else {
            // Unlike the other images, a missing decoration URL actively removes any decoration
            // set earlier.
            syncBtn.setBtnDecoration(null);
        }

        // Uses the same both-nonzero test as the gradient above, so stored colors are marked valid
        // only when they were actually applied.
        if (skinParams.gradientStartColor != 0 && skinParams.gradientEndColor != 0) {
            saveSkinColors(skinParams.gradientStartColor, skinParams.gradientEndColor);
        } else {
            SharedPrefsSettings.getInstance().putBoolean("S_M_S_C_E", false);
        }
    }

    private void saveSkinColors(int startColor, int endColor) {
        // The flag and the two colors go under separate keys, so the flag alone tells whether the
        // stored colors are meaningful.
        SharedPrefsSettings.getInstance().putBoolean("S_M_S_C_E", true);
        SharedPrefsSettings.getInstance().putInt("S_M_S_C_S_C", startColor);
        SharedPrefsSettings.getInstance().putInt("S_M_S_C_E_C", endColor);
    }
}
