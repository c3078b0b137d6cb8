package com.tencent.vipcenter;

import app.AppContext;
import app.device.DeviceInfoFacade;
import app.util.AppInfo;
import app.vip.VipConfig;

import com.tencent.belnonor.wxapi.WeChatAppIds;
import com.tencent.ep.vip.impl.VIPInnerH5Activity;

/**
 * The app has one VIP type (the sync VIP, product 7); the VIP module's type 2 and type 3 getters
 * and the ids the app never had answer 0 (unset).
 */
public class VipCenterConfig implements VipConfig {
    private static final String TAG = "";

    /**
     * The app's product id: the product of its VIP center, its products, packs and coupons.
     */
    private static final int PRODUCT_ID = 7;

    @Override
    public String getPath() {
        // The app sets no payment path of its own.
        return "";
    }

    @Override
    public int getAccountInfo() {
        return 8;
    }

    @Override
    public String getVersion() {
        return AppInfo.getVersionName(AppContext.context);
    }

    @Override
    public String getChannel() {
        return DeviceInfoFacade.getChannel();
    }

    @Override
    public int getBuild() {
        return DeviceInfoFacade.getBuildNo();
    }

    @Override
    public Class getH5ActivityClass() {
        return VIPInnerH5Activity.class;
    }

    @Override
    public String getWxAppId() {
        return WeChatAppIds.getAppId();
    }

    @Override
    public String getAid() {
        return "";
    }

    @Override
    public int getDefaultProduct() {
        return PRODUCT_ID;
    }

    @Override
    public int getType2Product() {
        return 0;
    }

    @Override
    public int getType3Product() {
        return 0;
    }

    @Override
    public int getProductId() {
        return PRODUCT_ID;
    }

    @Override
    public int getProductIdForType2() {
        return 0;
    }

    @Override
    public int getProductIdForType3() {
        return 0;
    }

    @Override
    public int getChannelId() {
        return 0;
    }

    @Override
    public int getChannelIdForType2() {
        return 0;
    }

    @Override
    public int getChannelIdForType3() {
        return 0;
    }

    @Override
    public int getDefaultScene() {
        // The scene the app's coupon requests carry (VipLauncher asks with the same 7).
        return PRODUCT_ID;
    }

    @Override
    public int getSceneForType2() {
        return 0;
    }

    @Override
    public int getSceneForType3() {
        return 0;
    }

    @Override
    public int getVipCouponType() {
        return 0;
    }

    @Override
    public int getCardCouponType() {
        return 0;
    }

    @Override
    public int getTvCouponType() {
        return 0;
    }

    @Override
    public int getPackConfig() {
        return PRODUCT_ID;
    }
}
