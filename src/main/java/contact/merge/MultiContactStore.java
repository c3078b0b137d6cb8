/*
 * Keeps a cache of recent call times per phone number and two string-to-string id maps as files
 * under one internal directory. Each map is stored as a flat text of alternating key and value
 * tokens, each followed by ";". readCallLog merges the cached call times with newer rows read from
 * the system call log and writes the merged map back. The two save methods write a map that the
 * matching load methods read back through loadContactMap. All file access goes through readString
 * and writeString.
 */
package contact.merge;

import android.text.TextUtils;

import app.transfer.BackupItem;
import app.util5.PhoneNumberNormalizer;
import contact.vcard.ContactHelper;
import contact.vcard.DateUtil;
import dao.DaoFactory;
import com.tencent.belnonor.dao.calllog.SYSCallLogDao;
import com.tencent.belnonor.dao.object.VCardLine;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.FileUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiContactStore {
	
	/**
	 * Each store is a file in this directory, named by the key passed to readString or
	 * writeString.
	 */
	private static final String storageDir = FileUtils.getInternalFilesDir() + "/belnonor/multiphonecontact/";
	private static final String logTag = MultiContactStore.class.getSimpleName();
	
	/**
	 * Returns phone number to call start time, cached entries winning over freshly read ones; any
	 * failure returns whatever was gathered so far.
	 */
	public static Map<String, Long> readCallLog(long minTime, long maxTime) {
		FileLog.logInfo(logTag, "readCallog() beginTime = " + minTime + " endTime = " + maxTime);
		Map<String, Long> ret = new HashMap<String, Long>();
		long time = 0;
		try {
			// 读取上次读取的记录
			String callLogs = readString("calllog");
			if (! TextUtils.isEmpty(callLogs)) {
				String[] logs = callLogs.split(";");
				int len = logs.length;
				// An odd token count means a damaged file, so the whole cache is skipped.
				if (len % 2 == 0) {
					// Cutoff is 6 × 30 days = 180 days before now; entries at or before it, or in
					// the future, are dropped.
					long fortnightago = System.currentTimeMillis() - 6L * 30 * 24 * 60 * 60 * 1000;
					long now = System.currentTimeMillis();
					for (int i = 0; i < len; i += 2) {
						try {
							String phone = logs[i];
							String timeStr = logs[i + 1];
							long current = Long.valueOf(timeStr);
							// 只保留最近约半年内的记录
							if (current > fortnightago && current < now) {
								if (current > time) {
									time = current;
								}
								ret.put(phone, current);
							}
						} catch (Throwable e) {
							e.printStackTrace();
							// A bad number stops parsing but keeps the pairs already read.
							break;
						}
					}
				}
			}
			// 从已记录的最晚时间和 minTime 中较晚的一个开始读取
			if (time <= minTime) {
				// Example: cache times 1000 and 2000 with minTime 1500 start the query at 2000, so
				// calls already cached are not read again.
				time = minTime;
			}
			SYSCallLogDao dao = (SYSCallLogDao) DaoFactory.createDao(16);
			List<String> ids = dao.getAllEntityId(String.valueOf(time), String.valueOf(maxTime));
			if (ids == null || ids.size() == 0)  {
				saveCallLog(ret);
				return ret;
			}
			// At most the first 500 ids are queried per call.
			if (ids.size() > 500) {
				ids = ids.subList(0, 500);
			}
			BackupItem[] items = dao.queryBatch(ids.toArray(new String[ids.size()]));
			if (items == null) {
				saveCallLog(ret);
				return ret;
			}
			String phone = null;
			for (BackupItem item : items) {
				try {
					phone = ContactHelper.getFirstPhone(item); // 号码
					Long beginTime = DateUtil.parseTimestamp(findStartTime(item));
					
					// 已有记录的号码不再覆盖
					String key = PhoneNumberNormalizer.stripPrefixes(phone);
					// Keys are numbers with prefixes stripped, so a stripped number already cached
					// keeps its time.
					if (ret.get(key) == null) {
						ret.put(key, beginTime);
					}
				} catch (Throwable e) {
					FileLog.logInfo(logTag, "readCallog() phone = " + phone + " " + e.toString());
				}
			}
			saveCallLog(ret);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * An empty map produces empty text, which writeString skips, so the previous file stays.
	 */
	private static void saveCallLog(Map<String, Long> callLogs) {
		if (callLogs == null) {
			return;
		}
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, Long> entry : callLogs.entrySet()) {
			builder.append(entry.getKey());
			builder.append(";");
			builder.append(entry.getValue()).append(";");
		}
		writeString("calllog", builder.toString());
	}
	
	/**
	 * Returns the third part of the first line named STARTTIME, or null when isChanged is false.
	 */
	private static String findStartTime(BackupItem item) {
		if (item.isChanged()) {
			// 逐行查找 STARTTIME 字段
			while (!item.isDeleted()) {
				VCardLine vcardline = item.getContact();
				if (vcardline != null) {  
					String name = vcardline.getPart(0);  
					if (name != null && name.equals("STARTTIME")) {
						return vcardline.getPart(2);
					}  
				}
				item.isEmpty();
			}
		}
		return null;
	}
	
	public static void saveIgnoredIds(Map<String, String> ids) {
		if (ids == null || ids.size() <= 0) {
			return;
		}
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : ids.entrySet()) {
			builder.append(entry.getKey()).append(";");
			builder.append(entry.getValue()).append(";");
		}
		writeString("contact_ids_ignore", builder.toString());
	}
	
	public static void saveHandleIds(Map<String, String> ids) {
		if (ids == null || ids.size() <= 0) {
			return;
		}
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : ids.entrySet()) {
			builder.append(entry.getKey()).append(";");
			builder.append(entry.getValue()).append(";");
		}
		writeString("contact_ids_handle", builder.toString());
	}
	
	/**
	 * Missing, empty or single-token content gives an empty map.
	 */
	public static Map<String, String> loadContactMap(String key) {
		Map<String, String> map = new HashMap<String, String>();
		
		String content = readString(key);
		if (TextUtils.isEmpty(content)) {
			return map;
		}
		String[] blocks = content.split(";");
		if (blocks == null || blocks.length < 2) {
			return map;
		}
		int length = blocks.length;
		// A trailing key without a value is dropped: "a;1;b" gives {a=1}.
		for (int i = 0; i + 1 < length; i += 2) {
			map.put(blocks[i], blocks[i + 1]);
			FileLog.logError(logTag, blocks[i] + " " + blocks[i + 1]);
		}
		return map;
	}
	
	public static Map<String, String> loadIgnoredIds() {
		return loadContactMap("contact_ids_ignore");
	}
	
	public static Map<String, String> loadHandleIds() {
		return loadContactMap("contact_ids_handle");
	}
	
	private static String readString(String name) {
		// Bytes are decoded with the platform default charset, matching getBytes in writeString.
		byte[] content = FileUtils.readFileBytes(storageDir + name);
		if (content == null) {
			return null;
		}
		
		return new String(content);
	}
	
	private static void writeString(String name, String content) {
		if (TextUtils.isEmpty(content)) {
			return;
		}
		FileUtils.writeFileBytes(storageDir + name, content.getBytes());
	}
}
