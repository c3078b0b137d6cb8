/*
 * ListView adapter that shows parallel lists of names and phone numbers, one row per name. Each
 * row is inflated from preview_item and reused through a ViewHolder. setData replaces both lists
 * and refreshes the view; until it is called, the adapter reports zero rows.
 */
package com.tencent.belnonor.ui.packcontact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.belnonor.R;

import java.util.List;

public class ContactPreviewAdapter
    extends BaseAdapter
{

    public ContactPreviewAdapter( Context context )
    {
        this.context = context;
    }

    /**
     * Both lists are stored by reference. numbers needs at least as many entries as names, because
     * getView reads numbers at every row index.
     */
    public void setData( List names, List numbers )
    {
        this.names = names;
        this.numbers = numbers;
        notifyDataSetChanged();
    }

    public int getCount()
    {
        // The row count follows names only, and a null names list counts as zero rows.
        return names != null ? names.size() : 0;
    }

    public Object getItem( int i )
    {
        // Positions past the end, or any position before setData, give null instead of throwing.
        if ( names != null && i < names.size() )
            return names.get( i );
        else
            return null;
    }

    public long getItemId( int i )
    {
        // The position doubles as the id, so ids refer to positions rather than to particular
        // entries after setData.
        return (long) i;
    }

    public View getView( int position, View convertView, ViewGroup parent )
    {
        ViewHolder holder;
        // The first use of a row inflates the layout and caches its two TextViews in the view's
        // tag. Recycled rows reuse the cached holder and skip findViewById.
        if ( convertView == null )
        {
            convertView = LayoutInflater.from( context ).inflate( R.layout.preview_item, null );
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById( R.id.preview_text_name );
            holder.numberView = (TextView) convertView.findViewById( R.id.preview_text_number );
            convertView.setTag( holder );
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameView.setText( (String) getItem( position ) );
        holder.numberView.setText( (String) numbers.get( position ) );
        return convertView;
    }

    private List names;
    private List numbers;
    private Context context;

    static class ViewHolder {

        private TextView nameView;
        private TextView numberView;

    }
}
