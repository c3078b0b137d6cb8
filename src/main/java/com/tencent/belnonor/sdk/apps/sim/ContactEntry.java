/*
 * Plain holder for one SIM contact's name and number, both null until set; SimUtils fills it while
 * reading cursors.
 */
package com.tencent.belnonor.sdk.apps.sim;

/*
 * 一个简单的数据类 描述联系人信息
 */
public class ContactEntry // 联系人 类简单的
{
    private String name = null;
    private String number = null;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return this.number;
    }
}
