/*
 * Displays files that are limited from backup, each with an icon, name and formatted size, and no
 * click or check handling. It shows only the first three files until the show-all flag is set,
 * while getFileCount always gives the full total. removeLimitedFiles drops the listed items by
 * name and passes each one it actually removed to NewFileCacheStore under the upload-limit key. It
 * then redraws the list.
 */
package com.tencent.belnonor.file.ui.transfercenter.uploader;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.upload.UploadFileItem;
import com.tencent.belnonor.file.R;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import cache.NewFileCacheStore;
import fileicon.FileIconHelper;
import file.FileSizeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 被限制的文件 item 显示适配器
 */
public class LimitFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<LocalFileInfo> files = new ArrayList<>();
    private boolean showAll = false;

    void setFiles(List<LocalFileInfo> files) {
        // Stored by reference, so removeLimitedFiles also shrinks the caller's list.
        this.files = files;
        notifyDataSetChanged();
    }

    void setShowAll(boolean showAll) {
        // Changes only the flag; getItemCount follows it on the next refresh.
        this.showAll = showAll;
    }

    boolean isShowAll() {
        return showAll;
    }

    /**
     * 切换全部显示或仅显示预览
     *
     * @return 当前是否全部显示了
     */
    boolean toggleShowAll() {
        this.showAll = !this.showAll;
        return showAll;
    }

    void removeLimitedFiles(List<UploadFileItem> limitList) {
        // Each listed item removes at most the first file with the same name. Items with no
        // matching name are skipped and not written to the cache store.
        for (int i = 0; i < limitList.size(); i++) {
            UploadFileItem item = limitList.get(i);
            Iterator<LocalFileInfo> iterator = files.iterator();
            while (iterator.hasNext()) {
                LocalFileInfo temp = iterator.next();
                if (temp.name.equals(item.fileInfo.name)) {
                    Log.i("FileDeleteLimit", "limit : " + item.fileInfo.name);
                    iterator.remove();
                    // Runs only after a match is removed, so the cache store receives exactly the
                    // items taken off this list.
                    NewFileCacheStore.getInstance().update("KEY_SAVE_UPLOAD_INIT_LIMIT_LIST", item);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.limit_file_item, parent, false);
        return new LimitViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LimitViewHolder viewHolder = (LimitViewHolder) holder;
        String fileName = files.get(position).name;
        String fileSize = FileSizeUtils.formatSize(files.get(position).size);
        // The icon is chosen from the lower-cased file name.
        FileIconHelper.setFileIcon(viewHolder.icon, fileName.toLowerCase());
        viewHolder.sizeText.setText(fileSize);
        viewHolder.nameText.setText(fileName);
    }

    @Override
    public int getItemCount() {
        if (showAll) {
            return files.size();
        }
        // Without show-all, the visible rows are capped at three: 7 files give 3 rows.
        return getPreviewFiles().size();
    }

    /**
     * 获取文件总数
     *
     * @return 文件总数
     */
    public int getFileCount() {
        return files.size();
    }

    /**
     * 获取前三个预览文件项
     *
     * @return 展示用文件
     */
    private List<LocalFileInfo> getPreviewFiles() {
        // Builds a new list of at most the first three files on every call.
        List<LocalFileInfo> temp = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            if (i < 3) {
                temp.add(files.get(i));
            }
        }
        return temp;
    }

    class LimitViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView nameText;
        TextView sizeText;
        TextView extraText;

        LimitViewHolder(@NonNull View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View root) {
            icon = root.findViewById(R.id.file_icon);
            nameText = root.findViewById(R.id.file_name);
            sizeText = root.findViewById(R.id.file_size);
            extraText = root.findViewById(R.id.file_extra);
        }
    }
}
