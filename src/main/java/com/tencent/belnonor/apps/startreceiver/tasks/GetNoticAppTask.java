/*
 * Fetches app notices in the background. run builds a NoticeAppProtocol with a listener and starts
 * the request; when notices arrive, the listener hands the list to AppNoticeCache for local
 * storage. Nothing is broadcast back to a caller.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import com.tencent.belnonor.apps.obterel.protocol.NoticeAppProtocol;

import java.util.List;

import app.notice.AppNoticeCache;
import app.notice.AppNoticeInfo;

/**
 * 拉取应用公告任务
 */
public class GetNoticAppTask extends BgTaskBase {

    public GetNoticAppTask(int taskType, Object param) {
        super(taskType, param);
    }

    @Override
    public void run() {
        // 请求应用公告接口
        NoticeAppProtocol mProtocal = new NoticeAppProtocol(new NoticeAppProtocol.NoticeAppListener() {
            @Override
            public void onDataLoaded(List<AppNoticeInfo> noticeAppInfos) {
                // 存储应用公告信息到本地
                AppNoticeCache.saveNotices(noticeAppInfos);
            }
            // When there is no data, this task neither saves nor clears anything in the notice
            // cache.
            @Override
            public void onNoData() {
            }

        });
        // The listener is attached through the constructor, so it is in place before the request
        // starts.
        mProtocal.requestNoticeApps();
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }
}
