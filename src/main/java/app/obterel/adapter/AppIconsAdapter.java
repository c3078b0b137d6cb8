/*
 * Supplies the RecyclerView delegate for a row of five app icons that serves as a card footer. It
 * fills up to four slots with Glide images loaded from the item's appNames strings and marks the
 * next slot with a three-dot image. Any tap on the row goes to a footer click listener. The view
 * type it reports is the count passed to its constructor, and isForViewType matches holders by
 * class.
 */
package app.obterel.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.accesslayer.RoundedCornerTransformation;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;

import app.AppContext;
import app.obterel.item.AppListItem;
import com.bumptech.glide.request.RequestOptions;
import recommend.ui2.RecommendCardManager;

public class AppIconsAdapter implements AdapterDelegate {

    /**
     * Holds the five icon views in layout order, icon1 to icon5; bindViewHolder indexes them by
     * position, so the fixed size of five drives all of its slot arithmetic.
     */
    class IconsHolder extends RecyclerView.ViewHolder {

        private List<ImageView> iconViews = new ArrayList<>();

        public IconsHolder(View itemView) {
            super(itemView);

            iconViews.add((ImageView) itemView.findViewById(R.id.icon1));
            iconViews.add((ImageView) itemView.findViewById(R.id.icon2));
            iconViews.add((ImageView) itemView.findViewById(R.id.icon3));
            iconViews.add((ImageView) itemView.findViewById(R.id.icon4));
            iconViews.add((ImageView) itemView.findViewById(R.id.icon5));
        }
    }

    private LayoutInflater inflater;
    private Activity activity;
    private int spanCount;
    private RecommendCardManager.FooterClickListener listener;
    private RequestOptions imageOptions;

    public AppIconsAdapter(final LayoutInflater inflater, Activity activity, int count) {
        this.inflater = inflater;
        this.activity = activity;
        this.spanCount = count;
        // Options shared by every image load: center crop first, then rounded corners built with a
        // radius argument of 12.
        imageOptions = new RequestOptions().centerCrop();
        imageOptions = imageOptions.transform(new RoundedCornerTransformation(AppContext.context, 12));
    }

    public void setListener(RecommendCardManager.FooterClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isForViewType(RecyclerView.ViewHolder viewHolder) {
        return viewHolder instanceof IconsHolder;
    }

    @Override
    public int getViewType() {
        return spanCount;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new IconsHolder(inflater.inflate(R.layout.backup_icons_item, parent, false));
    }

    @Override
    public void bindViewHolder(@NonNull Object item, @NonNull RecyclerView.ViewHolder holder, boolean isCardFooter) {

        final IconsHolder iconsHolder = (IconsHolder) holder;

        AppListItem appListItem = (AppListItem) item;
        // With no item or no names, all five slots show the gray rounded placeholder background
        // instead of images.
        if ( appListItem == null || appListItem.appNames == null || appListItem.appNames.size() == 0 ) {
            for ( int i = 0; i < iconsHolder.iconViews.size(); i++ ) {
                iconsHolder.iconViews.get(i).setVisibility(View.VISIBLE);
                iconsHolder.iconViews.get(i).setBackgroundResource(R.drawable.gray_corner_bg);
            }
        } else {
            for ( int i = 0; i < iconsHolder.iconViews.size(); i++ ) {
                iconsHolder.iconViews.get(i).setVisibility(View.VISIBLE);
            }
            // The loop stops at index size minus 2, so at most four images load and the last slot
            // stays free for the three-dot marker.
            for ( int i = 0; i < appListItem.appNames.size() && i <= iconsHolder.iconViews.size() - 2; i++ ) {
                Glide.with(app.AppContext.context)
                        .load(StringUtil.nullToEmpty(appListItem.appNames.get(i)))
                        .apply(imageOptions)
                        .into(iconsHolder.iconViews.get(i));
            }
            // Example: with 6 names, slots 0 to 3 get images and slot 4 the dots; with 2 names,
            // slots 0 and 1 get images and slot 2 the dots.
            if ( appListItem.appNames.size() >= (iconsHolder.iconViews.size() -1)) {
                iconsHolder.iconViews.get(iconsHolder.iconViews.size() - 1).setImageResource(R.drawable.triple_dot);
            } else {
                iconsHolder.iconViews.get(appListItem.appNames.size()).setImageResource(R.drawable.triple_dot);
                // 剩下的icon设为不可见
                for ( int i = appListItem.appNames.size() + 1; i < iconsHolder.iconViews.size(); i++ ) {
                    iconsHolder.iconViews.get(i).setVisibility(View.INVISIBLE);
                }
            }
        }

        // The listener is read at click time, so one set through setListener after binding still
        // takes effect.
        iconsHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFooterClick();
                }
            }
        });
    }

}
