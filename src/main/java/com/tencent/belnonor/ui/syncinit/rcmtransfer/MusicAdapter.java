/*
 * Shows a list of music names, one text row per name. Each row is inflated from the same layout,
 * and its holder looks up the name view once.
 */
package com.tencent.belnonor.ui.syncinit.rcmtransfer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;

import java.util.List;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicViewHolder> {
    private Activity activity;

    private List<String> names;

    public MusicAdapter(Activity activity, List<String> names) {
        this.activity = activity;
        this.names = names;

    }

    @NonNull
    @Override
    public MusicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.syncinit_music_layout, parent, false);
        return new MusicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MusicViewHolder holder, int position) {
        // Shows the name exactly as stored, with no formatting or trimming.
        holder.nameView.setText(names.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return names == null ? 0 : names.size();
    }

    class MusicViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        public MusicViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.musicname);
        }
    }
}
