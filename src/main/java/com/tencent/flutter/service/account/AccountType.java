/*
 * Account type codes sent to Flutter; toInt returns each constant's flag.
 */
package com.tencent.flutter.service.account;

enum AccountType {
    none(0), qq(1), wechat(2), mobile(3);
    int flag;

    AccountType(int f) {
        this.flag = f;
    }

    public int toInt() {
        return flag;
    }
}
