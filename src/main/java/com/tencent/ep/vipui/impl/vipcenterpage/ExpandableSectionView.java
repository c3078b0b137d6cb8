/*
 * Builds a collapsible section inside a frame: it inflates a layout with a title, an arrow and a
 * content area, and a tap on the title or the arrow shows or hides the content. setExpand sets the
 * state directly and toggleExpand flips it. Both swap the arrow drawable and switch the content
 * between VISIBLE and GONE, so expanded always matches what is on screen. The section starts
 * expanded.
 */
package com.tencent.ep.vipui.impl.vipcenterpage;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.belnonor.R;
import app.vip.VipManager;

import java.util.ArrayList;
import java.util.List;

public class ExpandableSectionView extends FrameLayout {


    public static final String TAG = "VIP-" + ExpandableSectionView.class.getSimpleName();
    private TextView titleView;

    private LinearLayout headerLayout;
    private View contentView;
    private ImageView arrowView;
    /**
     * Set to true in initViews without touching any view, so the first tap on the title or arrow
     * collapses the section.
     */
    private boolean expanded;
    private List<Object> items;

    private Activity activity;

    public ExpandableSectionView(@NonNull Activity activity) {
        super(activity);
        initViews(activity);
    }

    public void setExpand(boolean expand){
        expanded = expand;
        if (!expanded){
            // Drawables come from the application context held by VipManager, not from the
            // activity passed in.
            arrowView.setImageDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(R.drawable.arrow_collapsed));
            contentView.setVisibility(View.GONE);
        } else {
            arrowView.setImageDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(R.drawable.arrow_expanded));
            contentView.setVisibility(View.VISIBLE);
        }
    }

    private void initViews(Activity activity) {
        this.activity =  activity;
        // With a null root the inflated view gets no layout params here, so addView gives it
        // FrameLayout's defaults, which are MATCH_PARENT in both directions.
        View view =   LayoutInflater.from(VipManager.getInstance().getContext(activity)).inflate(R.layout.expandable_section, null);
        addView(view);

        titleView = view.findViewById(R.id.section_title);

        // The title and the arrow share the same toggle. The header layout itself gets no
        // listener, so taps elsewhere on the header do nothing.
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleExpand();
            }
        });
        headerLayout = view.findViewById(R.id.section_header);
        contentView = view.findViewById(R.id.section_content);
        arrowView = view.findViewById(R.id.section_arrow);
        arrowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleExpand();
            }
        });

        items = new ArrayList<>();
        expanded = true;

    }

    /**
     * Changes the views before flipping the flag. The result is the same as calling setExpand with
     * the opposite of the current state.
     */
    private void toggleExpand() {
        if (expanded) {
            arrowView.setImageDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(R.drawable.arrow_collapsed));
            contentView.setVisibility(View.GONE);
            expanded = false;
        } else {
            arrowView.setImageDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(R.drawable.arrow_expanded));
            contentView.setVisibility(View.VISIBLE);
            expanded = true;
        }
    }


}
