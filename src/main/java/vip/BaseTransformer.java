package vip;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Base of the banner page transformers: a page is transformed only while the transformer is
 * enabled; subclasses say how in applyTransform.
 */
public abstract class BaseTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (isEnabled()) {
            applyTransform(page, position);
        }
    }

    /**
     * @param position place of the page relative to the current one: 0 is the current page, -1 the
     *                 page to its left, 1 the page to its right
     */
    protected abstract void applyTransform(View view, float position);

    public boolean isEnabled() {
        return true;
    }
}
