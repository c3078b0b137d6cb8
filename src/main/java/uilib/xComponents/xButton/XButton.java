/*
 * A Button subclass styled by two codes: a colour type and a size type. When the view is built
 * they are read as integer attributes, defaulting to SMALL and BRAND. The constructor turns the
 * codes into CornerAdView enums and passes them to init. init sets fixed text styling, then runs
 * applyColor for background and text colour and applySize for height and text size. sizeType is
 * shared state: applySize writes it, and every measure pass reads it through computeMeasureSpec to
 * force an exact height, so init sets it before the first measure.
 */
package uilib.xComponents.xButton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import helper.ResourceHelper;
import com.tencent.belnonor.R;
import uilib.xComponents.xDialog.DensityUtils;

public class XButton extends Button {
    /**
     * Recorded only by init; applyColor does not update it.
     */
    CornerAdView.ButtonColor colorType;
    /**
     * Written by init and applySize, and read by onMeasure on every pass.
     */
    CornerAdView.ButtonSize sizeType;

    public XButton(final Context context, final AttributeSet set) {
        this(context, set, 0);
    }

    /**
     * With a null attribute set both codes keep their defaults. With a set, a missing attribute
     * also falls back to the default handed to getAttributeIntValue. The attributes are matched by
     * the namespace string given here, so XML must use exactly that namespace URI for them to be
     * found.
     */
    public XButton(final Context context, final AttributeSet set, final int n) {
        super(context, set, n);
        int n2 = CornerAdView.ButtonSize.getIntValue(CornerAdView.ButtonSize.SMALL);
        if (set != null) {
            n2 = set.getAttributeIntValue("com.tencent.qqpimsecure", "button_size_type", n2);
        }
        int n3 = CornerAdView.ButtonColor.getIntValue(CornerAdView.ButtonColor.BRAND);
        if (set != null) {
            n3 = set.getAttributeIntValue("com.tencent.qqpimsecure", "button_color_type", n3);
        }
        // How fromInt treats a code it does not recognise decides which enum values reach init.
        this.init(CornerAdView.ButtonSize.fromInt(n2), CornerAdView.ButtonColor.fromInt(n3));
    }

    /**
     * Maps the colour code to a background drawable and a text colour, both resolved from the
     * application context's resources rather than the view's own context. Codes 1 to 8 each pick a
     * drawable, and any other code takes the brand drawable. Only code 2 produces a
     * ColorStateList, so its text colour can follow pressed or disabled state; every other code
     * sets one fixed colour.
     */
    public void applyColor(final CornerAdView.ButtonColor buttonColor) {
        final Context c = ResourceHelper.getAppContext();
        final int intValue = CornerAdView.ButtonColor.getIntValue(buttonColor);
        int color = c.getResources().getColor(R.color.buttonTextDefault);
        final float density = c.getResources().getDimension(R.dimen.buttonTextSizeSmall);
        final float c2 = DensityUtils.scaleTextSize(c, density);
        ColorStateList colorStateList = null;
        Drawable drawable = null;
        switch (intValue) {
            default:
                drawable = c.getResources().getDrawable(R.drawable.buttonBrand);
                color = c.getResources().getColor(R.color.buttonTextDefault);
                break;
            case 1:
                drawable = c.getResources().getDrawable(R.drawable.buttonDanger);
                color = c.getResources().getColor(R.color.buttonTextDefault);
                break;
            case 2:
                drawable = c.getResources().getDrawable(R.drawable.buttonCancel);
                // API 23 added the overload that takes a theme, and null resolves the list without
                // one; older releases only have the single-argument call.
                if (Build.VERSION.SDK_INT >= 23) {
                    colorStateList = c.getResources().getColorStateList(R.color.buttonTextCancel, null);
                    break;
                }
                else {
                    colorStateList = c.getResources().getColorStateList(R.color.buttonTextCancel);
                    break;
                }
            case 3:
                drawable = c.getResources().getDrawable(R.drawable.buttonWarning);
                color = c.getResources().getColor(R.color.buttonTextDefault);
                break;
            case 4:
                drawable = c.getResources().getDrawable(R.drawable.buttonSecure);
                color = c.getResources().getColor(R.color.buttonTextDefault);
                break;
            case 5:
                drawable = c.getResources().getDrawable(R.drawable.buttonPurple);
                color = c.getResources().getColor(R.color.buttonTextDefault);
                break;
            case 6:
                drawable = c.getResources().getDrawable(R.drawable.buttonTransparent);
                color = c.getResources().getColor(R.color.buttonTextDefault);
                break;
            case 7:
                drawable = c.getResources().getDrawable(R.drawable.buttonSemicircleTransparent);
                color = c.getResources().getColor(R.color.buttonTextDefault);
                break;
            case 8:
                drawable = c.getResources().getDrawable(R.drawable.buttonPurpleBorderSemicircle);
                color = c.getResources().getColor(R.color.buttonTextPurple);
                break;
        }
        // setBackground exists only from API 16; earlier releases set the same drawable through
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            this.setBackground(drawable);
        }
        else {
            this.setBackgroundDrawable(drawable);
        }
        // The state list wins whenever it was set, which happens only on the code 2 path;
        // otherwise the single colour is used, starting from buttonTextDefault.
        if (colorStateList == null) {
            this.setTextColor(color);
        }
        else {
            this.setTextColor(colorStateList);
        }
    }

    /**
     * Stores the size type first so the next onMeasure uses it, then sets height and text size
     * from density-scaled dimensions. Codes 1, 2 and 3 pick the middle, big and tiny heights, and
     * any other code picks the small one; this is the same mapping computeMeasureSpec uses. Middle
     * and big share the large text size, while tiny and the default share the small one.
     */
    public void applySize(final CornerAdView.ButtonSize sizeType) {
        this.sizeType = sizeType;
        final int intValue = CornerAdView.ButtonSize.getIntValue(sizeType);
        float n = 0.0f;
        int n2 = 0;
        final Context c = ResourceHelper.getAppContext();
        switch (intValue) {
            // The scaled height passes through n before being truncated into n2, and n is then
            // reused for the text size, so both variables end up as in the other branches.
            default:
                n = DensityUtils.scaleHeight(c, c.getResources().getDimension(R.dimen.buttonHeightSmall));
                final float c2 = DensityUtils.scaleTextSize(c, c.getResources().getDimension(R.dimen.buttonTextSizeSmall));
                n2 = (int)n;
                n = c2;
                break;
            case 1:
                n2 = (int)DensityUtils.scaleHeight(c, c.getResources().getDimension(R.dimen.buttonHeightMiddle));
                n = DensityUtils.scaleTextSize(c, c.getResources().getDimension(R.dimen.buttonTextSizeLarge));
                break;
            case 2:
                n2 = (int)DensityUtils.scaleHeight(c, c.getResources().getDimension(R.dimen.buttonHeightBig));
                n = DensityUtils.scaleTextSize(c, c.getResources().getDimension(R.dimen.buttonTextSizeLarge));
                break;
            case 3:
                n2 = (int)DensityUtils.scaleHeight(c, c.getResources().getDimension(R.dimen.buttonHeightTiny));
                n = DensityUtils.scaleTextSize(c, c.getResources().getDimension(R.dimen.buttonTextSizeSmall));
                break;
        }
        // setHeight asks for a new layout, so onMeasure runs again with the stored sizeType; the
        // height actually measured comes from computeMeasureSpec.
        this.setHeight(n2);
        // The cast drops the fraction, so a scaled size of 14.8 becomes 14; setTextSize reads that
        // number in its default unit, scaled pixels.
        this.setTextSize((int)n);
    }

    /**
     * Both fields are assigned before applyColor and applySize run, so sizeType is in place before
     * any measure pass.
     */
    private void init(final CornerAdView.ButtonSize sizeType, final CornerAdView.ButtonColor colorType) {
        this.colorType = colorType;
        this.sizeType = sizeType;
        this.setGravity(Gravity.CENTER);
        // 90 raw pixels, not scaled by density.
        this.setMinimumWidth(90);
        if (Build.VERSION.SDK_INT >= 21) {
            this.setElevation(0.0f);
            // Clearing the state list animator stops the platform button from animating its
            // elevation on press, which keeps it flat at zero elevation.
            this.setStateListAnimator(null);
        }
        // Style 1 is Typeface.BOLD; with a null family the default family is used in that style.
        this.setTypeface(null, 1);
        // Together with the end ellipsis, a label too long for the width is cut and ends in an
        // ellipsis.
        this.setSingleLine();
        this.setEllipsize(TextUtils.TruncateAt.END);
        if (Build.VERSION.SDK_INT >= 21) {
            this.setElevation(0.0f);
        }
        this.applyColor(colorType);
        this.applySize(sizeType);
        // These defaults hold for buttons created in code; a parent that adds the view with its
        // own layout params replaces them.
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    // Exact height spec: the button height of the size type plus vertical padding.
    private int computeMeasureSpec(final int n) {
        final Context c = ResourceHelper.getAppContext();
        final float height;
        // n is the int code from getIntValue. It must map to the same dimensions as applySize's
        // switch, or the laid-out height and the text size would come from different size types.
        switch (n) {
            case 1:
                height = c.getResources().getDimension(R.dimen.buttonHeightMiddle);
                break;
            case 2:
                height = c.getResources().getDimension(R.dimen.buttonHeightBig);
                break;
            case 3:
                height = c.getResources().getDimension(R.dimen.buttonHeightTiny);
                break;
            default:
                height = c.getResources().getDimension(R.dimen.buttonHeightSmall);
                break;
        }
        // A 40.5 px height with 8 px top and bottom padding
        // gives exactly 56 px. The raw dimension is used here, without the DensityUtils scaling
        // that applySize applies.
        return View.MeasureSpec.makeMeasureSpec((int)(height + this.getPaddingTop() + this.getPaddingBottom()), View.MeasureSpec.EXACTLY);
    }

    @Override
    protected void onMeasure(final int n, final int n2) {
        // The parent's height spec n2 is discarded in favour of an EXACTLY spec, so wrap_content
        // or match_parent heights have no effect. Under EXACTLY, TextView measurement takes the
        // spec's size as the height. The width spec is passed through unchanged.
        super.onMeasure(n, this.computeMeasureSpec(CornerAdView.ButtonSize.getIntValue(this.sizeType)));
    }
}
