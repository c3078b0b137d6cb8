/*
 * Shows the first four rights of a PrivilegeSet as a two-column grid of PrivilegeRightTagView
 * cells, as the right-hand view of an AbstractPrivilegeBannerView. createRightView builds the
 * GridView and bind fills it, so bind needs createRightView to have run first. Cells are recycled
 * through a ViewHolder stored in each view's tag, and a tapped cell is passed to the listener
 * together with the set.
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

import app.vip.VipManager;

import com.tencent.belnonor.R;

import vip.AbstractPrivilegeBannerView;
import vip.PrivilegeRightTagView;

import java.util.ArrayList;
import java.util.List;

public class CompareGridFourSetView extends AbstractPrivilegeBannerView {
    public static final String TAG = "VIP-" + CompareGridFourSetView.class.getSimpleName();

    private GridView gridView;

    public CompareGridFourSetView(Context context) {
        super(context);

        init(context);
    }

    public CompareGridFourSetView(Context context, @Nullable AttributeSet
            attrs) {
        super(context, attrs);

        init(context);
    }

    public CompareGridFourSetView(Context context, @Nullable AttributeSet attrs, int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {

    }

    @Override
    protected View createRightView() {
        gridView = new GridView(context2);
        gridView.setPadding(0, 0, DensityUtil.dip2px(context2, 6), 0);
        // A fully transparent selector, so tapped cells show no highlight.
        gridView.setSelector(new ColorDrawable(Color.parseColor("#00000000")));
        // Two columns over four cells gives two rows of two.
        gridView.setNumColumns(2);
        gridView.setCacheColorHint (VipManager.getInstance().getAppContext().getResources().getColor(R.color.listCacheColor));
        return gridView;
    }

    @Override
    public void bind(PrivilegeSet privilegeSet, PrivilegeClickListener listener) {
        super.bind(privilegeSet, listener);

        // A null list or fewer than four rights hides the whole banner instead of showing a
        // partial grid; for example, three rights leave it GONE.
        if (privilegeSet.rights == null || privilegeSet.rights.size() < 4) {
            setVisibility(GONE);
            return;
        }

        // subList(0, 4) keeps the original indices, so grid positions 0 to 3 are the same indices
        // in rights, which the click handler relies on.
        GridAdapter adapter = new GridAdapter(context2, privilegeSet.rights.subList(0, 4));
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onRightClick(privilegeSet, privilegeSet.rights.get(position));
            }
        });
    }

    public class GridAdapter extends BaseAdapter {
        private Context context;
        private List<PrivilegeRight> items = new ArrayList<PrivilegeRight>();

        public GridAdapter(Context context, List<PrivilegeRight> privilegeRights) {
            this.context = context;
            this.items = privilegeRights;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Items are not looked up through the adapter; clicks read rights by position, so getItem
         * gives null and getItemId 0 for every cell.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Creates a PrivilegeRightTagView only when no recycled view is offered, storing its
         * holder in the tag; a recycled view's holder is read back from the tag, and either way
         * the cell is rebound to the right at this position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if ( null == convertView ) {
                holder = new ViewHolder();
                convertView = new PrivilegeRightTagView(context);
                holder.rowView = (PrivilegeRightTagView) convertView;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.rowView.bind(items.get(position));
            return convertView;
        }
    }

    public final class ViewHolder {
        public PrivilegeRightTagView rowView;
    }
}
