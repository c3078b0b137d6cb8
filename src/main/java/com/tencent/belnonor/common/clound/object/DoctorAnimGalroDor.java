/*
 * Holds animation push data as public fields on PushNotifyBase: a type that starts as
 * DEFAULT_ANIM, a URL that starts as null, a version and an id.
 */
package com.tencent.belnonor.common.clound.object;

import com.tencent.belnonor.service.background.protocol.PushNotifyBase;
import com.tencent.qqpim.promotion.model.DisplayInfo.AnimType;

/**
 * 动画调度命令
 */
public class DoctorAnimGalroDor extends PushNotifyBase {

    public AnimType animType = AnimType.DEFAULT_ANIM;
    public String animUrl;
    public int animVersion;
    public int animId;

}
