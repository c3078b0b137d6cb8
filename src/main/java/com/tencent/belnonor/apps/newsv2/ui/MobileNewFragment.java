/*
 * Embeds a Flutter page, opened through FlutterBoost with the url "mobileNews/main", and ties
 * usage reporting to the fragment's lifecycle. onCreateView inflates the layout and adds a
 * new-engine FlutterFragment as a child. onResume reports counters, flushes uploads and starts the
 * TaskScheduler. It also wakes, on a background thread, whatever waits on LockHelper.flutterLock
 * and sets LockHelper.isLoaded. onPause and onDestroyView flush uploads and start the scheduler
 * again.
 */
package com.tencent.belnonor.apps.newsv2.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import executor.BackgroundExecutor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.bridge.TaskScheduler;

import app.report2.SoftUseUploadController;

import com.idlefish.flutterboost.containers.FlutterFragment;
import com.tencent.belnonor.R;
import com.tencent.belnonor.flutter.service.news.LockHelper;
import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;

public class MobileNewFragment extends Fragment implements View.OnClickListener {

    private FrameLayout flutterContainer;
    private ImageView loadingView;

    @Override
    public void onResume() {
        super.onResume();
        Log.i( "MobileNewFragment", "onResume: ");
        // Both counters are reported on every resume, not only the first.
        SoftUseUploadController.reportCount(33385,false);
        SoftUseUploadController.reportCount(37202,false);
        SoftUseUploadManager.uploadImmediately();
        TaskScheduler.getInstance().start();
        IxreRixTimer.startRecord();
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // isLoaded is written while flutterLock is held, so code that reads it under the
                // same lock sees it together with the notification.
                synchronized (LockHelper.flutterLock) {
                    Log.i( "LockHelper", "notifyAll: ");
                    // wake up everyone waiting for the Flutter page and mark it as loaded
                    LockHelper.flutterLock.notifyAll();
                    LockHelper.isLoaded = true;
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i( "MobileNewFragment", "onPause: ");
        SoftUseUploadManager.uploadImmediately();
        TaskScheduler.getInstance().start();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, layout params declared on the root of fragment_mobile_news are not
        // applied from any container.
        View view = inflater.inflate(R.layout.fragment_mobile_news, null);
        flutterContainer = view.findViewById(R.id.flutter_container);
        loadingView = view.findViewById(R.id.iv_flutter_loading);
        initFlutter();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SoftUseUploadManager.uploadImmediately();
        TaskScheduler.getInstance().start();
    }

    private void initFlutter() {
        Log.i("FlutterModule", " fragment initUI: ");
        FlutterFragment flutterFragment = new FlutterFragment.NewEngineFragmentBuilder().url("mobileNews/main").build();

        // commitAllowingStateLoss lets the child transaction run even after state was saved; if
        // that happens, the transaction can be lost when state is restored.
        getChildFragmentManager().beginTransaction().add(R.id.flutter_container, flutterFragment).show(flutterFragment).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {

    }
}
