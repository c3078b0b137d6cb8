/*
 * Intent action, category and extra keys with their values used when this app opens the other app.
 * The extras tell the receiver which package sent the intent and carry the version code.
 */
package com.tencent.transfer.ui.bussiness;

public interface OutJumpDefine {
    
    /**
     * from 转移 to 管家
     */
    String ACTION_TO_BELNONOR = "com.tencent.qqtransfer.intent.action.OPEN";
    
    /**
     * 转移调用管家的category
     */
    String CATEGORY_TO_BELNONOR = "com.tencent.transfer";
    
    /**
     * 告诉管家，是哪个包名发送过来的
     */
    String QQTRANSFER_KEY_PRODUCT_PACKAGE = "qqtransfer_productPackage";
    String QQTRANSFER_VALUE_PRODUCT_PACKAGE = "com.tencent.transfer"; // 转移
    
    /**
     * 同上面的 qqtransfer 的包名
     */
    String QQSECURE_KEY_PRODUCT_PACKAGE = "product_package";
    String QQSECURE_VALUE_PRODUCT_PACKAGE = "com.tencent.qqpimsecure"; // 管家
    
    // 传递版本号信息
    String QQTRANSFER_PRODUCT_VERSION_CODE = "qqtransfer_product_version_code";
}
