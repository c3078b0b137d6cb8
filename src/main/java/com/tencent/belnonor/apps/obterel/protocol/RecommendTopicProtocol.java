/*
 * Loads one fixed recommendation topic off the caller's thread by delegating to TopicBatchProtocol
 * with a one-item id list. RecommendTopicListener adds nothing to TopicBatchListener, so the
 * listener receives that interface's onResult and onError.
 */
package com.tencent.belnonor.apps.obterel.protocol;

import executor.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求单个推荐主题
 */
public class RecommendTopicProtocol extends ObterelConverter {
    private RecommendTopicListener listener;

    private final String topicId = "5000075";

    /**
     * 请求成功失败回调接口
     */
    public interface RecommendTopicListener extends TopicBatchProtocol.TopicBatchListener {
    }

    public RecommendTopicProtocol(RecommendTopicListener listener) {
        this.listener = listener;
    }

    public void loadTopic(){
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // A new TopicBatchProtocol per call; its results go straight to this object's
                // listener.
                TopicBatchProtocol protocol = new TopicBatchProtocol(listener);
                List<String> topics = new ArrayList<String>();
                topics.add(topicId);
                
                protocol.requestTopicBatch(topics);                
            }
        });
       
    }
}
