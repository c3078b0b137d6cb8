/*
 * Small horizontal row showing a 20dp icon and one line of light text for a PrivilegeRight. The
 * views are built once in init. bind may be called again and again and changes only what the new
 * right supplies, using lastIconUrl to skip reloading an unchanged icon.
 */
package vip;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tencent.ep.vip.api.privilegenew.PrivilegeRight;

import service.ServiceLocator;
import imageapi.ImageLoader;
import util.DensityUtil;

public class PrivilegeRightTagView extends LinearLayout {
    public static final String logTag = "VIP-" + PrivilegeRightTagView.class.getSimpleName();

    private Context context;
    private ImageView iconView;
    private TextView textView;
    /**
     * Starts null, so the first non-empty icon URL always loads.
     */
    private String lastIconUrl;

    public PrivilegeRightTagView(Context context) {
        super(context);
        init(context);
    }

    public PrivilegeRightTagView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PrivilegeRightTagView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(0,
                DensityUtil.dip2px(this.context, 4),
                0,
                DensityUtil.dip2px(this.context, 4));

        iconView = new ImageView(context);
        LinearLayout.LayoutParams iParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(this.context, 20),
                DensityUtil.dip2px(this.context, 20));
        // The 4dp right margin separates the icon from the text.
        iParams.rightMargin = DensityUtil.dip2px(this.context, 4);
        addView(iconView, iParams);

        textView = new TextView(context);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextSize(10);
        textView.setTextColor(Color.parseColor("#FFFFE6A6"));
        addView(textView);
    }

    /**
     * right must be non-null. An empty title keeps the previous text and an empty iconUrl keeps
     * the previous icon, so a reused tag can show content from an earlier bind.
     */
    public void bind(PrivilegeRight right) {
        if (!TextUtils.isEmpty(right.title)) {
            textView.setText(right.title);
        }
        // reload the icon only when its url has changed
        if (!TextUtils.isEmpty(right.iconUrl) && (TextUtils.isEmpty(lastIconUrl) || !lastIconUrl.equals(right.iconUrl))) {
            ImageLoader loader = ServiceLocator.get(ImageLoader.class);
            loader.load(Uri.parse(right.iconUrl)).resize(-1, -1).into(iconView);
            // Recorded when the load is started, not when it succeeds, so a failed load of the
            // same URL is not retried on the next bind.
            lastIconUrl = right.iconUrl;
        }
    }
}
