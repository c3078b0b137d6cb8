/*
 * Shows SIM contacts read-only, each row displaying a ContactEntry's name and number. setSims
 * stores the list without refreshing. isEnabled returns false for every position, so rows neither
 * take clicks nor show selection.
 */
package com.tencent.belnonor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.sdk.apps.sim.ContactEntry;

import java.util.List;

public class SimContactAdapter extends BaseAdapter
{
    
    private List<ContactEntry> sims = null;
    
    private Context context = null;
    
    public SimContactAdapter(Context context)
    {
        this.context = context;
    }
    
    public void setSims(List<ContactEntry> sims)
    {
        // Only the reference is stored; no notifyDataSetChanged is called here.
        this.sims = sims;
    }
    
    @Override
    public int getCount()
    {
        return sims == null ? 0 : sims.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        // The position goes straight to List.get with no range check.
        return sims == null ? null : sims.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public boolean isEnabled(int position)
    {
        // Returning false here keeps every row from being clicked or highlighted.
        return false;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        
        // A recycled row is rewritten in place with the new entry's name and number.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sim_contact, null);
        }
        
        ContactEntry entry = (ContactEntry) getItem(position);
        TextView tv_name = (TextView) convertView.findViewById(R.id.textview_sim_name);
        TextView tv_num = (TextView) convertView.findViewById(R.id.textview_sim_num);
        if (entry != null)
        {
            tv_name.setText(entry.getName());
            tv_num.setText(entry.getNumber());
        }
        
        return convertView;
    }
    
}
