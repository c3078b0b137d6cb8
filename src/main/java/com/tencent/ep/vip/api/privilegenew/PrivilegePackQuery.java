/*
 * Static entry point that passes the source and VIP level straight to
 * PrivilegePackLoader.loadPacks.
 */
package com.tencent.ep.vip.api.privilegenew;

import vip.PrivilegePackLoader;

import java.util.List;

public class PrivilegePackQuery {
    public static List<PrivilegePack> query(int source, int vipLevel) {
        return PrivilegePackLoader.loadPacks(source, vipLevel);
    }
}
