/*
 * Shows a detail install page for one package: a looping, auto-scrolling carousel of
 * InstallItemInfo cards taken from the launch intent, a dot indicator under it, and the download
 * button, progress bar and progress text held in inherited fields. initData builds everything in a
 * set order: content view, top bar, privacy link and async info lookup, download controls, then
 * pages and dots, then the pager. With more than one card, the pager holds two extra mirror pages
 * at its ends. The page listener keeps the selected dot and the jump off a mirror page in step.
 */
package com.tencent.belnonor.ui.synccontact;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.newsv2.ui.components.NewsScrollViewPager;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.obterel.protocol.ObterelProtocolManager;
import com.tencent.belnonor.common.privacy.PrivacyUrls;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.wscl.wslib.platform.StringUtil;

import common.display.ScreenUtil;
import common.display.StatusBarUtil2;
import app.AppContext;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;

import java.util.ArrayList;
import java.util.List;

public class AppDetailInstallActivity extends AppInstallBaseActivity {

    private NewsScrollViewPager viewPager;
    /**
     * Cards to show; initData replaces this with the intent's list, or with an empty list when the
     * intent carries none.
     */
    private ArrayList<InstallItemInfo> infoItems = new ArrayList<>();
    private InstallPagerAdapter pagerAdapter;
    private LinearLayout pointGroup;
    /**
     * Index of the enabled dot in pointGroup, from 0 to infoItems.size()-1; onPageSelected
     * disables it before enabling the new one.
     */
    private int currentPoint = 0;
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {
            // Page i maps to dot i-1, and pages 0 and size+1 mirror the last and first card. With
            // 3 cards (pages 0 to 4), selecting page 4 enables dot 0 and jumps to page 1,
            // selecting page 0 enables dot 2 and jumps to page 3, and selecting page 2 enables dot
            // 1 and stays.
            pointGroup.getChildAt(currentPoint).setEnabled(false);
            // The default target of page 1 is only kept for the trailing mirror page.
            int currentPosition = 1;
            if (i == 0) {
                currentPosition = infoItems.size();
                pointGroup.getChildAt(infoItems.size() - 1).setEnabled(true);
                currentPoint = infoItems.size() - 1;
            } else if (i == infoItems.size() + 1) {
                currentPoint = 0;
                pointGroup.getChildAt(0).setEnabled(true);
            } else {
                currentPosition = i;
                pointGroup.getChildAt(i - 1).setEnabled(true);
                currentPoint = i - 1;
            }
            // The jump is not animated, so the swap from a mirror page to its real twin is not
            // seen; on real pages currentPosition equals i and nothing moves.
            if (i != currentPosition) {
                viewPager.setCurrentItem(currentPosition, false);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    @Override
    protected void initData() {
        super.initData();
        infoItems = getIntent().getParcelableArrayListExtra(AppInstallBaseActivity.EXTRA_MESSAGE_LIST);
        if (infoItems == null) {
            infoItems = new ArrayList<>();
        }
        // The content view must be set before readJumpFromIntent and startInstall, because both
        // look up views in this layout.
        setContentView(R.layout.app_install_detail_layout);
        readJumpFromIntent();
        startInstall();
        progressBar = (ProgressBar) findViewById(R.id.app_install_progressBar);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setOnClickListener(this);
        progressText = (TextView) findViewById(R.id.app_install_progress_tv);
        progressText.setVisibility(View.INVISIBLE);
        actionButton = (Button) findViewById(R.id.app_install_downloadbutton);
        actionButton.setOnClickListener(this);
        actionButton.setVisibility(View.VISIBLE);
        updateButtonState();
        pointGroup = (LinearLayout) findViewById(R.id.banner_point_group);
        // One page when there is at most one card, otherwise the cards plus two mirror pages, so 3
        // cards give 5 pages.
        int viewNumber = 1;
        if (infoItems.size() > 1) {
            viewNumber = infoItems.size() + 2;
        }
        List<View> views = new ArrayList<>();
        // The image width is the screen width minus 47dp on each side, and the height keeps a
        // 530:600 width-to-height ratio; on a 1080 px screen at density 3, imgW is 1080 - 282 =
        // 798 and the height is (int)(798*600/530.0) = 903.
        int imgW = AppContext.context.getResources().getDisplayMetrics().widthPixels - ScreenUtil.dpToPx(47.0F) * 2;
        for (int i = 0; i < viewNumber; i++) {
            View v = LayoutInflater.from(this).inflate(R.layout.app_install_item, null, false);
            ViewGroup.LayoutParams layoutParams = v.findViewById(R.id.img).getLayoutParams();
            layoutParams.height = (int) (imgW * 600 / 530.0);
            v.findViewById(R.id.img).setLayoutParams(layoutParams);
            views.add(v);
        }
        // One 5dp dot with a 4dp left margin per card, all disabled at first; onPageSelected
        // enables the one matching the shown card.
        for (int i = 0; i < infoItems.size(); i++) {
            View point = new View(this);
            point.setBackgroundResource(R.drawable.app_install_indicator_background);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtil.dpToPx(5.0F), ScreenUtil.dpToPx(5.0F));
            layoutParams.leftMargin = ScreenUtil.dpToPx(4.0F);
            point.setLayoutParams(layoutParams);
            point.setEnabled(false);
            pointGroup.addView(point);
        }
        // A single card hides the dots but keeps their space, because INVISIBLE views still take
        // up layout room.
        if (infoItems.size() == 1) {
            pointGroup.setVisibility(View.INVISIBLE);
        }
        viewPager = (NewsScrollViewPager) findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setClipToPadding(false);
        pagerAdapter = new InstallPagerAdapter(this, views, infoItems);
        pagerAdapter.notifyDataSetChanged();
        viewPager.setAdapter(pagerAdapter);
        // Starts on page 1, the first real card, so the leading mirror page sits to its left.
        viewPager.setCurrentItem(1, false);
        viewPager.startAutoScroll();
    }

    private void startInstall() {
        // The privacy link opens a JavaScript-enabled web view at the privacy URL for the
        // inherited packageName.
        findViewById(R.id.app_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("url", PrivacyUrls.getPrivacyUrl(packageName));
                b.putBoolean("jsenabled", true);
                BelnoNorWebViewActivity.jumpToMe(AppDetailInstallActivity.this, b);
            }
        });

        final TextView versionView = (TextView) findViewById(R.id.app_info_version);
        final TextView manuView = (TextView) findViewById(R.id.app_info_manu);
        final TextView permissionsView = (TextView) findViewById(R.id.app_info_permissions);
        // Fetches the guid asynchronously, then asks ObterelProtocolManager for data on this one
        // package; a null or empty reply leaves the version, manu and permissions views as the
        // layout set them.
        SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
            @Override
            public void onGuid(String guid) {
                List<String> packages = new ArrayList<>();
                packages.add(packageName);
                List<RcmAppInfo> appInfoList = ObterelProtocolManager.requestRecommendList(packages, guid);
                if (appInfoList == null || appInfoList.isEmpty()) {
                    return;
                }
                final RcmAppInfo info = appInfoList.get(0);
                final String versionName = info.versionName;
                final String iconUrl = info.iconUrl;
                // View changes go through runOnUiThread so they run on the UI thread, whatever
                // thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        versionView.setText("版本号" + versionName);
                        // A blank iconUrl leaves manuView's existing text in place.
                        if (!StringUtil.isBlank(iconUrl)) {
                            manuView.setText(iconUrl);
                        }
                        // The permissions link only becomes clickable once a reply arrives, and it
                        // opens the record's categoryName as the web view url.
                        permissionsView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle b = new Bundle();
                                b.putString("url", info.categoryName);
                                b.putBoolean("jsenabled", true);
                                BelnoNorWebViewActivity.jumpToMe(AppDetailInstallActivity.this, b);
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void readJumpFromIntent() {
        // This override reads nothing from the intent; it styles the top bar with the inherited
        // title, a back image and the detail colours.
        topbar = (AndroidLTopbar) findViewById(R.id.app_install_topbar);
        topbar.setTitleText(title, R.color.app_install_detail_title);
        topbar.setLeftImageView(true, this, R.drawable.news_web_back);
        topbar.setBackgroundResource(R.color.app_install_detail_bg);
    }

    @Override
    protected void applyStatusBarColor() {
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.pimui_common_status_bar));
    }

    /**
     * The paused, retry and progress text colours are all white on this page.
     */
    @Override
    protected int getPausedTextColor() {
        return getResources().getColor(R.color.white);
    }

    @Override
    protected int getRetryTextColor() {
        return getResources().getColor(R.color.white);
    }

    @Override
    protected int getProgressTextColor() {
        return getResources().getColor(R.color.white);
    }

}
