/*
 * Holds the views of one recover list row, looked up once when the holder is made, so binding code
 * can set the title, edit button, select-all text and checkbox directly.
 */
package com.tencent.belnonor.apps.obterel.v2.softbackup.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;

/**
 * item holder
 *
 * @fileName RecoverItemHolder.java
 */
class RecoverItemHolder extends RecyclerView.ViewHolder {

    public RelativeLayout itemRoot;
    public TextView recoverTitle, editButton, chooseAllText;
    public CheckBox chooseCheck;

    RecoverItemHolder(View itemView) {
        super(itemView);
        // The row's root view must be a RelativeLayout, or this cast throws.
        itemRoot = (RelativeLayout) itemView;
        recoverTitle = itemView.findViewById(R.id.tv_recover_title);
        editButton = itemView.findViewById(R.id.tv_edit_btn);
        chooseAllText = itemView.findViewById(R.id.tv_choose_all);
        chooseCheck = itemView.findViewById(R.id.cb_choose_check);
    }
}
