/*
 * Account kinds sent to Flutter; toInt returns flag, from 0 for none to 3 for mobile.
 */
package com.tencent.flutter_core.service.account;

enum AccountType {

    none(0),
    qq(1),
    wechat(2),
    mobile(3),
    ;

    int flag;

    AccountType(int flag) {
        this.flag = flag;
    }

    public int toInt() {
        return flag;
    }

}
