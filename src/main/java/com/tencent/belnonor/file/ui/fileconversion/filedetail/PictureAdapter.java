/*
 * Binds a list of local image file paths to a grid of equally sized cells and loads each file with
 * Glide. The constructor works out one cell size from the screen width, and onCreateViewHolder
 * applies it to the image view of every inflated cell. Positions alternate between two layouts by
 * parity. A click reports the bound position to an optional listener. The path list is held by
 * reference, so the item count and the bound files follow whatever the owner adds or removes, as
 * long as the owner calls the matching notify methods.
 */
package com.tencent.belnonor.file.ui.fileconversion.filedetail;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.file.R;

import app.AppContext;
import common.display.ScreenUtil;

import java.io.File;
import java.util.List;

/**
 * Uses a raw adapter type, so onBindViewHolder checks the holder's class before reaching its
 * imageView.
 */
public class PictureAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private List<String> paths;
    private OnItemClickListener listener;
    /**
     * Both cell sizes are fixed once per adapter from the screen width at construction and are not
     * recomputed on rotation.
     */
    private int imageWidth;
    private int imageHeight;

    public PictureAdapter(Activity activity, List<String> paths, OnItemClickListener listener) {
        this.activity = activity;
        this.paths = paths;
        this.listener = listener;
        // Reserves three 20dp gaps, the two outer edges and the middle one, before halving. If
        // dpToPx(20) returns 60 on a 1080px-wide screen, the total is 180 and the width is (1080 -
        // 180) / 2 = 450.
        int totalSpacing = ScreenUtil.dpToPx(20.0F) * 3; // Assuming 20dp between columns
        DisplayMetrics displayMetrics = AppContext.context.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        imageWidth = (screenWidth - totalSpacing) / 2;
        // Integer math multiplies first: 450 * 140 / 150 = 420. A width of
        // 449 gives 449 * 140 / 150 = 419.
        imageHeight = imageWidth * 140 / 150; // 宽高比 150:140
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 comes from getItemViewType for even positions and selects the even layout.
        // Every other value falls through to the odd layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_zip_picture_even, parent, false);
            // 设置 ImageView 的宽高
            ViewGroup.LayoutParams params = view.findViewById(R.id.picture_image).getLayoutParams();
            // Overrides whatever size the layout XML gives picture_image, so cells from both
            // layouts come out the same size.
            params.height = imageHeight;
            params.width = imageWidth;
            view.findViewById(R.id.picture_image).setLayoutParams(params);
            return new EvenItemViewHolder(view);
        } else {
            // This branch mirrors the one above except for the layout file and the holder class.
            View view = LayoutInflater.from(activity).inflate(R.layout.item_zip_picture_odd, parent, false);
            // 设置 ImageView 的宽高
            ViewGroup.LayoutParams params = view.findViewById(R.id.picture_image).getLayoutParams();
            params.height = imageHeight;
            params.width = imageWidth;
            view.findViewById(R.id.picture_image).setLayoutParams(params);
            return new OddItemViewHolder(view);
        }
    }

    /**
     * In a two-column grid, even positions land in the left column and odd ones in the right, so
     * each column gets its own layout.
     */
    @Override
    public int getItemViewType(int position) {
        // Alternate between EvenItemViewHolder and OddItemViewHolder
        if (position % 2 == 0) {
            return 0; // Even item view holder
        } else {
            return 1; // Odd item view holder
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The position indexes the shared paths list directly, so the list must not shrink without
        // a notify call, or this lookup goes past its end.
        File file = new File(paths.get(position));
        // Both holder classes expose imageView, and the cast only picks which field to read.
        if (holder instanceof EvenItemViewHolder) {
            Glide.with(activity).load(file).into(((EvenItemViewHolder) holder).imageView);
        } else {
            Glide.with(activity).load(file).into(((OddItemViewHolder) holder).imageView);
        }

        // Set click listener
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed, and clicks are then ignored.
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the size of the owner's live list, so it changes as soon as that list is edited.
        return paths.size();
    }

    /**
     * Exists only so that the holder type matches the layout chosen for even positions. Its lookup
     * is identical to the one in OddItemViewHolder.
     */
    public class EvenItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public EvenItemViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.picture_image);
        }
    }

    public class OddItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public OddItemViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.picture_image);
        }
    }

    // 点击事件接口
    public interface OnItemClickListener {
        /**
         * Receives the adapter position that was captured when the item was bound.
         */
        void onItemClick(int position);
    }

}
