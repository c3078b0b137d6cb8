/*
 * Binds a list of permission cards to an AdapterView through a view holder, each card showing a
 * title, a description and an authorize button. Button clicks are passed on by position to one
 * registered listener, and the helper flag hides the buttons while keeping their layout space.
 */
package com.tencent.belnonor.permission.rationale.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.belnonor.permission.R;

import java.util.List;

public class PermissionRequestListAdapter  extends BaseAdapter {

    /**
     * Held by reference, not copied; getCount treats a null list as empty.
     */
    private List<PermissionRequestCardData> mData;

    private Context mContext;

    private IPermissionAuthorClickListener mClickListener;

    /**
     * When true, getView makes the button of each row it binds invisible; the flag is read on
     * every bind, so a change shows on rows bound after it.
     */
    private boolean helper = false;

    public   PermissionRequestListAdapter(List<PermissionRequestCardData> data, Context context){
        this.mData = data;
        this.mContext = context;
    }

    public void registerPermissionAuthorClickListener(IPermissionAuthorClickListener clickListener){
        this.mClickListener = clickListener;
    }
    /**
     * 设置是否需要为辅助定制 UI
     */
    public void setHelperEnable(boolean enable){
        this.helper = enable;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        CardViewHolder holder;

        // A recycled row already carries its holder in its tag, so findViewById runs only when a
        // row is first inflated.
        if (convertView == null){
            convertView = View.inflate(mContext, R.layout.permission_request_item,null);
            holder = new CardViewHolder();
            holder.mTitleView = (TextView)convertView.findViewById(R.id.permission_title);
            holder.mDescView = (TextView) convertView.findViewById(R.id.permission_desc);
            holder.mBtn = (Button)convertView.findViewById(R.id.permission_btn);
            convertView.setTag(holder);
        }else {
            holder = (CardViewHolder)convertView.getTag();
        }

        PermissionRequestCardData cardData = mData.get(position);

        //set title text

        holder.mTitleView.setText(cardData.mTitle);
        //set desc text

        holder.mDescView.setText(cardData.mDesc);

        // Both branches set the text and the enabled state, because a recycled row keeps whatever
        // the previous card set.
        if (!cardData.mHasAuthored){
            holder.mBtn.setText(R.string.str_author);
            holder.mBtn.setEnabled(true);
        }else {
            holder.mBtn.setText(R.string.str_has_authored);
            holder.mBtn.setEnabled(false);
        }

        // A new listener is set on every bind so that the captured position matches the card now
        // shown; with no listener registered, a click does nothing.
        holder.mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null){
                    mClickListener.onPermissionClick(position);
                }
            }
        });

        // INVISIBLE rather than GONE keeps the row height the same whether or not the button
        // shows.
        if (helper) {
            holder.mBtn.setVisibility(View.INVISIBLE);
        } else {
            holder.mBtn.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private class CardViewHolder{
        TextView mTitleView;
        TextView mDescView;
        Button mBtn;
    }

    public interface IPermissionAuthorClickListener{
        void onPermissionClick(int position);
    }
}
