/*
 * Records app usage events and keeps a text blob in one fixed file on external storage. init must
 * run first. It stores the application context and config, installs the counter and source
 * delegates on their singletons, and registers the report sender that the facade uses. report and
 * flush pass straight through to ObteRelReporterFacade. The four file helpers build the same
 * monitor.dat path: save writes text encoded by PreferenceUtil, and load decodes it back.
 */
package app.monitor2;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.FileUtils;

import java.io.File;

import app.report.impl.ObteRelReportSender;
import app.report.impl.ObteRelReporterFacade;
import app.usage.api.UsageCounter;
import app.usage.api.UsageCounterProxy;
import app.usage.holder.ProxyHolder;
import app.usage.holder.UsageCountSource;

import shark.SharkConfig;

import util.PreferenceUtil;

/**
 * 监控组件管理类,负责数据上报和将数据加密保存到文件
 */
public class MonitorManager {

	private static DataPair config;
	/**
	 * Null until init runs. UsageUploadTask builds its UsageDao from this field, so init must come
	 * before any upload.
	 */
	public static Context appContext;

	public static void init(Context ctx, DataPair config, UsageCounter counter, UsageCountSource source) {
        // The application context is kept rather than the caller's, so this static field does not
        // hold on to an Activity.
        appContext = ctx.getApplicationContext();
        MonitorManager.config = config;
        UsageCounterProxy.getInstance().setDelegate(counter);
        ProxyHolder.getInstance().setDelegate(source);

        // A new sender is installed on every init call, and the facade's report and upload calls
        // go through it.
        ObteRelReporterFacade.setReporter(new ObteRelReportSender());
	}

    public static void report(int type, int suorcetype, String appname, String packagename, String versionname, int versioncode,
                              String certmd5, boolean isrecommend, boolean fail, long filesize, String url,
                              String cmscategoryid, String cmstopicid, String bussinessstream, String cloudext, String channelid,
                              int position, int consuming_time, int retry_times, int consuming_day) {

        // All twenty arguments are forwarded unchanged and in the same order; suorcetype carries
        // the source type.
        ObteRelReporterFacade.reportUsage(type, suorcetype, appname, packagename, versionname, versioncode,
                certmd5, isrecommend, fail, filesize, url,
                cmscategoryid, cmstopicid, bussinessstream, cloudext, channelid,
                position, consuming_time, retry_times, consuming_day);

    }

	public static void flush() {
		ObteRelReporterFacade.reportUpload();
	}

	public static boolean hasMonitorFile() {
		// Only checks whether the file exists. The same path literal is repeated in
		// deleteMonitorFile, saveMonitorData and loadMonitorData, so a change to it must be made
		// in all four.
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/belnonor/module_basic/business/monitor.dat");
		if (file.exists()) {
			return true;
		} else {
			return false;
		}
	}

	public static void deleteMonitorFile() {
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/belnonor/module_basic/business/monitor.dat");
		if (file.exists()) {
			// The result of delete is ignored, so a failed delete leaves the file in place without
			// any signal.
			file.delete();
		}
	}

	/**
	 * A plain key/value holder; its fields are package-private and have no accessors.
	 */
	public static class DataPair {
		String first;
		String second;

		public DataPair(String key, String value) {
			this.first = key;
			this.second = value;
		}

	}

	public static void saveMonitorData(String data) {
		// Null or empty data writes nothing, so any existing file content is kept rather than
		// cleared.
		if (TextUtils.isEmpty(data))
			return;
		try {
			// Takes its context from SharkConfig, not appContext. If encode returns null, the file
			// is left untouched.
			String encryptStr = PreferenceUtil.encode(SharkConfig.getContext(), data);
			if (encryptStr == null)
				return;
			String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/belnonor/module_basic/business/monitor.dat";
			// getBytes uses the platform default charset, and loadMonitorData rebuilds the string
			// with the same default, so both sides must keep using it.
			FileUtils.writeFileBytes(new File(filepath), encryptStr.getBytes(), false);
		} catch (Throwable e) {
			// Any Throwable is printed and swallowed, so the caller cannot tell whether the write
			// happened.
			e.printStackTrace();
		}
	}

	public static String loadMonitorData() {
		String data = null;
		try {
			Context ctx = SharkConfig.getContext();
			String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/belnonor/module_basic/business/monitor.dat";
			byte[] dataArray = FileUtils.readFileBytes(new File(filepath));
			// If the read returns null, decoding is skipped and data stays null.
			if (dataArray != null) {
				String str = new String(dataArray);
				data = PreferenceUtil.decode(ctx, str);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// A missing file, a decode failure and a null result all become "", so callers never get
		// null and cannot tell "nothing saved" from "saved empty".
		if (TextUtils.isEmpty(data)) {
			data = "";
		}

		return data;
	}

}
