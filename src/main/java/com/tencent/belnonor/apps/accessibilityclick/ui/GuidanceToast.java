/*
 * Wraps an Android Toast whose default view is replaced by an inflated custom layout showing the
 * given message; callers construct it, may set gravity, then call show.
 */
package com.tencent.belnonor.apps.accessibilityclick.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.belnonor.R;

public class GuidanceToast {

    private Context context = null;
    private Toast toast = null;


    public GuidanceToast(Context context, String message) {
        // Defaults to Toast.LENGTH_LONG when no duration is given.
        this(context, message, Toast.LENGTH_LONG);
    }

    public GuidanceToast(Context context, String message, int duration) {
        this.context = context;
        // The empty text only creates a Toast with the chosen duration; its view is swapped for
        // the custom layout right after.
        toast = Toast.makeText(context, "", duration);
        View toastView = LayoutInflater.from(this.context).inflate(R.layout.layout_accessibility_click_guidance_toast, null);
        ((TextView) toastView.findViewById(R.id.textview_authoritity_toast)).setText(message);
        toast.setView(toastView);
    }

    public void show() {
        // Any exception from showing is printed and swallowed, so callers never see a failure.
        try {
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
    }
}
