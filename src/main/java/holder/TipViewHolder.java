package holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** The tip row over a photo grid: a line of text, shown only when there is something to tell. */
public class TipViewHolder extends RecyclerView.ViewHolder {
    private final TextView tipView;

    public TipViewHolder(TextView tipView) {
        super(tipView);
        this.tipView = tipView;
    }

    public void setTip(boolean show, String desc) {
        tipView.setText(desc);
        tipView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
