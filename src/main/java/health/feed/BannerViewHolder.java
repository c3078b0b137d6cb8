/*
 * Caches the title, description and banner image of a banner row for binding. The title id comes
 * from androidx.media.R and the other two from the app's R class.
 */
package health.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media.R;
import androidx.recyclerview.widget.RecyclerView;

public class BannerViewHolder extends RecyclerView.ViewHolder {

    public TextView title;
    public TextView desc;
    public ImageView banner;

    public BannerViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.title);
        desc = (TextView) itemView.findViewById(com.tencent.belnonor.R.id.desc);
        banner = (ImageView) itemView.findViewById(com.tencent.belnonor.R.id.banner);
    }

}
