package com.tencent.belnonor.ui.autocheck.dialog;

import android.app.Dialog;

/**
 * Answers the rate chooser's rows: a row hands its DetRate index to the listener, cancel tells the
 * listener nothing was chosen; either closes the dialog.
 */
public class RateChoosePresenter {

    private final Dialog dialog;
    private final AutoDetRateChooseDialog.OnRateChosenListener listener;

    public RateChoosePresenter(Dialog dialog, AutoDetRateChooseDialog.OnRateChosenListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    public void onRateClick(int rate) {
        if (listener != null) {
            listener.onRateChosen(rate);
        }
        dialog.dismiss();
    }

    public void onCancelClick() {
        if (listener != null) {
            listener.onCancel();
        }
        dialog.dismiss();
    }
}
