/*
 * A TextSwitcher that serves as its own ViewFactory, so each child it switches between is a
 * single-line grey 13sp TextView ending in an ellipsis when the text is too long. Changing the
 * text slides the old line out and the new one in, using the scroll_out and scroll_in animations
 * set in initView.
 */
package com.tencent.belnonor.file.checker;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.tencent.belnonor.file.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AutoScrollTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    private static final String TAG = "AutoScrollTextView";
    private ArrayList<String> texts = new ArrayList<String>();
    private int index = 0;
    private Timer timer = null;
    private TimerTask timerTask = null;

    public AutoScrollTextView(Context context) {
        super(context);
        initView();
    }

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.scroll_in));
        setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.scroll_out));
        // setFactory makes the switcher call makeView for its two children right away, so the
        // animations and factory must be set before any text is.
        setFactory(this);
    }

    @Override
    public View makeView() {
        TextView t = new TextView(getContext());
        t.setTextColor(0xff999999);
        t.setTextSize(13);
        t.setMaxLines(1);
        t.setEllipsize(TextUtils.TruncateAt.END); // 如果过长则使用省略号替代

        return t;
    }

}
