package com.tencent.belnonor.apps.recommamd.object;

/**
 * 主题的选中
 */

public class TopicSelection {
    /**
     * 所选中的主题
     */
    public TopicInfo topic = null;
    /**
     * 所选中主题的index
     */
    public int index = -1;
}
