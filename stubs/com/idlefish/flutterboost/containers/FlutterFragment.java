// Stand-in for com.idlefish.flutterboost.containers.FlutterFragment of Flutter Boost (not served
// by any registry): the fragment container of a Flutter page; with no Dart side it shows the
// splash screen given by provideSplashScreen(), or an empty view.
package com.idlefish.flutterboost.containers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import io.flutter.embedding.android.SplashScreen;

public class FlutterFragment extends Fragment {

    public static final String ARG_URL = "url";

    public SplashScreen provideSplashScreen() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SplashScreen splashScreen = provideSplashScreen();
        if (splashScreen != null) {
            return splashScreen.createSplashView(requireContext(), savedInstanceState);
        }
        return new FrameLayout(requireContext());
    }

    public static class NewEngineFragmentBuilder {
        private String url = "";

        public NewEngineFragmentBuilder url(String url) {
            this.url = url;
            return this;
        }

        public FlutterFragment build() {
            FlutterFragment fragment = new FlutterFragment();
            Bundle args = new Bundle();
            args.putString(ARG_URL, url);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
