/*
 * Builds and posts the stored usage records. loadDetail reads every logged ReportCounters from the
 * local DAO, groupByType merges them per feature id according to its feature type, and
 * buildRequest turns each kept record into one Group. uploadNow posts that with a device and
 * account header from buildDetail and, on result 8193, deletes the logs and stores the time under
 * "USEINFORMATION", which UsageInfoUploader's 24-hour check reads. uploadOldData posts with a guid
 * taken from the first group and always resets the database afterwards.
 */
package com.tencent.qqpim.sdk.h.usage;

import com.tencent.belnonor.sdk.h.usage.FeatureIdUtil;
import com.tencent.belnonor.sdk.h.usage.SoftwareUseInfoDao;
import app.jce.ConfigMap;
import app.jce.Group;
import app.jce.GroupList;
import app.jce.TextIntMap;

import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IAccountInfo;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.crypto.DeviceIdProvider;
import com.tencent.qqpim.sdk.softusage.SoftUsageInfoProtocol;
import com.tencent.qqpim.sdk.h.transport.SyncTransport;
import app.util.AppInfo;
import com.tencent.qqpim.sdk.util.ImeiUtil;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 软件数据上传模块
 * 
 */
public class UsageInfoUploadModel {

    /**
     * Last loaded request, overwritten by each upload call.
     */
    private GroupList detail;
    
    public void uploadNow() {
        try {
            // Every throwable from loading, building or posting is caught and logged, so nothing
            // reaches the caller and the stored logs survive any failure before markUploaded.
            detail = loadDetail();
            Logger.i("SoftwareUseInfoUploadModel", "MapSuiDetail = " + detail);
            
            // Null means there were no stored records, so nothing is posted.
            if (detail == null) {
                Logger.i("SoftwareUseInfoUploadModel", "MapSuiDetail == null");
            } else {
                SyncTransport protocol = new SoftUsageInfoProtocol();
                int ret = protocol.postRequest(buildDetail(PreferenceStore.getInstance().getGuid()), detail);
                // Only 8193 counts as success; any other code keeps the logs and leaves the stored
                // time unchanged, so the next daily check tries again.
                if (ret == 8193) {
                    Logger.i("SoftwareUseInfoUploadModel", "upload success");
                    markUploaded();
                    PreferenceStore.getInstance().putLong("USEINFORMATION", System.currentTimeMillis());
                } else {
                    Logger.e("SoftwareUseInfoUploadModel", "upload fail");
                }

            }
        } catch (Throwable t) {
            Logger.e("SoftwareUseInfoUploadModel",
                    "uploadImmediately() t = " + t.toString());
        }
    }
    
    public void uploadOldData() {
        try {
            detail = loadDetail();
            SyncTransport protocol = new SoftUsageInfoProtocol();
            if (detail != null) {
                // Text key 2 of the first group is the record label that buildItem filled with the
                // guid; the post result is ignored.
                protocol.postRequest(buildDetail(detail.groups.get(0).texts.get(2)), detail);
            }
        } catch (Throwable t) {
            Logger.e("SoftwareUseInfoUploadModel",
                    "uploadOldVersionData() t = " + t.toString());
        } finally {
            // Runs whether the post succeeded, failed or threw, and also when there were no
            // records, so old-version data is always discarded.
            SoftwareUseInfoDao itemCounterDao = new SoftwareUseInfoDao(ContextHolder.context);
            itemCounterDao.resetDatabase();
        }
    }
    
    /**
     * Synchronous and without a catch: the transport code comes back unchanged and exceptions
     * reach the caller.
     */
    public int postPair(String url, String value) {
    	SyncTransport protocol = new SoftUsageInfoProtocol();
        int retCode = protocol.postText(url, value);
        return retCode;
    }
    
    /**
     * 删除已上传的记录
     */
    private final void markUploaded() {
        SoftwareUseInfoDao itemCounterDao = new SoftwareUseInfoDao(ContextHolder.context);
        itemCounterDao.deleteAllLogs();
    }
    
    /**
     * 构建上传详情
     */
    private TextIntMap buildDetail(String guid) {
        // Integer keys name the header fields; the text and number maps are built fresh on each
        // call.
        TextIntMap detail = new TextIntMap();
        
        Map<Integer, String> textMap = new HashMap<Integer, String>();
        textMap.put(2, guid);
        textMap.put(3, "BELNONOR");
        // IMEI and IMSI are turned from null into empty strings; the other values are put as
        // returned.
        textMap.put(5, StringUtil.nullToEmpty(ImeiUtil.getImei()));
        textMap.put(6, StringUtil.nullToEmpty(PlatformInfo.getImsi()));
        textMap.put(10, PlatformInfo.getModel());
        textMap.put(11, PlatformInfo.getManufacturer() + ";" + PlatformInfo.getOsVersion());
        // An account of type 1 goes under key 7, any other type under key 12, so exactly one of
        // the two keys is set.
        IAccountInfo accountInfo = AccountInfoFactory.getAccountInfo();
        if (accountInfo.getAccountType() == 1) {
            textMap.put(7, accountInfo.getAccount());
        } else {
            textMap.put(12, accountInfo.getAccount());
        }
        
        DeviceIdProvider deviceIdProvider = new DeviceIdProvider();
        textMap.put(9, PlatformInfo.getMacAddress());
        textMap.put(13, deviceIdProvider.getDeviceId());
        textMap.put(16, String.valueOf(39));
        textMap.put(4, AppInfo.getVersionName(ContextHolder.context));
        
        detail.texts = textMap;

        // Fixed numbers apart from key 105, which holds the platform code.
        Map<Integer, Integer> intMap = new HashMap<Integer, Integer>();
        intMap.put(102, 2);
        intMap.put(104, 0);
        intMap.put(103, 201);
        intMap.put(105, PlatformInfo.getPlatformCode());
        detail.numbers = intMap;
        return detail;
    }
    
    /**
     * 读取本地记录
     */
    private GroupList loadDetail() {
        // Uses a new DAO on each call; returns null when there are no logs.
        SoftwareUseInfoDao itemCounterDao = new SoftwareUseInfoDao(ContextHolder.context);
        return buildRequest(itemCounterDao.getAllLogs());
    }
    
    private GroupList buildRequest(List<ReportCounters> records) {
        Map<Integer, List<ReportCounters>> group = groupByType(records);

        GroupList request;

        // groupByType returns null for null or empty input, which gives a null request.
        if (group == null) {
            request = null;
        } else {

            Set<Entry<Integer, List<ReportCounters>>> itemCounterMap = group.entrySet();

            request = new GroupList();
            ArrayList<Group> groups = new ArrayList<Group>();
            // Iterate over the grouped records
            for (Iterator<Entry<Integer, List<ReportCounters>>> iter =
                 itemCounterMap.iterator(); iter.hasNext(); ) {
                Map.Entry entry = (Map.Entry) iter.next();

                if (entry != null) {
                    List<ReportCounters> recordss = (List<ReportCounters>) entry.getValue();
                    for (Iterator<ReportCounters> iter2 = recordss.iterator(); iter2.hasNext(); ) {
                        ReportCounters record = iter2.next();
                        // Null records are skipped, and each remaining record becomes its own
                        // Group, so records merged in groupByType appear once.
                        if (record != null) {
                            Group group1 = new Group();

                            Map<Integer, String> texts = new HashMap<Integer, String>();
                            Map<Integer, Integer> numbers = new HashMap<Integer, Integer>();

                            // Keys 4102 and 4103 carry the record's count and limit.
                            numbers.put(1000 * 4 + 102, record.getCount());
                            numbers.put(1000 * 4 + 103, record.getLimit());

                    // The maps are attached before they are filled; since they are the same
                    // objects, the key-2 label put later is still sent.
                    group1.numbers = numbers;
                    group1.texts = texts;

                            ArrayList<ConfigMap> configs = new ArrayList<ConfigMap>();
                            ConfigMap config = new ConfigMap();
                            Map<Integer, String> textValues = new HashMap<Integer, String>();
                            Map<Integer, Integer> intValues = new HashMap<Integer, Integer>();

                    // Key 1002 is the feature id held in state and key 1003 the timestamp in whole
                    // seconds, e.g. 1500 ms gives 1.
                    intValues.put(1000 + 2, record.getState());
                    intValues.put(1000 + 3, (int) (record.getTimestamp() / 1000));
                    config.intValues = intValues;

                    // The offset, raised by groupByType for same-day repeats, goes as text under
                    // key 1102.
                    String offset = String.valueOf(record.getOffset());
                    textValues.put(1100 + 2, offset);
                    texts.put(2, record.getLabel());

                    String paramvalues3 = paramValue(record);
                    Logger.i("SoftwareUseInfoUploadModel", "paramvalues3 = " + paramvalues3);
                    // Key 1103 is added only for a non-empty value from paramValue.
                    if (paramvalues3 != null && paramvalues3.length() > 0) {
                    textValues.put(1100 + 3, paramvalues3);
                    }
                    config.textValues = textValues;
                    configs.add(config);


                            group1.configs = configs;

                            groups.add(group1);
                        }
                    }
                }
            }

            request.groups = groups;
        }
        return request;
    }
    
    /**
     * Extended features send the tag; tracked features send flags and duration joined by "|", e.g.
     * 3 and 40 give "3|40"; any other feature returns null, so key 1103 is left out.
     */
    private String paramValue(ReportCounters record) {
        String paramvalues = null;
        if (FeatureIdUtil.isExtendedFeature(record.getState())) {
            paramvalues = record.getTag();
            Logger.i("SoftwareUseInfoUploadModel", "paramvalues2 = " + paramvalues);
        } else if (FeatureIdUtil.isTrackedFeature(record.getState())) {
            paramvalues = record.getFlags() + "|" + record.getDuration();
        }

        return paramvalues;
    }
    
    /**
     * Groups records by state (feature id) in a HashMap, so group order in the request is
     * unspecified. The first record of each id is always kept; later records depend on the feature
     * type: UPDATE copies the new limit onto the first record and drops the rest, ADDITION keeps
     * all, ONE_DAY merges records with equal count, limit and day by raising the kept record's
     * offset by one, and any other type drops later records.
     */
    private Map<Integer, List<ReportCounters>> groupByType(List<ReportCounters> records) {
        Map<Integer, List<ReportCounters>> itemCounterMap = null;

        if (records != null && records.size() != 0) {
            itemCounterMap = new HashMap<Integer, List<ReportCounters>>();
            List<ReportCounters> itemCounterList;
            for (Iterator<ReportCounters> iter = records.iterator(); iter.hasNext(); ) {
                ReportCounters record = (ReportCounters) iter.next();

                if (record != null) {
                    Integer type = record.getState();
                    itemCounterList = itemCounterMap.get(type);
                    if (itemCounterList == null) {
                        itemCounterList = new ArrayList<ReportCounters>();
                        itemCounterList.add(record);
                        itemCounterMap.put(type, itemCounterList);
                    } else {
                        if (FeatureIdUtil.getFeatureType(type) == FeatureIdUtil.FeatureType.TYPE_UPDATE) {
                            ReportCounters itemCounter1 = itemCounterList.get(0);
                            itemCounter1.setLimit(record.getLimit());
                        } else if (FeatureIdUtil
                                .getFeatureType(type) == FeatureIdUtil.FeatureType.TYPE_ADDITION) {

                            itemCounterList.add(record);
                        } else if (FeatureIdUtil
                                .getFeatureType(type) == FeatureIdUtil.FeatureType.TYPE_ONE_DAY) {
                            // 同一天内相同的记录只累加次数
                            boolean flag = true;
                            for (Iterator<ReportCounters> it = itemCounterList.iterator(); it.hasNext(); ) {

                                ReportCounters record1 = (ReportCounters) it.next();
                                if (record1.getCount() == record.getCount() && record1.getLimit() == record.getLimit()) {
                                    if (isSameDay(record1.getTimestamp(), record.getTimestamp())) {
                                        // For special features a same-day repeat is dropped
                                        // without being counted.
                                        if (FeatureIdUtil.isSpecialFeature(type)) {
                                            flag = false;
                                            continue;
                                        }
                                        // Offset works as a repeat tally; buildItem starts it at
                                        // its limit argument, which most reporters pass as 1, so
                                        // three equal same-day records give 3.
                                        record1.setOffset(record1.getOffset() + 1);

                                        flag = false;
                                        continue;
                                    }
                                }

                            }

                            // Kept only when no earlier record matched count, limit and day.
                            if (flag) {
                                itemCounterList.add(record);
                            }

                        }

                    }
                }

            }
        }
        return itemCounterMap;
    }
    
    /**
     * 按整天（毫秒数除以一天）比较两个时间是否同一天
     */
    private boolean isSameDay(long first, long second) {
        // Days are counted from the epoch in UTC, not local time; e.g. 86399999 and 86400000 fall
        // on different days.
        long firstDay = first / 86400000L;
        return second / 86400000L == firstDay;
    }
    
}
