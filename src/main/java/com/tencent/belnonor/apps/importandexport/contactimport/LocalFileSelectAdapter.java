/*
 * Lists local files as rows with an icon, name, date and source, and lets the user pick one at a
 * time. The pick is held as an adapter position in selectedPosition. Tapping a row or its checkbox
 * updates it, posts a full refresh, and reports the selection state and the picked path to two
 * optional listeners. getSelectedFilePath reads the path back from that same position.
 */
package com.tencent.belnonor.apps.importandexport.contactimport;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.filescanner.LocalFileInfo;

import app.util4.CollectionUtils;
import fileicon.FileIconHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 本地文件选择适配器
 */
public class LocalFileSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<LocalFileInfo> files;
    class LocalFileViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        View rootView;
        TextView titleView;
        TextView timeView;
        TextView sourceView;
        CheckBox checkBox;

        public LocalFileViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            iconView = rootView.findViewById(R.id.iv_contact_select_icon);
            titleView = rootView.findViewById(R.id.tv_contact_select_title);
            timeView = rootView.findViewById(R.id.tv_contact_select_time);
            sourceView = rootView.findViewById(R.id.tv_contact_select_from);
            checkBox = rootView.findViewById(R.id.contact_select_checked);
        }
    }

    public LocalFileSelectAdapter(List<LocalFileInfo> files) {
        this.files = files;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_local_file_select_item, parent, false);
        return new LocalFileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final LocalFileInfo info = files.get(position);
        long time = info.time;

        // Formats the file time, in epoch milliseconds, as a day-level date using the default
        // locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        String timeFormat = simpleDateFormat.format(new Date(time));
        String sourceFormat = getSourceName(info.from);
        final LocalFileViewHolder viewHolder = (LocalFileViewHolder) holder;

        FileIconHelper.setFileIcon(viewHolder.iconView,info.name);
        viewHolder.titleView.setText(info.name);
        viewHolder.sourceView.setText(sourceFormat);
        viewHolder.timeView.setText(timeFormat);

        // The picked row's checkbox is checked and disabled, so tapping it again cannot uncheck
        // it. Every other row is reset, which matters because holders are recycled.
        if (position == selectedPosition){
            viewHolder.checkBox.setEnabled(false);
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
            viewHolder.checkBox.setEnabled(true);
        }
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the holder's position is not known yet, this is -1, and the listeners get
                // false and an empty path.
                selectedPosition = viewHolder.getAdapterPosition();
                // Posted to the current thread's looper, so the refresh runs after this tap is
                // handled rather than during it.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged(selectedPosition >= 0);
                }
                if (clickListener != null) {
                    clickListener.onClick(getSelectedFilePath());
                }
            }
        });
        // A tap anywhere on the row acts like a tap on the checkbox.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                selectedPosition = viewHolder.getAdapterPosition();

                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged(selectedPosition >= 0);
                }
                if (clickListener != null) {
                    clickListener.onClick(getSelectedFilePath());
                }
            }
        });
    }

    /**
     * Source codes read from LocalFileInfo.from. Any other value is labelled as other.
     */
    private static final int SOURCE_WECHAT = 1;
    private static final int SOURCE_WEWORK_WECHAT = 2;
    private static final int SOURCE_QQ = 3;

    private String getSourceName(int source) {
        switch (source) {
            case SOURCE_WECHAT:
                return "来自 微信";
            case SOURCE_WEWORK_WECHAT:
                return "来自 企业微信";
            case SOURCE_QQ:
                return "来自 QQ";
            default:
                return "来自 其他";
        }
    }

    //当前已选item的位置
    private int selectedPosition = -1;

    /**
     * Returns an empty string while nothing is picked. Otherwise returns the path at the picked
     * position, which must still exist in files.
     */
    public String getSelectedFilePath() {

        if (selectedPosition < 0) return "";

        return files.get(selectedPosition).path;

    }

    @Override
    public int getItemCount() {
        if (CollectionUtils.isCollectionEmpty(files)) {
            return 0;
        }
        return files.size();
    }

    public void setClickListener(FileClickListener clickListener) {
        this.clickListener = clickListener;
    }
    public void setSelectionListener(SelectionChangeListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Receives the picked path, or an empty string when the position is unknown.
     */
    interface FileClickListener {
        void onClick(String path);
    }

    interface SelectionChangeListener {
        void onSelectionChanged(boolean isSelected);
    }

    FileClickListener clickListener;
    SelectionChangeListener selectionListener;
}
