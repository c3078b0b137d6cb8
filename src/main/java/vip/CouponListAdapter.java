package vip;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.coupon.Coupon;
import app.vip.VipManager;
import com.tencent.belnonor.R;
import com.tencent.ep.vipui.api.view.CouponListDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * List adapter of the coupon dialog. One row per coupon; tapping a row checks it, tapping the
 * checked row again clears the check. getCheckedPosition is -1 while nothing is checked.
 */
public class CouponListAdapter extends BaseAdapter {
    private Activity context;
    private List<Coupon> coupons;
    private CouponListDialog.CouponSelectListener listener;
    private int checkedPosition = -1;

    public CouponListAdapter(Activity context, List<Coupon> coupons,
                             CouponListDialog.CouponSelectListener listener) {
        this.context = context;
        this.coupons = coupons == null ? new ArrayList<Coupon>() : coupons;
        this.listener = listener;
    }

    /**
     * A position outside the list clears the check.
     */
    public void setCheckedPosition(int position) {
        if (position < 0 || position >= coupons.size()) {
            checkedPosition = -1;
        } else {
            checkedPosition = position;
        }
        notifyDataSetChanged();
    }

    public int getCheckedPosition() {
        return checkedPosition;
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(VipManager.getInstance().getContext(context))
                    .inflate(R.layout.coupon_list_item, parent, false);
            holder = new ViewHolder();
            holder.amount = convertView.findViewById(R.id.coupon_amount);
            holder.title = convertView.findViewById(R.id.coupon_title);
            holder.condition = convertView.findViewById(R.id.coupon_condition);
            holder.expire = convertView.findViewById(R.id.coupon_expire);
            holder.check = convertView.findViewById(R.id.coupon_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Coupon coupon = coupons.get(position);
        if (coupon != null) {
            DecimalFormat format = new DecimalFormat("0.##");
            holder.amount.setText("¥" + format.format(coupon.amount));
            holder.title.setText(coupon.title);
            // A least price of 0 means the coupon has no minimum order.
            if (coupon.leastPrice > 0) {
                holder.condition.setText("满" + format.format(coupon.leastPrice) + "元可用");
            } else {
                holder.condition.setText("无门槛");
            }
            if (coupon.endTime > 0) {
                holder.expire.setVisibility(View.VISIBLE);
                holder.expire.setText("有效期至" + DateFormatter.formatDate(coupon.endTime));
            } else {
                holder.expire.setVisibility(View.GONE);
            }
        }
        holder.check.setSelected(position == checkedPosition);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkedPosition == position) {
                    checkedPosition = -1;
                } else {
                    checkedPosition = position;
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView amount;
        TextView title;
        TextView condition;
        TextView expire;
        ImageView check;
    }
}
