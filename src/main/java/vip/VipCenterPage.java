/*
 * Builds the VIP center page: a coupon banner, an expandable panel, the product selection view and
 * a header block holding a logo, a slogan, an inline pack list and a container with one view per
 * privilege pack. setPacks fills both pack lists and the container, tagging each pack view with
 * its PrivilegePack so scrollToPack can find it by id. onScroll shows a sticky copy of the pack
 * list once the inline one scrolls past, keeps both lists' selected index on the pack in view and
 * reports exposures once per id. setPrivilegeListener must run before setPacks for grid views to
 * get the welfare listener.
 */
package vip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

import app.coupon.CouponErrorListener;
import app.coupon.ShowCoupon;
import app.privilege.AppModel;
import app.privilege.PrivilegeModel;
import app.vip.VipManager;
import app.vip.VipStatReporter;
import com.tencent.ep.vip.api.privilegenew.PrivilegePack;
import com.tencent.ep.vip.api.privilegenew.PrivilegeRight;
import com.tencent.ep.vip.api.privilegenew.PrivilegeSet;
import com.tencent.ep.vipui.api.page.VipCenterConfig;
import com.tencent.ep.vipui.api.page.VipCenterPageView;
import com.tencent.ep.vipui.api.privilegenew.GiftGridNPrivilegePackView;
import com.tencent.ep.vipui.api.privilegenew.PrivilegeClickListener;
import com.tencent.ep.vipui.api.privilegenew.PrivilegePackView;
import com.tencent.ep.vipui.api.upgrade.CouponBanner;
import com.tencent.ep.vipui.impl.vipcenterpage.ExpandableSectionView;
import com.tencent.ep.vipui.impl.vipcenterpage.VipPackCardView;
import com.tencent.ep.vipui.impl.vipcenterpage.VipTabInfo;
import util.DensityUtil;
import com.tencent.belnonor.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VipCenterPage extends VipPageView {
    public static final String TAG5 = "VIP-" + VipCenterPage.class.getSimpleName();

    private PrivilegePackView2 packListInline;
    private PrivilegePackView2 stickyPackList;
    private LinearLayout innerLayout;
    private LinearLayout packContainer;
    private ExpandableSectionView expandPanel;
    private CouponBanner couponBanner;

    private List<PrivilegePack> packs;
    private int scrollOffset = 0;
    private boolean bannerShown = false;

    /**
     * One view per pack, rebuilt in packs order each time setPacks runs.
     */
    private List<PrivilegePackView> packViews = new ArrayList<PrivilegePackView>();
    /**
     * Page-level event ids bindPageData has already sent, so each is reported at most once per
     * page instance.
     */
    private Set<Integer> reportedEventIds = new HashSet<Integer>();
    private List<VipPackCardView> allItems;
    /**
     * Cards that reportExposures scans on every scroll.
     */
    private List<VipPackCardView> visibleItems;
    /**
     * These four sets hold ids of rights, packs and button expanded or collapsed states already
     * reported; they keep each exposure event to one report per id for the life of the page.
     */
    private Set<Integer> reportedRightIds;
    private Set<Integer> reportedPackIds;
    private Set<Integer> collapsedExposures;
    private Set<Integer> expandedExposures;

    public VipCenterPage(@NonNull Activity activity) {
        super(activity);
        initViews(activity);
    }

    private void initViews(Activity activity) {
        couponBanner = new CouponBanner(activity);
        // Stays hidden until showBanner makes it visible; showAnimations hides it again.
        couponBanner.setVisibility(View.GONE);
        LinearLayout.LayoutParams bannerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 16dp on each side keeps the banner inset from the page edges.
        bannerLayoutParams.leftMargin = DensityUtil.dip2px(this.activity, 16f);
        bannerLayoutParams.rightMargin = DensityUtil.dip2px(this.activity, 16f);
        contentLayout.addView(couponBanner, bannerLayoutParams);

        expandPanel = new ExpandableSectionView(this.activity);
        // Starts GONE; later its state is driven by setExpand from setPacks, showBanner,
        // showAnimations and setBottomBarVisible.
        expandPanel.setVisibility(View.GONE);
        contentLayout.addView(expandPanel);

        productSelectView.setViewLocation(VipCenterPageView.TAG);
        LinearLayout.LayoutParams productSelectLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        productSelectLayoutParams.bottomMargin = DensityUtil.dip2px(this.activity, 10f);
        contentLayout.addView(productSelectView, productSelectLayoutParams);

        // The frame stacks innerLayout over a 120dp background image, so the logo, slogan and pack
        // lists draw on top of it.
        FrameLayout frameLayout = new FrameLayout(this.activity);
        LinearLayout.LayoutParams flParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(frameLayout, flParams);

        ImageView bannerImage = new ImageView(this.activity);
        bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);
        bannerImage.setImageDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(R.drawable.vipHeaderBackground));
        frameLayout.addView(bannerImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this.activity, 120f)));

        innerLayout = new LinearLayout(this.activity);
        innerLayout.setOrientation(LinearLayout.VERTICAL);
        frameLayout.addView(innerLayout);

        ImageView logoImage = new ImageView(this.activity);
        logoImage.setImageDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(R.drawable.vipLogo));
        LinearLayout.LayoutParams logoLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        logoLayoutParams.topMargin = DensityUtil.dip2px(this.activity, 16f);
        logoLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        innerLayout.addView(logoImage, logoLayoutParams);

        ImageView slogenImage = new ImageView(this.activity);
        slogenImage.setImageDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(R.drawable.vipSlogan));
        LinearLayout.LayoutParams slogenLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        slogenLayoutParams.topMargin = DensityUtil.dip2px(this.activity, 12f);
        slogenLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        innerLayout.addView(slogenImage, slogenLayoutParams);

        // The inline list scrolls with the content; stickyPackList is a second copy added to the
        // page itself rather than contentLayout, so it stays fixed and onScroll shows it only once
        // the inline list has scrolled past.
        packListInline = new PrivilegePackView2(this.activity);
        innerLayout.addView(packListInline);
        stickyPackList = new PrivilegePackView2(this.activity);
        // An opaque white background covers the content scrolling beneath the sticky list.
        stickyPackList.setBackgroundColor(Color.parseColor("#FFFFFF"));
        stickyPackList.setVisibility(View.GONE);
        RelativeLayout.LayoutParams packListLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Starts at 56dp; bindPageData adds tabInfo.code to this.
        packListLayoutParams.topMargin = DensityUtil.dip2px(this.activity, 56f);
        // Uses RelativeLayout params, which bindPageData later casts back to adjust the top
        // margin.
        addView(stickyPackList, packListLayoutParams);

        packContainer = new LinearLayout(this.activity);
        packContainer.setOrientation(LinearLayout.VERTICAL);
        innerLayout.addView(packContainer);

        // Created after the views; reportExposures and setPacks rely on these being non-null.
        allItems = new ArrayList<VipPackCardView>();
        visibleItems = new ArrayList<VipPackCardView>();
        reportedRightIds = new HashSet<Integer>();
        reportedPackIds = new HashSet<Integer>();
        collapsedExposures = new HashSet<Integer>();
        expandedExposures = new HashSet<Integer>();
    }

    public void setPacks(List<PrivilegePack> packs) {
        // A null list leaves the current packs and views untouched and also skips the panel update
        // at the end.
        if (packs == null) {
            return;
        }
        this.packs = packs;
        if (this.packs != null) {
            // Both lists get the same data, and a click on either scrolls to the pack at the
            // clicked index.
            packListInline.setData(packs, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                    scrollToPack(packListInline, i);
                }
            });
            stickyPackList.setData(packs, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    scrollToPack(stickyPackList, position);
                }
            });
            // Old pack views are cleared first so repeated calls do not stack duplicates.
            packContainer.removeAllViews();
            packViews.clear();
            for (PrivilegePack pack : this.packs) {
                PrivilegePackView privilegeView = new PrivilegePackView(activity);
                // comment must be non-null; the welfare listener is read only now, so a listener
                // set after this call never reaches views already built.
                if (pack.comment.equals("Privilege_LifePackage")) {
                    privilegeView = new GiftGridNPrivilegePackView(activity);
                    if (privilegeListener != null && privilegeListener.getWelfareListener() != null) {
                        ((GiftGridNPrivilegePackView) privilegeView).setWelfareListener(privilegeListener.getWelfareListener());
                    }
                }
                // The tag lets scrollToPack match a view to a pack by id.
                privilegeView.setTag(pack);
                // Each click path launches page 1 with the same PDPK_VT, PDPK_VS, PDPK_SM and
                // PDPK_PL extras, plus the clicked set, right or pack under its own key;
                // payListener must be non-null when a click arrives.
                privilegeView.bindPack(pack, new PrivilegeClickListener() {
                    @Override
                    public void onSetClick(PrivilegeSet set) {
                        if (privilegeListener != null) {
                            privilegeListener.onPrivilegeClick(pack, set, null);
                        }
                        // A set that is not jumpable still notifies privilegeListener but opens no
                        // page.
                        if (!set.isJumpable()) {
                            return;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("PDPK_VT", 2);
                        intent.putExtra("PDPK_VS", payListener.getTitle());
                        intent.putExtra("PDPK_SM", 1);
                        intent.putExtra("PDPK_TS", set);
                        // The cast needs packs to be an ArrayList; any other List type throws
                        // ClassCastException here.
                        intent.putParcelableArrayListExtra("PDPK_PL", (ArrayList<? extends Parcelable>) VipCenterPage.this.packs);
                        VipManager.getInstance().uiProvider.getPageLauncher().launch(activity, 1, intent);
                    }

                    @Override
                    public void onRightClick(PrivilegeSet set, PrivilegeRight right) {
                        if (privilegeListener != null) {
                            privilegeListener.onPrivilegeClick(pack, set, right);
                        }
                        if (!set.isJumpable()) {
                            return;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("PDPK_VT", 2);
                        intent.putExtra("PDPK_VS", payListener.getTitle());
                        intent.putExtra("PDPK_SM", 1);
                        intent.putExtra("PDPK_TR", right);
                        intent.putParcelableArrayListExtra("PDPK_PL", (java.util.ArrayList<? extends android.os.Parcelable>) VipCenterPage.this.packs);
                        VipManager.getInstance().uiProvider.getPageLauncher().launch(activity, 1, intent);
                    }

                    // The pack parameter shadows the loop variable, so the intent and listener get
                    // the pack passed in; here the page launches before the listener is notified.
                    @Override
                    public void onPackClick(PrivilegePack pack) {
                        Intent intent = new Intent();
                        intent.putExtra("PDPK_VT", 2);
                        intent.putExtra("PDPK_VS", payListener.getTitle());
                        intent.putExtra("PDPK_SM", 1);
                        intent.putExtra("PDPK_TP", pack);
                        intent.putParcelableArrayListExtra("PDPK_PL", (ArrayList<? extends Parcelable>) VipCenterPage.this.packs);
                        VipManager.getInstance().uiProvider.getPageLauncher().launch(activity, 1, intent);
                        if (privilegeListener != null) {
                            privilegeListener.onPrivilegeClick(pack, null, null);
                        }
                    }
                });

                LinearLayout.LayoutParams privilegeViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                privilegeViewLayoutParams.rightMargin = DensityUtil.dip2px(activity, 6f);
                privilegeViewLayoutParams.leftMargin = DensityUtil.dip2px(activity, 6f);
                packContainer.addView(privilegeView, privilegeViewLayoutParams);
                packViews.add(privilegeView);
            }
            // Adds 100dp of scrollable room below the last pack view.
            View spacer = new View(activity);
            LinearLayout.LayoutParams spacerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(activity, 100f));
            packContainer.addView(spacer, spacerLayoutParams);
        }

        // pageData and its firstItem must be non-null here; when the first item shows a banner,
        // the panel is collapsed.
        if (pageData.firstItem.showBanner) {
            expandPanel.setExpand(false);
        }
    }

    /**
     * Finds the view whose pack id equals packs[idx] and scrolls so its top sits one inline-list
     * height below the scroll top; a pack view at 900 with a 150px inline list scrolls to 750.
     */
    private void scrollToPack(PrivilegePackView2 packListView, int idx) {
        PrivilegePack needPack = packs.get(idx);
        for (int i = 0; i < packViews.size(); i++) {
            View packView = packViews.get(i);
            PrivilegePack pack = (PrivilegePack) packView.getTag();
            if (pack.id == needPack.id) {
                // Stops at the first matching id; an id with no view causes no scroll.
                scrollContainer.smoothScrollTo(0, getViewTop(packView) - packListInline.getHeight());
                break;
            }
        }
    }

    /**
     * Adds each getTop up the parent chain until the parent is a ScrollView, giving the view's
     * offset inside the scroll content; a view at 40 inside a parent at 300 inside one at 500
     * yields 840. The view must have a ScrollView ancestor, or the walk fails.
     */
    public int getViewTop(View view) {
        int top = view.getTop();
        View curView = view;
        while (!(curView.getParent() instanceof ScrollView)) {
            curView = (View) curView.getParent();
            top += curView.getTop();
        }
        return top;
    }

    public void setPageListener(VipCenterConfig.StringCallback pageListener) {
        this.pageListener = pageListener;
    }

    private VipCenterConfig.StringCallback pageListener;

    private VipCenterPageView.PrivilegeListener privilegeListener;

    public void setPrivilegeListener(VipCenterPageView.PrivilegeListener privilegeListener) {
        this.privilegeListener = privilegeListener;
    }

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    /**
     * true expands the panel, using the same switch as showBanner and showAnimations.
     */
    public void setBottomBarVisible(boolean visible) {
        expandPanel.setExpand(visible);
    }

    /**
     * scrollDetector is compared with getViewTop offsets, so it is treated as the scroll position
     * in content pixels.
     */
    @Override
    public void onScroll(int scrollDetector) {
        super.onScroll(scrollDetector);
        reportExposures();
        // The sticky list appears once the scroll reaches the inline list's top and hides again
        // above it.
        if (scrollDetector >= this.getViewTop(packListInline)) {
            stickyPackList.setVisibility(View.VISIBLE);
        } else {
            stickyPackList.setVisibility(View.GONE);
        }
        // Walks packs from last to first and selects the first match. With scroll 1000, sticky
        // height 120 and pack tops 0, 800, 1500, the top 1500 is past 1120 but 800 is not, so
        // index 1 is chosen; when nothing matches, the selection stays as it was.
        for (int i = packViews.size() - 1; i >= 0; i--) {
            PrivilegePackView pack = packViews.get(i);
            int top = getViewTop(pack);
            int bottomScrollPos = scrollDetector + scrollContainer.getHeight();
            int bottomPos = top + pack.getHeight();
            // The last pack also wins when the viewport bottom comes within 20dp of its bottom, so
            // it can be selected even when its top never reaches the sticky list.
            if (i == packViews.size() - 1 && bottomScrollPos + DensityUtil.dip2px(activity, 20f) > bottomPos) {
                packListInline.setSelectedIndex(i);
                stickyPackList.setSelectedIndex(i);
                break;
            } else if (scrollDetector + stickyPackList.getHeight() >= top) {
                packListInline.setSelectedIndex(i);
                stickyPackList.setSelectedIndex(i);
                break;
            }
        }
    }

    /**
     * For each card visible within scrollContainer, reports the pack once per appId and each
     * benefit once per id; then, if the card's button is visible, reports its expanded or
     * collapsed state once per appId. payListener must be set, since its title is the first
     * argument of every event.
     */
    private void reportExposures() {
        for (VipPackCardView item : visibleItems) {
            if (ViewUtils.isViewVisible(item.getContainer(), scrollContainer)) {
                AppModel appModel = item.getPack();
                if (!reportedPackIds.contains(appModel.appId)) {
                    ArrayList<String> args = new ArrayList<String>();
                    args.add(payListener.getTitle());
                    // The default event id is replaced only for appId 3 or 30; every other appId
                    // shares the default.
                    int vipCenterEventId = 276313;
                    if (appModel.appId == 3) {
                        vipCenterEventId = 276322;
                    } else if (appModel.appId == 30) {
                        vipCenterEventId = 276331;
                    }
                    VipStatReporter.reportEventWithList(vipCenterEventId, args);
                    reportedPackIds.add(appModel.appId);
                }

                for (PrivilegeModel privilegeModel : item.getBenefits()) {
                    if (reportedRightIds.contains(privilegeModel.id)) {
                        continue;
                    }
                    ArrayList<String> args = new ArrayList<String>();
                    args.add(payListener.getTitle());
                    args.add(privilegeModel.title);
                    int vipCenterEventId = 276314;
                    if (appModel.appId == 3) {
                        vipCenterEventId = 276323;
                    } else if (appModel.appId == 30) {
                        vipCenterEventId = 276332;
                    }
                    VipStatReporter.reportEventWithList(vipCenterEventId, args);
                    reportedRightIds.add(privilegeModel.id);
                }
            }
            // This runs even for cards that failed the visibility test above, so each branch
            // checks the button's own visibility.
            if (item.getButton().getVisibility() == View.VISIBLE) {
                AppModel appModel = item.getPack();
                // The button tag must hold a Boolean: null throws on unboxing, true selects the
                // expanded event and false the collapsed one.
                if ((Boolean) item.getButton().getTag() && !expandedExposures.contains(appModel.appId) && ViewUtils.isViewVisible(item.getButton(), scrollContainer)) {
                    ArrayList<String> args = new ArrayList<String>();
                    args.add(payListener.getTitle());
                    int vipCenterEventId = 276320;
                    if (appModel.appId == 3) {
                        vipCenterEventId = 276329;
                    } else if (appModel.appId == 30) {
                        vipCenterEventId = 276338;
                    }
                    VipStatReporter.reportEventWithList(vipCenterEventId, args);
                    expandedExposures.add(appModel.appId);
                }
                if (!(Boolean) item.getButton().getTag() && !collapsedExposures.contains(appModel.appId) && ViewUtils.isViewVisible(item.getButton(), scrollContainer)) {
                    ArrayList<String> args = new ArrayList<String>();
                    args.add(payListener.getTitle());
                    int vipCenterEventId = 276318;
                    if (appModel.appId == 3) {
                        vipCenterEventId = 276327;
                    } else if (appModel.appId == 30) {
                        vipCenterEventId = 276336;
                    }
                    VipStatReporter.reportEventWithList(vipCenterEventId, args);
                    collapsedExposures.add(appModel.appId);
                }
            }
        }
    }

    /**
     * A positive code (the top offset) pushes the sticky list down to 56dp plus the offset.
     */
    @Override
    public void bindPageData(VipTabInfo tabInfo, boolean isShow) {
        // The margin is recomputed from 56dp on each bind rather than added to the old one, so
        // repeated binds do not accumulate.
        super.bindPageData(tabInfo, isShow);
        if (tabInfo.code > 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) stickyPackList.getLayoutParams();
            params.topMargin = DensityUtil.dip2px(activity, 56f) + tabInfo.code;
            stickyPackList.setLayoutParams(params);
        }
        // Page events go out only when isShow is false and displayFlags is not 6; either the
        // banner or the no-banner event is sent, plus a common one, each at most once per page.
        if (!isShow && (displayFlags != 6)) {
            ArrayList<String> args = new ArrayList<String>();
            args.add(payListener.getTitle());
            if (!tabInfo.firstItem.showBanner) {
                if (!reportedEventIds.contains(276292)) {
                    VipStatReporter.reportEventWithList(276292, args);
                    reportedEventIds.add(276292);
                }
            } else {
                if (!reportedEventIds.contains(276291)) {
                    VipStatReporter.reportEventWithList(276291, args);
                    reportedEventIds.add(276291);
                }
            }
            if (!reportedEventIds.contains(276293)) {
                VipStatReporter.reportEventWithList(276293, args);
                reportedEventIds.add(276293);
            }
        }
    }

    @Override
    public void onResume(boolean isShow) {
        // Only lifecycle observers are resumed; isShow is not passed on.
        lifecycleHelper.dispatchResume();
    }

    /**
     * Hides the coupon banner and expands the panel, the reverse of showBanner.
     */
    public void showAnimations() {
        couponBanner.setVisibility(View.GONE);
        expandPanel.setExpand(true);
    }

    /**
     * The banner is made visible and bound with payListener, and the panel collapses while it
     * shows.
     */
    public void showBanner(ShowCoupon showCoupon, CouponErrorListener couponErrorListener) {
        couponBanner.setVisibility(View.VISIBLE);
        couponBanner.bind(showCoupon, couponErrorListener, payListener);
        expandPanel.setExpand(false);
    }
}
