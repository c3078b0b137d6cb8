package uilib.components.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import model.ItemData;
import util.ListItemFactory;

/**
 * Shows ItemData rows in a QListView; each row view is the one ListItemFactory picks for the
 * item's class, and a recycled row of the same class is bound again. Items without a click
 * listener get the adapter's one, when it is set.
 */
public class QListAdapter extends BaseAdapter {

    private final Context context;
    private final ItemData.ActionListener listener;
    private final List<Class<?>> types = new ArrayList<Class<?>>();
    private List<ItemData> data = new ArrayList<ItemData>();

    public QListAdapter(Context context, List<ItemData> data, ItemData.ActionListener listener) {
        this.context = context;
        this.listener = listener;
        if (data != null) {
            setData(data);
        }
    }

    public void setData(List<ItemData> data) {
        this.data = data != null ? data : new ArrayList<ItemData>();
        for (ItemData item : this.data) {
            if (!types.contains(item.getClass())) {
                types.add(item.getClass());
            }
            if (listener != null && item.getClickListener() == null) {
                item.setClickListener(listener);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ItemData getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return Math.max(1, types.size());
    }

    @Override
    public int getItemViewType(int position) {
        return types.indexOf(data.get(position).getClass());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemData item = data.get(position);
        if (convertView == null) {
            return ListItemFactory.createItemView(context, item);
        }
        ListItemFactory.bindItemView(convertView, item);
        return convertView;
    }
}
