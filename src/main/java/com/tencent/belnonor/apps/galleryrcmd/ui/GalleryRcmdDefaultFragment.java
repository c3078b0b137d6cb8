/*
 * Chooses between the installed and not-installed blocks of its layout by checking whether the
 * gallery package is present. Only in the not-installed case does it load a remote image into the
 * default image view with ImageLoader.
 */
package com.tencent.belnonor.apps.galleryrcmd.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.tencent.belnonor.R;

import app.util4.ImageLoader;
import app.pridano.SoftwareUtils;

public class GalleryRcmdDefaultFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_gallery_rcmd_default, container, false);
        // The install check runs once, when the view is created. It uses the same package string
        // as GalleryRcmdActivity.GALLERY_PKG, so the visible block can go stale until the view is
        // rebuilt.
        if (SoftwareUtils.isPackageInstalled(getContext(), "com.tencent.gallerymanager")) {
            parent.findViewById(R.id.gallery_installed).setVisibility(View.VISIBLE);
            parent.findViewById(R.id.gallery_not_installed).setVisibility(View.GONE);
        } else {
            parent.findViewById(R.id.gallery_installed).setVisibility(View.GONE);
            parent.findViewById(R.id.gallery_not_installed).setVisibility(View.VISIBLE);
            String url = "https://cdn.example/Android/pic/gp/gallery_rcmd_default_not_installed.jpg";
            ImageLoader.loadIntoImageView((ImageView) parent.findViewById(R.id.gallery_default_img), url);
        }
        return parent;
    }
}
