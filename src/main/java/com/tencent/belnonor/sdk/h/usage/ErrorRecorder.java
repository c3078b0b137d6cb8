/*
 * Collects status messages and reports exception stack traces through a single process-wide
 * StatusCallback. Status texts accumulate in one string, and onError formats a throwable and hands
 * it to PerfStatsDelegate with a sync_exception prefix.
 */
package com.tencent.belnonor.sdk.h.usage;

import com.tencent.qqpim.sdk.h.callback.StatusCallback;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.wscl.wslib.platform.Logger;

public class ErrorRecorder implements StatusCallback {
	/**
	 * volatile lets the double-checked lock in getInstance publish a fully built instance.
	 */
	private static volatile ErrorRecorder instance = null;
	private String errors = "error_none";
	private String lastError = "error_none";

	private ErrorRecorder() {

	}

	public static ErrorRecorder getInstance() {
		if (instance == null) {
			synchronized (ErrorRecorder.class) {
				if (instance == null) {
					instance = new ErrorRecorder();
				}
			}
		}
		return instance;
	}

	@Override
	public void onStatusText(String text) {
		if (null != text) {
			// Consecutive duplicates are dropped, but a repeat after a different text is kept: the
			// texts a, a, b, a give "a | b | a".
			if (errors.equals("error_none")) {
				errors = text;
				lastError = text;
			} else {
				if (!(text.equals(lastError))) {
					lastError = text;
					errors += " | " + text;
				}
			}
		}
	}
	
	@Override
	public String getStatus() {
		return errors;
	}

	@Override
	public void onError(Throwable throwable) {
		StackTraceElement[] elements = throwable.getStackTrace();
		if (elements == null) {
			return;
		}

		StringBuilder builder = new StringBuilder();
		builder.append(throwable.toString()).append("\n");
		int len = 0;
		for (StackTraceElement elem : elements) {
			if (elem == null) {
				continue;
			}

			String stack = elem.toString();
			if (stack == null) {
				continue;
			}

			// The limit counts only frame text, not the header line or newlines; the frame that
			// pushes the total past 5000 is left out, along with every frame after it.
			len += stack.length();
			if (len > 5000) {
				break;
			}
			builder.append(stack).append("\n");
		}

		String error = builder.toString();
		if (error != null && error.length() != 0) {
			String content = String.format("%s|%s", "sync_exception", error);
			Logger.e("ExceptionCollect", "uploadException exception = "
					+ error);
			PerfStatsDelegate.recordQuadNamed(30130, 0, 0, 0, content);
		}

	}
}
