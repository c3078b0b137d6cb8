package app.vip;

/**
 * What the host app tells the VIP module at VipManager.init: its version, channel and build for
 * the pay source string, the product, channel, scene and coupon type ids per VIP type (default,
 * type 2, type 3), the pay path and ids, and the H5 pay screen.
 */
public interface VipConfig {

    /** Payment SDK path; empty leaves the SDK default. */
    String getPath();

    /** App id code the VIP info is queried for. */
    int getAccountInfo();

    String getVersion();

    String getChannel();

    int getBuild();

    /** Activity that shows H5 pay pages. */
    Class getH5ActivityClass();

    String getWxAppId();

    String getAid();

    int getDefaultProduct();

    int getType2Product();

    int getType3Product();

    int getProductId();

    int getProductIdForType2();

    int getProductIdForType3();

    int getChannelId();

    int getChannelIdForType2();

    int getChannelIdForType3();

    int getDefaultScene();

    int getSceneForType2();

    int getSceneForType3();

    int getVipCouponType();

    int getCardCouponType();

    int getTvCouponType();

    /** Source id of the privilege packs shown in the VIP center. */
    int getPackConfig();
}
