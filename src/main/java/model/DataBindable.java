package model;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One button of a QOperationBar / QButton: an icon, or a button type with its text, and its
 * listener, tag, state and share of the bar's width.
 */
public class DataBindable {

    private Drawable icon;
    private int buttonType;
    private CharSequence text;
    private View.OnClickListener onClickListener;
    private Object tag;
    private boolean enabled = true;
    private boolean loading;
    private float weight = 1f;

    public DataBindable(int buttonType, CharSequence text, View.OnClickListener onClickListener) {
        this.buttonType = buttonType;
        this.text = text;
        this.onClickListener = onClickListener;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getButtonType() {
        return buttonType;
    }

    public CharSequence getText() {
        return text;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public Object getTag() {
        return tag;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isLoading() {
        return loading;
    }

    public float getWeight() {
        return weight;
    }
}
