/*
 * Shows seven conversion entry views and a banner, and each of them reports a usage count and then
 * opens FileConversionIntroduceActivity with a conversion type number. One shared click listener
 * maps each entry id to the type matching its id suffix. The three banner items reuse types 0, 3
 * and 2. The fragment also subscribes on EventBus to ScanFinishedEvent to mark the local file scan
 * as done in the shared LocalFileScanState singleton, and it clears that flag when destroyed.
 * startBanner and stopBanner let the host drive banner scrolling.
 */
package com.tencent.qqpim.file.ui.fileconversion;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qqpim.file.R;
import com.tencent.qqpim.file.ui.banner.LocalBannerViewV2;
import com.tencent.belnonor.file.ui.fileconversion.fileintroducemainpage.FileConversionIntroduceActivity;
import com.tencent.wscl.wslib.platform.Logger;

import model.ScanFinishedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.report2.SoftUseUploadController;

public class FileConversionFragment extends Fragment {

    private static final String LOG_TAG = FileConversionFragment.class.getSimpleName();

    private LocalBannerViewV2 bannerView;

    /**
     * Shared by all seven entries, so a new entry needs both a branch here and a
     * setOnClickListener call in onCreateView; an id with no branch does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.conversion_entry_type_1) {
                // Each branch reports its own count id before jumping, and the type passed equals
                // the id's suffix, e.g. conversion_entry_type_1 opens type 1.
                SoftUseUploadController.reportCount(36872, false);
                FileConversionIntroduceActivity.jump(getActivity(), 1);
            } else if (v.getId() == R.id.conversion_entry_type_0) {
                SoftUseUploadController.reportCount(36870, false);
                FileConversionIntroduceActivity.jump(getActivity(), 0);
            } else if (v.getId() == R.id.conversion_entry_type_3) {
                SoftUseUploadController.reportCount(36873, false);
                FileConversionIntroduceActivity.jump(getActivity(), 3);
            } else if (v.getId() == R.id.conversion_entry_type_2) {
                SoftUseUploadController.reportCount(36871, false);
                FileConversionIntroduceActivity.jump(getActivity(), 2);
            } else if (v.getId() == R.id.conversion_entry_type_6) {
                SoftUseUploadController.reportCount(36875, false);
                FileConversionIntroduceActivity.jump(getActivity(), 6);
            } else if (v.getId() == R.id.conversion_entry_type_5) {
                SoftUseUploadController.reportCount(36876, false);
                FileConversionIntroduceActivity.jump(getActivity(), 5);
            } else if (v.getId() == R.id.conversion_entry_type_4) {
                SoftUseUploadController.reportCount(36874, false);
                FileConversionIntroduceActivity.jump(getActivity(), 4);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_file_conversion, container, false);
        root.findViewById(R.id.conversion_entry_type_1).setOnClickListener(clickListener);
        root.findViewById(R.id.conversion_entry_type_0).setOnClickListener(clickListener);
        root.findViewById(R.id.conversion_entry_type_3).setOnClickListener(clickListener);
        root.findViewById(R.id.conversion_entry_type_2).setOnClickListener(clickListener);
        root.findViewById(R.id.conversion_entry_type_6).setOnClickListener(clickListener);
        root.findViewById(R.id.conversion_entry_type_5).setOnClickListener(clickListener);
        root.findViewById(R.id.conversion_entry_type_4).setOnClickListener(clickListener);
        // The cast requires conversion_banner in the layout to be a LocalBannerViewV2. The field
        // is kept for onResume and the scroll controls.
        bannerView = (LocalBannerViewV2) root.findViewById(R.id.conversion_banner);
        bannerView.setItemClickListener(new LocalBannerViewV2.BannerItemClickListener() {
            @Override
            public void onClick(int index) {
                Log.i("FileTabTest", "onClick: " + index);
                // Banner positions do not map one-to-one to types: index 1 opens type 3, while 0
                // and 2 open the same-numbered types. Any other index reports nothing and opens
                // nothing.
                switch (index) {
                    case 0: {
                        SoftUseUploadController.reportCount(36924, false);
                        FileConversionIntroduceActivity.jump(getActivity(), 0);
                        break;
                    }
                    case 1: {
                        SoftUseUploadController.reportCount(36925, false);
                        FileConversionIntroduceActivity.jump(getActivity(), 3);
                        break;
                    }
                    case 2: {
                        SoftUseUploadController.reportCount(36926, false);
                        FileConversionIntroduceActivity.jump(getActivity(), 2);
                        break;
                    }
                }
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The guard is needed because EventBus throws when the same subscriber registers twice,
        // which can happen if the view is recreated while this fragment instance lives on.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("PDFTag", "onResume: ");
        // bannerView is null until onCreateView has run; setReport is called again on every
        // resume.
        if (bannerView != null) {
            bannerView.setReport();
        }
    }

    /**
     * Called by the host and does nothing until the view has been inflated.
     */
    public void startBanner() {
        if (bannerView != null) {
            bannerView.startScroll();
        }
    }

    public void stopBanner() {
        if (bannerView != null) {
            bannerView.stopScroll();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering is required, or EventBus keeps a reference to the destroyed fragment. The
        // shared flag is then cleared, so the scan counts as not done until a new
        // ScanFinishedEvent arrives.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        LocalFileScanState.getInstance().setScanSuccess(false);
        super.onDestroy();
    }

    /**
     * MAIN mode delivers the event on the UI thread whatever thread posted it. The handler only
     * records success in the shared scan state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScanFinishedEvent e) {
        Logger.i(LOG_TAG, "LocalFileScanSuccessEvent");
        LocalFileScanState.getInstance().setScanSuccess(true);
    }
}
