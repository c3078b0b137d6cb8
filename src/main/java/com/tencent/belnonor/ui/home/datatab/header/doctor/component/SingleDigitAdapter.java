/*
 * Supplies a ListView with an endless column of single strings. The reported count is
 * Integer.MAX_VALUE, and each position wraps onto the digit list by modulo, so scrolling never
 * reaches an end. Rows are inflated once from one of two layouts and are then reused through a
 * ViewHolder kept in the view's tag.
 */
package com.tencent.belnonor.ui.home.datatab.header.doctor.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.ColorRes;

import com.tencent.belnonor.R;

import java.util.List;

public class SingleDigitAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<String> digits;
    private Context context;
    private int layoutType;

    private @ColorRes int textColor;

    public SingleDigitAdapter(Context context, List<String> digits, int layoutType) {
        this.context = context;
        this.digits = digits;
        this.inflater = LayoutInflater.from(context);
        this.layoutType = layoutType;
    }

    public void setTextColor(@ColorRes int textColor) {
        this.textColor = textColor;
    }

    @Override
    public Object getItem(int position) {
        // Requires a non-empty list, since position % 0 throws ArithmeticException. With ten
        // entries, position 23 maps to index 3.
        return digits.get(position % digits.size());
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public long getItemId(int position) {
        return position % digits.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Layout type 1 selects the alternative row layout; every other value uses the default
            // one.
            if (layoutType != 1) {
                convertView = inflater.inflate(R.layout.singledigit_adapter_list_layout, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.singledigit_adapter_list_layout_for_doctor_activity, parent, false);
            }
            holder.textView = (TextView) convertView.findViewById(R.id.adapter_list_layout_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Bold and text are set on every bind, so a recycled row shows the entry for its new
        // position.
        holder.textView.getPaint().setFakeBoldText(true);
        holder.textView.setText(digits.get(position % digits.size()));
        return convertView;
    }


    public static class ViewHolder {
        TextView textView;
    }
}
