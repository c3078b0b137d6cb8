/*
 * ViewPager that sizes its height to the current page's content and reports a stat event on each
 * page selection. onMeasure asks the adapter for the current page, measures it with unbounded
 * height, then measures the pager with exactly that height. It expects the adapter to return a
 * LinearLayout, as WelfarePagerAdapter does.
 */
package vip;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.vip.VipStatReporter;
import com.tencent.wscl.wslib.platform.Logger;

public class WelfareTabViewPager extends ViewPager {

    public WelfareTabViewPager(Context context) {
        this(context, null);
    }

    private static final String TAG = "WelfareTabViewPager";
    public WelfareTabViewPager(Context context,AttributeSet attrs) {
        super(context,attrs);
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            @Override
            public void onPageSelected(int position) {
                // Fires for every selection change, including changes made through setCurrentItem.
                VipStatReporter.reportEvent(275551);
            }
        });
    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Logger.d(TAG, String.format("onLayout:%d;%d;%d;%d", l, t, r, b) + ";changed:" + changed);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int currentItem = getCurrentItem();

        // 高度取当前页内容的测量高度
        LinearLayout call = (LinearLayout) getAdapter().instantiateItem(this, currentItem);

        int height = 0;
        if (call != null) {
            // UNSPECIFIED lets the page report its full content height. For example, three 100px
            // grid rows plus 20px of padding measure 320px, which then becomes the EXACTLY spec.
            call.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = call.getMeasuredHeight();
        }

        int heightMeasureSpec2=MeasureSpec.makeMeasureSpec(height,MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec2);
    }
}
