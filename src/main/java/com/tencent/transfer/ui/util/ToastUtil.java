/*
 * Shows short messages as toasts built from the application context, and also a custom toast with
 * an icon and two lines of text. The plain showToast variants share one lazily made Toast and set
 * its text, duration and gravity on each call before showing it. showCustomToast inflates a layout
 * found by resource name and builds a fresh Toast every time, and the cancel helpers act only on
 * the toast passed to them.
 */
package com.tencent.transfer.ui.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bratetec.AppContextHolder;
import com.tencent.transfer.tool.ResourceIdUtils;

public class ToastUtil
{

    /**
     * Created by the first showToast call and reused afterwards, so repeated calls update one
     * instance instead of making new ones.
     */
    private static Toast toast = null;
    
    public static void cancelAndShowToast(Toast toast)
    {
        if(toast != null)
        {
            toast.cancel();
            // Shows the same instance again right after cancelling it; a null toast is ignored.
            toast.show();
        }
    }
    
    public static void cancelToast(Toast toast)
    {
        if(toast != null)
        {
            toast.cancel();
        }
    }
    
    public static void showToast(final String text, final int toastTime)
    {
        if (toast == null)
        {
            toast = Toast.makeText(AppContextHolder.context, "", Toast.LENGTH_SHORT);
        }
        
        toast.setText(text);
        toast.setDuration(toastTime);
        // Places it at the bottom center, lifted 60 pixels.
        toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 60);
        toast.show();

    }
    
    public static void showToast(final int resId, final int toastTime)
    {
        showToast(AppContextHolder.context.getString(resId), toastTime);
    }
    
    public static void showToast(final String text, final int duration, final int gravity)
    {
        if(toast == null)
        {
            toast = Toast.makeText(AppContextHolder.context, "", Toast.LENGTH_SHORT);
        }
        
        toast.setText(text);
        toast.setDuration(duration);
        // Unlike the two-argument form, the gravity comes from the caller and no offset is
        // applied.
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }
    
    public static void showToastShort(final String text)
    {
        showToast(text, Toast.LENGTH_SHORT);

    }

    public static void showCustomToast(Context context,
            int imageResourceId,
            String big, 
            String small)
    {
        int layoutId = ResourceIdUtils.getLayoutResIDByName(context, "transfer_toast_content_layout");
        LayoutInflater inflater = LayoutInflater.from(context);
        
        View toastView = inflater.inflate(layoutId, null);
        
        ImageView iconView=(ImageView) toastView.findViewById(ResourceIdUtils.getIdResIDByName(context, "toast_icon"));
        // Zero keeps whatever image the layout gives the icon, and null or empty texts likewise
        // leave the layout's own text.
        if(imageResourceId != 0)
        {
            iconView.setImageResource(imageResourceId);
        }
        
        TextView bigText=(TextView) toastView.findViewById(ResourceIdUtils.getIdResIDByName(context, "image_toast_word_big")); 
        if(big != null && big.length()>0)
        {
            bigText.setText(big);
        }
        
        TextView smallText=(TextView) toastView.findViewById(ResourceIdUtils.getIdResIDByName(context, "image_toast_word_small")); 
        if(small != null && small.length()>0)
        {
            smallText.setText(small);
        }
        
        // This is a local Toast, not the shared field, so the plain showToast calls never change
        // or replace it.
        Toast toast=new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastView); 
        toast.show(); 
        
    }
    
}
