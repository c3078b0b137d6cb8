/*
 * Shows privilege rights as pages of a ViewPager, grouped under pack tabs in a SmartTabLayout,
 * with a second row of set tabs and a row of dots for the current set. bindPacks flattens packs,
 * then jumpable sets, then rights into one page list, and keeps only the packs that gave at least
 * one right, so page indexes and pack indexes line up. The tab layout callbacks map between the
 * two through findPackIndex and countRightsBefore, and each page selection runs refreshTabs to
 * rebuild the set tabs and dots. The first onResume after onCreate is skipped; later ones reload
 * membership info and rebind at the current page.
 */
package privilege.banner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.tencent.ep.vip.api.privilegenew.PrivilegePack;
import com.tencent.ep.vip.api.privilegenew.PrivilegeRight;
import com.tencent.ep.vip.api.privilegenew.PrivilegeSet;
import com.tencent.ep.vipui.api.view.tablayout.SmartTabLayout;

import app.vip.info.SVipInfo;
import app.vip.info.VipInfo;
import app.vip.info.VipPlusInfo;

import app.vip.VipManager;

import services.DataRefreshEvent;

import util.DensityUtil;
import common.display.ScreenUtil;

import com.tencent.belnonor.R;

import vip.RightCardPagerAdapter;

import app.lifecycle.LifecycleObserver;

import service.ServiceLocator;

import app.util4.MainThread2;

import java.util.ArrayList;
import java.util.List;

public class PrivilegeBannerView extends FrameLayout implements LifecycleObserver {
    public static final String TAG = "VIP-" + PrivilegeBannerView.class.getSimpleName();
    /**
     * Only packs that gave at least one right to the page list, in input order, so pack i's rights
     * are a contiguous run of pages.
     */
    private List<PrivilegePack> packs;
    /**
     * Flat page list that the adapter and every page index in this class refer to.
     */
    private List<PrivilegeRight> rights;
    private ViewPager viewPager;
    private SmartTabLayout tabLayout;
    private LinearLayout tabContainer;
    private LinearLayout dotContainer;
    private RightCardPagerAdapter tabAdapter;
    /**
     * The scroll flags, pageState and lastPosition are shared state, written and read by the tab
     * layout callbacks set in bindPacks.
     */
    private boolean scrollingLeft;
    private boolean scrollingRight;
    private int pageState;
    private boolean scrolling;
    private int lastPosition;
    private Callback callback;
    private Activity activity;
    private TextView titleView;
    private String selectedColor;
    private String normalColor;
    private int selectedBackground;
    private int normalBackground;
    private int selectedWidth;
    private int selectedHeight;
    private int normalWidth;
    private int normalHeight;
    private int dotMargin;
    private VipInfo bannerData;
    private int dataType;
    private int tabMode;
    private boolean skipNextResume;
    /**
     * Jumpable, non-empty sets of the pack holding the current page; refreshTabs rebuilds this
     * list, and setSets replaces it.
     */
    private List<PrivilegeSet> sets = new ArrayList<PrivilegeSet>();
    /**
     * Kept in a field so bindPacks can remove it before adding it again and not register it twice
     * on repeated binds.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            refreshTabs();
        }
    };

    /**
     * getTitle fills the title view and shouldShowTabs gates the set tab row; the callback is also
     * passed to the adapter.
     */
    public interface Callback {
        String getTitle();
        void onRightSelected(PrivilegeRight priv);
        boolean shouldShowTabs();
        String getSubtitle(PrivilegeRight priv, boolean selected);
    }

    protected PrivilegeBannerView() {
        super(null);
    }

    /**
     * Gives the first page index of pack index by adding the right counts of the jumpable sets of
     * all earlier packs; for sizes [3, 2], index 1 gives 3, and an index past the end gives the
     * total.
     */
    private int countRightsBefore(int index, List<PrivilegePack> packs) {
        int ret = 0;
        for (int i = 0; i < packs.size(); i++) {
            if (i == index) {
                return ret;
            }
            PrivilegePack pack = packs.get(i);
            for (PrivilegeSet set : pack.sets) {
                if (!set.isJumpable()) {
                    continue;
                }
                ret += set.rights.size();
            }
        }
        return ret;
    }

    /**
     * Returns the index of the first pack whose jumpable sets hold a right equal to priv; a null
     * priv or no match gives 0, which is the first pack.
     */
    private int findPackIndex(PrivilegeRight priv, List<PrivilegePack> packs) {
        for (int i = 0; i < packs.size(); i++) {
            PrivilegePack pack = packs.get(i);
            for (PrivilegeSet set : pack.sets) {
                if (!set.isJumpable()) {
                    continue;
                }
                for (PrivilegeRight right : set.rights) {
                    if (priv != null) {
                        if (right.equals(priv)) {
                            return i;
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Builds one set tab, a fixed 104 by 28 dp label wrapped in a centring LinearLayout; color
     * must be a string Color.parseColor accepts.
     */
    private View createTabView(final PrivilegeSet set, String color, int drawableId) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        TextView textView = new TextView(activity);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(12);
        textView.setText(set.title);
        textView.setTypeface(Typeface.DEFAULT);
        textView.setBackgroundDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(drawableId));
        textView.setTextColor(Color.parseColor(color));
        textView.setPadding(DensityUtil.dip2px(activity, 10), DensityUtil.dip2px(activity, 4), DensityUtil.dip2px(activity, 10), DensityUtil.dip2px(activity, 4));
        textView.setWidth(DensityUtil.dip2px(activity, 104));
        textView.setHeight(DensityUtil.dip2px(activity, 28));
        layout.addView(textView);
        return layout;
    }

    /**
     * Must run after rights and packs are bound and the pager has a current item, since it indexes
     * rights by that item.
     */
    private void refreshTabs() {
        sets.clear();
        PrivilegeSet selectedSet = null;
        // Collect the sets of the pack holding the current right and remember that right's set
        for (PrivilegePack pack : packs) {
            for (PrivilegeSet set : pack.sets) {
                if (!set.isJumpable()) {
                    continue;
                }
                for (PrivilegeRight priv : set.rights) {
                    // Matches by id, while the click handler and findPackIndex compare with
                    // equals.
                    if (rights.get(viewPager.getCurrentItem()).id == priv.id) {
                        for (PrivilegeSet packSet : pack.sets) {
                            // Sets with no rights get no tab, since tapping one would have no
                            // first right to jump to.
                            if (!packSet.isJumpable() || packSet.rights.size() <= 0) {
                                continue;
                            }
                            sets.add(packSet);
                        }
                        selectedSet = set;
                    }
                }
            }
        }
        updateDots(selectedSet, rights.get(viewPager.getCurrentItem()));
        // With one set or none, which includes the case where no set held the current right and
        // selectedSet stays null, the row is hidden.
        if (sets.size() <= 1 || !callback.shouldShowTabs()) {
            tabContainer.setVisibility(View.GONE);
        } else {
            tabContainer.setVisibility(View.VISIBLE);
            tabContainer.removeAllViews();
            // Each tab takes a third of the screen width minus 12 dp on each side; if 12 dp is 36
            // px on a 1080 px screen, each is (1080 - 72) / 3 = 336 px wide.
            int minWidth = (ScreenUtil.getScreenWidth() - DensityUtil.dip2px(activity, 12) * 2) / 3;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(minWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

            for (final PrivilegeSet privilegeSet : sets) {
                if (!privilegeSet.isJumpable()) {
                    continue;
                }
                final View v;
                // The current set's tab is drawn as selected and gets no click handler.
                if (privilegeSet.id == selectedSet.id) {
                    v = createTabView(privilegeSet, selectedColor, selectedBackground);
                    v.setOnClickListener(null);
                    tabContainer.addView(v, layoutParams);
                } else {
                    v = createTabView(privilegeSet, normalColor, normalBackground);
                    tabContainer.addView(v, layoutParams);
                    v.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping another set moves the pager to that set's first right, found
                            // by a linear search of the page list.
                            List<PrivilegeRight> rights = privilegeSet.rights;
                            PrivilegeRight priv = rights.get(0);
                            for (int i = 0; i < PrivilegeBannerView.this.rights.size(); i++) {
                                if (priv.equals(PrivilegeBannerView.this.rights.get(i))) {
                                    viewPager.setCurrentItem(i);
                                    break;
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Draws one dot per right in the set and enlarges the dot for dotRight; the row is always
     * cleared, so a null argument leaves it empty.
     */
    private void updateDots(PrivilegeSet privSet, PrivilegeRight dotRight) {
        dotContainer.removeAllViews();
        if (privSet != null && dotRight != null) {
            LinearLayout.LayoutParams selectedParams = new LinearLayout.LayoutParams(selectedWidth, selectedHeight);
            selectedParams.setMargins(dotMargin, 0, dotMargin, 0);
            LinearLayout.LayoutParams normalParams = new LinearLayout.LayoutParams(normalWidth, normalHeight);
            normalParams.setMargins(dotMargin, 0, dotMargin, 0);
            for (PrivilegeRight priv : privSet.rights) {
                ImageView dot = new ImageView(activity);
                if (priv.equals(dotRight)) {
                    dot.setImageResource(R.drawable.selectedDot);
                    dotContainer.addView(dot, selectedParams);
                } else {
                    dot.setImageResource(R.drawable.normalDot);
                    dotContainer.addView(dot, normalParams);
                }
            }
        }
    }

    /**
     * Rebuilds packs and rights from scratch, so binding again replaces the previous state rather
     * than adding to it.
     */
    private void bindPacks(List<PrivilegePack> packList, PrivilegeRight glance) {
        packs = new ArrayList<PrivilegePack>();
        rights = new ArrayList<PrivilegeRight>();

        // Stays 0 when glance is null or not found; if its id occurs more than once, the last
        // match wins.
        int glanceIndex = 0;
        for (PrivilegePack pack : packList) {
            for (PrivilegeSet set : pack.sets) {
                if(!set.isJumpable()) {
                    continue;
                }
                for (PrivilegeRight priv : set.rights) {
                    if (glance != null && priv.id == glance.id) {
                        glanceIndex = rights.size();
                    }
                    rights.add(priv);
                    // A pack is added only when it yields a right, so packs whose jumpable sets
                    // are all empty get no tab.
                    if (!packs.contains(pack)) {
                        packs.add(pack);
                    }
                }
            }
        }

        if (callback != null && !TextUtils.isEmpty(callback.getTitle())) {
            titleView.setText(callback.getTitle());
        }

        // With no membership data every status is false; the base flag needs memberStatus 1, the
        // plus flag needs 2 on the first plus entry, and the super flag needs 1 on the first super
        // entry.
        boolean isVip = (bannerData != null) && (bannerData.memberStatus == 1);
        final VipPlusInfo vipPlusInfo = (bannerData != null && bannerData.vipPlusInfoList != null && bannerData.vipPlusInfoList.size() > 0) ?
                bannerData.vipPlusInfoList.get(0) : null;
        final SVipInfo sVipInfo = (bannerData != null && bannerData.sVipInfoList != null && bannerData.sVipInfoList.size() > 0) ? bannerData.sVipInfoList.get(0) : null;
        boolean isVipPlus = vipPlusInfo != null ? (vipPlusInfo.memberStatus == 2) : false;
        boolean isSvip = sVipInfo != null ? (sVipInfo.memberStatus == 1) : false;

        // The tab mode decides which membership status the adapter gets
        if (this.tabMode == 2) {
            isVip = isVipPlus;
        } else if (this.tabMode == 3) {
            isVip = isSvip;
        }

        tabAdapter.setData(rights, callback, isVip);

        // These overrides decide when a scroll counts as crossing into another pack, which the tab
        // layout uses to move its pack tabs.
        tabLayout.setNeedTriggerOnPageChangeListener(new SmartTabLayout.c_2() {
            @Override
            public boolean a(int i) {
                // Values 1 and 2 mark the pager as moving; any other value ends the gesture,
                // clears the direction flags and records the settled page.
                pageState = i;
                if (pageState == 1) {
                    scrolling = true;
                } else if (pageState == 2) {
                    scrolling = true;
                } else {
                    scrollingLeft = scrollingRight = false;
                    scrolling = false;
                    lastPosition = viewPager.getCurrentItem();
                }
                return true;
            }

            @Override
            public boolean b(int i) {
                // True when page i sits in a different pack from the page the gesture started on.
                return findPackIndex(rights.get(i), packs) != findPackIndex(rights.get(lastPosition), packs);
            }

            @Override
            public boolean a(int position, float positionOffset, int positionOffsetPixels) {
                // While the state is 1, the start page is refreshed on each scroll step.
                if (pageState == 1) {
                    lastPosition = viewPager.getCurrentItem();
                }
                if (scrolling) {
                    // Direction is taken only from positive offsets, so a step with offset 0 keeps
                    // the previous direction.
                    if (position >= lastPosition && positionOffset > 0) {
                        scrollingRight = true;
                        scrollingLeft = false;
                    } else if (position < lastPosition && positionOffset > 0){
                        scrollingRight = false;
                        scrollingLeft = true;
                    }
                } else {
                    scrollingRight = scrollingLeft = false;
                }

                // Right scrolls compare against the page ahead; with packs [A, A, A, B],
                // lastPosition 2, position 2 and offset 0.3, page 3 is in B, so this returns true.
                int nextPosition = position + 1;
                if (scrollingRight) {
                    if (pageState == 1) {
                        if (nextPosition < rights.size()) {
                            int leftTarget = findPackIndex(rights.get(lastPosition), packs);
                            int rightTarget = findPackIndex(rights.get(nextPosition), packs);
                            if (leftTarget != rightTarget) {
                                return true;
                            }
                        }
                    } else if (pageState == 2) {
                        int leftTarget = findPackIndex(rights.get(position), packs);
                        int rightTarget = findPackIndex(rights.get(viewPager.getCurrentItem()), packs);
                        if (leftTarget != rightTarget) {
                            return true;
                        }
                    }
                }

                // Left scrolls compare the start page's pack with the page now at position.
                if (scrollingLeft && position >= 0) {
                    int leftTarget = findPackIndex(rights.get(lastPosition), packs);
                    int rightTarget = findPackIndex(rights.get(position), packs);
                    if (leftTarget != rightTarget) {
                        return true;
                    }
                }
                return false;
            }
        });

        // Exposes packs to the tab layout as if they were pager pages, translating pack indexes to
        // page indexes and back.
        tabLayout.setViewPagerMocker(new SmartTabLayout.j_2() {
            @Override
            public String a(int position) {
                PrivilegePack pack = packs.get(position);
                return pack.title;
            }

            @Override
            public float a(int position, float offset) {
                // Used only for jumps of more than one page outside state 1; nearer moves pass the
                // offset through.
                if (Math.abs(position - viewPager.getCurrentItem()) > 1 && pageState != 1 && packs.size() > 0) {
                    float temp = 0;
                    float percent = 0;
                    // Gives the page's fraction within the first pack: with jumpable sets of 2 and
                    // 3 rights, the second right of the second set gives (3 + offset) / 5, and a
                    // page outside the first pack gives 5 / 5 = 1.
                    PrivilegePack viewInCareOfPack = packs.get(0);
                    for (PrivilegeSet set : viewInCareOfPack.sets) {
                        if (! set.isJumpable()) {
                            continue;
                        }
                        temp += set.rights.size();
                        for (int i = 0; i < set.rights.size(); i++) {
                            if (rights.get(position) != null && set.rights.get(i).equals(rights.get(position))) {
                                percent += offset;
                                break;
                            }
                            percent += 1;
                        }
                    }
                    return percent / temp;
                }
                return offset;
            }

            @Override
            public int a() {
                return packs.size();
            }

            @Override
            public int c(int position) {
                return findPackIndex(rights.get(position), packs);
            }

            @Override
            public int b() {
                return findPackIndex(rights.get(viewPager.getCurrentItem()), packs);
            }

            @Override
            public void b(int position) {
                // Tapping pack tab position jumps to that pack's first page.
                final int nextItem = countRightsBefore(position, packs);
                viewPager.setCurrentItem(nextItem);
            }
        });
        tabLayout.setViewPager(viewPager);
        // Remove-then-add keeps exactly one registration of the listener.
        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(glanceIndex);
        // Called directly because setCurrentItem fires onPageSelected only when the item changes,
        // and the glance page may already be current.
        refreshTabs();
        tabAdapter.notifyDataSetChanged();
    }

    /**
     * Only stores the list; glance is not used.
     */
    private void setSets(List<PrivilegeSet> sets, PrivilegeRight glance) {
        this.sets = sets;
    }

    /**
     * Page type 1 binds packs and type 2 stores sets; any other type changes nothing but dataType.
     */
    public void setData(int pageType, Object dataList, PrivilegeRight glance) {
        dataType = pageType;
        if (dataType == 1) {
            bindPacks((List) dataList, glance);
        } else if (dataType == 2) {
            setSets((List) dataList, glance);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Marks the first onResume after creation to be skipped.
        skipNextResume = true;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume(boolean after_pause) {
        if (!skipNextResume) {
            ServiceLocator.get(DataRefreshEvent.class).post(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Runs inside the task handed to the DataRefreshEvent service; the
                            // result feeds the membership flags read by bindPacks.
                            bannerData = app.vip.info.VipManager.getVipInfoFor(
                                    VipManager.getInstance().config.getAccountInfo(),
                                    true,
                                    true,
                                    null);
                            MainThread2.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (packs != null) {
                                        // Rebinds with the filtered packs and the current page's
                                        // right as glance, so the user stays on the same right
                                        // after the refresh; skipped until a first bind has set
                                        // packs.
                                        setData(dataType, packs, rights.get(viewPager.getCurrentItem()));
                                    }
                                }
                            });
                        }
                    }, "bannerView_loadingData");
        } else {
            // Clears the flag, so only this one resume is skipped and later resumes reload the
            // data.
            skipNextResume = false;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void doResumeRunnable() {
    }
}
