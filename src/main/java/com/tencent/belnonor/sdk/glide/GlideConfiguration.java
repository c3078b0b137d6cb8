/*
 * Registers the app-wide Glide module, whose only change is to install the platform's request
 * options as the defaults for every request.
 */
package com.tencent.belnonor.sdk.glide;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.AppGlideModule;
import com.tencent.wscl.wslib.platform.PlatformInfo;

public class GlideConfiguration extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 使用平台提供的 Glide 配置
        builder.setDefaultRequestOptions(PlatformInfo.getGlideOption());
    }
}
