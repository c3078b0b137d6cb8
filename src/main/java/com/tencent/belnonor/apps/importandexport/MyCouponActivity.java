/*
 * Screen that lists the user's coupons. initData sets the layout, binds the views, sets the status
 * bar mode, and then requests the coupon list. Both callbacks switch to the main thread before
 * touching views. On success, records of one coupon kind are dropped and the rest are shown
 * through a ContactExportAdapter. An empty response or an error shows the empty-state text
 * instead.
 */
package com.tencent.belnonor.apps.importandexport;

import app.ui.util.StatusBarUtil;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.importandexport.contactexport.ContactExportAdapter;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;

import java.util.ArrayList;

import app.util4.CollectionUtils;
import app.util4.MainThread2;

import coupon.CouponListResponse;
import coupon.CouponProtocol;
import coupon.CouponRecord;

public class MyCouponActivity extends PimBaseActivity implements View.OnClickListener {
    /**
     * 页面头部
     */
    private RelativeLayout topBar;
    private ImageView backButton;
    private TextView titleView;
    private RecyclerView couponList;
    private TextView emptyView;
    /**
     * A new adapter is created and set on each successful response.
     */
    ContactExportAdapter adapter;

    public static void jumpToMe(Context context) {
        Intent intent = new Intent(context, MyCouponActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        // The layout must be set before the views are looked up, otherwise findViewById finds
        // nothing.
        setContentView(R.layout.layout_my_coupon);
        readJumpFromIntent();
        if (Build.VERSION.SDK_INT >= 11) {
            StatusBarUtil.setStatusBarMode(MyCouponActivity.this, true);
        }
        // The request starts only after the views are bound, because both callbacks use couponList
        // and emptyView.
        jumpToBackUriIfNeeded();
    }

    /**
     * Only binds views and wires the back button; it does not read the intent.
     */
    private void readJumpFromIntent() {
        topBar = (RelativeLayout) findViewById(R.id.contact_mycoupon_top_bar);
        backButton = (ImageView) findViewById(R.id.iv_contact_coupon_back);
        titleView = (TextView) findViewById(R.id.iv_contact_coupon_title);
        couponList = (RecyclerView) findViewById(R.id.my_coupon_list);
        emptyView = (TextView) findViewById(R.id.tv_empty_coupon);
        backButton.setOnClickListener(this);
    }

    private void jumpToBackUriIfNeeded() {
        CouponProtocol.getCouponList(new CouponProtocol.CouponListCallback() {
            @Override
            public void onSuccess(final CouponListResponse response) {
                // Views are changed only inside runOnMainThread, whichever thread delivers the
                // callback.
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<CouponRecord> orignalRecords = response.records;
                        ArrayList <CouponRecord> finalrecords = new ArrayList<CouponRecord>();
                        // If the response has records but all of them are filtered out, an empty
                        // adapter is set and the empty view stays hidden.
                        if (CollectionUtils.isCollectionEmpty(orignalRecords)) {
                            showEmptyView();
                        } else {
                            for (int i = 0; i < response.records.size(); i++) {
                                // Records with couponKind 120001 are left out of the displayed
                                // list.
                                if (response.records.get(i).couponKind != 120001) {
                                    finalrecords.add(response.records.get(i));
                                }
                            }
                            couponList.setLayoutManager(new LinearLayoutManager(MyCouponActivity.this));
                            adapter = new ContactExportAdapter(MyCouponActivity.this, finalrecords);
                            couponList.setAdapter(adapter);
                        }
                    }
                });
            }

            @Override
            public void onError(int i) {
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        showEmptyView();
                    }
                });
            }
        });
    }

    private void showEmptyView( ) {
        // Only makes the view visible; nothing in this screen hides it again.
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_contact_coupon_back) {
            finish();
        }
    }

    @Override
    protected void onUIInitFinished() {
    }

    /**
     * Left empty, so this screen applies no status-bar colour; initData sets the status bar mode
     * instead.
     */
    @Override
    protected void applyStatusBarColor(){
    }
}
