/*
 * Provides the list plumbing for the history and recommendation adapters: it holds the context,
 * item list, observer and a default icon, answers count and item lookups against that list, and
 * sizes image loads from a view's layout params. Subclasses build rows in getView and redraw
 * download state through reflushItemUi.
 */
package com.tencent.transfer.apps.softboxrecommend.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tencent.transfer.apps.softboxrecommend.interfaces.IObterelHistoryAndRecommendAdapterObserver;
import com.tencent.transfer.apps.softboxrecommend.object.SoftItem;

import java.util.ArrayList;

public abstract class ObterelHistoryBaseAdapter extends BaseAdapter {

    private static String TAG = "ObterelHistoryBaseAdapter";

    protected Context mContext;

    protected ArrayList mData;

    protected IObterelHistoryAndRecommendAdapterObserver mObserver;

    protected Bitmap mDefaultBitmap;

    private int mDefaultHeight = 0;

    public abstract void reflushItemUi(ObterelHistorySoftItemHolder holder, SoftItem app);

    public ObterelHistoryBaseAdapter(Context context, ArrayList data,
            IObterelHistoryAndRecommendAdapterObserver observer) {
        mContext = context;
        mData = data;
        mObserver = observer;
        // Decoded once per adapter and shared by every row that has no icon URL.
        mDefaultBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                android.R.drawable.sym_def_app_icon);
        // Density is cast to int before the multiply, so a density of 2.75 gives 2 × 130 = 260.
        mDefaultHeight = (int) mContext.getResources().getDisplayMetrics().density * 130;
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end give null, but a negative position reaches ArrayList.get and
        // throws.
        return (mData != null && position < mData.size()) ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only explicit pixel sizes count. MATCH_PARENT and WRAP_CONTENT are negative and become 0, so
     * width 96 with WRAP_CONTENT height gives (96, 0).
     */
    protected Point getSpecialCoverSize(View v) {
        int width = 0;
        int height = 0;
        ViewGroup.LayoutParams l = v.getLayoutParams();
        if (l != null) {
            width = l.width >= 0 ? l.width : width;
            height = l.height >= 0 ? l.height : height;
        }
        Point p = new Point(width, height);
        return p;
    }
}
