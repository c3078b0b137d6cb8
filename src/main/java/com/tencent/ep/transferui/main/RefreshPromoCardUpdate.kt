/*
 * Shows the promo card with the formatted size and reports an entrance event when totalSize is
 * positive. A zero or negative size hides the card.
 */
package com.tencent.ep.transferui.main

import android.view.View
import com.tencent.ep.transfer.report.TransferReport

/** 按待清理总大小更新推广卡片：大于 0 时显示并上报，否则隐藏。 */
internal fun DataBackupView.refreshPromoCardUpdate(totalSize: Long) {
    if (totalSize > 0) {
        cleanupSizeText.setText(formatReleaseSize(totalSize))
        promoCard.setVisibility(View.VISIBLE)
        TransferReport.report("tf_free_space_entrance")
    } else {
        promoCard.setVisibility(View.GONE)
    }
}
