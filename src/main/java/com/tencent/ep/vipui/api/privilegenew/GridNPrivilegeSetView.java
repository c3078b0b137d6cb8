/*
 * Shows a privilege set as an icon grid of up to eight rights, and hides itself when fewer than
 * two rights exist. init creates one four-column GridView inside the inherited container. bind
 * picks the column count from the number of rights, installs a GridNRightAdapter and forwards cell
 * taps to the PrivilegeClickListener. The adapter trims the rights to eight and gives every cell a
 * PrivilegeView configured with the set's icon URL and a dip2px(40) size.
 */
package com.tencent.ep.vipui.api.privilegenew;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import androidx.annotation.Nullable;

import com.tencent.ep.vip.api.privilegenew.PrivilegeRight;
import com.tencent.ep.vip.api.privilegenew.PrivilegeSet;

import util.DensityUtil;

import com.tencent.belnonor.R;

import app.vip.VipManager;

import vip.PrivilegeSetView;
import vip.PrivilegeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 宫格样式套装，至少2个权益，按权益数决定列数，图标宽为40dp
 */
public class GridNPrivilegeSetView extends PrivilegeSetView {
    public static final String TAG = "VIP-" + GridNPrivilegeSetView.class.getSimpleName();

    private Context context5;

    private GridView gridView;

    public GridNPrivilegeSetView(Context context) {
        super(context);
        init(context);
    }

    public GridNPrivilegeSetView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GridNPrivilegeSetView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        context5 = context;

        setPadding(DensityUtil.dip2px(context5, 12), 0, DensityUtil.dip2px(context5, 12), 0);

        gridView = new GridView(context5);
        gridView.setSelector(new ColorDrawable(Color.parseColor("#00000000")));
        // Four is the starting count; bind changes it only for exactly two or three rights.
        gridView.setNumColumns(4);
        gridView.setCacheColorHint(VipManager.getInstance().getAppContext()
                .getResources().getColor(R.color.listCacheColor));
        container.addView(gridView);
    }

    @Override
    public void bind(final PrivilegeSet privilegeSet, final PrivilegeClickListener listener) {

        super.bind(privilegeSet, listener);

        // A null list or fewer than two rights hides the whole view and leaves the grid without an
        // adapter.
        if (privilegeSet.rights != null && privilegeSet.rights.size() >= 2) {

            // Columns by count: 2 rights give 2 columns and 3 give 3. From 4 to 8 the count
            // already set is kept, which is 4 after init, and more than 8 gives 4. With the
            // adapter's cap of eight, ten rights appear as two rows of four.
            if (privilegeSet.rights.size() == 2) {
                gridView.setNumColumns(2);
            } else if (privilegeSet.rights.size() == 3) {
                gridView.setNumColumns(3);
            } else if (privilegeSet.rights.size() > 8) {
                gridView.setNumColumns(4);
            }

            GridNRightAdapter adapter = new GridNRightAdapter(context5, privilegeSet);
            gridView.setAdapter(adapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position indexes the full rights list. The adapter shows only the first
                    // eight, so positions 0 to 7 point at the same objects.
                    listener.onRightClick(privilegeSet, privilegeSet.rights.get(position));
                }
            });
        } else {
            setVisibility(View.GONE);
        }
    }


    // list

    public class GridNRightAdapter extends BaseAdapter {

        private Context context;
        private PrivilegeSet packSet = null;
        private List<PrivilegeRight> rights = new ArrayList<>();

        public GridNRightAdapter(Context context, PrivilegeSet set) {
            this.context = context;
            // subList is a view of the first eight rights, not a copy. The whole set is kept so
            // that getView can read its iconUrl.
            this.rights = set.rights.size() > 8 ? set.rights.subList(0, 8) : set.rights;
            this.packSet = set;
        }

        @Override
        public int getCount() {
            return rights.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            GridNRightHolder holder;
            // A new PrivilegeView is made only when nothing is recycled; otherwise the holder
            // comes back from the view's tag.
            if (convertView == null) {
                PrivilegeView itemView = new PrivilegeView(context);
                convertView = itemView;
                holder = new GridNRightHolder();
                holder.itemView = itemView;
                convertView.setTag(holder);
            } else {
                holder = (GridNRightHolder) convertView.getTag();
            }

            // A fresh config is built on every call and applied before bindPrivilege. Every cell
            // gets the set-level iconUrl, not one taken from its own right.
            PrivilegeView.ViewConfig config = new PrivilegeView.ViewConfig();
            config.size = DensityUtil.dip2px(context5, 40);
            config.iconUrl = packSet.iconUrl;
            holder.itemView.applyConfig(config);
            holder.itemView.bindPrivilege(rights.get(position));

            return convertView;
        }
    }

    /**
     * Holds the cell view so that a recycled convertView leads straight to it.
     */
    public final class GridNRightHolder {
        public PrivilegeView itemView;
    }

}
