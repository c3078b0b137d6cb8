package com.tencent.belnonor.ui.autocheck.dialog;

import android.app.Dialog;

import com.tencent.belnonor.ui.autocheck.page.AutoCheckManager;

import binding.DialogAutoDetContBinding;

/**
 * Answers the content chooser: it starts from the stored DetContent flags, each row toggles its
 * flag, confirm hands the flags and the dialog to the listener (which closes it when done), close
 * tells the listener nothing was chosen and closes the dialog.
 */
public class ContentChoosePresenter {

    private final AutoDetContChooseDialog.OnContentChosenListener listener;
    private final Dialog dialog;
    private final DialogAutoDetContBinding binding;
    private int flags;

    public ContentChoosePresenter(AutoDetContChooseDialog.OnContentChosenListener listener, Dialog dialog,
                                  DialogAutoDetContBinding binding) {
        this.listener = listener;
        this.dialog = dialog;
        this.binding = binding;
        this.flags = AutoCheckManager.getInstance().getContentFlags();
    }

    public boolean isChecked(int item) {
        return (flags & item) == item;
    }

    public void onItemClick(int item) {
        flags ^= item;
        binding.invalidateAll();
    }

    public void onConfirmClick() {
        if (listener != null) {
            listener.onContentChosen(flags, dialog);
        } else {
            dialog.dismiss();
        }
    }

    public void onCloseClick(Dialog dialog) {
        if (listener != null) {
            listener.onCancel();
        }
        dialog.dismiss();
    }
}
