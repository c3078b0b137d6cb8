/*
 * Loads a recommended topic in the background and caches it with its app entries filled in. run
 * posts the load to BackgroundExecutor, and RecommendTopicProtocol reports to observer. observer
 * takes the first item when it is a TopicInfo, rewrites each of its apps through handleAppInfo and
 * then saves the topic with PelbeRenCmsCache. An error or an empty result stores nothing.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import android.text.TextUtils;

import executor.BackgroundExecutor;
import com.tencent.belnonor.apps.pelberen.logic.PelbeRenCmsCache;
import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;
import com.tencent.belnonor.apps.obterel.protocol.RecommendTopicProtocol;

import java.util.List;

/**
 * @Title: GetPelbeRenGameCmsRcm.java
 * @Package com.tencent.belnonor.apps.startreceiver.tasks
 * @Description: 启动接收器接收到指令后，递交给背景任务处理，后台获取一个CMS的推荐，并进行存储。
 * 
 */

public class GetPelbeRenGameCmsRcm extends BgTaskBase {
    /**
     * 构造函数
     */

    public GetPelbeRenGameCmsRcm(int resultCode, Object param) {
        super(resultCode, param);
    }

    /**
     * 执行，调用推荐专题接口，然后处理结果
     */
    @Override
    public void run() {
        // 使用单例的后台线程获取推荐内容
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // observer is a field set when the task is constructed, so it already exists when
                // this posted work runs.
                RecommendTopicProtocol p = new RecommendTopicProtocol(observer);
                p.loadTopic();
            }

        });
    }

    /**
     * 
     * @Description: 当获取到数据时，通过此对象回调
     */
    private RecommendTopicProtocol.RecommendTopicListener observer = new RecommendTopicProtocol.RecommendTopicListener() {

        @Override
        public void onError() {
        }

        @Override
        public void onResult(List<BaseItemInfo> data) {
            if (null == data || data.size() <= 0) {
                return;
            }

            BaseItemInfo boxRcmModel = data.get(0);
            // Only the first item is examined, and only when it is a TopicInfo; every element of
            // its apps is cast to RcmAppInfo without a check, and entries are rewritten in place
            // before the save.
            if (boxRcmModel instanceof TopicInfo) {
                TopicInfo info = (TopicInfo) boxRcmModel;
                for (BaseItemInfo item : ((TopicInfo) data.get(0)).apps) {
                    RcmAppInfo rcm = (RcmAppInfo) item;
                    // 处理app info
                    handleAppInfo(rcm);
                }
                // 保存
                PelbeRenCmsCache.saveTopicInfo(info);
            }
        }
    };

    /**
     * 
     * @Description: 从extraInfo里面解析出该CMS需要的所有数据
     */
    private void handleAppInfo(RcmAppInfo rcm) {
        // 判断非空
        String extra = rcm.extraInfo;
        if (TextUtils.isEmpty(extra)) {
            return;
        }
        // extraInfo holds '|'-separated fields, and at least six are needed. Example:
        // "u|n|g|s|12|hot" sets iconUrl u, appName n, extraInfo g, source s, ratingCount 12 and
        // tagText hot. split drops trailing empty strings, so "u|n|g|s|12|" has five parts and
        // changes nothing.
        String[] sp = extra.split("\\|");
        if (sp.length < 6) {
            return;
        }
        String strIconUrl = sp[0];
        String strName = sp[1];
        String strG = sp[2];
        String strSource = sp[3];
        String strRatingCount = sp[4];
        String strTagText = sp[5];

        // An empty field keeps the existing value of its target.
        if (!TextUtils.isEmpty(strIconUrl)) {
            rcm.iconUrl = strIconUrl;
        }
        if (!TextUtils.isEmpty(strName)) {
            rcm.appName = strName;
        }
        if (!TextUtils.isEmpty(strG)) {
            // extraInfo is overwritten by the third field, so the raw separated string is gone
            // after this call.
            rcm.extraInfo = strG;
        }

        if (!TextUtils.isEmpty(strSource)) {
            rcm.source = strSource;
        }

        if (!TextUtils.isEmpty(strRatingCount)) {
            try {
                // A count that is not an integer is ignored, leaving ratingCount unchanged.
                rcm.ratingCount = Integer.valueOf(strRatingCount);
            } catch (Exception e) {
            }
        }

        // The tag is applied only when ratingCount is non-zero, which can be a value set before
        // this call if the count field was empty or unparseable.
        if (rcm.ratingCount != 0) {
            rcm.tagText = strTagText;
        }

    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        // Returning false keeps this task even when another one is already waiting.
        return false;
    }
}
