/*
 * Renders the title row of a recommendation card from a CardHeaderItem and forwards taps to a
 * TopicClickListener supplied by the owner. The constructor picks a report id based on
 * PelneVioUtil.isOfflineEnabled(). Each bind compares the item's subtitle with that id to log an
 * impression count, then sets the "more" text and the divider from the item's highlighted and
 * visible flags. Every branch installs a click handler that passes the item's subtitle and
 * highlighted flag to the listener.
 */
package app.obterel.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.pelnevio.PelneVioUtil;
import app.obterel.item.CardHeaderItem;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.report2.SoftUseUploadController;

import recommend.ui2.RecommendCardManager;

public class SoftRecommendTitleAdapter implements AdapterDelegate {
    private RecommendCardManager.TopicClickListener listener;
    private LayoutInflater inflater;
    private Activity activity;
    private int viewType;
    /**
     * The subtitle value whose title row is counted as 34531 on bind. It is fixed for the
     * adapter's life once the constructor has chosen it.
     */
    private String clickReportId;

    public SoftRecommendTitleAdapter(LayoutInflater inflater, Activity activity, int viewType) {
        this.inflater = inflater;
        this.activity = activity;
        this.viewType = viewType;

        if(PelneVioUtil.isOfflineEnabled()){
            clickReportId = "5000121";
        }else{
            clickReportId = "5000107";
        }

    }

    /**
     * Can be called after rows are bound, because each click handler reads this field only when
     * tapped; a tap while it is null does nothing.
     */
    public void setListener(RecommendCardManager.TopicClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isForViewType(RecyclerView.ViewHolder viewHolder) {
        return (viewHolder instanceof SoftRecommendTitleAdapter.SoftRecommendTitleHolder);
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new SoftRecommendTitleAdapter.SoftRecommendTitleHolder(inflater.inflate(R.layout.soft_recommend_title_item, parent, false));
    }

    @Override
    public void bindViewHolder(@NonNull Object object, @NonNull RecyclerView.ViewHolder holder, boolean isLastItem) {
        SoftRecommendTitleHolder vh = (SoftRecommendTitleHolder) holder;
        final CardHeaderItem item = (CardHeaderItem) object;
        vh.title.setText(StringUtil.nullToEmpty(item.title));

        // nullToEmpty lets a null subtitle be compared without a NullPointerException; such a
        // subtitle then never matches.
        if(StringUtil.nullToEmpty(item.subtitle).equals(clickReportId)){
            SoftUseUploadController.reportCount(34531, false);
        }

        // On highlighted rows the more text becomes INVISIBLE, which keeps its layout space, and
        // the divider is removed.
        if (item.highlighted) {
            vh.moreText.setVisibility(View.INVISIBLE);
            vh.divider.setVisibility(View.GONE);
            // Handlers are set again on each bind, so a recycled row never keeps the previous
            // item's click target.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // item is final and captured, so a tap reports the item that was bound at
                        // that time.
                        listener.onTopicClick(item.subtitle, item.highlighted);
                    }
                }
            });
        } else {
            // For other rows, visible decides whether the more text is shown or removed with GONE;
            // the divider is shown in both cases.
            if (!item.visible) {
                vh.moreText.setVisibility(View.GONE);
                if (item.highlighted || "5000005".equals(item.subtitle)) {
                    vh.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onTopicClick(item.subtitle, item.highlighted);
                            }
                        }
                    });
                } else {
                    vh.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onTopicClick(item.subtitle, item.highlighted);
                            }
                        }
                    });
                }

            } else {
                vh.moreText.setVisibility(View.VISIBLE);
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onTopicClick(item.subtitle, item.highlighted);
                        }
                    }
                });
            }
            vh.divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the title, more text and divider views, looked up once when the holder is created.
     */
    class SoftRecommendTitleHolder extends RecyclerView.ViewHolder {

        public SoftRecommendTitleHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.soft_recommend_title);
            moreText = itemView.findViewById(R.id.text_more);
            divider = itemView.findViewById(R.id.recommend_title_divide_line);
        }

        private View divider;
        private TextView moreText;
        private TextView title;

    }
}
