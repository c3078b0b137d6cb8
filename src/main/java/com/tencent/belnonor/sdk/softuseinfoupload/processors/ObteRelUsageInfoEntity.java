package com.tencent.belnonor.sdk.softuseinfoupload.processors;

import com.tencent.belnonor.business.service.obj.BSDKObteRelUsageInfoEntity;

/**
 * 应用使用信息实体类
 */
public class ObteRelUsageInfoEntity extends BSDKObteRelUsageInfoEntity {
}
