package holder;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A photo cell: the picture, a check mark shown while the grid edits, and a mask over photos the
 * grid's mode does not take.
 */
public class ImageViewHolder extends RecyclerView.ViewHolder {
    public final ImageView imageView;
    public final TextView checkView;
    private final TextView maskView;

    public ImageViewHolder(FrameLayout cell, ImageView imageView, TextView checkView, TextView maskView) {
        super(cell);
        this.imageView = imageView;
        this.checkView = checkView;
        this.maskView = maskView;
    }

    public void setChecked(boolean editMode, boolean checked) {
        checkView.setVisibility(editMode ? View.VISIBLE : View.GONE);
        checkView.setText(checked ? "\u2713" : "");
        checkView.setBackgroundColor(checked ? 0xFF2F80ED : 0x80FFFFFF);
    }

    public void setMask(boolean show, String text) {
        maskView.setVisibility(show ? View.VISIBLE : View.GONE);
        maskView.setText(text);
    }

    static TextView label(FrameLayout cell, int gravity, int size) {
        TextView view = new TextView(cell.getContext());
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        cell.addView(view, new FrameLayout.LayoutParams(size, size, gravity));
        return view;
    }
}
