/*
 * Maps a report type code to its reporter (1 spam SMS, 3 contacts, 4 apps); any other code returns
 * null, so callers must check.
 */
package report3;

import android.content.Context;

public class ReporterFactory {

	public static StatReporter create(Context context, int reportType) {

		StatReporter statReporter = null;
		
		switch (reportType) {
		case 1: // 上报拦截信息
			statReporter = new SpamSmsReporter(context);
			break;
		case 3: // 上报联系人条数
			statReporter = new ContactStatReporter(context);
			break;
		case 4: // 上报应用分布数据
			statReporter = new AppStatReporter(context);
			break;
		}
		return statReporter;
	}
}
