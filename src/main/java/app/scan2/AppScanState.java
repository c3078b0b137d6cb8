/*
 * Serializable progress counters for an app scan: total, done and error counts, plus the list of
 * local apps.
 */
package app.scan2;

import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;

import java.io.Serializable;
import java.util.List;

public class AppScanState implements Serializable {
	private int totalCount;
	private int doneCount;
	private int errorCount;
	/**
	 * Marked transient, so the list is left out of serialization and is null after an instance is
	 * read back.
	 */
	private transient List<LocalAppInfo> appList;

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getDoneCount() {
		return doneCount;
	}

	public void setDoneCount(int doneCount) {
		this.doneCount = doneCount;
	}

	public int getErrorCount() {
		return errorCount;
	}

	public void setErrorCount(int errorCount) {
		this.errorCount = errorCount;
	}

	public void setAppList(List<LocalAppInfo> appList) {
		this.appList = appList;
	}
}
