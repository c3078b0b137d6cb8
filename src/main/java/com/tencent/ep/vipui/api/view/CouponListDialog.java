/*
 * Shows a bottom-anchored dialog that lists coupons for the user to pick from and reports the
 * choice to a CouponSelectListener. The constructor only stores the host activity, the entries,
 * the listener and the initial position. onCreate builds the window and list, seeds the adapter
 * with that position and wires the confirm and close buttons. Confirm reads the adapter's checked
 * position back, calls onSelect, dismisses and logs a stat event chosen by the listener's type.
 * Close calls onCancel and dismisses, and each dismissal then reorders the host activity to the
 * front.
 */
package com.tencent.ep.vipui.api.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import app.coupon.Coupon;

import app.vip.VipManager;
import app.vip.VipStatReporter;

import uilib.components.QBaseDialog;

import util.DensityUtil;

import com.tencent.belnonor.R;

import vip.CouponListAdapter;

import java.util.ArrayList;
import java.util.List;

public class CouponListDialog extends QBaseDialog {
    private CouponListAdapter couponListAdapter = null;
    protected Activity mContext;

    private List<Coupon> mCouponEntiries;

    /**
     * Called from both button handlers and from the stat reporting, so it has to be non-null
     * before any button is pressed.
     */
    private CouponSelectListener mListener;

    private ListView mList;
    private Button mConfirm;

    /**
     * Initial position handed to the adapter in onCreate. Confirm treats a negative checked
     * position as no selection.
     */
    private int checked;

    public CouponListDialog(Activity context, List<Coupon> entries, CouponSelectListener listener, int checked) {
        super(context);
        mContext = context;
        mCouponEntiries = entries;
        mListener = listener;
        this.checked = checked;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // 12dp is converted to pixels for the left, right and bottom insets. The top stays flush,
        // so the sheet keeps a margin from the sides and the bottom edge.
        int padding = DensityUtil.dip2px(mContext,12);
        window.getDecorView().setPadding(padding,0,padding,padding);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Touches outside the dialog do not dismiss it, so they never bypass the listener calls
        // made by the two buttons.
        setCanceledOnTouchOutside(false);

        LayoutInflater inflater = LayoutInflater.from(VipManager.getInstance().getContext(mContext));
        View node = inflater.inflate(R.layout.couponListDialog, null);

        mList = (ListView)node.findViewById(R.id.couponList);
        couponListAdapter = new CouponListAdapter(mContext, mCouponEntiries, mListener);
        mList.setAdapter(couponListAdapter);
        // The adapter now owns the selection; confirm reads it back from the adapter rather than
        // from this field.
        couponListAdapter.setCheckedPosition(checked);

        mConfirm = (Button)node.findViewById(R.id.confirmButton);
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int select = couponListAdapter.getCheckedPosition();
                // A negative position means nothing is checked, and the listener receives null.
                // For example, a checked value of -1 that the user never changes yields
                // onSelect(null).
                if (select >= 0) {
                    mListener.onSelect(mCouponEntiries.get(select));
                } else {
                    mListener.onSelect(null);
                }
                CouponListDialog.this.dismiss();

                // The coupon id stays empty when nothing is selected or the chosen entry is null.
                // The stat list therefore always holds three items, in the order source id, coupon
                // id, extra.
                String couponId = "";
                if (select >= 0 && mCouponEntiries.get(select) != null) {
                    couponId = mCouponEntiries.get(select).codeId;
                }

                ArrayList<String> paramsArray = new ArrayList<>();
                paramsArray.add(mListener.getSourceId());
                paramsArray.add(couponId);
                paramsArray.add(mListener.getExtra());

                // Types 1, 2 and 3 each map to their own event id; any other type sends no event.
                if (mListener.getType() == 2) {
                    VipStatReporter.reportEventWithList(276350, paramsArray);
                } else if (mListener.getType() == 1) {
                    VipStatReporter.reportEventWithList(275593, paramsArray);
                } else if (mListener.getType() == 3) {
                    VipStatReporter.reportEventWithList(84410, paramsArray);
                }
            }
        });

        View close = node.findViewById(R.id.closeButton);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onCancel();
                CouponListDialog.this.dismiss();
            }
        });

        super.setContentView(node);
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        // Bring the host activity back to the front
        Intent intent = new Intent(mContext, mContext.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mContext.startActivity(intent);
    }

    public interface CouponSelectListener {
        void onSelect(Coupon entry);
        void onCancel();
        int getType();
        String getSourceId();
        String getExtra();
    }

}
