/*
 * A frame that inflates a layout holding a text label and an icon. The constructor applies styled
 * attributes to the label: text, text color (default black), text size (default 12 dp) and a
 * background drawable. It then loads a badge image URL from VIPButtonUtil into the icon with
 * Glide, but only when a badge is currently active. The background and text setters are redirected
 * to the label, so callers style the inner text rather than the frame.
 */
package com.tencent.belnonor.common.account.vip.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;

import com.bumptech.glide.Glide;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.install3.ResIds;

public class VIPButton extends FrameLayout {
    
    private Context context;
    private TextView label;
    private ImageView icon;

    public VIPButton(@NonNull Context context) {
        this(context, null);
    }

    public VIPButton(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * View.setBackground(Drawable), called below, needs API 16, which is why this constructor is
     * annotated for that level.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public VIPButton(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // With attachToRoot true, the returned view is this frame itself, so the lookups below
        // search its inflated children.
        View view = LayoutInflater.from(this.context)
                .inflate(ResIds.SingleIdHolderC.resIdC, this, true);
        label = view.findViewById(ResIds.PairIdHolder.resIdB1);
        icon = view.findViewById(ResIds.PairIdHolder.resIdB2);
        
        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, ResIds.StyleableIds.itemAttrsH);
            
            String text = attributes.getString(ResIds.StyleableIds.SECOND_INDEX);
            // Blank text in the XML leaves the text that the inflated layout already has.
            if (!StringUtil.isBlank(text)) {
                label.setText(text);
            }
            label.setTextColor(attributes.getColor(ResIds.StyleableIds.THIRD_INDEX, Color.BLACK));
            // COMPLEX_UNIT_PX is used because getDimension already returns pixels. The 12 dp
            // default is converted with the system density.
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    attributes.getDimension(ResIds.StyleableIds.FOURTH_INDEX,
                            DisplayUtil.dpToPx(12.0F)));
            
            Drawable drawable = attributes.getDrawable(ResIds.StyleableIds.FIRST_INDEX);
            if (drawable != null) {
                label.setBackground(drawable);
            }
            
            // The TypedArray must be recycled after the last read and must not be used afterwards.
            attributes.recycle();
        }
        
        // This is null outside the configured window or when the badge is disabled, and an empty
        // string when no URL is stored. In both cases the icon keeps its layout default.
        String labelUrl = VIPButtonUtil.getLabel();
        if (!StringUtil.isBlank(labelUrl)) {
            Glide.with(context).load(labelUrl).into(icon);
        }
    }
    
    /**
     * Redirects the resource to the label, so the frame's own background does not change.
     */
    @Override
    public void setBackgroundResource(@DrawableRes int id) {
        label.setBackgroundResource(id);
    }
    
    public void setText(CharSequence text) {
        label.setText(text);
    }
    
    public final void setText(@StringRes int stringResources) {
        label.setText(stringResources);
    }
}
