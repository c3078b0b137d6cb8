/*
 * Lists the files of one backup card in a nested RecyclerView, one row per FileEntry showing its
 * name, a type icon and a progress state. onCreateViewHolder and onBindViewHolder forward to the
 * typed createFileViewHolder and bindViewHolder, which cast to FileViewHolder. Every row shares
 * one click listener that calls the owner's ActionCallback with no row information, so all rows
 * trigger the same action. A null file list shows no rows.
 */
package com.tencent.belnonor.ui.syncinit.datamanagement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.AppContext;
import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.syncinit.datamanagement.FileBackupItem.FileEntry;
import fileicon.FileIconHelper;

import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter {

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((FileViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createFileViewHolder(parent, viewType);
    }

    private Context context;
    private List<FileEntry> files;
    private ActionCallback callback;

    public FileListAdapter(Context context, List<FileEntry> files, ActionCallback callback) {
        this.context = context;
        // Stored as passed in, so it reflects later changes the owner makes to the list.
        this.files = files;
        this.callback = callback;
    }

    public FileViewHolder createFileViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates against the parent without attaching; the RecyclerView attaches the view
        // itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_file_backup_syncinit_result_item, parent, false);
        return new FileViewHolder(view);
    }

    /**
     * Rebinds every field, because holders are reused across rows.
     */
    public void bindViewHolder(@NonNull FileViewHolder holder, int position) {
        FileEntry entry = files.get(position);
        holder.itemView.setOnClickListener(itemClickListener);
        holder.nameText.setText(entry.name);
        // With hasTypeIcon set, values 1 through 10 each pick a fixed drawable; any other value
        // leaves the icon from a previous bind. Without it, FileIconHelper picks the icon from the
        // lower-cased name, so name must then be non-null.
        if (entry.hasTypeIcon) {
            switch (entry.fileType) {
                case 1:
                    holder.iconView.setImageResource(R.drawable.file_word);
                    break;
                case 2:
                    holder.iconView.setImageResource(R.drawable.file_excle);
                    break;
                case 3:
                    holder.iconView.setImageResource(R.drawable.file_ppt);
                    break;
                case 4:
                    holder.iconView.setImageResource(R.drawable.file_pdf);
                    break;
                case 5:
                    holder.iconView.setImageResource(R.drawable.file_txt);
                    break;
                case 6:
                    holder.iconView.setImageResource(R.drawable.file_zip);
                    break;
                case 7:
                    holder.iconView.setImageResource(R.drawable.file_music);
                    break;
                case 8:
                    holder.iconView.setImageResource(R.drawable.file_xmind);
                    break;
                case 9:
                    holder.iconView.setImageResource(R.drawable.file_apk);
                    break;
                case 10:
                    holder.iconView.setImageResource(R.drawable.file_other);
                    break;
            }
        } else {
            FileIconHelper.setFileIcon(holder.iconView, entry.name.toLowerCase());
        }
        // Finished rows show the done icon; unfinished rows show a loading icon with a new
        // animation on each bind. The text is "backing up" for typed entries and "downloading" for
        // untyped ones.
        if (entry.finished) {
            holder.stateTextView.setText(R.string.syncinit_init_file_result_finish);
            holder.stateIconView.setImageResource(R.drawable.syncinit_result_file_done);
            // Clearing the animation matters because a recycled holder may still be running the
            // loading animation from an unfinished row.
            holder.stateIconView.clearAnimation();
        } else {
            if (entry.hasTypeIcon) {
                holder.stateTextView.setText(R.string.syncinit_init_file_result_backing);
                holder.stateIconView.setImageResource(R.drawable.syncinit_result_file_loading);
                Animation animation = AnimationUtils.loadAnimation(AppContext.context, R.anim.syncinit_file_loading);
                holder.stateIconView.startAnimation(animation);
            } else {
                holder.stateTextView.setText(R.string.syncinit_init_file_result_downloading);
                holder.stateIconView.setImageResource(R.drawable.syncinit_result_file_loading);
                Animation animation = AnimationUtils.loadAnimation(AppContext.context, R.anim.syncinit_file_loading);
                holder.stateIconView.startAnimation(animation);
            }

        }
    }

    /**
     * One instance is shared by all rows; the null check lets the adapter work without a callback.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callback != null) {
                callback.onClick();
            }
        }
    };

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return files == null ? 0 : files.size();
    }

    class FileViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView iconView;
        ImageView stateIconView;
        TextView stateTextView;

        public FileViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.item1name);
            iconView = (ImageView) itemView.findViewById(R.id.item1icon);
            stateIconView = (ImageView) itemView.findViewById(R.id.item1stateicon);
            stateTextView = (TextView) itemView.findViewById(R.id.item1statetv);
        }
    }

    /**
     * onClick takes no arguments, so the owner cannot tell which file row was tapped.
     */
    public interface ActionCallback {
        void onClick();
    }
}
