/*
 * Lists ActivityEntry items from an ArrayAdapter as icon-and-title rows inside the given activity.
 * Each row's holder, kept in the view tag, remembers the bound entry, and the shared click
 * listener calls its open(). Opening advances ResultEntryController, records the use and a stat,
 * then follows the entry's host link or share page, and finishes the activity in every case.
 */
package com.tencent.qqpim.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpim.R;
import com.tencent.qqpim.jumpcontroller.JumpLauncher;
import com.tencent.qqpim.a.d.e.activity.ActivityEntry;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.belnonor.ui.components.ListImageViewImpl;
import com.tencent.qqpim.ui.synccontact.ResultEntryController;
import com.tencent.belnonor.ui.synccontact.SyncContactUseUploadController;
import com.tencent.qqpim.ui.util.ImageManager;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;

import java.util.HashMap;
import java.util.List;

public class SyncContactResultAdapter extends ArrayAdapter<ActivityEntry> {
    private final int imageWidth;
    private final int imageHeight;
    private final Activity activity;

    /**
     * The context must be an Activity, since it is cast here and later finished on a tap; the icon
     * dimensions are read once and used for every row.
     */
    public SyncContactResultAdapter(Context context, List<ActivityEntry> data) {
        super(context, 0, data);
        activity = (Activity) context;
        imageWidth = activity.getResources().getDimensionPixelSize(R.dimen.list_icon_width);
        imageHeight = activity.getResources().getDimensionPixelSize(R.dimen.list_icon_height);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SyncContactViewHolder vh;
        if (convertView == null) {
            vh = new SyncContactViewHolder();
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.list_item_synccontact_resultentry, parent, false);
            vh.icon = (ListImageViewImpl) convertView.findViewById(R.id.entry_icon);
            vh.title = (TextView) convertView.findViewById(R.id.entry_title);
            convertView.setOnClickListener(itemClickListener);
            convertView.setTag(vh);
        } else {
            vh = (SyncContactViewHolder) convertView.getTag();
        }

        vh.bind(this.getItem(position), position);

        return convertView;
    }

    class SyncContactViewHolder {

        ListImageViewImpl icon;
        TextView title;
        ActivityEntry item;

        /**
         * Enabled entries load entryIcon at the list icon size through ImageManager, keyed by the
         * row position set just before; disabled entries use item.type as a drawable resource id.
         */
        public void bind(ActivityEntry item, int position) {
            this.item = item;

            icon.setPosition(position);
            icon.setBackgroundResource(android.R.color.transparent);
            if (this.item.enabled) {
                final ImageManager imageManager = ImageManager.getInstance(activity);
                imageManager.displayImage(icon, position, 0,
                        this.item.entryIcon, imageWidth, imageHeight, 5);
            } else {
                icon.setImageResource(item.type);
            }
            title.setText(item.entryName);
        }

        /**
         * The controller index advances even when no item was bound. A non-empty host wins over
         * activityPage, and the IS_FROM_RECOMMEND flag is put into the entry's own map, created if
         * missing, so it stays on the entry.
         */
        public void open() {
        	ResultEntryController.getInstance().advanceIndex();
        	
            if (item != null) {
                SyncContactUseUploadController.useUploadOnClick(item.host,
                        item.activityParams);

                PerfStatsDelegate
                        .recordCount(30631);

                if (!TextUtils.isEmpty(item.host)) {
                    if (null == item.activityParams) {
                        item.activityParams = new HashMap<String, String>();
                    }
                    item.activityParams.put(
                            "IS_FROM_RECOMMEND",
                            "YES");
                    JumpLauncher.openUrlWithMap(item.host, item.activityParams, null);
                } else if (!TextUtils.isEmpty(item.activityPage)) {
                    // Without a network only a toast is shown, yet the activity still finishes
                    // below.
                    if (!NetworkUtil.isNetworkAvailable(activity)) {
                        Toast.makeText(activity,
                                        R.string.synccontact_network_tips,
                                Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        JumpLauncher.openShareUrl(item);
                    }
                }
            }
            activity.finish();
        }
    }

    /**
     * Shared by all rows; each view carries the holder in its tag, set when the row was created in
     * getView.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SyncContactViewHolder vh = (SyncContactViewHolder) v.getTag();
            vh.open();
        }
    };

}
