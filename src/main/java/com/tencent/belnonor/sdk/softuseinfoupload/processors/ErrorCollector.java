/*
 * Gathers log text and exception traces for reporting, as a single lazily created instance. onLog
 * builds one string from the messages and skips a message that repeats the one just before it.
 * onError turns a throwable and part of its stack trace into text and sends it with
 * SoftUseUploadController.reportExtended.
 */
package com.tencent.belnonor.sdk.softuseinfoupload.processors;

import app.callback4.LogCallback;
import app.report2.SoftUseUploadController;

import com.tencent.wscl.wslib.platform.FileLog;

/**
 *　上报错误信息
 */
public class ErrorCollector implements LogCallback {
	
	/**
	 * volatile makes the double-checked locking in getInstance publish a fully built instance.
	 */
	private static volatile ErrorCollector instance;
	public static ErrorCollector getInstance() {
		if (instance == null) {
			synchronized (ErrorCollector.class) {
				if (instance == null) {
					instance = new ErrorCollector();
				}
			}
		}
		return instance;
	}
	
	private ErrorCollector() {}

	/**
	 * "error_none" marks that nothing has been logged yet.
	 */
	private String errorMessages = "error_none";
	private String lastMessage = "error_none";

	@Override
	public void onLog(String log) {
		if (log == null) {
			return;
		}
		// Example: "a", "a", "b", "a" gives "a | b | a", because only a repeat of the previous
		// message is dropped.
		if (errorMessages.equals("error_none")) {
			errorMessages = log;
			lastMessage = log;
		} else if (!log.equals(lastMessage)) {
			lastMessage = log;
			errorMessages += (" | " + log);
		}
	}

	@Override
	public String getLog() {
		return errorMessages;
	}

	@Override
	public void onError(Throwable error) {	
		StackTraceElement[] elements = error.getStackTrace();
		if (elements == null) {
			return;
		}
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(error.toString());
		stringBuilder.append("\n");

		// Counts only frame text, not the newlines or the header line.
		int allCharLength = 0;
		for (StackTraceElement stackTraceElement : elements) {
			if (stackTraceElement == null) {
				continue;
			}
			String str = stackTraceElement.toString();
			if (str == null) {
				continue;
			}
			allCharLength += str.length();
			// The frame that pushes the total past 5000 characters is not appended, so the frame
			// text appended stays at or below 5000.
			if (allCharLength > 5000) { // 如果长度大于指定长度的话
				break;
			}
			stringBuilder.append(str);
			stringBuilder.append("\n");
		}

		String allString = stringBuilder.toString();
		if (allString == null || allString.length() == 0) {
			return;
		}
		// The "sync_exception|" prefix is added to the report only, not to the logged text.
		String web = "sync_exception|" + allString;
		FileLog.logError("ExceptionCollect",
				"uploadException exception = " + allString);
		SoftUseUploadController.reportExtended(30130, 0, 0, 0, web);
	}
}
