/*
 * Callback asked to refresh a contact count; it takes and returns nothing.
 */
package com.tencent.belnonor.ui.accesslayer;

public interface ContactCountListener {
    void refreshContactsCount();
}
