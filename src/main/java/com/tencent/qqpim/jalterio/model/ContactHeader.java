/*
 * Plain mutable holder for a header's icon URL, title and subtitle.
 */
package com.tencent.qqpim.jalterio.model;

public class ContactHeader {
    public String iconUrl;
    public String title;
    public String subtitle;
}
