/*
 * PushNotifyBase subclass holding an activity's settings: enabled and visible start true, numbers
 * start at zero, and both lists start null until a caller fills them.
 */
package com.tencent.qqpim.promotion.model;

import com.tencent.belnonor.service.background.protocol.PushNotifyBase;

import java.util.ArrayList;

/*
 * 活动详细信息
 */
public class ActivityDetail extends PushNotifyBase {
    
    public boolean enabled = true;
    public boolean visible = true;
    public short kind = 0;
    public int priority = 0;
    public ArrayList<String> tags = null;
    public int versionCode = 0;
    public int maxCount = 0;
    public int minCount = 0;
    public ArrayList<Integer> codes = null;
}
