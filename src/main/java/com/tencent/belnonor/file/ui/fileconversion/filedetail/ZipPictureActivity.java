/*
 * Shows the images stored in a zip archive in a two-column grid. onCreate reads the archive path
 * and the source page from the intent, then unzips on a background executor into a sibling
 * directory named after the file up to its first dot. Back on the UI thread, it fills imagePaths
 * with the files in that directory whose extensions mark them as images. NameList events remove
 * matching paths and set modified. On leaving, a modified set is zipped again into a new file that
 * is renamed to the archive path before the screen finishes. The bottom bar shares the archive, or
 * a fresh zip if modified, and deletes the archive and its directory after confirmation.
 * imagePaths is shared with the adapter and the decoration, and every change to it shown here runs
 * on the main thread.
 */
package com.tencent.belnonor.file.ui.fileconversion.filedetail;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.ui.share.ShareManager;
import com.tencent.belnonor.ui.components.bottomview.CommonBottomView;
import com.tencent.belnonor.ui.components.bottomview.TabType;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.LoadingDialog;
import com.tencent.wscl.wslib.platform.FileUtils;
import com.tencent.wscl.wslib.platform.StringUtil;

import model.NameList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.util4.ToastHelper;

import file.TextStyler;

import app.report2.SoftUseUploadController;

import app.share.FileTypeHelper;
import common.display.ScreenUtil;
import common.display.StatusBarUtil2;

import file.conversion.ConversionIntroLauncher;

import app.AppContext;

import app.device.ConfigFacade;

import file.ZipUtils;

import executor.BackgroundExecutor;

import file.localpath.LocalFileFactory;

/**
 * 压缩包中的图片
 */
public class ZipPictureActivity extends Activity {

    /**
     * intent 路径
     */
    private String filePath;

    /**
     * 底部栏控件
     */
    private CommonBottomView bottomView;
    /**
     * Loading 框
     */
    private LoadingDialog loadingDialog;
    /**
     * Assigned on the worker thread just before unzipping, and then read by share, delete and
     * saveAndFinish. It stays null until the unzip task runs, so those paths fall back to the
     * original archive.
     */
    private String extractedDirPath;
    private RecyclerView recyclerView;
    /**
     * Built in onCreate over imagePaths. Every change to that list must be followed by a notify
     * call on this adapter.
     */
    private PictureAdapter adapter;

    /**
     * 路径
     */
    public static final String PATH = "PATH";

    /**
     * 来源页面的key
     */
    public static final String FROM_KEY = "FROM_KEY";

    /**
     * This is also the default when the intent carries no FROM_KEY. On leaving from this source,
     * the conversion intro page is opened first.
     */
    public static final int FROM_FILE_CONVERSION_Progress_Page = 1;
    public static final int FROM_FILE_CONVERSION_CENTER_TASK = 2;

    /**
     * The same list instance is handed to the adapter and the decoration, so it must be changed in
     * place and never reassigned.
     */
    private List<String> imagePaths = new ArrayList<>();

    /**
     * 从哪里跳转过来
     */
    private int fromKey;
    /**
     * 底部栏监听
     */
    private CommonBottomView.OnTabClickListener bottomViewListener = new CommonBottomView.OnTabClickListener() {

        @Override
        public void onClick(View v, TabType key) {
            switch (key) {
                case SHARE:
                    // A missing path or a missing archive aborts the share silently.
                    if (TextUtils.isEmpty(filePath)) {
                        return;
                    }
                    File files = new File(filePath);
                    if (!files.exists()) {
                        return;
                    }
                    SoftUseUploadController.reportStringParams(36864, false, new String[]{String.valueOf(11)});
                    // Once images have been removed, the archive on disk no longer matches the
                    // grid, so a new zip of the extracted directory is shared in its place.
                    if (modified) {// 修改过
                        if (!TextUtils.isEmpty(extractedDirPath)) {
                            // The zip is written beside the directory and not inside it. For
                            // example, directory /x/pics gives /x/pics<millis>.zip, and the millis
                            // suffix keeps repeated shares from colliding.
                            String prePath = extractedDirPath + System.currentTimeMillis() + ".zip";
                            try {
                                // 重新压缩解压目录
                                ZipUtils.zip(extractedDirPath, prePath);
                                ShareManager manager = new ShareManager();
                                manager.shareLocalFile(ZipPictureActivity.this, 4, LocalFileFactory.createLocalFileInfo(prePath));
                                if (ConfigFacade.isDebugSwitch()) {
                                    Toast.makeText(ZipPictureActivity.this, prePath, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (ConfigFacade.isDebugSwitch()) {
                                    Toast.makeText(ZipPictureActivity.this, "\u5206\u4eab\u5931\u8d25", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {// 没有解压目录，直接分享
                            ShareManager manager = new ShareManager();
                            manager.shareLocalFile(ZipPictureActivity.this, 4, LocalFileFactory.createLocalFileInfo(filePath));
                            if (ConfigFacade.isDebugSwitch()) {
                                Toast.makeText(ZipPictureActivity.this, filePath, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        ShareManager manager = new ShareManager();
                        manager.shareLocalFile(ZipPictureActivity.this, 4, LocalFileFactory.createLocalFileInfo(filePath));
                        if (ConfigFacade.isDebugSwitch()) {
                            Toast.makeText(ZipPictureActivity.this, filePath, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case DELETE:
                    DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(ZipPictureActivity.this, ZipPictureActivity.class);
                    dialogBuilder.setMessage("\u5220\u9664\u63d0\u793a").setSecondaryMessage("\u786e\u5b9a\u5220\u9664\u8be5\u56fe\u7247\u96c6\u5408\u5417\uff1f").setPositiveButton("\u786e\u5b9a\u5220\u9664", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SoftUseUploadController.reportStringParams(36865, false, new String[]{String.valueOf(11)});
                            // The extracted directory and the grid are cleared only when deleting
                            // the archive succeeds. On failure, everything stays as it was.
                            boolean success = FileUtils.deleteFile(filePath);
                            if (success) {
                                if (!TextUtils.isEmpty(extractedDirPath)) {
                                    FileUtils.deleteFile(extractedDirPath);
                                    imagePaths.clear();
                                    // Refreshes the grid before finish so that the adapter never
                                    // binds paths that were removed from the list.
                                    adapter.notifyDataSetChanged();
                                }
                                ToastHelper.showToast("\u5220\u9664\u6210\u529f");
                                // Matches the back behaviour, so deleting from the progress page
                                // also lands on the intro page.
                                if (fromKey == FROM_FILE_CONVERSION_Progress_Page) {
                                    ConversionIntroLauncher.openIntroduce(ZipPictureActivity.this);
                                }
                                finish();
                            } else {
                                ToastHelper.showToast("\u5220\u9664\u5931\u8d25");
                            }
                            dialog.dismiss();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    }).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setCentered(true).create(2).show();
                    break;
            }
        }
    };

    /**
     * Handles the back button the same way as onBackPressed, including the intro jump and the
     * save.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.back_button) {
                if (fromKey == FROM_FILE_CONVERSION_Progress_Page) {
                    ConversionIntroLauncher.openIntroduce(ZipPictureActivity.this);
                }
                saveAndFinish();
            }
        }
    };

    // 图片集合是否被修改过
    private boolean modified;

    /**
     * Both extras are read back in onCreate.
     */
    public static void jump(Activity activity, String path, int fromKey) {
        Intent intent = new Intent(activity, ZipPictureActivity.class);
        intent.putExtra(PATH, path);
        intent.putExtra(FROM_KEY, fromKey);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zip_picture);
        //1)获取文件路径
        Intent intent = getIntent();


        // A path that is absent or does not exist ends here with a toast and finish, before any
        // view is wired.
        if (intent != null) {
            //获取intent中的文件路径
            filePath = intent.getStringExtra(PATH);
            fromKey = intent.getIntExtra(FROM_KEY, FROM_FILE_CONVERSION_Progress_Page);
            File file = new File(StringUtil.nullToEmpty(filePath));
            if (!file.exists()) {
                Toast.makeText(AppContext.context, "\u6587\u4ef6\u4e0d\u5b58\u5728", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            ((TextView) findViewById(R.id.title_text)).setText(FileTypeHelper.getFileName(file));
        }
        // Mainly catches a null intent, because the branch above has already returned for a
        // missing file.
        if (intent == null || TextUtils.isEmpty(filePath)) {
            Toast.makeText(AppContext.context, "\u6587\u4ef6\u4e0d\u5b58\u5728", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        bottomView = (CommonBottomView) findViewById(R.id.bottom_view);
        // The tabs act on the whole collection, which is why their labels are replaced just below.
        bottomView.setTabs(bottomViewListener, TabType.DELETE, TabType.SHARE);
        bottomView.setTabText(TabType.DELETE, "\u5168\u90e8\u5220\u9664");
        bottomView.setTabText(TabType.SHARE, "\u5168\u90e8\u5206\u4eab");

        //2)注册返回监听
        findViewById(R.id.back_button).setOnClickListener(clickListener);
        TextStyler.applyStroke((TextView) findViewById(R.id.title_text));
        // 使用2列垂直排列
        recyclerView = (RecyclerView) findViewById(R.id.picture_list);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The spacings are passed as left, right, top, bottom, which gives 20dp sides and 16dp top
        // and bottom.
        recyclerView.addItemDecoration(new GridSpacingDecoration(ScreenUtil.dpToPx(20.0F), ScreenUtil.dpToPx(20.0F), ScreenUtil.dpToPx(16.0F), ScreenUtil.dpToPx(16.0F), imagePaths));

        // Opens the tapped image with a title of the archive name plus a 1-based index, so
        // position 0 gets the suffix "-1".
        adapter = new PictureAdapter(this, imagePaths, new PictureAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                File file = new File(filePath);
                LongPictureActivity.openLocalPicture(ZipPictureActivity.this, imagePaths.get(position), FileTypeHelper.getFileName(file) + "-" + (position + 1), 3);
            }
        });
        recyclerView.setAdapter(adapter);

        //3)先把图片从zip中解压出来到同名目录中
        if (filePath.toLowerCase().endsWith(".zip")) {
            // The loading dialog is shown before the task starts and is hidden in the UI-thread
            // callback below.
            showLoading(ZipPictureActivity.this, getString(R.string.files_unzip_waiting_text));
            final BackgroundExecutor executor = BackgroundExecutor.getInstance();
            final Runnable task = new Runnable() {
                @Override
                public void run() {
                    File file = new File(filePath);
                    File parentFile = file.getParentFile();
                    if (parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    // 保存的文件名
                    String name = file.getName();
                    // Cuts at the first dot, so "a.b.zip" extracts into directory "a" beside the
                    // archive.
                    int suffixIndex = name.indexOf(".");
                    if (suffixIndex != -1) {
                        name = name.substring(0, suffixIndex);
                    }
                    extractedDirPath = parentFile.getAbsolutePath() + File.separator + name;
                    ZipUtils.unzip(filePath, parentFile.getAbsolutePath() + File.separator + name);

                    // Skips the UI update if the screen is already closing, which leaves the
                    // loading dialog for onDestroy to dismiss.
                    if (!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                File extractedFile = new File(ZipPictureActivity.this.extractedDirPath);
                                if (extractedFile.exists() && extractedFile.isDirectory()) {
                                    // listFiles is not recursive, so images in subfolders of the
                                    // archive are not shown. The order of the grid follows the
                                    // file system's listing order.
                                    File[] files = extractedFile.listFiles();
                                    if (files != null) {
                                        for (File f : files) {
                                            if (f != null) {
                                                String imgName = f.getName().toLowerCase();
                                                // Keeps only the extensions listed here, compared in
                                                // lower case, so "A.JPG" is included.
                                                if (imgName.endsWith(".jpg") || imgName.endsWith(".jpeg") || imgName.endsWith(".png") || imgName.endsWith(".gif") || imgName.endsWith(".webp")
                                                ) {
                                                    imagePaths.add(f.getAbsolutePath());
                                                }
                                            }
                                        }
                                    }
                                }
                                // An archive with no top-level images closes the screen instead of
                                // showing an empty grid.
                                if (imagePaths.size() > 0) {
                                    adapter.notifyDataSetChanged();
                                } else {//没有数据，退出当前页面
                                    Toast.makeText(ZipPictureActivity.this, "\u6587\u4ef6\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            }
                        });

                    }
                }
            };
            executor.execute(task);
        }
        // The check prevents registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.drawable.theme_color));
        SoftUseUploadController.reportStringParams(36863, false, new String[]{String.valueOf(11)});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any dialog built under this class key, including the loading dialog and the
        // delete confirmation.
        DialogManager.dismissAll(this.getClass());

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread, so editing imagePaths here is safe for the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NameList event) {
        ArrayList<String> names = event.names;
        ArrayList<String> errorNames = new ArrayList<>();
        if (names != null && names.size() > 0) {
            for (String name : names) {
                // Names are matched as exact absolute path strings against imagePaths.
                if (imagePaths.indexOf(name) != -1) {
                    errorNames.add(name);
                }
            }
        }
        if (errorNames.size() > 0) {
            // 移除前记录位置
            int index = imagePaths.indexOf(errorNames.get(0));
            imagePaths.removeAll(errorNames);
            // A later share or exit then zips the extracted directory again.
            modified = true;
            if (errorNames.size() == 1) {
                adapter.notifyItemRemoved(index);
            } else {
                // Several removals may not be contiguous, so the whole grid is refreshed instead
                // of animating each item.
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void showLoading(Context context, String loadingStr) {
        // The context must be an Activity. Building the dialog under its class key lets dismissAll
        // in onDestroy close it.
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(context, ((Activity) context).getClass());
        // The dialog cannot be cancelled, so it stays up until hideLoading runs.
        builder.setSecondaryMessage(loadingStr)
                .setCancelable(false)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
        // The cast assumes that create(3) returns a LoadingDialog.
        loadingDialog = (LoadingDialog) builder.create(3);
        // A dialog is not shown for a closing activity, but it is still kept in loadingDialog, and
        // hideLoading's isShowing check handles that case.
        if (!((Activity) context).isFinishing()) {
            loadingDialog.show();
        }
    }

    /**
     * 隐藏loading 框
     */
    public void hideLoading() {
        // Null-safe, so calling it before any loading dialog was built does nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    /**
     * 返回时若有修改，需要将所有的文件重新压缩到所属压缩包中
     */
    @Override
    public void onBackPressed() {
        // super is not called, so finishing is left to saveAndFinish, which may wait for the zip
        // to complete.
        if (fromKey == FROM_FILE_CONVERSION_Progress_Page) {
            ConversionIntroLauncher.openIntroduce(this);
        }
        saveAndFinish();
    }

    /**
     * When modified, the screen finishes only after the background zip task posts back to the UI
     * thread.
     */
    private void saveAndFinish() {
        if (modified) {// 修改过
            if (!TextUtils.isEmpty(extractedDirPath)) {
                showLoading(this, getString(R.string.files_zip_waiting_text));
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the same sibling naming as the share path, so the zip is never
                        // written into the directory being compressed.
                        String prePath = extractedDirPath + System.currentTimeMillis() + ".zip";

                        try {
                            ZipUtils.zip(extractedDirPath, prePath);
                            //压缩新的zip之后，将该zip的路径放到对应的filePath中
                            new File(prePath).renameTo(new File(filePath));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // Runs whether or not zipping succeeded, because the catch falls through,
                        // so the screen always closes.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                ZipPictureActivity.this.finish();
                            }
                        });
                    }
                });
            }
        } else {
            finish();
        }
    }
}
