/*
 * An input dialog built on QEmptyDialog. Its constructor creates a large-text edit field with a
 * hint, wraps it in a vertical layout, and adds that to the inherited content layout with 20 dip
 * margins. setViewMargin is a static helper that sets a view's four margins, optionally converting
 * them from dip.
 */
package uilib.components;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.belnonor.R;

import uilib.xComponents.xDialog.DensityUtils;

public class QInputDialog extends QEmptyDialog {

    public QInputDialog(Context context) {
        super(context);
        QEditText editext = new QEditText(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editext.setHint("QEditText建议输入");
        editext.setHintTextColor(context.getResources().getColor(R.color.hintText));
        // The params must be set before setViewMargin, which copies them into MarginLayoutParams.
        editext.setLayoutParams(layoutParams);
        editext.setTextAppearance(context, android.R.style.TextAppearance_Large);
        // With dip false the values are pixels: left 24, right 24, top 6, bottom 6.
        setViewMargin(editext, false, 24, 24, 6, 6);

        QLinearLayout linearLayout = new QLinearLayout(context);
        linearLayout.setOrientation(QLinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.bottomMargin = DensityUtils.dip2px(getContext(), 16);
        linearLayout.addView(editext, params);

        LinearLayout.LayoutParams contentlp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentlp.gravity = Gravity.CENTER;
        contentlp.topMargin = DensityUtils.dip2px(getContext(), 20);
        contentlp.bottomMargin = DensityUtils.dip2px(getContext(), 20);
        contentlp.leftMargin = DensityUtils.dip2px(getContext(), 20);
        contentlp.rightMargin = DensityUtils.dip2px(getContext(), 20);

        // Goes through QEmptyDialog.addContentView, so the layout lands in the dialog's inflated
        // content rather than the window.
        addContentView(linearLayout, contentlp);
    }

    /**
     * Arguments come as left, right, top, bottom but are applied as setMargins(left, top, right,
     * bottom); a null view returns null.
     */
    public static ViewGroup.LayoutParams setViewMargin(View view, boolean dip, int left, int right, int top,
            int bottom) {
        if (view == null) {
            return null;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        ViewGroup.MarginLayoutParams mplp = null;
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            mplp = (ViewGroup.MarginLayoutParams) lp;
        } else {
            // Params that are not margin params are copied into new MarginLayoutParams, keeping
            // width and height. A view with no params makes this constructor throw.
            mplp = new ViewGroup.MarginLayoutParams(lp);
        }
        if (dip) {
            left = DensityUtils.dip2px(view.getContext(), left);
            right = DensityUtils.dip2px(view.getContext(), right);
            top = DensityUtils.dip2px(view.getContext(), top);
            bottom = DensityUtils.dip2px(view.getContext(), bottom);
        }
        mplp.setMargins(left, top, right, bottom);
        view.setLayoutParams(mplp);
        return mplp;
    }
}
