/*
 * A screen opened through jumpToMe with a KEY_FROM reason. It offers the spreadsheet import
 * template for sharing and a way into ImportFromTemplateActivity. initData calls setContentView
 * first. readJumpFromIntent then binds views, registers this activity as their click listener and
 * adjusts texts from the extras, jumpToBackUriIfNeeded fills the preview grid, and
 * checkTemplateFile copies the template to sdcardPath if it is absent. onClick routes taps to
 * sharing through QQ, WeChat or a generic share sheet, to closing the share panel, or to
 * finishing.
 */
package com.tencent.belnonor.apps.importandexport.contactimport;

import app.ui.util.StatusBarUtil;
import app.ui.util.WeChatShare;
import executor.BackgroundExecutor;
import app.AppContext;
import app.device.ConfigFacade;
import app.share.FileTypeHelper;
import app.share.ShareDialogHelper;
import app.report2.SoftUseUploadController;
import download.DownloadPaths;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.importandexport.ImportAndExportActivity;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.wscl.wslib.platform.PackageQueryUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UnIdentifyFileActivity extends PimBaseActivity implements View.OnClickListener {
    /**
     * These are the values of KEY_FROM. Only FROM_FILE_EMPTY changes the texts; any other value,
     * including a missing extra, which reads as 0, keeps the layout's wording.
     */
    public final static int FROM_VCARD_FAIL=0;
    public final static int FROM_FILE_EMPTY=1;
    public final static String KEY_FROM="key_from";
    public static final String TEMPLATE_NEW_NAME = "template.xls";

    private TextView wechatText;
    private TextView qqText;
    private TextView otherText;
    private RelativeLayout shareDialog;
    private TextView cancelText;
    private View topView;
    private HorizontalScrollView scrollView;
    private boolean fromOuter=false;//是否被外部直接跳转

    /**
     * This overload leaves key_from_outer unset, so fromOuter reads as false.
     */
    public static void jumpToMe(@NonNull Context context,int fromType){
        Intent intent=new Intent(context,UnIdentifyFileActivity.class);
        intent.putExtra(KEY_FROM,fromType);
        context.startActivity(intent);
    }

    public static void jumpToMe(@NonNull Context context,int fromType,boolean fromOuter){
        Intent intent=new Intent(context,UnIdentifyFileActivity.class);
        intent.putExtra(KEY_FROM,fromType);
        intent.putExtra("key_from_outer",fromOuter);
        context.startActivity(intent);
    }

    @Override
    protected void onUIInitFinished() {
    }

    @Override
    protected void initData() {
        setContentView(R.layout.activity_unidentify_contact);
        readJumpFromIntent();
        jumpToBackUriIfNeeded();
        checkTemplateFile();
        if (Build.VERSION.SDK_INT >= 11) {
            StatusBarUtil.setStatusBarMode(this,true);
        }
    }

    private void readJumpFromIntent(){
        // This must run after setContentView, otherwise findViewById returns null and the listener
        // calls below fail.
        unidentifyTitle= (TextView) findViewById(R.id.iv_unidentify_file_title);
        identifyImage = (ImageView) findViewById(R.id.iv_identify_img);
        cannotIdentifyText = (TextView) findViewById(R.id.tv_file_cannot_identify);
        identifyDesText = (TextView) findViewById(R.id.tv_identify_des);
        sendToPcText= (TextView) findViewById(R.id.tv_send_to_pc);
        importModelTitle = (TextView) findViewById(R.id.tv_import_model_title);
        importModelList= (RecyclerView) findViewById(R.id.rv_import_model_body);
        sendModelButton= (TextView) findViewById(R.id.tv_send_model_btn);
        backButton = (ImageView) findViewById(R.id.iv_file_unidentify_back);
        wechatText=(TextView)findViewById(R.id.unidentify_wechat);
        qqText=(TextView)findViewById(R.id.unidentify_qq);
        otherText=(TextView)findViewById(R.id.unidentify_other);
        shareDialog=(RelativeLayout)findViewById(R.id.rl_share_dialog);
        cancelText=(TextView)findViewById(R.id.tv_undentify_sheet_cancel);
        topView=findViewById(R.id.view_unidentify_top);
        scrollView=(HorizontalScrollView)findViewById(R.id.hs_scrollview);
        backButton.setOnClickListener(this);
        otherText.setOnClickListener(this);
        sendModelButton.setOnClickListener(this);
        qqText.setOnClickListener(this);
        wechatText.setOnClickListener(this);
        // Registering the panel itself makes it consume taps. onClick has no branch for its id, so
        // tapping the panel leaves it open, while tapping topView closes it.
        shareDialog.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        topView.setOnClickListener(this);
        if(getIntent()!=null){
            int from=getIntent().getIntExtra(KEY_FROM,0);
            if(from==FROM_FILE_EMPTY){
                cannotIdentifyText.setText(getString(R.string.contact_import_no_contact_file_title));
                identifyDesText.setText(getString(R.string.contact_import_no_contact_file_des));
                unidentifyTitle.setText("");
            }
            fromOuter=getIntent().getBooleanExtra("key_from_outer",false);
        }
    }


    private void jumpToBackUriIfNeeded(){
        // The grid has 25 spans; UnIdentifyFileAdapter and the spacing decoration, which is built
        // with edges included, decide how the cells fill it.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,25);
        importModelList.setLayoutManager(gridLayoutManager);
        UnIdentifyFileAdapter modelAdapter = new UnIdentifyFileAdapter();
        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration.GridSpacingItemDecorationBuilder(this)
                .setVerticalSpacing(R.dimen.contact_import_grid_line)
                .setHorizontalSpacing(R.dimen.contact_import_grid_line)
                .setColorRes(R.color.game_package_btn_gray)
                .setIncludeEdge(true)
                .build();
        importModelList.addItemDecoration(itemDecoration);
        importModelList.setAdapter(modelAdapter);
    }

    private void checkTemplateFile(){
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The check and the copy run on BackgroundExecutor, off the main thread. A file
                // already at sdcardPath is left as it is.
                File dstFile = new File(sdcardPath);
                if(!dstFile.exists()){
                    TemplateFileCopier.copyTemplate(UnIdentifyFileActivity.this);
                }
            }
        });
    }

    public final static String TEMPLATE_NAME="同步通讯录模板.xls";
    /**
     * The full template path under DownloadPaths.DOWNLOAD_DIR, shared by the copy check and by all
     * three share paths.
     */
    public final static String sdcardPath = DownloadPaths.DOWNLOAD_DIR + File.separator+ TEMPLATE_NAME;

    private ImageView identifyImage;
    private TextView cannotIdentifyText;
    private TextView identifyDesText;
    private TextView sendToPcText;
    private TextView importModelTitle;
    private RecyclerView importModelList;
    private TextView sendModelButton;
    private TextView unidentifyTitle;
    private ImageView backButton;

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.tv_send_model_btn){
            // One count is reported before startActivity and one after it, with the numeric keys
            // passed to SoftUseUploadController as given.
            SoftUseUploadController.reportCount(36987,false);
            Intent intent=new Intent(this,ImportFromTemplateActivity.class);
            startActivity(intent);
            SoftUseUploadController.reportCount(37254,false);

        }
        else if(view.getId()==R.id.unidentify_qq){//点击QQ
            shareToQq();
            shareDialog.setVisibility(View.GONE);
        }
        else if(view.getId()==R.id.unidentify_wechat){//点击微信
            shareToWechat();
            shareDialog.setVisibility(View.GONE);
        }
        else if(view.getId()==R.id.unidentify_other){//点击其他
            // The generic share runs only when the template exists, and it shows the path in a
            // toast when the debug switch is on. Unlike the QQ and WeChat branches, this branch
            // does not hide the panel.
            File shareFile=new File(sdcardPath);
            if(shareFile.exists()){
                ShareDialogHelper.getInstance().shareFile(this,shareFile,4);
                if (ConfigFacade.isDebugSwitch()) {
                    Toast.makeText(this, sdcardPath, Toast.LENGTH_SHORT).show();
                }
            }
        }
        else if(view.getId()==R.id.iv_file_unidentify_back){
            // This calls finish directly, so it never opens ImportAndExportActivity, even when
            // fromOuter is set.
            finish();
        }
        else if(view.getId()==R.id.tv_undentify_sheet_cancel){
            shareDialog.setVisibility(View.GONE);
        }
        else if(view.getId()==R.id.view_unidentify_top){
            shareDialog.setVisibility(View.GONE);
        }
    }

    /**
     * The text that a QQ activity's label must contain for shareToQq to choose it.
     */
    final String sendToText = "发送给";
    private void shareToQq() {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the FileProvider content
            // URI built below.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType(FileTypeHelper.getMimeType(new File(sdcardPath)));
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(AppContext.context, "com.tencent.belnonor.fileprovider", new File(sdcardPath)));
            PackageManager packageManager = getPackageManager();
            List<ResolveInfo> resolveInfos = new ArrayList<>(PackageQueryUtil.queryIntentActivities(getApplicationContext(), intent, 0));
            ResolveInfo resolveInfo = null;
            // The first resolved activity wins if its package name contains the QQ package and its
            // label contains sendToText. When no entry matches, the not-installed toast is shown.
            for (ResolveInfo resolveInfo1 : resolveInfos)
                if (resolveInfo1.activityInfo.packageName.contains("com.tencent.mobileqq") && String.valueOf(resolveInfo1.loadLabel(packageManager)).contains(sendToText)) {
                    resolveInfo = resolveInfo1;
                    break;
                }
            if (resolveInfo != null) {
                // Setting the class makes the intent explicit, so the chooser is given that single
                // QQ target under an empty title.
                intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                startActivity(Intent.createChooser(intent, ""));
            } else {
                Toast.makeText(this, R.string.login_qq_not_install, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any exception, such as FileProvider rejecting a path outside its configured roots,
            // is printed and the share is dropped without any message to the user.
            e.printStackTrace();
        }

    }

    private void shareToWechat() {
        boolean isAppInstalled = WeChatShare.isWXAppInstalled();
        if (isAppInstalled) {
            String filePath = sdcardPath;
            if (!TextUtils.isEmpty(filePath)) {
                // The share name is the last segment after splitting on '/', so a path ending in
                // /同步通讯录模板.xls gives 同步通讯录模板.xls.
                String[] split = filePath.split("/");
                if (split.length > 0) {
                    WeChatShare.shareFile(split[split.length - 1], filePath);
                }
            }
        } else {
            Toast.makeText(this, R.string.wx_login_first, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed(){
        // Only the system back action reaches this method, because the on-screen back button calls
        // finish in onClick.
        super.onBackPressed();
        if(fromOuter){//外部直接跳转到此，返回也需要回到外部
            startActivity(new Intent(this, ImportAndExportActivity.class));
        }
    }

    @Override
    protected void applyStatusBarColor() {

    }
}
