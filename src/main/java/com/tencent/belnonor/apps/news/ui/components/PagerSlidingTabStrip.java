/*
 * Draws a horizontally scrolling row of tabs bound to a ViewPager, with a gradient indicator under
 * the current tab, an underline, dividers and an optional badge bitmap over one tab. setViewPager
 * registers the inner PageChangeRelay on the pager and calls populateTabs, which rebuilds one
 * child view per adapter page inside tabsContainer. The relay then writes scroll position, offset
 * and selection into fields that scrollToChild, updateTabStyles and onDraw read. Adapters
 * implementing IconProvider get image-button tabs; any other adapter is cast to
 * NewsFeedsFrame.TabPagerAdapter and gets icon-plus-text tabs whose icons come from NewsIconCache,
 * switching between normal and selected icon URLs as the selection moves.
 */
package com.tencent.belnonor.apps.news.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.AppContext;
import app.news.util.NewsIconCache;
import common.display.ScreenUtil;
import com.tencent.belnonor.R;
import com.tencent.belnonor.ResourceIds;

import java.util.Locale;

public class PagerSlidingTabStrip extends HorizontalScrollView {
   /**
    * When the pager's adapter implements this, populateTabs builds one image-button tab per page
    * from the returned drawable resource id, and the NewsIconCache icon handling is skipped.
    */
   public interface IconProvider {
      int getIconResId(int position);
   }

   /**
    * Receives the tapped tab's position before the pager is moved to that page; registered through
    * setOnTebClicked.
    */
   public interface TabClickListener {
      void onTabClicked(int position);
   }

   /**
    * Listener registered on the pager; each callback updates the strip first and then forwards the
    * same arguments to pageChangeListener when one is set.
    */
   private class PageChangeRelay implements ViewPager.OnPageChangeListener {
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
         PagerSlidingTabStrip.this.currentPosition = position;
         PagerSlidingTabStrip.this.positionOffset = positionOffset;
         // Scroll distance scales with the width of the tab being left: a 200px tab at offset 0.25
         // scrolls 50px past that tab's left edge.
         int xPos = PagerSlidingTabStrip.this.tabsContainer.getChildAt(position).getWidth();
         PagerSlidingTabStrip.this.scrollToChild(position, (int)((float)xPos * positionOffset));
         PagerSlidingTabStrip.this.updateTabStyles();
         // Redraw so onDraw moves the indicator between currentPosition and the next tab using the
         // new positionOffset.
         PagerSlidingTabStrip.this.invalidate();
         if(PagerSlidingTabStrip.this.pageChangeListener != null) {
            PagerSlidingTabStrip.this.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
         }

      }

      public void onPageScrollStateChanged(int state) {
         // State 0 is ViewPager's idle state; once a drag or settle ends, the strip snaps to the
         // settled page with zero offset.
         if(state == 0 && PagerSlidingTabStrip.this.pager != null) {
            PagerSlidingTabStrip.this.scrollToChild(PagerSlidingTabStrip.this.pager.getCurrentItem(), 0);
         }

         if(PagerSlidingTabStrip.this.pageChangeListener != null) {
            PagerSlidingTabStrip.this.pageChangeListener.onPageScrollStateChanged(state);
         }

      }

      public void onPageSelected(int position) {
         // selectedPosition decides text colour in updateTabStyles and which tab gets its selected
         // icon below.
         PagerSlidingTabStrip.this.selectedPosition = position;

         PortalNewsTabInfo tabInfo = null;
         ImageView iconView = null;
         Drawable iconDrawable = null;
         // First every tab is reset to its normal icon, so the previously selected tab loses its
         // selected icon.
         for(int i = 0; i < PagerSlidingTabStrip.this.tabCount; ++i) {
           if (!(PagerSlidingTabStrip.this.pager.getAdapter() instanceof IconProvider) ) {
              // Adapters that are not IconProvider are taken to be NewsFeedsFrame.TabPagerAdapter,
              // whose getTabInfo supplies each tab's icon URLs.
              tabInfo = ((NewsFeedsFrame.TabPagerAdapter)PagerSlidingTabStrip.this.pager
                  .getAdapter()).getTabInfo(i);
               iconView = getIconView(i);

              iconDrawable = NewsIconCache
                  .getIconDrawable(tabInfo.normalIconUrl);

               if(iconDrawable != null) {
              iconView.setVisibility(View.VISIBLE);
              iconView.setImageDrawable(iconDrawable);
            } else {
              // A tab whose icon is not in NewsIconCache has its icon view hidden until its icon
              // is found.
              iconView.setVisibility(View.GONE);
            }
          }
        }



        // Then the newly selected tab's icon is replaced with its selectIconUrl drawable, and the
        // view is hidden when that icon is not cached.
        if (!(PagerSlidingTabStrip.this.pager.getAdapter() instanceof IconProvider)) {
        tabInfo = ((NewsFeedsFrame.TabPagerAdapter)PagerSlidingTabStrip.this.pager
            .getAdapter()).getTabInfo(selectedPosition);
        iconView = getIconView(selectedPosition);
        iconDrawable = NewsIconCache
            .getIconDrawable(tabInfo.selectIconUrl);

        if(iconDrawable != null) {
          iconView.setVisibility(View.VISIBLE);
          iconView.setImageDrawable(iconDrawable);
        } else {
          iconView.setVisibility(View.GONE);
        }
        }
        updateTabStyles();

         if(PagerSlidingTabStrip.this.pageChangeListener != null) {
            PagerSlidingTabStrip.this.pageChangeListener.onPageSelected(position);
         }

      }
   }

   private static final int[] TEXT_ATTRS = new int[]{16842901, 16842904};
   /**
    * One relay instance is created in the constructor and registered on the pager by setViewPager.
    */
   private final PageChangeRelay internalPageListener;
   private Paint rectPaint;
   private Paint dividerPaint;
   private int indicatorColor;
   private int underlineColor;
   private int dividerColor;
   private boolean shouldExpand;
   private boolean allCaps;
   /**
    * Pixels kept to the left of the target tab when scrolling; scrollToChild subtracts it except
    * for the first tab at offset 0.
    */
   private int scrollOffset;
   private int indicatorHeight;
   private int underlineHeight;
   private int dividerPadding;
   private int tabPaddingLeftRight;
   private int dividerStrokeWidth;
   private LinearLayout.LayoutParams defaultTabLayoutParams;
   private LinearLayout.LayoutParams expandedTabLayoutParams;
   public ViewPager.OnPageChangeListener pageChangeListener;
   private PagerSlidingTabStrip.TabClickListener tabClickListener;
   private LinearLayout tabsContainer;
   private ViewPager pager;
   private int tabCount;
   /**
    * Page the indicator starts from during a scroll; positionOffset is the fraction of the way to
    * the next tab.
    */
   private int currentPosition;
   /**
    * Last selected page, set only by onPageSelected and populateTabs; during a drag it can differ
    * from currentPosition.
    */
   private int selectedPosition;
   private float positionOffset;
   private Locale locale;
   /**
    * Last x passed to scrollTo, so repeated scroll events with the same target do not scroll
    * again.
    */
   private int lastScrollX;
   private int tabBackgroundResId;
   private String textUnselectedStyle;
   private String textSelectedStyle;
   /**
    * Inset trimmed from both ends of the indicator bar, in raw pixels rather than converted from
    * dp like the sizes set in the constructor.
    */
   private int indicatorPadding;
   private int backgroundColor;
   private Bitmap rightTopIconBitmap; // 右上角的小红点图片
   /**
    * -1 means no badge; onDraw sets it back to -1 once the badged tab's page is current.
    */
   private volatile int rightTopIconIndex; // 小红点index

   /**
    * The listener runs before pager.setCurrentItem inside each tab's click handler.
    */
   public void setOnTebClicked(PagerSlidingTabStrip.TabClickListener l) {
      this.tabClickListener = l;
   }

   public PagerSlidingTabStrip(Context context) {
      this(context, null);
   }

   public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   /**
    * Sets dp defaults, converts them to pixels for the screen density, then lets XML attributes
    * override them; attribute dimensions arrive in pixels, so they are not converted again.
    */
   public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.internalPageListener = new PagerSlidingTabStrip.PageChangeRelay();
      this.currentPosition = 0;
      this.selectedPosition = 0;
      this.positionOffset = 0.0F;
      this.indicatorColor = -10066330;
      this.underlineColor = -1118482;
      this.dividerColor = 436207616;
      this.shouldExpand = false;
      this.allCaps = true;
      this.scrollOffset = 52;
      this.indicatorHeight = 8;
      this.underlineHeight = 2;
      this.dividerPadding = 12;
      this.tabPaddingLeftRight = 0;
      this.dividerStrokeWidth = 1;
      this.lastScrollX = 0;
      this.tabBackgroundResId = 0;
      this.textUnselectedStyle = "";
      this.textSelectedStyle = "";
      this.indicatorPadding = 50;
      this.backgroundColor = -1;
      this.rightTopIconBitmap = null;
      this.rightTopIconIndex = -1;
      // Fill viewport stretches tabsContainer to the strip width when the tabs are narrower,
      // letting expanded tabs share the full width; setWillNotDraw(false) is needed because a
      // ViewGroup skips onDraw by default.
      this.setFillViewport(true);
      this.setWillNotDraw(false);
      this.tabsContainer = new LinearLayout(context);
      this.tabsContainer.setOrientation(0);
      this.tabsContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
      this.addView(this.tabsContainer);
      DisplayMetrics dm = this.getResources().getDisplayMetrics();
      // At density 2.0 the 52dp scroll offset becomes 104px.
      this.scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) this.scrollOffset, dm);
      this.indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) this.indicatorHeight, dm);
      this.underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) this.underlineHeight, dm);
      this.dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) this.dividerPadding, dm);
      this.tabPaddingLeftRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) this.tabPaddingLeftRight, dm);
      this.dividerStrokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) this.dividerStrokeWidth, dm);
      context.obtainStyledAttributes(attrs, TEXT_ATTRS);
      // Each index reads one entry of ResourceIds.Styleable.attrsAm, falling back to the pixel
      // default computed above; recycle must come after the last read.
      TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.attrsAm);
      this.indicatorColor = a.getColor(2, this.indicatorColor);
      this.underlineColor = a.getColor(10, this.underlineColor);
      this.backgroundColor = a.getColor(7, this.getResources().getColor(R.color.white));
      this.dividerColor = a.getColor(0, this.dividerColor);
      this.indicatorHeight = a.getDimensionPixelSize(3, this.indicatorHeight);
      this.underlineHeight = a.getDimensionPixelSize(11, this.underlineHeight);
      this.dividerPadding = a.getDimensionPixelSize(1, this.dividerPadding);
      this.tabPaddingLeftRight = a.getDimensionPixelSize(8, this.tabPaddingLeftRight);
      this.tabBackgroundResId = a.getResourceId(6, this.tabBackgroundResId);
      this.shouldExpand = a.getBoolean(5, this.shouldExpand);
      this.scrollOffset = a.getDimensionPixelSize(4, this.scrollOffset);
      this.allCaps = a.getBoolean(9, this.allCaps);
      a.recycle();
      this.rectPaint = new Paint();
      this.rectPaint.setAntiAlias(true);
      this.rectPaint.setStyle(Paint.Style.FILL);
      this.dividerPaint = new Paint();
      this.dividerPaint.setAntiAlias(true);
      this.dividerPaint.setStrokeWidth((float)this.dividerStrokeWidth);
      // Tabs either wrap their content or, when shouldExpand is set, get zero width with weight 1
      // so all tabs split the container equally.
      this.defaultTabLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
      this.expandedTabLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0F);
      // The locale is used only for upper-casing titles on API levels below 14.
      if(this.locale == null) {
         this.locale = this.getResources().getConfiguration().locale;
      }
   }

   /**
    * The adapter must be set on the pager before this call, otherwise IllegalStateException is
    * thrown; the pager reference is stored even in that case.
    */
   public void setViewPager(ViewPager pager) {
      this.pager = pager;
      if(pager.getAdapter() == null) {
         throw new IllegalStateException("ViewPager does not have adapter instance.");
      } else {
         // This replaces any listener already on the pager, so other code should register through
         // this strip's setOnPageChangeListener to keep receiving page events.
         pager.setOnPageChangeListener(this.internalPageListener);
         this.populateTabs();
      }
   }

   public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
      this.pageChangeListener = listener;
   }

   /**
    * Rebuilds every tab from scratch; it also runs from setShouldExpand, and with no pager or no
    * adapter it leaves zero tabs.
    */
   public void populateTabs() {
      this.tabsContainer.removeAllViews();
      CharSequence title = null;
      PortalNewsTabInfo tabInfo = null;
      ImageView iconView = null;
      Drawable iconDrawable = null;
      if(this.pager != null && this.pager.getAdapter() != null) {
         this.tabCount = this.pager.getAdapter().getCount();
      } else {
         this.tabCount = 0;
      }

      for(int i = 0; i < this.tabCount; ++i) {
         if(this.pager.getAdapter() instanceof IconProvider) {
            this.addIconTab(i, ((IconProvider)this.pager.getAdapter()).getIconResId(i));
         } else {
            title = this.pager.getAdapter().getPageTitle(i);
            // getPageTitle must not return null here, since toString is called on its result.
            this.addTextTab(i, title.toString());
            tabInfo = ((NewsFeedsFrame.TabPagerAdapter)this.pager.getAdapter()).getTabInfo(i);
            iconView = getIconView(i);
            // Every tab starts with its normal icon; a cache miss hides the view that addTextTab
            // filled with a placeholder drawable.
            iconDrawable = NewsIconCache.getIconDrawable(tabInfo.normalIconUrl);

            if(iconDrawable != null) {
              iconView.setImageDrawable(iconDrawable);
            } else {
              iconView.setVisibility(View.GONE);
            }

         }
      }


      if(this.pager != null) {
         // Selection follows the pager's current item, so the selected icon and text colour match
         // the pager after a rebuild.
         this.selectedPosition = this.pager.getCurrentItem();
      }
      tabInfo = this.pager != null && !(this.pager.getAdapter() instanceof IconProvider)
          ? ((NewsFeedsFrame.TabPagerAdapter)this.pager.getAdapter()).getTabInfo(this.selectedPosition)
          : null;

      iconView = getIconView(this.selectedPosition);
      iconDrawable = tabInfo != null
          ? NewsIconCache.getIconDrawable(tabInfo.selectIconUrl)
          : null;

      // 没有tab时不存在icon
      if(iconView != null) {
        if(iconDrawable != null) {
          iconView.setImageDrawable(iconDrawable);
        } else {
          iconView.setVisibility(View.GONE);
        }
      }

      this.updateTabStyles();
      ViewTreeObserver vto = this.getViewTreeObserver();
      // Tab positions are known only after layout, so the first scroll to the current tab waits
      // for the next global layout, and the listener removes itself so it runs once.
      vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
         public void onGlobalLayout() {
            PagerSlidingTabStrip.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);

            if(PagerSlidingTabStrip.this.pager != null) {
               PagerSlidingTabStrip.this.currentPosition = PagerSlidingTabStrip.this.pager.getCurrentItem();
               PagerSlidingTabStrip.this.scrollToChild(PagerSlidingTabStrip.this.currentPosition, 0);
            }

         }
      });
   }

   /**
    * Each text tab is a horizontal LinearLayout holding a 20dp icon view with id news_tab_icon
    * followed by the title with id news_tab_text; getIconView, updateTabStyles and the badge code
    * find the children by these ids.
    */
   private void addTextTab(int position, String title) {
      TextView text = new TextView(this.getContext());
      text.setText(title);
      text.setSingleLine();
      text.setTextSize(2, 14.0F);
      text.setTextColor(AppContext.context.getResources().getColorStateList(R.color.feeds_tab_not_select_color));
      text.setId(R.id.news_tab_text);
      text.setPadding(ScreenUtil.dpToPx(5f), 0, 0, 0);

      ImageView rightTopImageView = new ImageView(getContext());
      FrameLayout.LayoutParams iconlayoutParams = new FrameLayout.LayoutParams(
              ScreenUtil.dpToPx(20f), ScreenUtil.dpToPx(20f));
      rightTopImageView.setLayoutParams(iconlayoutParams);
      // Placeholder image, later replaced by a NewsIconCache drawable or hidden.
      rightTopImageView.setImageResource(R.drawable.icon);
      rightTopImageView.setId(R.id.news_tab_icon);

      LinearLayout linearLayout = new LinearLayout(getContext());
      linearLayout.setOrientation(LinearLayout.HORIZONTAL);
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
              FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
      linearLayout.setLayoutParams(layoutParams);
      linearLayout.setGravity(Gravity.CENTER);
      linearLayout.addView(rightTopImageView);
      linearLayout.addView(text);

      this.addTab(position, linearLayout);
   }

  /**
   * 获取tab的icon
   */
   public ImageView getIconView(int position) {
     if(tabsContainer == null) {
       return null;
     }
     View tab = tabsContainer.getChildAt(position);
     if(tab == null) {
       return null;
     }
     return (ImageView)tab.findViewById(R.id.news_tab_icon);
   }

   private void addIconTab(int position, int resId) {
      ImageButton imageButton = new ImageButton(this.getContext());
      imageButton.setImageResource(resId);
      this.addTab(position, imageButton);
   }

   /**
    * The position is captured as final so each click handler reports its own index; setCurrentItem
    * then triggers onPageSelected on the relay.
    */
   private void addTab(final int position, View tabView) {
      tabView.setFocusable(true);
      tabView.setOnClickListener(new OnClickListener() {
         public void onClick(View v) {
            if (PagerSlidingTabStrip.this.tabClickListener != null) {
               PagerSlidingTabStrip.this.tabClickListener.onTabClicked(position);
            }
            if(PagerSlidingTabStrip.this.pager != null) {
               PagerSlidingTabStrip.this.pager.setCurrentItem(position);
            }
         }
      });
      tabView.setPadding(this.tabPaddingLeftRight, 0, this.tabPaddingLeftRight, 0);
      // All tabs share the one LayoutParams object picked by shouldExpand at insertion time, which
      // is why setShouldExpand rebuilds the tabs.
      this.tabsContainer.addView(tabView, position, this.shouldExpand ? this.expandedTabLayoutParams : this.defaultTabLayoutParams);
   }

   /**
    * Colours the selected tab's text with feeds_tab_select_color and the rest with
    * feeds_tab_not_select_color; the tab background, when its id is positive, is set on the text
    * view rather than on the whole tab.
    */
   private void updateTabStyles() {
      for(int i = 0; i < this.tabCount; ++i) {
         View tabText = tabsContainer.getChildAt(i).findViewById(R.id.news_tab_text);
         if(this.tabBackgroundResId > 0) {
            tabText.setBackgroundResource(this.tabBackgroundResId);
         }

         if(tabText instanceof TextView) {
            TextView textView = (TextView)tabText;
            if (i == selectedPosition) {
            textView.setTextColor(AppContext.context.getResources().getColorStateList(R.color.feeds_tab_select_color));
          } else {
            textView.setTextColor(AppContext.context.getResources().getColorStateList(R.color.feeds_tab_not_select_color));
          }
            if(this.allCaps) {
               // setAllCaps exists from API 14; below it the stored text itself is upper-cased
               // with the view's locale.
               if(Build.VERSION.SDK_INT >= 14) {
                  textView.setAllCaps(true);
               } else {
                  textView.setText(textView.getText().toString().toUpperCase(this.locale));
               }
            }
         }
      }

   }

   /**
    * Scrolls so the target tab's left edge plus offset sits scrollOffset pixels from the left: tab
    * left 300, offset 40 and scrollOffset 104 give scrollTo(236, 0); the first tab at offset 0
    * scrolls to its own left edge.
    */
   private void scrollToChild(int position, int offset) {
      if(this.tabCount != 0) {
         View child = this.tabsContainer.getChildAt(position);
         int scrollX = child.getLeft() + offset;
         if(position > 0 || offset > 0) {
            scrollX -= this.scrollOffset;
         }

         if(scrollX != this.lastScrollX) {
            this.lastScrollX = scrollX;
            this.scrollTo(scrollX, 0);
         }
      }

   }

   /**
    * Drawn beneath the tab children in this order: background fill, underline, gradient indicator,
    * dividers, then the badge bitmap.
    */
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      if(!this.isInEditMode() && this.tabCount != 0) {
         int height = this.getHeight();
         this.rectPaint.setColor(this.backgroundColor);
         // The container width covers the whole scrollable row, not just the visible part.
         canvas.drawRect(0.0F, 0.0F, (float)this.tabsContainer.getWidth(), (float)height, this.rectPaint);
         if(this.underlineHeight > 0) {
            this.rectPaint.setColor(this.underlineColor);
            canvas.drawRect(0.0F, (float)(height - this.underlineHeight), (float)this.tabsContainer.getWidth(), (float)height, this.rectPaint);
         }

         // The indicator is filled with a vertical gradient between two fixed rgb colours; the
         // shader is cleared afterwards so later fills with rectPaint are solid.
         this.rectPaint.setShader(new LinearGradient(0.0F, 0.0F, 0.0F, (float)this.getHeight(), Color.rgb(58, 105, 246), Color.rgb(87, 181, 255), Shader.TileMode.MIRROR));
         View tab = this.tabsContainer.getChildAt(this.currentPosition);
         float lineLeft = (float)tab.getLeft();
         float lineRight = (float)tab.getRight();
         // Interpolates toward the next tab: current tab 0..200, next tab 200..360 and offset 0.5
         // give 100..280, and an indicatorPadding of 50 then trims it to 150..230.
         if(this.positionOffset > 0.0F && this.currentPosition < this.tabCount - 1) {
            tab = this.tabsContainer.getChildAt(this.currentPosition + 1);
            float nextTabLeft = (float)tab.getLeft();
            float nextTabRight = (float)tab.getRight();
            lineLeft = this.positionOffset * nextTabLeft + (1.0F - this.positionOffset) * lineLeft;
            lineRight = this.positionOffset * nextTabRight + (1.0F - this.positionOffset) * lineRight;
         }

         canvas.drawRect(lineLeft + (float)this.indicatorPadding, (float)(height - this.indicatorHeight), lineRight - (float)this.indicatorPadding, (float)height, this.rectPaint);
         this.rectPaint.setShader(null);
         // A divider colour of 0 turns dividers off; otherwise one line is drawn at the right edge
         // of every tab except the last.
         if(this.dividerColor != 0) {
            this.dividerPaint.setColor(this.dividerColor);

            for(int i = 0; i < this.tabCount - 1; ++i) {
               tab = this.tabsContainer.getChildAt(i);
               canvas.drawLine((float) tab.getRight(), (float) this.dividerPadding, (float) tab.getRight(), (float) (height - this.dividerPadding), this.dividerPaint);
            }
         }

         // 画右上角的图标
         if (this.rightTopIconBitmap != null && !this.rightTopIconBitmap.isRecycled() && this.rightTopIconIndex != -1
                 && this.rightTopIconIndex < this.tabCount && pager != null) {
           // The badge clears itself once its tab's page is current, so it stays hidden until
           // setShowRightTopIndicatorIconBitmapIndex sets an index again.
           if (pager.getCurrentItem() == this.rightTopIconIndex) {
             this.rightTopIconIndex = -1; // 该tab已选中时隐藏
           } else {
             float left, top;
             View iconTab = tabsContainer.getChildAt(rightTopIconIndex);
             if (null != iconTab) {
               TextView tvTitle = (TextView) iconTab.findViewById(R.id.news_tab_text);
               String title = TextUtils.isEmpty(tvTitle.getText()) ? "" : tvTitle.getText().toString();
               // Content width is the title width plus 25dp, matching the 20dp icon and the 5dp
               // text padding; padding is the empty space on each side of the centred content.
               float widthText = tvTitle.getPaint().measureText(title) + ScreenUtil.dpToPx(25f);
               float padding = (iconTab.getWidth() - widthText) / 2.0f;
               // 在tab文字的右上角显示，最后一个tab贴右边显示
               top = iconTab.getTop() + dpToPx(getContext(), 3f);
               // The last tab pins the badge to its right edge; other tabs place it 3dp past the
               // content's right end, so a tab with right 600 and padding 30 gets left 600 - 30 +
               // 3dp.
               left = rightTopIconIndex == this.tabCount - 1 ? iconTab.getRight() - this.rightTopIconBitmap.getWidth()
                       : iconTab.getRight() - padding + dpToPx(getContext(), 3f);

               // rectPaint's shader was cleared above, so the bitmap draws without the gradient.
               canvas.drawBitmap(this.rightTopIconBitmap, left, top, this.rectPaint);
             }
           }
         }
      }
   }

   public void setIndicatorColor(int indicatorColor) {
      this.indicatorColor = indicatorColor;
      this.invalidate();
   }

   public void setIndicatorColorResource(int resId) {
      this.indicatorColor = this.getResources().getColor(resId);
      this.invalidate();
   }

   public void setIndicatorHeight(int indicatorLineHeightPx) {
      this.indicatorHeight = indicatorLineHeightPx;
      this.invalidate();
   }

   /**
    * Negative values are ignored and keep the previous padding.
    */
   public void setIndicatorPadding(int indicatorPadding) {
      if(indicatorPadding < 0) {
         return;
      }

      this.indicatorPadding = indicatorPadding;
      this.invalidate();
   }

   public void setUnderlineColor(int underlineColor) {
      this.underlineColor = underlineColor;
      this.invalidate();
   }

   public void setUnderlineColorResource(int resId) {
      this.underlineColor = this.getResources().getColor(resId);
      this.invalidate();
   }

   public void setDividerColor(int dividerColor) {
      this.dividerColor = dividerColor;
      this.invalidate();
   }

   public void setDividerColorResource(int resId) {
      this.dividerColor = this.getResources().getColor(resId);
      this.invalidate();
   }

   public void setUnderlineHeight(int underlineHeightPx) {
      this.underlineHeight = underlineHeightPx;
      this.invalidate();
   }

   public void setDividerPadding(int dividerPaddingPx) {
      this.dividerPadding = dividerPaddingPx;
      this.invalidate();
   }

   /**
    * Takes effect on the next call to scrollToChild, not on the current scroll position.
    */
   public void setScrollOffset(int scrollOffsetPx) {
      this.scrollOffset = scrollOffsetPx;
      this.invalidate();
   }

   /**
    * Rebuilds all tabs because layout params are chosen only when a tab is added.
    */
   public void setShouldExpand(boolean shouldExpand) {
      this.shouldExpand = shouldExpand;
      this.populateTabs();
   }

   public void setAllCaps(boolean allCaps) {
      this.allCaps = allCaps;
   }

   /**
    * Null or empty styles are ignored.
    */
   public void setTextUnselectedStyle(String colorStyle) {
      if(TextUtils.isEmpty(colorStyle)) {
         return;
      }

      this.textUnselectedStyle = colorStyle;
      this.updateTabStyles();
   }

   public void setTextSelectedStyle(String colorStyle) {
      if(TextUtils.isEmpty(colorStyle)) {
         return;
      }

      this.textSelectedStyle = colorStyle;
      this.updateTabStyles();
   }

   public void setTabBackground(int resId) {
      this.tabBackgroundResId = resId;
      this.updateTabStyles();
   }

   public void setTabPaddingLeftRight(int paddingPx) {
      this.tabPaddingLeftRight = paddingPx;
      this.updateTabStyles();
   }

   public void setRightTopIndicatorIconBitmap(Bitmap bitmap) {
     // No redraw is requested here; the bitmap shows on the next draw, and onDraw skips it once it
     // is recycled.
     this.rightTopIconBitmap = bitmap;
   }

  /**
   *  设置显示小红点的tab位置
   */
   public void setShowRightTopIndicatorIconBitmapIndex(int index) {
    // -1 hides the badge, and onDraw also ignores any index at or beyond the tab count.
    this.rightTopIconIndex = index;
  }

  /**
   * dip转为PX
   */
  public static int dpToPx(Context context, float dipValue) {
    // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 2.75 gives 8.25 +
    // 0.5, which truncates to 8.
    float fontScale = context.getResources().getDisplayMetrics().density;
    return (int) (dipValue * fontScale + 0.5f);
  }
}
