/*
 * Builds or recycles a row offering a game gift: icon, package name, gift text, a top line and a
 * gift block, each block with its own click path. createView inflates the row or takes its holder
 * from the tag. bind then fills the views from entry.gameGift and sets the close button and ad
 * label from entry.card, which may be null. Both click paths and the show report use one fixed
 * recommend-title string rather than entry text.
 */
package syncresult.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.AppContext;
import app.report2.SoftUseUploadController;
import app.result.jump.ResultReporter;
import app.gamecard.model.SyncResultEntry;
import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.newsync.syncresult.SyncResultEntryAdapter;

public class GameGiftViewHolder {
    private final static String TAG = "d";

    public ImageView icon;
    public TextView pkgName;
    public TextView giftInfo;
    public TextView getButton;
    public View topLine;
    public View giftBlock;
    public ImageView closeButton;
    public TextView adLabel;

    /**
     * entry.gameGift must be non-null, because bind and the gift-block handler read it. entry.card
     * may be null.
     */
    public static View createView(final int position, View convertView, @Nullable ViewGroup parent, @NonNull final SyncResultEntry entry, LayoutInflater inflater, View.OnClickListener topLineClickListener, final SyncResultEntryAdapter.OnGameInfoClickListener gameInfoClickListener, boolean reportJump, View.OnClickListener closeBtnClickListener) {
        final GameGiftViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sync_result_game_gift_item, parent, false);
            holder = new GameGiftViewHolder();
            holder.icon = convertView.findViewById(R.id.game_gift_icon);
            holder.pkgName = convertView.findViewById(R.id.game_pkg_name);
            holder.giftInfo = convertView.findViewById(R.id.game_pkg_gift_info);
            holder.getButton = convertView.findViewById(R.id.game_pkg_gift_get_btn);
            holder.topLine = convertView.findViewById(R.id.sync_result_fragment_top_line);
            holder.giftBlock = convertView.findViewById(R.id.game_gift_block);
            holder.closeButton = convertView.findViewById(R.id.close);
            holder.adLabel = convertView.findViewById(R.id.ad_label);
            convertView.setTag(holder);
        } else {
            // A recycled view whose tag is not this holder type is not cast. holder becomes null
            // and the row is returned unchanged.
            holder = convertView.getTag() instanceof GameGiftViewHolder ? (GameGiftViewHolder) convertView.getTag() : null;
        }
        // With a null holder, binding and listeners are skipped, but the show reporting below
        // still runs.
        if (holder != null) {
            holder.bind(entry, closeBtnClickListener);

            // Both click listeners are attached on every binding, so they use the position and
            // entry of the current binding.
            holder.topLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (topLineClickListener != null) {
                        // 上报点击
                        ResultReporter.reportClick(position, AppContext.context.getString(R.string.game_gift_sync_result_fragment_recommend_title));
                        topLineClickListener.onClick(v);
                    }
                }
            });

            holder.giftBlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (gameInfoClickListener != null) {
                        // 上报点击
                        ResultReporter.reportClick(position, AppContext.context.getString(R.string.game_gift_sync_result_fragment_recommend_title));
                        // Passes the gameInfo of the entry bound by this call, not of the row's
                        // first binding.
                        gameInfoClickListener.onGameInfoClick(entry.gameGift.gameInfo);
                    }
                }
            });
        }

        if (reportJump) {
            // This row type sends a count under a fixed id plus the show report, and no jump
            // report.
            SoftUseUploadController.reportCount(34115, false);
            ResultReporter.reportShow(position, AppContext.context.getString(R.string.game_gift_sync_result_fragment_recommend_title));
        }

        return convertView;
    }

    /**
     * Fills the gift text, package name and icon. A null entry.card is treated as a row without ad
     * controls, hiding the close button and ad label just as a disabled card does.
     */
    public void bind(SyncResultEntry entry, View.OnClickListener closeBtnClickListener) {
        this.giftInfo.setText(entry.gameGift.giftInfo);
        this.pkgName.setText(entry.gameGift.pkgName);
        Glide.with(AppContext.context).load(entry.gameGift.iconUrl).into(this.icon);
        if (entry.card != null) {
            // 广告，展示角标
            if (entry.card.enabled) {
                closeButton.setVisibility(View.VISIBLE);
                adLabel.setVisibility(View.VISIBLE);
                closeButton.setOnClickListener(closeBtnClickListener);
            } else {
                closeButton.setVisibility(View.GONE);
                adLabel.setVisibility(View.GONE);
            }
        } else {
            closeButton.setVisibility(View.GONE);
            adLabel.setVisibility(View.GONE);
        }
    }
}
