/*
 * Shows the file tools page, with a set of conversion and utility tools, a banner and a VIP
 * promotion area. Every tool view routes to one shared click listener. That listener reports usage
 * counters, navigates through FileToolType.jumpToTool and, for most tools, records the tool as
 * recently used. Banner taps open the conversion introduce screen. Once the view exists, the
 * fragment subscribes to EventBus and requests storage info, switching the VIP texts when the
 * account has a nonzero VIP level.
 */
package com.tencent.qqpim.file.ui.fileconversion;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.report2.SoftUseUploadController;
import app.util4.MainThread2;
import app.filesearch.BackupManager;
import common.display.StatusBarUtil2;
import file.FileToolConfig;
import model.ScanFinishedEvent;
import storage.StorageInfo;
import storage.StorageManager2;

import com.tencent.qqpim.file.R;
import com.tencent.qqpim.file.ui.banner.LocalBannerViewV2;
import com.tencent.belnonor.file.ui.fileconversion.fileintroducemainpage.FileConversionIntroduceActivity;
import com.tencent.belnonor.file.ui.local.WechatMiniProgramJump;
import com.tencent.belnonor.file.ui.wrapper.FilePageWrapperActivity;
import com.tencent.wscl.wslib.platform.FileLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FileToolsFragment extends Fragment {
    private LocalBannerViewV2 bannerView;
    private static final String TAG = FileToolsFragment.class.getSimpleName();
    private LinearLayout convertLayout;
    private LinearLayout recordLayout;
    private LinearLayout scanLayout;
    private TextView vipTitleText;
    private TextView vipSubtitleText;

    private ImageView vipIcon;
    private TextView shareMiniProgramView;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // The view is inflated without being attached, because the fragment host adds the returned
        // view itself.
        View layout = layoutInflater.inflate(R.layout.fileToolsFragment, viewGroup, false);
        vipTitleText = layout.findViewById(R.id.vipTitleText);
        vipSubtitleText = layout.findViewById(R.id.vipSubtitleText);
        StatusBarUtil2.setStatusBarColor(getActivity(), this.getResources().getColor(R.drawable.fileToolsStatusBarColor));
        // The arrangement view is kept in this field and also gets the shared listener below.
        convertLayout = layout.findViewById(R.id.arrangementTool);

        // These eight tools are wired here. Record, scan and the mini program share button get the
        // same listener in initOtherViews.
        layout.findViewById(R.id.wordTool).setOnClickListener(toolClickListener);
        layout.findViewById(R.id.introduceTool).setOnClickListener(toolClickListener);
        layout.findViewById(R.id.excelTool).setOnClickListener(toolClickListener);
        layout.findViewById(R.id.pdfTool).setOnClickListener(toolClickListener);
        layout.findViewById(R.id.pdfToTxtTool).setOnClickListener(toolClickListener);
        layout.findViewById(R.id.pdfToJpgTool).setOnClickListener(toolClickListener);
        layout.findViewById(R.id.pptTool).setOnClickListener(toolClickListener);
        layout.findViewById(R.id.arrangementTool).setOnClickListener(toolClickListener);

        bannerView = layout.findViewById(R.id.bannerView);
        bannerView.setItemClickListener(new LocalBannerViewV2.BannerItemClickListener() {
            @Override
            public void onClick(int localIndex) {
                Log.i("FileTabTest", "onClick: " + localIndex);
                // Every banner tap first reports a generic count. Indexes 0, 2 and 3 then report
                // their own count and open the introduce screen at the page with the same index.
                // Any other index stops after the generic report.
                SoftUseUploadController.reportCount(38181, false);
                switch (localIndex){
                    case 0:
                        SoftUseUploadController.reportCount(36924, false);
                        FileConversionIntroduceActivity.jump(getActivity(), 0);
                        break;
                    case 2:
                        SoftUseUploadController.reportCount(36926, false);
                        FileConversionIntroduceActivity.jump(getActivity(), 2);
                        break;
                    case 3:
                        SoftUseUploadController.reportCount(36925, false);
                        FileConversionIntroduceActivity.jump(getActivity(), 3);
                        break;

                }

            }
        });
        initOtherViews(layout);
        // The menu button is installed only when the host is FilePageWrapperActivity. With any
        // other host, the cast and the menu setup are skipped.
        if (getActivity() instanceof FilePageWrapperActivity) {
            ((FilePageWrapperActivity) getActivity()).setMenuImage(R.color.menuIcon, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BackupManager.getInstance().showBackupAt(getActivity(), 3);

                }
            });
        }
        return layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // EventBus rejects a second registration of the same subscriber, and a fragment can create
        // its view again while staying alive. The check keeps a recreated view from registering
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        StorageManager2.getInstance().refreshStorageInfo(new StorageManager2.StorageCallback() {
            @Override
            public void result(StorageInfo info) {
                // No info, or a VIP level of 0, keeps the default texts from the layout.
                if (info == null || info.vipLevel.toInt() == 0) {
                    //默认状态
                } else {
                    //是vip
                    MainThread2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            vipTitleText.setText("会员特权，全部功能免费用");
                            vipSubtitleText.setText("续费会员");
                        }
                    });

                }
            }
        });
        SoftUseUploadController.reportCount(38179, false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("PDFTag", "onResume: ");
        if(bannerView!=null){
            // Called on every resume while the banner exists.
            bannerView.setReport();
        }
    }
    /**
     * Lets the host drive banner scrolling. The null check covers calls made before onCreateView
     * has run.
     */
    public void startBanner(){
        if(bannerView!=null){
            bannerView.startScroll();
        }
    }
    public void stopBanner(){
        if(bannerView!=null){
            bannerView.stopScroll();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistration is tied to onDestroy, matching the guarded registration in onViewCreated,
        // so the subscription spans view recreations.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    //扫描完成
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScanFinishedEvent scanFinishedEvent) {
        // Delivered on the main thread by the annotation above, and the event is only logged.
        FileLog.logInfo(TAG, "LocalFileScanSuccessEvent");
    }


    /**
     * Initialized as a field, so it already exists when onCreateView hands it to the views. Each
     * branch reports the generic tool count first, then the tool's own counters, opens the tool
     * and saves it as recent. The scan branch skips saving, and the share branch starts a mini
     * program share instead of opening a tool.
     */
    private View.OnClickListener toolClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SoftUseUploadController.reportCount(38180, false);
            if (v.getId() == R.id.wordTool) {
                SoftUseUploadController.reportCount(38184, false);
                SoftUseUploadController.reportCount(36872, false);
                FileToolType.jumpToTool(FileToolType.TOOL_WORD_TYPE, getActivity());
                // Saving after the jump means the recent choice is stored only once jumpToTool
                // returns without throwing.
                FileToolType.saveRecentToolType(FileToolType.TOOL_WORD_TYPE);
            } else if (v.getId() == R.id.introduceTool) {
                SoftUseUploadController.reportCount(38182, false);
                SoftUseUploadController.reportCount(36870, false);
                FileToolType.jumpToTool(FileToolType.TOOL_INTRODUCE_TYPE, getActivity());
                FileToolType.saveRecentToolType(FileToolType.TOOL_INTRODUCE_TYPE);
            } else if (v.getId() == R.id.excelTool) {
                SoftUseUploadController.reportCount(38185, false);
                SoftUseUploadController.reportCount(36873, false);
                FileToolType.jumpToTool(FileToolType.TOOL_EXCEL_TYPE, getActivity());
                FileToolType.saveRecentToolType(FileToolType.TOOL_EXCEL_TYPE);
            } else if (v.getId() == R.id.pdfTool) {
                SoftUseUploadController.reportCount(38183, false);
                SoftUseUploadController.reportCount(36871, false);
                FileToolType.jumpToTool(FileToolType.TOOL_PDF_TYPE, getActivity());
                FileToolType.saveRecentToolType(FileToolType.TOOL_PDF_TYPE);
            } else if (v.getId() == R.id.pdfToTxtTool) {
                SoftUseUploadController.reportCount(38187, false);
                SoftUseUploadController.reportCount(36875, false);
                FileToolType.jumpToTool(FileToolType.TOOL_PDF_TO_TXT_TYPE, getActivity());
                FileToolType.saveRecentToolType(FileToolType.TOOL_PDF_TO_TXT_TYPE);
            } else if (v.getId() == R.id.pdfToJpgTool) {
                SoftUseUploadController.reportCount(38188, false);
                SoftUseUploadController.reportCount(36876, false);
                FileToolType.jumpToTool(FileToolType.TOOL_PDF_TO_JPG_TYPE, getActivity());
                FileToolType.saveRecentToolType(FileToolType.TOOL_PDF_TO_JPG_TYPE);
            } else if (v.getId() == R.id.pptTool) {
                SoftUseUploadController.reportCount(38186, false);
                SoftUseUploadController.reportCount(36874, false);
                FileToolType.jumpToTool(FileToolType.TOOL_PPT_TYPE, getActivity());
                FileToolType.saveRecentToolType(FileToolType.TOOL_PPT_TYPE);
            } else if (v.getId() == R.id.arrangementTool) {
                SoftUseUploadController.reportCount(35848, false);
                FileToolType.jumpToTool(FileToolType.TOOL_ARRANGEMENT_TYPE, getActivity());
                FileToolType.saveRecentToolType(FileToolType.TOOL_ARRANGEMENT_TYPE);
            } else if (v.getId() == R.id.shareMiniProgram) {
                //文件转换小程序
                Bitmap bitmap = BitmapFactory.decodeResource(FileToolsFragment.this.getContext().getResources(), R.color.miniProgramThumb);
                // The thumbnail bitmap is decoded from a resource on each tap and passed along
                // with the page path and share text. Both callbacks ignore the outcome, so only
                // the count below is reported.
                WechatMiniProgramJump.shareMiniProgramBitmap(FileToolsFragment.this.getContext(), "YOUR_MINI_PROGRAM_ID", "pages/tool/index", "PDF转Word现在免费可以使用啦，快来试试吧", "", "http://share.example", bitmap, new WechatMiniProgramJump.JumpCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure() {
                    }
                });
                SoftUseUploadController.reportCount(37959, false);
            } else if (v.getId() == R.id.recordTool) {
                SoftUseUploadController.reportCount(38189, false);
                SoftUseUploadController.reportCount(38008, false);
                FileToolType.jumpToTool(FileToolType.TOOL_RECORD_TYPE, getActivity());
                FileToolType.saveRecentToolType(FileToolType.TOOL_RECORD_TYPE);
            } else if (v.getId() == R.id.scanTool) {

                SoftUseUploadController.reportCount(38190, false);
                // Scan is opened without being saved as the recent tool.
                FileToolType.jumpToTool(FileToolType.TOOL_SCAN_TYPE, getActivity());
            }
        }
    };

    private void initOtherViews(View rootView) {
        recordLayout = rootView.findViewById(R.id.recordTool);
        scanLayout = rootView.findViewById(R.id.scanTool);
        vipIcon = rootView.findViewById(R.id.vipIcon);
        shareMiniProgramView = rootView.findViewById(R.id.shareMiniProgram);
        // The VIP icon and share button become visible only when the banner config is enabled, and
        // otherwise keep their layout visibility. The share button gets its click listener either
        // way.
        if(FileToolConfig.isBannerEnabled()) {
            vipIcon.setVisibility(View.VISIBLE);
            shareMiniProgramView.setVisibility(View.VISIBLE);
        }
        recordLayout.setOnClickListener(toolClickListener);
        scanLayout.setOnClickListener(toolClickListener);
        shareMiniProgramView.setOnClickListener(toolClickListener);
    }


}
