/*
 * Keeps a history of received commands in one shared-preferences string and returns the entries
 * younger than expireDays. Each entry records the command id, task id, whether it came by push or
 * pull, and the receive time, and entries are joined by semicolons. Reading parses the time back
 * out and drops entries that are too old or cannot be parsed.
 */
package galrodor.stat;

import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import prefs.SharedPrefsSettings;

/**
 * 记录指令交互信息
 */
public class GalroDorRecordLog {
	
	private static final String TAG = "a";
	
	/**
	 * A record is dropped on read once its age in whole days reaches this value.
	 */
	private static int expireDays = 30;
	
	public static void saveReceivedRecord(int cmdId, long taskId, boolean push) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy.MM.dd  HH:mm:ss");
		Date date = new Date();
		
		StringBuilder strBuilder = new StringBuilder();
		
		strBuilder.append("cmdId" + " : ");
		strBuilder.append(Integer.toString(cmdId));
		strBuilder.append("     ");
		
		strBuilder.append("task" + " : ");
		strBuilder.append(Long.toString(taskId));
		strBuilder.append("     ");
		strBuilder.append("getStyle" + " :");
		// The push flag is stored as the word push or pull.
		strBuilder.append(push ? "push" : "pull");
		strBuilder.append("     ");
		strBuilder.append("date" + " : ");
		strBuilder.append(simpleDateFormat.format(date));
		
		FileLog.logInfo(TAG, "get Config file : " + Integer.toString(cmdId)
				+ "    task ：" + Long.toString(taskId) + "    date : "
				+ simpleDateFormat.format(date));
		
		String hasReceived = SharedPrefsSettings.getInstance().getString(
				"CLOUD_CMD_RECEIVED_RECORD", "");
		StringBuilder sb = new StringBuilder(hasReceived);
		
		// A separator goes only between records, so the first record has none.
		String splitStr = StringUtil.isBlank(hasReceived) ? "" : ";";
		sb.append(splitStr);
		sb.append(strBuilder);
		SharedPrefsSettings.getInstance().putString("CLOUD_CMD_RECEIVED_RECORD",
				sb.toString());
		
		FileLog.logInfo(TAG, sb.toString());
	}
	
	public static List<String> getValidRecords() {
		
		String records = SharedPrefsSettings.getInstance().getString(
				"CLOUD_CMD_RECEIVED_RECORD", "");
		// Splitting an empty store yields one empty string, which isRecordValid rejects, so the
		// result is an empty list.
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
		// The offset 7 is the length of "date : ", so parsing starts right at the formatted time.
		String time = record
				.substring(record.indexOf("date" + " : ") + 7);
		FileLog.logInfo("Time : " + TAG, record.substring(record.indexOf("date"
				+ " : ") + 7));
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
		// Age is cut to whole days, so a record 29.9 days old is kept and one 30 days old is
		// dropped.
		if ((now.getTime() - past.getTime()) / (1000 * 60 * 60 * 24) >= expireDays) {
			FileLog.logInfo(TAG, "inValid");
			return false;
		}
		return true;
	}
}
