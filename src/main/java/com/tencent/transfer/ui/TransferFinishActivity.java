/*
 * Shows the result screen after a transfer: it lays out photo, video and music tiles, then reads a
 * serialized status message and an "is new" flag from the launching intent. It either shows an
 * error panel or fills each tile with the success count of the first finished result of that type.
 * loadData starts a TransferManager and sends a media-scanner broadcast for every file under the
 * picture and music save folders. Tile taps try to open a viewer app and toast a reason when that
 * fails. The complete button and the back key both return to ChooseActivity, and onDestroy stops
 * the manager.
 */
package com.tencent.transfer.ui;


import com.tencent.transfer.logic.TransferManager;
import com.tencent.transfer.ui.bussiness.TransferDataItem;
import com.tencent.transfer.ui.util.MainUIUtil;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.t4p.ChooseActivity;
import com.tencent.transfer.sdk.access.TransferResult;
import com.tencent.transfer.sdk.access.TransferStatusMsg;
import com.tencent.transfer.sdk.access.UTransferDataType;
import com.tencent.transfer.sdk.access.UTransferRes;
import com.tencent.transfer.services.dataprovider.media.dataProcess.MusicProvider;
import com.tencent.transfer.services.dataprovider.media.dataProcess.PictureListProvider;
import com.tencent.transfer.ui.component.DataComponent;
import com.tencent.wscl.common.util.LogUtil;

import java.io.File;

import app.AppContext;

public class TransferFinishActivity extends TBaseActivity
{
    private TextView titleView;
    private ImageView finishImage;
    private Button finishButton;
    private LinearLayout transferListLayout;
    private LinearLayout errorLayout;
    private TransferManager transferManager;
    
    /**
     * Stays null unless the launching intent carries INTENT_EXTRA_RESULT_MESSAGE; while null,
     * initView leaves both the result views and the error panel as the layout defines them.
     */
    private TransferStatusMsg statusMsg = null;

    private DataComponent photoComponent = null;
    private DataComponent videoComponent = null;
    private DataComponent musicComponent = null;

    /**
     * False when the intent has no extras, and in that case itemClickListener ignores every tile
     * tap.
     */
    private boolean isNewTransfer;

    @Override
    protected void initData()
    {
    }

    @Override
    protected void initView()
    {
        setContentView(R.layout.activity_transfer_finish);

        // The item_data_01/02/03 IDs map to photo, video and music in that order, and
        // itemClickListener branches on these same IDs.
        photoComponent = (DataComponent) findViewById(R.id.item_data_01);
        videoComponent = (DataComponent) findViewById(R.id.item_data_02);
        musicComponent = (DataComponent) findViewById(R.id.item_data_03);
        titleView = (TextView) findViewById(R.id.tv_title);
        finishImage = (ImageView) findViewById(R.id.iv_finish);
        transferListLayout = (LinearLayout) findViewById(R.id.ll_transfer_list);
        errorLayout = (LinearLayout) findViewById(R.id.ll_transfer_error);
        finishButton = (Button) findViewById(R.id.btn_complete);
        finishButton.setOnClickListener(completeClickListener);

        // ============= 数据选择开始 ==========
        TransferDataItem data1 = new TransferDataItem(R.string.picture,
                UTransferDataType.TRANSFER_PHOTO, null, R.drawable.icon_transfer_image); // 图片
        TransferDataItem data2 = new TransferDataItem(R.string.music,
                UTransferDataType.TRANSFER_MUSIC, null, R.drawable.icon_transfer_music); // 音乐
        TransferDataItem data3 = new TransferDataItem(R.string.video,
                UTransferDataType.TRANSFER_VIDEO, null, R.drawable.icon_transfer_video); // 视频

        photoComponent.setShiftDataObject(data1);
        musicComponent.setShiftDataObject(data2);
        videoComponent.setShiftDataObject(data3);
        // ============= 数据选择结束 ==========
        // ============= 默认几个选中
        photoComponent.setIsCheck(true, 0);
        videoComponent.setIsCheck(true, 0);
        musicComponent.setIsCheck(true, 0);

        musicComponent.setOnClickListener(itemClickListener);
        videoComponent.setOnClickListener(itemClickListener);
        photoComponent.setOnClickListener(itemClickListener);
        
        // getIntent returns whatever onNewIntent last stored with setIntent, so a redelivered
        // intent's extras are the ones read here whenever this runs.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            statusMsg = (TransferStatusMsg) bundle.getSerializable("INTENT_EXTRA_RESULT_MESSAGE");
            isNewTransfer = bundle.getBoolean("INTENT_EXTRA_IS_NEW");
        }
        // getResult must be non-null because showResult iterates it without a check. A failed
        // final result shows the error panel and relabels the complete button; any other result is
        // drawn by showResult.
        if (null != statusMsg && null != statusMsg.getResult()) {
            if (statusMsg.getFinalResult() == UTransferRes.TRANSFER_FAILED) {
                errorLayout.setVisibility(View.VISIBLE);
                finishButton.setText(R.string.transfer_fail_reset);
            } else {
                showResult(statusMsg);
            }
        }
    }

    @Override
    protected void loadData()
    {
        // Any Throwable is only logged, so a failure while starting the service skips both
        // directory scans, and a failure in the picture scan skips the music scan.
        try
        {
            startTransferService();
            scanDirectory(PictureListProvider.getDefaultPictureSavePath());
            scanDirectory(MusicProvider.musicSavePath);
        } catch (Throwable e)
        {
            LogUtil.e("ClientNewFinishActivity", e);
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see its extras instead of the first
        // intent's.
        setIntent(intent);
    }

    @Override
    protected void onDestroy()
    {
        try {
            // Nulled after stop so a second destroy pass does not stop it again. An exception is
            // printed rather than thrown so super.onDestroy still runs.
            if (transferManager != null) {
                transferManager.stop();
                transferManager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void startTransferService()
    {
        // The null guard keeps one manager per activity instance; repeated loadData calls reuse
        // it. Both listener callbacks are empty, so start and finish events cause no UI change
        // here.
        if (transferManager == null)
        {
            transferManager = new TransferManager(this);
            transferManager.setListener(new TransferManager.Listener()
            {
                @Override
                public void onStart()
                {
                }
                @Override
                public void onFinish()
                {
                }
            });
            transferManager.start();
        }
    }

    private void scanMediaFile(String path)
    {
        Uri data = Uri.fromFile(new File(path));
        sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
    }

    /**
     * Walks the tree depth-first. A path that is not a directory, or whose listing returns null,
     * is skipped silently. Example: a folder holding a.jpg and sub/b.mp3 sends two scan
     * broadcasts, one for a.jpg and one for sub/b.mp3.
     */
    private void scanDirectory(String dirPath)
    {
        File dir = new File(dirPath);
        if (dir.isDirectory())
        {
            File[] files = dir.listFiles();
            if (files != null)
            {
                for (int i = 0; i < files.length; i++)
                {
                    File file = files[i];
                    if (file.isFile())
                    {
                        // Only regular files are broadcast; any other entry goes to the recursive
                        // call, which returns at once unless it is a directory.
                        scanMediaFile(file.getAbsolutePath());
                    } else
                    {
                        // 文件目录则进入并扫描
                        scanDirectory(file.getAbsolutePath());
                    }
                }
            }
        }
    }

    private void showResult(TransferStatusMsg transferStatusMsg2)
    {

        // Guards direct callers; initView already checks for null before calling this.
        if (transferStatusMsg2 == null)
        {
            LogUtil.e("ClientNewFinishActivity",
                    "showTicket() transferStatusMsg2 is null");
            return;
        }
        // The header views become visible together, while each tile becomes visible only when a
        // matching finished result is found below.
        titleView.setVisibility(View.VISIBLE);
        finishImage.setVisibility(View.VISIBLE);
        transferListLayout.setVisibility(View.VISIBLE);
        if (transferStatusMsg2.getResult() != null)
        {
            LogUtil.i("ClientNewFinishActivity",
                    "showTicket() msg size = "
                            + transferStatusMsg2.getResult().size());
        }
        // These flags make the first finished result of each type win. Example: two ended PHOTO
        // results with success counts 5 and 3 leave the photo tile showing 5.
        boolean hasShowVideo = false;
        boolean hasShowPhoto = false;
        boolean hasShowMusic = false;
        for (TransferResult r : transferStatusMsg2.getResult())
        {
            // Results still in progress are skipped, so their tiles keep the visibility and state
            // set in initView.
            if (!r.isTransferEnd())
            {
                continue;
            }
            switch (r.getDataType())
            {
                case TRANSFER_MUSIC:
                    if (!hasShowMusic)
                    {
                        musicComponent.setVisibility(View.VISIBLE);
                        musicComponent.setFinishType(r.getSuccNum(),
                                UTransferDataType.TRANSFER_MUSIC);
                        hasShowMusic = true;
                    }
                    break;
                case TRANSFER_PHOTO:
                    if (!hasShowPhoto)
                    {
                        photoComponent.setVisibility(View.VISIBLE);
                        photoComponent.setFinishType(r.getSuccNum(),
                                UTransferDataType.TRANSFER_PHOTO);
                        hasShowPhoto = true;
                    }
                    break;
                case TRANSFER_VIDEO:
                    if (!hasShowVideo)
                    {
                        videoComponent.setVisibility(View.VISIBLE);
                        videoComponent.setFinishType(r.getSuccNum(),
                                UTransferDataType.TRANSFER_VIDEO);
                        hasShowVideo = true;
                    }
                    break;
                // Data types other than music, photo and video have no tile and are ignored.
                default:
                    break;
            }
        }
    }

    private final View.OnClickListener itemClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Tiles only open a viewer for a new transfer, and each tile's ID selects the viewer.
            if (!isNewTransfer) {
                return;
            }
            int viewId = v.getId();
            // 返回码: 1 无SD卡, 2 打开失败, 3 未安装
            if (viewId == R.id.item_data_01)
            {
                // Any return value other than 1, 2 or 3 is treated as success and shows no toast.
                // The toasts use the application context, not this activity.
                int checkState = MainUIUtil.jumpToPic(TransferFinishActivity.this);
                if (checkState == 1)
                {
                    Toast.makeText(
                            AppContext.context,
                            getString(R.string.shiftfinish_no_sdcard),
                            Toast.LENGTH_SHORT).show();
                } else if (checkState == 2)
                {
                    Toast.makeText(
                            AppContext.context,
                            getString(R.string.shiftfinish_gotopic_fail),
                            Toast.LENGTH_SHORT).show();
                } else if (checkState == 3)
                {
                    Toast.makeText(
                            AppContext.context,
                            getString(R.string.shiftfinish_gotopic_not_install),
                            Toast.LENGTH_SHORT).show();
                }
            } else if (viewId == R.id.item_data_02)
            {
                // Maps the same return codes as the picture branch, but uses the video-specific
                // failure and not-installed messages.
                int checkState = MainUIUtil.jumpToVedio(TransferFinishActivity.this);
                if (checkState == 1)
                {
                    Toast.makeText(
                            AppContext.context,
                            getString(R.string.shiftfinish_no_sdcard),
                            Toast.LENGTH_SHORT).show();
                } else if (checkState == 2)
                {
                    Toast.makeText(
                            AppContext.context,
                            getString(R.string.shiftfinish_gotovideo_fail),
                            Toast.LENGTH_SHORT).show();
                } else if (checkState == 3)
                {
                    Toast.makeText(
                            AppContext.context,
                            getString(R.string.shiftfinish_gotovideo_not_install),
                            Toast.LENGTH_SHORT).show();
                }

            } else if (viewId == R.id.item_data_03)
            {
                // The music jump reports only success or failure, so every failure shares one
                // message.
                boolean result = MainUIUtil.jumpToMusic(TransferFinishActivity.this);
                if (false == result)
                {
                    Toast.makeText(
                            AppContext.context,
                            getString(R.string.shiftfinish_gotomusic),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    private final View.OnClickListener completeClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Checks the ID although this listener is attached only to the complete button.
            if (v.getId() == R.id.btn_complete)
            {
                openChooseActivity();
            }
        }
    };

    @Override
    public void onBackPressed()
    {
        // The base call runs first, then openChooseActivity starts the chooser and calls finish on
        // this activity again.
        super.onBackPressed();
        openChooseActivity();
    }

    private void openChooseActivity()
    {
        Intent intent = new Intent();
        // With CLEAR_TOP, an existing ChooseActivity in the task is brought forward and the
        // activities above it are removed. The OPEN_WIFI extra is always true from this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("OPEN_WIFI", true);
        intent.setClass(TransferFinishActivity.this, ChooseActivity.class);
        startActivity(intent);
        finish();
    }
}
