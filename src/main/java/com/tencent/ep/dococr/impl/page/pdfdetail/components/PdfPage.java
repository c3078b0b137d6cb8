/*
 * Container view for one PDF page, built by inflating a fixed page layout into this vertical
 * LinearLayout; every constructor chains to the three-argument one, so the layout is always
 * inflated.
 */
package com.tencent.ep.dococr.impl.page.pdfdetail.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.tencent.belnonor.R;

import appcontext.AppContextHolder;

public class PdfPage extends LinearLayout {

    public PdfPage(Context context) {
        this(context, null);
    }

    public PdfPage(Context context,
        AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PdfPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater layoutInflater = AppContextHolder.getInstance().getLayoutInflater();
        layoutInflater.inflate(R.layout.cos_ocr_pdf_detail_page, this, true);
        initViews();
    }

    /**
     * The hook runs after inflation, so child views can be looked up here, but it currently binds
     * none.
     */
    private void initViews() {
    }

}
