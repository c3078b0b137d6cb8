/*
 * Builds the two-tab VIP centre model and pushes it to a VipPageView. buildCards creates the plain
 * tab (index 0, two dialog entries) and the alternate tab (index 1, one entry) from
 * VipCenterConfig's show and pay sections, and wires click listeners to the pay models. refresh
 * and loadPage both start from buildCards for the current main account. refresh queries through
 * VipFacade. loadPage asks for product vip info as the flags direct, falls back to the current
 * info on failure, applies the page banner and may load privilege packs. fillCardStates turns
 * membership status and expiry into subtitles and display flags.
 */
package com.tencent.ep.vipui.impl.vipcenterpage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.tencent.ep.common.adapt.iservice.account.MainAccountInfo;
import com.tencent.ep.vip.api.privilegenew.PrivilegePack;
import com.tencent.ep.vip.api.privilegenew.PrivilegePackQuery;
import com.tencent.ep.vipui.api.page.PageContentAdapter;
import com.tencent.ep.vipui.api.page.PageInfo;
import com.tencent.ep.vipui.api.page.VipCenterConfig;
import com.tencent.ep.vipui.api.view.DialogConfig;
import vip.PackageUtils;
import imageapi.ImageLoader;
import app.privilege.AppModel;
import app.privilege.PrivilegeConfig;
import service.ServiceLocator;
import app.vip.VipManager;
import app.vip.info.AccountInfoProvider;
import app.vip.info.SVipInfo;
import app.vip.info.VipInfo;
import vip.account.VipFacade;
import app.vip.info.VipPlusInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class VipCenterPresenter {

    public static final String TAG = "VIP-" + VipCenterPresenter.class.getSimpleName();
    private VipPageView callback;
    private PageContentAdapter pageListener;


    // Bit flags: 1 and 4 are passed to the vip info query, 4 also loads the privilege packs
    private int flags = 6;

    public VipCenterPresenter(VipPageView context) {
        callback = context;
    }

    /**
     * time is in seconds, as formatDate expects. The result is a fixed label followed by the
     * formatted date.
     */
    public static String formatExpireText(long time) {
        return "有效期至" + formatDate(time);

    }

    /**
     * Sorts config.appModels in place. The host app's own package comes first, then installed apps
     * before apps that are not installed.
     */
    public static void sortPacks(final PrivilegeConfig config){
        Collections.sort(config.appModels, new Comparator<AppModel>() {
            @Override
            public int compare(AppModel o1, AppModel o2) {
                // The host package name is looked up again on every comparison, and both models'
                // packageName values are compared against it.
                boolean isSelf1 = PackageUtils.getAppPackageName(VipManager.getInstance().getAppContext()).equals(o1.packageName);
                boolean isSelf2 = PackageUtils.getAppPackageName(VipManager.getInstance().getAppContext()).equals(o2.packageName);

                if (!isSelf1 && isSelf2){
                    return 1;
                } else if (isSelf1 && !isSelf2){
                    return -1;
                }

                boolean installed1 = PackageUtils.isAppInstalled(VipManager.getInstance().getAppContext(), o1.packageName);
                boolean installed2 = PackageUtils.isAppInstalled(VipManager.getInstance().getAppContext(), o2.packageName);

                if (!installed1 && installed2){
                    return 1;
                } else if (installed1 && !installed2){
                    return -1;
                }
                // Ties return 0, for example two installed apps that are not the host.
                // Collections.sort is stable, so tied entries keep their incoming order.
                return 0;
            }
        });
    }

    /**
     * Passes needRefresh as true, so for a signed-in account buildCards itself queries membership
     * and fills the card states before they are shown.
     */
    public void refresh(final VipCenterConfig config) {
        MainAccountInfo mainAccountInfo = AccountInfoProvider.getMainAccount();
        List<VipTabInfo> items = buildCards(config, mainAccountInfo, true);
        callback.showCards(items, true);
    }

    /**
     * time is in epoch seconds and is always rendered in GMT+08 as yyyy/MM/dd. Example: 0 is 00:00
     * UTC, which is 08:00 in GMT+08, so the result is 1970/01/01.
     */
    public static String formatDate(long time) {
        SimpleDateFormat srcSdf = new SimpleDateFormat("yyyy/MM/dd");
        srcSdf.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        return srcSdf.format(new Date(time * 1000L));
    }

    /**
     * config.showConfig, config.payConfig and their first, second and third tab styles and pay
     * style must be non-null. Only the show style and the download style are checked before use.
     */
    private List<VipTabInfo> buildCards(final VipCenterConfig config, MainAccountInfo mainAccountInfo, boolean needRefresh) {
        VipTabInfo vip = new VipTabInfo();
        vip.alternate = false;
        vip.title = config.showConfig.getFirstTabStyle().getName();
        vip.level = config.showConfig.getFirstTabStyle().getLevel();
        vip.subtitle = config.showConfig.getFirstTabStyle().getBackgroundColor();
        vip.expanded = config.showConfig.getFirstTabStyle().isSelected();
        vip.code = config.showConfig.getTopMarginValue();

        vip.firstItem = new DialogConfig();
        // The style values 1, 3 and 2 given to the three entries match the codes each entry's
        // negative listener passes to showUserInfo.
        vip.firstItem.style = 1;

        vip.firstItem.pageConfig = config.showConfig.getFirstTabStyle();

        if (config.payConfig.getShowStyle() != null){
            vip.firstItem.theme = config.payConfig.getShowStyle().getTheme();
            vip.firstItem.productParams = config.payConfig.getShowStyle();
        }

        // The positive action resets the pay model that belongs to this entry. loadPage removes
        // this listener for signed-in accounts.
        vip.firstItem.positiveClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                config.payConfig.getShowModel().reset();
            }
        };

        // Default text until fillCardStates replaces it according to membership.
        vip.firstItem.subtitle = "未开通";
        vip.firstItem.payListener = config.payConfig.getShowModel();

        vip.secondItem = new DialogConfig();
        vip.secondItem.style = 3;

        vip.secondItem.pageConfig = config.showConfig.getSecondTabStyle();
        if (config.payConfig.getDownloadStyle() != null) {
            vip.secondItem.theme = config.payConfig.getDownloadStyle().getTheme();
            vip.secondItem.productParams = config.payConfig.getDownloadStyle();
        }

        vip.secondItem.positiveClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                config.payConfig.getDownloadModel().reset();
            }
        };

        vip.secondItem.subtitle = "未开通";
        vip.secondItem.payListener = config.payConfig.getDownloadModel();

        List<VipTabInfo> list = new ArrayList<>();
        list.add(vip);


        VipTabInfo svip = new VipTabInfo();
        svip.alternate = true;
        svip.firstItem = new DialogConfig();
        svip.firstItem.style = 2;
        svip.firstItem.pageConfig = config.showConfig.getThirdTabStyle();
        svip.title = config.showConfig.getThirdTabStyle().getName();
        svip.level = config.showConfig.getThirdTabStyle().getLevel();
        svip.subtitle = config.showConfig.getThirdTabStyle().getBackgroundColor();
        svip.expanded = config.showConfig.getThirdTabStyle().isSelected();
        svip.code = config.showConfig.getTopMarginValue();
        svip.firstItem.theme = config.payConfig.getPayStyle().getTheme();

        svip.firstItem.subtitle = "未开通";
        svip.firstItem.positiveClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                config.payConfig.getPayModel().reset();
            }
        };

        svip.firstItem.payListener = config.payConfig.getPayModel();
        svip.firstItem.productParams = config.payConfig.getPayStyle();


        list.add(svip);

        // Without an account the cards keep their default subtitles and autoDismiss stays false.
        // Only the page listener is asked to refresh.
        if (!hasAccount(mainAccountInfo)) {
            if (pageListener != null) {
                pageListener.refresh();
            }
        } else {
            vip.firstItem.autoDismiss = true;
            vip.secondItem.autoDismiss = true;
            svip.firstItem.autoDismiss = true;



            // loadPage passes false and does its own product-specific query, so each path makes
            // only one membership query.
            if (needRefresh) {
                VipInfo vipInfo = VipFacade.queryVip(false, mainAccountInfo);
                fillCardStates(vipInfo, vip, svip, config);

                if (pageListener != null) {
                    pageListener.bindModel(vipInfo);
                }
            }
        }

        // The negative listeners are set after the account branch, so they apply whether or not an
        // account exists. Each does nothing unless its pay model is currently shown.
        vip.firstItem.negativeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!config.payConfig.getShowModel().isShown())
                    return;
                callback.showUserInfo(1, config.payConfig.getShowModel());
            }
        };

        vip.secondItem.negativeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!config.payConfig.getDownloadModel().isShown())
                    return;
                callback.showUserInfo(3, config.payConfig.getDownloadModel());
            }

        };

        svip.firstItem.negativeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!config.payConfig.getPayModel().isShown())
                    return;
                callback.showUserInfo(2, config.payConfig.getPayModel());
            }
        };

        // The list order is fixed as plain tab then alternate tab. loadPage reads them back by
        // index 0 and 1.
        return list;


    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void loadPage(final VipCenterConfig config) {


        MainAccountInfo mainAccountInfo = AccountInfoProvider.getMainAccount();
        // needRefresh is false, so buildCards queries nothing. The membership lookup below uses
        // the flags instead.
        List<VipTabInfo> list = buildCards(config, mainAccountInfo, false);
        VipTabInfo vip = list.get(0);
        VipTabInfo svip = list.get(1);

        if (hasAccount(mainAccountInfo)) {

            applyBanner(config, mainAccountInfo);
            vip.firstItem.autoDismiss = true;
            // For signed-in accounts the positive listeners set by buildCards are cleared, so
            // tapping no longer resets the pay models.
            vip.firstItem.positiveClickListener = null;
            vip.secondItem.autoDismiss = true;
            vip.secondItem.positiveClickListener = null;
            svip.firstItem.autoDismiss = true;
            svip.firstItem.positiveClickListener = null;

            // With the default flags 6, bit 1 is clear and bit 4 is set. No refresh is requested,
            // privileges are requested, and the privilege packs below are loaded too.
            boolean needRefresh = (flags & 1) > 0;
            boolean needPrivilege = (flags & 4) > 0;
            VipInfo vipInfo = app.vip.info.VipManager.getVipInfoFor(VipManager.getInstance().config.getProductId(), needRefresh, needPrivilege, mainAccountInfo);
            // A null result or a non-success code falls back to the current vip info, which is
            // then sent to the listener and the cards.
            if (vipInfo == null || !VipInfo.isSuccessCode(vipInfo.result)){
                vipInfo = app.vip.info.VipManager.getCurrentVipInfo();
            }
            if (pageListener != null) {
                pageListener.updateModel(vipInfo);
            }
            fillCardStates(vipInfo, vip, svip, config);

        }

        // Cards are shown even without an account, carrying the defaults set by buildCards.
        callback.showCards(list, false);

        // Privilege packs depend only on flag bit 4, not on whether an account exists.
        if ((flags & 4) > 0) {
              List<PrivilegePack> privilegePacks = PrivilegePackQuery.query(VipManager.getInstance().config.getPackConfig(), 0);
              callback.showPrivilegePacks(privilegePacks);
        }
    }

    /**
     * Does nothing when the page info holder, or the PageInfo it returns, is null.
     */
    private void applyBanner(VipCenterConfig config, MainAccountInfo accountInfo) {
        if (config.pageInfo == null) {
            return;
        }
        PageInfo bean = config.pageInfo.get();
        if (bean == null) {
            return;
        }

        callback.setSubtitle(bean.title);
        // imageData is preferred. Otherwise bean.subtitle is treated as an image URL for the
        // avatar.
        if (bean.imageData != null) {
            callback.setAvatar(decodeBitmap(bean.imageData));
        } else if (!TextUtils.isEmpty(bean.subtitle)) {
            Bitmap mBitmap = loadBitmap(bean.subtitle);
            callback.setAvatar(mBitmap);
        }
    }

    /**
     * buf must be non-null. An empty array returns null, and BitmapFactory also returns null for
     * bytes it cannot decode.
     */
    public Bitmap decodeBitmap(byte[] buf) {
        if (buf.length != 0) {
            return BitmapFactory.decodeByteArray(buf, 0, buf.length);
        }
        return null;
    }

    /**
     * Empty or null URLs return null without asking the ImageLoader service.
     */
    public Bitmap loadBitmap(String url) {
        if (TextUtils.isEmpty(url))
            return null;
        Bitmap mBitmap = null;
        mBitmap = ServiceLocator.get(ImageLoader.class).load(Uri.parse(url)).getBitmap();
        return mBitmap;
    }

    private boolean hasAccount(MainAccountInfo accountInfo) {
        if (accountInfo == null) {
            return false;
        }
        // Any one of c or b being non-null, or e being non-empty, counts as an account.
        if (accountInfo.c != null || accountInfo.b != null ||  !TextUtils.isEmpty(accountInfo.e)) {
            return true;
        } else {
            return false;
        }


    }

    /**
     * vipInfo may be null, in which case every subtitle becomes the not-opened text and every flag
     * becomes false. For each tier the order is: an active member shows the expiry date, a
     * non-member with expireTime above 0 shows the expired text, and anything else shows the
     * not-opened text.
     */
    private void fillCardStates(VipInfo vipInfo, VipTabInfo vip, VipTabInfo svip, VipCenterConfig config) {

        boolean isVip = vipInfo != null && vipInfo.memberStatus == 1;
        vip.firstItem.showBanner = isVip;
        if (isVip) {
            vip.firstItem.timeoutMillis = vipInfo.expireTime;
            vip.firstItem.subtitle = formatExpireText(vipInfo.expireTime);
            vip.firstItem.payType = vipInfo.buyAccountType;
            // The buy account type is copied only for active members. Otherwise both entries keep
            // whatever payType they already had.
            svip.firstItem.payType = vipInfo.buyAccountType;

        } else if (vipInfo != null && vipInfo.expireTime > 0) {
            vip.firstItem.subtitle = "已过期";
        } else {
            vip.firstItem.subtitle = "未开通";
        }

        VipPlusInfo plusInfo = null;
        // Only the first entry of vipPlusInfoList is considered. The same applies to sVipInfoList
        // below.
        if (vipInfo != null && vipInfo.vipPlusInfoList != null && vipInfo.vipPlusInfoList.size() > 0){
            plusInfo = vipInfo.vipPlusInfoList.get(0);
        }
        // The plus tier counts as active at memberStatus 2, while the base and svip tiers use 1.
        boolean isPlus = plusInfo != null &&plusInfo.memberStatus == 2;
        // The alternate tab's banner follows base membership, not plus membership.
        svip.firstItem.showBanner =  isVip;
        vip.firstItem.showTitle = isPlus;
        svip.firstItem.showTitle = isPlus;

        if (isPlus) {
            svip.firstItem.timeoutMillis = plusInfo.expireTime;
            svip.firstItem.subtitle = formatExpireText(plusInfo.expireTime);
        } else if (plusInfo != null && plusInfo.expireTime > 0) {
            svip.firstItem.subtitle = "已过期";
        } else {
            svip.firstItem.subtitle = "未开通";
        }


        SVipInfo svipInfo = null;
        if (vipInfo != null && vipInfo.sVipInfoList != null && vipInfo.sVipInfoList.size() > 0){
            svipInfo = vipInfo.sVipInfoList.get(0);
        }

        boolean isSvip = svipInfo != null && svipInfo.memberStatus == 1;
        vip.secondItem.showBanner = isVip;
        vip.secondItem.showTitle = isPlus;
        // The second entry of the plain tab shows its close control only for an active svip. Its
        // banner and title follow base and plus status like the other entries.
        vip.secondItem.showClose = isSvip;
        if (isSvip) {
            vip.secondItem.timeoutMillis = svipInfo.expireTime;
            vip.secondItem.subtitle = formatExpireText(svipInfo.expireTime);
        } else if (svipInfo != null && svipInfo.expireTime > 0) {
            vip.secondItem.subtitle = "已过期";
        } else {
            vip.secondItem.subtitle = "未开通";
        }
    }

}
