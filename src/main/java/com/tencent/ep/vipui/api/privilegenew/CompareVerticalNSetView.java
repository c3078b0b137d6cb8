/*
 * Lists up to four rights of a PrivilegeSet as rows of PrivilegeRightTagView in a
 * ListViewForScrollView, as the right-hand view of an AbstractPrivilegeBannerView. createRightView
 * builds the list, and bind, which needs it, chooses the rows and routes a tapped row to the
 * listener with the set and that row's right. ListAdapter2 recycles rows through a ViewHolder kept
 * in each row's tag.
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

import androidx.annotation.Nullable;

import com.tencent.ep.vip.api.privilegenew.PrivilegeRight;
import com.tencent.ep.vip.api.privilegenew.PrivilegeSet;
import com.tencent.belnonor.ui.components.ListViewForScrollView;

import app.vip.VipManager;

import com.tencent.belnonor.R;

import vip.AbstractPrivilegeBannerView;
import vip.PrivilegeRightTagView;

import java.util.ArrayList;
import java.util.List;

public class CompareVerticalNSetView extends AbstractPrivilegeBannerView {
    public static final String TAG = "VIP-" + CompareVerticalNSetView.class.getSimpleName();

    private ListViewForScrollView listView;

    public CompareVerticalNSetView(Context context) {
        super(context);

        init(context);
    }

    public CompareVerticalNSetView(Context context, @Nullable AttributeSet
            attrs) {
        super(context, attrs);

        init(context);
    }

    public CompareVerticalNSetView(Context context, @Nullable AttributeSet attrs, int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {

    }

    @Override
    protected View createRightView() {
        listView = new ListViewForScrollView(context2);

        // A transparent selector and zero divider height, so rows show no press highlight and no
        // lines between them.
        listView.setSelector(new ColorDrawable(Color.parseColor("#00000000")));
        listView.setDividerHeight(0);
        listView.setCacheColorHint (VipManager.getInstance().getAppContext().getResources().getColor(R.color.listCacheColor));

        return listView;
    }

    @Override
    public void bind(final PrivilegeSet privilegeSet, final PrivilegeClickListener listener) {
        super.bind(privilegeSet, listener);

        // At least one right is needed; a null or empty list hides the banner.
        if (privilegeSet.rights == null || privilegeSet.rights.size() < 1) {
            setVisibility(GONE);
            return;
        }
        ListAdapter2 adapter;
        // Caps the rows at four: six rights give four rows via subList(0, 4), while two rights are
        // used as is and give two rows.
        if ( privilegeSet.rights.size() > 4){
            adapter = new ListAdapter2(context2, privilegeSet.rights.subList(0,4));
        }else {
            adapter = new ListAdapter2(context2, privilegeSet.rights);
        }

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions start at 0 in both cases above, so position indexes rights
                // directly.
                listener.onRightClick(privilegeSet, privilegeSet.rights.get(position));
            }
        });
    }

    public class ListAdapter2 extends BaseAdapter {
        private Context context;
        private List<PrivilegeRight> items = new ArrayList<PrivilegeRight>();

        public ListAdapter2(Context context, List<PrivilegeRight> items) {
            this.context = context;
            this.items = items;
        }
        public int getCount() {
            return items.size();
        }

        /**
         * getItem gives null and getItemId 0 for every row; the click handler reads rights by
         * position instead.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * A new PrivilegeRightTagView is made only when no recycled row is offered, with its
         * holder stored in the tag; otherwise the holder comes back from the tag, and the row is
         * then rebound to the right at this position.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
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
