/*
 * Linear layout that inflates a layout resource into a container, keeps references to its image,
 * title, subtitle and divider children, and adds that container as its child.
 */
package uilib.components;

import android.content.Context;
import android.util.AttributeSet;

import helper.ResourceHelper;

import com.tencent.belnonor.R;

public class BackgroundView extends QLinearLayout {

    private int state;
    private QLinearLayout container;
    private QImageView imageView;
    private QTextView titleView;
    private QTextView subtitleView;
    private QView dividerView;

    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
        // initViews has to run first, because container stays null until it is inflated there.
        addView(container);
        state = 1;
    }

    private void initViews() {
        container = (QLinearLayout) ResourceHelper.inflate(R.layout.backgroundView, null);
        imageView = (QImageView) container.findViewById(R.id.backgroundImage);
        titleView = (QTextView) container.findViewById(R.id.backgroundTitle);
        subtitleView = (QTextView) container.findViewById(R.id.backgroundSubtitle);
        dividerView = (QView) container.findViewById(R.id.backgroundDivider);

    }

}
