/*
 * Mutable record for one list group: position, header, count, its contact summaries and an
 * expanded flag.
 */
package com.tencent.qqpim.jalterio.model;

import java.util.List;

public class ContactGroup {
    public int position;
    public ContactHeader header;
    public ContactCount count;
    public List<ContactSummary> contacts;
    public boolean expanded;
}
