/*
 * Adapter for a horizontal product list that tracks which product is selected. getView uses the
 * custom product view from VipManager's uiProvider when one is returned, passing it the selection,
 * theme, style and screen width; otherwise it inflates the built-in layout and fills it. setItems
 * picks the initial selection the first time a non-empty list arrives. setScreenWidth computes an
 * item width that the built-in layout applies. The theme supplies colors and drawable resource
 * ids.
 */
package vip;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ep.vipui.api.view.ProductSelectParams;
import com.tencent.ep.vipui.api.view.ProductSelectViewFactory;
import imageapi.ImageLoader;
import com.tencent.wscl.wslib.platform.Logger;
import app.view.Presenter;
import app.product.ProductInfo;
import com.tencent.belnonor.R;
import service.ServiceLocator;
import util.DensityUtil;
import app.vip.VipManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品列表的适配器
 *
 */
public class ProductListAdapter extends BaseAdapter {
    /**
     * setItems replaces this with the caller's list object, and every later read goes through it.
     */
    private List<ProductInfo> items;
    public Context context;
    /**
     * Starts at 0 and is changed by setSelectedPosition or by the first non-empty setItems. It is
     * never range-checked here, so getSelectedItem falls back when it is out of range.
     */
    private int selectedIndex = 0;
    /**
     * Ensures the isDefault scan runs only once, so later setItems calls keep the user's current
     * selection.
     */
    private boolean initialized = false;
    private ProductSelectParams theme;
    private Presenter style;
    public static String TAG = "Vip";
    /**
     * -1 means the layout's own width is kept. setScreenWidth sets a value only for the two ranges
     * it handles.
     */
    private int customItemWidth = -1;
    private int screenWidth = -1;

    public ProductListAdapter(Context c) {
        this.context = c;
        this.items = new ArrayList<ProductInfo>();
    }

    /**
     * The "#.##" pattern keeps at most two decimals and drops trailing zeros. For example, 12.0
     * gives "12", 12.5 gives "12.5" and 9.999 gives "10".
     */
    public static String formatPrice(double price) {
        String str = new DecimalFormat("#.##").format(price);
        if (str.endsWith(".00")) {
            str = str.substring(0, str.length() - 3);
        }

        return str;
    }

    /**
     * Any int is accepted. notifyDataSetChanged redraws rows so that the selected and unselected
     * styling moves to the new position.
     */
    public void setSelectedPosition(int position) {
        selectedIndex = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ProductInfo item;
        // A position past the end yields a null item, and the holder is then returned without
        // being filled.
        if (items != null && position < items.size()) {
            item = items.get(position);
        } else {
            item = null;
        }

        //项目自定义了itemview
        if (VipManager.getInstance().uiProvider.getViewApi() != null) {
            ProductSelectViewFactory customView = VipManager.getInstance().uiProvider.getViewApi()
                    .createProductView((Activity) context);

            if (customView != null) {
                CustomHolder holder;
                if (convertView == null) {
                    // The factory object must itself be a View for this cast to succeed. It is
                    // kept in a CustomHolder tag so it can be reused.
                    convertView = (View) customView;
                    holder = new CustomHolder();
                    holder.view = customView;
                    convertView.setTag(holder);
                } else {
                    holder = (CustomHolder) convertView.getTag();
                }

                if (holder != null && item != null) {
                    holder.view
                            .showProductView(item, items.size(), position, selectedIndex, theme, style,
                                    screenWidth);
                }

                return convertView;
            }
        }


        // Built-in layout path, used when there is no view API or it returns no custom view.
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(VipManager.getInstance().getContext(context))
                    .inflate(R.layout.productItem, parent, false);
            holder = new ViewHolder();
            holder.rootView = convertView.findViewById(R.id.itemRoot);
            //标题
            holder.titleText = (TextView) convertView
                    .findViewById(R.id.titleText);
            holder.leftImage = (ImageView) convertView.findViewById(R.id.leftImage);
            holder.rightImage = (ImageView) convertView.findViewById(R.id.rightImage);
            //背景
            holder.background = convertView.findViewById(R.id.background);
            holder.priceText = (TextView) convertView.findViewById(R.id.priceText);
            holder.originalPriceText = (TextView) convertView
                    .findViewById(R.id.originalPriceText);
            holder.valueText = (TextView) convertView.findViewById(R.id.valueText);
            holder.tagText = (TextView) convertView.findViewById(R.id.tagText);
            holder.selectedIcon = (ImageView) convertView.findViewById(R.id.selectedIcon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (holder != null && item != null) {
            // A literal "null" label is treated as absent. INVISIBLE keeps the title's space so
            // rows stay aligned.
            if (!TextUtils.isEmpty(item.label) && !"null".equals(item.label)) {
                holder.titleText
                        .setVisibility(View.VISIBLE);
                holder.titleText.setText(item.label);
            } else {
                holder.titleText.setVisibility(View.INVISIBLE);
            }
            // The name and price set here are overwritten further down when the item has a
            // groupId.
            holder.priceText.setText(item.name);
            holder.valueText.setText(formatPrice(item.price));

            if (!TextUtils.isEmpty(item.interestPoint)) {
                holder.tagText.setText(item.interestPoint);
                holder.tagText.setVisibility(View.VISIBLE);
            } else {
                holder.tagText.setVisibility(View.INVISIBLE);
            }


            // A positive pay type from the theme is loaded as a drawable resource for the tag
            // background.
            if (theme != null && theme.getPayType() > 0) {
                holder.tagText.setBackgroundDrawable(VipManager.getInstance().getAppContext()
                        .getResources().getDrawable(theme.getPayType()));
            }

            if (!TextUtils.isEmpty(item.selectSkin)) {
                // 如果有皮肤图URL，使用皮肤图
                ServiceLocator.get(ImageLoader.class).load(
                        Uri.parse(item.selectSkin)).resize(-1, -1).into(holder.leftImage);
            } else {
                // The image is cleared because a recycled row would otherwise keep the previous
                // product's skin.
                holder.leftImage.setImageDrawable(null);
            }

            if (!TextUtils.isEmpty(item.unSelectSkin)) {
                // 如果有皮肤图URL，使用皮肤图
                ServiceLocator.get(ImageLoader.class).load(
                        Uri.parse(item.unSelectSkin)).resize(-1, -1).into(holder.rightImage);
            } else {
                holder.rightImage.setImageDrawable(null);
            }

            if (!TextUtils.isEmpty(item.btnSkin)) {
                // 预加载按钮皮肤图
                ServiceLocator.get(ImageLoader.class).load(
                        Uri.parse(item.btnSkin)).preload();
            }

            // For the selected row, theme.getHeight() is used as the background drawable id when
            // it is positive, and theme.getWidth() is used as the selected icon's drawable id.
            if (position == selectedIndex) {
                if (theme != null && theme.getHeight() > 0) {
                    holder.background
                            .setBackgroundDrawable(VipManager.getInstance().getAppContext()
                                    .getResources().getDrawable(theme.getHeight()));
                } else {
                    holder.background
                            .setBackgroundDrawable(VipManager.getInstance().getAppContext()
                                    .getResources().getDrawable(R.drawable.selectedBackground));
                }

                holder.selectedIcon.setVisibility(View.VISIBLE);
                if (theme != null && theme.getWidth() > 0) {
                    holder.selectedIcon
                            .setImageDrawable(VipManager.getInstance().getAppContext().getResources()
                                    .getDrawable(theme.getWidth()));
                }

                // A selected row shows only the left (selected) skin, and only if one exists. The
                // right image is always hidden.
                if (!TextUtils.isEmpty(item.selectSkin)) {
                    // 如果有皮肤图URL，使用皮肤图
                    holder.leftImage.setVisibility(View.VISIBLE);
                    holder.rightImage.setVisibility(View.GONE);
                } else {
                    holder.leftImage.setVisibility(View.GONE);
                    holder.rightImage.setVisibility(View.GONE);
                }
            } else {
                // An unselected row mirrors the selected case: it shows the right (unselected)
                // skin when present and always hides the left one.
                holder.background
                        .setBackgroundDrawable(VipManager.getInstance().getAppContext()
                                .getResources().getDrawable(R.drawable.unselectedBackground));
                holder.selectedIcon.setVisibility(View.INVISIBLE);
                if (!TextUtils.isEmpty(item.unSelectSkin)) {
                    // 如果有皮肤图URL，使用皮肤图
                    holder.rightImage.setVisibility(View.VISIBLE);
                    holder.leftImage.setVisibility(View.GONE);
                } else {
                    holder.rightImage.setVisibility(View.GONE);
                    holder.leftImage.setVisibility(View.GONE);
                }
            }

            holder.valueText.setTypeface(FontUtil.getTypeface());

            //设置适应屏幕的宽度
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.rootView.getLayoutParams();
            if (customItemWidth != -1) {
                params.width = customItemWidth;
            }

            //设置左右间距
            if (position == 0) {
                params.setMargins(DensityUtil.dip2px(context
                        , 6.0F), 0, 0, 0);
            } else if (position == items.size() - 1) {
                params.setMargins(0, 0, DensityUtil.dip2px(context
                        , 6.0F), 0);
            } else {
                params.setMargins(0, 0, 0, 0);
            }

            holder.rootView.setLayoutParams(params);

            // Items in a group show the activity title and activity price instead of the name and
            // price.
            if (!TextUtils.isEmpty(item.groupId)) {
                //如果是有效的组，使用组文案
                holder.priceText.setText(item.actTitle);
                holder.valueText.setText(formatPrice(item.actPrice));
            }

            // An unparsable priceColor throws, is caught and printed, and leaves whatever colors
            // the recycled row already had.
            if (!TextUtils.isEmpty(item.priceColor)) {
                try {
                    int priceColor = Color.parseColor(item.priceColor);
                    holder.valueText.setTextColor(priceColor);
                    holder.originalPriceText.setTextColor(priceColor);
                    holder.tagText.setTextColor(priceColor);
                    holder.priceText.setTextColor(priceColor);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                // The theme title is parsed as a color string without a try, unlike the item color
                // above. Fixed default colors apply when the theme has no title.
                if (theme != null && !TextUtils.isEmpty(theme.getTitle())) {
                    int priceColor = Color.parseColor(theme.getTitle());
                    holder.valueText
                            .setTextColor(priceColor);
                    holder.originalPriceText
                            .setTextColor(priceColor);
                    holder.tagText
                            .setTextColor(priceColor);
                } else {
                    holder.valueText
                            .setTextColor(Color.parseColor("#FF8A4508"));
                    holder.originalPriceText
                            .setTextColor(Color.parseColor("#FF8A4508"));
                    holder.tagText
                            .setTextColor(Color.parseColor("#FF8A4508"));
                }
                holder.priceText
                        .setTextColor(Color.parseColor("#FF141414"));
            }

        }
        return convertView;
    }

    public void setTheme(ProductSelectParams theme) {
        this.theme = theme;
    }

    public void setStyle(Presenter style) {
        this.style = style;
    }

    /**
     * The early return skips recomputation for an unchanged width. No notifyDataSetChanged is
     * called, so the new width applies on the next getView.
     */
    public void setScreenWidth(int screenWidth) {
        if (this.screenWidth == screenWidth) {
            return;
        }

        this.screenWidth = screenWidth;

        // 屏幕约能放下3个或2个单项时，调整单项宽度
        int baseWidth = DensityUtil.dip2px(context, 108.0F);
        Logger.d(TAG, "screenWidth " + this
                .screenWidth + " itemWidth " + baseWidth);

        // Widths near 3 or 2 base items of 108dp are divided by 3.3 or 2.3, which leaves part of
        // the next item visible. For example, with a base of 324px, a width of 1000 lies between
        // 907.2 and 1036.8, giving 303. Widths outside both ranges keep any earlier
        // customItemWidth.
        if (this.screenWidth > 2.8 * baseWidth && this
                .screenWidth < 3.2 * baseWidth) {
            customItemWidth = (int) (this
                    .screenWidth / 3.3);
            Logger
                    .d(TAG, "customItemWidth " + customItemWidth);
        } else if (this.screenWidth > 1.8 * baseWidth && this
                .screenWidth < 2.2 * baseWidth) {
            customItemWidth = (int) (this
                    .screenWidth / 2.3);
            Logger
                    .d(TAG, "customItemWidth " + customItemWidth);
        }
    }

    /**
     * 设置商品列表
     *
     */
    public void setItems(List<ProductInfo> productList) {
        // A null list throws at size(). When several items are marked isDefault the last one wins,
        // and when none is marked the index stays unchanged.
        items = productList;
        if (items.size() > 0 && !initialized) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isDefault) {
                    selectedIndex = i;
                }
            }
            initialized = true;
        }
        notifyDataSetChanged();
    }

    /**
     * 获得当前选择的商品
     *
     */
    public ProductInfo getSelectedItem() {
        // An out-of-range index falls back to the first item, and an empty list returns null.
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            return items.get(selectedIndex);
        } else if (items.size() > 0) {
            return items.get(0);
        }
        return null;
    }

    /**
     * 用于缓存控件的结构类
     *
     */
    public final class ViewHolder {
        /**
         * Caches the built-in row's views in the row's tag so recycled rows skip findViewById.
         */
        public View rootView;
        //标题
        public TextView titleText;
        public TextView priceText;
        public TextView originalPriceText;
        public TextView tagText;
        //实际售价
        public TextView valueText;
        //图片（左）
        public ImageView leftImage;
        //背景,需要设置选中和未选中
        public View background;
        public ImageView selectedIcon;
        //图片（右）
        public ImageView rightImage;

    }

    /**
     * Holds the custom product view in the row's tag so a recycled row can be redrawn through
     * showProductView.
     */
    public final class CustomHolder {
        public ProductSelectViewFactory view;
    }
}
