/*
 * Maps each contact source choice to a fixed integer code, read back through toValue; the codes
 * skip 5 through 7.
 */
package com.tencent.belnonor.common.webview;

enum ContactSourceType {
    USER_SELECT(0),
    QQ_ONLY(1),
    WX_ONLY(2),
    QQ_PRIORITY(3),
    WX_PRIORITY(4),
    QQ_SECRET(8),
    PHONE(9),
    PHONE_DOWN(10),
    PHONE_UP(11),
    PHONE_MIX(12 + 1),
    QQ_OR_WX(12 + 2);

    int value;
    ContactSourceType(int v) {
        value = v;
    }
    int toValue() {
        return value;
    }
}
