/*
 * Builds a banner form of the privilege set view: a background image with a row laid over it,
 * holding a two-line text block on the left and a subclass-supplied view on the right. The layout
 * is built once in init, inside the container inherited from PrivilegeSetView, so the parent's
 * title row comes first and this frame sits below it. bind first runs the parent's binding for
 * exposure, title and click. It then loads the background and fills the two text lines, leaving
 * any view whose source field is empty unchanged.
 */
package vip;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tencent.ep.vip.api.privilegenew.PrivilegeSet;
import com.tencent.ep.vipui.api.privilegenew.PrivilegeClickListener;

import service.ServiceLocator;
import imageapi.ImageLoader;
import util.DensityUtil;
import common.display.ScreenUtil;

public abstract class AbstractPrivilegeBannerView extends PrivilegeSetView {
    public static final String logTag2 = "VIP-" + AbstractPrivilegeBannerView.class.getSimpleName();

    /**
     * Set at the start of init, before createRightView is called, so subclasses can use it when
     * building their right view.
     */
    protected Context context2;
    private FrameLayout rightContainer;

    private TextView titleView2;
    private TextView priceView;
    private ImageView imageView;

    public AbstractPrivilegeBannerView(Context context) {
        super(context);
        init(context);
    }

    public AbstractPrivilegeBannerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AbstractPrivilegeBannerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Runs from every constructor, after the PrivilegeSetView constructor has already created
     * container and its title row.
     */
    private void init(Context context) {
        this.context2 = context;

        setPadding(DensityUtil.dip2px(this.context2, 12),
                0,
                DensityUtil.dip2px(this.context2, 12),
                0);

        // The frame stacks the background image and the content row in the same space. The image
        // is added first so it draws beneath the row.
        FrameLayout frameLayout = new FrameLayout(this.context2);
        container.addView(frameLayout);

        imageView = new ImageView(this.context2);
        imageView.setMaxHeight(ScreenUtil.getScreenHeight());
        imageView.setMaxWidth(ScreenUtil.getScreenWidth());
        // adjustViewBounds lets the wrap-content height follow the loaded drawable's aspect ratio
        // across the full width, bounded by the screen-size maxima set above.
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        frameLayout.addView(imageView, layoutParams);

        LinearLayout centerView = new LinearLayout(this.context2);
        centerView.setOrientation(LinearLayout.HORIZONTAL);
        centerView.setGravity(Gravity.CENTER_VERTICAL);
        // Added without params, so it gets the frame's default params and matches the frame's size
        // over the image.
        frameLayout.addView(centerView);

        LinearLayout leftLayout = new LinearLayout(this.context2);
        leftLayout.setOrientation(LinearLayout.VERTICAL);
        leftLayout.setGravity(Gravity.CENTER);
        titleView2 = new TextView(this.context2);
        titleView2.setTextColor(Color.parseColor("#FF2E374D"));
        titleView2.setTextSize(10);
        titleView2.setEllipsize(TextUtils.TruncateAt.END);
        titleView2.setSingleLine();
        LinearLayout.LayoutParams tLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        leftLayout.addView(titleView2, tLayoutParams);

        priceView = new TextView(this.context2);
        priceView.setTextColor(Color.parseColor("#FF2E374D"));
        priceView.setTextSize(10);
        priceView.setEllipsize(TextUtils.TruncateAt.END);
        priceView.setSingleLine();
        LinearLayout.LayoutParams pLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        leftLayout.addView(priceView, pLayoutParams);

        // A width of 0 with weights 84 and 228 splits the row in that ratio. The left text block
        // gets 84/312, about 27%, and the right container gets 228/312, about 73%.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.weight = 84;
        centerView.addView(leftLayout, layoutParams2);

        rightContainer = new FrameLayout(this.context2);
        rightContainer.addView(createRightView());
        // The 32dp left padding sits inside the right container's weighted share and spaces the
        // subclass view from the text block.
        rightContainer.setPadding(DensityUtil.dip2px(this.context2, 32), 0, 0, 0);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.weight = 228;
        centerView.addView(rightContainer, layoutParams1);
    }

    /**
     * Called once from init, and the returned view becomes the only child of rightContainer.
     * Because this runs inside the superclass constructor chain, a subclass's own fields and
     * constructor body have not run yet, so implementations must not rely on them.
     */
    protected abstract View createRightView();

    /**
     * Returns a copy of value in which each ASCII digit 0-9 gets an absolute 20dp size, while
     * other characters keep the TextView's 10sp size. For "3 months", only the 3 is enlarged. A
     * null value throws, so callers check for empty input first.
     */
    public SpannableStringBuilder highlightDigits(String value) {
        SpannableStringBuilder builder = new SpannableStringBuilder(value);
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch >= '0' && ch <= '9') {
                // One span is added per digit character, so a run such as 12 gets two spans of the
                // same size.
                builder.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(context2, 20)), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    @Override
    public void bind(PrivilegeSet set, PrivilegeClickListener listener) {
        // The parent returns early on a null set, but this method then reads set's fields
        // directly, so set must be non-null here.
        super.bind(set, listener);
        // load background
        if (!TextUtils.isEmpty(set.bgImageUrl)) {
            ImageLoader loader = ServiceLocator.get(ImageLoader.class);
            loader.load(Uri.parse(set.bgImageUrl)).resize(-1, -1).into(imageView);
        }
        // An empty field leaves the previous text in place, so a reused view can keep showing
        // values from an earlier bind.
        if (!TextUtils.isEmpty(set.bannerTitle)) {
            titleView2.setText(highlightDigits(set.bannerTitle));
        }
        if (!TextUtils.isEmpty(set.bannerDesc)) {
            priceView.setText(set.bannerDesc);
        }
    }
}
