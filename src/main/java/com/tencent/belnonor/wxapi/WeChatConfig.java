/*
 * Returns a WeChat app id, picking the test one in test environments.
 */
package com.tencent.belnonor.wxapi;

import app.device.ConfigFacade;

public class WeChatConfig {


    public  static String getAppId(){
        return ConfigFacade.isTestEnvironment()?"YOUR_WECHAT_TEST_APP_ID":"YOUR_WECHAT_APP_ID";
    }

}
