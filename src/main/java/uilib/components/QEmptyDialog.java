/*
 * A title-less dialog whose content is a layout inflated once in the constructor. onCreate
 * installs it in a centered 125 by 125 dip frame, and addContentView puts views into that layout
 * instead of the window. Because the layout exists from construction, subclasses may add content
 * in their own constructors, before the dialog is created.
 */
package uilib.components;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import helper.ResourceHelper;
import com.tencent.belnonor.R;

import uilib.xComponents.xDialog.DensityUtils;

/** 
 * A emply dialog
 */
public class QEmptyDialog extends QBaseDialog {

    public static final int DEFAULT_HEIGHT_DIP = 125;
    protected Context mContext;
    protected QLinearLayout mDialogLayout;

    public QEmptyDialog(Context context) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        getWindow().setBackgroundDrawable(
                ResourceHelper.getDrawable(context, R.color.dialogBackground));
        // The inflated root must be a QLinearLayout or this cast throws.
        mDialogLayout = (QLinearLayout) ResourceHelper.inflate(R.layout.emptyDialog, null);
    }

    /**
     * Subclasses override this to change the content frame; DEFAULT_HEIGHT_DIP sets both the width
     * and the height.
     */
    protected ViewGroup.LayoutParams createContentViewLayoutParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dip2px(
                mContext, DEFAULT_HEIGHT_DIP),
                DensityUtils.dip2px(mContext, DEFAULT_HEIGHT_DIP));
        params.gravity = Gravity.CENTER;
        return params;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup.LayoutParams params = createContentViewLayoutParams();
        setContentView(mDialogLayout, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        mDialogLayout.addView(view, params);
    }
}
