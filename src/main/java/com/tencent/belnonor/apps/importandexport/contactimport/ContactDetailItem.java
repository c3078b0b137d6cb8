/*
 * Holds one detail row's icon resource id, title and content, which ContactDetailAdapter reads
 * directly.
 */
package com.tencent.belnonor.apps.importandexport.contactimport;

public class ContactDetailItem {
    int iconRes;
    String title;
    String content;

    public ContactDetailItem(int iconRes, String title, String content) {
        this.iconRes = iconRes;
        this.title = title;
        this.content = content;
    }
}
