/*
 * Holds one phone row's views, looking up its title, number and call button by id once when the
 * row is created so that binding can reuse them.
 */
package com.tencent.belnonor.officecontact.contactdetail.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;

class PhoneViewHolder extends RecyclerView.ViewHolder {
    View rootView;
    TextView titleView;
    TextView numberView;
    ImageView callButton;

    public PhoneViewHolder(@NonNull View itemView) {
        super(itemView);
        // rootView is the item view itself.
        rootView = itemView;
        titleView = itemView.findViewById(R.id.phone_title);
        numberView = itemView.findViewById(R.id.phone_number);
        callButton = itemView.findViewById(R.id.phone_call);
    }
}
