/*
 * Turns a list of LocalFileInfo into flat RecyclerView rows grouped by date: a header row (type
 * 0), file rows (type 1) and spacer rows (type 2). updateItems sorts the input, builds the rows
 * and keeps the checked state by path. The check area allows only one checked row by clearing any
 * other. A tap elsewhere on a row passes a copy of the file to ItemClickListener. getCheckedFile
 * returns a fresh copy of the first checked row, or null.
 */
package com.tencent.belnonor.file.ui.fileconversion.fileselect;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.file.R;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import app.util4.FileSizeFormat;

import fileicon.FileIconHelper;

public class FileConvesionSelectAdapter extends RecyclerView.Adapter {
    private Activity activity;
    /**
     * The flat row list. itemType decides the holder, and selected has meaning only on file rows.
     */
    private ArrayList<LocalFileAdapterInfo> items = new ArrayList<>();
    private ItemClickListener listener;

    /**
     * Header formats: fullDateFormat includes the year and is used for times before the start of
     * the current year; shortDateFormat omits it. Both print the weekday in the default locale.
     */
    private final SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy年M月d日 EEEE");
    private final SimpleDateFormat shortDateFormat = new SimpleDateFormat("M月d日 EEEE");
    /**
     * A single mutable Date, overwritten for both the year-start calculation and each file's time.
     */
    private final Date date = new Date();

    public FileConvesionSelectAdapter(Activity activity, ArrayList<LocalFileInfo> fileInfo, ItemClickListener listener) {
        this.activity = activity;
        this.listener = listener;
        updateItems(fileInfo);
    }

    public boolean isEmpty(){
        // True only when there are no rows; any non-empty input adds at least the trailing spacer.
        return items.size() <= 0;
    }

    public void updateItems(ArrayList<LocalFileInfo> fileInfos) {
        // Remembers the first checked row before clearing, so the same path can be re-checked in
        // the rebuilt list.
        LocalFileAdapterInfo oldSelect = null;
        for(LocalFileAdapterInfo info : items){
            if(info.selected){
                oldSelect = info;
                break;
            }
        }

        items.clear();
        // Null or empty input leaves no rows at all, not even a spacer.
        if (fileInfos == null || fileInfos.size() <= 0)
            return;

        // Sorts the caller's list in place using LocalFileInfo's natural order. A header is added
        // only for the first file with each date string (tracked in contains), so rows group
        // properly only if the order keeps same-day files together.
        Collections.sort(fileInfos);

        int size = fileInfos.size();
        String dateString = null;
        // Moves the date to 1 January of the current year at 00:00:00 local time; dividing and
        // multiplying by 1000 drops the leftover milliseconds from currentTimeMillis, e.g. a value
        // ending in 123 ms ends in 000.
        date.setTime(System.currentTimeMillis());
        date.setMonth(0);
        date.setDate(1);
        date.setHours(0);
        date.setMinutes(0);
        date.setSeconds(0);
        long zeroTime = date.getTime() / 1000 * 1000;
        //今年的不显示年份，今年以前的显示完整日期
        HashSet<String> contains = new HashSet<>();
        FileConvesionSelectAdapter.LocalFileAdapterInfo dataInfo = new FileConvesionSelectAdapter.LocalFileAdapterInfo();
        FileConvesionSelectAdapter.LocalFileAdapterInfo localFileItemInfo = new FileConvesionSelectAdapter.LocalFileAdapterInfo();
        ArrayList<LocalFileAdapterInfo> sameDayFileInfos = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            final LocalFileInfo fileInfo = fileInfos.get(i);
            if (fileInfo == null)
                continue;

            date.setTime(fileInfo.time);
            String currentTimeString = null;
            // A time exactly equal to zeroTime counts as this year and is shown without the year.
            if (fileInfo.time >= zeroTime) {
                currentTimeString = shortDateFormat.format(date);
            } else {
                currentTimeString = fullDateFormat.format(date);
            }

            //结合扫描结果拼item
            final FileConvesionSelectAdapter.LocalFileAdapterInfo info = new LocalFileAdapterInfo();
            info.selected = false;
            info.from = fileInfo.from;
            info.name = fileInfo.name;
            info.path = fileInfo.path;
            info.time = fileInfo.time;
            info.size = fileInfo.size;
            info.fileType = fileInfo.fileType;
            info.itemType = 1;

            // Matching is by path only, so a checked file keeps its check when it survives a
            // rebuild.
            if(oldSelect != null && oldSelect.path.equals(fileInfo.path)){
                info.selected = true;
            }

            // Dates A, A, B give: header A, file, file, spacer, header B, file, then the trailing
            // spacer. A spacer goes before every header except the first one (i is 0).
            if (!contains.contains(currentTimeString)) {
                if (i != 0) {
                    final LocalFileAdapterInfo spaceInfo = new LocalFileAdapterInfo();
                    spaceInfo.itemType = 2;
                    items.add(spaceInfo);
                }

                contains.add(currentTimeString);
                dataInfo = new LocalFileAdapterInfo();
                dataInfo.dateText = currentTimeString;
                dataInfo.itemType = 0;
                items.add(dataInfo);
            }

            items.add(info);
        }

        // The closing spacer means every file row has a following row.
        if(size > 0){
            final LocalFileAdapterInfo spaceInfo = new LocalFileAdapterInfo();
            spaceInfo.itemType = 2;
            items.add(spaceInfo);
        }
    }

    /**
     * Returns a new LocalFileInfo carrying only the six file fields of the first checked row, or
     * null if none is checked.
     */
    public LocalFileInfo getCheckedFile(){
        for(int i=0;i<items.size();i++){
            if(items.get(i).selected){
                LocalFileInfo fileInfo = new LocalFileInfo();
                fileInfo.fileType = items.get(i).fileType;
                fileInfo.from = items.get(i).from;
                fileInfo.name = items.get(i).name;
                fileInfo.path = items.get(i).path;
                fileInfo.size = items.get(i).size;
                fileInfo.time = items.get(i).time;
                return fileInfo;
            }
        }

        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // The value returned here is what onCreateViewHolder maps to the date (0), file (1) and
        // spacer (2) layouts.
        if (items.size() > 0)
            return items.get(position).itemType;
        else
            return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0: {
                holder = new DateViewHolder(LayoutInflater.from(activity).inflate(R.layout.itemFileSelectDate, parent, false));
                break;
            }
            case 1: {
                holder = new FileViewHolder(LayoutInflater.from(activity).inflate(R.layout.itemFileSelectFile, parent, false));
                break;
            }
            case 2: {
                holder = new EmptyViewHolder(LayoutInflater.from(activity).inflate(R.layout.itemFileSelectSpace, parent, false));
                break;
            }
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // notifyItemChanged with a payload, as the single-selection loop uses it, only unchecks
        // the box instead of doing a full rebind; with no payload the full bind runs.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            if(holder instanceof  FileViewHolder){
                ((FileViewHolder)holder).checkBox.setChecked(false);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final LocalFileAdapterInfo item = items.get(position);

        if (holder instanceof DateViewHolder) {
            ((DateViewHolder) holder).titleText.setText(item.dateText);
        } else if (holder instanceof EmptyViewHolder) {

        } else {
            final FileViewHolder fileHolder = (FileViewHolder) holder;
            fileHolder.nameText.setText(item.name);

            fileHolder.sourceText.setText(getSourceLabel(item.from));
            FileIconHelper.setFileIcon(fileHolder.icon, StringUtil.nullToEmpty(item.name).toLowerCase());
            fileHolder.sizeText.setText(FileSizeFormat.formatSizeDecimal(item.size));
            // The divider shows only when the next row is also a file, so the last file of a date
            // group has none.
            if (position + 1 <= items.size() - 1) {
                if (items.get(position + 1).itemType == 1) {
                    fileHolder.divider.setVisibility(View.VISIBLE);
                } else {
                    fileHolder.divider.setVisibility(View.GONE);
                }
            }

            if(item.selected){
                fileHolder.checkBox.setChecked(true);
            }else{
                fileHolder.checkBox.setChecked(false);
            }

            // Copies the six file fields into a new LocalFileInfo, so the listener never receives
            // the adapter's row object.
            fileHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        LocalFileInfo fileInfo = new LocalFileInfo();
                        fileInfo.fileType = item.fileType;
                        fileInfo.from = item.from;
                        fileInfo.name = item.name;
                        fileInfo.path = item.path;
                        fileInfo.size = item.size;
                        fileInfo.time = item.time;
                        listener.onItemClick(fileInfo);
                    }
                }
            });

            // Toggles the check for the row at the position captured when this row was bound.
            fileHolder.checkArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean selected = false;
                    if(fileHolder.checkBox.isChecked()){
                        fileHolder.checkBox.setChecked(false);
                        items.get(position).selected = false;
                    }else{
                        selected = true;
                        fileHolder.checkBox.setChecked(true);
                        items.get(position).selected = true;
                    }

                    // single selection: clear any other checked item
                    if(selected){
                        for(int i=0;i<items.size();i++){
                            if(i != position){
                                if(items.get(i).selected){
                                    items.get(i).selected = false;
                                    notifyItemChanged(i,String.valueOf(i));
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class DateViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;

        public DateViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.dateTitle);
        }
    }

    public class FileViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView nameText;
        TextView sourceText;
        TextView sizeText;
        CheckBox checkBox;
        View divider;
        View checkArea;

        public FileViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.fileIcon);
            nameText = itemView.findViewById(R.id.fileName);
            sizeText = itemView.findViewById(R.id.fileSize);
            checkBox = itemView.findViewById(R.id.fileCheckBox);
            sourceText = itemView.findViewById(R.id.fileSource);
            divider = itemView.findViewById(R.id.fileDivider);
            checkArea = itemView.findViewById(R.id.checkArea);
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Maps source codes 1, 2 and 3 to fixed labels; any other code gives an empty string, so no
     * source is shown.
     */
    private String getSourceLabel(int itemPacketType) {
        if (itemPacketType == 1) {
            return "来自 微信";
        } else if (itemPacketType == 2) {
            return "来自 企业微信";
        } else if (itemPacketType == 3) {
            return "来自 QQ";
        }
        return "";
    }

    /**
     * Row model: header rows use only dateText and itemType, while file rows also copy the
     * LocalFileInfo fields.
     */
    public class LocalFileAdapterInfo extends LocalFileInfo{
        String dateText;
        boolean selected;
        int itemType;
    }

    public interface ItemClickListener {
        void onItemClick(LocalFileInfo data);
    }
}
