/*
 * Builds or recycles one list row for an advertisement card and fills it from the entry's card.
 * getView inflates the row layout only when no convertView is given, keeps the looked-up child
 * views in a holder stored as the view's tag, and otherwise reuses that holder. Each call then
 * rebinds click handling, close-button and label visibility, the three texts and the icon. When
 * shouldReport is true it also sends the jump, ad-shown and show reports.
 */
package syncresult.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.components.PatchedTextView;
import com.tencent.belnonor.ui.newsync.syncresult.SyncResultEntryAdapter;

import app.AppContext;
import app.result.jump.ResultReporter;
import app.gamecard.model.SyncResultEntry;

/**
 * Row holder for an ad-style card. Every text and the icon it shows come from
 * entry.card.adItem.displayModel.
 */
public class GdtTopicHolder {
    public ImageView icon;          // 图标
    public PatchedTextView title;       // 标题
    public TextView desc;           // 子标题
    public TextView actionButton;       // 点击跳转按钮
    public View background;         // 背景
    /**
     * Shown together with adLabel only when entry.card.enabled is true; its clicks go to the
     * onClickListener passed to getView.
     */
    public ImageView closeButton;

    public TextView adLabel;

    /**
     * Precondition: a non-null convertView must carry a GdtTopicHolder tag, since it is cast
     * without a type check. entry.card.adItem.displayModel must be non-null, because its fields
     * are read unconditionally.
     */
    public static View getView(
            final int position, View convertView, @Nullable ViewGroup parent,
            @NonNull final SyncResultEntry entry, LayoutInflater layoutInflater,
            final SyncResultEntryAdapter.OnItemActionListener actionListener,
            boolean shouldReport, View.OnClickListener onClickListener) {
        GdtTopicHolder holder;

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.sync_result_gdttopic_fragment_line, parent, false);
            holder = new GdtTopicHolder();

            holder.icon = (ImageView) convertView.findViewById(R.id.sync_result_fragemtn_entry_icon);
            holder.title = (PatchedTextView) convertView.findViewById(R.id.sync_result_fragment_entry_title);
            holder.desc = (TextView) convertView.findViewById(R.id.sync_result_fragment_entry_desc);
            holder.actionButton = (TextView) convertView.findViewById(R.id.sync_result_fragment_action_button);
            holder.background = convertView.findViewById(R.id.bg);

            // 关闭按钮
            holder.closeButton = convertView.findViewById(R.id.close);
            holder.adLabel = convertView.findViewById(R.id.ad_label);

            convertView.setTag(holder);

        } else {
            holder = (GdtTopicHolder) convertView.getTag();
        }

        // The background and the whole row get the same behaviour. It reports the click with the
        // display title before notifying actionListener, and does nothing at all, not even
        // reporting, when actionListener is null. New handlers are created on each call, so they
        // capture this binding's position and entry.
        holder.background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    // 点击上报
                    ResultReporter.reportClick(position, entry.card.adItem.displayModel.title);
                    actionListener.onItemClick(position);
                }
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    // 点击上报
                    ResultReporter.reportClick(position, entry.card.adItem.displayModel.title);
                    actionListener.onItemClick(position);
                }
            }
        });

        // 关闭按钮
        if (entry.card.enabled) {
            // When the card is disabled the close button is only hidden, so a listener set by an
            // earlier binding of a recycled row stays attached.
            holder.closeButton.setVisibility(View.VISIBLE);
            // 展示ad标识
            holder.adLabel.setVisibility(View.VISIBLE);
            // 绑定按钮
            holder.closeButton.setOnClickListener(onClickListener);
        } else {
            holder.closeButton.setVisibility(View.GONE);
            // 隐藏ad标识
            holder.adLabel.setVisibility(View.GONE);
        }

        holder.title.setText(entry.card.adItem.displayModel.title);
        holder.desc.setText(entry.card.adItem.displayModel.description);
        holder.actionButton.setText(entry.card.adItem.displayModel.buttonText);

        // 图标样式加载
        Glide.with(AppContext.context).load(entry.card.adItem.displayModel.iconUrl).into(holder.icon);

        // Runs three reports in order: the jump report with the whole card, the ad item's own
        // shown callback, then the show report keyed by title. They repeat on every bind where
        // shouldReport is true.
        if (shouldReport) {
            // 跳转上报
            ResultReporter.reportJump(position, entry.card);

            // 行为上报
            entry.card.adItem.adInfo.onAdShown(entry.card.adItem.displayModel);

            // 广告展现
            ResultReporter.reportShow(position, entry.card.adItem.displayModel.title);
        }
        return convertView;
    }
}
