/*
 * Builds or recycles a card row showing a tip, content text, an optional description and a wide
 * image sized from the screen width. createView finds or inflates the row, refreshes the position
 * stored under a keyed tag on cardLayout, and hands the rest to bind. bind fills the views from
 * entry.card and calls loadImage. The card click handler is created once per inflated row, so it
 * reads its position from that tag and its text from cardData at click time instead of capturing
 * them.
 */
package syncresult.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.AppContext;
import app.result.jump.ResultReporter;
import app.sync2.ResultCard;
import app.ui.util.ImageLoader;
import app.gamecard.model.SyncResultEntry;
import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.newsync.syncresult.SyncResultEntryAdapter;
import com.tencent.wscl.wslib.platform.StringUtil;
import common.display.ScreenUtil;

public class CardItemViewHolder {
    public TextView cardTips;
    public TextView cardContent;
    public RelativeLayout cardLayout;
    public TextView bigPicDesc;
    public ImageView image;
    public ImageView closeButton;
    public TextView adLabel;

    /**
     * Card of the latest bind. The click handler, built once per inflated row, reads its
     * styledText when tapped.
     */
    public ResultCard cardData;
    public String pendingText = null;

    public void bind(SyncResultEntry entry, int position, boolean reportJump, View.OnClickListener closeBtnClickListener){
        // Assigned before the check, so when entry.card is null cardData becomes null while the
        // views keep the content of their previous binding.
        cardData = entry.card;
        if (entry == null || entry.card == null){
            return;
        }
        cardTips.setText(entry.card.styledText);
        cardContent.setText(entry.card.moreText);
        if (StringUtil.isBlank(entry.card.subText)) {
            bigPicDesc.setVisibility(View.GONE);
        } else {
            bigPicDesc.setVisibility(View.VISIBLE);
            bigPicDesc.setText(entry.card.subText);
        }

        // card.title is passed as the image source.
        this.loadImage(entry.card.title);

        if (entry.card.enabled) {
            closeButton.setVisibility(View.VISIBLE);
            adLabel.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(closeBtnClickListener);
        } else {
            closeButton.setVisibility(View.GONE);
            adLabel.setVisibility(View.GONE);
        }

        // Sends the jump and show reports on every bind where reportJump is set, so the caller
        // decides how often they go out.
        if (reportJump){
            ResultReporter.reportJump(position, entry.card);
            ResultReporter.reportShow(position, entry.card.styledText.toString());
        }
    }

    /**
     * Sets the image view's size before requesting the image, so the loader gets the same
     * dimensions. Width is the screen width less 39 design units, and height is about 0.487 of it.
     * If that margin came to 117 px on a 1080 px screen, width is 963 and height is (int) (963 ×
     * 0.48701298) = 468.
     */
    private void loadImage(String text) {
        int imgWidth = ScreenUtil.getScreenWidth() - ScreenUtil.designWidthToPx(39.0f);
        // 高宽比约为 75:154
        int height = (int) (imgWidth * 0.48701298f);

        ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
        layoutParams.width = imgWidth;
        layoutParams.height = height;
        image.setLayoutParams(layoutParams);

        ImageLoader.getInstance(AppContext.context).display((View) image, text, imgWidth, height);
    }

    /**
     * Inflates or reuses the row, then leaves all data binding to bind. The card click listener
     * is attached only when the row is inflated; the position tag is refreshed on every call.
     */
    public static View createView(final int position, View convertView, @Nullable ViewGroup parent, @NonNull final SyncResultEntry entry, LayoutInflater inflater, final SyncResultEntryAdapter.OnItemActionListener itemActionListener, boolean reportJump, View.OnClickListener closeBtnClickListener) {
        final CardItemViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sync_result_frgment_card_item, parent, false);
            holder = new CardItemViewHolder();
            holder.cardTips = convertView.findViewById(R.id.sync_result_fragment_succ_card_tips);
            holder.cardContent = convertView.findViewById(R.id.sync_result_fragment_succ_card_content);
            holder.image = convertView.findViewById(R.id.sync_result_fragment_image);
            holder.bigPicDesc = convertView.findViewById(R.id.sync_result_big_pic_card_desc);
            holder.cardLayout = convertView.findViewById(R.id.sync_result_fragment_card_rlayout);
            holder.cardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Integer cast relies on createView storing the position under this key
                    // before the row can be tapped. Here the click is reported before onItemClick
                    // is called.
                    if( itemActionListener != null ){
                        //汇报
                        int shownPosition = (Integer) v.getTag(R.id.synccontactresultpage_position);
                        ResultReporter.reportClick(shownPosition, holder.cardData.styledText.toString());
                        itemActionListener.onItemClick(shownPosition);
                    }
                }
            });
            holder.closeButton = convertView.findViewById(R.id.close);
            holder.adLabel = convertView.findViewById(R.id.ad_label);

            // The holder goes in the plain tag and the position in a keyed tag, so refreshing one
            // never overwrites the other.
            holder.cardLayout.setTag(holder);
            convertView.setTag(holder);
        }else{
            // A reused row must have come from this method, or the cast throws ClassCastException.
            holder = (CardItemViewHolder)convertView.getTag();
        }
        holder.cardLayout.setTag(R.id.synccontactresultpage_position, position);

        holder.bind(entry, position, reportJump, closeBtnClickListener);

        return convertView;
    }
}
