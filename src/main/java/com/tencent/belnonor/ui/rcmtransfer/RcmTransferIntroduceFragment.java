/*
 * Shows the introduce page, which the activity uses when at most four image and video paths were
 * passed. It holds download controls, wired to fields and a listener inherited from the download
 * base fragment, plus details of the transfer app. Those details come from a guid lookup followed
 * by a recommend-list request for the transfer package. The first result's version, developer name
 * and permissions link are then applied on the main thread. onActivityCreated reports counters and
 * refreshes the download button once the views are bound.
 */
package com.tencent.belnonor.ui.rcmtransfer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.obterel.protocol.ObterelProtocolManager;
import com.tencent.belnonor.common.privacy.PrivacyUrls;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;

import java.util.ArrayList;
import java.util.List;

import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;

import app.util4.MainThread2;

import app.report2.SoftUseUploadController;

public class RcmTransferIntroduceFragment extends RcmTransferDownloadBaseFragment {

    public RcmTransferIntroduceFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Same download wiring as the data page, but without the media sections.
        View view = inflater.inflate(R.layout.layout_datafragment_rcm_transfer_less_data, container, false);
        view.findViewById(R.id.rcm_transfer_download).setOnClickListener(clickListener);
        view.findViewById(R.id.rcm_transfer_downloadbutton).setOnClickListener(clickListener);
        progressBar = view.findViewById(R.id.rcm_transfer_progressBar);
        statusText = view.findViewById(R.id.rcm_transfer_progress_tv);
        actionButton = view.findViewById(R.id.rcm_transfer_downloadbutton);
        bindAppInfo(view);
        return view;
    }

    /**
     * The privacy link opens the transfer package's privacy URL in a JavaScript-enabled web view
     * at once. The other three views wait for the network reply; a null or empty reply leaves them
     * as laid out, with no permissions listener.
     */
    private void bindAppInfo(View view) {
        view.findViewById(R.id.app_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("url", PrivacyUrls.getPrivacyUrl("com.tencent.transfer"));
                bundle.putBoolean("jsenabled", true);
                BelnoNorWebViewActivity.jumpToMe(getContext(), bundle);
            }
        });
        final TextView appInfoVersion = view.findViewById(R.id.app_info_version);
        final TextView appInfoManu = view.findViewById(R.id.app_info_manu);
        final TextView appInfoPermissions = view.findViewById(R.id.app_info_permissions);
        SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
            @Override
            public void onGuid(String guid) {
                List<String> packageList = new ArrayList<>();
                packageList.add("com.tencent.transfer");
                // The request needs the guid, so it is made inside the callback rather than before
                // it.
                final List<RcmAppInfo> packageInfoList =  ObterelProtocolManager.requestRecommendList(packageList, guid);
                if (packageInfoList == null || packageInfoList.isEmpty()) {
                    return;
                }
                RcmAppInfo info = packageInfoList.get(0);
                final String versionName = info.versionName;
                final String developerName = info.developerName;
                // Posted to the main thread so views are only touched there, whichever thread
                // called onGuid.
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        appInfoVersion.setText("版本号" + versionName);
                        appInfoManu.setText(developerName);
                        appInfoPermissions.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Bundle bundle = new Bundle();
                                // The permissions link opens the returned info's categoryName as
                                // the web view url.
                                bundle.putString("url", info.categoryName);
                                bundle.putBoolean("jsenabled", true);
                                BelnoNorWebViewActivity.jumpToMe(getActivity(), bundle);
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SoftUseUploadController.reportCount(36456, false);
        SoftUseUploadController.reportCount(36460, false);
        // Runs after onCreateView has assigned the inherited progress and button fields.
        refreshButtonState();
    }
}
