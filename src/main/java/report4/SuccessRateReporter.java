/*
 * Reports a module's result code as one semicolon-separated record that adds the OS version,
 * device model and network type, then sends it through SoftUseUploadController and logs it.
 */
package report4;

import com.tencent.belnonor.sdk.utils.NetworkTypeUtil;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import app.report2.SoftUseUploadController;

public class SuccessRateReporter implements ReportSink {
	private static final String TAG = "c";

	/**
	 * The constructor is package-private, so outside code gets instances through ReporterFactory.
	 */
	SuccessRateReporter() {
	}

	@Override
	public void report(String moduleName, int errCode, String reservedField) {
		String formatParams = buildParams(moduleName, errCode, reservedField);
		SoftUseUploadController.reportExtended(30971, 0, 0, 0, formatParams);
		FileLog.logInfo(TAG, "SuccRateReportShow.report() formatParams = " + formatParams);
    }
		
	    private String buildParams(String moduleName, int errCode, String reservedField)
	    {
	        // A null extra field becomes empty, so ("sync", 3, null) yields
	        // "sync;3;<os>;<model>;<network>;" with a trailing separator.
	        if (reservedField == null) {
	            reservedField = "";
	        }
	        StringBuilder sb = new StringBuilder(StaticConfigHolder.INITIAL_CAPACITY);
			//【格式】模块名称;错误码;Android版本;机型;网络类型;暂时扩充字段
			return sb.append(moduleName)
			.append(StaticConfigHolder.CELL_SPLIT).append(errCode)
			.append(StaticConfigHolder.CELL_SPLIT).append(PlatformInfo.getOsVersion())
			.append(StaticConfigHolder.CELL_SPLIT).append(PlatformInfo.getModel())
			.append(StaticConfigHolder.CELL_SPLIT).append(NetworkTypeUtil.getNetworkType())
			.append(StaticConfigHolder.CELL_SPLIT).append(reservedField)
			.toString();
	    }
	
	    private static class StaticConfigHolder {
	        private static final String CELL_SPLIT = ";";
	        /**
	         * This is only a starting size; the builder grows past 32 characters as needed.
	         */
	        private static final int INITIAL_CAPACITY = 32;
	    }
}
