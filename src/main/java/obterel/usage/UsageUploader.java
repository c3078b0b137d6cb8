/*
 * Hands the entities to UsageCountHelper.countUsage and returns its status; UsageUploadTask treats
 * 0 as success.
 */
package obterel.usage;

import com.tencent.belnonor.business.service.obj.BSDKObteRelUsageInfoEntity;

import java.util.ArrayList;

import app.usage.util.UsageCountHelper;

/**
 * 上报下载安装数据
 */
public class UsageUploader {
	static int upload(ArrayList<BSDKObteRelUsageInfoEntity> entities) {
	    return UsageCountHelper.countUsage(entities);
	}
}
