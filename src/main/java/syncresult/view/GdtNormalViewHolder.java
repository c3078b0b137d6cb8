/*
 * Builds or recycles a plain ad row. Each call of createView reattaches click handlers bound to
 * the current position and entry, and sets the close button and ad label from card.enabled. It
 * then fills the text and icon, and with reportJump set sends the jump, ad-shown and show reports.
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

/**
 * Holder for a plain ad row: icon, title, description and action text, all from
 * entry.card.adItem.displayModel.
 */
public class GdtNormalViewHolder {
    public ImageView icon;
    public PatchedTextView title;
    public TextView desc;
    public TextView actionButton;
    public View bg;
    public ImageView closeButton;
    public TextView adLabel;

    /**
     * Requires entry.card.adItem.displayModel to be non-null, and entry.card.adItem.adInfo as well when
     * reportJump is set. A non-null convertView must carry this holder or the cast throws.
     */
    public static View createView(final int position, View convertView, @Nullable ViewGroup parent, @NonNull final SyncResultEntry entry, LayoutInflater inflater, final SyncResultEntryAdapter.OnItemActionListener itemActionListener, boolean reportJump, View.OnClickListener closeBtnClickListener) {
        final GdtNormalViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sync_result_gdtnormal_fragment_line, parent, false);
            holder = new GdtNormalViewHolder();
            holder.icon = convertView.findViewById(R.id.sync_result_fragemtn_entry_icon);
            holder.title = convertView.findViewById(R.id.sync_result_fragment_entry_title);
            holder.desc = convertView.findViewById(R.id.sync_result_fragment_entry_desc);
            holder.actionButton = convertView.findViewById(R.id.sync_result_fragment_action_button);
            holder.bg = convertView.findViewById(R.id.bg);
            holder.closeButton = convertView.findViewById(R.id.close);
            holder.adLabel = convertView.findViewById(R.id.ad_label);
            convertView.setTag(holder);
        } else {
            holder = (GdtNormalViewHolder) convertView.getTag();
        }

        // Handlers are replaced on every call, so a recycled row uses its latest position and
        // entry. Both bg and the root view report the click with the ad title before calling
        // onItemClick, and do nothing when itemActionListener is null.
        holder.bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemActionListener != null) {
                    ResultReporter.reportClick(position, entry.card.adItem.displayModel.title);
                    itemActionListener.onItemClick(position);
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemActionListener != null) {
                    ResultReporter.reportClick(position, entry.card.adItem.displayModel.title);
                    itemActionListener.onItemClick(position);
                }
            }
        });

        // Texts are set on every call, overwriting whatever a recycled row showed for its previous
        // ad.
        holder.title.setText(entry.card.adItem.displayModel.title);
        holder.desc.setText(entry.card.adItem.displayModel.description);
        holder.actionButton.setText(entry.card.adItem.displayModel.buttonText);
        // Disabled cards hide both controls. The close listener is set only in the visible branch.
        if (entry.card.enabled) {
            holder.closeButton.setVisibility(View.VISIBLE);
            holder.adLabel.setVisibility(View.VISIBLE);
            holder.closeButton.setOnClickListener(closeBtnClickListener);
        } else {
            holder.closeButton.setVisibility(View.GONE);
            holder.adLabel.setVisibility(View.GONE);
        }

        // Glide replaces any earlier request on the icon view, so a recycled row does not keep the
        // previous ad's icon.
        Glide.with(AppContext.context).load(entry.card.adItem.displayModel.iconUrl).into(holder.icon);

        // Reports run on each call with reportJump set, in the order jump, ad shown, show. adInfo
        // is used only here.
        if (reportJump) {
            ResultReporter.reportJump(position, entry.card);
            entry.card.adItem.adInfo.onAdShown(entry.card.adItem.displayModel);
            ResultReporter.reportShow(position, entry.card.adItem.displayModel.title);
        }

        return convertView;
    }
}
