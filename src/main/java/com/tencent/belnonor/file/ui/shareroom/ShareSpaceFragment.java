/*
 * Hosts a Flutter page for the shared space inside a child fragment and counts the screen's
 * exposure. Exposure is reported only once the view is inflated into rootView and the fragment is
 * marked visible; both are checked on view creation and on every visibility-hint change. Each
 * onStart adds a new-engine Flutter fragment, loaded from a configured URL, to the
 * flutter_container view.
 */
package com.tencent.belnonor.file.ui.shareroom;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.idlefish.flutterboost.containers.FlutterFragment;
import com.tencent.belnonor.file.R;

import app.service.ServiceRegistry;

import app.share2.ShareSpaceConfigProvider;

import app.report2.SoftUseUploadController;

public class ShareSpaceFragment extends Fragment {

    View rootView ;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_share_space, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reportExposure();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        reportExposure();
    }

    /**
     * Both checks matter: a visibility hint set before onCreateView finds rootView null, so
     * nothing is reported until onViewCreated runs.
     */
    private void reportExposure(){
        if(rootView != null && getUserVisibleHint()){
            SoftUseUploadController.reportCount(38169, false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        initFlutterFragment();
    }

    private void initFlutterFragment() {
        final String url = ServiceRegistry.getInstance().getService(ShareSpaceConfigProvider.class).getJumpShareSpaceConfig();
        Log.i("FlutterModule"," fragment initUI: ");
        FlutterFragment flutterFragment =
                new FlutterFragment.NewEngineFragmentBuilder()
                        .url(url)
                        .build();
        // Unlike commit, commitAllowingStateLoss does not throw if instance state was already
        // saved, so the add still goes through.
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.flutter_container, flutterFragment)
                .show(flutterFragment)
                .commitAllowingStateLoss();
    }

}
