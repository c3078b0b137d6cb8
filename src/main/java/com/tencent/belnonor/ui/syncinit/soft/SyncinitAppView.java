/*
 * Splits a list of apps and optional gift packages across ViewPager pages, with one grid
 * RecyclerView per page. setAdapter pulls both lists from an AppDataAdapter and moves the app
 * matching the splash package to the front. It then works out how many pages are needed, builds
 * the page grids sharing one recycled-view pool, and refreshes the inner PagerAdapter that serves
 * them. When gifts exist, the first page gives them two rows, and a front splash app takes a whole
 * row. setConfig only affects grids built by a later setAdapter call, and notifyDataChanged
 * redraws existing pages without splitting them again.
 */
package com.tencent.belnonor.ui.syncinit.soft;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tencent.belnonor.R;
import app.splash2.SplashManager;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import common.display.ScreenUtil;
import com.tencent.belnonor.ui.accesslayer.AppPackageSoftItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 套壳应用、精品推荐应用展示状态view
 */
public class SyncinitAppView extends ViewPager {
    /**
     * Cap applied to whatever height the parent offers in onMeasure.
     */
    private final int MAX_HEIGHT = ScreenUtil.designWidthToPx(520.0F);

    
    /**
     * 数据适配器
     */
    private AppDataAdapter mAdapter;
    
    /**
     * 数据源
     */
    private List<SoftItem> mData;
    
    /**
     * Gift package items copied from the adapter. When this list is non-empty, paging switches to
     * the layout where the first page opens with the gift section.
     */
    private List<AppPackageSoftItem> mGift;
    
    /**
     * 每页的recyclerView
     */
    private List<RecyclerView> rvs;
    
    /**
     * recyclerview pool
     */
    private RecyclerView.RecycledViewPool recyclerViewPool;

    /**
     * Grid slots per page; with mSpanNum columns the defaults give four rows of four. Both values
     * are read only while pages are built, so setConfig must come before setAdapter.
     */
    private int mOnePageNum = 16;
    private int mSpanNum = 4;

    public SyncinitAppView(Context context) {
        super(context);
        mData = new ArrayList<SoftItem>();
        mGift = new ArrayList<AppPackageSoftItem>();

        // Installs the PagerAdapter before any data exists; its getCount returns 0 until rvs is
        // built.
        initViewPager();
    }

    public SyncinitAppView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mData = new ArrayList<SoftItem>();
        mGift = new ArrayList<AppPackageSoftItem>();

        initViewPager();
    }

    public void setConfig(int onePageNum, int spanNum) {
        mOnePageNum = onePageNum;
        mSpanNum = spanNum;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Together the three checks clamp the height in every mode, and the original mode is kept.
        // For example, if MAX_HEIGHT were 600px, an exact 800px request would become exactly
        // 600px.
        if (mode == MeasureSpec.EXACTLY && height > MAX_HEIGHT) {
            height = MAX_HEIGHT;
        }
        if (mode == MeasureSpec.UNSPECIFIED && height > MAX_HEIGHT) {
            height = MAX_HEIGHT;
        }
        if (mode == MeasureSpec.AT_MOST && height > MAX_HEIGHT) {
            height = MAX_HEIGHT;
        }

        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, mode));
    }

    public void setAdapter(AppDataAdapter adapter) {
        mAdapter = adapter;
        // owner must be set before any notifyDataChanged call, which reaches back through it.
        mAdapter.owner = this;
        initData();
        initRecyclerViews();
        // getAdapter() here is the ViewPager's own PagerAdapter from initViewPager, not the
        // AppDataAdapter; notifying it makes the pager re-read the new page count.
        getAdapter().notifyDataSetChanged();
    }

    private void initData() {
        mData.clear();
        SoftItem anotherAppsSoftItem = null;
        List<SoftItem> tempSoftItemList = mAdapter.getSoftItems();
        mData.addAll(tempSoftItemList);
        List<AppPackageSoftItem> tempGiftItemList = mAdapter.getGiftItems();
        mGift.clear();
        mGift.addAll(tempGiftItemList);
        // Only the first item whose name equals the splash package is marked visible and moved to
        // index 0. Without splash info the order is unchanged.
        for (SoftItem item : mData) {
            if (SplashManager.splashInfo != null &&
                    (item.name.equals(SplashManager.splashInfo.appInfo.packageName))) {
                item.visible = true;
                anotherAppsSoftItem = item;
                break;
            }
        }
        if (anotherAppsSoftItem != null) {
            // Removing and then inserting at 0 keeps the other items in their relative order.
            mData.remove(anotherAppsSoftItem);
            mData.add(0, anotherAppsSoftItem);
        }

    }
    
    private void initViewPager() {
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return rvs == null ? 0 : rvs.size();
            }
            
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Pages are built ahead of time. Instantiating only attaches the stored grid and
                // destroying only detaches it, so grids survive being paged away.
                View v = rvs.get(position);
                container.addView(v);
                return v;
            }
            
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
            
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
    }

    /**
     * 初始化Recyclerviews
     */
    private void initRecyclerViews() {
        // Old grids are dropped and the previous pool is cleared, so views from the last data set
        // are not reused.
        if (rvs != null) {
            rvs.clear();
        }
        // 处理recyclerview pool
        if (recyclerViewPool != null) {
            recyclerViewPool.clear();
            recyclerViewPool = null;
        }
        rvs = new ArrayList<RecyclerView>();

        int needPapgCount = 0;
        // The page counts mirror how initSingleRecyclerViewData fills pages.
        if (mGift.size() == 0) {
            if(SplashManager.splashInfo != null && mData.size() > 0 &&
                    mData.get(0).name.equals(SplashManager.splashInfo.appInfo.packageName)) {

                // The front splash app fills a whole row, so it costs mSpanNum slots instead of
                // one, hence the extra mSpanNum-1. Example: 14 apps with 16 slots and 4 columns
                // count as 17 slots, giving two pages; without the splash app, 14 apps fit on one
                // page.
                needPapgCount = (mData.size()+(mSpanNum-1)) / mOnePageNum;
                if ((mData.size()+(mSpanNum-1)) % mOnePageNum > 0) {
                    needPapgCount++;
                }
            } else {
                needPapgCount = mData.size() / mOnePageNum;
                if (mData.size() % mOnePageNum > 0) {
                    needPapgCount++;
                }
            }
        } else {
            // item is the number of rows per page, and the first page gives two rows to gifts.
            // That leaves (item-2)*mSpanNum apps on the first page, and size counts the rest.
            // Example: 20 apps, 16 slots and 4 columns give 4 rows, 8 apps on page one and 12
            // left, so one more page and 2 in total. With 3 apps, size is -5; Java's negative
            // remainder adds nothing, so only the first page counts.
            int item = mOnePageNum/mSpanNum;
            int size = mData.size()-(item-2)*mSpanNum;
            needPapgCount = size / mOnePageNum;
            if(size % mOnePageNum > 0) {
                needPapgCount++;
            }
            // Adds the first, gift-bearing page itself.
            needPapgCount++;
        }

        int startIdx = 0;
        for (int i = 0; i < needPapgCount; i ++) {
            RecyclerView rv = new RecyclerView(getContext());
            List<SoftItem> rvData = new ArrayList<SoftItem>();
            List<AppPackageSoftItem> gift = new ArrayList<AppPackageSoftItem>();
            // Each call returns the index after the last app it took, and the next page starts
            // from there.
            startIdx = initSingleRecyclerViewData(rvData, mData, gift, startIdx);
            initSingleRecyclerView(rv, rvData, gift, i);
            // The first page's own pool becomes the shared one, and later pages reuse it so item
            // views can move between pages.
            if(recyclerViewPool == null) {
                recyclerViewPool = rv.getRecycledViewPool();
            } else {
                rv.setRecycledViewPool(recyclerViewPool);
            }
            rvs.add(rv);

        }
    }

    /**
     * Fills one page's app list, plus the gifts on the first page, starting from start. It counts
     * grid slots up to mOnePageNum and returns the next start index. The mData parameter hides the
     * field, while mGift is read from the field.
     */
    private int initSingleRecyclerViewData(List<SoftItem> data, final List<SoftItem> mData,
                                           List<AppPackageSoftItem> gift, int start) {
        int lastLast = mData.size();
        boolean hasNetGift = (mGift != null) && (mGift.size() > 0);
        int onePage = 0;
        int posInAnother = 0;
        // On the first page with gifts, all gifts go in and reserve two full rows (2*mSpanNum
        // slots). That leaves room for mOnePageNum-2*mSpanNum apps, such as 8 with 16 slots and 4
        // columns.
        if (start == 0 && hasNetGift) {
            int i = start;
            if (i == 0) {
                gift.addAll(mGift);
                onePage = onePage + mSpanNum * 2;
            }
            while (onePage < mOnePageNum && i < lastLast) {
                data.add(mData.get(i++));
                onePage++;
            }
            start = i;

        } else {
            int total = start;
            while (total < lastLast && posInAnother < mOnePageNum) {
                int j = total++;
                data.add(mData.get(j));
                posInAnother++;
                // The splash app at index 0 takes a full row, so it counts as mSpanNum slots. With
                // 4 columns and 16 slots, the first page then holds 13 apps.
                if(j == 0 &&
                        SplashManager.splashInfo != null &&
                        mData.get(0).name.equals(SplashManager.splashInfo.appInfo.packageName)) {
                    posInAnother--;
                    posInAnother+=mSpanNum;
                }
            }
            start = total;

        }
        return start;
    }

    /**
     * 初始化单个Recyclerview
     */
    private void initSingleRecyclerView(RecyclerView gridView, final List<SoftItem> mData,
                                        final List<AppPackageSoftItem> giftItems, final int position) {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(),
                mSpanNum);
        // Adapter position 0 on the first page spans all columns when that page has gifts or
        // starts with the splash app; every other cell takes one column.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                if (giftItems.size() > 0 ) {
                    if (position == 0 && i == 0) {
                        return mSpanNum;
                    }
                } else {
                    // The check reads the full list through SyncinitAppView.this because the
                    // parameter mData is only this page's slice; on page 0 both lists start with
                    // the same item.
                    if (position == 0 &&
                            i == 0 &&
                            SplashManager.splashInfo != null &&
                            SyncinitAppView.this.mData.get(0).name.equals(SplashManager.splashInfo.appInfo.packageName)
                            ) {
                        return mSpanNum;
                    }
                }

                return 1;
            }
        });
        gridView.setLayoutManager(layoutManager);
        RecyclerView.Adapter adapter = getSingleRecyclerViewAdapter(mData, giftItems);
        gridView.setAdapter(adapter);
    }

    /**
     * 初始化单个Recyclerview 的Adapter
     */
    private RecyclerView.Adapter getSingleRecyclerViewAdapter(
            final List<SoftItem> mData, final List<AppPackageSoftItem> gift) {
        // Each page gets its own adapter over its slice, along with the page geometry and the
        // AppDataAdapter.
        SoftRecommendAdapter adapter =
                new SoftRecommendAdapter(getContext(), mData, gift,
                        mOnePageNum, mSpanNum, mAdapter);
        return adapter;
    }

    private void recyclerViewsNotifyDataSetChanged() {
        if (rvs == null) {
            return;
        }
        for (RecyclerView rv : rvs) {
            // Relies on every page having an adapter, which initSingleRecyclerView always sets.
            rv.getAdapter().notifyDataSetChanged();
        }
    }


    /**
     * 刷新指定礼包项的选中状态
     */
    public void updateGiftNotCheck(String pkgName) {
        // Looks up the gift by case-insensitive name in each page's gift list; its index there is
        // also its position in the gift row's horizontal list. Needs rvs, so setAdapter must have
        // run first.
        loop:
        for (RecyclerView rv : rvs) {
            boolean found = false;
            List<AppPackageSoftItem> giftList =
                    ((SoftRecommendAdapter) rv.getAdapter()).getPackageItems();
            if (giftList == null || giftList.size() <= 0) {
                continue;
            }
            int position = 0;
            for (AppPackageSoftItem gift : giftList) {
                if (gift.name.equalsIgnoreCase(pkgName)) {
                    GridLayoutManager layoutManager =
                            (GridLayoutManager) rv.getLayoutManager();
                    int first = layoutManager.findFirstVisibleItemPosition();
                    int last = layoutManager.findLastVisibleItemPosition();
                    if (first <= last) {
                        // The gift section is looked for only in the first visible cell. If that
                        // cell carries no GiftViewHolder tag, nothing is marked found and the
                        // search moves on.
                        View v = layoutManager.findViewByPosition(first);
                        Object holderObj = v.getTag(R.id.syncinit_gift_item_tag_holder);
                        SoftRecommendAdapter.GiftViewHolder viewHolder =
                                (SoftRecommendAdapter.GiftViewHolder) holderObj;
                        if (viewHolder != null) {
                            RecyclerView giftRParent = viewHolder.giftList;

                            LinearLayoutManager llm = (LinearLayoutManager) giftRParent.getLayoutManager();
                            View giftView = llm.findViewByPosition(position);
                            if (giftView != null) {
                                GiftItemAdapter.GiftItemViewHolder holder = (GiftItemAdapter.GiftItemViewHolder) giftView.getTag(R.id.tag_obterel_view_holder);
                                // The checked state is copied from the gift item's visible flag,
                                // so that flag has to be updated before this call.
                                holder.setChecked(giftList.get(position).visible);
                            }
                            // found is set even when the gift view is not laid out, which ends the
                            // search without a visual update.
                            found = true;
                        }
                    }
                }
                if (found) {
                    // The labeled break leaves both loops as soon as one gift view holder is
                    // reached.
                    break loop;
                }
                position ++;
            }
        }
    }
    
    /**
     * 监听数据变化
     */
    public static abstract class AppDataAdapter {

        /**
         * Set by SyncinitAppView.setAdapter; notifyDataChanged depends on it.
         */
        SyncinitAppView owner;
        public AppListener listener;

        /**
         * 数据变化时候的处理
         */
        public void notifyDataChanged() {
            // Redraws the page count and every page's items from the copied lists without calling
            // getSoftItems or getGiftItems again. Items changed in place are redrawn, but added or
            // removed items need another setAdapter call to be placed on pages.
            owner.getAdapter().notifyDataSetChanged();
            owner.recyclerViewsNotifyDataSetChanged();
        }
        
        public abstract List<SoftItem> getSoftItems();

        public abstract List<AppPackageSoftItem> getGiftItems();
        
        public void setListener(AppListener listener) {
            this.listener = listener;
        }
    }

    public void clickApp(String name) {
        // Refreshes all pages once if any app has this name, and does nothing otherwise; the name
        // is not used beyond the match.
        for (int i=0; i<mData.size(); i++) {
            SoftItem item = mData.get(i);
            if (item.name.equals(name)) {
                recyclerViewsNotifyDataSetChanged();
                break;
            }
        }
        
    }

    /**
     * 监听应用状态变化
     */
    public interface AppListener {
        /**
         * 应用被选中
         */
        boolean onAppChecked(String pkgName);

        /** 
         * 应用变为未选中
         */
        void onAppUnchecked(String pkgName);
        void onSelectionCleared();
    } 

}
