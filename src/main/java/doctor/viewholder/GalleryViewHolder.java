/*
 * Holds a gallery story card, its close button and ad label; no flip faces are set, so removeItem
 * does nothing here.
 */
package doctor.viewholder;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.gallerymanager.storycardview.StoryCardLayout;

public class GalleryViewHolder extends BaseFlipViewHolder {
    public StoryCardLayout storyCardLayout;

    public ImageView closeButton;
    public TextView adLabel;

    public GalleryViewHolder(View itemView) {
        super(itemView);

        storyCardLayout = itemView.findViewById(R.id.layout_storycard);
        // Clearing the background resource first and then setting white leaves a plain white
        // background.
        storyCardLayout.setBackgroundResource(0);
        storyCardLayout.setBackgroundColor(Color.WHITE);

        closeButton = itemView.findViewById(R.id.close);

        adLabel = itemView.findViewById(R.id.ad_label);
    }

}
