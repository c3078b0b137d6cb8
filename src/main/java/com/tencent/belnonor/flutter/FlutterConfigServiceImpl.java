/*
 * Supplies a fixed route, "shareSpace/home", as the share-space jump configuration.
 */
package com.tencent.belnonor.flutter;

import app.share2.ShareSpaceConfigProvider;

public class FlutterConfigServiceImpl implements ShareSpaceConfigProvider {
    @Override
    public String getJumpShareSpaceConfig() {
        return "shareSpace/home";
    }
}
