package com.tencent.belnonor.wxapi;

import com.tencent.securedownload.sdk.util.PreferenceStore;

public class WeChatConfig {


    public  static String getAppId(){
        return PreferenceStore.isTestEnvironment()?"YOUR_WECHAT_TEST_APP_ID":"YOUR_WECHAT_APP_ID";
    }

}
