/*
 * Caches the icon, title, button and content views of an app card row so an adapter can bind them
 * without repeated lookups. The icon and title ids come from androidx.media.R, the other two from
 * the app's own R class.
 */
package health.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media.R;
import androidx.recyclerview.widget.RecyclerView;

public class AppCardViewHolder extends RecyclerView.ViewHolder {

    public ImageView icon;
    public TextView title;
    public TextView button;
    public TextView content;

    public AppCardViewHolder(View itemView) {
        super(itemView);
        icon = (ImageView) itemView.findViewById(R.id.icon);
        title = (TextView) itemView.findViewById(R.id.title);
        button = (TextView) itemView.findViewById(com.tencent.belnonor.R.id.btn);
        content = (TextView) itemView.findViewById(com.tencent.belnonor.R.id.content);
    }

}
