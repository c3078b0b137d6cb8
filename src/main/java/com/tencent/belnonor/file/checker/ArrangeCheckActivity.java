/*
 * Shows a running file check. After a permission guide, it starts the scan tasks and plays a
 * looping animation. Scan events of six kinds then arrive on the main thread through EventBus and
 * become rows in a RecyclerView. A row is added when a group starts scanning, and the newest row
 * takes the group's result; a rubbish-file result ends the page, which stops the animation, opens
 * ArrangeResultActivity with its own extras and then finishes itself.
 */
package com.tencent.belnonor.file.checker;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.share.PermissionGuide2;
import app.util4.CollectionUtils;
import app.util4.MainThread2;
import app.util4.ToastHelper;
import app.report2.SoftUseUploadController;
import common.display.StatusBarUtil;
import file.TextStyler;
import filecheck.ScanTasks;
import scanevent.ApkScanEvent;
import scanevent.ExpiredFileScanEvent;
import scanevent.GeneralScanEvent;
import scanevent.ImportantFileScanEvent;
import scanevent.LargeFileScanEvent;
import scanevent.RubbishFileScanEvent;

import uilib.doraemon.BitmapFetcher;
import uilib.doraemon.CompositionFactory;
import uilib.doraemon.DoraemonAnimationView;
import uilib.doraemon.ImageAsset;

import com.tencent.belnonor.file.R;

public class ArrangeCheckActivity extends Activity {
    /**
     * Decoded animation images keyed by asset id. They are kept for the activity's life, so each
     * asset is decoded at most once after a successful load.
     */
    private HashMap<String, Bitmap> bitmapCache=new HashMap<>();
    private RecyclerView recyclerView = null;
    private HealthStatusAdapter adapter;
    private DoraemonAnimationView animationView;
    private CompositionFactory composition;
    private RelativeLayout contentLayout;
    private TextView titleView;
    private ImageView backButton;

    /**
     * Starts the page without extras, so nothing is reported in onCreate and nothing is forwarded
     * to the result page.
     */
    public static void jumpToMe(Context context) {
        Intent intent = new Intent(context, ArrangeCheckActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each id in the optional ids_to_report extra is reported once as a count; a missing or
        // empty list reports nothing.
        ArrayList<Integer> report2 = getIntent().getIntegerArrayListExtra("ids_to_report");
        if (!CollectionUtils.isCollectionEmpty(report2)) {
            for (Integer id : report2) {
                SoftUseUploadController.reportCount(id, false);
            }
        }
        StatusBarUtil.setStatusBarDarkMode(this, true);
        setContentView(R.layout.activity_arrange_check);

        // Registration happens before the permission guide, and scans start only from its
        // callbacks, so no early scan event can be missed.
        EventBus.getDefault().register(this);

        PermissionGuide2.checkPermission(this, new PermissionGuide2.GuideListener() {
                    @Override
                    public void onAllowed() {
                        // Runs on the UI thread: it shows the exit toast and closes the page
                        // without starting any scan.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastHelper.showToast(getString(R.string.exit_toast));
                                finish();
                            }
                        });

                    }

                    @Override
                    public void onDenied() {
                        // Views and the adapter must exist before the scans start, because
                        // handleScanItem uses the adapter with no null check.
                        initViews();
                        initAnimation();
                        ScanTasks.runAllAsyncNotify();
                        ScanTasks.startFileScan();
                    }

                    @Override
                    public void onCanceled() {
                        initViews();
                        initAnimation();
                        ScanTasks.runAllAsyncNotify();
                        ScanTasks.startFileScan();
                    }
                },
                R.string.permission_guide_text);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title_text);
        titleView.setVisibility(View.VISIBLE);
        contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        backButton = (ImageView) findViewById(R.id.back_button);
        TextStyler.applyStroke((TextView) findViewById(R.id.styled_text));

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new HealthStatusAdapter(this);
        recyclerView.setAdapter(adapter);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // New rows fade in over 1000 ms as they are added.
        animator.setAddDuration(1000);
        recyclerView.setItemAnimator(animator);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void initAnimation() {
        animationView = (DoraemonAnimationView) findViewById(R.id.animation_view);
        animationView.setAlignment(DoraemonAnimationView.Alignment.TOP);
        animationView.loop(true);
        animationView.useHardwareAcceleration(true);
        animationView.setBitmapFetcher(new BitmapFetcher() {
            @Override
            public Bitmap fetchBitmap(ImageAsset imageAsset) {
                // Asset images are read from the app's assets and decoded with a 480 source
                // density. Only non-null results are cached, so a failed open or decode is tried
                // again on the next fetch.
                Bitmap bitmap=bitmapCache.get(imageAsset.getId());
                if(bitmap==null) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inScaled=true;
                    opts.inDensity=480;
                    InputStream ips=null;
                    try {
                        ips = animationView.getContext().getAssets().open(imageAsset.getFileName());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    bitmap = BitmapFactory.decodeStream(ips,null,opts);
                    if(ips!=null) {
                        try {
                            ips.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if(bitmap!=null) {
                        bitmapCache.put(imageAsset.getId(), bitmap);
                    }
                }
                return bitmap;
            }
        });
        try {
            // The composition is read from the fileconsolidation.json asset; if reading throws, it
            // is not replaced and is still handed to the view below.
            InputStream ips = getResources().getAssets().open("fileconsolidation.json");
            if (ips != null) {
                composition = CompositionFactory.Loader.fromInputStream(getResources(), ips);
                ips.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        animationView.setVisibility(View.VISIBLE);
        animationView.setComposition(composition);
        animationView.playAnimation();
    }

    @Override
    protected void onPause() {
        // Turns off the window transition before pausing, so leaving this page shows no default
        // animation.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    public void onStop() {
        // recyclerView stays null when initViews never ran, as on the allowed path, so the whole
        // block is skipped. Pending adapter changes are flushed before the item animator is
        // removed.
        if(recyclerView != null) {
            if(recyclerView.hasPendingAdapterUpdates()) {
                adapter.notifyDataSetChanged();
            }
            stopAnimation();
            recyclerView.setItemAnimator(null);
        }
        super.onStop();
    }

    private void stopAnimation() {
        animationView.cancelAnimation();
        fadeOut(animationView);
    }

    /**
     * Waits 1000 ms after the final result before stopping the animation and leaving; nothing is
     * scheduled once the page is finishing.
     */
    private void finishWithDelay() {
        if(!isFinishing()) {
            MainThread2.runOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    stopAnimation();
                    openResultPage();
                }
            }, 1000);
        }
    }

    /**
     * The view is disabled and a 500 ms fade from full to zero opacity starts, with visibility set
     * to GONE in the same step.
     */
    private void fadeOut(View view) {
        view.setEnabled(false);
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(500);
        view.startAnimation(anim);
        view.setVisibility(View.GONE);
    }

    /**
     * Opens the result page, clearing any activities above an existing instance of it and
     * forwarding this page's extras.
     */
    private void openResultPage() {
        if(!isFinishing()) {
            try {
                Intent intent = new Intent(ArrangeCheckActivity.this, ArrangeResultActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (getIntent().getExtras() != null) {
                    intent.putExtras(getIntent().getExtras());
                }

                // On API 21 and later, the RecyclerView is passed as a shared element named
                // "file_transtion_name"; the result page's matching view needs the same transition
                // name for the shared transition.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this,
                            recyclerView, "file_transtion_name");
                    ActivityCompat.startActivity(this, intent, options.toBundle());
                } else {
                    startActivity(intent);
                }
                overridePendingTransition(0, 0);
            } catch (Exception ignored) {

            }
            // This page finishes 500 ms after the result page is started, unless it is already
            // finishing.
            MainThread2.runOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!isFinishing()) {
                        finish();
                    }
                }
            }, 500);
        }
    }

    /**
     * A SCANNING state adds a new row; any other state is passed to adapter.updateLastItem as the
     * result for the latest row. Only a result whose group type is RUBBISH_FILE leads to leaving
     * the page.
     */
    private void handleScanItem(final CheckItem result) {
        if (result.state == CheckItem.CheckState.SCANNING) {
            adapter.addItem(result);
            if (recyclerView != null) {
                // 滚动到顶部
                recyclerView.scrollToPosition(0);
            }
        } else {
            adapter.updateLastItem(result);
            if (result.group.type == FileGroupType.RUBBISH_FILE) {
                finishWithDelay();
            }
        }
    }

    /**
     * The six subscribers differ only in event type; each passes its result to handleScanItem, and
     * ThreadMode.MAIN keeps every adapter change on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImportantFileScanEvent event) {
        handleScanItem(event.result);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GeneralScanEvent event) {
        handleScanItem(event.result);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ExpiredFileScanEvent event) {
        handleScanItem(event.result);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LargeFileScanEvent event) {
        handleScanItem(event.result);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RubbishFileScanEvent event) {
        handleScanItem(event.result);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ApkScanEvent event) {
        handleScanItem(event.result);
    }
}
