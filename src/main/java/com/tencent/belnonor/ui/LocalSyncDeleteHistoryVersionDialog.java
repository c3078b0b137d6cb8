/*
 * Checkbox dialog activity that asks the user to confirm deleting older local backup versions and
 * returns the choice. OK sets RESULT_OK with the checkbox state under BTN_TYPE_CHECKBOX. Cancel
 * sets RESULT_CANCELED with no data. All texts and the listener are reapplied on every onResume.
 */
package com.tencent.belnonor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.components.CheckBoxDialog;

/**
 * 删除本地备份早期版本时，用来弹出询问用户是否，选择以后不用再弹出确认框的dialog
 *
 */
public class LocalSyncDeleteHistoryVersionDialog extends CheckBoxDialog {

    /**
     * Extra key under which the caller finds the checkbox state as a boolean on RESULT_OK.
     */
    public static final String BTN_TYPE_CHECKBOX = "BTN_TYPE_CHECKBOX";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkBox.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume on every resume, so the box is unchecked again each time the
        // dialog returns to the foreground.
        initViews();
        super.onResume();
    }

    private void initViews() {
        setMessage(getString(R.string.str_local_history_exceed_max_count));
        setTitle(R.string.str_warmtip_title);
        setOkText(R.string.str_OK);
        setCancelText(R.string.str_CANCEL);
        setChecked(false);
        setButtonListener(clickListener);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Taps on ids other than the two buttons fall through, and the dialog stays open.
            if (view == null) {
                return;
            }
            int id = view.getId();
            if (R.id.BtnOK == id) {
                Intent intent = new Intent();
                intent.putExtra(BTN_TYPE_CHECKBOX, LocalSyncDeleteHistoryVersionDialog.this.isChecked());
                LocalSyncDeleteHistoryVersionDialog.this.setResult(Activity.RESULT_OK, intent);
                LocalSyncDeleteHistoryVersionDialog.this.finish();
            } else if (R.id.BtnCancel == id) {
                LocalSyncDeleteHistoryVersionDialog.this.setResult(Activity.RESULT_CANCELED, null);
                LocalSyncDeleteHistoryVersionDialog.this.finish();
            }
        }
    };

}
