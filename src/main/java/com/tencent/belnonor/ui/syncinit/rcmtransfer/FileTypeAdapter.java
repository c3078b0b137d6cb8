/*
 * Shows a list of file entries, each as a row with the entry's title and an icon picked from its
 * numeric typeCode. Every row is inflated from one layout. The adapter reads the list it was given
 * on every bind and count. Each row's holder looks up its name and icon views once, when the row
 * is created. The typeCode values handled here include every code that TransferScanner.scanFiles
 * assigns (4, 5, 6, 7, 10, 11, 12, 13 and 14), so that method's output can be shown directly.
 */
package com.tencent.belnonor.ui.syncinit.rcmtransfer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;

import common.display.ScreenUtil;
import filecache.FileCategoryItem;

import java.util.List;

public class FileTypeAdapter extends RecyclerView.Adapter<FileTypeAdapter.FileViewHolder> {

    /**
     * Kept as the caller's list, not a copy, so later changes to that list are what binds and
     * counts read.
     */
    private List<FileCategoryItem> files;
    private Context context;
    private final int spacing = ScreenUtil.dpToPx(6.0F);

    public FileTypeAdapter(Context context, List<FileCategoryItem> files){
        this.context = context;
        this.files = files;
    }

    @NonNull
    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row root layout params that suit
        // the RecyclerView, while the RecyclerView itself attaches the row.
        View view = LayoutInflater.from(context).inflate(R.layout.syncinit_wx_new_layout, parent, false);

        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {

        // Concatenating with an empty string turns a null title into the text "null" rather than
        // throwing.
        holder.nameView.setText(""+files.get(position).title);
        // Each typeCode picks one drawable; for example an entry that scanFiles classed with isPdf
        // carries code 7 and gets the file_pdf icon. A code with no case here, such as 8, sets no
        // image on the holder's icon view.
        switch (files.get(position).typeCode){
            case 11:
                holder.iconView.setImageResource(R.drawable.file_music);
                break;
            case 13:
                holder.iconView.setImageResource(R.drawable.file_apk);
                break;
            case 14:
                holder.iconView.setImageResource(R.drawable.file_other);
                break;
            case 7:
                holder.iconView.setImageResource(R.drawable.file_pdf);
                break;
            case 6:
                holder.iconView.setImageResource(R.drawable.file_ppt);
                break;
            case 4:
                holder.iconView.setImageResource(R.drawable.file_word);
                break;
            case 5:
                holder.iconView.setImageResource(R.drawable.file_excle);
                break;
            case 10:
                holder.iconView.setImageResource(R.drawable.file_zip);
                break;
            case 1:
                holder.iconView.setImageResource(R.drawable.file_wechat);
                break;
            case 3:
                holder.iconView.setImageResource(R.drawable.file_qq);
                break;
            case 2:
                holder.iconView.setImageResource(R.drawable.file_wxw);
                break;
            case 12:
                holder.iconView.setImageResource(R.drawable.file_xmind);
                break;
            case 9:
                holder.iconView.setImageResource(R.drawable.file_txt);
                break;
            case 15:
                holder.iconView.setImageResource(R.drawable.file_more_down);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return files == null ? 0 : files.size();
    }

    class FileViewHolder extends RecyclerView.ViewHolder{

        TextView nameView;
        ImageView iconView;
        public FileViewHolder(@NonNull View itemView) {
            super(itemView);
            // Looking the views up once here lets each later bind reuse them without searching the
            // row again.
            nameView = itemView.findViewById(R.id.name);
            iconView = itemView.findViewById(R.id.img);
        }
    }
}
