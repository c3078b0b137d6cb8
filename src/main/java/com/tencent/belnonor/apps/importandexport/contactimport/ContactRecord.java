/*
 * Holds one contact read from a local file as five optional text fields, and turns them into one
 * line of semicolon-separated text, either raw or with each field passed through ContactHelper.
 */
package com.tencent.belnonor.apps.importandexport.contactimport;

import contact.vcard.ContactHelper;

/**
 * 本地文件联系人存储结构
 */
public class ContactRecord {
    public String name = null;
    public String phone = null;
    public String company = null;
    public String email = null;
    public String other = null;

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        if (name != null) {
            str.append(name);
        }
        str.append(";");
        if (phone != null) {
            str.append(phone);
        }
        str.append(";");
        if (company != null) {
            str.append(company);
        }
        str.append(";");
        if (email != null) {
            str.append(email);
        }
        str.append(";");
        if (other != null) {
            str.append(other);
        }
        return str.toString();
    }

    /**
     * Uses the same slot order and separators as toString, but each non-null value first goes
     * through ContactHelper.escapeChars with the character set below; the separators added here
     * are not passed through it.
     */
    public String toEscapedString() {
        StringBuilder str = new StringBuilder();
        final char[] chars = new char[]{'\\', ';', '\r', '\n', ','};
        if (name != null) {
            str.append(ContactHelper.escapeChars(name, chars));
        }
        str.append(";");
        if (phone != null) {
            str.append(ContactHelper.escapeChars(phone, chars));
        }
        str.append(";");
        if (company != null) {
            str.append(ContactHelper.escapeChars(company, chars));
        }
        str.append(";");
        if (email != null) {
            str.append(ContactHelper.escapeChars(email, chars));
        }
        str.append(";");
        if (other != null) {
            str.append(ContactHelper.escapeChars(other, chars));
        }
        return str.toString();
    }
}
