/*
 * Shows one tag name as plain text: each constructor inflates the basic_tag_view layout into the
 * view itself and keeps its tag_text TextView. The setters and the getter then read or write that
 * TextView. There is no click handling and no selection state.
 */
package com.tencent.belnonor.officecontact.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;

public class BasicTagView extends RelativeLayout {
    private RelativeLayout container;
    private TextView tagText;

    public BasicTagView(Context context) {
        super(context);
        init();
    }

    public BasicTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BasicTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        container = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.basic_tag_view, this, true);
        tagText = container.findViewById(R.id.tag_text);
    }

    public void setTagName(String tagName) {
        if (tagText != null) {
            tagText.setText(tagName);
        }
    }

    public String getTagName() {
        // Reads the text back from the TextView, so it returns whatever setTagName last set.
        return tagText.getText().toString();
    }

    public void setTagTextColor(int color) {
        if (tagText != null) {
            tagText.setTextColor(color);
        }
    }
}
