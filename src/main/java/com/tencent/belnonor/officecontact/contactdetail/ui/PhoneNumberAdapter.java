/*
 * A RecyclerView adapter shows a contact's phone numbers, one row per number, inflating each row
 * as a PhoneViewHolder and filling its title, number text and call button. When the list is null
 * or empty it still reports one row, drawn as a placeholder with a hidden call button. Taps are
 * sent to a PhoneNumberListener: the call button goes to onItemClick and the number text goes to
 * onNumberClick. updateNumbers replaces the list's contents in place and redraws every row.
 */
package com.tencent.belnonor.officecontact.contactdetail.ui;

import android.app.Activity;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;

import com.tencent.belnonor.R;

/**
 * 电话号码列表adapter
 */
public class PhoneNumberAdapter extends RecyclerView.Adapter {
    private ArrayList<String> numbers;
    private Activity activity;
    private PhoneNumberListener listener;

    public PhoneNumberAdapter(Activity activity, ArrayList<String> numbers, PhoneNumberListener listener) {
        this.activity = activity;
        this.numbers = numbers;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder always returns a PhoneViewHolder.
        bindPhoneItem((PhoneViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @NonNull
    public PhoneViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(activity).inflate(R.layout.phone_number_item, parent, false);
        return new PhoneViewHolder(rootView);
    }

    public void bindPhoneItem(@NonNull PhoneViewHolder holder, int position) {
        // Stores the row index on the item view as an Integer tag.
        holder.rootView.setTag(Integer.valueOf(position));
        // The stroke width plus FILL_AND_STROKE style thickens the number's glyphs slightly,
        // giving a semi-bold look.
        TextPaint paint = holder.numberView.getPaint();
        paint.setStrokeWidth(0.8f);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        if (isNumberListEmpty()) {
            holder.callButton.setVisibility(View.INVISIBLE);
            // 电话
            holder.titleView.setText("电话");
            //补位文字
            holder.numberView.setText("暂无号码");
            holder.numberView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onNumberClick("");
                    }
                }
            });
            // Returns early so the placeholder row gets no call listener and no real number.
            return;
        }
        holder.callButton.setVisibility(View.VISIBLE);
        // With a null listener no click handlers are set on real rows, so taps do nothing.
        if (listener != null) {
            holder.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(numbers.get(position));
                }
            });

            holder.numberView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onNumberClick(numbers.get(position));
                }
            });
        }
        // 电话
        holder.titleView.setText("电话" + (numbers.size() > 1 ? (position + 1) : ""));
        String number = numbers.get(position);
        if (!StringUtil.isBlank(number)) {
            // Long numbers are cut to 22 characters plus "...": a 30-character number is shown as
            // 25 characters.
            if (number.length() > 24) {
                number = number.substring(0, 22) + "...";
            }
        }
        holder.numberView.setText(number);
    }

    /**
     * 电话列表是否为空
     */
    private boolean isNumberListEmpty() {
        return numbers == null || numbers.isEmpty();
    }

    @Override
    public int getItemCount() {
        // An empty or null list still yields one row so the placeholder can be drawn.
        return isNumberListEmpty() ? 1 : numbers.size();
    }

    /**
     * Copies into the existing list instead of replacing the reference, then redraws all rows.
     */
    public void updateNumbers(ArrayList<String> numbers) {
        this.numbers.clear();
        this.numbers.addAll(numbers);
        notifyDataSetChanged();
    }

    /**
     * 点击回调
     */
    public interface PhoneNumberListener {
        /**
         * Called from the call button with the row's number.
         */
        void onItemClick(String number);

        /**
         * Called from the number text; the placeholder row passes an empty string.
         */
        void onNumberClick(String number);
    }
}
