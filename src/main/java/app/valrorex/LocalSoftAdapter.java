/*
 * Adapts a SoftItem list to list rows. A row layout is inflated only when no view is offered for
 * recycling, and its child views are cached in a holder kept as the view's tag. Each bind fills in
 * the icon, the packageName, a formatted size and a version line built from iconUrl, hides the
 * ignore, progress and description widgets, and labels the button with the open text. The button's
 * tag carries the row position, so the click callback reports the row that was tapped.
 */
package app.valrorex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.util4.FileSizeFormat;
import app.obterel.callback2.ViewClickListener;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.DownloadButton;
import com.tencent.belnonor.apps.obterel.object.SoftItem;

import java.util.List;

public class LocalSoftAdapter extends BaseAdapter {
    /**
     * Travels as the row view's tag, so a reused row is rebound without repeated findViewById
     * calls.
     */
    static class LocalSoftViewHolder {
        private ImageView iconView;
        private TextView nameView;
        private TextView sizeView;
        private TextView versionView;
        private ImageView ignoreView;
        private DownloadButton progressButton;
        private Button openButton;
        private TextView descView;
    }

    private Context context;
    private List<SoftItem> items;
    private ViewClickListener clickListener;

    public LocalSoftAdapter(Context context, List<SoftItem> items, ViewClickListener itemListener) {
        this.context = context;
        this.items = items;
        this.clickListener = itemListener;
    }


    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // A non-null list is indexed directly, so an out-of-range position throws from List.get
        // instead of returning null as the base history adapter does.
        if (items != null) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocalSoftViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.obterel_localsoft_adapter_item, null);
            viewHolder = new LocalSoftViewHolder();
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.obterel_icon);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.obterel_appname);
            viewHolder.sizeView = (TextView) convertView.findViewById(R.id.obterel_size);
            viewHolder.versionView = (TextView) convertView.findViewById(R.id.obterel_version);
            viewHolder.ignoreView = (ImageView) convertView.findViewById(R.id.obterel_ignore);
            viewHolder.progressButton = (DownloadButton) convertView.findViewById(R.id.obterel_progressbar);
            viewHolder.openButton = (Button) convertView.findViewById(R.id.obterel_btn);
            viewHolder.descView = (TextView) convertView.findViewById(R.id.obterel_des);

            convertView.setTag(viewHolder);
        } else {
            // A reused row must come from this method, because its tag is cast straight back to
            // the holder.
            viewHolder = (LocalSoftViewHolder) convertView.getTag();
        }

        // Set on every bind, not only at inflation, because a recycled row may now show a
        // different position.
        viewHolder.openButton.setTag(position);

        if (items != null) {
            SoftItem item = items.get(position);
            // A null entry leaves the recycled row showing whatever the previous bind put there.
            if (item != null) {
                viewHolder.iconView.setImageDrawable(item.icon);
                viewHolder.nameView.setText(item.packageName);
                viewHolder.sizeView.setText(FileSizeFormat.formatSizeMinimal(item.sizeBytes));
                viewHolder.versionView.setText(context.getString(R.string.obterel_version) + item.iconUrl);

                viewHolder.ignoreView.setVisibility(View.GONE);
                viewHolder.progressButton.setVisibility(View.GONE);
                viewHolder.descView.setVisibility(View.GONE);
                viewHolder.openButton.setText(R.string.obterel_open);
            }
        }

        // Each bind replaces the old listener. The position is read from the button tag at click
        // time, so it follows the row's current item; clickListener must not be null.
        convertView.findViewById(R.id.obterel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                clickListener.onClick(position);
            }
        });

        return convertView;
    }

}
