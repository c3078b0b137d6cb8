/*
 * Base view for a privilege set: a vertical container whose first child is a centred row with a
 * title between two thin lines, and subclasses add their content after it. bind sets the title and
 * reports the set and each of its rights once exposure is detected. It also installs a click
 * handler that forwards the set to the listener and reports the click. The title row is built by
 * checkDetect from init, so titleView and rowLayout exist before any bind call.
 */
package vip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tencent.ep.vip.api.privilegenew.PrivilegeRight;
import com.tencent.ep.vip.api.privilegenew.PrivilegeSet;
import com.tencent.ep.vipui.api.privilegenew.PrivilegeClickListener;
import com.tencent.ep.vipui.impl.view.exposure.ExposureDetectView;

import com.tencent.wscl.wslib.platform.Logger;
import util.DensityUtil;
import app.vip.VipStatReporter;

import java.util.ArrayList;

/**
 * 权益包View
 */
public class PrivilegeSetView extends ExposureDetectView {
    public static final String logTag = "VIP-" + PrivilegeSetView.class.getSimpleName();

    private Context context;
    /**
     * The only direct child of this view; subclasses add their own views to it below the title
     * row.
     */
    protected LinearLayout container;
    private LinearLayout rowLayout;
    private TextView titleView;

    public PrivilegeSetView(Context context) {
        super(context);
        init(context);
    }

    public PrivilegeSetView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PrivilegeSetView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        init(context);
    }

    /**
     * Runs before any subclass init, so the title row is always the first child of container.
     */
    private void init(Context context) {
        this.context = context;
        container = new LinearLayout(this.context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);
        checkDetect();
    }

    /**
     * A null set returns before anything changes, leaving any earlier exposure detection and click
     * listener in place. listener is used only on click, so it must be non-null if the view can be
     * tapped.
     */
    public void bind(final PrivilegeSet set, final PrivilegeClickListener listener) {
        if (set == null) {
            return;
        }
        startDetect(new ExposureCallback() {
            @Override
            public void onShown() {

            }

            @Override
            public void onExposed() {
                // On exposure, one 277965 event goes out for the set, then one 277966 event per
                // right, each carrying a title and an id. A set with three rights sends four
                // events in all.
                Logger.i(logTag, "曝光" + set.title);
                ArrayList<String> func = new ArrayList<>();
                func.add(set.title);
                func.add(set.id + "");
                VipStatReporter.reportEventWithList(277965, func);
                // The loop over rights runs only after hasRights returns true.
                if (set.hasRights()) {
                    for (PrivilegeRight right : set.rights) {
                        ArrayList<String> funcs = new ArrayList<>();
                        funcs.add(right.title);
                        funcs.add(right.id + "");
                        VipStatReporter.reportEventWithList(277966, funcs);
                    }
                }
            }
        }, 200);

        // An empty title leaves the previous text.
        if (!TextUtils.isEmpty(set.title)) {
            titleView.setText(set.title);
        }
        // Each bind replaces the click listener, so a click always refers to the most recently
        // bound set. The listener is called before the 277968 click event is reported.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSetClick(set);
                ArrayList<String> func = new ArrayList<>();
                func.add(set.title);
                func.add(set.id + "");
                VipStatReporter.reportEventWithList(277968, func);
            }
        });
    }

    /**
     * Hides the whole title row, lines and title together, with GONE so it takes no space. Nothing
     * in this class makes it visible again.
     */
    public void tryShownOneSecDetect() {
        rowLayout.setVisibility(GONE);
    }

    /**
     * Builds the title row and assigns rowLayout and titleView, which bind and
     * tryShownOneSecDetect use, so it must run before either of them.
     */
    private void checkDetect() {
        rowLayout = new LinearLayout(this.context);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowParams.gravity = Gravity.CENTER_HORIZONTAL;
        rowParams.topMargin = DensityUtil.dip2px(this.context, 12);
        rowParams.bottomMargin = DensityUtil.dip2px(this.context, 12);
        container.addView(rowLayout, rowParams);

        View leftLine = new View(this.context);
        leftLine.setBackgroundColor(Color.parseColor("#33000000"));
        // Each side line is 80dp wide and 0.67dp tall, drawn in black at alpha 0x33 (51 of 255),
        // about 20% opacity.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(this.context, 80), DensityUtil.dip2px(this.context, 0.67f));
        rowLayout.addView(leftLine, params);

        titleView = new TextView(this.context);
        titleView.setTextColor(Color.parseColor("#FF151515"));
        titleView.setTextSize(14);
        // Any Throwable from creating or applying the typeface is ignored, so the title falls back
        // to its default typeface.
        try {
            Typeface typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            titleView.setTypeface(typeface);
        } catch (Throwable t) {

        }
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams tLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tLayoutParams.leftMargin = DensityUtil.dip2px(this.context, 8);
        tLayoutParams.rightMargin = DensityUtil.dip2px(this.context, 8);
        rowLayout.addView(titleView, tLayoutParams);

        View rightLine = new View(this.context);
        rightLine.setBackgroundColor(Color.parseColor("#33000000"));
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(this.context, 80), DensityUtil.dip2px(this.context, 0.67f));
        rowLayout.addView(rightLine, rightParams);
    }
}
