/*
 * Three product identifiers passed to initSyncSettingsForSDK to select product-specific behavior.
 */
package com.tencent.belnonor.sdk.accesslayer.interfaces.basic;

/**
 * SDK产品类型。<br />
 * <code>针对不同产品进行相应的操作。</code>
 */
public enum ESDKPRODUCT {

    MOLE,

    LEWA,

    CTA_TENCENT_MOBILE_SECURE_CENTER

}
