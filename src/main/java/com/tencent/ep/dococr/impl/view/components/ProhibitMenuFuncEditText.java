/*
 * An EditText that can be switched so that its text context menu ignores copy, cut and, on API 23
 * or higher, share-text, while every other menu action still goes through the normal EditText
 * handling. The switch is off until setProhibitCopy(true) is called.
 */
package com.tencent.ep.dococr.impl.view.components;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EditText;

public class ProhibitMenuFuncEditText extends EditText {
    /**
     * Read on every menu action, so a change takes effect on the next tap without rebuilding the
     * view.
     */
    private boolean prohibitCopy = false;

    public ProhibitMenuFuncEditText(Context context) {
        super(context);
    }

    public ProhibitMenuFuncEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProhibitMenuFuncEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setProhibitCopy(boolean prohibit) {
        this.prohibitCopy = prohibit;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean isConsume = false;
        // Blocked ids never reach super, so the action is not run and false is returned to the
        // menu. For example, copy with the flag on returns false and nothing is copied by this
        // view.
        if (prohibitCopy) {
            switch (id) {
                case android.R.id.copy: // 复制
                case android.R.id.cut: // 剪切
                    // 阻止操作
                    isConsume = false;
                    break;
                case android.R.id.shareText: // 分享文本
                    // Share-text is blocked only from API 23 on. Below that the id is handed to
                    // super as usual.
                    if (Build.VERSION.SDK_INT >= 23) {
                        // 阻止操作
                        isConsume = false;
                    } else {
                        isConsume = super.onTextContextMenuItem(id);
                    }
                    break;
                default:
                    isConsume = super.onTextContextMenuItem(id);
                    break;
            }
        } else {
            isConsume = super.onTextContextMenuItem(id);
        }
        return isConsume;
    }
}
