/*
 * Lets the user swipe the screen's content aside to close the activity. In onCreate, a
 * SlidingPaneLayout is placed directly under the window decor. A full-size blank view is its
 * bottom pane at index 0, and the window's original content becomes the sliding pane at index 1.
 * Once the panel is fully opened, the activity finishes.
 */
package com.tencent.belnonor.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

public class SlideCloseActivity extends AppCompatActivity implements SlidingPaneLayout.PanelSlideListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SlidingPaneLayout slidingLayout = new SlidingPaneLayout(this);
        slidingLayout.setPanelSlideListener(this);
        // A transparent fade color keeps the area revealed under the sliding content from being
        // tinted.
        slidingLayout.setSliderFadeColor(getResources().getColor(android.R.color.transparent));

        View mDummy=new View(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        mDummy.setLayoutParams(params);
        slidingLayout.addView(mDummy,0);

        ViewGroup decor = (ViewGroup) getWindow().getDecorView();
        ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
        // The moved content gets an opaque white background so the blank pane does not show
        // through it while it rests over it.
        decorChild.setBackgroundColor(getResources().getColor(android.R.color.white));
        // The content must leave the decor before it is added to slidingLayout, because a view can
        // have only one parent.
        decor.removeView(decorChild);
        decor.addView(slidingLayout);
        slidingLayout.addView(decorChild, 1);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void onPanelOpened(View panel) {
        // Fully opened means the content has been swiped off, so the screen closes.
        finish();
    }

    @Override
    public void onPanelClosed(View panel) {
    }
}
