/*
 * PushNotifyBase subclass describing how an activity is shown: an image URL, int start and end
 * times, and an animation type that defaults to DEFAULT_ANIM.
 */
package com.tencent.qqpim.promotion.model;

import com.tencent.belnonor.service.background.protocol.PushNotifyBase;

/* 
 * 活动展示信息
 */
public class DisplayInfo extends PushNotifyBase {
    
    public enum AnimType {
        DEFAULT_ANIM(0),  //默认动画
        CLOUD_CMD_ANIM(1); // 云指令动画
        
        int code = 0;
        
        AnimType(int code){
            this.code = code;
        }
    }
    public String imageUrl; // 活动图片地址
    public int startTime; // 活动开始时间
    public int endTime; // 活动结束时间
    public AnimType animation = AnimType.DEFAULT_ANIM; 
}
