package com.tencent.qqpim.promotion.model;

/*
 * 红点信息 
 */
public class RedDotInfo {

    /**
     * 活动ID
     */
    public String activityId = "";
    
    /**
     * 红点是否已经显示
     */
    public boolean redDotShown = false;
    
    /**
     * 入口是否被点击
     */
    public boolean clicked = false;

}
