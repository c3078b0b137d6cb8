/*
 * Shows a centered dialog after a payment, with a privilege grid and close and action buttons, and
 * logs stat events for payments whose source type is 2. onCreate sets up the window and grid and
 * wires both buttons to dismiss. It then posts a task to the DataRefreshEvent service that loads
 * and sorts the privilege config, flattens every app model's privileges and keeps at most eight.
 * That task sets the adapter through MainThread2. onShow logs the display event and the action
 * button logs a click event, both built from the same PayResult, which must be non-null.
 */
package com.tencent.ep.vipui.api.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;

import app.privilege.AppModel;
import app.privilege.PrivilegeConfig;
import app.privilege.PrivilegeConfigLoader;

import app.view.PayResult;

import app.vip.VipManager;
import app.vip.VipStatReporter;

import uilib.components.QBaseDialog;
import com.tencent.ep.vipui.impl.vipcenterpage.PrivilegeListAdapter;
import com.tencent.ep.vipui.impl.vipcenterpage.VipCenterPresenter;

import service.ServiceLocator;

import services.DataRefreshEvent;

import util.DensityUtil;

import com.tencent.belnonor.R;

import app.util4.MainThread2;

import java.util.ArrayList;
import java.util.List;

public class PaySuccessDialog extends QBaseDialog {
    private GridView mGridView;
    private PrivilegeListAdapter mAdapter;

    protected Activity mContext;
    private PayResult mPayRespone;

    public PaySuccessDialog(Activity context, PayResult response) {
        super(context);
        mContext = context;
        mPayRespone = response;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        // Left and right take the converted 0dp inset, top and bottom are zero, and the layout
        // below is set to full width.
        int padding = DensityUtil.dip2px(mContext,0);
        window.getDecorView().setPadding(padding,0,padding,0);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LayoutInflater inflater = LayoutInflater.from(VipManager.getInstance().getContext(mContext));
        View node = inflater.inflate(R.layout.paySuccessDialog, null);

        mGridView = (GridView) node.findViewById(R.id.privilegeGrid);
        // A selector with zero alpha hides the grid's press highlight.
        mGridView.setSelector(new ColorDrawable(Color.parseColor("#00000000")));
        mGridView.setCacheColorHint(VipManager.getInstance().getAppContext().getResources().getColor(R.color.cacheColorHint));

        View close = node.findViewById(R.id.closeIcon);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaySuccessDialog.this.dismiss();
            }
        });

        View buttonGroup = node.findViewById(R.id.actionButton);
        buttonGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaySuccessDialog.this.dismiss();

                // Only source type 2 is reported. The first coupon's code id is appended when the
                // list is non-empty, so the parameters hold one or two items.
                if (mPayRespone.sourceType == 2) {
                    ArrayList<String> params = new ArrayList<>();
                    params.add(mPayRespone.sourceId);
                    if (null != mPayRespone.coupons && mPayRespone.coupons.size() > 0) {
                        params.add(mPayRespone.coupons.get(0).codeId);
                    }
                    VipStatReporter.reportEventWithList(276352, params);
                }
            }
        });

        super.setContentView(node);

        // Load the privilege list in the background and show at most 8 entries
        ServiceLocator.get(DataRefreshEvent.class).post(new Runnable() {
            @Override
            public void run() {
                PrivilegeConfig config =
                        PrivilegeConfigLoader.loadConfig(80003);
                VipCenterPresenter.sortPacks(config);
                if (null != config){
                    // Privileges from every app model are appended in the config's sorted order
                    // before the cap is applied.
                    List privilegeEntries = new ArrayList<>();
                    for (AppModel model : config.appModels) {
                        privilegeEntries.addAll(model.privileges);
                    }
                    if (privilegeEntries.size() > 0) {
                        // subList(0, 8) keeps the first eight: 11 entries show 8, and 5 entries
                        // show all 5. An empty list leaves the grid without an adapter.
                        mAdapter = new PrivilegeListAdapter(mContext, privilegeEntries.size() >= 8 ? privilegeEntries.subList(0, 8) : privilegeEntries);
                        // The adapter is built inside the posted task, but the grid is touched
                        // only inside MainThread2.post.
                        MainThread2.post(new Runnable() {
                            @Override
                            public void run() {
                                mGridView.setAdapter(mAdapter);
                            }
                        });
                    }
                }
            }
        }, "update");
    }

    @Override
    protected void onShow() {
        super.onShow();

        // Uses the same condition and parameters as the action button's report, but sends a
        // different event id.
        if (mPayRespone.sourceType == 2) {
            ArrayList<String> params = new ArrayList<>();
            params.add(mPayRespone.sourceId);
            if (null != mPayRespone.coupons && mPayRespone.coupons.size() > 0) {
                params.add(mPayRespone.coupons.get(0).codeId);
            }
            VipStatReporter.reportEventWithList(276351, params);
        }
    }
}
