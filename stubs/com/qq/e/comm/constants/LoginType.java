// Stand-in for com.qq.e.comm.constants.LoginType of the GDT ads SDK (not served by any registry):
// how the user is signed in, passed along with ad requests.
package com.qq.e.comm.constants;

public enum LoginType {
    Unknown,
    WeiXin,
    QQ
}
