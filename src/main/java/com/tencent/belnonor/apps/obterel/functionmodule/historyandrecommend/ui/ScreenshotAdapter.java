/*
 * Shows one image per path from a list. Each row's ImageView first gets a placeholder, then
 * ImageLoader loads the path at the size in the view's layout params, and a click reports the row
 * position to OnItemClickListener. Rows are reused through a ViewHolder kept in the view's tag.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui;

import app.ui.util.ImageLoader;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tencent.belnonor.R;

import java.util.List;

public class ScreenshotAdapter extends BaseAdapter {
    private Context context;
    private List<String> paths;
    private OnItemClickListener listener;

    public ScreenshotAdapter(Context context, List<String> paths, ScreenshotAdapter.OnItemClickListener listener) {
        this.context = context;
        this.paths = paths;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list shows as empty, so getView is not asked for rows and its paths.get is not
        // reached.
        return this.paths == null ? 0 : this.paths.size();
    }

    @Override
    public Object getItem(int position) {
        return this.paths == null ? null : this.paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScreenshotAdapter.ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_screen_shot, null);
            holder = new ScreenshotAdapter.ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.item_image);
            convertView.setTag(holder);
        } else {
            holder = (ScreenshotAdapter.ViewHolder) convertView.getTag();
        }

        // The position is stored on the view so that the click handler reads the row the view
        // shows now, even after a recycled view is rebound to another position.
        holder.image.setTag(R.id.tag_new_game_banner, position);
        // Resetting to the placeholder keeps a recycled row from showing the previous path's image
        // until the new one loads.
        holder.image.setImageResource(R.drawable.newgamebg);
        Point imageSize = this.getImageSize(holder.image);
        ImageLoader.getInstance(this.context.getApplicationContext())
                .display((View) holder.image, this.paths.get(position), imageSize.x, imageSize.y);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag(R.id.tag_new_game_banner);
                if (ScreenshotAdapter.this.listener != null) {
                    ScreenshotAdapter.this.listener.onItemClick(position);
                }

            }
        });
        return convertView;
    }

    /**
     * Negative layout sizes such as MATCH_PARENT (-1) or WRAP_CONTENT (-2) become 0, e.g. width
     * 200 with a WRAP_CONTENT height gives (200, 0); missing layout params give (0, 0).
     */
    protected Point getImageSize(View v) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        int width = 0;
        int height = 0;
        if (params != null) {
            width = params.width < 0 ? 0 : params.width;
            height = params.height < 0 ? 0 : params.height;
        }

        return new Point(width, height);
    }

    static class ViewHolder {
        ImageView image;

        ViewHolder() {
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
