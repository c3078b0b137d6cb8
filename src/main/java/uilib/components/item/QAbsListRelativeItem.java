/*
 * Base row view for list items. The constructors call initLayout, which asks the subclass hooks
 * (init, createTitleView, createLeadingView and the rest) for optional child views and lays out
 * what they return in a RelativeLayout. The layout has an icon column at the left, a right-aligned
 * container, a trailing view to its left, and a text column or accessory view in between. bind(T)
 * stores the item, applies its style once, lets the subclass fill its views through bindData,
 * resizes the right container and wires the click handlers. bindIcon shows or collapses the icon
 * column through showIcon and hideIcon, which share iconState so the column's params are rebuilt
 * only on a change. Sizes, paddings and the icon level all come from the CornerAdView singleton.
 */
package uilib.components.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.SoftReference;

import model.IconStyle;
import model.ItemData;
import com.tencent.belnonor.R;
import uilib.xComponents.xDialog.DensityUtils;
import helper.ResourceHelper;

import uilib.components.QIconFontView;
import uilib.components.QRippleLayout;

public abstract class QAbsListRelativeItem<T extends ItemData> extends QRippleLayout
        implements View.OnClickListener, View.OnLongClickListener, DataBindable<T> {

    // Layout state of the icon container, so its params are only rebuilt on a change.
    private static byte STATE_NONE = 0;
    private static byte STATE_SHOWN = 1;
    private static byte STATE_HIDDEN = 2;

    /**
     * Starts at STATE_NONE, which differs from both other states, so the first showIcon or
     * hideIcon call always applies its params.
     */
    private byte iconState = STATE_NONE;

    /**
     * Created only when the subclass supplies a title view; it holds the title, subtitle, extra
     * and hint views.
     */
    protected RelativeLayout textContainer;
    /**
     * Icon column built by createContentLayout and given id 100; it is null when init() returns no
     * icon view, and each use of it checks for that.
     */
    protected View contentView;
    /**
     * Horizontal container from createLeadingContainer, aligned to the row's right edge;
     * updateWidth can resize it per item.
     */
    protected View rightView;
    /**
     * Placed to the left of rightView, and added only when rightView exists.
     */
    protected View trailingView;
    protected View accessoryView;
    /**
     * Created only for card-style items passed to the item constructor; in that case it takes the
     * item's background instead of the row itself.
     */
    protected View backgroundView;

    /**
     * Last level passed to CornerAdView.applyLevel; -1 means none has been applied yet, so the
     * first applyIconLevel call with any other target runs.
     */
    private int iconLevel = -1;
    protected T item;
    /**
     * Set by the first applyStyle call that has a non-null item; after that, later calls do
     * nothing, including those from bind with a different item.
     */
    private boolean styleApplied;
    /**
     * true indicates that padding is enabled.
     */
    private boolean paddingEnabled;

    /**
     * Used for XML inflation. item is still null here, so initLayout takes the non-card path and
     * applyStyle waits until bind supplies an item.
     */
    public QAbsListRelativeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyDefaultStyle();
        // Runs the subclass create hooks while this constructor is still executing, which is
        // before any subclass field initializers run. Fields those hooks assign must therefore
        // have no initializers, or the initializer would overwrite them with null afterwards.
        initLayout(context);
    }

    /**
     * item is stored before initLayout so that card style can add backgroundView, the card margins
     * and the icon padding. applyStyle then runs at once and marks the style as applied.
     */
    protected QAbsListRelativeItem(Context context, T item) {
        super(context);
        this.item = item;
        applyDefaultStyle();
        initLayout(context);
        applyStyle(this.item);
    }

    private void applyDefaultStyle() {
        // The shared default level goes in first, so applyStyle later changes it only for items
        // that have their own level or card style.
        applyIconLevel(CornerAdView.getInstance().getDefaultLevel());
    }

    /**
     * Background: card items paint backgroundView and other items paint the row. Level: a positive
     * item level wins, otherwise card items use the card level, otherwise the default stays.
     * Bottom padding: a positive item value becomes the bottom padding of each of the five child
     * views that exist. Otherwise card items get the card padding at the bottom of each view, and
     * contentView also gets it on its left. Example: a card item with bottom padding 0 leaves the
     * text column's left padding unchanged but pads contentView on both its left and bottom.
     */
    protected void applyStyle(T item) {
        // Runs at most once per instance. A null item leaves styleApplied false, so a later call
        // can still apply the style.
        if (styleApplied || item == null) {
            return;
        }

        if (item.getBackground() != null) {
            if (item.isCardStyle()) {
                if (backgroundView != null) {
                    backgroundView.setBackgroundDrawable(item.getBackground());
                }
            } else {
                setBackgroundDrawable(item.getBackground());
            }
        }

        if (item.getLevel() > 0) {
            applyIconLevel(item.getLevel());
        } else if (item.isCardStyle()) {
            applyIconLevel(CornerAdView.getInstance().getCardLevel());
        }

        if (item.getBottomPadding() > 0) {
            if (contentView != null) {
                contentView.setPadding(contentView.getPaddingLeft(),
                        contentView.getPaddingTop(),
                        contentView.getPaddingRight(),
                        item.getBottomPadding());
            }
            if (rightView != null) {
                rightView.setPadding(rightView.getPaddingLeft(),
                        rightView.getPaddingTop(),
                        rightView.getPaddingRight(),
                        item.getBottomPadding());
            }
            if (trailingView != null) {
                trailingView.setPadding(trailingView.getPaddingLeft(),
                        trailingView.getPaddingTop(),
                        trailingView.getPaddingRight(),
                        item.getBottomPadding());
            }
            if (accessoryView != null) {
                accessoryView.setPadding(accessoryView.getPaddingLeft(),
                        accessoryView.getPaddingTop(),
                        accessoryView.getPaddingRight(),
                        item.getBottomPadding());
            }
            if (textContainer != null) {
                textContainer.setPadding(textContainer.getPaddingLeft(),
                        textContainer.getPaddingTop(),
                        textContainer.getPaddingRight(),
                        item.getBottomPadding());
            }
        } else if (item.isCardStyle()) {
            if (contentView != null) {
                contentView.setPadding(CornerAdView.getInstance().getCardPadding(),
                        contentView.getPaddingTop(),
                        contentView.getPaddingRight(),
                        CornerAdView.getInstance().getCardPadding());
            }
            if (rightView != null) {
                rightView.setPadding(rightView.getPaddingLeft(),
                        rightView.getPaddingTop(),
                        rightView.getPaddingRight(),
                        CornerAdView.getInstance().getCardPadding());
            }
            if (trailingView != null) {
                trailingView.setPadding(trailingView.getPaddingLeft(),
                        trailingView.getPaddingTop(),
                        trailingView.getPaddingRight(),
                        CornerAdView.getInstance().getCardPadding());
            }
            if (accessoryView != null) {
                accessoryView.setPadding(accessoryView.getPaddingLeft(),
                        accessoryView.getPaddingTop(),
                        accessoryView.getPaddingRight(),
                        CornerAdView.getInstance().getCardPadding());
            }
            if (textContainer != null) {
                textContainer.setPadding(textContainer.getPaddingLeft(),
                        textContainer.getPaddingTop(),
                        textContainer.getPaddingRight(),
                        CornerAdView.getInstance().getCardPadding());
            }
        }

        styleApplied = true;
    }


    /**
     * Forwards the row click to the item's listener with action code 0. bind registers this
     * handler when the item has a listener or is enabled, so an enabled item without a listener
     * does nothing here.
     */
    @Override
    public void onClick(View v) {
        if (item.getClickListener() != null) {
            item.getClickListener().onItemAction(item, 0);
        }
    }


    /**
     * Returns true only when a long-click listener handled the event; otherwise the framework
     * treats the long press as unhandled.
     */
    @Override
    public boolean onLongClick(View v) {
        if (item.getLongClickListener() != null) {
            item.getLongClickListener().onItemAction(item, 0);
            return true;
        }
        return false;
    }


    /**
     * Sets rightView's width to the item's right width plus the view's horizontal padding. It
     * skips when there is no right view or params, when the current width is MATCH_PARENT or
     * WRAP_CONTENT (both negative), or when the item's width is negative. Example: paddings 8 and
     * 8 with getRightWidth 40 give 56, and requestLayout runs only if that differs from the
     * current width. With the default WRAP_CONTENT params from createRightLayoutParams this
     * returns early, so it only takes effect when a subclass gives the right view a fixed width.
     */
    private void updateWidth(ItemData data) {
        if (rightView == null) {
            return;
        }

        ViewGroup.LayoutParams params = rightView.getLayoutParams();
        if (params == null) {
            return;
        }

        if (params.width < 0) {
            return;
        }

        if (data.getRightWidth() < 0) {
            return;
        }

        int width = rightView.getPaddingLeft() + data.getRightWidth() + rightView.getPaddingRight();
        if (params.width != width) {
            params.width = width;
            requestLayout();
        }
    }


    /**
     * Delegates to the superclass without changes.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * Order matters here. item is stored first because applyStyle, showIcon and onClick read the
     * field. bindData then fills the views and may reach showIcon through bindIcon. Only after
     * that are the right width and the click handlers updated. The handlers are set or cleared on
     * every bind, so a reused row does not keep a previous item's listener.
     */
    @Override
    public void bind(T data) {
        item = data;
        applyStyle(item);
        bindData(item);
        updateWidth(item);
        if (data.isEnabled()) {
            setEnabled(true);
        } else {
            setEnabled(false);
        }

        // An enabled item gets the click handler even without a listener; a disabled item without
        // a listener has it removed.
        if (data.getClickListener() != null || data.isEnabled()) {
            setOnClickListener(this);
        } else {
            setOnClickListener(null);
        }

        if (data.getLongClickListener() != null) {
            setOnLongClickListener(this);
        } else {
            setOnLongClickListener(null);
        }
    }


    /**
     * Subclasses copy the item's fields into the views they created in their hooks. bind calls
     * this after applyStyle.
     */
    protected abstract void bindData(T data);


    /**
     * Picks the icon source in priority order. A skipped IconStyle leaves both the view and the
     * column as they are. Any other IconStyle takes precedence over the plain drawable and bitmap
     * arguments. Within the style, the order is: a font icon when the view is a QIconFontView,
     * then the soft-referenced drawable if it has not been cleared, then its drawable, fallback
     * drawable and bitmap. The column is shown even if none of these is set. Without a style, the
     * drawable is preferred over the bitmap, and with neither the column is collapsed.
     */
    protected void bindIcon(ImageView imageView, Drawable drawable, Bitmap bitmap, IconStyle iconStyle) {
        if (iconStyle != null && iconStyle.isSkipped()) {
            return;
        }

        if (iconStyle != null) {
            SoftReference<Drawable> drawableRef = iconStyle.getDrawableRef();
            if (iconStyle.getFontIcon() != null && imageView instanceof QIconFontView) {
                QIconFontView iconFontView = (QIconFontView) imageView;
                iconFontView.setIconFont(iconStyle.getFontIcon(), iconStyle.getFontColor(), iconStyle.getFontSize(), iconStyle.getFontStyle());
            } else if (drawableRef != null && drawableRef.get() != null) {
                imageView.setImageDrawable(drawableRef.get());
            } else if (iconStyle.getDrawable() != null) {
                imageView.setImageDrawable(iconStyle.getDrawable());
            } else if (iconStyle.getFallbackDrawable() != null) {
                imageView.setImageDrawable(iconStyle.getFallbackDrawable());
            } else if (iconStyle.getBitmap() != null) {
                imageView.setImageBitmap(iconStyle.getBitmap());
            }

            showIcon(imageView);

        } else if (drawable != null) {
            imageView.setImageDrawable(drawable);
            showIcon(imageView);
        } else if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            showIcon(imageView);
        } else {
            hideIcon(imageView);
        }
    }


    /**
     * Collapses the icon column to 0 by 0 and makes it invisible, so views laid out RIGHT_OF
     * contentView start from the row's left edge.
     */
    protected void hideIcon(View imageView) {
        // The state check skips repeated calls, so rebinding many icon-less rows does not replace
        // the params each time.
        if (iconState != STATE_HIDDEN && contentView != null) {
            iconState = STATE_HIDDEN;
            contentView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
            contentView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Rebuilds contentView's params as a square of the shared icon area size, aligned left and
     * vertically centered, with the card margin on the left for card items. It reapplies the
     * bottom or card padding with the same precedence as applyStyle: a positive item bottom
     * padding first, otherwise the card padding. It runs only on a transition into SHOWN, so a
     * later bind to an item with a different card style keeps the params from the first show.
     */
    protected void showIcon(View imageView) {
        if (iconState != STATE_SHOWN && contentView != null) {
            iconState = STATE_SHOWN;
            RelativeLayout.LayoutParams iconParams =
                    new RelativeLayout.LayoutParams(CornerAdView.getInstance().getIconAreaSize(),
                            CornerAdView.getInstance().getIconAreaSize());
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // item is null during initLayout from the XML constructor, so those rows get no card
            // margin here.
            if (item != null && item.isCardStyle()) {
                iconParams.setMargins(CornerAdView.getInstance().getCardMargin(), 0, 0, 0);
            }
            contentView.setLayoutParams(iconParams);
            if (item != null) {
                if (item.getBottomPadding() > 0) {
                    contentView.setPadding(contentView.getPaddingLeft(),
                            contentView.getPaddingTop(),
                            contentView.getPaddingRight(),
                            item.getBottomPadding());
                } else if (item.isCardStyle()) {
                    contentView.setPadding(CornerAdView.getInstance().getCardPadding(),
                            contentView.getPaddingTop(),
                            contentView.getPaddingRight(),
                            CornerAdView.getInstance().getCardPadding());
                }
            }
            contentView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Skips when the target equals the last level applied, so repeated binds with the same level
     * do not call CornerAdView again.
     */
    private void applyIconLevel(int target) {
        if (target == iconLevel) {
            return;
        }
        // The cached level is updated only after applyLevel returns, so if that call throws, the
        // next call tries again.
        CornerAdView.getInstance().applyLevel(this, target);
        iconLevel = target;
    }


    /**
     * Returns null by default; the subclasses that have an icon return the ImageView made in
     * init().
     */
    @Override
    public ImageView getIconView() {
        return null;
    }


    /**
     * Builds the icon column: the icon centered in its own RelativeLayout, with card padding on
     * its left and bottom for card items. The optional label view is placed over the icon's
     * top-right corner. Returns null when there is no icon, which initLayout treats as a row
     * without an icon column.
     */
    protected RelativeLayout createContentLayout(View iconView, View labelView) {
        if (iconView == null) {
            return null;
        }

        RelativeLayout contentLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams iconLp = createIconLayoutParams();
        iconLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        if (item != null && item.isCardStyle()) {
            iconView.setPadding(CornerAdView.getInstance().getCardPadding(), 0, 0, CornerAdView.getInstance().getCardPadding());
        }
        contentLayout.addView(iconView, iconLp);
        if (labelView == null) {
            return contentLayout;
        }

        if (labelView instanceof TextView) {
            ((TextView) labelView).setGravity(Gravity.CENTER);
        }
        // 15dp converted to pixels. It is used negated for the label's left and bottom margins,
        // which pull the label left and down onto the icon.
        int labelMargin = DensityUtils.dip2px(getContext(), 15.0F);
        RelativeLayout.LayoutParams labelLp = createLabelLayoutParams();
        // These rules need the icon's id, which initLayout sets to 1 when the icon has none.
        labelLp.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        labelLp.addRule(RelativeLayout.ABOVE, iconView.getId());
        labelLp.leftMargin = labelLp.bottomMargin = -labelMargin;
        contentLayout.addView(labelView, labelLp);
        return contentLayout;
    }


    /**
     * Hook for the icon view. Returning null removes the icon column, and the text column and
     * accessory then align to the parent's left edge with the horizontal padding.
     */
    protected View init() {
        return null;
    }


    /**
     * Hook for a view placed between the icon column and the trailing or right view; the
     * single-line subclasses use it for their title.
     */
    protected View createAccessoryView() {
        return null;
    }


    /**
     * Hook for the title. A non-null result makes initLayout build textContainer; without a title,
     * the subtitle, extra and hint views are not added.
     */
    protected View createTitleView() {
        return null;
    }


    /**
     * Second line below the title; when there is no subtitle, the title is vertically centered
     * alone.
     */
    protected View createSubtitleView() {
        return null;
    }


    /**
     * Placed below the title and to the right of the subtitle; added only when a subtitle exists.
     */
    protected View createExtraView() {
        return null;
    }


    /**
     * Placed left of the right-aligned container; it is not added when createLeadingView returns
     * no view.
     */
    protected View createTrailingView() {
        return null;
    }


    /**
     * Content for the right-aligned container built by createLeadingContainer; null means the row
     * has no right column.
     */
    protected View createLeadingView() {
        return null;
    }


    /**
     * Optional view placed over the icon's corner; it is not added when there is no icon.
     */
    protected View createLabelView() {
        return null;
    }


    /**
     * Optional view placed over the title's top-right corner. When there is also a subtitle, it
     * triggers the spacer that centers the title and subtitle pair.
     */
    protected View createHintView() {
        return null;
    }


    /**
     * Wraps the leading view in a horizontal LinearLayout that centers it horizontally. Because
     * initLayout sets paddingEnabled first, the wrapper is padded by the shared item spacing on
     * both sides.
     */
    protected LinearLayout createLeadingContainer() {
        View leadingView = createLeadingView();
        if (leadingView == null) {
            return null;
        }
        LinearLayout leadingContainer = new LinearLayout(getContext());
        leadingContainer.setOrientation(LinearLayout.HORIZONTAL);
        leadingContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        if (paddingEnabled) {
            int pad = CornerAdView.getInstance().getItemSpacing();
            leadingContainer.setPadding(pad, 0, pad, 0);
        }
        leadingContainer.addView(leadingView);
        return leadingContainer;
    }


    protected void initLayout(Context context) {
        // Must be set before createLeadingContainer runs below, because that method reads it.
        paddingEnabled = true;
        int padding = CornerAdView.getInstance().getItemSpacing();
        int innerPadding = CornerAdView.getInstance().getHorizontalPadding();
        // item is non-null here only when the item constructor was used, so XML-inflated rows
        // never get card margins.
        int iconPadding = item != null && item.isCardStyle() ? CornerAdView.getInstance().getCardMargin() : 0;
        int hintMargin = DensityUtils.dip2px(context, 15.0F);
        View iconView = init();
        // Each child without an id gets a fixed id from 1 to 9 so that RelativeLayout rules can
        // refer to it; ids set by a subclass are kept.
        if (iconView != null && iconView.getId() == View.NO_ID) {
            iconView.setId(1);
        }
        accessoryView = createAccessoryView();
        if (accessoryView != null && accessoryView.getId() == View.NO_ID) {
            accessoryView.setId(2);
        }
        View titleView = createTitleView();
        if (titleView != null && titleView.getId() == View.NO_ID) {
            titleView.setId(3);
        }

        View subtitleView = createSubtitleView();
        if (subtitleView != null && subtitleView.getId() == View.NO_ID) {
            subtitleView.setId(4);
        }

        View extraView = createExtraView();
        if (extraView != null && extraView.getId() == View.NO_ID) {
            extraView.setId(5);
        }

        trailingView = createTrailingView();
        if (trailingView != null && trailingView.getId() == View.NO_ID) {
            trailingView.setId(6);
        }
        // The leading container becomes rightView and is aligned to the row's right edge below.
        rightView = createLeadingContainer();
        if (rightView != null && rightView.getId() == View.NO_ID) {
            rightView.setId(7);
        }

        View labelView = createLabelView();
        if (labelView != null && labelView.getId() == View.NO_ID) {
            labelView.setId(8);
        }

        View hintView = createHintView();
        if (hintView != null && hintView.getId() == View.NO_ID) {
            hintView.setId(9);
        }

        // The card background view is added before all other children so that it is drawn beneath
        // them, inset by the card margin on both sides.
        if (item != null && item.isCardStyle()) {
            this.backgroundView = new View(context);
            backgroundView.setBackgroundDrawable(ResourceHelper.getDrawable(getContext(), R.drawable.item_card_bg));
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.setMargins(iconPadding, 0, iconPadding, 0);
            backgroundView.setLayoutParams(lp);
            addView(backgroundView);
        }

        // Must come after the icon id is set, since the label is laid out relative to that id.
        contentView = createContentLayout(iconView, labelView);
        if (contentView != null) {
            // The fixed id 100 replaces any id the container had, so the accessory and text rules
            // below can refer to it.
            contentView.setId(100);
            addView(contentView);
            // Applies the initial shown params. item may still be null here, so the card margin
            // and padding apply only to rows made with an item.
            showIcon(null);
            // Rows with an icon column get the icon background and rows without one get the plain
            // background. Card items skip both and rely on backgroundView.
            if (item == null || !item.isCardStyle()) {
                setBackgroundDrawable(ResourceHelper.getDrawable(getContext(), R.drawable.item_icon_bg));
            }
        } else {
            if (item == null || !item.isCardStyle()) {
                setBackgroundDrawable(ResourceHelper.getDrawable(getContext(), R.drawable.item_bg));
            }
        }

        if (rightView != null) {
            RelativeLayout.LayoutParams rightLp = createRightLayoutParams();
            rightLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rightLp.addRule(RelativeLayout.CENTER_VERTICAL);
            // Example: a card margin of 12 and a horizontal padding of 20 give a right margin of
            // 12 + 10 = 22; non-card rows use only half the horizontal padding.
            rightLp.rightMargin = iconPadding + innerPadding / 2;
            addView(rightView, rightLp);

            if (trailingView != null) {
                RelativeLayout.LayoutParams trailingLp = createTrailingLayoutParams();
                trailingLp.addRule(RelativeLayout.LEFT_OF, rightView.getId());
                trailingLp.addRule(RelativeLayout.CENTER_VERTICAL);
                addView(trailingView, trailingLp);
            }
        }

        if (accessoryView != null) {
            RelativeLayout.LayoutParams accessoryLp = createAccessoryLayoutParams();
            // A non-null icon always produces a non-null contentView, so contentView can be read
            // here.
            if (iconView != null) {
                accessoryLp.addRule(RelativeLayout.RIGHT_OF, contentView.getId());
            } else {
                accessoryLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                accessoryLp.leftMargin = innerPadding;
            }
            accessoryLp.addRule(RelativeLayout.CENTER_VERTICAL);

            // The right side stops at the nearest view on the right, which is the trailing view if
            // present, otherwise the right container, with the item spacing as the gap. With
            // neither, no right rule is added.
            if (trailingView != null) {
                accessoryLp.rightMargin = padding;
                accessoryLp.addRule(RelativeLayout.LEFT_OF, trailingView.getId());
            } else if (rightView != null) {
                accessoryLp.rightMargin = padding;
                accessoryLp.addRule(RelativeLayout.LEFT_OF, rightView.getId());
            }

            addView(accessoryView, accessoryLp);
        }

        if (titleView != null) {
            textContainer = new RelativeLayout(context);
            RelativeLayout.LayoutParams tvParams = createTitleLayoutParams();
            if (subtitleView == null) {
                tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
                textContainer.addView(titleView, tvParams);
            } else {
                // With a hint, an invisible zero-height spacer is centered vertically and the
                // title sits above it, so the title's bottom and the subtitle's top meet at the
                // row's center line. Without a hint, the container's gravity centers the stacked
                // pair instead.
                if (hintView != null) {
                    View emptyTv = new View(context);
                    emptyTv.setVisibility(View.INVISIBLE);
                    emptyTv.setId(10);
                    RelativeLayout.LayoutParams emptyLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0);
                    emptyLp.addRule(RelativeLayout.CENTER_VERTICAL);
                    textContainer.addView(emptyTv, emptyLp);
                    // The spacer's fixed id 10 is what this ABOVE rule refers to.
                    tvParams.addRule(RelativeLayout.ABOVE, emptyTv.getId());
                } else {
                    textContainer.setGravity(Gravity.CENTER_VERTICAL);
                }
                textContainer.addView(titleView, tvParams);

                RelativeLayout.LayoutParams subParams = createSubtitleLayoutParams();
                subParams.addRule(RelativeLayout.BELOW, titleView.getId());
                textContainer.addView(subtitleView, subParams);

                if (extraView != null) {
                    RelativeLayout.LayoutParams extraParams = createExtraLayoutParams();
                    extraParams.addRule(RelativeLayout.BELOW, titleView.getId());
                    extraParams.addRule(RelativeLayout.RIGHT_OF, subtitleView.getId());
                    extraParams.leftMargin = padding;
                    textContainer.addView(extraView, extraParams);
                }
            }

            if (hintView != null) {
                if (hintView instanceof TextView) {
                    ((TextView) hintView).setGravity(Gravity.CENTER);
                }
                // The hint is placed right of and above the title, then pulled left by half of the
                // 15dp margin and down by the full margin so it overlaps the title's top-right
                // corner. Example: if 15dp is 30 px, the margins are -15 and -30. Because
                // -hintMargin / 2 uses integer division, 31 px gives -15.
                RelativeLayout.LayoutParams hintParams = createHintLayoutParams();
                hintParams.addRule(RelativeLayout.RIGHT_OF, titleView.getId());
                hintParams.addRule(RelativeLayout.ABOVE, titleView.getId());
                hintParams.leftMargin = -hintMargin / 2;
                hintParams.bottomMargin = -hintMargin;
                textContainer.addView(hintView, hintParams);
            }

            // The text column fills the row's height. Its left side follows the icon column or the
            // parent edge, and its right side stops before the trailing or right view, using the
            // item spacing as the gap.
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (iconView != null) {
                textParams.addRule(RelativeLayout.RIGHT_OF, contentView.getId());
            } else {
                textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                textParams.leftMargin = innerPadding;
            }
            textParams.addRule(RelativeLayout.CENTER_VERTICAL);

            if (trailingView != null) {
                textParams.rightMargin = padding;
                textParams.addRule(RelativeLayout.LEFT_OF, trailingView.getId());
            } else if (rightView != null) {
                textParams.rightMargin = padding;
                textParams.addRule(RelativeLayout.LEFT_OF, rightView.getId());
            }
            addView(textContainer, textParams);
        }
    }


    /**
     * Each of these default layout hooks returns WRAP_CONTENT in both directions; subclasses
     * override them to fix a size, as the icon overrides do.
     */
    protected RelativeLayout.LayoutParams createIconLayoutParams() {
        return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    protected RelativeLayout.LayoutParams createAccessoryLayoutParams() {
        return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    protected RelativeLayout.LayoutParams createTitleLayoutParams() {
        return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    protected RelativeLayout.LayoutParams createSubtitleLayoutParams() {
        return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    protected RelativeLayout.LayoutParams createExtraLayoutParams() {
        return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    protected RelativeLayout.LayoutParams createTrailingLayoutParams() {
        return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    /**
     * While this returns a WRAP_CONTENT width, updateWidth leaves the right view's width alone.
     */
    protected RelativeLayout.LayoutParams createRightLayoutParams() {
        return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    protected RelativeLayout.LayoutParams createLabelLayoutParams() {
        return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    protected RelativeLayout.LayoutParams createHintLayoutParams() {
        return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
