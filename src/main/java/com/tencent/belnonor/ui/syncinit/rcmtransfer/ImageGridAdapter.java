/*
 * Shows image paths in a grid of square cells whose side is computed from the screen width. Each
 * bind either loads the path's image with Glide or, at index visibleLimit - 1, hides the image and
 * shows "+hiddenCount" instead. The paths, hidden count and limit are all fixed at construction.
 */
package com.tencent.belnonor.ui.syncinit.rcmtransfer;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;

import app.AppContext;
import common.display.ScreenUtil;

import java.util.List;

public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ImageViewHolder> {

    private Activity activity;

    private List<String> paths;

    /**
     * The number shown after the plus sign in the count cell.
     */
    private long hiddenCount;

    /**
     * Position visibleLimit - 1 becomes the count cell; this value does not cap getItemCount,
     * which follows the paths list.
     */
    private int visibleLimit;

    public ImageGridAdapter(Activity activity, List<String> paths, long hiddenCount, int visibleLimit) {
        this.activity = activity;
        this.paths = paths;
        this.hiddenCount = hiddenCount;
        this.visibleLimit = visibleLimit;

        DisplayMetrics dm = AppContext.context.getResources().getDisplayMetrics();
        // Screen width minus four 13dp gaps and three 5dp gaps. For example, with a width of 1080
        // px and dpToPx giving 39 and 15, cellSize = 1080 - 156 - 45 = 879, so each cell is 879 /
        // 3 = 293 px.
        cellSize = dm.widthPixels - 4 * ScreenUtil.dpToPx(13.0F) - 3 * ScreenUtil.dpToPx(5.0F);
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.syncinit_img_cardview, parent, false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = cellSize / 3;
        params.width = cellSize / 3;
        view.setLayoutParams(params);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        // The last visible cell shows how many more images there are
        if (position == visibleLimit - 1) {
            // Example: with visibleLimit 9 and hiddenCount 42, position 8 shows +42 and positions
            // 0 to 7 load images. If paths has fewer than visibleLimit entries, no cell shows a
            // count.
            holder.image.setVisibility(View.GONE);
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText("+" + hiddenCount);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            holder.count.setVisibility(View.GONE);
            Glide.with(activity).load(paths.get(position)).into(holder.image);
        }
    }

    @Override
    public int getItemCount() {
        return paths == null ? 0 : paths.size();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView count;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img);
            count = itemView.findViewById(R.id.num);
        }
    }

    /**
     * Static, so every instance shares it, and the most recently run constructor decides the cell
     * size for all of them.
     */
    private static int cellSize;
}
