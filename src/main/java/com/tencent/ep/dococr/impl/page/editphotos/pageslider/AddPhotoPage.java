/*
 * A page view that inflates the add-photo layout into itself and lets a caller attach a click
 * handler to the add-photo button inside that layout.
 */
package com.tencent.ep.dococr.impl.page.editphotos.pageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import appcontext.AppContextHolder;
import com.tencent.belnonor.R;

public class AddPhotoPage extends FrameLayout {
    public AddPhotoPage(Context context) {
        this(context, null);
    }

    public AddPhotoPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddPhotoPage(Context context, AttributeSet attrs, int defStyleAttr) {
        // The superclass gets the context held by AppContextHolder, not the one passed in, and the
        // layout is attached to this view as its root.
        super(AppContextHolder.getInstance().getContext(), attrs, defStyleAttr);
        AppContextHolder.getInstance().getLayoutInflater().inflate(R.layout.ADD_PHOTO_PAGE, this, true);
    }

    /**
     * Works only after construction, because the button is looked up in the already inflated
     * layout.
     */
    public void setOnAddPhotoClickListener(View.OnClickListener onClick) {
        findViewById(R.id.ADD_PHOTO_BUTTON).setOnClickListener(onClick);
    }
}
