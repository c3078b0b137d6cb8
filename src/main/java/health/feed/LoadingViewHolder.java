/*
 * Caches the text and loading image of a loading row. The text id comes from androidx.media.R and
 * the image id from the app's R class.
 */
package health.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media.R;
import androidx.recyclerview.widget.RecyclerView;

public class LoadingViewHolder extends RecyclerView.ViewHolder {

    public TextView text;
    public ImageView loading;

    public LoadingViewHolder(View itemView) {
        super(itemView);
        text = (TextView) itemView.findViewById(R.id.text);
        loading = (ImageView) itemView.findViewById(com.tencent.belnonor.R.id.loading);
    }

}
