/*
 * Shows the introduction for one conversion type, taken from the host activity's CONVERSION_TYPE
 * extra: a header banner sized to the screen, a title, and three tip lines. The action button runs
 * a VIP check, then a login check, then either opens file selection or shows a VIP-limit dialog.
 * Before jumping to the VIP page, a loading dialog is shown, and onResume dismisses it. Tapping
 * the link sets linkClicked, which the host activity reads and clears in its onResume. A sticky
 * AccountChangedEvent arms pendingConversionCheck; the activity later calls checkPendingResult,
 * which refreshes storage info and opens file selection for a non-NORMAL VIP level.
 */
package com.tencent.belnonor.file.ui.fileconversion.fileintroducemainpage;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.ui.fileconversion.fileselect.FileConversionFileSelectActivity;
import com.tencent.belnonor.file.ui.fileconversion.vipdialog.FileConversionLimitVipDialog;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.LoadingDialog;

import model.AccountChangedEvent;
import model.CheckedFlag;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.util4.MainThread2;

import app.filesearch.BackupManager;

import file.FileToolConfig;
import file.VipCheckManager;
import file.FileEventHub;
import file.conversion.ConversionLauncher;

import account.AccountApiProvider;

import storage.StorageInfo;
import storage.StorageManager2;
import storage.TipType;

import common.display.ScreenUtil;

import app.AppContext;

import app.report2.SoftUseUploadController;

public class FileConversionIntroduceFragment extends Fragment {
    private ImageView headerImage;
    private TextView titleText;
    private RecyclerView tipsList;
    private Button actionButton;
    private StringListAdapter tipsAdapter;
    /**
     * Values 0 to 6 select the content and report scene; any other value keeps the PDF-to-Word
     * content.
     */
    private int conversionType = 0;
    private ImageView vipBadge;
    private TextView linkText;
    /**
     * Set when the link is tapped. The host activity reads it in onResume and resets it through
     * setLinkClicked.
     */
    private boolean linkClicked;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fileConversionIntroduceFragment, container, false);
        headerImage = view.findViewById(R.id.headerImage);
        titleText = view.findViewById(R.id.titleText);
        tipsList = view.findViewById(R.id.tipsList);
        actionButton = view.findViewById(R.id.actionButton);
        vipBadge = view.findViewById(R.id.vipBadge);
        linkText = view.findViewById(R.id.linkText);
        actionButton.setOnClickListener(clickListener);
        linkText.setOnClickListener(clickListener);
        // The same flag also makes the action button skip the VIP-level check and go straight to
        // file selection.
        if (FileToolConfig.isBannerEnabled()) {
            vipBadge.setVisibility(View.VISIBLE);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        tipsList.setLayoutManager(layoutManager);
        // The type comes from the activity's intent, not from fragment arguments, so it follows
        // whatever was passed to jump.
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            conversionType = intent.getIntExtra(FileConversionIntroduceActivity.CONVERSION_TYPE, 0);
        }
        // This is the fallback for unknown types. In that case reportScene keeps its default of 0.
        IntroduceItem introduceItem = buildPdfToWordItem();
        // For example, type 3 sets reportScene to 11 and builds the PDF-to-image content. The
        // scene value is sent along with several reports below.
        switch (conversionType) {
            case 0:
                reportScene = 1;
                introduceItem = buildPdfToWordItem();
                break;
            case 1:
                reportScene = 5;
                introduceItem = buildPdfToExcelItem();
                break;
            case 2:
                reportScene = 8;
                introduceItem = buildPdfToPptItem();
                break;
            case 3:
                reportScene = 11;
                introduceItem = buildPdfToImageItem();
                break;
            case 4:
                reportScene = 12;
                introduceItem = buildWordToPdfItem();
                break;
            case 5:
                reportScene = 13;
                introduceItem = buildExcelToPdfItem();
                break;
            case 6:
                reportScene = 14;
                introduceItem = buildPptToPdfItem();
                break;
            default:
                break;
        }
        headerImage.setImageResource(introduceItem.iconRes);
        tipsAdapter = new StringListAdapter(getActivity(), introduceItem.tips);
        tipsList.setAdapter(tipsAdapter);
        titleText.setText(introduceItem.title);
        tipsAdapter.notifyDataSetChanged();
        // Sizes the header once, at the first draw: the listener removes itself first. Width is
        // the screen width minus 11dp on each side, and height keeps a 676:420 ratio. Example: a
        // 1080px screen with 11dp equal to 33px gives width 1014 and height 1014 / 676 * 420 =
        // 630. The cast requires the header to sit in a RelativeLayout.
        headerImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                headerImage.getViewTreeObserver().removeOnPreDrawListener(this);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerImage.getLayoutParams();
                DisplayMetrics displayMetrics = AppContext.context.getResources().getDisplayMetrics();
                layoutParams.width = displayMetrics.widthPixels - ScreenUtil.dpToPx(11) * 2;
                layoutParams.height = (int) ((displayMetrics.widthPixels - ScreenUtil.dpToPx(11) * 2) / 676d * 420);
                headerImage.setLayoutParams(layoutParams);
                return true;
            }
        }
        );
        // The subscription is sticky, so an AccountChangedEvent posted earlier is delivered as
        // soon as this registration happens.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes the loading dialog shown in onBeforeJump when the user comes back from the VIP
        // page.
        dismissLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * One listener serves both the action button and the link, and branches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.actionButton) {
                // 开启转换按钮
                SoftUseUploadController.reportCount(36850, false);
                // A VIP result posts CheckedFlag(true), and the login branch below runs whether or
                // not the user is VIP. A logged-in user with the banner flag always goes to file
                // selection. Otherwise, a null storage info or a NORMAL level sends two reports
                // and shows the limit dialog, and any other level goes to file selection. A user
                // who is not logged in gets a login dialog.
                VipCheckManager.getInstance().checkVip(new VipCheckManager.VipCheckCallback() {
                    @Override
                    public void onResult(boolean vip) {
                        if (vip) {
                            EventBus.getDefault().post(new CheckedFlag(true));
                        }
                        if (AccountApiProvider.getAccount().isLogined()) {
                            if (FileToolConfig.isBannerEnabled()) {

                                FileConversionFileSelectActivity.jump(FileConversionIntroduceFragment.this.getActivity(), conversionType);
                            } else {
                                StorageInfo storageInfo = StorageManager2.getInstance().getStorageInfo();
                                if (storageInfo == null || storageInfo.vipLevel == StorageInfo.VipLevel.NORMAL) {
                                    SoftUseUploadController.reportStringParams(36866, false, new String[] {String.valueOf(reportScene)});
                                    SoftUseUploadController.reportStringParams(36867, false, new String[] {String.valueOf(reportScene)});
                                    showVipLimitDialog(conversionType);
                                } else {
                                    //vip走转换逻辑
                                    FileConversionFileSelectActivity.jump(FileConversionIntroduceFragment.this.getActivity(), conversionType);
                                }
                            }
                        } else {
                            //提示登录
                            BackupManager.getInstance().showLoginDialog(null, null, getActivity());
                        }
                    }

                    // Nothing happens on this path.
                    @Override
                    public void onPass() {
                    }
                }, getActivity());
            } else if (v.getId() == R.id.linkText) {
                // 立即发送
                linkClicked = true;
                SoftUseUploadController.reportCount(36851, false);
                FileEventHub.getInstance().dispatchEvent("https://link.example/send");
            }
        }
    };

    public boolean isLinkClicked() {
        return linkClicked;
    }

    public void setLinkClicked(boolean linkClicked) {
        this.linkClicked = linkClicked;
    }

    /**
     * Before the jump to the VIP page, it sends a report and covers the screen with a loading
     * dialog, which onResume removes.
     */
    private void showVipLimitDialog(int conversionType) {
        new FileConversionLimitVipDialog(getActivity(), null, conversionType, ConversionLauncher.EntryPoint.SELECT,
                new FileConversionLimitVipDialog.JumpVipListener() {
                    @Override
                    public void onBeforeJump() {
                        SoftUseUploadController.reportStringParams(36868, false, new String[] {String.valueOf(reportScene)});
                        showLoading(getActivity());
                    }

                    @Override
                    public void onAfterJump() {
                    }
                }).show();
    }

    /**
     * Set in onCreateView from the conversion type and sent as a string parameter in reports.
     */
    private int reportScene;
    /**
     * Armed by AccountChangedEvent and consumed by checkPendingResult.
     */
    boolean pendingConversionCheck = false;

    /**
     * Only events whose tipType is FILE_CONVERSION arm the check; all others are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(AccountChangedEvent event) {
        if (event.tipType == TipType.FILE_CONVERSION) {
            pendingConversionCheck = true;
            SoftUseUploadController.reportStringParams(36869, false, new String[] {String.valueOf(reportScene)});
        }
    }

    /**
     * The flag is cleared as soon as the refresh starts, not in its callback, so only one refresh
     * is started per armed event. The result is moved to the main thread before deciding, and file
     * selection opens only for non-null info with a non-NORMAL level.
     */
    public void checkPendingResult() {
        if (pendingConversionCheck) {
            StorageManager2.getInstance().refreshStorageInfo(new StorageManager2.StorageCallback() {
                @Override
                public void result(final StorageInfo storageInfo) {
                    MainThread2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (storageInfo != null && storageInfo.vipLevel != StorageInfo.VipLevel.NORMAL) {
                                //vip走转换逻辑
                                FileConversionFileSelectActivity.jump(FileConversionIntroduceFragment.this.getActivity(), conversionType);
                            }
                        }
                    });
                }
            });
            pendingConversionCheck = false;
        }
    }

    private LoadingDialog loadingDialog;

    /**
     * Does nothing if no loading dialog was ever created or it is already hidden.
     */
    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The context is cast to Activity, so callers must pass one. The dialog from create(3) is cast
     * to LoadingDialog and is not shown while the activity is finishing.
     */
    private void showLoading(Context context) {
        Activity activity2 = (Activity) context;
        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(context, activity2.getClass());
        dialogBuilder.setSecondaryMessage(context.getString(R.string.loadingMessage)).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        }
        );
        loadingDialog = (LoadingDialog) dialogBuilder.create(3);
        if (!activity2.isFinishing()) {
            loadingDialog.show();
        }
    }

    /**
     * Each builder returns a new item: a colour resource used as the header image, a title, and
     * three tips.
     */
    private IntroduceItem buildPdfToExcelItem() {
        IntroduceItem item = new IntroduceItem();
        item.iconRes = R.color.pdfToExcelBanner;
        item.title = "PDF转换成Excel";
        item.tips = new ArrayList<>();
        item.tips.add("可一键导出文档内的表格");
        item.tips.add("免去手动移植文档数据的麻烦");
        item.tips.add("使用Excel处理数据，提升计算效率");
        return item;
    }

    private IntroduceItem buildPdfToWordItem() {
        IntroduceItem item = new IntroduceItem();
        item.iconRes = R.color.pdfToWordBanner;
        item.title = "PDF转换成Word文档";
        item.tips = new ArrayList<>();
        item.tips.add("轻松拷贝文字资料实时转换");
        item.tips.add("二次编辑文档更加方便");
        item.tips.add("在线编辑更简单");
        return item;
    }

    private IntroduceItem buildPdfToPptItem() {
        IntroduceItem item = new IntroduceItem();
        item.iconRes = R.color.pdfToPptBanner;
        item.title = "PDF转换成PPT文档";
        item.tips = new ArrayList<>();
        item.tips.add("使用PPT汇报演讲更方便");
        item.tips.add("转换后可把页面自由分拆、调整顺序");
        item.tips.add("使用PPT工具编辑可更灵活排版");
        return item;
    }

    private IntroduceItem buildPdfToImageItem() {
        IntroduceItem item = new IntroduceItem();
        item.iconRes = R.color.pdfToImageBanner;
        item.title = "PDF转换成图片";
        item.tips = new ArrayList<>();
        item.tips.add("可选择转换为九宫格或长图");
        item.tips.add("转换为图片格式后，加工调整更灵活");
        item.tips.add("可共享到朋友圈、微博等社交平台");

        return item;
    }

    private IntroduceItem buildExcelToPdfItem() {
        IntroduceItem item = new IntroduceItem();
        item.iconRes = R.color.excelToPdfBanner;
        item.title = "Excel转换成PDF";
        item.tips = new ArrayList<>();
        item.tips.add("把数据表格转换为文档，作为存档资料");
        item.tips.add("适配更多电脑系统，格式不易乱");
        item.tips.add("支持直接打印为纸质版本");

        return item;
    }

    private IntroduceItem buildPptToPdfItem() {
        IntroduceItem item = new IntroduceItem();
        item.iconRes = R.color.pptToPdfBanner;
        item.title = "PPT转换成PDF";
        item.tips = new ArrayList<>();
        item.tips.add("适配更多电脑系统，格式不易乱");
        item.tips.add("支持直接打印为纸质版本");
        item.tips.add("可固定格式，避免他人直接编辑修改");

        return item;
    }

    private IntroduceItem buildWordToPdfItem() {
        IntroduceItem item = new IntroduceItem();
        item.iconRes = R.color.wordToPdfBanner;
        item.title = "Word转换成PDF";
        item.tips = new ArrayList<>();
        item.tips.add("把Word版转换为论文提交的规范格式");
        item.tips.add("适配更多电脑系统，共享更高效");
        item.tips.add("可固定格式，避免他人直接编辑修改");

        return item;
    }

    /**
     * iconRes goes to setImageResource, title to the title view, and tips to StringListAdapter.
     */
    class IntroduceItem {
        int iconRes;
        String title;
        List<String> tips;
    }
}
