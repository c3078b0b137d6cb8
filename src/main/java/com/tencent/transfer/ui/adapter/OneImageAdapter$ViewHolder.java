package com.tencent.transfer.ui.adapter;

import android.widget.RelativeLayout;

import com.tencent.transfer.ui.component.OneImageView;

/**
 * Row subviews for the single-image adapter. Exactly one of the checked and unchecked overlays is
 * visible at a time.
 */
final class OneImageAdapter$ViewHolder {
    OneImageView     imageView;
    RelativeLayout layout;
    RelativeLayout checkImageView;
    RelativeLayout unCheckImageView;
    final OneImageAdapter adapter;

    /**
     * INVISIBLE rather than GONE keeps the hidden overlay's space, so the row layout does not
     * shift.
     */
    void setIsCheck(boolean flag) {
        if (flag) {
            checkImageView.setVisibility(android.view.View.VISIBLE);
            unCheckImageView.setVisibility(android.view.View.INVISIBLE);
        } else {
            checkImageView.setVisibility(android.view.View.INVISIBLE);
            unCheckImageView.setVisibility(android.view.View.VISIBLE);
        }
    }

    OneImageAdapter$ViewHolder(OneImageAdapter oneimageadapter) {
        adapter = oneimageadapter;
    }
}
