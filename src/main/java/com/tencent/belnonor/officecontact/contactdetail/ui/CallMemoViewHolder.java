/*
 * Holds the views of one call-memo row, found once in the constructor, so CallMemoAdapter.bindItem
 * can set text, dividers and the click listener without repeated lookups. root is the inflated row
 * itself.
 */
package com.tencent.belnonor.officecontact.contactdetail.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;

class CallMemoViewHolder extends RecyclerView.ViewHolder {
    TextView timeView;
    View topDivider;
    View bottomDivider;
    TextView contentView;
    View root;

    public CallMemoViewHolder(@NonNull View itemView) {
        super(itemView);
        root = itemView;
        timeView = itemView.findViewById(R.id.call_memo_time);
        topDivider = itemView.findViewById(R.id.call_memo_top_divider);
        bottomDivider = itemView.findViewById(R.id.call_memo_bottom_divider);
        contentView = itemView.findViewById(R.id.call_memo_content);
    }
}
