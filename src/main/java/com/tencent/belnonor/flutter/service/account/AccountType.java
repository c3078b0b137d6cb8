/*
 * Integer flags sent to Dart for each account kind, read through toInt.
 */
package com.tencent.belnonor.flutter.service.account;

/*
    账号类型
*/
enum  AccountType{

    none(0),
    qq(1),
    wechat(2),
    mobile(3),;

    int flag;

    AccountType(int flag) {
        this.flag = flag;
    }

    public int toInt() {
        return flag;
    }


}
