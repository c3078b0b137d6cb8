/*
 * Caches the header, title, comment count, source and three image views of a news row with three
 * pictures. Only the title id comes from androidx.media.R.
 */
package health.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media.R;
import androidx.recyclerview.widget.RecyclerView;

public class NewsImagesViewHolder extends RecyclerView.ViewHolder {

    public TextView header;
    public TextView title;
    public TextView comments;
    public TextView source;
    public ImageView img1;
    public ImageView img2;
    public ImageView img3;

    public NewsImagesViewHolder(View itemView) {
        super(itemView);
        // The header is looked up last but is declared first; lookup order does not affect the
        // result.
        title = (TextView) itemView.findViewById(R.id.title);
        comments = (TextView) itemView.findViewById(com.tencent.belnonor.R.id.comments);
        source = (TextView) itemView.findViewById(com.tencent.belnonor.R.id.source);
        img1 = (ImageView) itemView.findViewById(com.tencent.belnonor.R.id.img1);
        img2 = (ImageView) itemView.findViewById(com.tencent.belnonor.R.id.img2);
        img3 = (ImageView) itemView.findViewById(com.tencent.belnonor.R.id.img3);
        header = (TextView) itemView.findViewById(com.tencent.belnonor.R.id.news_block_header);
    }

}
