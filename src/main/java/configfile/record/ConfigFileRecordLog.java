/*
 * Keeps a history of received config files in one shared-preferences string and returns the
 * entries younger than expireDays. Each entry has the form "file:<version>     task:<timestamp>
 * date:<time>", and entries are joined by semicolons. Reading re-parses the text after "date:" to
 * decide whether to keep each entry.
 */
package configfile.record;

import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.sync.protocol.MessageStruct;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import prefs.SharedPrefsSettings;

/**
 * 记录配置文件接收信息
 */
public class ConfigFileRecordLog {
	
	private static final String TAG = "a";
	
	/**
	 * An entry whose age in whole days reaches this value is filtered out on read.
	 */
	private static int expireDays = 30;
	
	public static void recordConfigFile(MessageStruct message) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy.MM.dd  HH:mm:ss");
		Date date = new Date();
		
		StringBuilder strBuilder = new StringBuilder();
		
		strBuilder.append("file" + ":");
		strBuilder.append(message.version);
		strBuilder.append("     ");
		
		strBuilder.append("task" + ":");
		strBuilder.append(message.timestamp);
		strBuilder.append("     ");
		strBuilder.append("date" + ":");
		strBuilder.append(simpleDateFormat.format(date));
		
		FileLog.logInfo(TAG, "get Config file : " + message.version
				+ "    task ：" + message.timestamp + "    date : "
				+ simpleDateFormat.format(date));
		
		String hasReceived = SharedPrefsSettings.getInstance().getString(
				"CONFIG_FILE_RECEIVED_RECORD", "");
		StringBuilder sb = new StringBuilder(hasReceived);
		
		// A separator is added only when a record already exists, so the first entry has no
		// leading semicolon.
		String splitStr = StringUtil.isBlank(hasReceived) ? "" : ";";
		sb.append(splitStr);
		sb.append(strBuilder);
		SharedPrefsSettings.getInstance().putString("CONFIG_FILE_RECEIVED_RECORD",
				sb.toString());
		
		FileLog.logInfo(TAG, sb.toString());
	}
	
	public static List<String> getValidConfigRecords() {
		
		String records = SharedPrefsSettings.getInstance().getString(
				"CONFIG_FILE_RECEIVED_RECORD", "");
		// An empty store splits into one empty string, which isRecordValid rejects, so the result
		// is an empty list.
		String[] itemArr = records.split(";");
		if (itemArr == null || itemArr.length == 0) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		for (String item : itemArr) {
			if (isRecordValid(item)) {
				FileLog.logInfo(TAG, item);
				list.add(item);
			}
		}
		return list;
	}
	
	private static boolean isRecordValid(String record) {
		
		if (StringUtil.isBlank(record)) {
			return false;
		}
		// The offset 5 skips the five characters of "date:", so parsing starts at the formatted
		// time.
		String time = record
				.substring(record.indexOf("date" + ":") + 5);
		FileLog.logInfo("Time : " + TAG, record.substring(record.indexOf("date"
				+ ":") + 5));
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy.MM.dd  HH:mm:ss");
		Date past = null;
		try {
			past = simpleDateFormat.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
		Date now = new Date();
		
		FileLog.logInfo(TAG, Long.toString((now.getTime() - past.getTime())
				/ (1000 * 60 * 60 * 24)));
		// Integer division counts whole days, so an entry 29.9 days old is kept and one 30 days
		// old is dropped.
		if ((now.getTime() - past.getTime()) / (1000 * 60 * 60 * 24) >= expireDays) {
			FileLog.logInfo(TAG, "inValid");
			return false;
		}
		return true;
	}
}
