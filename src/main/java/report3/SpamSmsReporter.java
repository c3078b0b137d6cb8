/*
 * Reports statistics on stored SMS messages. loadSpamReports reads the messages through a
 * ContactDao, runs each one through Bumblebee's local check and keeps those whose final action is
 * 2. buildCategoryInfo turns the kept results into counts per category label. buildSourceInfo
 * turns them into counts per sender, split into one bucket per send day. Both builders share the
 * lazily loaded spamReports list, so a successful load happens at most once per instance. As in
 * the other reporters, execute only starts the guid lookup, and the callback encodes, encrypts and
 * sends the request.
 */
package report3;

import BELNONOR.CommInfo;
import BELNONOR.SpamMsgCategoryInfo;
import BELNONOR.SpamMsgSourceInfo;
import BELNONOR.SpamMsgStatRequest;
import BELNONOR.SpamMsgTimeInfo;

import android.content.Context;
import android.text.TextUtils;

import app.AppContext;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.smscheck.SmsCheckInfo;
import app.transfer.BackupItem;
import app.transfer.ContactDao;
import com.qq.jce.wup.UniPacket;
import dao.DaoFactory;
import sms.cleanup.SmsRecord;

import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import pelmelix.common.module.bumblebee.Bumblebee;
import pelmelix.common.tcc.SmsCheckInput;
import pelmelix.common.tcc.SmsCheckResult;

/**
 * 短信拦截数统计上报
 * 
 */
public class SpamSmsReporter extends StatReporter {

	private static final String TAG = "d";

	/**
	 * Filled by whichever builder runs first and reused by the second. It stays null if loading
	 * fails; each builder then tries the load again and returns an empty list.
	 */
	private List<SmsCheckInfo> spamReports = null;

	public SpamSmsReporter(Context context) {
		super(context);
	}

	@Override
	public boolean execute() {
		return uploadSpamSms();
	}

	/**
	 * 上传数据
	 */
	public boolean uploadSpamSms() {

		SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
			@Override
			public void onGuid(String guid) {

				if (StringUtil.isBlank(guid)) {
					return;
				}

				SpamMsgStatRequest spamInfo = buildRequest(guid);
				if (spamInfo == null) {
					return;
				}

				UniPacket httpRequest = new UniPacket(true);
				httpRequest.setEncodeName("UTF-8");
				httpRequest.setRequestId(1);
				httpRequest.setServantName("syncm");
				// 设置统计方法名称
				httpRequest.setFuncName("SetSpamMsgStatis");
				httpRequest.put("req", spamInfo);

				byte[] tmpData = httpRequest.encode();
				if (tmpData == null) {
					return;
				}

				byte[] vEncryptData = EncryptTool.encryptBytesWithDefaultKey(tmpData);

				if (vEncryptData == null) {
					// Only the encryption failure is logged; the other early returns in this
					// callback end with no log line.
					FileLog.logInfo(TAG, "vEncryptData == null");
					return;
				}

				// 发送数据
				sendData(vEncryptData, "SetSpamMsgStatis");
			}
		});

		return true;
	}

	private SpamMsgStatRequest buildRequest(String guid) {
		SpamMsgStatRequest spamInfo = new SpamMsgStatRequest();
		CommInfo comm = constructComm2(guid);
		if (comm != null) {
			spamInfo.comm = comm;
		} else {
			return null;
		}
		// Both builders always return non-null lists, so size() here works even when no messages
		// were found.
		spamInfo.vecSpamMsgCategoryInfo = buildCategoryInfo();
		FileLog.logInfo(TAG, "vecSpamMsgCategoryInfo.size = " + spamInfo.vecSpamMsgCategoryInfo.size());
		spamInfo.vecSpamMsgSourceInfo = buildSourceInfo();
		FileLog.logInfo(TAG, "vecSpamMsgSourceInfo.size = " + spamInfo.vecSpamMsgSourceInfo.size());
		return spamInfo;
	}

	private ArrayList<SpamMsgCategoryInfo> buildCategoryInfo() {
		ArrayList<SpamMsgCategoryInfo> beans = new ArrayList<SpamMsgCategoryInfo>();
		// 提取拦截短信列表
		if (spamReports == null) {
			spamReports = loadSpamReports();
		}

		if (spamReports == null) {
			return beans;
		}

		Map<String, Integer> tmpMap = new HashMap<String, Integer>();

		for (SmsCheckInfo spamReport : spamReports) {
			if (spamReport == null) {
				continue;
			}

			// result is not null-checked here because loadSpamReports only keeps reports with a
			// non-null result.
			int uiContentType = spamReport.result.uiContentType;
			FileLog.logInfo(TAG, "uiContentType = " + uiContentType);
			String type = categoryName(uiContentType);

			// Counts are keyed by label, not by code, so codes that share a label merge. For
			// example, content types 4, 300 and 2 give the fraud label a count of 2 and the normal
			// label a count of 1.
			if (!tmpMap.containsKey(type)) {
				tmpMap.put(type, 1);
			} else {
				int count = tmpMap.get(type);
				count++;
				tmpMap.put(type, count);
			}
		}

		// HashMap iteration order is unspecified, so the category list comes out in no fixed
		// order.
		Iterator<Entry<String, Integer>> iter = tmpMap.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, Integer> entry = iter.next();
			if (entry == null) {
				continue;
			}
			String key = entry.getKey();
			Integer val = entry.getValue();
			if (!TextUtils.isEmpty(key)) {
				SpamMsgCategoryInfo tmpBean = new SpamMsgCategoryInfo();
				tmpBean.category = key;
				tmpBean.count = val;
				beans.add(tmpBean);
			}
		}

		return beans;
	}

	private ArrayList<SpamMsgSourceInfo> buildSourceInfo() {
		ArrayList<SpamMsgSourceInfo> beans = new ArrayList<SpamMsgSourceInfo>();
		if (spamReports == null) {
			spamReports = loadSpamReports();
		}

		if (spamReports == null) {
			return beans;
		}

		Map<String, SpamMsgSourceInfo> tmpMap = new HashMap<String, SpamMsgSourceInfo>();

		for (SmsCheckInfo spamReport : spamReports) {

			// Unlike the category pass, this pass also skips reports with no info, because it
			// needs the SmsRecord's sender and date.
			if (spamReport == null || spamReport.result == null || spamReport.info == null) {
				continue;
			}

			String sender = spamReport.info.getSender();

			if (TextUtils.isEmpty(sender)) {
				continue;
			}

			// Reports are grouped by the exact sender string. A sender's count is its total number
			// of messages, and timeInfos holds one bucket per distinct send day.
			if (!tmpMap.containsKey(sender)) {
				SpamMsgSourceInfo tmpBean = new SpamMsgSourceInfo();

				tmpBean.sender = sender;
				tmpBean.count = 1;

				tmpBean.timeInfos = new ArrayList<SpamMsgTimeInfo>();

				SpamMsgTimeInfo tmpSpamMsgTimeInfo = new SpamMsgTimeInfo();
				tmpBean.timeInfos.add(tmpSpamMsgTimeInfo);

				// The bucket is attached to the bean before its time is known. If the date is
				// empty or parsing throws, the loop continues without storing the bean, so this
				// sender is not recorded yet and its next message is treated as a first
				// occurrence.
				String sendDate = spamReport.info.getSendDate();

				if (TextUtils.isEmpty(sendDate)) {
					continue;
				}

				long newTime;
				try {
					// parseDate returns local midnight of the yyyyMMdd day in milliseconds.
					// Dividing by 1000 stores seconds, so all messages from one day share a single
					// time value; an unparsable date gives 0.
					newTime = parseDate(sendDate) / 1000;
					FileLog.logInfo(TAG, "time = " + newTime);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}

				tmpSpamMsgTimeInfo.time = newTime;

				tmpSpamMsgTimeInfo.count = 1;
				tmpMap.put(sender, tmpBean);

			} else {
				SpamMsgSourceInfo oldInfo = tmpMap.get(sender);
				if (oldInfo == null) {
					continue;
				}
				oldInfo.count++;
				String sendDate = spamReport.info.getSendDate();

				long newTime;
				// Here an empty or unparsable date is not skipped: parseDate returns 0 for it, and
				// the message is counted under time 0.
				newTime = parseDate(sendDate) / 1000;

				boolean existed = false;
				// A matching time increments that bucket, and a new time appends one. For example,
				// a sender with two messages on one day and one on the next ends with a count of 3
				// and two buckets holding 2 and 1.
				for (SpamMsgTimeInfo oldTimeInfo : oldInfo.timeInfos) {
					if (sendDate == null || oldTimeInfo == null) {
						continue;
					}

					if (oldTimeInfo.time == newTime) {
						oldTimeInfo.count++;
						existed = true;
						break;
					}
				}

				if (!existed) {
					SpamMsgTimeInfo tmpSpamMsgTimeInfo = new SpamMsgTimeInfo();
					tmpSpamMsgTimeInfo.time = newTime;
					tmpSpamMsgTimeInfo.count = 1;
					oldInfo.timeInfos.add(tmpSpamMsgTimeInfo);
				}

				tmpMap.put(sender, oldInfo);
			}

		}

		Iterator<Entry<String, SpamMsgSourceInfo>> iter = tmpMap.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, SpamMsgSourceInfo> entry = iter.next();
			if (entry == null) {
				continue;
			}

			// Each output entry is a new object, but it shares the timeInfos list built above
			// instead of copying it.
			SpamMsgSourceInfo oneSmsInfo = new SpamMsgSourceInfo();

			String key = entry.getKey();
			SpamMsgSourceInfo val = entry.getValue();

			if (key == null || val == null) {
				continue;
			}

			oneSmsInfo.sender = entry.getKey();
			oneSmsInfo.count = val.count;
			oneSmsInfo.timeInfos = val.timeInfos;

			beans.add(oneSmsInfo);

		}
		return beans;
	}

	private List<SmsCheckInfo> loadSpamReports() {
		@SuppressWarnings("rawtypes")
		List ids;
		// Returns null when the DAO is null, when there are no stored ids or when the batch query
		// returns null. If no message matches, it returns an empty list instead.
		final ContactDao contactDao = DaoFactory.createDao(4);
		if (contactDao == null) {
			return null;
		}

		ids = contactDao.getAllEntityId(null, true);
		
		if (ids == null || ids.size() <= 0) {
			return null;
		}

		// The raw id list is copied into a String array, which requires every id to be a String;
		// any other element type would make toArray throw ArrayStoreException.
		final String[] strEntityIds = (String[]) ids
				.toArray(new String[0]);
		if (strEntityIds == null) {
			return null;
		}

		FileLog.logInfo(TAG, "strEntityIds.length = " + strEntityIds.length);

		BackupItem[] allSmsList = contactDao.queryBatch(strEntityIds);
		if (allSmsList == null) {
			return null;
		}

		List<SmsCheckInfo> reportList = new ArrayList<SmsCheckInfo>();
		for (BackupItem record : allSmsList) {
			if (record == null) {
				continue;
			}

			SmsRecord smsRecord = new SmsRecord(record);
			SmsCheckInfo report = checkSms(smsRecord);

			if (report == null || report.result == null) {
				continue;
			}

			// Only reports whose final action is 2 are kept, and this list is what both statistics
			// builders count.
			if (report.result.uiFinalAction == 2) {
				reportList.add(report);
			}
		}

		FileLog.logInfo(TAG, "reportList.size = " + reportList.size());
		return reportList;
	}

	// 获取本地短信的检测结果
	private SmsCheckInfo checkSms(SmsRecord smsRecord) {
		// Returns null when this reporter has no context, even though the checker itself is
		// obtained from AppContext.context; the caller skips null reports.
		if (context != null) {
			SmsCheckResult result = new SmsCheckResult();
			SmsCheckInput input = new SmsCheckInput();

			input.sender = smsRecord.getSender();
			input.sms = smsRecord.getInformation();
			input.uiCheckType = 0;

			// 调用TMS本地检测
			Bumblebee.getInstance(AppContext.context).checkSmsLocal(
					input, result);

			// The SmsCheckResult was handed to checkSmsLocal as an argument and is read back only
			// now. It is paired with the record that supplies the sender and date used for
			// grouping.
			SmsCheckInfo smsInfo = new SmsCheckInfo();
			smsInfo.result = result;
			smsInfo.info = smsRecord;

			return smsInfo;
		} else {
			return null;
		}
	}

	/**
	 * Maps a content type code to a readable label, and several codes share each label. Every
	 * label is logged. Any code not listed falls to the default, which returns the same label as
	 * the unknown-type group. Changing a label changes which categories merge in
	 * buildCategoryInfo.
	 */
	private String categoryName(int uiContentType) {
		String ret;
		switch (uiContentType) {
		case 100:// 未知类型
		case 0:
		case 1:
		case 50:
		case 222:
		case 223:
			ret = "未知类型短信";
			FileLog.logInfo(TAG, ret);
			break;
		case 2:// 正常短信
		case 101:
			ret = "正常短信";
			FileLog.logInfo(TAG, ret);
			break;
		case 4:// 诈骗类短信
		case 41:
		case 300:
		case 301:
		case 302:
		case 303:
		case 304:
		case 305:
		case 306:
		case 307:
		case 308:
		case 309:
		case 310:
		case 311:
		case 312:
		case 313:
		case 314:
		case 315:
		case 316:
		case 317:
		case 318:
		case 319:
		case 320:
		case 321:
		case 322:
		case 323:
		case 324:
		case 325:
		case 326:
			ret = "诈骗类短信";
			FileLog.logInfo(TAG, ret);
			break;
		case 7:// 运营商类
		case 8:
		case 9:
		case 49:
		case 208:
		case 209:
		case 210:
		case 211:
		case 214:
			ret = "运营商类短信";
			FileLog.logInfo(TAG, ret);
			break;
		case 10:// 恶意软件
			ret = "恶意软件";
			FileLog.logInfo(TAG, ret);
			break;
		case 11:// 支付短信
		case 102:
			ret = "支付短信";
			FileLog.logInfo(TAG, ret);
			break;
		case 42:// 银行类
		case 43:
			ret = "银行类短信";
			FileLog.logInfo(TAG, ret);
			break;
		case 44:// 保险类
			ret = "保险类短信";
			FileLog.logInfo(TAG, ret);
			break;
		case 45:// 房地产类
			ret = "房地产类短信";
			FileLog.logInfo(TAG, ret);
			break;
		case 47:// 网络电话类短信
		case 48:
			ret = "网络电话类短信";
			FileLog.logInfo(TAG, ret);
			break;
		case 142:// 注册登录、验证码类
		case 143:
		case 144:
			ret = "注册登录、验证码类短信";
			FileLog.logInfo(TAG, ret);
			break;
		case 145:// 预约类和安装类
		case 146:
		case 147:
		case 220:
			ret = "预约类和安装类短信";
			FileLog.logInfo(TAG, ret);
			break;
		case 185:// 企业服务类
		case 186:
		case 187:
		case 188:
		case 189:
		case 190:
		case 263:
			ret = "企业服务类短信";
			FileLog.logInfo(TAG, ret);
			break;
		case 6:// 违法信息类
		case 157:
		case 158:
		case 159:
		case 160:
		case 161:
		case 162:
		case 163:
		case 164:
		case 165:
		case 168:
		case 169:
			ret = "违法信息类短信";
			FileLog.logInfo(TAG, ret);
			break;
		case 3:// 广告类短信
		case 40:
		case 46:
		case 166:
		case 167:
		case 170:
		case 171:
		case 172:
		case 173:
		case 174:
		case 175:
		case 176:
		case 177:
		case 178:
		case 180:
		case 181:
		case 182:
		case 183:
		case 184:
		case 213:
		case 216:
		case 219:
			ret = "广告类短信";
			FileLog.logInfo(TAG, ret);
			break;
		case 191:// 学校与单位通知类
		case 192:
		case 193:
		case 194:
		case 195:
		case 217:
			ret = "学校与单位通知类短信";
			FileLog.logInfo(TAG, ret);
			break;
		case 201:// 生活资讯类
		case 202:
		case 203:
		case 204:
		case 205:
		case 206:
		case 207:
		case 218:
		case 260:
		case 261:
		case 262:
			ret = "生活资讯类短信";
			FileLog.logInfo(TAG, ret);
			break;
		case 196:// 行程与接送类
		case 197:
		case 198:
			ret = "行程与接送类短信";
			FileLog.logInfo(TAG, ret);
			break;
		case 199:// IM短信聊天软件类
		case 200:
		case 270:
			ret = "IM短信聊天软件类短信";
			FileLog.logInfo(TAG, ret);
			break;
		case 249: // 股票期货类
		case 250:
		case 251:
			ret = "股票期货";
			FileLog.logInfo(TAG, ret);
			break;
		// The default also covers negative and unlisted codes, so the method never returns null or
		// an empty string.
		default:
			ret = "未知类型短信";
			FileLog.logInfo(TAG, ret);
		}
		return ret;
	}

	private long parseDate(String date) {

		long newTime = 0;

		if (TextUtils.isEmpty(date)) {
			return newTime;
		}

		// A new formatter is made per call and uses the default time zone, so the result is local
		// midnight of the given day.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		try {
			Date newDate = sdf.parse(date);
			newTime = newDate.getTime();
			FileLog.logInfo(TAG, "date = " + date + ", newDate = " + newTime);
		} catch (ParseException e) {
			e.printStackTrace();
			String date2 = date;
			// The fallback retries on at most the first 8 characters, the length of a yyyyMMdd
			// string. If that also fails, the method returns 0.
			if (date.length() > 8) {
				date2 = date.substring(0, 8);
			}
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
			try {
				Date newDate2 = sdf2.parse(date2);
				newTime = newDate2.getTime();
				FileLog.logInfo(TAG, "date2 = " + date2 + ", newDate2 = "
						+ newTime);
			} catch (ParseException e2) {
				e2.printStackTrace();
			}

		}
		return newTime;
	}
}
