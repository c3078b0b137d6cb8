/*
 * Opens the shared-space Flutter screen by adding a new-engine FlutterFragment for the
 * shareSpace/home route into a given container.
 */
package com.tencent.flutter_core;

import flutterconfig.ShareSpaceNavigator;

import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.idlefish.flutterboost.containers.FlutterFragment;

public class FlutterConfigServiceImpl implements ShareSpaceNavigator {
    @Override
    public void jumpShareSpaceFragment(int initUI, FragmentManager fm) {
        Log.i("FlutterModule", " fragment initUI: ");
        FlutterFragment fragment = new FlutterFragment.NewEngineFragmentBuilder().url("shareSpace/home").build();
        // initUI is used as the container view id; commitAllowingStateLoss lets the add go through
        // even after the activity has saved its state.
        fm.beginTransaction().add(initUI, fragment).show(fragment).commitAllowingStateLoss();
    }
}
