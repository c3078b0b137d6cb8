/*
 * Builds or recycles a gallery story card row from entry.card, with a close button and ad label
 * for ad cards. createView inflates the row or takes its holder from the tag. A recycled view
 * carrying some other tag yields a null holder, in which case binding is skipped but reporting
 * still runs. Each bind reattaches handlers on the card and its button, passes text, styledText,
 * subText and moreText to the card, and sets the ad controls.
 */
package syncresult.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.result.jump.ResultReporter;
import app.gamecard.model.SyncResultEntry;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.gallerymanager.storycardview.StoryCardLayout;
import com.tencent.belnonor.ui.newsync.syncresult.SyncResultEntryAdapter;

public class StoryCardViewHolder {
    public StoryCardLayout storyCard;
    public ImageView closeButton;
    public TextView adLabel;

    public static View createView(final int position, View convertView, @Nullable ViewGroup parent, @NonNull final SyncResultEntry entry, LayoutInflater inflater, final SyncResultEntryAdapter.OnItemActionListener itemActionListener, boolean reportJump, View.OnClickListener closeBtnClickListener) {
        final StoryCardViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sync_result_frgment_gallerystorycard_item, parent, false);
            holder = new StoryCardViewHolder();
            holder.storyCard = convertView.findViewById(R.id.layout_storycard);
            holder.storyCard.setTag(holder);
            // Stored only at inflation and not refreshed on reuse. The click handlers below use
            // the captured position instead.
            holder.storyCard.setTag(R.id.synccontactresultpage_position, position);
            holder.closeButton = convertView.findViewById(R.id.close);
            holder.adLabel = convertView.findViewById(R.id.ad_label);
            convertView.setTag(holder);
        } else {
            holder = convertView.getTag() instanceof StoryCardViewHolder ? (StoryCardViewHolder) convertView.getTag() : null;
        }
        if (holder != null) {
            // The card and its button get the same handler, rebuilt on every call so a recycled
            // row reports its current position and entry.
            holder.storyCard.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (itemActionListener != null) {
                        itemActionListener.onItemClick(position);
                        //上报点击
                        ResultReporter.reportClick(position, entry.card.styledText.toString());
                    }
                }
            });
            holder.storyCard.setBtnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (itemActionListener != null) {
                        itemActionListener.onItemClick(position);
                        //上报点击
                        ResultReporter.reportClick(position, entry.card.styledText.toString());
                    }
                }
            });

            // styledText is flattened to a plain string, and the four values go to the layout in
            // this order.
            holder.storyCard.setData(entry.card.text, entry.card.styledText.toString(),
                    entry.card.subText, entry.card.moreText);
            if (entry.card.enabled) {
                holder.closeButton.setVisibility(View.VISIBLE);
                holder.adLabel.setVisibility(View.VISIBLE);
                holder.closeButton.setOnClickListener(closeBtnClickListener);
            } else {
                holder.closeButton.setVisibility(View.GONE);
                holder.adLabel.setVisibility(View.GONE);
            }
        }

        // Runs even when holder is null, so the jump and show reports are sent for a row that was
        // not rebound.
        if (reportJump) {
            ResultReporter.reportJump(position, entry.card);
            ResultReporter.reportShow(position, entry.card.styledText.toString());
        }

        return convertView;
    }
}
