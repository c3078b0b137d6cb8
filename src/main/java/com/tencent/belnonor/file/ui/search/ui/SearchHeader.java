/*
 * A white, full-width, wrap-height LinearLayout that inflates the search header layout into
 * itself; SearchFileFragment builds one in code and looks up its tag groups and count text inside
 * it.
 */
package com.tencent.belnonor.file.ui.search.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.tencent.belnonor.file.R;

public class SearchHeader extends LinearLayout {
    public SearchHeader(Context context) {
        super(context);
        initView();
    }

    public SearchHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SearchHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Each constructor calls this, so headers built in code or from XML get the same params,
     * background and children.
     */
    private void initView() {
        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.setBackgroundColor(Color.WHITE);
        LayoutInflater.from(getContext()).inflate(R.layout.file_search_header, this, true);
    }
}
