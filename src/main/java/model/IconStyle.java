package model;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;

/**
 * How a row shows its icon: an icon-font glyph, a drawable (held softly or strongly, with a
 * fallback) or a bitmap; a skipped style leaves the icon view as it is.
 */
public class IconStyle {

    private boolean skipped;
    private Typeface fontIcon;
    private int fontColor;
    private String fontSize;
    private int fontStyle;
    private SoftReference<Drawable> drawableRef;
    private Drawable drawable;
    private Drawable fallbackDrawable;
    private Bitmap bitmap;

    public IconStyle(Drawable drawable, Drawable fallbackDrawable) {
        this.drawable = drawable;
        this.fallbackDrawable = fallbackDrawable;
    }

    public boolean isSkipped() {
        return skipped;
    }

    public Typeface getFontIcon() {
        return fontIcon;
    }

    public int getFontColor() {
        return fontColor;
    }

    /**
     * The glyph text of the icon font.
     */
    public String getFontSize() {
        return fontSize;
    }

    /**
     * The glyph size of the icon font.
     */
    public int getFontStyle() {
        return fontStyle;
    }

    public SoftReference<Drawable> getDrawableRef() {
        return drawableRef;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public Drawable getFallbackDrawable() {
        return fallbackDrawable;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
