/*
 * Callbacks for taps at three levels: a whole pack, a single set, or a single right passed
 * together with the set that holds it.
 */
package com.tencent.ep.vipui.api.privilegenew;

import com.tencent.ep.vip.api.privilegenew.PrivilegePack;
import com.tencent.ep.vip.api.privilegenew.PrivilegeRight;
import com.tencent.ep.vip.api.privilegenew.PrivilegeSet;

/**
 * 点击事件回调
 */
public interface PrivilegeClickListener {

    void onPackClick(PrivilegePack pack);

    void onSetClick(PrivilegeSet set);

    void onRightClick(PrivilegeSet set, PrivilegeRight right);

}
