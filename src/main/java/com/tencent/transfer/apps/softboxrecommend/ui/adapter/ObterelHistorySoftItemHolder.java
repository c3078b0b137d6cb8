/*
 * Holds the name, size and icon widgets that every row holder shares.
 */
package com.tencent.transfer.apps.softboxrecommend.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.ui.components.PatchedTextView;

public class ObterelHistorySoftItemHolder {

    public TextView name;

    public PatchedTextView size;

    public ImageView icon;

}
