/*
 * Walks the user through four swipeable guide pages for the spreadsheet template, while a
 * background task makes sure the template file exists at sdcardPath. The first page's button
 * requests storage permissions and then shares the file, moving the pager to the second page when
 * sharing succeeds. The last page's button closes the screen. Pages are built in code, and each
 * button is stored as a view tag on its page, so the page-change listener can fade it with the
 * swipe and keep the step indicator on the selected page.
 */
package com.tencent.belnonor.apps.importandexport.contactimport;

import app.ui.util.WeChatShare;
import app.ui.util.StatusBarUtil;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.viewpager.widget.ViewPager;

import executor.BackgroundExecutor;
import app.AppContext;
import app.filesearch.BackupManager;
import app.install3.PackageChecker;
import app.report2.SoftUseUploadController;
import common.display.ScreenUtil;
import download.DownloadPaths;

import com.tencent.belnonor.R;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.components.StepNavView;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImportFromTemplateActivity extends PimBaseActivity {
    private final static String TAG = ImportFromTemplateActivity.class.getSimpleName();

    public final static String TEMPLATE_NAME = "同步通讯录模板.xls";
    /**
     * Full path of the template inside the download folder; both the existence check and the share
     * use it.
     */
    public final static String sdcardPath = DownloadPaths.DOWNLOAD_DIR + File.separator + TEMPLATE_NAME;

    private AndroidLTopbar topBar;
    private StepNavView stepNav;
    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    /**
     * The four pages in order; list indexes match pager positions and step indicator indexes.
     */
    private ArrayList<View> pageViews;

    @Override
    protected void applyStatusBarColor() {
    }

    @Override
    protected void initData() {
        setContentView(R.layout.contact_import_from_template);
        // Must run after setContentView, because it binds the views and builds the pages. The
        // template check starts last and runs off the main thread, so the pages show without
        // waiting for it.
        jumpToBackUriIfNeeded();
        StatusBarUtil.setStatusBarMode(this, true);
        ensureTemplateFile();
    }

    @Override
    protected void onUIInitFinished() {
        SoftUseUploadController.reportCount(37251, false);
    }

    public static void jumpToMe(@NonNull Context context) {
        Intent intent = new Intent(context, ImportFromTemplateActivity.class);
        context.startActivity(intent);
    }

    private void jumpToBackUriIfNeeded() {
        // Sets up the top bar, whose back click closes the screen, then binds stepNav and
        // viewPager; both must be bound before initPages uses them.
        topBar = (AndroidLTopbar) findViewById(R.id.top_bar);
        topBar.setStyle(4);
        topBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topBar.setTitleText(R.string.str_import_excel_template);

        stepNav = findViewById(R.id.step_nav);
        viewPager = findViewById(R.id.view_pager);
        initPages();
    }

    private void initPages() {
        pageViews = new ArrayList<>();
        SpannableString desc1 = new SpannableString(getString(R.string.str_import_excel_step1_desc));
        // Span bounds are character offsets into the string resource text, with the end exclusive.
        // They must change along with the text, and setSpan throws IndexOutOfBoundsException if
        // the text is shorter than an end offset. desc2 gets no highlight.
        desc1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.guide_text_blue)), 19, 25, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        SpannableString desc2 = new SpannableString(getString(R.string.str_import_excel_step2_desc));
        SpannableString desc3 = new SpannableString(getString(R.string.str_import_excel_step3_desc));
        desc3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.guide_text_blue)), 20, 26, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        SpannableString desc4 = new SpannableString(getString(R.string.str_import_excel_step4_desc));
        desc4.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.guide_text_blue)), 3, 9, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // desc4 gets two separate highlighted ranges.
        desc4.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.guide_text_blue)), 14, 16, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        pageViews.add(createPageWithButton(R.drawable.import_template_guidance1,
                R.string.str_import_excel_step1_title, desc1, R.string.str_import_excel_step1_btn,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoftUseUploadController.reportCount(37252, false);
                        // Read and write storage permissions are requested before sharing, because
                        // the template file lives under external storage.
                        new PermissionRequest.PermissionRequestBuilder().with(ImportFromTemplateActivity.this)
                                .permissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE}).callback(new PermissionRequest.IPermissionRequestCallback() {
                            @Override
                            public void onAllowed() {
                                // When this package is installed, a confirmation dialog comes
                                // first; otherwise the share is attempted right away. In both
                                // paths the pager moves to the second page only if shareFile
                                // returns true.
                                if (PackageChecker.isPackageInstalled(ImportFromTemplateActivity.this, "com.tencent.mm")) {
                                    showTransmitDialog(R.string.str_file_exit_wait_title, R.string.str_wechat_program_dialog_message);
                                } else {
                                    if (WeChatShare.shareFile(TEMPLATE_NAME, sdcardPath)) {
                                        viewPager.setCurrentItem(1);
                                    }
                                }
                            }

                            @Override
                            public void onDenied(List<String> deniedPermissions) {
                                // A denial is only logged; the pager stays on the first page and
                                // its button can be tapped again.
                                FileLog.logInfo(TAG + "    " + "PERMISSION", "onDenied : " + deniedPermissions);
                            }
                        }).rationaleTips(R.string.permission_importtemp_sdcard).build().request();
                    }
                }));
        // The middle pages have no button, so they carry no tag and the fade logic skips them.
        pageViews.add(createPage(R.drawable.import_template_guidance2, R.string.str_import_excel_step2_title, desc2));
        pageViews.add(createPage(R.drawable.import_template_guidance3,
                R.string.str_import_excel_step3_title, desc3));
        pageViews.add(createPageWithButton(R.drawable.import_template_guidance4,
                R.string.str_import_excel_step4_title, desc4,
                R.string.str_finish, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoftUseUploadController.reportCount(37253, false);
                        finish();
                    }
                }));

        pagerAdapter = new ViewPagerAdapter(pageViews, ImportFromTemplateActivity.this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setClipToPadding(false);
        // 34dp of side padding with clipToPadding off lets neighbouring pages peek in.
        // createPageWithButton subtracts the same 34dp twice, so each page exactly fills the space
        // between the paddings, and 17dp separates the pages.
        viewPager.setPadding(ScreenUtil.dpToPx(34f), 0, ScreenUtil.dpToPx(34f), 0);
        viewPager.setPageMargin(ScreenUtil.dpToPx(17f));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // For position i and offset v (0 to 1), the leaving page's button gets alpha 1 - v
                // and the arriving page's button gets v; halfway between pages 0 and 1, both are
                // at 0.5. The bounds checks skip i + 1 past the last page.
                if (pageViews != null && i <= pageViews.size() - 1) {
                    if (pageViews.get(i).getTag(R.id.tag_import_btn) != null) {
                        ((View) (pageViews.get(i).getTag(R.id.tag_import_btn))).setAlpha(1f - v);
                    }
                }

                if (pageViews != null && i + 1 <= pageViews.size() - 1) {
                    if (pageViews.get(i + 1).getTag(R.id.tag_import_btn) != null) {
                        ((View) (pageViews.get(i + 1).getTag(R.id.tag_import_btn))).setAlpha(v);
                    }
                }
            }

            @Override
            public void onPageSelected(int i) {
                if (stepNav != null) {
                    stepNav.setSelectIndex(i);
                }

                // Full alpha on selection is set for every page but the last, so the last page's
                // button alpha comes only from onPageScrolled.
                if (pageViews != null && i < pageViews.size() - 1) {
                    if (pageViews.get(i).getTag(R.id.tag_import_btn) != null) {
                        ((View) (pageViews.get(i).getTag(R.id.tag_import_btn))).setAlpha(1f);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Buttons are created transparent, so the first page's button is made visible here without
        // waiting for a scroll callback.
        if (pageViews.get(0).getTag(R.id.tag_import_btn) != null) {
            ((View) (pageViews.get(0).getTag(R.id.tag_import_btn))).setAlpha(1f);
        }

        // Four steps, matching the four pages added above; index 0 matches the pager's starting
        // page.
        stepNav.setStepCount(4).setLineWidth(ScreenUtil.designWidthToPx(52f)).build();
        stepNav.setSelectIndex(0);
    }

    /**
     * Asks before sharing. The confirm button dismisses the dialog before shareFile runs, and
     * cancel only dismisses. setCancelable(false) leaves the two buttons as the only way out.
     */
    private void showTransmitDialog(int title, int text) {
        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(this,
                BackupManager.class);
        dialogBuilder.setMessageRes(text);
        dialogBuilder.setTitleRes(title);
        dialogBuilder.setPositiveButtonRes(R.string.str_confirm_transmit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                if (WeChatShare.shareFile(TEMPLATE_NAME, sdcardPath)) {
                    viewPager.setCurrentItem(1);
                }
            }
        });
        dialogBuilder.setNegativeButtonRes(R.string.str_cancel_transmit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        dialogBuilder.setCancelable(false);
        dialogBuilder.create(2).show();
    }

    private View createPage(@DrawableRes int srcId, @StringRes int title, SpannableString
            desc) {
        // A null listener makes createPageWithButton skip both the button and the view tag, which
        // is why 0 is a safe text id here.
        return createPageWithButton(srcId, title, desc, 0, null);
    }

    @SuppressWarnings("SameParameterValue")
    private View createPageWithButton(@DrawableRes int srcId, @StringRes int title,
                                      SpannableString desc,
                                      @StringRes int buttonTextId,
                                      View.OnClickListener buttonListener) {
        // Example: on a 1080 px wide screen at 3 px per dp, 34dp is 102 px, so itemWidth is 1080 -
        // 204 = 876 px. The image is then 876 * 540 / 608 = 778 px high, truncated by the int
        // cast.
        int itemWidth = ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(34f) * 2;

        RelativeLayout container = new RelativeLayout(this);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        ImageView imageView = new ImageView(this);
        imageView.setBackgroundResource(srcId);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                itemWidth, (int) (itemWidth * 540f / 608f));
        linearLayout.addView(imageView, imageParams);

        TextView textViewTitle = new TextView(this);
        textViewTitle.setTextSize(18);
        textViewTitle.setTextColor(Color.BLACK);
        textViewTitle.setText(title);
        LinearLayout.LayoutParams textParamsTitle = new LinearLayout.LayoutParams(
                itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParamsTitle.topMargin = ScreenUtil.dpToPx(10);
        linearLayout.addView(textViewTitle, textParamsTitle);

        TextView textViewDesc = new TextView(this);
        textViewDesc.setTextSize(16);
        textViewDesc.setTextColor(Color.BLACK);
        textViewDesc.setText(desc);
        LinearLayout.LayoutParams textParamsDesc = new LinearLayout.LayoutParams(
                itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParamsDesc.topMargin = ScreenUtil.dpToPx(10);
        linearLayout.addView(textViewDesc, textParamsDesc);

        container.addView(linearLayout, containerParams);

        // Without a listener, buttonTextId is never read and the page has no button.
        if (buttonListener != null) {
            Button btnContinue = new Button(this);
            btnContinue.setText(buttonTextId);
            btnContinue.setBackgroundResource(R.drawable.pimui_btn_green);
            btnContinue.setTextColor(AppContext.context.getResources().getColor(R.color.white));
            btnContinue.setTextSize(16);
            btnContinue.setGravity(Gravity.CENTER);
            btnContinue.setPadding(0, 0, 0, 0);
            RelativeLayout.LayoutParams continueParams = new RelativeLayout.LayoutParams(
                    itemWidth, ScreenUtil.dpToPx(45f));
            continueParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            continueParams.bottomMargin = ScreenUtil.dpToPx(16);
            container.addView(btnContinue, continueParams);
            btnContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buttonListener.onClick(v);
                }
            });
            // Starts transparent; the pager listener raises its alpha as the page scrolls in.
            btnContinue.setAlpha(0);

            // The tag is how the pager listener finds this button; only pages built with a
            // listener carry it.
            container.setTag(R.id.tag_import_btn, btnContinue);
        }

        return container;
    }

    /* 在后台检查模板文件，不存在时生成模板文件 */
    private void ensureTemplateFile() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                File f = new File(sdcardPath);
                // The check and the copy both run on the background thread. A file already at
                // sdcardPath is kept and not copied over.
                if (!f.exists()) {
                    TemplateFileCopier.copyTemplate(ImportFromTemplateActivity.this);
                }
            }
        });
    }
}
