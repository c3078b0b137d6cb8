/*
 * Checkbox with a third, indeterminate state, kept in its own state field apart from
 * CompoundButton's checked flag. updateButtonDrawable picks one of three fixed drawables after
 * every state change. setChecked calls reach it through the checked-change listener installed in
 * init, while clicks go through the overridden toggle.
 */
package uilib.xComponents.xSelectionBox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.tencent.belnonor.R;
import helper.ResourceHelper;

public class XCheckBoxTree  extends  CheckBox {

    public static enum CheckState {
        INDETERMINATE(null),
        UNCHECKED(false),
        CHECKED(true);

        private Boolean mBoolValue = null;

        private CheckState(Boolean boolValue) {
            mBoolValue = boolValue;
        }

        public Boolean getBoolean() {
            return mBoolValue;
        }

        /**
         * Maps null to INDETERMINATE, true to CHECKED and false to UNCHECKED, the reverse of
         * getBoolean.
         */
        public static CheckState fromBoolean(Boolean bool) {
            if (bool == null) {
                return CheckState.INDETERMINATE;
            } else {
                return bool ? CheckState.CHECKED : CheckState.UNCHECKED;
            }
        }
    }

    private CheckState state = CheckState.UNCHECKED;

    public XCheckBoxTree(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public XCheckBoxTree(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Widens the left padding by about 10dp as XCheckBox does, then applies the unchecked drawable
     * before any listener is set.
     */
    private void init( ) {
        state = CheckState.UNCHECKED;
        float BIG_SPACE = (this.getResources().getDisplayMetrics().density * 10.0f + 0.5f); 
        this.setPadding((int)(this.getPaddingLeft()+BIG_SPACE), this.getPaddingTop(), this.getPaddingRight(), this.getPaddingBottom());
        updateButtonDrawable();

        // CompoundButton keeps a single checked-change listener, so a listener a caller sets later
        // replaces this one, and after that setChecked no longer updates state or the drawable.
        this.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                state = isChecked ? CheckState.CHECKED : CheckState.UNCHECKED;
                updateButtonDrawable();
            }
        });
    }

    private void updateButtonDrawable() {
        this.setButtonDrawable(CheckState.INDETERMINATE == state ? ResourceHelper.getDrawable(getContext(), R.drawable.checkbox_indeterminate)
                : (CheckState.CHECKED == state ? ResourceHelper.getDrawable(getContext(), R.drawable.checkbox_checked)
                : ResourceHelper.getDrawable(getContext(), R.drawable.checkbox_unchecked)));
    }

    public void setState(final CheckState state) {
        this.state =  state;
        updateButtonDrawable();
    }

    /**
     * Does not call super.toggle, so a click changes only the three-way state: INDETERMINATE or
     * UNCHECKED becomes CHECKED, and CHECKED becomes UNCHECKED, while the checked flag and its
     * listener are left untouched.
     */
    @Override
    public void toggle () {
        if (CheckState.INDETERMINATE == state
                || CheckState.UNCHECKED == state) {
            setState(CheckState.CHECKED);
        } else {
            setState(CheckState.UNCHECKED);
        }
    }
}
