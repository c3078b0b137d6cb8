/*
 * Renders a single-text list row whose text comes from a TitleSubtitleItem's subtitle, and turns a
 * tap on that row into the install promotion screen. The host list uses isForViewType and
 * getViewType to route rows here, calls createViewHolder to inflate the layout, then calls
 * bindViewHolder for each item. Binding fills the text, logs an impression count and attaches the
 * click handler.
 */
package app.obterel.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.obterel.helper.InstallPromoLauncher;
import app.obterel.item.TitleSubtitleItem;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.report2.SoftUseUploadController;

public class MiddleTextAdapter implements AdapterDelegate {
    private int viewType;
    private Activity activity;
    private LayoutInflater inflater;

    public MiddleTextAdapter(LayoutInflater inflater, Activity activity, int viewType) {
        this.inflater = inflater;
        this.activity = activity;
        this.viewType = viewType;
    }

    @Override
    public boolean isForViewType(RecyclerView.ViewHolder viewHolder) {
        return (viewHolder instanceof MiddleTextAdapter.MiddleTextHolder);
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // attachToRoot is false so that RecyclerView attaches the row itself.
        return new MiddleTextHolder(inflater.inflate(R.layout.middle_text_item, parent, false));
    }

    @Override
    public void bindViewHolder(@NonNull Object item, @NonNull RecyclerView.ViewHolder holder, boolean isLastItem) {
        MiddleTextHolder vh = (MiddleTextHolder) holder;
        TitleSubtitleItem myItem = (TitleSubtitleItem) item;
        // A null subtitle is shown as an empty string.
        vh.text.setText(StringUtil.nullToEmpty(myItem.subtitle));
        // Counted on every bind, so a recycled row scrolled back into view is counted again.
        SoftUseUploadController.reportCount(34544, false);
        // Replaces any listener left from an earlier bind of this recycled row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is counted before the promo screen opens.
                SoftUseUploadController.reportCount(34545, false);
                InstallPromoLauncher.showInstallPromo();
            }
        });
    }

    class MiddleTextHolder extends RecyclerView.ViewHolder {

        public MiddleTextHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.middle_text);
        }

        public TextView text;
    }
}
