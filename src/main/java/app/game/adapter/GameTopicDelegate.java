/*
 * Binds the title row that heads a card in the game list. It handles two kinds of row, chosen by
 * whether the TopicRecommendation has a topic. With a topic, the row shows the topic title, plus a
 * 'more' hint when the full app list holds more than eight apps; tapping then opens
 * GameTopicActivity with all of them. Without a topic, the row heads the game package section: it
 * shows a title formatted with the package count, reports a count on bind, and opens the game gift
 * page on click.
 */
package app.game.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.recommend.model.TopicRecommendation;
import app.report2.SoftUseUploadController;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.gamereservate.uiv2.GameTopicActivity;
import com.tencent.qqpim.apps.norberia.ui.NorbeRiaActivity;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;

public class GameTopicDelegate implements ItemDelegate{

    private int viewType;
    private Activity activity;
    private LayoutInflater inflater;

    public GameTopicDelegate(int viewType, Activity activity) {
        this.viewType = viewType;
        this.activity = activity;
        inflater = activity.getLayoutInflater();
    }

    @Override
    public boolean accepts(RecyclerView.ViewHolder holder) {
        return holder instanceof TopicHolder;
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new TopicHolder(inflater.inflate(R.layout.game_title_item, parent, false));
    }

    @Override
    public void bindViewHolder(@NonNull Object data, @NonNull RecyclerView.ViewHolder viewHolder, boolean begin) {
        TopicHolder holder = (TopicHolder) viewHolder;
        TopicRecommendation gameTopicTitleItem = (TopicRecommendation) data;
        // Final alias so the anonymous click listener can capture the item.
        final TopicRecommendation recommendation = gameTopicTitleItem;
        TopicInfo topic = gameTopicTitleItem.topic;
        if (topic != null) {
            holder.title.setText(gameTopicTitleItem.topic.title);
            // apps is the full, uncut list, while the card shows at most eight, so a size above
            // eight means some apps are hidden. With 12 apps both hint views show and a tap opens
            // the topic; with 8 they are gone and a tap does nothing.
            holder.moreArrow.setVisibility(gameTopicTitleItem.apps.size() > 8 ? View.VISIBLE : View.GONE);
            holder.moreText.setVisibility(gameTopicTitleItem.apps.size() > 8 ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recommendation.apps.size() > 8) {
                        GameTopicActivity.jumpToMe(recommendation.apps, recommendation.topic.title, recommendation.topic.topicId, recommendation.topic.type, recommendation.topic.expanded);
                    }
                }
            });
        } else {
            // For the package header, position holds the number of shown packages, which fills the
            // format argument of the title string.
            holder.title.setText(activity.getString(R.string.game_center_game_package_get_title, gameTopicTitleItem.position));
            holder.moreArrow.setVisibility(View.GONE);
            holder.moreText.setVisibility(View.GONE);
            // This is reported on every bind, so a rebind after scrolling counts again.
            SoftUseUploadController.reportCount(34016, false);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoftUseUploadController.reportCount(33609, false);
                    NorbeRiaActivity.jumpToGameGift();
                }
            });
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    class TopicHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private View moreText;
        private View moreArrow;

        public TopicHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.topic_title);
            moreArrow = itemView.findViewById(R.id.more_arrow);
            moreText = itemView.findViewById(R.id.text_more);
        }
    }
}
