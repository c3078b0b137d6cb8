/*
 * Reads every stored usage record, hands the list to UsageUploader, and clears the table when the
 * upload returns 0.
 */
package obterel.usage;

import com.tencent.belnonor.business.service.obj.BSDKObteRelUsageInfoEntity;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;

import app.monitor2.MonitorManager;

/**
 * 上传安装数据
 */
public class UsageUploadTask {

	public static void run(){
		try {
			UsageDao dao = new UsageDao(MonitorManager.appContext);
			ArrayList<BSDKObteRelUsageInfoEntity> uploadInfoList = dao.queryAll();
			// A null or empty result from queryAll means there is nothing to upload.
			if (uploadInfoList != null && uploadInfoList.size() > 0) {
				int ret = UsageUploader.upload(uploadInfoList);
				if (ret == 0) {
					// deleteAll clears the whole table rather than the uploaded rows by id.
					deleteUploaded();
				} else {
					// On a nonzero result the rows stay in the table for the next run.
					FileLog.logInfo("BSDKObteRelUsageInfoUploadModel", "BSDKObteRelUsageInfoUploadModel.exeUpload() failure, 屁都不用干");
				}
			}
		} catch (Throwable e) {
			// Any Throwable is printed and swallowed, so callers never see upload errors.
			e.printStackTrace();
		}
	}
	

	private static void deleteUploaded() {
		UsageDao dao = new UsageDao(MonitorManager.appContext);
		dao.deleteAll();
	}
}
