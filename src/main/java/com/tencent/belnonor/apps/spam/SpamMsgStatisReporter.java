/*
 * Collects local SMS messages that the on-device checker marks with final action 2, tallies them
 * by content category and by sender and day, and sends the tallies as a SetSpamMsgStatis request.
 * sync builds the request through buildRequest, whose two list builders share the lazily loaded
 * spamEntries cache, so the message store is read and checked at most once per successful load.
 * The request is packed into a UniPacket, encoded, passed through Base64Util.encode and handed to
 * the inherited uploadData.
 */
package com.tencent.belnonor.apps.spam;

import android.content.Context;
import android.text.TextUtils;

import com.qq.jce.wup.UniAttribute;
import com.qq.jce.wup.UniPacket;
import com.tencent.qqpim.apps.smscleanup.cache.SmsEntry;
import com.tencent.qqpim.apps.smsresult.SmsCheckItem;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.IDao;
import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.qqpim.sdk.dao.DaoFactory;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.common.util.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.jce.AccountInfo2;
import BELNONOR.SpamMsgCategoryInfo;
import BELNONOR.SpamMsgSourceInfo;
import jce.SpamMsgStatisReq;
import BELNONOR.SpamMsgTimeInfo;

import pelmelix.common.module.bumblebee.Bumblebee;
import pelmelix.common.tcc.SmsCheckInput;
import pelmelix.common.tcc.SmsCheckResult;

public class SpamMsgStatisReporter extends BaseSyncTask {
    private static final String TAG = SpamMsgStatisReporter.class.getSimpleName();

    /**
     * Messages kept by loadSpamEntries. It is null until the first builder loads it, and it stays
     * null if loading fails, so the next builder tries again. It is never cleared, so later syncs
     * on the same instance reuse the first result.
     */
    private List<SmsCheckItem> spamEntries = null;

    public SpamMsgStatisReporter(Context ctx) {
        super(ctx);
    }

    @Override
    public boolean doSync() {
        return sync();
    }

    /**
     * Returns true only after the encoded data has been handed to uploadData. It returns false
     * when there is no account info, when encode yields null or when Base64Util.encode yields
     * null. Whatever uploadData does with the data, the result stays true once it has been called.
     */
    public boolean sync() {
        boolean ret = false;
        SpamMsgStatisReq spamMsgStatisReq =
                buildRequest();
        if (spamMsgStatisReq != null) {
            // Sets the packet's fixed routing fields: request id 1, servant name and function
            // name. The request object goes under the key "req".
            UniPacket jecoder = new UniPacket(true);
            ((UniAttribute) jecoder).setEncodeName("UTF-8");
            jecoder.setRequestId(1);
            jecoder.setServantName("syncm");
            jecoder.setFuncName("SetSpamMsgStatis");

            jecoder.put("req", spamMsgStatisReq);
            byte[] vInputBuff = jecoder.encode();
            if (vInputBuff != null) {
                byte[] vEncryptData = Base64Util.encode(vInputBuff);
                if (vEncryptData == null) {
                    LogUtil.i(TAG, "vEncryptData == null");
                } else {
                    uploadData(vEncryptData);
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Returns null only when getComm gives no account info. Otherwise both lists are non-null,
     * possibly empty, because each builder starts from a new list, which is why the size logs can
     * dereference them directly.
     */
    private SpamMsgStatisReq buildRequest() {
        SpamMsgStatisReq spamMsgStatisReq = new SpamMsgStatisReq();
        AccountInfo2 comm = getComm();
        if (comm == null) {
            return null;
        }
        spamMsgStatisReq.accountInfo = comm;
        spamMsgStatisReq.vecSpamMsgCategoryInfo = buildCategoryInfoList();
        LogUtil.i(TAG, "vecSpamMsgCategoryInfo.size = " + spamMsgStatisReq.vecSpamMsgCategoryInfo.size());
        spamMsgStatisReq.vecSpamMsgSourceInfo = buildSourceInfoList();
        LogUtil.i(TAG, "vecSpamMsgSourceInfo.size = " + spamMsgStatisReq.vecSpamMsgSourceInfo.size());
        return spamMsgStatisReq;
    }

    /**
     * Counts kept messages per category label. Several content-type codes map to one label: codes
     * 3 and 40 both yield the same label, so two such messages give one entry with count 2. Output
     * order follows HashMap iteration and is unspecified.
     */
    private ArrayList<SpamMsgCategoryInfo> buildCategoryInfoList() {
        ArrayList<SpamMsgCategoryInfo> slist = new ArrayList<SpamMsgCategoryInfo>();

        // Whichever builder runs first triggers the load. buildRequest calls this one first, so
        // buildSourceInfoList normally reuses the cached list.
        if (spamEntries == null) {
            spamEntries = loadSpamEntries();
        }
        if (spamEntries != null) {
            Map<String, Integer> categoryNameCount = new HashMap<String, Integer>();
            for (SmsCheckItem item : spamEntries) {
                if (item == null) {
                    continue;
                }
                int uiContentType = item.result.uiContentType;
                LogUtil.i(TAG, "uiContentType = " + uiContentType);
                String categoryName = getCategoryName(uiContentType);
                // The first message of a label starts at 1, and each later one adds 1 to the
                // stored count.
                if (!categoryNameCount.containsKey(categoryName)) {
                    categoryNameCount.put(categoryName, 1);
                } else {
                    categoryNameCount.put(categoryName,
                            categoryNameCount.get(categoryName) + 1);
                }
            }
            for (Map.Entry<String, Integer> nameApp : categoryNameCount
                    .entrySet()) {
                if (nameApp != null) {
                    String name = nameApp.getKey();
                    int count = nameApp.getValue();
                    if (!TextUtils.isEmpty(name)) {
                        SpamMsgCategoryInfo spamMsgCategoryInfo = new SpamMsgCategoryInfo();
                        spamMsgCategoryInfo.name = name;
                        spamMsgCategoryInfo.count = count;
                        slist.add(spamMsgCategoryInfo);
                    }
                }
            }
        }
        return slist;
    }

    /**
     * Groups kept messages by sender, keeping a total count per sender and per-day buckets keyed
     * by that day's start in epoch seconds. For example, three messages from one sender, two dated
     * the same day and one the next day, give count 3 and two time entries with counts 2 and 1.
     * Items that lack a result, cleanup info or a sender are skipped.
     */
    private ArrayList<SpamMsgSourceInfo> buildSourceInfoList() {
        ArrayList<SpamMsgSourceInfo> slist = new ArrayList<SpamMsgSourceInfo>();
        if (spamEntries == null) {
            spamEntries = loadSpamEntries();
        }
        if (spamEntries != null) {
            Map<String, SpamMsgSourceInfo> sourceNameCount = new HashMap<String, SpamMsgSourceInfo>();
            for (SmsCheckItem item : spamEntries) {
                if ((item == null) || (item.result == null)
                        || (item.cleanupInfo == null)) {
                    continue;
                }
                String sender = item.cleanupInfo.getSender();
                if (TextUtils.isEmpty(sender)) {
                    continue;
                }
                if (!sourceNameCount.containsKey(sender)) {
                    SpamMsgSourceInfo spamMsgSourceInfo = new SpamMsgSourceInfo();
                    spamMsgSourceInfo.source = sender;
                    spamMsgSourceInfo.count = 1;
                    spamMsgSourceInfo.timeInfos = new ArrayList<SpamMsgTimeInfo>();
                    SpamMsgTimeInfo spamMsgTimeInfo = new SpamMsgTimeInfo();
                    spamMsgSourceInfo.timeInfos.add(spamMsgTimeInfo);
                    // For a sender's first message, an empty or unparseable date skips the item
                    // before it is stored. Neither a count nor a bucket is kept, so the sender's
                    // next message is treated as the first again.
                    String smsSendDate = item.cleanupInfo.getDate();
                    if (TextUtils.isEmpty(smsSendDate)) {
                        continue;
                    }
                    long time;
                    try {
                        // parseDateMillis returns the day's midnight in milliseconds, and dividing
                        // by 1000 gives seconds: for example, 86,400,000 becomes 86,400.
                        time = parseDateMillis(smsSendDate) / 1000;
                        LogUtil.i(TAG, "time = " + time);
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                    spamMsgTimeInfo.time = time;
                    spamMsgTimeInfo.count = 1;
                    sourceNameCount.put(sender, spamMsgSourceInfo);
                } else {
                    SpamMsgSourceInfo spamMsgSourceInfo = sourceNameCount
                            .get(sender);
                    if (spamMsgSourceInfo != null) {
                        spamMsgSourceInfo.count++;
                        // Unlike the first-message branch, no date check happens here. The sender
                        // total grows even when the date cannot be parsed.
                        String smsSendDate = item.cleanupInfo.getDate();
                        long time = parseDateMillis(smsSendDate) / 1000;
                        boolean contains = false;
                        // Buckets are searched linearly, so the cost grows with the number of
                        // distinct days per sender.
                        for (SpamMsgTimeInfo spamMsgTimeInfo : spamMsgSourceInfo.timeInfos) {
                            // A null date also gives 0, so such messages share the bucket with
                            // time 0.
                            if (spamMsgTimeInfo != null && spamMsgTimeInfo.time == time) {
                                spamMsgTimeInfo.count++;
                                contains = true;
                                break;
                            }
                        }
                        if (!contains) {
                            SpamMsgTimeInfo spamMsgTimeInfo = new SpamMsgTimeInfo();
                            spamMsgTimeInfo.time = time;
                            spamMsgTimeInfo.count = 1;
                            spamMsgSourceInfo.timeInfos.add(spamMsgTimeInfo);
                        }
                        sourceNameCount.put(sender, spamMsgSourceInfo);
                    }
                }
            }
            // Copies each map value into a new object. The timeInfos list is the same list
            // instance, not a copy.
            for (Map.Entry<String, SpamMsgSourceInfo> nameApp : sourceNameCount
                    .entrySet()) {
                if (nameApp != null) {
                    SpamMsgSourceInfo spamMsgSourceInfo2 = new SpamMsgSourceInfo();
                    String name = nameApp.getKey();
                    SpamMsgSourceInfo spamMsgSourceInfo = nameApp.getValue();
                    if ((name == null) || (spamMsgSourceInfo == null)) {
                        continue;
                    }
                    spamMsgSourceInfo2.source = nameApp.getKey();
                    spamMsgSourceInfo2.count = spamMsgSourceInfo.count;
                    spamMsgSourceInfo2.timeInfos = spamMsgSourceInfo.timeInfos;
                    slist.add(spamMsgSourceInfo2);
                }
            }
        }
        return slist;
    }

    /**
     * Reads every entity id from the DAO obtained for type 4, fetches all items in one batch, runs
     * each one through checkSms and keeps those whose final action equals 2. It returns null
     * rather than an empty list when the DAO, the id list or the batch result is missing, or when
     * there are no ids. An empty list means messages were read but none matched.
     */
    private List<SmsCheckItem> loadSpamEntries() {
        List<SmsCheckItem> reportList = new ArrayList<SmsCheckItem>();
        IDao smsDao = DaoFactory.getDaoByType(4, context);
        if (smsDao == null) {
            return null;
        }
        List<?> entityIds = smsDao.getAllEntityId(null, true);
        /* ********** read and calculate ********************* */
        if ((entityIds != null) && (entityIds.size() > 0)) {
            // toArray with a String[] argument throws ArrayStoreException if any id is not a
            // String.
            String strEntityIds[] = (String[]) entityIds.toArray(new String[0]);
            if (strEntityIds == null) {
                return null;
            }
            LogUtil.i(TAG, "strEntityIds.length = " + strEntityIds.length);

            SyncItem[] syncItems = smsDao.queryBatch(strEntityIds);
            if (syncItems == null) {
                return null;
            }
            for (SyncItem s : syncItems) {
                if (s == null) {
                    continue;
                }
                // checkSms returns null when there is no context or the checker library is not
                // loaded. In that case no message is kept and the result is an empty list.
                SmsCheckItem result = checkSms(new SmsEntry(s));
                if ((result != null) && (result.result != null)
                        && (result.result.uiFinalAction == 2)) {
                    reportList.add(result);
                }
            }
            LogUtil.i(TAG, "reportList.size = " + reportList.size());
        } else {
            return null;
        }
        return reportList;
    }

    /**
     * Runs the local checker on the message's sender and body with check type 0. It returns an
     * item that pairs the check result with the message, or null when context is null or Bumblebee
     * reports its library is not loaded.
     */
    private SmsCheckItem checkSms(SmsEntry cleanupInfo) {
        SmsCheckItem smsItem = null;
        if (context == null) {
            return smsItem;
        }
        if (Bumblebee.getInstance(context).isLoadedLibrary()) {
            // 用于获取检查结果
            SmsCheckResult checkResult = new SmsCheckResult();
            // 用于设置参数
            SmsCheckInput checkinfo = new SmsCheckInput();

            checkinfo.sender = cleanupInfo.getSender();
            checkinfo.sms = cleanupInfo.getBody();
            checkinfo.uiCheckType = 0;
            Bumblebee.getInstance(context).checkSmsLocal(checkinfo, checkResult);
            smsItem = new SmsCheckItem();
            smsItem.result = checkResult;
            smsItem.cleanupInfo = cleanupInfo;
        }
        return smsItem;
    }

    /**
     * Maps a content-type code to a category label, logging the label and returning it. Every
     * branch assigns a non-empty label. Unlisted codes fall to the default, which gives the same
     * label as codes 0, 1, 50, 100, 222 and 223.
     */
    private String getCategoryName(int uiContentType) {
        String categoryName = null;
        switch (uiContentType) {
            case 0:
            case 1:
            case 50:
            case 100:
            case 222:
            case 223:
                LogUtil.i(TAG, "未知类型短信");
                categoryName = "未知类型短信";
                break;
            case 2:
            case 101:
                LogUtil.i(TAG, "正常短信");
                categoryName = "正常短信";
                break;
            case 3:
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
                LogUtil.i(TAG, "广告类短信");
                categoryName = "广告类短信";
                break;
            case 4:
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
                LogUtil.i(TAG, "诈骗类短信");
                categoryName = "诈骗类短信";
                break;
            case 6:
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
                LogUtil.i(TAG, "违法信息类短信");
                categoryName = "违法信息类短信";
                break;
            case 7:
            case 8:
            case 9:
            case 49:
            case 208:
            case 209:
            case 210:
            case 211:
            case 214:
                LogUtil.i(TAG, "运营商类短信");
                categoryName = "运营商类短信";
                break;
            case 10:
                LogUtil.i(TAG, "恶意软件");
                categoryName = "恶意软件";
                break;
            case 11:
            case 102:
                LogUtil.i(TAG, "支付短信");
                categoryName = "支付短信";
                break;
            case 42:
            case 43:
                LogUtil.i(TAG, "银行类短信");
                categoryName = "银行类短信";
                break;
            case 44:
                LogUtil.i(TAG, "保险类短信");
                categoryName = "保险类短信";
                break;
            case 45:
                LogUtil.i(TAG, "房地产类短信");
                categoryName = "房地产类短信";
                break;
            case 47:
            case 48:
                LogUtil.i(TAG, "网络电话类短信");
                categoryName = "网络电话类短信";
                break;
            case 142:
            case 143:
            case 144:
                LogUtil.i(TAG, "注册登录、验证码类短信");
                categoryName = "注册登录、验证码类短信";
                break;
            case 145:
            case 146:
            case 147:
            case 220:
                LogUtil.i(TAG, "预约类和安装类短信");
                categoryName = "预约类和安装类短信";
                break;
            case 185:
            case 186:
            case 187:
            case 188:
            case 189:
            case 190:
            case 263:
                LogUtil.i(TAG, "企业服务类短信");
                categoryName = "企业服务类短信";
                break;
            case 191:
            case 192:
            case 193:
            case 194:
            case 195:
            case 217:
                LogUtil.i(TAG, "学校与单位通知类短信");
                categoryName = "学校与单位通知类短信";
                break;
            case 196:
            case 197:
            case 198:
                LogUtil.i(TAG, "行程与接送类短信");
                categoryName = "行程与接送类短信";
                break;
            case 199:
            case 200:
            case 270:
                LogUtil.i(TAG, "IM短信聊天软件类短信");
                categoryName = "IM短信聊天软件类短信";
                break;
            case 201:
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
                LogUtil.i(TAG, "生活资讯类短信");
                categoryName = "生活资讯类短信";
                break;
            case 249:
            case 250:
            case 251:
                LogUtil.i(TAG, "股票期货");
                categoryName = "股票期货";
                break;
            default:
                LogUtil.i(TAG, "未知类型短信");
                categoryName = "未知类型短信";
                break;
        }
        return categoryName;
    }

    /**
     * Parses dateStr with the pattern yyyyMMdd in the default time zone and returns the epoch
     * milliseconds of that day's midnight. It returns 0 for empty input or when both parse
     * attempts fail. SimpleDateFormat.parse(String) need not consume the whole string, so the
     * first attempt already accepts text after the first eight digits.
     */
    private long parseDateMillis(String dateStr) {
        long newDate = 0;
        if (TextUtils.isEmpty(dateStr)) {
            return newDate;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date date = null;

        try {
            date = sdf.parse(dateStr);
            LogUtil.i(TAG, "date = " + dateStr + ", newDate = " + date.getTime());
            newDate = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // The retry keeps at most the first eight characters, the length of yyyyMMdd, and
            // parses again with the same pattern.
            if (dateStr.length() > 8) {
                dateStr = dateStr.substring(0, 8);
            }

            sdf = new SimpleDateFormat("yyyyMMdd");
            Date date2 = null;
            try {
                date2 = sdf.parse(dateStr);
                LogUtil.i(TAG,
                        "date2 = " + dateStr + ", newDate2 = "
                                + date2.getTime());
                newDate = date2.getTime();
            } catch (ParseException e2) {
                e2.printStackTrace();
            }
        }
        return newDate;
    }
}
