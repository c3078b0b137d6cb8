/*
 * Binds a list of ContentItem entries into card views for a RecyclerView and reports binds and
 * taps through NewsClickListener. onBindViewHolder fills each card and stores the adapter position
 * in the card's tag. The click handler created in NewsViewHolder reads that tag back to find the
 * item in the current list. setItems only swaps the list reference without notifying the adapter,
 * so the caller must refresh the adapter itself after changing items.
 */
package com.tencent.belnonor.apps.newsv2.ui.cardnews;

import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;

import java.util.List;

import app.AppContext;
import common.display.ScreenUtil;
import app.newscard.style.ContentItem;

public class CardNewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared by reference with the caller; getItemCount dereferences it directly, so it must be
     * non-null whenever the RecyclerView asks for a count.
     */
    private List<ContentItem> items;
    private NewsClickListener listener;

    public CardNewsAdapter(List<ContentItem> items, NewsClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public void setItems(List<ContentItem> items){
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each card is inflated from card_service_item with attachToRoot false, because
        // RecyclerView attaches the view itself.
        View cardView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_service_item, parent, false);
        return new NewsViewHolder(cardView);
    }

    class NewsViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView subtitleView;
        private ImageView imageView;
        private CardView cardView;

        public NewsViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardview);
            titleView = itemView.findViewById(R.id.single_news_title);
            subtitleView = itemView.findViewById(R.id.single_news_subTitle);
            imageView = itemView.findViewById(R.id.single_news_img);
            // Only on API 21 and above is the elevation cleared and the corner radius set to 7dp
            // converted to pixels.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                cardView.setElevation(0);
                cardView.setRadius(ScreenUtil.dpToPx(7.0F));
            }
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the position written in onBindViewHolder; the checks skip taps on
                    // a card not yet bound, or one whose position is past the end of a list that
                    // has since shrunk.
                    Integer position =(Integer) cardView.getTag();
                    if(position != null && items != null && position < items.size() && listener != null){
                        String url = items.get(position).source;
                        // TextUtils.isEmpty treats null and "" alike, so the item's title is
                        // passed as the url whenever source is missing.
                        if(TextUtils.isEmpty(url)){
                            url = items.get(position).title;
                        }
                        listener.onNewsClick(items.get(position).key, url, items.get(position));
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NewsViewHolder holder1 = (NewsViewHolder)holder;
        // Stripping alpha and then subtracting 0x1000000 wraps the top byte to 0xFF, e.g.
        // 0x80336699 becomes 0x00336699 and then 0xFF336699, so the title is drawn fully opaque in
        // the item's colour.
        int color = stripAlpha(items.get(position).backgroundColor);
        holder1.titleView.getPaint().setFakeBoldText(true);
        holder1.titleView.setTextColor(color - 0x1000000);
        holder1.titleView.setText(items.get(position).key);
        holder1.subtitleView.setText(items.get(position).jumpUrl);
        Glide.with(AppContext.context).load(items.get(position).summary).into(holder1.imageView);
        // Read back by the click handler in NewsViewHolder to locate the tapped item.
        holder1.cardView.setTag(position);
        if(listener != null){
            // Fires on every bind, including when a recycled card scrolls back into view, so a
            // listener can see the same key more than once.
            listener.onNewsBound(items.get(position).key, items.get(position).time);
        }

    }
    private int stripAlpha(int backgroundColor) {
        return backgroundColor & 0x00ffffff;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    public interface NewsClickListener {
        void onNewsClick(String id, String url, ContentItem ext);
        void onNewsBound(String key, int time);
    }
}
