/*
 * Feeds a ViewPager with prebuilt CardView pages whose first child is an ImageView, and maps each
 * pager position to an entry of the recommendation list so that the first and last pages show the
 * opposite ends of that list. instantiateItem sizes the image, asks ImageLoader to draw the
 * entry's imageUrl into it, attaches the card and wires a click that reports the list index.
 * destroyItem detaches the card and clears its bitmap.
 */
package app.valrorex;

import app.AppContext;
import app.ui.util.ImageLoader;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {
    private OnPageClickListener clickListener;
    private List<CardView> cards;
    private List<BaseItemInfo> recommendItems;
    private int displayWidth;
    private int cardHeight;
    public interface OnPageClickListener{
        void onPageClick(int position);
    }
    public BannerPagerAdapter(Activity activity, List<CardView> cards, List<BaseItemInfo> recommendItems, OnPageClickListener listener) {
        this.cards = cards;
        this.recommendItems = recommendItems;
        this.clickListener = listener;
        this.displayWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        // Default card height comes from the screen width; e.g. a 1080-pixel-wide display gives
        // 1080/2.704 ≈ 399.4, truncated to 399.
        cardHeight = (int)(displayWidth/2.704f);
    }

    public int getCount() {
        FileLog.logInfo("ScrollViewPagerAdapter","getCount");
        return cards.size();
    }

    public boolean isViewFromObject(View arg0, Object arg1) {

        // Identity comparison works because instantiateItem returns the card view itself as the
        // page key.
        return arg0 == arg1;

    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        final CardView view = cards.get(position);
        // The same card object is added again if this position is instantiated later, so its image
        // is cleared and the card holds no bitmap while detached.
        container.removeView(view);
        ((ImageView)view.getChildAt(0)).setImageBitmap(null);
    }

    public Object instantiateItem(ViewGroup container, int position) {
        FileLog.logInfo("ScrollViewPagerAdapter","instantiateItem : position : "  + Integer.toString(position));
        Point size;
        final int pageIndex;
        // Layout-param sizes of zero or below (no params, MATCH_PARENT, WRAP_CONTENT) fall back to
        // the display width and the default card height.
        size = measureImage((ImageView)cards.get(position).getChildAt(0));
        size.x = size.x <= 0 ? displayWidth : size.x;
        size.y = size.y <= 0 ? cardHeight : size.y;
        // Position 0 shows the last item, the last position shows the first item, and the others
        // shift down by one; e.g. 3 items and 5 cards give 0→2, 1→0, 2→1, 3→2, 4→0. Positions 1 to
        // cards.size()-2 need that many items.
        if (position == 0) {
            pageIndex = recommendItems.size() - 1;
            FileLog.logInfo("ScrollViewPagerAdapter","realPos : " + pageIndex);
            ImageLoader.getInstance(AppContext.context).display(
                    cards.get(position).getChildAt(0),
                    recommendItems.get(recommendItems.size() - 1).imageUrl,
                    size.x, size.y);
        } else if (position == cards.size() - 1) {
            pageIndex = 0;
            FileLog.logInfo("ScrollViewPagerAdapter","realPos : " + pageIndex);
            ImageLoader.getInstance(AppContext.context).display(
                    cards.get(position).getChildAt(0),
                    recommendItems.get(0).imageUrl,
                    size.x, size.y);
        } else {
            pageIndex = position - 1;
            FileLog.logInfo("ScrollViewPagerAdapter","realPos : " + pageIndex);
            ImageLoader.getInstance(AppContext.context).display(
                    cards.get(position).getChildAt(0),
                    recommendItems.get(position - 1).imageUrl,
                    size.x, size.y);
        }
        container.addView(cards.get(position));
        // The listener reports pageIndex, the item index rather than the pager position, and is
        // replaced each time the page is instantiated.
        cards.get(position).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener!=null)
                    clickListener.onPageClick(pageIndex);
            }
        });

        return cards.get(position);

    }

    /**
     * Returns the raw layout-param width and height, which can be negative constants; the caller
     * treats any value of zero or below as unknown.
     */
    protected Point measureImage(ImageView view) {

        int width = 0;

        int height = 0;

        ViewGroup.LayoutParams params = view.getLayoutParams();

        if (params != null) {

            width = params.width;

            height = params.height;

        }

        return new Point(width, height);

    }

}
