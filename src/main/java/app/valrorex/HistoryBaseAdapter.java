/*
 * Serves as the shared base for list adapters backed by a RecoverSoftItem list. The constructor
 * stores the context, the list and a click callback, and decodes the platform default app icon
 * once. Count, item and id lookups read that list and treat a null list as empty. Subclasses
 * supply getView and use measureView to turn a view's layout params into a target image size.
 * setItems swaps the backing list but notifies no observers, so callers must refresh the list view
 * themselves.
 */
package app.valrorex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.obterel.callback2.ItemClickListener;

import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSoftItem;

import java.util.List;

public abstract class HistoryBaseAdapter extends BaseAdapter implements DataSetChangeListener {
    protected Context context;
    protected List<RecoverSoftItem> items;
    protected ItemClickListener itemListener;
    /**
     * Decoded once per adapter; a subclass wraps it in a drawable for items that have neither an
     * icon nor an image URL.
     */
    protected Bitmap defaultIcon;
    private static String TAG = "ObterelHistoryBaseAdapter";
    private int itemWidth = 0;

    public HistoryBaseAdapter(Context context, List<RecoverSoftItem> list, ItemClickListener listener) {
        this.context = context;
        this.items = list;
        this.itemListener = listener;
        defaultIcon = BitmapFactory.decodeResource(this.context.getResources(), android.R.drawable.sym_def_app_icon);
        float density = context.getResources().getDisplayMetrics().density;
        // The cast applies to density alone, so a density of 2.75 truncates to 2 and gives 2 × 130
        // = 260.
        itemWidth = (int) density * 130;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int index) {
        // Only positions at or past the end give null, and the subclass checks for that null
        // before binding.
        if (items == null || index >= items.size()) {
            return null;
        }
        return items.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // Size from the layout params; negative (match/wrap) values count as 0.
    protected Point measureView(View view) {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        int width = 0;
        int height = 0;

        if (p != null)
        {
            if (p.width >= 0)
            {
                width = p.width;
            }
            if (p.height >= 0)
            {
                height = p.height;
            }
        }

        return new Point(width, height);
    }

    public void setItems(List<RecoverSoftItem> items) {
        this.items = items;
    }

}
