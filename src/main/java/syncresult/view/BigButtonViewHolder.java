/*
 * Builds or recycles one list row for a sync-result card with a large action button, filling it
 * from entry.card. createView inflates the layout only when no convertView is given, keeps the
 * child views in a holder stored as the row's tag, and otherwise takes that holder back from the
 * tag. Every call then rebinds the row: click handlers, close button and ad label, title,
 * description, action text and icon. When reportJump is set, it also sends the jump and show
 * reports.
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
import app.result.jump.ResultReporter;
import app.gamecard.model.SyncResultEntry;
import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.components.PatchedTextView;
import com.tencent.belnonor.ui.newsync.syncresult.SyncResultEntryAdapter;
import com.tencent.wscl.wslib.platform.StringUtil;

public class BigButtonViewHolder {
    public ImageView icon;
    public PatchedTextView title;
    public TextView desc;
    public TextView actionButton;
    public View bg;
    public ImageView closeButton;
    public TextView adLabel;

    /**
     * convertView must be null or a row this method returned, because its tag is cast without a
     * check. entry.card must be non-null, since every branch reads it.
     */
    public static View createView(final int position, View convertView, @Nullable ViewGroup parent, @NonNull final SyncResultEntry entry, LayoutInflater inflater, final SyncResultEntryAdapter.OnItemActionListener itemActionListener, boolean reportJump, View.OnClickListener closeBtnClickListener) {
        final BigButtonViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sync_result_big_btn_line, parent, false);
            holder = new BigButtonViewHolder();
            holder.icon = convertView.findViewById(R.id.sync_result_fragemtn_entry_icon);
            holder.title = convertView.findViewById(R.id.sync_result_fragment_entry_title);
            holder.desc = convertView.findViewById(R.id.sync_result_fragment_entry_desc);
            holder.actionButton = convertView.findViewById(R.id.sync_result_fragment_action_button);
            holder.bg = convertView.findViewById(R.id.bg);
            holder.closeButton = convertView.findViewById(R.id.close);
            holder.adLabel = convertView.findViewById(R.id.ad_label);
            convertView.setTag(holder);
        } else {
            holder = (BigButtonViewHolder) convertView.getTag();
        }

        // Handlers are replaced on each call, so a recycled row reports the position and entry of
        // its latest binding. The same logic sits on bg and on the root view, and nothing is
        // reported when itemActionListener is null.
        holder.bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemActionListener != null) {
                    itemActionListener.onItemClick(position);
                    //上报点击
                    ResultReporter.reportClick(position, entry.card.styledText.toString());
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemActionListener != null) {
                    itemActionListener.onItemClick(position);
                    //上报点击
                    ResultReporter.reportClick(position, entry.card.styledText.toString());
                }
            }
        });
        if (entry.card.enabled) {
            holder.closeButton.setVisibility(View.VISIBLE);
            holder.adLabel.setVisibility(View.VISIBLE);
            holder.closeButton.setOnClickListener(closeBtnClickListener);
        } else {
            holder.closeButton.setVisibility(View.GONE);
            holder.adLabel.setVisibility(View.GONE);
        }
        holder.title.setText(entry.card.styledText);

        // The other branch must make the view visible again, because a recycled row may arrive
        // with desc hidden.
        if (StringUtil.isBlank(entry.card.subText)) {
            holder.desc.setVisibility(View.GONE);
        } else {
            holder.desc.setText(entry.card.subText);
            holder.desc.setVisibility(View.VISIBLE);
        }
        holder.actionButton.setText(entry.card.moreText);

        // card.text is loaded as the icon source. Glide replaces any earlier request on the same
        // view, so a recycled icon shows the new entry's image.
        Glide.with(AppContext.context).load(entry.card.text).into(holder.icon);

        if (reportJump) {
            ResultReporter.reportJump(position, entry.card);
            ResultReporter.reportShow(position, entry.card.styledText.toString());
        }

        return convertView;
    }
}
