package com.tencent.belnonor.ui.privacysetting.gamesensitive;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tencent.belnonor.R;

import java.util.List;

/**
 * The rows of the game sensitive-information settings: the package and a toggle showing whether
 * it is checked; a tap on the toggle goes to the toggle listener.
 */
public class SensitiveItemAdapter extends BaseAdapter {

    public interface OnToggleListener {
        void onToggle(SensitiveItem item);
    }

    private final List<SensitiveItem> items;
    private final Context context;
    private OnToggleListener listener;

    public SensitiveItemAdapter(List<SensitiveItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setOnToggleListener(OnToggleListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SensitiveItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_game_sensitive, parent, false);
        }
        final SensitiveItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.sensitive_package)).setText(item.packageName);
        ToggleButton toggle = convertView.findViewById(R.id.sensitive_toggle);
        toggle.setChecked(item.checked);
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onToggle(item);
                }
            }
        });
        return convertView;
    }
}
