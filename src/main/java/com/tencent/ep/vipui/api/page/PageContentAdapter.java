/*
 * Contract for content that is bound to a VipInfo, updated with one, and refreshed.
 */
package com.tencent.ep.vipui.api.page;

import app.vip.info.VipInfo;

public interface PageContentAdapter {

    void bindModel(VipInfo vipInfo);
    void updateModel(VipInfo vipInfo);
    void refresh();

}
