/*
 * A full-width, wrap-content white LinearLayout that inflates the header layout into itself from
 * every constructor. The file detail screen looks up its tag rows, file count and select-all views
 * inside it.
 */
package com.tencent.belnonor.file.ui.search.init;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.belnonor.file.R;

public class FileInitHeader extends LinearLayout {
    public FileInitHeader(Context context) {
        super(context);
        setupLayout();
    }

    public FileInitHeader(Context context, AttributeSet attribute) {
        super(context, attribute);
        setupLayout();
    }

    public FileInitHeader(Context context, AttributeSet attribute, int defStyle) {
        super(context, attribute, defStyle);
        setupLayout();
    }


    /**
     * All three constructors call this, so the children exist as soon as the header is built.
     * Inflating with attach set to true puts them directly under this layout.
     */
    private void setupLayout() {
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setBackgroundColor(Color.WHITE);
        LayoutInflater.from(getContext()).inflate(R.layout.fileInitHeader, this, true);
    }
}
