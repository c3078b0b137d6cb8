/*
 * Asks for a short text such as a file name and hands it to an OnSaveListener. Title, hint and
 * save-button text come through setters, and an empty field yields the hint that setHint stored.
 * The save button and the keyboard done or Enter action both pass the text on and close the
 * dialog, while the close button only dismisses.
 */
package com.tencent.ep.dococr.impl.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.belnonor.R;
import common.display.ScreenUtil;

public class EditTextDialog extends Dialog {
    private View mView;
    private TextView mTvTitle;
    private TextView mTvConfirm;
    private EditText mEtSetFileName;
    private OnSaveListener mSaveClickListener;
    private final Context mContext;
    /**
     * Returned by getEditText for empty input; stays empty until setHint runs.
     */
    private String mPreviousTitle = "";

    public EditTextDialog(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public interface OnSaveListener {
        void onSave(String text);
    }

    /**
     * Replaces the save button's listener; that button dismisses even when listener is null, and
     * mSaveClickListener is also what the keyboard action uses.
     */
    public void setOnSaveClickListener(OnSaveListener listener) {
        mSaveClickListener = listener;
        mView.findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSave(getEditText());
                }
                EditTextDialog.this.dismiss();
            }
        });
    }

    public void setHint(String text) {
        mEtSetFileName.setHint(text);
        mPreviousTitle = text;
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setConfirmText(String confirmText) {
        mTvConfirm.setText(confirmText);
    }

    private void init() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window dialogWindow = this.getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));

        LayoutInflater inflater = LayoutInflater.from(mContext);
        mView = inflater.inflate(R.layout.editText, null);
        mTvTitle = mView.findViewById(R.id.titleText);
        mTvConfirm = mView.findViewById(R.id.saveButton);
        this.setContentView(mView);

        WindowManager.LayoutParams windowLayoutParams = dialogWindow.getAttributes();
        // A 1080 px wide screen gives 1080 * 5 / 6 = 900 px.
        windowLayoutParams.width = ScreenUtil.getScreenWidth() * 5 / 6;
        dialogWindow.setAttributes(windowLayoutParams);

        mEtSetFileName = (EditText) mView.findViewById(R.id.fileNameEdit);
        mEtSetFileName.setFocusable(true);
        mEtSetFileName.setFocusableInTouchMode(true);
        mEtSetFileName.requestFocus();
        // Typed or pasted text beyond 20 characters is cut off.
        InputFilter[] filters = {new InputFilter.LengthFilter(20)};
        mEtSetFileName.setFilters(filters);

        // Asks for the soft keyboard to show whenever the window gains focus, so the user can type
        // at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        mEtSetFileName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The key event is null when the action comes from the soft keyboard
                if ((actionId == EditorInfo.IME_ACTION_DONE) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Without a save listener the action is still consumed but the dialog stays
                    // open.
                    if (mSaveClickListener != null) {
                        mSaveClickListener.onSave(getEditText());
                        EditTextDialog.this.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });

        mView.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditTextDialog.this.dismiss();
            }
        });
    }

    private String getEditText() {
        String text = mEtSetFileName.getText().toString();
        // Example: after setHint("Scan") an empty field returns "Scan", while "Receipt" is
        // returned as typed; a field of spaces is not empty and is returned as is.
        return text.equals("") ? mPreviousTitle : text;
    }
}
