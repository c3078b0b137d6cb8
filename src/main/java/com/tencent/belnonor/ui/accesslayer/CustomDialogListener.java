/*
 * Callback asked to show a custom dialog for an event id and dialog type.
 */
package com.tencent.belnonor.ui.accesslayer;

public interface CustomDialogListener {
    void showCustomDialog(int eventId, int dialogType);
}
