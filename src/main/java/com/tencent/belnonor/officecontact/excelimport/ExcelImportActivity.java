/*
 * Shows an import guide made of a ViewPager of prebuilt pages, a step indicator, a button that
 * copies a fixed text to the clipboard, and a scan button. The "from" extra chooses between two
 * variants: a single page with its own title and no step indicator, or three pages with a
 * three-step indicator. A single-thread scheduler advances currentPage every two seconds and posts
 * to the handler, which moves the pager; onPageSelected writes the same field under the same lock,
 * so swipes and rotation stay in step. The scan button responds only while canScan is true.
 * onResume clears it and the handler restores it after 300 ms. A tap checks the network, then asks
 * for the camera permission, and once it is granted passes the caller's JUMP_FROM value to a
 * registered IntentCallback.
 */
package com.tencent.belnonor.officecontact.excelimport;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.viewpager.widget.ViewPager;

import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.components.StepNavView;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;

import common.display.ScreenUtil;
import com.tencent.belnonor.R;
import network.NetworkChecker;
import app.AppContext;
import app.service.ServiceRegistry;
import app.intent.IntentCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Excel 导入引导页
 */
public class ExcelImportActivity extends Activity {
    /**
     * Log tag
     */
    public static final String TAG = "ExcelImportActivity";
    /**
     * Intent extra key, used to read the incoming source value and to write it back under the same
     * key in returnResult.
     */
    public static String JUMP_FROM = "jump_from";

    private AndroidLTopbar topBar;
    private StepNavView stepNav;
    private ViewPager viewPager;
    /**
     * Prebuilt pages shared with the adapter, the page-change listener and PageRotateTask; list
     * order is page order.
     */
    private ArrayList<View> pageViews;
    // 引导页适配器
    private ExcelPagerAdapter pagerAdapter;
    // 定时器，页面轮播
    private ScheduledExecutorService scheduler;
    private Button copyButton;
    private Button scanButton;
    // 只有 scanButton 可点击时，才响应点击
    private boolean canScan = false;
    // 当前页位置
    private int currentPage = 0;

    /**
     * Source value from the launching intent; it stays -1 when the extra is absent.
     */
    private int jumpFrom = -1;

    /**
     * 来源
     */
    private String pointFromValue = "PointFrom";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.excelImportActivity);
        initViews();
    }

    private void initViews() {
        Intent intent = getIntent();

        topBar = (AndroidLTopbar) findViewById(R.id.topBar);
        topBar.setStyle(4);
        topBar.setBackClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back finishes the activity, and nothing is passed to the IntentCallback
                        // on this path.
                        finish();
                    }
                }
        );

        String from = intent.getStringExtra("from");
        // Comparing the "from" extra with pointFromValue selects the alternate title; initPages
        // makes the same test to pick the page set.
        if (pointFromValue.equals(from)) {
            topBar.setTitleText(R.string.pointFromTitle);
        } else {
            topBar.setTitleText(R.string.excelImportTitle);
        }

        stepNav = (StepNavView) findViewById(R.id.stepNav);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        copyButton = (Button) findViewById(R.id.copyButton);
        scanButton = (Button) findViewById(R.id.scanButton);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // The clip holds a fixed text. The toast below is shown even when copying
                    // throws, because the catch only prints the stack trace.
                    ClipData clipData = ClipData.newPlainText("scancopy", "sync.example/pim");
                    clipboardManager.setPrimaryClip(clipData);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                ToastUtil.showToast("已复制到剪贴板", Toast.LENGTH_SHORT);
            }
        });
        if (null != intent) {
            jumpFrom = intent.getIntExtra(ExcelImportActivity.JUMP_FROM, -1);
        }
        // Listeners are bound before the pages are built; initPages also starts the rotation
        // timer.
        bindScanButton();
        initPages();
    }

    private void bindScanButton() {
        scanButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (canScan) {
                            // Cleared at once, so repeated taps are ignored while the permission
                            // request or the dialog is pending.
                            canScan = false;
                            if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
                                new PermissionRequest.PermissionRequestBuilder().with(ExcelImportActivity.this).permissions(
                                        Manifest.permission.CAMERA
                                ).callback(
                                        new PermissionRequest.IPermissionRequestCallback() {
                                            @Override
                                            public void onAllowed() {
                                                FileLog.logInfo(TAG + "    PERMISSION", "onAllowed");
                                                // canScan is not restored on this path; it becomes
                                                // true again only when the handler runs after the
                                                // next onResume.
                                                returnResult();
                                            }

                                            @Override
                                            public void onDenied(List<String> permissions) {
                                                FileLog.logInfo(TAG + "    PERMISSION", "onDenied : " + permissions);
                                                // Re-enables the button so the user can tap again
                                                // after refusing.
                                                canScan = true;
                                            }
                                        }
                                ).rationaleTips(
                                        R.string.cameraPermissionRationale
                                ).build().request();
                            } else {
                                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(ExcelImportActivity.this, ExcelImportActivity.class);
                                builder
                                        .setSecondaryMessageRes(
                                                R.string.noNetworkHint
                                        )
                                        .setMessageRes(
                                                R.string.noNetworkMessage
                                        )
                                        .setIconRes(
                                                android.R.drawable.ic_dialog_alert
                                        )
                                        .setPositiveButtonRes(
                                                R.string.openNetworkSettings,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which
                                                    ) {
                                                        try {
                                                            // Opens the system wireless settings by action
                                                            // string; if starting it throws, a plain alert with
                                                            // a confirm button is shown instead.
                                                            Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
                                                            startActivity(intent);
                                                        } catch (Exception ex) {
                                                            new AlertDialog.Builder(ExcelImportActivity.this).setTitle(
                                                                    getString(R.string.settingsFailedTitle)
                                                            ).setMessage(
                                                                    getString(R.string.settingsFailedMessage)
                                                            ).setPositiveButton(
                                                                    R.string.confirm,
                                                                    null
                                                            ).create().show();
                                                        }
                                                    }
                                                }
                                        )
                                        .setOnCancelListener(
                                                null
                                        );
                                builder.create(1).show();
                                // Message 1 re-enables the scan button one second later, so the
                                // user can retry after the no-network dialog.
                                handler.sendEmptyMessageDelayed(1, 1000L);
                            }
                        }
                    }
                }
        );
    }

    /**
     * 把来源信息交给已注册的回调处理
     */
    private void returnResult() {
        // The intent carries only JUMP_FROM. It goes straight to the registered service rather
        // than being set as an activity result, and the activity stays open.
        Intent returnIntent = new Intent();
        returnIntent.putExtra(ExcelImportActivity.JUMP_FROM, jumpFrom);
        IntentCallback callback = ServiceRegistry.getInstance().getService(IntentCallback.class);
        callback.onIntent(returnIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume disables scanning and then re-enables it 300 ms later through message 1, so
        // taps made right after resuming are ignored.
        canScan = false;
        scanButton.setClickable(false);
        handler.sendEmptyMessageDelayed(1, 300L);
    }

    @Override
    protected void onDestroy() {
        if (scheduler != null) {
            // Stops further rotation ticks for this activity.
            scheduler.shutdownNow();
        }
        // Clears pending messages after the scheduler is stopped, so queued page switches and
        // button changes do not run after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    // what 为 1 时恢复扫描按键，否则切换到当前页
    private final Handler handler = new Handler() {
        // The handler is bound to the looper of the thread that created the activity, so
        // handleMessage runs there; this is how PageRotateTask, on its background thread, gets the
        // pager moved.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                canScan = true;
                scanButton.setClickable(true);
            } else {
                // Messages from obtainMessage() have what 0 and end up here, moving the pager to
                // the page PageRotateTask chose.
                viewPager.setCurrentItem(currentPage);
            }
        }
    };

    private void initPages() {
        Intent intent = getIntent();
        // 图片列表
        pageViews = new ArrayList<>();
        String from = intent.getStringExtra("from");
        if (pointFromValue.equals(from)) {
            // Single-page variant; the step indicator is hidden further down.
            pageViews.add(createPageView(R.drawable.pointFromGuideImage, R.string.pointFromGuideText));
        } else {
            // Three pages, matching setStepCount(3) below.
            pageViews.add(createPageView(R.drawable.excelStepOneImage, R.string.excelStepOneText));
            pageViews.add(createPageView(R.drawable.excelStepTwoImage, R.string.excelStepTwoText));
            pageViews.add(createPageView(R.drawable.excelStepThreeImage, R.string.excelStepThreeText));
        }
        pagerAdapter = new ExcelPagerAdapter(pageViews, this);
        viewPager.setAdapter(pagerAdapter);
        // With clipping off and 34dp of side padding, neighbouring pages show inside the padding;
        // createPageView subtracts the same 34dp twice from the screen width.
        viewPager.setClipToPadding(false);
        viewPager.setPadding(ScreenUtil.dpToPx(34), 0, ScreenUtil.dpToPx(34), 0);
        // Leaves a 17dp gap between adjacent pages.
        viewPager.setPageMargin(ScreenUtil.dpToPx(17));
        viewPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(
                            int position,
                            float positionOffset,
                            int positionOffsetPixels
                    ) {
                        // Cross-fades views stored under the pageFadeView tag; for example, at
                        // offset 0.25 the current page's view gets alpha 0.75 and the next page's
                        // gets 0.25. Pages without that tag are left alone, and the bounds checks
                        // skip a next page past the end of the list.
                        if (pageViews != null && position <= pageViews.size() - 1) {
                            if (pageViews.get(position).getTag(R.id.pageFadeView) != null) {
                                ((View) pageViews.get(position).getTag(R.id.pageFadeView)).setAlpha(1 - positionOffset);
                            }
                        }
                        if (pageViews != null && position + 1 <= pageViews.size() - 1) {
                            if (pageViews.get(position + 1).getTag(R.id.pageFadeView) != null) {
                                ((View) pageViews.get(position + 1).getTag(R.id.pageFadeView)).setAlpha(positionOffset);
                            }
                        }
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Shares currentPage with PageRotateTask under the same lock, so rotation
                        // continues from the page the user swiped to.
                        synchronized (viewPager) {
                            currentPage = position;
                        }
                        if (null != stepNav) {
                            stepNav.setSelectIndexNotLine(position);
                        }
                        // Restores full alpha on the selected page's fade view, except on the last
                        // page, where position is not below size - 1.
                        if (pageViews != null && position < pageViews.size() - 1) {
                            if (pageViews.get(position).getTag(R.id.pageFadeView) != null) {
                                ((View) pageViews.get(position).getTag(R.id.pageFadeView)).setAlpha(1f);
                            }
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                }
        );
        // The first page starts fully visible, because no scroll callback has run yet.
        if (pageViews.get(0).getTag(R.id.pageFadeView) != null) {
            ((View) pageViews.get(0).getTag(R.id.pageFadeView)).setAlpha(1);
        }

        if (pointFromValue.equals(from)) {
            stepNav.setVisibility(View.GONE);
        } else {
            stepNav
                    .setStepCount(3)
                    .setLineWidth(ScreenUtil.designWidthToPx(52))
                    .build();
            // Marks the first step, matching the pager's initial page.
            stepNav.setSelectIndex(0);
        }
        // Rotation starts only once the pages and the adapter are in place, because PageRotateTask
        // reads pageViews.
        startAutoScroll();
    }

    /**
     * 创建引导页：标题文字加示意图
     */
    private View createPageView(@DrawableRes int drawableId, @StringRes int stringId) {
        // Page width is the screen width minus the pager's 34dp padding on each side.
        int baseWith = ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(34) * 2;
        int imageWidth = baseWith;
        // Height keeps a 678:467 width-to-height ratio; for example, a width of 1000 px gives
        // (int)(467000 / 678f) = 688 px.
        int imageHeight = (int) (imageWidth * 467 / 678f);
        RelativeLayout result = new RelativeLayout(this);
        // The container is exactly as wide as the image; the centred title above it uses the same
        // width.
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                imageWidth, RelativeLayout.LayoutParams.MATCH_PARENT);

        LinearLayout verticalLinearLayout = new LinearLayout(this);
        verticalLinearLayout.setOrientation(LinearLayout.VERTICAL);

        TextView textView = new TextView(this);
        textView.setTextSize(16);
        textView.setTextColor(0xFF000000);
        textView.setText(stringId);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                imageWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.bottomMargin = ScreenUtil.dpToPx(15);
        verticalLinearLayout.addView(textView, linearLayoutParams);

        ImageView imageView = new ImageView(this);
        // Set as a background, so the drawable is stretched to the computed width and height.
        imageView.setBackgroundResource(drawableId);
        verticalLinearLayout.addView(imageView, new LinearLayout.LayoutParams(
                imageWidth, imageHeight));

        result.addView(verticalLinearLayout, relativeLayoutParams);
        return result;
    }

    /**
     * 页面轮播
     */
    private void startAutoScroll() {
        // Creates a new scheduler on each call; onDestroy shuts down the one held in this field.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // The first tick comes after 2 seconds, then one every 2 seconds.
        scheduler.scheduleAtFixedRate(
                new PageRotateTask(), 2, 2, TimeUnit.SECONDS
        );
    }

    private class PageRotateTask implements Runnable {
        @Override
        public void run() {
            // Does nothing when there is only one page, as in the single-page variant.
            if (pageViews.size() > 1) {
                synchronized (viewPager) {
                    // Wraps back to the first page: with three pages the order is 0, 1, 2, 0.
                    currentPage = (currentPage + 1) % pageViews.size();
                    // Posts a what-0 message; the view change happens in the handler, not on this
                    // thread.
                    handler.obtainMessage().sendToTarget();
                }
            }
        }
    }
}
