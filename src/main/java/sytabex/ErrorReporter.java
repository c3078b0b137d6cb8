package sytabex;

import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.FileLog;

import report4.ReportSink;
import report4.ReporterFactory;

/**
 * 
 * Class for error statistics, it is easy to report the success rate or error data to the background.
 *
 */
public class ErrorReporter {
	private static final String TAG = "a";
	private static volatile ErrorReporter instance;

	/**
	 * Double-checked locking; volatile makes the constructed instance visible to other threads.
	 */
	public static ErrorReporter getInstance() {
		if (instance == null) {
			synchronized (ErrorReporter.class) {
				if (instance == null) {
					instance = new ErrorReporter();
				}
			}
		}
		return instance;
	}

	private ErrorReporter() {
		this.reporter = ReporterFactory.create();
	}

	private ReportSink reporter;

	/**
	 *
	 * @param moduleName
	 *            top layer module name
	 * @param errCode
	 *            error code
	 * @param reservedField
	 *            reserved field, used as needed
	 */
	public void report(String moduleName, int errCode, String reservedField) {
		// Logged before the check, so dropped reports still show in the log.
		FileLog.logInfo(TAG, "moduleName_errCode_reservedField = "
				+ moduleName + "_" + errCode + "_" + reservedField);
		// Null or empty moduleName is dropped without reporting.
		if (TextUtils.isEmpty(moduleName)) {
			return;
		}
		reporter.report(moduleName, errCode, reservedField);
	}
}
