/*
 * Shows a list of coupon records as cards, each with a validity date and either a remaining count
 * or a number of days. A tap goes straight to the contact export screen, or for members through a
 * confirmation dialog first. The constructor starts an asynchronous storage refresh whose callback
 * sets the membership flag. Click handlers read that flag only when tapped, so a refresh that
 * finishes after binding still decides the route.
 */
package com.tencent.belnonor.apps.importandexport.contactexport;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.dialog.DialogManager;

import app.util4.CollectionUtils;
import coupon.CouponRecord;
import com.tencent.qqpim.apps.importandexport.contactexport.ContactExportActivity;
import app.report2.SoftUseUploadController;
import file.FileVipReporter;
import storage.StorageInfo;
import storage.StorageManager2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ContactExportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    /**
     * False until the refresh started in loadVipStatus delivers a result; it is written from that
     * callback and read on each tap.
     */
    boolean isVip;

    class ContactExportViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView daysNumView;
        TextView daysUnitView;
        TextView titleView;
        TextView outTimeView;
        TextView restTimesView;

        public ContactExportViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            daysNumView = itemView.findViewById(R.id.tv_days_num);
            daysUnitView = itemView.findViewById(R.id.tv_days_end);
            titleView = itemView.findViewById(R.id.tv_mycoupon_title);
            outTimeView = itemView.findViewById(R.id.tv_out_time_date);
            restTimesView = itemView.findViewById(R.id.tv_rest_tiems);
        }
    }

    List<CouponRecord> items;

    public ContactExportAdapter(Context context,List<CouponRecord> items){
        this.items = items;
        this.context = context;
        loadVipStatus();
    }

    private void loadVipStatus() {
        StorageManager2.getInstance().refreshStorageInfo(new StorageManager2.StorageCallback() {
            @Override
            public void result(StorageInfo storageInfo) {
                if (storageInfo != null){
                    FileVipReporter.reportVipState(storageInfo);
                    // Any nonzero level counts as a member; a null result skips both the report
                    // and this update, leaving the flag as it was.
                    isVip = storageInfo.vipLevel.toInt() != 0;
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_mycoupon_item, parent, false);
        return new ContactExportViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ContactExportViewHolder vHolder = (ContactExportViewHolder) holder;
        //设置过期时间
        long time = items.get(position).startTime;
        // startTime holds seconds, so it is multiplied by 1000 to get the milliseconds formatDate
        // expects before the label text is built.
        String dateStr = "有效期至 ：" +  formatDate(time*1000L);
        //设置次数或天数
        int type = items.get(position).scope;
        // Scope 2 shows expireTime as a count with the unit 次 and reveals the rest-times label;
        // scope 1 shows days and hides that label. Any other scope leaves these three views as
        // they were.
        if (type == 2){
            String restTimesStr = String.valueOf(items.get(position).expireTime);
            vHolder.daysNumView.setText(restTimesStr);
            vHolder.daysUnitView.setText("次");
            vHolder.restTimesView.setVisibility(View.VISIBLE);
        }else if (type == 1){
            long usedTime = 86400;//天
            // endTime is taken as seconds, divided by 86400 with integer division, then one is
            // added, so a partial day counts as a whole one: 90000 gives 1 + 1 = 2 days and 0
            // gives 1 day.
            int daysNum = (int) (items.get(position).endTime / usedTime) + 1;
            String daysNumStr = String.valueOf(daysNum);
            vHolder.daysNumView.setText(daysNumStr);
            vHolder.daysUnitView.setText("天");
            vHolder.restTimesView.setVisibility(View.GONE);
        }
        vHolder.outTimeView.setText(dateStr);

        // The listener is set again on every bind and reads isVip when tapped, not when bound.
        vHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isVip){
                    showVipDialog();
                }else {
                    // Non-members report the same counter as the dialog's positive button and open
                    // the export screen directly.
                    SoftUseUploadController.reportCount(36995, false);
                    ContactExportActivity.jumpToMe(context);
                }
            }
        });
    }

    private void showVipDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(context, ContactExportAdapter.class);
        builder.setMessage("你当前是会员，可直接使用联系人导出功能")
                .setTitle("提示")
                .setPositiveButton("去使用", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SoftUseUploadController.reportCount(36995, false);
                        ContactExportActivity.jumpToMe(context);
                        dialog.dismiss();
                    }
                }).setNegativeButton("暂不使用", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create(2);
        // Being cancelable, the back key closes the dialog without reporting or navigating.
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    public int getItemCount() {
        // An empty list reports zero items, so nothing is bound.
        if (CollectionUtils.isCollectionEmpty(items)){
            return 0;
        }
        return items.size();
    }

    /**
     * date is in milliseconds since the epoch; a new formatter is built on each call and uses the
     * default locale and time zone, giving year-month-day text with zero-padded month and day.
     */
    public static String formatDate(long date){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        //将时间戳转化成自定义格式时间
        return simpleDateFormat.format(new Date(date));
    }

}
