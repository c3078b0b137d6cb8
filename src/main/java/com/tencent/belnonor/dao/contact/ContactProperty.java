package com.tencent.belnonor.dao.contact;

/**
 * 联系人属性的类型、取值.
 */
public class ContactProperty {
    /**
     * 类型：如 MOBILE WORK 等
     */
    public String type = "";
    /**
     * 具体取值，如 手机号对应具体的手机号码
     */
    public String value = "";
    /**
     * 如果存在多个相同值，可以通过 position区分第几个
     */
    public int position = 0;
    /**
     * 如果type取值是自定义项，记录该值.
     */
    public String label = null;
}
