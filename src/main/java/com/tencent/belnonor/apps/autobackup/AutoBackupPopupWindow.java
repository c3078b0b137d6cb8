/*
 * Shows a drop-down popup with two tappable text items, built in the constructor from the
 * auto_backup_popwindow layout. Each showAsDropDown call relabels the first item from the A_B_N
 * preference, which defaults to true. Any tap dismisses the popup. Taps on either item then pass
 * that item's id to the listener, which may be null.
 */
package com.tencent.belnonor.apps.autobackup;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.belnonor.R;
import prefs.SharedPrefsSettings;

public class AutoBackupPopupWindow extends PopupWindow implements View.OnClickListener {
    protected final int popupMargin = 10;
    protected int screenWidth;
    protected int screenHeight;
    private final Rect anchorRect = new Rect();
    private final int[] anchorLocation = { 0, 0 };
    private final int anchorOffset = 0;

    private final Context context;
    private PopupClickListener listener;
    TextView notifyText;

    public interface PopupClickListener {
        void onClick(int id);
    }

    public AutoBackupPopupWindow(Context context, PopupClickListener _listener) {
        super(context);
        this.context = context;
        this.listener = _listener;

        // Screen width and height in pixels, captured once at construction.
        screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = this.context.getResources().getDisplayMetrics().heightPixels;

        setWidth( ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight( ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup is focusable and outside-touchable with a background drawable, so a tap
        // outside it dismisses the popup. Older platform versions need the background drawable for
        // outside taps to dismiss.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable());

        View parent = LayoutInflater.from(this.context).inflate(R.layout.auto_backup_popwindow, null);
        setContentView(parent);
        // Tapping the root view also reaches onClick, where the default case only dismisses.
        parent.setOnClickListener(this);
        
        // 开启/关闭提醒
        View text = parent.findViewById(R.id.auto_backup_popwindow_1_text);
        text.setOnClickListener(this);
        notifyText = (TextView)text;
        
        text = parent.findViewById(R.id.auto_backup_popwindow_2_text);
        text.setOnClickListener(this);
    }

    @Override
    public void showAsDropDown(View anchor, int xOff, int yOff) {
        // With notices on or never set, the item offers to close them; otherwise it offers to open
        // them. The label is set on every show, so it reflects the latest preference.
        if ( SharedPrefsSettings.getInstance().getBoolean("A_B_N", true)){
            notifyText.setText(R.string.auto_backup_notice_close);
        }else {
            notifyText.setText(R.string.auto_backup_notice_open);
        }
        super.showAsDropDown(anchor, xOff, yOff);
    }

    @Override
    public void onClick(View v) {
        // Dismissal comes first, so the popup closes even when the listener is null or the id is
        // unknown.
        dismiss();
        switch (v.getId()) {
            case R.id.auto_backup_popwindow_1_text: {
                if (listener != null) {
                    listener.onClick(R.id.auto_backup_popwindow_1_text);
                }
                break;
            }
            case R.id.auto_backup_popwindow_2_text: {
                if (listener != null) {
                    listener.onClick(R.id.auto_backup_popwindow_2_text);
                }
                break;
            }
            default:
                break;
        }
    }
}
