/*
 * Binds a list of permission cards to list rows. Each row shows a title, a description and one
 * button. The button reads as an enabled author prompt while the permission is not yet granted,
 * and as a disabled already-authored label once it is. Button clicks pass the row position to a
 * single registered listener. Helper mode hides every button but keeps its space in the layout.
 */
package com.tencent.belnonor.apps.mpermission.rationale.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.belnonor.R;

import java.util.List;

public class PermissionRequestListAdapter extends BaseAdapter {
    private List<PermissionRequestCardData> mData;
    private Context mContext;
    /**
     * While true, getView makes each row's button invisible. The change affects only rows bound
     * after it is set.
     */
    private boolean helper = false;

    public PermissionRequestListAdapter(final List<PermissionRequestCardData> data, Context context) {
        mData = data;
        mContext = context;
    }

    /**
     * Null until a listener is registered; clicks are silently dropped until then.
     */
    private IPermissionAuthorClickListener mClickListener;

    public void registerPermissionAuthorClickListener(IPermissionAuthorClickListener listener) {
        mClickListener = listener;
    }

    public void setHelperEnable(boolean enable) {
        helper = enable;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so no row is requested.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever the list contents change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows reuse the holder stored in their tag, which avoids repeating the view
        // lookups.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.permission_request_item, null);
            holder = new ViewHolder();
            holder.titleView = convertView.findViewById(R.id.permission_title);
            holder.descView = convertView.findViewById(R.id.permission_desc);
            holder.actionButton = convertView.findViewById(R.id.permission_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PermissionRequestCardData data = mData.get(position);

        holder.titleView.setText(data.mTitle);
        holder.descView.setText(data.mDesc);

        // Both branches set the text and the enabled state because a recycled row may still carry
        // the other card's state.
        if (!data.mHasAuthored) {
            holder.actionButton.setText(R.string.str_author);
            holder.actionButton.setEnabled(true);
        } else {
            holder.actionButton.setText(R.string.str_has_authored);
            holder.actionButton.setEnabled(false);
        }

        //按钮点击监听
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onPermissionClick(position);
                }
            }
        });

        // Visibility is set both ways so recycled rows never keep a stale state.
        if (helper) {
            holder.actionButton.setVisibility(View.INVISIBLE);
        } else {
            holder.actionButton.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView titleView;
        TextView descView;
        Button actionButton;
    }

    /**
     * The position passed in is the adapter position, so the host can look up the card with
     * getItem.
     */
    public static interface IPermissionAuthorClickListener {
        public void onPermissionClick(int position);
    }
}
