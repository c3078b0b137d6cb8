/*
 * One product tile, filled in by showProductView. The first call sizes the container from the
 * total width and product count. Each call sets the name, total price, per-month price and
 * struck-through original per-month price, highlights the tile when its index equals the cursor,
 * and shows the label only when it is neither blank nor the text null.
 */
package com.tencent.ui;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ep.vipui.api.view.ProductSelectParams;
import com.tencent.ep.vipui.api.view.ProductSelectViewFactory;
import com.tencent.vipcenter.R;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.AppContext;
import app.product.ProductInfo;
import app.view.Presenter;
import app.vip.VipManager;
import common.display.ScreenUtil;

public class ProductView extends FrameLayout implements ProductSelectViewFactory {
    private Context context;
    private RelativeLayout container;
    private TextView titleView;
    private TextView priceView;
    private TextView originalPriceView;
    private TextView discountView;
    private TextView tagView;

    public ProductView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews(context);
    }

    public ProductView(Context context) {
        this(context, null);
    }

    private void initViews(Context context) {
        this.context = context;
        // Inflated from VipManager's app context with no parent and then added as a child, so the
        // ids below resolve inside it.
        this.addView(LayoutInflater.from(VipManager.getInstance().getAppContext()).inflate(R.layout.vip_product_item, null));
        this.container = (RelativeLayout) findViewById(R.id.product_container);
        this.tagView = (TextView) findViewById(R.id.product_tag);
        this.titleView = (TextView) findViewById(R.id.product_title);
        this.priceView = (TextView) findViewById(R.id.product_price);
        this.originalPriceView = (TextView) findViewById(R.id.product_original_price);
        this.discountView = (TextView) findViewById(R.id.product_monthly_price);
    }

    private static final String logTag = ProductView.class.getSimpleName();

    /**
     * Pixel sizes converted once at class load by ScreenUtil.designWidthToPx and shared by every
     * tile.
     */
    private static int gap = ScreenUtil.designWidthToPx(3.0F);
    private static int edgePadding = ScreenUtil.designWidthToPx(20.0F);
    /**
     * Above this product count, the width formula switches to a fixed three-tile split.
     */
    private static int maxColumns = 3;

    /**
     * Set after the first sizing, so later calls keep the width they got first.
     */
    private boolean sizeApplied = false;

    @Override
    public void showProductView(ProductInfo productInfo, int count, int index, int cursor, ProductSelectParams params,
                                Presenter presenter, int totalWidth) {
        FileLog.logInfo(logTag, "updateView");
        // Apply layout only once
        if (this.sizeApplied == false) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
            if (count <= maxColumns) {
                // With totalWidth 900, gap 6 and count 3, the width is (900 - 36) / 3 - 6 = 282
                // px.
                layoutParams.width = (totalWidth - gap * count * 2) / count - gap;
            } else {
                // With more than 3 products, totalWidth 900, gap 6 and edgePadding 60, the width
                // is (900 - 36 - 60) / 3 = 268 px; the literal 3 equals maxColumns.
                layoutParams.width = (totalWidth - maxColumns * gap * 2 - edgePadding) / 3;
            }
            // Only left and right margins are set, one gap each.
            layoutParams.setMargins(gap, 0, gap, 0);
            this.sizeApplied = true;
        }
        // Sizing happens even for a null product; the text and background are then left untouched.
        if (productInfo == null) return;
        FileLog.logInfo(logTag, productInfo.toString());
        this.titleView.setText(productInfo.name);
        Double price = productInfo.price;
        // Whole prices drop the decimal: 30.0 shows as 30, while 29.9 goes through Double.toString
        // and shows as 29.9.
        if ((double) price.intValue() - price == 0.0D) {
            priceView.setText(AppContext.context.getString(R.string.product_price, String.valueOf(price.intValue())));
        } else {
            priceView.setText(AppContext.context.getString(R.string.product_price, Double.toString(price)));
        }

        // The tile whose index equals cursor gets the selected background; every other tile gets
        // the normal one.
        if (index == cursor) {
            this.container.setBackgroundResource(R.drawable.product_bg_selected);
        } else {
            this.container.setBackgroundResource(R.drawable.product_bg_normal);
        }
        // The original per-month price is rounded to whole units with %.0f in the default locale;
        // oldPrice 60 over 3 months gives 20.
        this.originalPriceView.setText(AppContext.context.getString(R.string.product_original_price, String.format("%.0f", productInfo.oldPrice / productInfo.month)));
        // Per-month price: 30 over 3 months gives 10.0, shown as 10, while 25 over 3 gives 8.333,
        // shown as 8.3.
        Double discountedPrice = productInfo.price / productInfo.month;
        int discountInt = discountedPrice.intValue();
        if ((double) discountInt - discountedPrice == 0.0D) {
            this.discountView.setText(AppContext.context.getString(R.string.product_monthly_price,
                    String.valueOf(discountedPrice.intValue())));
        } else {
            this.discountView.setText(AppContext.context.getString(R.string.product_monthly_price, String.format("%.1f", discountedPrice)));
        }
        // setFlags replaces all flags on this paint, leaving only strike-through and
        // anti-aliasing.
        this.originalPriceView.getPaint().setFlags(TextPaint.STRIKE_THRU_TEXT_FLAG | TextPaint.ANTI_ALIAS_FLAG);
        // A label equal to null in any letter case is treated as missing, like a blank one, and
        // the tag is hidden but keeps its space.
        if (StringUtil.isBlank(productInfo.label) || productInfo.label.equalsIgnoreCase("null")) {
            this.tagView.setVisibility(View.INVISIBLE);
        } else {
            this.tagView.setVisibility(View.VISIBLE);
            this.tagView.setText(productInfo.label);
        }
    }
}
