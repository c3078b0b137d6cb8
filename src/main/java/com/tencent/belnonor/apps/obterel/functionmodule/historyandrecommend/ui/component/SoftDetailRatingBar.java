/*
 * Shows a score from 0 to 5 as a row of five star images and can report which star was tapped.
 * initStars creates the five ImageViews and tags each with its 1-based position. setScore clamps
 * the score, splits it into counts of three star drawables and fills the views left to right.
 * setStarClickListener enables or disables taps, which onClick turns into the tagged position.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.belnonor.R;

import java.util.ArrayList;

import app.AppContext;

public class SoftDetailRatingBar extends LinearLayout implements
        View.OnClickListener {
    private ArrayList<ImageView> starViews;
    private OnStarClickListener starClickListener;
    private Context context;

    public SoftDetailRatingBar(Context context) {
        super(context);
        this.context = context;
        initStars(context);
    }

    public SoftDetailRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initStars(context);
    }

    private void initStars(Context context) {
        starViews = new ArrayList<>();
        this.setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        this.setOrientation(HORIZONTAL);
        for (int i = 0; i < 5; i++) {
            ImageView starView = new ImageView(context);
            this.addView(starView);
            // The tag is the 1-based position that onClick passes to the listener.
            starView.setTag(i + 1);
            starViews.add(starView);
        }
    }

    public void setScore(float score) {
        // Out-of-range scores are clamped. A NaN score fails every comparison and ends in the last
        // branch below, showing five starc images.
        if (score <= 0) {
            score = 0;
        } else if (score >= 5) {
            score = 5;
        }
        int nZeroStars;
        int nOneStars;
        int nTwoStars;
        int nIntegerPart = (int) score;
        double fPart = score - nIntegerPart;
        // The fraction rounds to the nearest half: above 0.75 adds one starf, above 0.25 adds one
        // starb, otherwise it is dropped. Example: 3.6 gives 3 starf, 1 starb and 1 starc; 3.8
        // gives 4 starf and 1 starc.
        if (fPart > 0.75) {
            nZeroStars = 5 - nIntegerPart - 1;
            nOneStars = 0;
            nTwoStars = nIntegerPart + 1;
        } else if (fPart > 0.25) {
            nZeroStars = 5 - nIntegerPart - 1;
            nOneStars = 1;
            nTwoStars = nIntegerPart;
        } else {
            nZeroStars = 5 - nIntegerPart;
            nOneStars = 0;
            nTwoStars = nIntegerPart;
        }
        int index = 0;
        int i = 0;
        // The three loops share index, and the counts always total five, so every view is filled
        // exactly once.
        while (i < nTwoStars) {
            starViews.get(index).setImageDrawable(
                    AppContext.context.getResources().getDrawable(R.drawable.starf));
            i++;
            index++;
        }
        int j = 0;
        while (j < nOneStars) {
            starViews.get(index).setImageDrawable(
                    AppContext.context.getResources().getDrawable(R.drawable.starb));
            j++;
            index++;
        }
        int k = 0;
        while (k < nZeroStars) {
            starViews.get(index).setImageDrawable(
                    AppContext.context.getResources().getDrawable(R.drawable.starc));
            k++;
            index++;
        }
    }

    public void setStarClickListener(OnStarClickListener listener) {
        starClickListener = listener;
        if (starClickListener != null) {
            for (ImageView starView : starViews) {
                starView.setOnClickListener(this);
            }
        } else {
            // An earlier click listener stays attached, but onClick ignores taps while
            // starClickListener is null.
            for (ImageView starView : starViews) {
                starView.setClickable(false);
            }
        }
    }

    public interface OnStarClickListener {
        void onStarClicked(int starPos);
    }

    @Override
    public void onClick(View v) {
        if (starClickListener != null) {
            Integer pos = (Integer)v.getTag();
            starClickListener.onStarClicked(pos);
        }
    }
}
