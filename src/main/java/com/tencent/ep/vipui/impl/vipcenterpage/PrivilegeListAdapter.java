/*
 * A ListView adapter that shows each PrivilegeModel of the given list in a PrivilegeItemView. It
 * recycles row views through a ViewHolder kept in the view's tag.
 */
package com.tencent.ep.vipui.impl.vipcenterpage;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.privilege.PrivilegeModel;

import java.util.ArrayList;
import java.util.List;

public class PrivilegeListAdapter extends BaseAdapter {

    private List<PrivilegeModel> items = new ArrayList<>();
    private Activity activity;

    public PrivilegeListAdapter(Activity activity, List<PrivilegeModel> list) {
        this.activity = activity;
        // The caller's list is kept by reference, replacing the initial empty list; getCount and
        // getView read it directly.
        items = list;
    }

    @Override
    public int getCount() {
        return items.size();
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
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder vh;

        // A row is created only when none is being recycled; either way it is bound again to the
        // item at position.
        if (view == null) {
            PrivilegeItemView cardView = new PrivilegeItemView(activity);
            view = cardView;
            vh = new ViewHolder();
            vh.cardView = cardView;
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        vh.cardView.bindBenefit(items.get(position));

        return view;
    }

    public final class ViewHolder {
        public PrivilegeItemView cardView;
    }

}
