/*
 * Front-end side of usage reporting: each UsageReporter call is wrapped in an UploadEvent and
 * queued to the background service through addUploadTask2. ADD events carry one ReportCounters
 * record, UPDATE events carry a record plus feature ids, and UPLOAD, UPLOAD_OLD_VERSION, APP_START
 * and APP_EXIT carry none. reportText instead posts synchronously through UsageInfoUploadModel.
 * reportDefault queues an upload only when more than 24 hours have passed since the time
 * UsageInfoUploadModel stores after a successful upload.
 */
package com.tencent.qqpim.sdk.h.usage;

import com.tencent.belnonor.sdk.h.usage.NetworkTypeUtil;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.qqpim.service.background.model.UploadEvent;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.h.callback.UsageReporter;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * 软件数据上报流程 采用队列方式进行前台传递到后台
 *
 *
 */
public class UsageInfoUploader implements UsageReporter {

    /**
     * 添加系统默认
     */
    @Override
    public void reportCount(int item) {
        // Gives a record with limit 1, offset 1, flags 0 and duration 0 (see addItem2 for the
        // mapping).
        addItem2(item, 1, 0, 0, null, 1);
    }

    /**
     * 自动统计
     */
    @Override
    public void reportPair(int present, int old) {
        // present is the feature id and old becomes the record's limit.
        addItem2(present, old, 0, 0, null, 1);
    }

    /**
     * 自动统计
     */
    @Override
    public void updateCountTriple(int item, int flags, int duration) {
        // By the addItem2 mapping, flags becomes the record's limit and duration its flags field,
        // with record duration 0.
        addItem2(item, flags, duration, 0, null, 1);
    }

    /**
     * 系统字段自动统计
     */
    @Override
    public void reportQuad(int item, int field1, int field2, int field3) {
        // field1 becomes the limit, field2 the flags and field3 the duration, with offset 1.
        addItem2(item, field1, field2, field3, null, 1);
    }

    /**
     * 更新上报
     */
    @Override
    public void updateCountPair(int item, int newCount) {
        // newCount becomes the record's starting offset; the limit is 1.
        addItem2(item, 1, 0, 0, null, newCount);
    }

    /**
     * 添加系统默认
     */
    @Override
    public void reportTriple(int item, int count, int offset) {
        // count becomes the limit and offset the starting offset.
        addItem2(item, count, 0, 0, null, offset);
    }

    /**
     * 特殊字段自动统计 tag字段操作
     */
    @Override
    public void reportCountText(int item, String text) {
        // A null text keeps the network type as the tag.
        addItem2(item, 1, 0, 0, text, 1);
    }

    /**
     * 特殊字段自动统计 tag字段操作
     */
    @Override
    public void reportQuadText(int item, int field1, int field2, int field3, String text) {
        addItem2(item, field1, field2, field3, text, 1);
    }

    /**
     * 特殊字段自动统计 tag字段操作
     */
    @Override
    public void reportTripleText(int field1, int field2, int field3, String text) {
        // The feature id is fixed at 30130; field1 becomes the limit, field2 the flags and field3
        // the duration.
        addItem2(30130, field1, field2, field3, text, 1);
    }

    /**
     * 更新updateitem的数量之和
     */
    @Override
    public void reportArray(int[] items, int field1, int field2, int field3) {
        // Queues a single UPDATE carrying all the ids, not one record per id.
        updateItem(items, field1, field2, field3);
    }

    /**
     * 更新updateitem的数量之和
     */
    @Override
    public void updateQuad(int item, int field1, int field2, int field3) {
        int[] items = new int[]{item};
        updateItem(items, field1, field2, field3);
    }

    @Override
    public void reportDefault() {
        try {
            // Exceptions are logged and swallowed.
            if (needUpload()) {
                UploadEvent event = new UploadEvent(UploadEvent.UploadEventType.UPLOAD, null);
                BackgroundServiceClient.getInstance().addUploadTask2(event);
            }
        } catch (Throwable t) {
            Logger.e("SoftwareUseInfoUploadHelp", "uploadEveryDay() " + t.toString());
        }
    }

    @Override
    public void reportUploadNow() {
        // Queues an upload with no 24-hour check.
        try {
            UploadEvent event = new UploadEvent(UploadEvent.UploadEventType.UPLOAD, null);
            BackgroundServiceClient.getInstance().addUploadTask2(event);
        } catch (Throwable t) {
            Logger.e("SoftwareUseInfoUploadHelp", "uploadImmediately() " + t.toString());
        }
    }

    @Override
    public void reportOldVersion() {
        try {
            UploadEvent event = new UploadEvent(UploadEvent.UploadEventType.UPLOAD_OLD_VERSION, null);
            BackgroundServiceClient.getInstance().addUploadTask2(event);
        } catch (Throwable t) {
            Logger.e("SoftwareUseInfoUploadHelp", "uploadOldVersionData() " + t.toString());
        }
    }

    @Override
    public int reportText(String url, String value) {
        // Runs on the caller's thread outside the queue, and exceptions from the post reach the
        // caller.
        UsageInfoUploadModel model = new UsageInfoUploadModel();
        return model.postPair(url, value);
    }

    @Override
    public void reportAppStart() {
        // Not wrapped in try, so exceptions reach the caller, unlike the upload calls.
        UploadEvent event = new UploadEvent(UploadEvent.UploadEventType.APP_START, null);
        BackgroundServiceClient.getInstance().addUploadTask2(event);
    }

    @Override
    public void reportAppExit() {
        UploadEvent event = new UploadEvent(UploadEvent.UploadEventType.APP_EXIT, null);
        BackgroundServiceClient.getInstance().addUploadTask2(event);
    }

    /**
     * 判断是否需要上传 上次上传时间到当前时间大于24小时返回true 否则返回false
     */
    private boolean needUpload() {
        boolean flag = false;
        // A missing key reads as 0, so the first check always uploads; e.g. 25 hours since the
        // last upload is 90000000 ms, above 86400000, so it uploads.
        long last = PreferenceStore.getInstance().getLong("USEINFORMATION", 0L);
        long difference = System.currentTimeMillis() - last;
        if (difference > 86400000L) {
            Logger.i("SoftwareUseInfoUploadHelp", "need upload");
            flag = true;
        } else {
            Logger.i("SoftwareUseInfoUploadHelp", "donot need upload");
        }
        return flag;
    }

    /**
     * 往队列中添加新的数据项
     */
    private void addItem2(int item, int count, int offset, int close, String tag, int limit) {
        try {
            // Arguments reach buildItem in a swapped order, so addItem2(item, a, b, c, tag, d)
            // gives a record with limit a, flags b, duration c and offset d.
            ReportCounters data = buildItem(item, count, close, offset, tag, limit);
            UploadEvent event = new UploadEvent(UploadEvent.UploadEventType.ADD, data);
            BackgroundServiceClient.getInstance().addUploadTask2(event);
        } catch (ClassCastException e) {
            Logger.e("SoftwareUseInfoUploadHelp", "addItem() e = " + e.toString());
        } catch (Throwable t) {
            Logger.e("SoftwareUseInfoUploadHelp", "addItem() e = " + t.toString());
        }
    }

    private void updateItem(int[] items, int field1, int field2, int field3) {
        try {
            // The record's own feature id is 0 and its tag empty; the ids travel in setValues,
            // with limit field1, flags field2, duration field3 and offset 1.
            ReportCounters data = buildItem(0, field1, field3, field2, "", 1);
            data.setValues(items);
            UploadEvent event = new UploadEvent(UploadEvent.UploadEventType.UPDATE, data);
            BackgroundServiceClient.getInstance().addUploadTask2(event);
        } catch (Throwable t) {
            Logger.e("SoftwareUseInfoUploadHelp", "addItem() e = " + t.toString());
        }
    }

    private ReportCounters buildItem(int item, int count, int offset, int close, String tag, int limit) {
        ReportCounters data = new ReportCounters();

        data.setState(item);
        // The label is the stored guid, which uploadOldData later reads back from text key 2.
        data.setLabel(PreferenceStore.getInstance().getGuid());

        // The tag starts as the network type and is replaced when a non-null tag is given.
        data.setTag(NetworkTypeUtil.getNetworkType());
        // count goes to limit and limit to offset, which groupByType then uses as the repeat
        // tally.
        data.setLimit(count);
        data.setOffset(limit);


        // The timestamp decides the same-day merging in groupByType and is sent in seconds.
        data.setTimestamp(System.currentTimeMillis());
        data.setDuration(offset);
        data.setFlags(close);

        if (tag != null) {
            data.setTag(tag);
        }

        return data;
    }


}
