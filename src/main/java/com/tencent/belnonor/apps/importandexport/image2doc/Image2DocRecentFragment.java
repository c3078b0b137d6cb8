/*
 * Lists the converted files found in ImageToDocConverter.TRANSFERED_DIR, newest first, and
 * supports multi-select deletion. loadFiles rebuilds the list on each onStart. onPause and
 * onResume compare the list size so the host Image2DocGuideActivity switches to tab 1 when the
 * list has grown. Selection lives in selectionMode and selectedFiles: a row's select view enters
 * selection mode and checkboxes toggle membership. Each change reports the selected count to the
 * optional SelectionListener, and the action button deletes the selected files from disk and
 * reloads.
 */
package com.tencent.belnonor.apps.importandexport.image2doc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.protocol.CloudFileInfo;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.health.WechatStepsHelper;
import com.tencent.belnonor.file.ui.cloudfiledetail.CloudFileDetailActivity;
import com.tencent.belnonor.filescanner.FileExtensions;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.wscl.wslib.platform.DateUtil;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import filecheck.FileCheckHelper;
import app.util4.CollectionUtils;

/**
 * 转换记录 fragment
 *
 */
public class Image2DocRecentFragment extends Fragment {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    /**
     * Backing list for the adapter. loadFiles clears and refills this same instance, so the
     * adapter's reference stays valid.
     */
    private List<LocalFileInfo> files = new ArrayList<>();
    private boolean selectionMode = false;
    /**
     * Null until enterSelectionMode or selectAll first creates it.
     */
    private HashSet<LocalFileInfo> selectedFiles;
    /**
     * -1 means never paused, so the first onResume cannot trigger a tab jump.
     */
    private int lastCount = -1;

    /**
     * Reports count 0 to the listener but leaves selectedFiles untouched; enterSelectionMode
     * clears it the next time. This needs actionButton and adapter, so it must run after
     * onCreateView.
     */
    public void exitSelectionMode() {
        selectionMode = false;
        actionButton.setVisibility(View.GONE);
        if (null != selectionListener) {
            selectionListener.onSelectionChanged(false, 0);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Adds every loaded file without setting selectionMode, so checkboxes appear only if selection
     * mode is already on.
     */
    public void selectAll() {
        if (null == selectedFiles) {
            selectedFiles = new HashSet<>();
        }
        if (null != files) {
            selectedFiles.addAll(files);
            if (null != selectionListener) {
                selectionListener.onSelectionChanged(true, selectedFiles.size());
            }
        }
        adapter.notifyDataSetChanged();
    }

    public interface SelectionListener {

        /**
         * on selection changed
         *
         * @param selecting if selecting changed
         */
        void onSelectionChanged(boolean selecting, int selectedCount);

    }

    private SelectionListener selectionListener;

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        loadFiles();
    }

    private int currentCount;

    @Override
    public void onPause() {
        super.onPause();
        // onStart runs between this and onResume and reloads files. Example: paused with 3 files,
        // a new conversion adds one, onStart loads 4, and 4 > 3 jumps to tab 1.
        lastCount = CollectionUtils.collectionSize(files);
    }

    @Override
    public void onResume() {
        super.onResume();
        currentCount = CollectionUtils.collectionSize(files);
        if (currentCount > lastCount && lastCount >= 0) {
            // The cast requires the host activity to be Image2DocGuideActivity.
            Image2DocGuideActivity act = (Image2DocGuideActivity) getActivity();
            act.jumpToTab(1);
        }
    }

    private TextView actionButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_img2doc_recent, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        emptyView = view.findViewById(R.id.tv_conversion_empty);
        // Files dated today use the shorter pattern and older ones the pattern with the year; both
        // get the weekday name appended.
        final SimpleDateFormat shorterFormat = new SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault());
        final SimpleDateFormat longerFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_img2doc_recent, parent, false);
                return new ItemViewHolder(view);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
                // Each row's position goes into its views' tags, which the click listeners read
                // back. The icon comes from the file-name category: 2 gives the Excel icon, 3 the
                // ppt2 icon, and any other value the Word icon.
                LocalFileInfo f = files.get(position);
                String name = f.name;
                long time = f.time;
                Calendar tempCalendar = Calendar.getInstance();
                tempCalendar.setTimeInMillis(time);
                String date = DateUtil.isSameDay(System.currentTimeMillis(), time) ? shorterFormat.format(new Date(time))
                        : longerFormat.format(new Date(time));
                date = date + " " + WechatStepsHelper.getWeekdayName(new Date(tempCalendar.getTimeInMillis()));
                String detail = "转换成功 " + date;
                final int type = FileExtensions.categorize(f.name);
                int imgRes;
                switch (type) {
                    case 2:
                        imgRes = R.drawable.img2doc_excel;
                        break;
                    case 3:
                        imgRes = R.drawable.img2doc_ppt2;
                        break;
                    default:
                        imgRes = R.drawable.img2doc_word;
                        break;
                }
                ItemViewHolder itemHolder = (ItemViewHolder) holder;
                itemHolder.icon.setImageDrawable(getResources().getDrawable(imgRes));
                itemHolder.nameText.setText(name);
                itemHolder.detailText.setText(detail);
                itemHolder.itemView.setTag(position);
                itemHolder.itemView.setOnClickListener(openFileListener);
                // In selection mode the checkbox shows and mirrors selectedFiles membership;
                // otherwise the select view shows and a tap on it enters selection mode.
                if (selectionMode) {
                    itemHolder.checkBox.setVisibility(View.VISIBLE);
                    itemHolder.selectView.setVisibility(View.GONE);
                    if (selectedFiles.contains(f)) {
                        itemHolder.checkBox.setChecked(true);
                    } else {
                        itemHolder.checkBox.setChecked(false);
                    }
                    itemHolder.checkBox.setTag(position);
                    itemHolder.checkBox.setOnClickListener(itemClickListener);

                } else {
                    itemHolder.checkBox.setVisibility(View.GONE);
                    itemHolder.selectView.setVisibility(View.VISIBLE);
                    itemHolder.selectView.setTag(position);
                    itemHolder.selectView.setOnClickListener(itemClickListener);
                }
            }

            View.OnClickListener openFileListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer position = (Integer) v.getTag();
                    // Looks up the cloud record for the tapped local file; if none is found, only
                    // a toast appears.
                    CloudFileInfo cfi = FileCheckHelper.findCloudFile(files.get(position));
                    if (cfi != null) {
                        CloudFileDetailActivity.start(getActivity(), cfi);
                    } else {
                        ToastUtil.showToast("文件已被删除", Toast.LENGTH_SHORT);
                    }
                }
            };

            @Override
            public int getItemCount() {
                return files.size();
            }
        };
        recyclerView.setAdapter(adapter);
        actionButton = (TextView) view.findViewById(R.id.button);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelectedFiles();
            }
        });
        return view;
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView nameText, detailText;
        View selectView;
        CheckBox checkBox;

        public ItemViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            nameText = (TextView) itemView.findViewById(R.id.name);
            detailText = (TextView) itemView.findViewById(R.id.detail);
            selectView = itemView.findViewById(R.id.select);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            // enterSelectionMode clears the old selection, so the selection starts with exactly
            // the tapped file. A full refresh is needed because every row must switch from the
            // select view to the checkbox.
            if (id == R.id.select) {
                enterSelectionMode();
                final int pos = (Integer) v.getTag();
                LocalFileInfo file = files.get(pos);
                selectedFiles.add(file);
                if (null != selectionListener) {
                    selectionListener.onSelectionChanged(true, selectedFiles.size());
                }
                adapter.notifyDataSetChanged();

            } else if (id == R.id.checkbox) {
                // The checkbox has already toggled when onClick runs, so its checked state is the
                // new value. Only this row is rebound.
                CheckBox box = (CheckBox) v;
                final int pos = (Integer) v.getTag();
                LocalFileInfo file = files.get(pos);
                if (box.isChecked()) {
                    selectedFiles.add(file);

                } else {
                    selectedFiles.remove(file);
                }
                if (null != selectionListener) {
                    selectionListener.onSelectionChanged(true, selectedFiles.size());
                }
                adapter.notifyItemChanged(pos);
            }
        }
    };

    private void loadFiles() {
        // A missing directory, or list returning null, leaves the list empty.
        files.clear();
        File dir = new File(ImageToDocConverter.TRANSFERED_DIR);
        String[] fileNames = dir.exists() ? dir.list() : null;
        if (fileNames != null) {
            for (int i = 0; i < fileNames.length; i++) {
                String s = fileNames[i];
                LocalFileInfo file = LocalFileInfo.fromPath(dir.getAbsolutePath() + "/" + s);
                this.files.add(file);
            }
        }
        // Sorts newest first. The comparator returns the sign of the time difference instead of
        // casting the long difference to int, so large gaps cannot overflow. Example: lhs 1000,
        // rhs 2000 gives 1000 > 0, returns 1, and lhs sorts after rhs.
        Collections.sort(files, new Comparator<LocalFileInfo>() {
            @Override
            public int compare(LocalFileInfo o1, LocalFileInfo o2) {
                return compareTime(o1, o2);
            }

            public int compareTime(LocalFileInfo lhs, LocalFileInfo rhs) {
                long date = rhs.time - lhs.time;
                if (date > 0) {
                    return 1;
                } else if (date == 0) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
        // An empty list shows the empty view and leaves selection mode, which hides the delete
        // button.
        if (files.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            exitSelectionMode();
        } else {
            emptyView.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Starts with an empty selection and reports count 0; the caller adds the first file
     * afterwards.
     */
    private void enterSelectionMode() {
        selectionMode = true;
        if (null == selectedFiles) {
            selectedFiles = new HashSet<>();
        }
        selectedFiles.clear();
        actionButton.setVisibility(View.VISIBLE);
        if (null != selectionListener) {
            selectionListener.onSelectionChanged(true, selectedFiles.size());
        }
    }

    private void deleteSelectedFiles() {
        if (selectedFiles != null) {
            Set<LocalFileInfo> deleted = new HashSet<>();
            // Only files that exist and whose delete returns true go into deleted. Files that fail
            // stay selected and, if still on disk, reappear after the reload.
            for (LocalFileInfo f : selectedFiles) {
                File file = new File(f.path);
                if (file.exists()) {
                    try {
                        if (file.delete()) {
                            deleted.add(f);
                        }
                    } catch (Exception e) {
                        FileLog.logError(toString(), e.toString());
                    }
                }
            }
            selectedFiles.removeAll(deleted);
            files.removeAll(deleted);
            // Reloads from disk anyway. If the directory is now empty, loadFiles leaves selection
            // mode, so the report below is skipped.
            loadFiles();
            if (selectionMode && null != selectionListener) {
                selectionListener.onSelectionChanged(true, selectedFiles.size());
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Set in onCreateView; loadFiles toggles it depending on whether any files were found.
     */
    private View emptyView;

}
