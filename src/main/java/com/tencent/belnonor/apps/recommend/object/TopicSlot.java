package com.tencent.belnonor.apps.recommend.object;

/**
 * 卡片槽模型
 */
public class TopicSlot
{

    /**
     * 槽位置，即下标
     */
    public int index = -1;
    /**
     * 片槽包含的内容
     */
    public TopicInfo topic = null;

}
