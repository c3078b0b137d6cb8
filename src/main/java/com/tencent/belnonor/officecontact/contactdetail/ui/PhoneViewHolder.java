package com.tencent.belnonor.officecontact.contactdetail.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import res.ResourceIds;

/**
 * Holds the views of one phone row. They are looked up once when the row is inflated, so binding
 * does not repeat findViewById.
 */
class PhoneViewHolder extends RecyclerView.ViewHolder {
    View rootView;
    TextView titleView;
    TextView numberView;
    ImageView callButton;

    public PhoneViewHolder(@NonNull View itemView) {
        super(itemView);
        rootView = itemView;
        titleView = itemView.findViewById(ResourceIds.Id.phone_title);
        numberView = itemView.findViewById(ResourceIds.Id.phone_number);
        callButton = itemView.findViewById(ResourceIds.Id.phone_call);
    }
}
