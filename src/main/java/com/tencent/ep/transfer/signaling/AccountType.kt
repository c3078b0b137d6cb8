/*
 * Integer codes for the two account kinds: WECHAT is 1, QQ is 2.
 */
package com.tencent.ep.transfer.signaling

object AccountType {
    const val WECHAT = 1
    const val QQ = 2
}
