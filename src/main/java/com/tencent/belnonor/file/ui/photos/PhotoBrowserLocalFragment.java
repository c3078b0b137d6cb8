/*
 * Full-screen pager that shows the grid's photos and videos one per page, starting at the tapped
 * index. Each page is inflated with its own image or video player, title, back button and
 * checkbox. Toggling the checkbox updates the shared PhotoInfo and posts a PhotoCheckedEvent,
 * which the selection activity handles. Page changes move the selected flag from the old page's
 * photo to the new one, and the host activity forwards pause, resume and destroy to the player of
 * the most recently built video page.
 */
package com.tencent.belnonor.file.ui.photos;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import com.bumptech.glide.request.RequestOptions;

import common.display.StatusBarUtil;
import common.display.StatusBarUtil2;

import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.ui.photos.data.PhotoInfo;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.transfercenter.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * @description 本地图片大图浏览页面;
 */
public class PhotoBrowserLocalFragment extends Fragment {

    /**
     * The list is kept by reference, so checked and selected flags set here change the caller's
     * PhotoInfo objects.
     */
    @SuppressLint("ValidFragment")
    public PhotoBrowserLocalFragment(List<PhotoInfo> photoInfos, int selectedIndex, Context context) {
        this.photos = photoInfos;
        this.initialPosition = selectedIndex;
        this.context = context;
    }

    private Context context;
    private List<PhotoInfo> photos = new ArrayList<>();
    /**
     * With this constructor, photos stays empty and initialPosition stays 0, so the pager has no
     * pages.
     */
    public PhotoBrowserLocalFragment() {
    }

    private NoScrollViewPager viewPager;
    /**
     * Every instantiateItem call overwrites these view fields, so they point at the most recently
     * built page.
     */
    private ImageView photoImageView;
    private TextView titleText;
    private ImageView backButton;
    private CheckBox selectCheckBox;
    private RelativeLayout livePhotoContainer;
    /**
     * Index of the page whose photo carries the selected flag; -1 until onViewCreated runs.
     */
    private int currentPage = -1;
    private int initialPosition;
    private PhotoPagerAdapter pagerAdapter;
    /**
     * Player of the most recently built video page, not necessarily the visible one; cleared when
     * that page is destroyed.
     */
    private VideoPlayer livePhotoPlayer;

    public static PhotoBrowserLocalFragment newInstance(List<PhotoInfo> photoInfos, int selectedIndex, Context context) {
        return new PhotoBrowserLocalFragment(photoInfos, selectedIndex, context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        // onStop undoes these status bar changes, restoring the same defaults the selection
        // activity sets.
        StatusBarUtil.setStatusBarDarkMode(activity, false);
        StatusBarUtil2.setStatusBarColor(activity, getResources().getColor(R.color.photo_browser_status_bar));
        return inflater.inflate(R.layout.fragment_photo_browser_local, container, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = view.findViewById(R.id.photo_browser_view_pager);
        pagerAdapter = new PhotoPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Keeps three pages on each side alive, so destroyItem, and with it stopping a video, only
        // happens for pages farther away.
        viewPager.setOffscreenPageLimit(3);
        // Set before the listener is added, so the starting page gets its selected flag here
        // rather than through onPageSelected; the bounds check skips this for an out-of-range
        // index.
        viewPager.setCurrentItem(initialPosition);
        if (initialPosition < photos.size()) {
            photos.get(initialPosition).setSelected(true);
        }
        currentPage = initialPosition;

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Clearing the old flag before setting the new one leaves only the current page's
                // photo selected.
                if(currentPage !=-1){
                    photos.get(currentPage).setSelected(false);
                    currentPage = position;
                    photos.get(position).setSelected(true);
                }else{
                    currentPage = position;
                    photos.get(position).setSelected(true);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    @Override
    public void onStop() {
        FragmentActivity activity = getActivity();
        StatusBarUtil.setStatusBarDarkMode(activity, true);
        StatusBarUtil2.setStatusBarColor(activity, getResources().getColor(R.color.default_status_bar));
        super.onStop();
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Inflated without a parent; the container.addView call at the end attaches it.
            View itemView = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.item_photo_browser_local, null);

            photoImageView = itemView.findViewById(R.id.photo_browser_image);
            livePhotoContainer = itemView.findViewById(R.id.photo_browser_video_container);
            selectCheckBox = itemView.findViewById(R.id.photo_browser_check_box);
            titleText = itemView.findViewById(R.id.photo_browser_title);
            backButton = itemView.findViewById(R.id.photo_browser_back);
            // Matches the pos + "picture" name the activity passes to addSharedElement, which
            // links the grid thumbnail to this image.
            ViewCompat.setTransitionName(photoImageView, String.valueOf(position) + "picture");
            PhotoInfo photo = photos.get(position);

            if (photo.isVideo()) {
                livePhotoContainer.setVisibility(View.VISIBLE);
                photoImageView.setVisibility(View.GONE);
                // Stored as the page's tag so destroyItem can find and stop this player.
                livePhotoPlayer = new VideoPlayer();
                livePhotoPlayer.loadVideo(livePhotoContainer, photo.getLocalPath(),photo.getDuration());
                itemView.setTag(livePhotoPlayer);
            } else {
                livePhotoContainer.setVisibility(View.GONE);
                photoImageView.setVisibility(View.VISIBLE);
                RequestOptions options = new RequestOptions().centerCrop()
                        .placeholder(R.drawable.photo_placeholder);

                // Loads through the context passed at construction, cropped to fill the view, with
                // a placeholder shown until the image is decoded.
                Glide.with(context)
                        .load(photo.getLocalPath())
                        .apply(options)
                        .into(photoImageView);
            }

            selectCheckBox.setChecked(photo.isChecked());
            selectCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the shared flag first, then notifies the activity, whose subscriber
                    // updates the grid and the upload count.
                    photo.setChecked(!photo.isChecked());
                    EventBus.getDefault().post(new PhotoCheckedEvent(photo));
                }
            });

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pops the transaction the activity added to the back stack, which closes this
                    // browser.
                    if (getFragmentManager() != null) {
                        getFragmentManager().popBackStack();
                    }
                }
            });
            titleText.setText(photo.getDisplayName());
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only video pages carry a tag, so image pages are simply removed.
            Object player = ((View) object).getTag();
            if (player instanceof VideoPlayer) {
                ((VideoPlayer) player).pause();
                ((VideoPlayer) player).cancelProgressUpdates();
                // Clearing the reference stops pausePlayer and resumePlayer from acting on a
                // removed page.
                if (player == livePhotoPlayer) {
                    livePhotoPlayer = null;
                }
            }
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // instantiateItem returns the page view itself as the page's key.
            return view == o;
        }
    }

    /**
     * Called from the activity's onPause, as resumePlayer is from its onResume.
     */
    public void pausePlayer() {
        if (livePhotoPlayer != null) {
            livePhotoPlayer.pause();
        }
    }

    public void resumePlayer() {
        if (livePhotoPlayer != null) {
            livePhotoPlayer.resume();
        }
    }

    /**
     * Called from the activity's onDestroy; stops progress updates of the tracked player.
     */
    public void releaseResources() {
        super.onDestroy();
        if (livePhotoPlayer != null) {
            livePhotoPlayer.cancelProgressUpdates();
        }
    }

}
