/*
 * Lists saved backup versions, each row showing its time, contact and group counts and device
 * model, numbered from the list size down to 1. setVersions supplies the list and setHeader the
 * texts and listener of a header block shown on the first row only. getView binds each row and
 * connects two taps to the TimeMachineListener: restore on the restore block and version choice on
 * the whole row. Rows whose model equals the current device's model get green backgrounds. For a
 * non-VIP user with ten or more versions, the last row is marked with a red exclamation mark and a
 * replacement label.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.tencent.belnonor.R;
import com.tencent.belnonor.sdk.accesslayer.def.TimeMachineVersionInfo;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import storage.StorageInfo;
import storage.StorageManager2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * adapter for the time machine version list
 */
public class TimeMachineListAdapter extends BaseAdapter {
    private Context context = null;
    /**
     * May be null; both click handlers check before calling it.
     */
    private TimeMachineListener listener;

    public interface TimeMachineListener {
        void onRestoreClick(int position);
        void onVersionClick(int position);
    }

    private List<TimeMachineVersionInfo> versions = null;
    /**
     * Overwritten by each getView call with the row being bound, so it holds the last bound row's
     * version, not a user choice.
     */
    private TimeMachineVersionInfo selectedVersion = null;

    private boolean isVip;
    @StringRes
    private int titleRes;
    @StringRes
    private int buttonRes;
    @StringRes
    private int descRes;
    private View.OnClickListener addListener;

    public TimeMachineListAdapter(Context context, TimeMachineListener listener) {
        this.context = context;
        this.listener = listener;
        // VIP means storage info is present and its vipLevel is anything but NORMAL; missing info
        // counts as not VIP. It is worked out once, here.
        isVip = StorageManager2.getInstance().getStorageInfo() != null
                && StorageManager2.getInstance().getStorageInfo().vipLevel != StorageInfo.VipLevel.NORMAL;
    }

    @Override
    public int getCount() {
        if (versions == null) {
            return 0;
        }
        return versions.size();
    }

    @Override
    public Object getItem(int position) {
        if (versions == null) {
            return null;
        }
        return versions.get(position);
    }

    /**
     * Nothing is redrawn here; the values take effect when row 0 is next bound, and a titleRes of
     * 0 leaves the header as laid out.
     */
    public void setHeader(@StringRes int titleRes, @StringRes int descRes, @StringRes int buttonRes, View.OnClickListener addListener) {
        this.titleRes = titleRes;
        this.descRes = descRes;
        this.buttonRes = buttonRes;
        this.addListener = addListener;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TimeMachineViewHolder holder;
        View rootView;
        if (convertView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.new_item_timemachine, null);
            holder = new TimeMachineViewHolder();
            holder.contactCountView = (TextView) rootView.findViewById(R.id.timemachine_contact_num);
            holder.groupCountView = (TextView) rootView.findViewById(R.id.timemachine_group_num);
            holder.modelView = (TextView) rootView.findViewById(R.id.timemachine_model);
            holder.timePointView = (TextView) rootView.findViewById(R.id.timemachine_time_point);
            holder.restoreBlock = rootView.findViewById(R.id.restore_block);
            holder.bottomLine = rootView.findViewById(R.id.line_bottom);
            holder.vipBlock = rootView.findViewById(R.id.vip_block);
            holder.firstTips = rootView.findViewById(R.id.first_tips);
            holder.vipTitle = (TextView) rootView.findViewById(R.id.vip_title);
            holder.vipDesc = (TextView) rootView.findViewById(R.id.vip_desc);
            holder.vipButton = (TextView) rootView.findViewById(R.id.vip_btn);
            holder.relativeLayout = rootView.findViewById(R.id.relative);
            holder.indexView = (TextView) rootView.findViewById(R.id.index);
            holder.replacedLabel = rootView.findViewById(R.id.label_will_be_replaced);
            rootView.setTag(holder);


        } else {
            rootView = convertView;
            holder = (TimeMachineViewHolder) convertView.getTag();
        }
        selectedVersion = (TimeMachineVersionInfo) getItem(position);
        if (selectedVersion == null) {
            return rootView;
        }

        // The divider is hidden on the last row only.
        holder.bottomLine.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

          if(position != 0) {
                holder.firstTips.setVisibility(View.GONE);
            } else {
                holder.firstTips.setVisibility(View.VISIBLE);
                if (titleRes != 0) {
                    holder.vipTitle.setText(titleRes);
                    holder.vipDesc.setText(descRes);
                    holder.vipButton.setText(buttonRes);
                    holder.vipBlock.setOnClickListener(addListener);
                }
            }

        // With 10 versions and no VIP, row 9 gets the exclamation mark on a red dot, while rows 0
        // to 8 show 10 down to 2 on a green dot.
        if (position == getCount() - 1 && getCount() >= 10 && !isVip) {
            holder.indexView.setText(R.string.str_exclamation_mark);
            holder.indexView.setBackgroundResource(R.drawable.red_dot);
            holder.replacedLabel.setVisibility(View.VISIBLE);
        } else {
            holder.indexView.setBackgroundResource(R.drawable.green_dot);
            // Numbers count down from the list size, so 4 versions read 4, 3, 2, 1.
            holder.indexView.setText(getCount() - position + "");
            holder.replacedLabel.setVisibility(View.GONE);

        }


        final int year = Calendar.getInstance().get(Calendar.YEAR);
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
        final SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-M-d-HH-mm");
        // The timestamp is in seconds, hence the scaling to milliseconds.
        String date = formatter.format(new Date(selectedVersion.getTimestamp() * 1000L));
        FileLog.logInfo("NewTimeMachineListAdapter", "year : " + Integer.toString(year) + "   " + date.substring(0, 3));
        // In the current year the four-digit year and the character after it are cut, leaving
        // month, day and time.
        if (Integer.toString(year).equals(date.substring(0, 4))) {
            date = date.substring(5);
        }
        holder.timePointView.setText(date);
        holder.contactCountView.setText(selectedVersion.getContactCount() + "");
        holder.groupCountView.setText(selectedVersion.getGroupCount() + "");

        final String model = selectedVersion.getModel();
        // A null or whitespace-only model counts as unknown.
        if (model != null && model.trim().length() != 0) {
            holder.modelView.setText(model);
            FileLog.logInfo("NewTimeMachineListAdapter", "model " + model);
            FileLog.logInfo("NewTimeMachineListAdapter", "My " + PlatformInfo.getModel());
            // Only an exact match with the current device's model gets green; other rows get the
            // default backgrounds, set again here because rows are recycled.
            if (model.equals(PlatformInfo.getModel())) {
                holder.restoreBlock.setBackgroundResource(R.drawable.timemachine_version_click_bg_green);
                holder.relativeLayout.setBackgroundResource(R.drawable.timemachine_version_bg_green);

            } else {
                holder.restoreBlock.setBackgroundResource(R.drawable.timemachine_version_click_bg);
                holder.relativeLayout.setBackgroundResource(R.drawable.timemachine_version_bg);
            }

        } else {
            // An unknown device gets the default backgrounds, replacing any from a previous bind.
            holder.restoreBlock.setBackgroundResource(R.drawable.timemachine_version_click_bg);
            holder.relativeLayout.setBackgroundResource(R.drawable.timemachine_version_bg);
            holder.modelView.setText(R.string.str_tm_unknown_device);
            context.getString(R.string.str_tm_unknown_device);
        }
        // Listeners are replaced on each bind, so a recycled row reports its current position.
        holder.restoreBlock.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onRestoreClick(position);
                }
            }
        });
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onVersionClick(position);
                }
            }
        });
        return rootView;
    }

    /**
     * Nothing is redrawn here; the view shows the new versions only when the caller refreshes it.
     */
    public void setVersions(List<TimeMachineVersionInfo> versions) {
        this.versions = versions;
    }

    static class TimeMachineViewHolder {
        private TextView contactCountView;
        private TextView groupCountView;
        private TextView modelView;
        private TextView timePointView;
        private View restoreBlock;
        private View vipBlock;
        private View firstTips;
        private View bottomLine;
        private View relativeLayout;
        private TextView vipTitle;
        private TextView vipDesc;
        private TextView vipButton;
        private TextView indexView;
        private View replacedLabel;
    }
}
