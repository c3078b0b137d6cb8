/*
 * Shows one recommendation row with an icon, a description and a state button. initView inflates
 * the layout and keeps those views. bind loads the icon from a URL at the size taken from the
 * icon's layout params, then sets the description and button texts. setListener attaches a click
 * handler to the content area.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui;

import app.ui.util.ImageLoader;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.R;

public class ObterelSingleRecommendCard extends FrameLayout {

    /**
     * Kept from construction so bind can hand the application context to the image loader.
     */
    private Context   context;
    private View      contentView;
    private ImageView icon;
    private TextView  desc;
    private Button    button;

    public int selectedPosition = -1;

    public ObterelSingleRecommendCard(Context context) {
        super(context);
        initView(context);
    }

    public ObterelSingleRecommendCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ObterelSingleRecommendCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        inflate(context, R.layout.layout_item_manage_center_singlerecommend, this);
        contentView = findViewById(R.id.manage_content);
        icon = (ImageView) findViewById(R.id.manage_ic);
        desc = (TextView) findViewById(R.id.manage_des);
        button = (Button) findViewById(R.id.manage_btn);
    }


    public void bind(String icUrl, String des, String state) {

        Point point = getIconSize(icon);
        ImageLoader.getInstance(context.getApplicationContext()).display((View) icon, icUrl, point.x, point.y);

        desc.setText(des);

        button.setText(state);
    }

    /**
     * The listener goes on the content area only; this class sets no handler on the button.
     */
    public void setListener(OnClickListener listener){
        contentView.setOnClickListener(listener);
    }

    /**
     * Returns the raw layout-param width and height. Real pixel sizes come back only when the
     * layout fixes them. match_parent and wrap_content come back as their negative constants, and
     * a view without params gives 0 by 0.
     */
    protected Point getIconSize(ImageView imageView ) {

        int w = 0;
        int h = 0;


        ViewGroup.LayoutParams lp = imageView .getLayoutParams();

        if (lp != null) {
            w = lp.width;
            h = lp.height;
        }
        return new Point(w, h);

    }
}
