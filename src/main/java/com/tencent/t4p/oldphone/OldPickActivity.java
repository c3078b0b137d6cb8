/*
 * Runs the sending phone's pick screen, where the photo, video and music groups are checked and
 * then handed to ShiftingActivity. onCreate binds the three DataComponent views and then posts
 * work that takes the shared TransferConnection and asks ReadDataNumLogic for counts, which reach
 * applyDataNumbers through an observer. With the network up, tapping a component opens that type's
 * list screen, and its result comes back through onNewIntent into restoreSelection. selectedItems,
 * checkedCount, totalSize and newMediaLists are shared by these paths, which finish by calling
 * recalculateTotalSize and then updateTimeText. confirmSelection decides whether to wait for
 * counts, show a toast, or start shifting.
 */
package com.tencent.t4p.oldphone;

import com.tencent.transfer.ui.util.DialogUtil;
import com.tencent.transfer.ui.util.TimeAndSizeUtil;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.t4p.ShiftingActivity;
import com.tencent.transfer.sdk.access.UTransferDataType;
import com.tencent.transfer.tool.TransferGlobals;
import com.tencent.transfer.ui.MediaListActivity;
import com.tencent.transfer.ui.MusicListActivity;
import com.tencent.transfer.ui.VideoListActivity;
import com.tencent.transfer.ui.component.BigButton;
import com.tencent.transfer.ui.component.DataComponent;
import com.tencent.transfer.ui.component.SelectGroupResult;
import com.tencent.transfer.ui.component.TopBar;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.tencent.transfer.apps.datacount.DataNumObject;
import com.tencent.transfer.sdk.access.ILogicObsv;
import com.tencent.transfer.ui.bussiness.ReadDataNumLogic;
import com.tencent.transfer.ui.bussiness.TransferDataItem;
import app.report2.SoftUseUploadController;

/**
 * 迁移包的勾选界面
 */
public class OldPickActivity extends Activity {
    // 公共标签
    private static final String TAG = "OldPickActivity";

    // 图片组件
    private DataComponent photoComponent = null;
    // 视频组件
    private DataComponent videoComponent = null;
    // 音乐组件
    private DataComponent musicComponent = null;

    // 连接
    private TransferConnection connection = null;

    // 需要迁移的数据列表
    private final ArrayList<TransferDataItem> selectedItems = new ArrayList<TransferDataItem>();
    // 新选择的媒体列表，key是媒体数据类型
    private final HashMap<UTransferDataType, List<String>> newMediaLists = new HashMap<UTransferDataType, List<String>>();

    // 待迁移数据的评估时间
    private TextView timeView = null;
    // 开始迁移的按钮
    private BigButton shiftButton = null;

    // 总大小
    private long totalSize = 0;
    // 等待的对话框
    private ProgressDialog waitingDialog = null;

    // 选择的数据个数
    private int checkedCount = 0;

    /**
     * Creates one TransferDataItem per media type with no counts yet. Every component starts
     * unchecked and the start button starts disabled. Connecting and loading are queued with post
     * on the decor view, so they run on the main thread after onCreate has returned rather than
     * inside it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_pick);

        // 图片
        final TransferDataItem photoItem = new TransferDataItem(R.string.picture,
                UTransferDataType.TRANSFER_PHOTO, null, R.drawable.icon_transfer_image);
        photoComponent = (DataComponent) findViewById(R.id.pack_data_view5);
        // restoreSelection, startShifting and the click listener read this item back through
        // getShiftDataObject, and that returned object is what they put into selectedItems.
        photoComponent.setShiftDataObject(photoItem);
        photoComponent.setIsCheck(false, 0);
        photoComponent.setOnClickListener(componentClickListener);

        // 视频
        final TransferDataItem videoItem = new TransferDataItem(R.string.video,
                UTransferDataType.TRANSFER_VIDEO, null, R.drawable.icon_transfer_video);
        videoComponent = (DataComponent) findViewById(R.id.pack_data_view6);
        videoComponent.setShiftDataObject(videoItem);
        videoComponent.setIsCheck(false, 0);
        videoComponent.setOnClickListener(componentClickListener);

        // 音乐
        final TransferDataItem musicItem = new TransferDataItem(R.string.music,
                UTransferDataType.TRANSFER_MUSIC, null, R.drawable.icon_transfer_music);
        musicComponent = (DataComponent) findViewById(R.id.pack_data_view7);
        musicComponent.setShiftDataObject(musicItem);
        musicComponent.setIsCheck(false, 0);
        musicComponent.setOnClickListener(componentClickListener);

        // 时间评估
        timeView = (TextView) findViewById(R.id.packtime);

        // 开始移动按钮
        shiftButton = (BigButton) findViewById(R.id.btn_shift_data);
        // The button stays disabled until a later path sees a selection and calls setGreenButton.
        shiftButton.setDisableButton(getString(R.string.pack_confirm));
        shiftButton.setOnClickListener(shiftClickListener);

        // 标题栏
        final TopBar topBar = (TopBar) findViewById(R.id.pack_top_bar);
        topBar.setTitleTextId(R.string.pack_topbar, R.color.black);
        topBar.setLeftButton(true, new View.OnClickListener() {

            // Back removes the listener and disconnects before finishing. In this class only this
            // path calls releaseConnection; onDestroy only removes the listener.
            @Override
            public void onClick(View v) {
                // 断开连接，返回选择界面，不再迁移
                releaseConnection();
                LogUtil.d(TAG, "finish()");
                finish();
            }
        }, R.drawable.bg_btn_back);
        topBar.setRightButton(false, null);

        // 请求连接
        getWindow().getDecorView().post(new Runnable() {

            // connection is assigned only here, so onDestroy checks it for null in case the screen
            // closes before this Runnable runs.
            @Override
            public void run() {
                // 连接，需要一段时间。。。
                connection = TransferConnection.getInstance();

                // 设置连接状态监听
                connection.setConnectionListener(new TransferConnection.ConnectionListener() {

                    @Override
                    public void onConnectSucc() {
                        // 已经连上
                        Log.e(TAG, "connectSucc");
                    }

                    @Override
                    public void onConnectFail(final int errCode, String errInfo) {
                        // 连接出了问题，最好返回迁移选择界面
                        Log.e(TAG, "connectFail " + errCode + ", " + errInfo);
                        // A failure finishes the screen without calling disconnect; onDestroy then
                        // removes the listener.
                        finish();
                    }

                    @Override
                    public void onConnectFail(String errInfo) {
                        // 连接出了问题，最好返回迁移选择界面
                        Log.e(TAG, "connectFail " + errInfo);
                        finish();
                    }
                });

                // 获得旧手机的待迁移数据信息
                ReadDataNumLogic loader = ReadDataNumLogic.getSingleInstance(getApplicationContext());
                // The observer is set on a singleton, so onDestroy sets it back to null; otherwise
                // the loader would keep a reference to the destroyed screen and keep calling into
                // it.
                loader.setObserver(new ILogicObsv() {

                    // Casts msg.obj to a Map from Integer to DataNumObject and copies it into a
                    // new HashMap before passing it on. This means applyDataNumbers never works on
                    // the loader's own map object.
                    @Override
                    public void notifyMessage(Message msg) {
                        // 设置个数和大小信息
                        applyDataNumbers(new HashMap<Integer, DataNumObject>((java.util.Map<Integer, DataNumObject>) msg.obj));
                    }
                });
                // Results arrive later through the observer. The updateTimeText call below
                // therefore runs with totalSize still 0 and shows the pack_not_choose text.
                loader.getMediaData();

                // 总大小，时间评估
                updateTimeText();
            }
        });

    }

    /**
     * Detaches this screen from both singletons but leaves the connection itself open.
     */
    @Override
    protected void onDestroy() {
        // 解除单例上指向本界面的监听
        if (connection != null) {
            connection.removeListener();
        }
        ReadDataNumLogic.getSingleInstance(getApplicationContext()).setObserver(null);
        super.onDestroy();
    }

    /**
     * setIntent is needed because restoreSelection reads getIntent(), which would otherwise still
     * return the Intent that first created the screen.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // 重新设置Intent
        setIntent(intent);

        // 接收外部返回的数据勾选信息
        restoreSelection();
    }

    /**
     * 接收外部返回的数据勾选信息，用于更新选择界面的状态
     */
    private void restoreSelection() {
        // 需要更新的类型，默认都不更新，不会选中也不会取消选中
        UTransferDataType mediaType = UTransferDataType.TRANSFER_NONE;
        // 媒体列表
        List<SelectGroupResult> selctedList = null;
        // 是否执行了设置过程，默认否
        boolean applied = false;
        // 新数据个数
        int newNum = 0;
        // 新数据大小
        long newSize = 0;
        // 是否传回了非空的媒体选择列表
        boolean hasSelection = false;

        // 取传回的Intent携带的参数
        Bundle extras = getIntent().getExtras();
        // Reads three extras: the media type, a string list kept per type in newMediaLists, and
        // the picked folders. The folders' num and size are summed. For example, folders of 10
        // items/2000 bytes and 5 items/500 bytes give 15 items and 2500 bytes. Without extras,
        // only the button state and the texts are refreshed.
        if (extras != null) {
            // 媒体类型
            Object obj = extras.getSerializable("INTENT_EXTRA_MEDIA_TYPE");
            if (obj != null) {
                // A missing type stays TRANSFER_NONE. getComponentObjectByDataType returns null
                // for it, so no component is checked or unchecked.
                mediaType = (UTransferDataType) obj;
            }

            // 媒体的新列表
            obj = extras.getSerializable("INTENT_EXTRA_NEW_MEDIA_LIST");
            if (obj != null) {
                // The list is kept per type so that the next open of that type's list screen sends
                // it back. A later Intent for the same type replaces the entry.
                newMediaLists.put(mediaType, (List<String>) obj);
            }

            // 媒体选择的列表
            obj = extras.getSerializable("INTENT_SELECT_MEDIA_LIST");
            if (obj != null) {
                selctedList = (List<SelectGroupResult>) obj;
            }

            // 计算个数和大小
            if (selctedList != null && selctedList.size() != 0) {
                for (SelectGroupResult folder : selctedList) {
                    newNum += folder.num;
                    newSize += folder.size;
                }
                hasSelection = true;
            }

            DataComponent component = null;

            // 查找选择的数据并执行对应操作
            for (TransferDataItem item : selectedItems) {
                // 只看传回的类型
                if (item.getDataType() != mediaType) {
                    continue;
                }

                // An item of this type is already selected. With a selection, its counts and media
                // list are replaced and its component is checked. Without one, it is removed and
                // unchecked.
                applied = true;
                if (hasSelection) {
                    // 设置为新个数、大小信息
                    DataNumObject dataNum = new DataNumObject();
                    dataNum.num = newNum;
                    dataNum.totalSize = newSize;
                    item.setDataNum(dataNum);

                    // 设置具体选择的图片视频音乐列表
                    item.setMediaList(selctedList);

                    // 组件选中
                    component = getComponentObjectByDataType(mediaType);
                    if (component != null) {
                        component.setIsCheck(true, 0);
                    }
                } else {
                    // 没有选择媒体，则不选中
                    checkedCount--;
                    // Removing during the for-each is allowed here only because the break right
                    // after ends the loop before the iterator advances again.
                    selectedItems.remove(item);
                    component = getComponentObjectByDataType(mediaType);
                    if (component != null) {
                        component.setIsCheck(false, 0);
                    }

                }
                // Only the first selected item of the returned type is handled.
                break;
            }

            // 没有找到类型，即需要新增选择
            if (!applied && hasSelection) {
                // No item of this type was selected, but the list screen returned folders. The
                // component's own item gets the summed counts and media list, is checked, and is
                // added.
                checkedCount++;

                // 设置
                DataNumObject dataNum = new DataNumObject();
                dataNum.num = newNum;
                dataNum.totalSize = newSize;
                component = getComponentObjectByDataType(mediaType);
                if (component != null) {
                    component.getShiftDataObject().setDataNum(dataNum);
                    // 选中
                    component.setIsCheck(true, 0);

                    // 设置具体选择图片
                    component.getShiftDataObject().setMediaList(selctedList);

                    // 加入列表
                    selectedItems.add(component.getShiftDataObject());
                }
            }

        }

        // 是否可以迁移的状态，防止个数、大小遗漏操作
        if (selectedItems.size() > 0) {
            // Here the button depends only on whether selectedItems is non-empty. The click and
            // count paths also require checkedCount > 0 and a nonzero totalSize.
            shiftButton.setGreenButton(getString(R.string.pack_confirm));
        } else {
            shiftButton.setDisableButton(getString(R.string.pack_confirm));
        }

        // 总大小，时间评估
        recalculateTotalSize();
        // recalculateTotalSize must run first because updateTimeText reads totalSize.
        updateTimeText();
    }

    /**
     * 根据类型返回匹配的组件对象
     */
    private DataComponent getComponentObjectByDataType(UTransferDataType mediaType) {
        // Returns null for any type other than photo, video or music, such as TRANSFER_NONE.
        // Callers check for null before using the result.
        DataComponent result = null;
        switch (mediaType) {
            case TRANSFER_PHOTO:
                // 照片
                result = photoComponent;
                break;
            case TRANSFER_VIDEO:
                // 视频
                result = videoComponent;
                break;
            case TRANSFER_MUSIC:
                // 音乐
                result = musicComponent;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * 给数据选择项设置个数和大小信息
     */
    private void applyDataNumbers(final HashMap<Integer, DataNumObject> dataNumberMap) {
        // 没有必须返回
        if (dataNumberMap == null || dataNumberMap.isEmpty() == true) {
            // A null or empty map leaves the counts, the button and any waiting dialog untouched.
            return;
        }

        // runOnUiThread runs the Runnable at once when called on the main thread and queues it
        // otherwise, so the views are only touched on the main thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // 赋值
                HashMap<Integer, DataNumObject> clonedMap = (HashMap<Integer, DataNumObject>) dataNumberMap
                        .clone();

                // This iterates a shallow clone, so the loader's map can change meanwhile without
                // disturbing the loop. The DataNumObject values are still shared.
                for (Map.Entry<Integer, DataNumObject> entry : clonedMap.entrySet()) {
                    // Key 6 goes to the photo component, 7 to video and 8 to music. Any other key
                    // is ignored.
                    switch (entry.getKey()) {
                        case 6:
                            // 照片
                            photoComponent.setDataNumObject(entry.getValue());
                            break;
                        case 7:
                            // 视频
                            videoComponent.setDataNumObject(entry.getValue());
                            break;
                        case 8:
                            // 音乐
                            musicComponent.setDataNumObject(entry.getValue());
                            break;
                        default:
                            break;
                    }
                }

                // 总大小，时间评估
                recalculateTotalSize();
                updateTimeText();

                // The button turns green only when something is checked and the newly computed
                // total is nonzero.
                if (checkedCount > 0 && totalSize != 0) {
                    // 开始迁移按钮
                    shiftButton.setGreenButton(getString(R.string.pack_confirm));
                } else {
                    // 开始迁移按钮
                    shiftButton.setDisableButton(getString(R.string.pack_confirm));
                }

                // 等待对话框显示中，则重新走确认流程
                if (waitingDialog != null && waitingDialog.isShowing()) {
                    // A showing dialog means an earlier confirmSelection stopped to wait for
                    // counts. Running it again now either starts shifting, shows a toast, or keeps
                    // waiting; in that last case showWaitingDialog returns early because the
                    // dialog is already up.
                    LogUtil.e(TAG, "createWaitingDialog() dialog is showing return");
                    // 开始确定流程
                    confirmSelection();
                }
            }
        });
    }

    /**
     * 总大小，时间评估
     */
    private void updateTimeText() {

        // 总大小
        final String sizeStr = TimeAndSizeUtil.convertMediaByteSizeToString(totalSize);
        // Each refresh also writes the total, and the estimate below, into static TransferGlobals
        // fields, so they hold the values from the latest refresh.
        TransferGlobals.totalSize = totalSize;

        // 时间评估
        final int timeEstimate = estimateTime();
        TransferGlobals.estimatedTime = timeEstimate;
        final String timeStr = TimeAndSizeUtil.timeToString(this, timeEstimate);

        String prefix = getString(R.string.pack_time_word1);
        String suffix = getString(R.string.pack_time_word2);

        // 提示文字
        final SpannableString ss = new SpannableString(prefix + sizeStr + suffix + timeStr);
        // The text is prefix + size + suffix + time, and the four spans alternate between
        // common_text and common_light_blue. For example, a 4-character prefix and the size "12MB"
        // give ranges 0–4 and 4–8, then 8 to 8 + suffix length, then from there to the end.
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_text)), 0,
                prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_light_blue)),
                prefix.length(), prefix.length() + sizeStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_text)), prefix.length()
                + sizeStr.length(), prefix.length() + sizeStr.length() + suffix.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_light_blue)),
                prefix.length() + sizeStr.length() + suffix.length(), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A zero total shows the pack_not_choose string instead of the size and time text.
        if (totalSize == 0) {
            timeView.setText(R.string.pack_not_choose);
        } else {
            timeView.setText(ss);
        }
    }

    /**
     * 时间评估<br/>
     * 照片的大小除以3秒<br/>
     * 视频的大小除以3秒<br/>
     * 音乐的大小除以3秒<br/>
     */
    private int estimateTime() {
        long estimate = 0;
        for (TransferDataItem item : selectedItems) {
            if (item.getDataNum() != null) {
                // Each item adds its size divided by 3 to a long sum.
                // Example: a size of 3000000 adds 1000000. Items without counts add nothing.
                estimate += item.getDataNum().totalSize / 3;
            }
        }

        // Unlike recalculateTotalSize, this always uses the DataNum total, even when a media list
        // is set; restoreSelection sets both from the same folder sums. The long result of
        // convertMediaSizeToTime is narrowed to int.
        return (int) TimeAndSizeUtil.convertMediaSizeToTime(estimate);
    }

    /**
     * 断开连接
     */
    private void releaseConnection() {
        // The listener is removed before disconnecting, so this screen stops getting callbacks
        // before the connection closes.
        if (connection != null) {
            // 断开监听
            connection.removeListener();
            // 断开连接
            connection.disconnect();
        }
    }

    /**
     * 确认并开始
     */
    private void confirmSelection() {
        // With nothing checked, the method returns without showing a dialog or toast.
        if (checkedCount <= 0) {
            return;
        }

        /**
         * 判断个数的条件<br/>
         * 全部是0<br/>
         * 部分是0，部分有效<br/>
         * 全部有效（非0才有效）<br/>
         */

        // 是否全部无效
        boolean allInvalid = true;
        // 有效总个数
        int valideTotalNum = 0;
        // 有个数信息的项数
        int validCount = 0;
        // An item whose DataNum is still null has no counts yet. Items with counts raise
        // validCount. Those counting zero are collected here and removed after the loop, which
        // also lowers validCount, so afterwards validCount counts only nonzero items.
        ArrayList<TransferDataItem> invalidItems = new ArrayList<TransferDataItem>();
        for (int i = 0; i < selectedItems.size(); i++) {
            TransferDataItem item = selectedItems.get(i);
            if (item != null && item.getDataNum() != null) {
                if (item.getDataNum().num != 0) {
                    valideTotalNum += item.getDataNum().num;
                } else {
                    // 无效项，再删除，避免循环中删除干扰
                    invalidItems.add(item);
                }
                // 无论个数是否为0，总数要加
                validCount++;
                // 有效项
                allInvalid = false;
            }
        }

        // 采用单独的数组，避免删除干扰
        if (invalidItems.size() != 0) {
            for (TransferDataItem item : invalidItems) {
                selectedItems.remove(item);
                validCount--;
            }
        }

        // Worked cases. Photo at 0 and video not yet counted: photo is removed, validCount is 0
        // against size 1, so it waits. All items uncounted: it waits. Photo at 0 alone: photo is
        // removed, validCount 0 equals size 0, so it shows the toast. Photo at 40 and video
        // uncounted: it starts shifting right away.
        if ((allInvalid && selectedItems.size() != 0)
                || (allInvalid == false && valideTotalNum == 0 && validCount != selectedItems.size())) {
            showWaitingDialog(getString(R.string.nowCounting));
            return;
        } else if (valideTotalNum == 0 && validCount == selectedItems.size()) {
            // 直接toast
            Toast.makeText(this, getString(R.string.totalNumZero), Toast.LENGTH_SHORT).show();
            // 关闭对话框
            dismissWaitingDialog();
        } else {
            // 已经不用显示了
            dismissWaitingDialog();
            // 走流程
            startShifting();
        }
    }

    /**
     * 做迁移的准备
     */
    private void startShifting() {
        // 上报，个数点击
        if (musicComponent.isChecked()) {
            // Reports are chosen by each component's check state; the numbers are passed through
            // as they are.
            SoftUseUploadController.reportCount(34460, false);
        }
        if (videoComponent.isChecked()) {
            SoftUseUploadController.reportCount(34459, false);
        }
        if (photoComponent.isChecked()) {
            SoftUseUploadController.reportCount(34458, false);
        }

        // 启动迁移的进度界面
        Intent intent = new Intent();
        // The whole selectedItems list goes as one Serializable extra, with INTENT_EXTRA_IS_NEW
        // set to false for the sending side.
        intent.setClass(OldPickActivity.this, ShiftingActivity.class);
        Bundle bundle = new Bundle();
        // 这里通知的是旧手机，不是新手机
        bundle.putBoolean("INTENT_EXTRA_IS_NEW", false);

        // 传输项的列表
        bundle.putSerializable("INTENT_EXTRA_DATA_LIST", selectedItems);
        intent.putExtras(bundle);

        // 启动
        startActivity(intent);

        // 关闭自己
        finish();
    }

    /**
     * 开始迁移按钮的点击响应
     */
    private final View.OnClickListener shiftClickListener = new View.OnClickListener() {

        // The tap is reported first. confirmSelection then applies its own checks and returns
        // early when nothing is checked.
        @Override
        public void onClick(View v) {
            // 上报
            SoftUseUploadController.reportCount(34451, false);

            // 开始确认流程
            confirmSelection();
        }
    };

    /**
     * 点击组件相应
     */
    private final View.OnClickListener componentClickListener = new View.OnClickListener() {

        // With the network up, a media tap only opens that type's list screen and returns; the
        // choice comes back later through restoreSelection. Offline, the item's counts are set to
        // zero and the tap toggles the check here instead.
        @Override
        public void onClick(View v) {
            // 强转，不会报错，是哪个组件强转哪个
            DataComponent component = (DataComponent) v;

            // 在线状态时点击，进入子项选择
            switch (component.getShiftDataObject().getDataType()) {
                case TRANSFER_PHOTO:
                    // 照片
                    if (NetworkUtil.isNetworkAvailable()) {
                        // 在线
                        openPhotoList();
                        return;
                    } else {
                        // 离线，个数和大小置为0
                        DataNumObject dataNum = new DataNumObject();
                        dataNum.num = 0;
                        dataNum.totalSize = 0;
                        component.getShiftDataObject().setDataNum(dataNum);
                    }
                    break;
                case TRANSFER_VIDEO:
                    // 视频
                    if (NetworkUtil.isNetworkAvailable()) {
                        // 在线
                        openVideoList();
                        return;
                    } else {
                        // 离线，个数和大小置为0
                        DataNumObject dataNum = new DataNumObject();
                        dataNum.num = 0;
                        dataNum.totalSize = 0;
                        component.getShiftDataObject().setDataNum(dataNum);
                    }
                    break;
                case TRANSFER_MUSIC:
                    // 音乐
                    if (NetworkUtil.isNetworkAvailable()) {
                        // 在线
                        openMusicList();
                        return;
                    } else {
                        // 离线，个数和大小置为0
                        DataNumObject dataNum = new DataNumObject();
                        dataNum.num = 0;
                        dataNum.totalSize = 0;
                        component.getShiftDataObject().setDataNum(dataNum);
                    }
                    break;
                default:
                    break;
            }

            // 取反勾选状态
            if (component.isChecked()) {
                checkedCount--;
                component.setIsCheck(false, 0);
            } else {
                checkedCount++;
                component.setIsCheck(true, 0);
            }

            // 加入传输列表
            if (selectedItems.contains(component.getShiftDataObject())) {
                // Membership is toggled on its own, apart from the check flip above, through
                // contains and remove, which match items by equals.
                selectedItems.remove(component.getShiftDataObject());
            } else {
                selectedItems.add(component.getShiftDataObject());
            }

            // 总大小，时间评估
            recalculateTotalSize();
            updateTimeText();

            // An offline tap sets the item's DataNum to zero, so that item adds to totalSize only
            // through a media list kept from an earlier pick.
            if (checkedCount > 0 && totalSize != 0) {
                // 开始迁移按钮
                shiftButton.setGreenButton(getString(R.string.pack_confirm));
            } else {
                // 开始迁移按钮
                shiftButton.setDisableButton(getString(R.string.pack_confirm));
            }

            // 总大小，时间评估
            recalculateTotalSize();
            updateTimeText();
        }
    };

    /**
     * 隐藏等待对话框
     */
    private void dismissWaitingDialog() {
        // 界面已经关闭（用户退出），则不用再处理，否则可能报 Unable to add window
        // token
        if (this.isFinishing()) {
            return;
        }

        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    /**
     * 显示等待对话框
     * 
     * @param msg 显示的提示文字
     */
    private void showWaitingDialog(final String msg) {
        // 显示等待对话框
        LogUtil.i(TAG, "createWaitingDialog()");

        // 确保只有一个实例
        if (waitingDialog != null && waitingDialog.isShowing()) {
            LogUtil.e(TAG, "createWaitingDialog() dialog is showing return");
            return;
        }

        // 创建
        waitingDialog = DialogUtil.showLoadingDialog(this, msg, true, false, null);

        // 点击外部不取消，返回键可以取消
        waitingDialog.setCanceledOnTouchOutside(false);
        // Back can cancel the dialog. waitingDialog stays referenced but is no longer showing, so
        // applyDataNumbers will not run confirmSelection again after that.
        waitingDialog.setCancelable(true);
    }

    /**
     * 图片独立选择界面
     */
    private void openPhotoList() {
        // Passes the selected photo item's media list and the stored photo string list so the list
        // screen can start from them. If more than one photo item matched, the last one put would
        // win.
        Intent intent = new Intent();

        // 传参
        Bundle bundle = new Bundle();

        // 取选择的图片视频音乐列表
        if (selectedItems.size() > 0) {
            for (TransferDataItem item : selectedItems) {
                if (item.getDataType() == UTransferDataType.TRANSFER_PHOTO) {
                    bundle.putSerializable("INTENT_SELECT_MEDIA_LIST", (Serializable) item.getMediaList());
                }
            }
        }

        if (newMediaLists.get(UTransferDataType.TRANSFER_PHOTO) != null) {
            bundle.putSerializable("INTENT_EXTRA_NEW_MEDIA_LIST",
                    (Serializable) newMediaLists.get(UTransferDataType.TRANSFER_PHOTO));
        }

        intent.putExtras(bundle);

        // 启动照片列表界面
        intent.setClass(OldPickActivity.this, MediaListActivity.class);
        startActivity(intent);
    }

    /**
     * 视频独立选择界面
     */
    private void openVideoList() {
        // Same steps as openPhotoList, for the video type and VideoListActivity.
        Intent intent = new Intent();

        // 传参
        Bundle bundle = new Bundle();

        // 取选择的图片视频音乐列表
        if (selectedItems.size() > 0) {
            for (TransferDataItem item : selectedItems) {
                if (item.getDataType() == UTransferDataType.TRANSFER_VIDEO) {
                    bundle.putSerializable("INTENT_SELECT_MEDIA_LIST", (Serializable) item.getMediaList());
                }
            }
        }

        if (newMediaLists.get(UTransferDataType.TRANSFER_VIDEO) != null) {
            bundle.putSerializable("INTENT_EXTRA_NEW_MEDIA_LIST",
                    (Serializable) newMediaLists.get(UTransferDataType.TRANSFER_VIDEO));
        }

        intent.putExtras(bundle);

        // 启动视频列表界面
        intent.setClass(OldPickActivity.this, VideoListActivity.class);
        startActivity(intent);
    }

    /**
     * 音乐独立选择界面
     */
    private void openMusicList() {
        // Same steps as openPhotoList, for the music type and MusicListActivity.
        Intent intent = new Intent();

        // 传参
        Bundle bundle = new Bundle();

        // 取选择的图片视频音乐列表
        if (selectedItems.size() > 0) {
            for (TransferDataItem item : selectedItems) {
                if (item.getDataType() == UTransferDataType.TRANSFER_MUSIC) {
                    bundle.putSerializable("INTENT_SELECT_MEDIA_LIST", (Serializable) item.getMediaList());
                }
            }
        }

        if (newMediaLists.get(UTransferDataType.TRANSFER_MUSIC) != null) {
            bundle.putSerializable("INTENT_EXTRA_NEW_MEDIA_LIST",
                    (Serializable) newMediaLists.get(UTransferDataType.TRANSFER_MUSIC));
        }

        intent.putExtras(bundle);

        // 启动音乐列表界面
        intent.setClass(OldPickActivity.this, MusicListActivity.class);
        startActivity(intent);
    }

    /**
     * 重新计算大小
     */
    private void recalculateTotalSize() {
        // A non-empty media list takes precedence over DataNum. For example, folders of 2000 and
        // 500 bytes give 2500 even when DataNum says 9000. An item with neither adds nothing.
        totalSize = 0;

        for (TransferDataItem item : selectedItems) {
            if (item.getMediaList() != null && item.getMediaList().size() > 0) {
                // 图片，视频和音乐的具体列表
                for (SelectGroupResult folder : item.getMediaList()) {
                    totalSize += folder.size;
                }
            } else if (item.getDataNum() != null) {
                // 其他类型，用数据大小
                totalSize += item.getDataNum().totalSize;
            }
        }
    }
}
