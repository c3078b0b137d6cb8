package com.tencent.belnonor.sdk.glide;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.tencent.wscl.wslib.platform.PlatformInfo;

public class GlideConfiguration extends bp.a_2 {

    /**
     * Every builder passed in takes its options from PlatformInfo.getGlideOption().
     */
    @Override
    public void a(Context context, GlideBuilder builder) {
        // 使用平台提供的 Glide 配置
        builder.a(PlatformInfo.getGlideOption());
    }
}
