/*
 * A custom vertical layout that shows an icon area above a single-line label, which is ellipsized
 * at the end. A RelativeLayout in the icon area holds a left icon and a right icon. bindPrivilege
 * fills the label and the right icon from a PrivilegeRight, and applyConfig resizes the icon area
 * and restyles the label from a ViewConfig. All three constructors build the same child views, so
 * applyConfig can cast their existing layout params.
 */
package vip;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import service.ServiceLocator;
import imageapi.ImageLoader;
import util.DensityUtil;

import com.tencent.ep.vip.api.privilegenew.PrivilegeRight;

public class PrivilegeView extends LinearLayout {

    public static final String logTag = "VIP-" + PrivilegeView.class.getSimpleName();
    private TextView label;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private RelativeLayout container;

    /**
     * Creates the children in a fixed order: first the icon container with 8 dp top and bottom
     * margins, then the left icon with default params, then the right icon at 40 dp square, and
     * last the label at 12 sp.
     */
    private void initViews(Context ctx) {
        this.context = ctx;

        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);

        container = new RelativeLayout(this.context);
        LinearLayout.LayoutParams p1 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        p1.bottomMargin = DensityUtil.dip2px(this.context, 8);
        p1.topMargin = DensityUtil.dip2px(this.context, 8);
        addView(container, p1);

        leftIcon = new ImageView(ctx);
        container.addView(leftIcon);

        rightIcon = new ImageView(ctx);

        RelativeLayout.LayoutParams ipar = new RelativeLayout.LayoutParams(DensityUtil.dip2px(this.context, 40),
                DensityUtil.dip2px(this.context, 40));
        ipar.addRule(RelativeLayout.END_OF);
        container.addView(rightIcon, ipar);

        label = new TextView(ctx);
        label.setSingleLine();
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setTextSize(12);
        label.setTextColor(Color.parseColor("#80000000"));
        LinearLayout.LayoutParams p = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(label, p);

    }

    private Context context;

    public PrivilegeView(Context context) {
        super(context);
        this.initViews(context);
    }

    public PrivilegeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initViews(context);
    }

    public PrivilegeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initViews(context);
    }

    public void bindPrivilege(PrivilegeRight pr) {

        // An empty title or icon URL leaves the current text or image as it was, so a rebind with
        // missing data keeps what was shown before.
        if (!TextUtils.isEmpty(pr.title)) {
            label.setText(pr.title);
        }
        if (!TextUtils.isEmpty(pr.iconUrl)) {
            ServiceLocator.get(ImageLoader.class)
                    .load(Uri.parse(pr.iconUrl))
                    .resize(-1, -1)
                    .into(rightIcon);
        }

    }

    /**
     * Style options for applyConfig, where size and bottomMargin are used directly as pixel
     * values.
     */
    public static class ViewConfig {
        // 图标的边长，宽高相同
        public int size;
        public int bottomMargin;
        // 文字大小，sp
        public int textSize;
        public String textColor;
        public String iconUrl;
    }

    /**
     * config.size sets the container's width and height only when an icon URL is present. With an
     * icon, the right icon is 10 dp smaller than size, with a floor of 0.
     */
    public void applyConfig(ViewConfig config) {
        // 注意：先设置大小，再设置图片
        int rightIconSize = 0;
        if (!TextUtils.isEmpty(config.iconUrl)) {
            LinearLayout.LayoutParams p1 = (LinearLayout.LayoutParams) container.getLayoutParams();
            p1.width = config.size;
            p1.height = config.size;
            if (config.bottomMargin != 0) {
                // A zero bottomMargin keeps the current margin, which is 8 dp from initViews
                // unless it was changed.
                p1.bottomMargin = config.bottomMargin;
            }
            container.setLayoutParams(p1);

            leftIcon.setVisibility(View.VISIBLE);
            ServiceLocator.get(ImageLoader.class)
                    .load(Uri.parse(config.iconUrl))
                    .resize(config.size, config.size)
                    .into(leftIcon);
            // Example: size 120 px at density 3 gives 120 - 30 = 90 px, and a size under 10 dp
            // gives 0.
            rightIconSize = Math.max(0, config.size - DensityUtil.dip2px(context, 10));
        }
        // Reached when there is no icon URL. The right icon then takes the full size.
        if (TextUtils.isEmpty(config.iconUrl)) {
            leftIcon.setVisibility(View.GONE);
            rightIconSize = config.size;
        }

        RelativeLayout.LayoutParams ipar = (RelativeLayout.LayoutParams) rightIcon.getLayoutParams();
        ipar.width = rightIconSize;
        ipar.height = rightIconSize;
        ipar.addRule(RelativeLayout.CENTER_IN_PARENT);
        rightIcon.setLayoutParams(ipar);

        // A textSize of zero or less and an empty textColor leave the label's current style, and a
        // malformed color string makes Color.parseColor throw.
        if (config.textSize > 0) {
            label.setTextSize(config.textSize);
        }

        if (!TextUtils.isEmpty(config.textColor)) {
            label.setTextColor(Color.parseColor(config.textColor));
        }

    }
}
