/*
 * A FrameLayout that inflates the icon_block layout into itself and exposes only a way to swap the
 * image of its auto_backup_icon view, while AutoBackupIconPresenter sets its visibility and
 * clicks.
 */
package com.tencent.belnonor.ui.newsync.syncmain.compoment.autobackupblock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.belnonor.R;

public class AutoBackupBlock extends FrameLayout {

    private Context context;
    private ImageView iconView;

    public AutoBackupBlock(@NonNull Context context) {
        this(context, null);
    }

    public AutoBackupBlock(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the icon view is already looked up when any constructor
     * returns, whether the view is built in code or from XML.
     */
    public AutoBackupBlock(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        initView();
    }

    private void initView() {
        // Inflating with this as root and attachToRoot true adds the layout as a child, so
        // findViewById searches the new subtree; setIcon depends on iconView being set here.
        iconView = LayoutInflater.from(getContext()).inflate(R.layout.icon_block, this, true).findViewById(R.id.auto_backup_icon);
    }

    public void setIcon(@DrawableRes int resId) {
        iconView.setImageResource(resId);
    }
}
