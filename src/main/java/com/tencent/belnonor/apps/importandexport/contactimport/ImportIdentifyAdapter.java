/*
 * Shows a spreadsheet read from a local file as a grid, so the user can tag each column with a
 * contact field. data is held column by column. The constructor flattens it row by row into items,
 * after a first row of placeholder titles, one per column. Header cells show a translated tag and
 * report taps through ItemChooseListener. updateItem and clearDuplicateItem change header tags,
 * and getEditedData rebuilds the tagged columns under those tags.
 */
package com.tencent.belnonor.apps.importandexport.contactimport;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;

import app.util4.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件导入列识别适配器
 */
public class ImportIdentifyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // 第一行联系人信息
    // 下面为联系人集合
    private List<String> items = null;

    // 原数据 不包含添加的首行
    private List<List<String>> data;

    // 显示列数
    private int columnCount;

    /**
     * The row count is taken from column 0, so data must have at least columnCount columns, none
     * shorter than column 0. With columns a and b of 3 rows each, items becomes two placeholders
     * followed by a0 b0 a1 b1 a2 b2.
     */
    public ImportIdentifyAdapter(List<List<String>> data, int columnCount) {
        this.items = new ArrayList<>();
        this.data = data;
        this.columnCount = columnCount;
        // Inserting the same placeholder at index 0 columnCount times fills the header row.
        for (int i = 0; i < this.columnCount; i++) {
            items.add(POS_INIT, TITLE_INIT);
        }
        for (int j = 0; j < data.get(0).size(); j++) {
            for (int i = 0; i < this.columnCount; i++) {
                items.add(data.get(i).get(j));
            }

        }
    }

    /**
     * 返回选择后的数据
     */
    public List<List<String>> getEditedData() {
        List<List<String>> resultList = new ArrayList<>();
        // Header cell j holds the tag of column j. Columns still showing the placeholder are
        // skipped, so tagging two of five columns gives two lists.
        for (int j = 0; j < data.size() && j < columnCount; j++) {
            if (TITLE_INIT.equals(items.get(j))) {
                continue;
            }
            List<String> list = new ArrayList<>();
            list.add(items.get(j));
            // The sheet's first row is its header, under the tag the user gave its column.
            list.addAll(data.get(j).subList(1, data.get(j).size()));
            resultList.add(list);
        }
        return resultList;
    }

    /**
     * Payload 100 sends the rebind through the payload branch of onBindViewHolder, which refreshes
     * the title text.
     */
    public void updateItem(int pos, String title) {
        items.set(pos, title);
        this.notifyItemChanged(pos, 100);
    }

    /**
     * Checks only positions before pos, and resets at most the first one carrying the same tag
     * back to the placeholder.
     */
    public void clearDuplicateItem(int pos, String title) {
        for (int i = 0; i < pos; i++) {
            if (items.get(i).equals(title)) {
                items.set(i, TITLE_INIT);
                this.notifyItemChanged(i, 100);
                break;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_identify_file_item, parent, false);
        return new IdentifyViewHolder(view);
    }

    /**
     * The base call binds the holder in full. After that, an empty payload list binds it in full
     * again, while a non-empty one, such as 100, resets the title through translateLabel.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        if (CollectionUtils.isCollectionEmpty(payloads)) {
            onBindViewHolder(holder, position);
        } else {
            IdentifyViewHolder viewHolder = (IdentifyViewHolder) holder;
            viewHolder.titleView.setText(translateLabel(items.get(position)));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final IdentifyViewHolder viewHolder = (IdentifyViewHolder) holder;
        // Positions below columnCount form the header row. Its tap handler reads the holder's
        // current position and forwards it only while that position is still in the header row.
        if (position < columnCount) {
            viewHolder.titleView.setText(translateLabel(items.get(position)));
            viewHolder.chooseIcon.setVisibility(View.VISIBLE);
            viewHolder.titleView.setTextColor(viewHolder.titleView.getResources().getColor(R.color.white));
            viewHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.5f);
            viewHolder.rootView.setBackgroundResource(R.color.bg_contact_identify_excel);
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int pos = viewHolder.getAdapterPosition();
                        if (pos < columnCount) {
                            listener.onItemChoose(pos);
                        }
                    }
                }
            });
        } else if (position < items.size()) {
            viewHolder.titleView.setText(items.get(position));
            viewHolder.titleView.setTextColor(viewHolder.titleView.getResources().getColor(R.color.black));
            viewHolder.chooseIcon.setVisibility(View.GONE);
            viewHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.5f);
            viewHolder.rootView.setBackgroundResource(R.color.white);
        }
    }

    /**
     * The first matching prefix wins, and replace keeps whatever follows it, so homeMobile
     * followed by "2" shows as 手机2. Text with no known prefix maps to the placeholder.
     */
    private String translateLabel(String origin) {
        // 中文汉字的语言转换
        if (origin.startsWith(ContactImportHelper.birthday)) {
            return origin.replace(ContactImportHelper.birthday, "生日");
        } else if (origin.startsWith(ContactImportHelper.company)) {
            return origin.replace(ContactImportHelper.company, "公司");
        } else if (origin.startsWith(ContactImportHelper.homeMobile)) {
            return origin.replace(ContactImportHelper.homeMobile, "手机");
        } else if (origin.startsWith(ContactImportHelper.firstName)) {
            return origin.replace(ContactImportHelper.firstName, "姓名");
        } else if (origin.startsWith(ContactImportHelper.homePhone)) {
            return origin.replace(ContactImportHelper.homePhone, "电话号码");
        } else if (origin.startsWith(ContactImportHelper.email)) {
            return origin.replace(ContactImportHelper.email, "邮箱");
        } else if (origin.startsWith(ContactImportHelper.note)) {
            return origin.replace(ContactImportHelper.note, "其他");
        } else {
            return TITLE_INIT;
        }
    }

    @Override
    public int getItemCount() {
        return Math.min(items.size(), columnCount * 100);
    }

    class IdentifyViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView chooseIcon;
        View rootView;

        public IdentifyViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_excel_title);
            chooseIcon = itemView.findViewById(R.id.iv_identify_choose);
            rootView = itemView;
        }
    }

    public void setItemChooseListener(ItemChooseListener listener) {
        this.listener = listener;
    }

    ItemChooseListener listener;

    public interface ItemChooseListener {
        void onItemChoose(int pos);
    }

    /**
     * Shown for an untagged column, and compared against to find one.
     */
    private static final String TITLE_INIT = "未编辑";

    private static final int POS_INIT = 0;
}
