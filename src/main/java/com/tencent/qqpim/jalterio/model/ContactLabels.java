/*
 * Plain mutable holder for a contact's display name, group and pinyin strings.
 */
package com.tencent.qqpim.jalterio.model;

public class ContactLabels {
    public String displayName;
    public String group;
    public String pinyin;
}
