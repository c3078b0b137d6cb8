/*
 * Caches the header, title, comments, source and one image of a single-picture news row. The image
 * is found through the img1 id, the same id used by the three-image layout.
 */
package health.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media.R;
import androidx.recyclerview.widget.RecyclerView;

public class NewsViewHolder extends RecyclerView.ViewHolder {

    public TextView header;
    public TextView title;
    public TextView comments;
    public TextView source;
    public ImageView image;

    public NewsViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.title);
        comments = (TextView) itemView.findViewById(com.tencent.belnonor.R.id.comments);
        source = (TextView) itemView.findViewById(com.tencent.belnonor.R.id.source);
        image = (ImageView) itemView.findViewById(com.tencent.belnonor.R.id.img1);
        header = (TextView) itemView.findViewById(com.tencent.belnonor.R.id.news_block_header);
    }

}
