/*
 * Shows a bottom-anchored, full-width dialog whose data-bound layout is driven by a
 * RateChoosePresenter given this dialog and the listener.
 */
package com.tencent.belnonor.ui.autocheck.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;

import androidx.databinding.DataBindingUtil;

import com.tencent.belnonor.R;

import binding.DialogAutoDetRateBinding;

public class AutoDetRateChooseDialog extends Dialog {

    /**
     * Package-private and null by default; it is captured when onCreate builds the presenter, so a
     * later assignment does not reach that presenter.
     */
    OnRateChosenListener listener = null ;

    public AutoDetRateChooseDialog(Context context) {
        super(context);
    }

    public AutoDetRateChooseDialog(Context context, OnRateChosenListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as Android requires for window features.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.pimui_transparent);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM ;
        getWindow().setAttributes(lp);
        // Replaces the resource background set above with a transparent ColorDrawable.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DialogAutoDetRateBinding binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()) ,R.layout.dialog_auto_det_rate,
                null , false);
        // The argument order here, dialog then listener, differs from the content dialog's
        // presenter.
        binding.setPresenter(new RateChoosePresenter(this, listener));
        setContentView(binding.getRoot());
    }

    public interface OnRateChosenListener {
        void onRateChosen(int rate);
        void onCancel();
    }
}
