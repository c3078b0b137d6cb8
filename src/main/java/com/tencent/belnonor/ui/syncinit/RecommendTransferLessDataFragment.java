/*
 * Shows the smaller-data variant of the transfer step, estimating from free external storage how
 * many images, wx items and songs would fit, and wires both buttons to the base class's shared
 * clickListener.
 */
package com.tencent.belnonor.ui.syncinit;

import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tencent.belnonor.R;

import app.report2.SoftUseUploadController;

public class RecommendTransferLessDataFragment extends RecommendTransferDataBaseFragment {

    private static final String LOG_TAG = "RecommendTransferLessDataFragment";

    /**
     * Sets the HTML title and step texts, fills the three estimate rows, and hands both buttons to
     * the base class listener, which does all click handling.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_syncinit_rcm_transfer_less_data, container, false);

        TextView titleView = root.findViewById(R.id.desc);
        titleView.setText(Html.fromHtml(getString(R.string.syncinit_transfer_moredata)));

        TextView digitView = root.findViewById(R.id.title);
        digitView.setText(Html.fromHtml(getString(R.string.syncinit_third_step)));

        // Free space in bytes; when storage is not mounted this is 0 and every row shows 0.
        long size = getAvailableStorageSize();

        // Divides by 5 MiB per image, 2 MiB per wx item and 10 MiB per song; with 12 GiB free
        // (12288 MiB) that gives 2457, 6144 and 1228, shown as "2457", "6144" and "100+".
        int imgNum = (int) (size / (5 * 1024 * 1024));
        int wxpNum = (int) (size / (2 * 1024 * 1024));
        int mscNum = (int) (size / (10 * 1024 * 1024));

        // Each count above its cap (5000, 10000, 100) is shown as the cap with a plus sign.
        if (imgNum > 5000) {
            ((TextView) root.findViewById(R.id.img_num)).setText(getString(R.string.syncinit_less_img_num, "5000+"));
        } else {
            ((TextView) root.findViewById(R.id.img_num)).setText(getString(R.string.syncinit_less_img_num, imgNum + ""));
        }

        if (wxpNum > 10000) {
            ((TextView) root.findViewById(R.id.wx_num)).setText(getString(R.string.syncinit_less_wx_num, "10000+"));
        } else {
            ((TextView) root.findViewById(R.id.wx_num)).setText(getString(R.string.syncinit_less_wx_num, String.valueOf(wxpNum)));
        }

        if (mscNum > 100) {
            ((TextView) root.findViewById(R.id.music_num)).setText(getString(R.string.syncinit_less_music_num, "100+"));
        } else {
            ((TextView) root.findViewById(R.id.music_num)).setText(getString(R.string.syncinit_less_music_num, String.valueOf(mscNum)));
        }

        View downloadView = root.findViewById(R.id.button_syncinit_rcm_tranfer_more_data_downlaod);
        downloadView.setOnClickListener(clickListener);
        View nextBtn = root.findViewById(R.id.button_syncinit_rcm_tranfer_more_data_next);
        nextBtn.setOnClickListener(clickListener);
        return root;
    }


    /**
     * Reports two counters once the activity exists; the second is also reported by the more-data
     * screen, the first only here.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SoftUseUploadController.reportCount(36430, false);
        SoftUseUploadController.reportCount(36435, false);
    }

    /**
     * 获取存储卡剩余的存储空间
     *
     * @return 剩余字节数，未挂载或出错时为 0
     */
    private long getAvailableStorageSize() {
        long availableSize = 0;
        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            try {
                int block;
                long length;
                // Free bytes are block size times available block count; the int block size is
                // widened to long in the multiplication.
                StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
                block = sf.getBlockSize();
                length = sf.getAvailableBlocks();
                availableSize = block * length;
            } catch (Throwable e) {
                // Any error is printed and leaves availableSize at 0.
                e.printStackTrace();
            }
        }
        return availableSize;
    }

}
