/*
 * Shows a full-width dialog pinned to the bottom of the screen, inflates its layout through data
 * binding and hands the choice logic to a ContentChoosePresenter built with the listener, the
 * dialog and the binding; the close button also routes through that presenter.
 */
package com.tencent.belnonor.ui.autocheck.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.databinding.DataBindingUtil;

import com.tencent.belnonor.R;

import binding.DialogAutoDetContBinding;

public class AutoDetContChooseDialog extends Dialog {

    /**
     * Read once in onCreate when the presenter is built, so assigning it later does not reach that
     * presenter; null when the one-argument constructor is used.
     */
    public OnContentChosenListener listener ;

    public AutoDetContChooseDialog(Context context) {
        super(context);
    }

    public AutoDetContChooseDialog(Context context, OnContentChosenListener listener) {
        super(context);
        this.listener = listener ;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this comes before the layout
        // is set below.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.pimui_transparent);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM ;
        getWindow().setAttributes(lp);
        DialogAutoDetContBinding binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()) ,R.layout.dialog_auto_det_cont,
                null , false);

        ContentChoosePresenter presenter = new ContentChoosePresenter(listener , this, binding) ;
        binding.setPresenter(presenter);
        setContentView(binding.getRoot());

        // Closing goes to the presenter rather than dismissing the dialog directly.
        binding.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onCloseClick(AutoDetContChooseDialog.this);
            }
        });
    }

    public interface OnContentChosenListener {
        void onContentChosen(int checkStatus , Dialog dialog);
        void onCancel();
    }
}
