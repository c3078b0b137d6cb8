/*
 * Extends EditText with a background chosen from an integer attribute, plus a fixed bottom gravity
 * and padding. The XML constructor also reads text, hint and colour attributes in the Android
 * namespace and resolves values written as "@" followed by a number. Hooks report every layout
 * pass and can replace the result of pre-IME key handling. On gaining focus, a one-shot flag can
 * restore the default background and remove compound drawables.
 */
package uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import helper.ResourceHelper;

import com.tencent.belnonor.R;

import uilib.xComponents.xDialog.DensityUtils;

public class QEditText extends EditText implements View.OnFocusChangeListener {
  public interface OnLayoutListener {
    void onLayout2();
  }

  protected Context context;
  private OnLayoutListener layoutListener = null;
  private View.OnKeyListener keyPreImeListener;

  public QEditText(Context context) {
    super(context);
    this.context = context;
    this.applyBgType(null);
  }

  /**
   * applyBgType runs first, so its fixed padding replaces any padding set in XML.
   */
  public QEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    this.applyBgType(attrs);

    // A parse result of 0 means the attribute was missing or not a numeric reference, and the
    // default is then kept.
    int textRes = this.parseResourceId(attrs, "text");
    int hintRes = this.parseResourceId(attrs, "hint");
    int textColorRes = this.parseResourceId(attrs, "textColor");
    int hintColorRes = this.parseResourceId(attrs, "textColorHint");

    if (textRes > 0) {
      this.setText(ResourceHelper.getString(context, textRes));
    }

    if (hintRes > 0) {
      this.setHint(ResourceHelper.getString(context, hintRes));
    }

    // The 16 sp text size is set only when a colour attribute is missing; when both colours come
    // from XML, the size is left as XML or the theme set it.
    if (textColorRes > 0) {
      this.setTextColor(ResourceHelper.getColorStateList(context, textColorRes));
    } else {
      this.setTextColor(ResourceHelper.getColor(context, R.color.textColor));
      this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
    }

    if (hintColorRes > 0) {
      this.setHintTextColor(ResourceHelper.getColorStateList(context, hintColorRes));
    } else {
      this.setHintTextColor(ResourceHelper.getColor(context, R.color.hintTextColor));
      this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
    }
  }

  private int parseResourceId(AttributeSet set, String name) {
    String value = set.getAttributeValue("http://schemas.android.com/apk/res/android", name);
    // Only raw values like "@123" parse, giving 123. A symbolic value such as "@string/x" throws
    // NumberFormatException and returns 0, and plain literal text returns 0 without parsing.
    if (value != null && value.startsWith("@")) {
      try {
        String s = (String) value.subSequence(1, value.length());
        return Integer.valueOf(s);
      } catch (NumberFormatException e) {
        e.printStackTrace();
        return 0;
      }
    } else {
      return 0;
    }
  }

  private void applyBgType(AttributeSet attrs) {
    if (attrs != null) {
      byte defaultType = 0;
      int bgType;
      // The bgtype attribute is read from a custom namespace and defaults to 0, the same style the
      // code-only constructor uses.
      bgType = attrs.getAttributeIntValue("com.tencent.qqpimsecure", "bgtype", defaultType);
      this.applyBackgroundStyle(bgType);
    } else {
      this.applyBackgroundStyle(0);
    }
  }

  private void applyBackgroundStyle(int style) {
    // Types 0 to 2 share the standard background, 3 removes it and 4 uses the alternate one; any
    // other value leaves the background unchanged.
    switch (style) {
      case 0:
      case 1:
      case 2:
        this.setBackgroundDrawable(ResourceHelper.getDrawable(this.context, R.drawable.editBackground));
        break;
      case 3:
        this.setBackgroundDrawable(null);
        break;
      case 4:
        this.setBackgroundDrawable(ResourceHelper.getDrawable(this.context, R.drawable.editBackgroundAlt));
        break;
    }

    // Gravity and padding are applied for every type, including those that leave the background
    // unchanged.
    this.setGravity(Gravity.BOTTOM);
    this.setPadding(DensityUtils.dip2px(this.context, 4.0F), 0, DensityUtils.dip2px(this.context, 4.0F), DensityUtils.dip2px(this.context, 7.0F));
  }

  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // The listener fires after every layout pass, once the superclass has positioned the view.
    if (this.layoutListener != null) {
      this.layoutListener.onLayout2();
    }

  }

  public boolean onKeyPreIme(int keyCode, KeyEvent event) {
    boolean ret = super.onKeyPreIme(keyCode, event);
    // The superclass always handles the key first, but when a listener is set its answer replaces
    // the superclass result.
    return this.keyPreImeListener != null ? this.keyPreImeListener.onKey(this, keyCode, event) : ret;
  }

  private boolean needsStyleReset = false;
  public void onFocusChange(View paramView2, boolean paramBoolean) {
    // Acts only when focus is gained and the flag is set; clearing the flag first makes the reset
    // happen once.
    if (paramBoolean && this.needsStyleReset) {
      this.needsStyleReset = false;
      this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
      this.setBackgroundDrawable(ResourceHelper.getDrawable(this.context, R.drawable.editBackground));
    }

  }
}
