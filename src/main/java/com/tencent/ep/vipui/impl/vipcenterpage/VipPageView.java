/*
 * The contract for the VIP page UI: it receives tab card data, user info with a placeholder avatar
 * resource and a presenter, the avatar bitmap, the subtitle and privilege packs.
 */
package com.tencent.ep.vipui.impl.vipcenterpage;

import android.graphics.Bitmap;

import app.view.Presenter;
import com.tencent.ep.vip.api.privilegenew.PrivilegePack;

import java.util.List;

public interface VipPageView {
    void showCards(List<VipTabInfo> data, boolean isRefreshActive);

    void showUserInfo(int avatarPlaceHolderResId, Presenter presenter);

    void setAvatar(Bitmap bitmap);

    void setSubtitle(String subTitle);

    void showPrivilegePacks(List<PrivilegePack> privilegePacks);
}
