/*
 * Holds the three totals shown on the statistics card: contacts, call logs and software.
 */
package com.tencent.belnonor.ui.synccontact;

public class SyncResultCounts {
    int contactCount;
    int calllogCount;
    int softCount;
}
