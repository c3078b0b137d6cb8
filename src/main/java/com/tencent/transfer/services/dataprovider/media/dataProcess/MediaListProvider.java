/*
 * Base provider for media files exchanged as lists of MediaItem. Sending: getData builds the send
 * list once, from assigned files or a subclass scan, passes it through a queue into one SendData
 * batch and adds item counts and kilobytes to the shared LocalOperateDetail. Receiving: writeBack
 * counts the incoming items, optionally drops ones already in the save directory, and queues an
 * ADD result per kept item, which getOpretData hands out once. writeBackOpret maps successful
 * receipts back to cached items for getNeedShiftList. All settings come from the args passed to
 * init; with none, every setting takes its default.
 */
package com.tencent.transfer.services.dataprovider.media.dataProcess;

import entity.MediaItem;
import com.tencent.transfer.services.dataprovider.object.DataIEntity;
import com.tencent.transfer.services.dataprovider.object.OpretItem;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.transfer.services.dataprovider.access.ClientDataTransferArgs;
import com.tencent.transfer.services.dataprovider.access.TransferDataObject;
import com.tencent.transfer.services.dataprovider.access.ProviderData;
import com.tencent.transfer.services.dataprovider.access.IDataListener;
import com.tencent.transfer.services.dataprovider.access.SendData;
import com.tencent.transfer.services.dataprovider.access.DataTransferArgs;
import com.tencent.transfer.services.dataprovider.access.DataTypeDef;
import com.tencent.transfer.services.dataprovider.access.IDataProvider;
import com.tencent.transfer.services.dataprovider.access.IMediaListProvider;
import com.tencent.transfer.services.dataprovider.access.ServerDataTransferArgs;
import com.tencent.transfer.services.dataprovider.access.LocalOperateDetail;
import com.tencent.transfer.services.dataprovider.access.ResultStatus;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import app.util.Md5Utils;

/**
 * 多媒体文件列表抽类
 * 
 */
abstract class MediaListProvider implements IMediaListProvider {
    private final static String TAG = "MediaListProvider";
    /**
     * Created lazily by getLocalOperateDetail and never reset by clear or cancel, so transfer
     * counts and flow keep accumulating across calls.
     */
    private LocalOperateDetail mLocalOperateDetail;
    /**
     * Items to send; filled once by cacheSendListData and kept until clear or cancel, so later
     * getData calls reuse it instead of rescanning.
     */
    private List<MediaItem> cacheMediaSendList = null;
    /**
     * Staging queue between cacheMediaSendList and the batch built by getData; created on demand
     * and set back to null when reading ends.
     */
    private Queue<MediaItem> mediaItemQueue = null;
    /**
     * Files found in the local save directory during a merging writeBack; only used for duplicate
     * removal.
     */
    private List<MediaItem> cacheLocalAllMediaFileList = null;
    /**
     * Set to true once the send list has been built; reset to false by clear and cancel.
     */
    private boolean mIsDbReadEnd = false;
    private IDataListener mListener = null;
    /**
     * Items to move after writing: writeBack fills it with the items kept after merging, and
     * writeBackOpret replaces it with the items whose receipts report success.
     */
    List<MediaItem> needShiftList = null;
    /**
     * Pending operation results, appended by generalOpret and emptied by getOpretData.
     */
    private List<OpretItem> mOpretList;
    /**
     * 数据传输参数
     */
    private DataTransferArgs dataTransferArgs = null;
    /**
     * K 大小
     */
    int K_SIZE = 1024;

    /**
     * Directory used when the server args give no usable store path; it is also where merging
     * looks for existing files.
     */
    abstract protected String getDefaultSavePath();

    protected Context context;

    protected Context getContext() {
        return context;
    }

    MediaListProvider(Context context) {

        this.context = context;
    }

    @Override
    public void init(int direct, int filter, DataTransferArgs transferArgs) {
        Logger.i(TAG, getDataCtrlType() + "MediaListProvider init ");
        // Only the args are kept; direct and filter are not used here.
        dataTransferArgs = transferArgs;
    }

    @Override
    abstract public DataTypeDef getDataCtrlType();

    @Override
    public void clear() {
        cacheLocalAllMediaFileList = null;
        cacheMediaSendList = null;
        mIsDbReadEnd = false;
        mediaItemQueue = null;
        // Unlike cancel, clear also reports to the listener, passing the operation detail as the
        // object.
        notice(getDataCtrlType(), 12, 0, 0, getLocalOperateDetail(), null);
    }

    @Override
    public void cancel() {
        // Resets the same cached state as clear but sends no notice, so the next getData builds
        // the list again.
        cacheLocalAllMediaFileList = null;
        cacheMediaSendList = null;
        mIsDbReadEnd = false;
        mediaItemQueue = null;
    }

    /**
     * 主动通知监听者(如读取完成的通知信息)
     * 
     * @param dataTypeNotice 数据类型
     * @param resultNotice 通知类型
     * @param ret 返回码
     * @param arg1 参数
     * @param obj 透传参数
     * @param o 透传参数
     */
    protected void notice(DataTypeDef dataTypeNotice, int resultNotice, int ret, int arg1, Object obj, String o) {
        // Without a registered listener, notices are dropped.
        if (mListener != null) {
            mListener.dataOperateProcess(dataTypeNotice, resultNotice, ret, arg1, obj, o);
        }
    }

    @Override
    public void registerListener(IDataListener nl) {
        mListener = nl;

    }

    @Override
    public SendData getData(int readNum) {
        // 把媒体库数据读取出来
        cacheSendListData();
        // 生成一个队列数据
        createQueueData();

        // readNum is not used; each call returns every queued item in one batch.
        List<MediaItem> templist = new ArrayList<MediaItem>();
        // 取得该类型数据的实例，在传输过程中因该是唯一的实例
        LocalOperateDetail mediaOpretStatics = getLocalOperateDetail();
        // 取出队列中的全部数据
        while (mediaItemQueue.peek() != null) {
            MediaItem mediaitem = mediaItemQueue.poll();
            if (mediaitem == null)
                continue;
            templist.add(mediaitem);
            // 统计读取的个数与大小(K)
            mediaOpretStatics.setTransferNum(mediaOpretStatics.getTransferNum() + 1);
            // Flow is counted in whole kilobytes by integer division per item: a 1536-byte file
            // adds 1, a 1023-byte file adds 0.
            mediaOpretStatics.setTotalflow(mediaOpretStatics.getTotalflow() + (int) (mediaitem.size / K_SIZE));
        }

        // 生成操作结果的状态
        ResultStatus status = new ResultStatus();
        status.setCode(0);
        // 该类型数据读取完毕，队列数据为0
        if (isDbReadEnd() && mediaItemQueue.size() == 0) {
            mediaItemQueue = null;
            status.setStatus(IDataProvider.DataStatus.DATA_STATUS_END);
        } else {
            status.setStatus(IDataProvider.DataStatus.DATA_STATUS_SUCC);
        }
        DataIEntity mediaItemList = new DataIEntity();
        mediaItemList.setDataList(templist);

        SendData result = new SendData();
        result.setData(mediaItemList);
        result.setResultStatus(status);
        result.setDataType(ProviderData.DataType.MEDIALIST);
        return result;
    }

    /**
     * 生成一个队列数据 把数据存储到该对对列中，以方便取数据
     */
    private void createQueueData() {
        if (mediaItemQueue == null) {
            mediaItemQueue = new LinkedList<MediaItem>();
        }
        // Every cached item is appended, while the cached list itself stays so
        // getMediaListItemFromSendList can still look items up by id.
        if (cacheMediaSendList != null) {
            for (MediaItem mediaitem : cacheMediaSendList) {
                mediaItemQueue.add(mediaitem);
            }
        }
    }

    @Override
    public SendData getOpretData() {

        // Returns null, not an empty batch, when no results are pending.
        if (mOpretList == null || mOpretList.size() == 0) {
            return null;
        }

        // 获取所有操作结果
        DataIEntity mediaItemList = new DataIEntity();

        List<OpretItem> tempOpretList = new ArrayList<OpretItem>();
        // The results are copied before the clear below so the returned batch is not emptied with
        // it; each result is therefore handed out once.
        for (OpretItem opretItem : mOpretList) {
            tempOpretList.add(opretItem);
        }
        // 删除掉已经被取走的操作结果
        if (mOpretList != null && mOpretList.size() > 0) {
            mOpretList.clear();
        }
        mediaItemList.setDataList(tempOpretList);

        SendData result = new SendData();
        result.setData(mediaItemList);
        ResultStatus status = new ResultStatus();
        status.setCode(0);
        status.setStatus(IDataProvider.DataStatus.DATA_STATUS_SUCC);
        result.setResultStatus(status);
        result.setDataType(ProviderData.DataType.OPRET);
        return result;
    }

    /**
     * Appends one OpretItem per media item, keyed by the item's id. list must not be null.
     * Results pile up until getOpretData drains them.
     */
    void generalOpret(List<MediaItem> list, int opType) {
        int size = list.size();
        if (mOpretList == null) {
            mOpretList = new ArrayList<OpretItem>();
        }
        for (int i = 0; i < size; i++) {
            OpretItem oprtItem = new OpretItem();
            oprtItem.setOpType(opType);
            oprtItem.setClentId(list.get(i).id);
            mOpretList.add(oprtItem);
        }
    }

    @Override
    public ResultStatus writeBack(ProviderData data) {
        ResultStatus status = new ResultStatus();

        // The data must hold a DataIEntity whose list contains MediaItem objects.
        DataIEntity mediaItemList = (DataIEntity) data.getData();

        List<MediaItem> sourceList;
        sourceList = mediaItemList.getDataList();

        // 统计本次写入操作的总个数和文件大小
        LocalOperateDetail mediaOpretStatics = getLocalOperateDetail();
        // Every incoming item is counted, including ones the merge later drops as already present.
        for (MediaItem item : sourceList) {
            mediaOpretStatics.setTransferNum(mediaOpretStatics.getTransferNum() + 1);
            mediaOpretStatics.setTotalflow(mediaOpretStatics.getTotalflow() + (int) (item.size / K_SIZE));
        }
        if (getIsMerge()) {
            // 查询本地该文件PATH下的所有文件
            cacheLocalAllMediaFileList = cacheAllListData();

            mergeMediaList(sourceList, cacheLocalAllMediaFileList);
        }

        // needShiftList is replaced, not appended to, on each writeBack; it holds what remains of
        // sourceList after merging.
        needShiftList = new ArrayList<MediaItem>();
        needShiftList.addAll(sourceList);
        // 获得该类型的操作对象
        generalOpret(needShiftList, OpretItem.OperateType.ADD.getCode());
        // 假设写入成功
        status.setCode(IDataProvider.OperationResult.SUCC.toInt());
        return status;
    }

    // 排除手机存在同样文件
    private void mergeMediaList(List<MediaItem> sourceList, List<MediaItem> destList) {

        // Nothing to compare when either list is null or empty; sourceList is left unchanged.
        if (sourceList == null || sourceList.isEmpty() || destList == null || destList.isEmpty()) {
            return;
        }

        List<MediaItem> sameList = new ArrayList<MediaItem>();
        for (MediaItem destMedia : destList) {
            for (MediaItem sourceMedia : sourceList) {
                // An item counts as present only when both displayName and id match; local ids
                // hash name plus length, so a local file with the same name but a different length
                // gets a different id and is not a match.
                if (sourceMedia.displayName.equals(destMedia.displayName) && sourceMedia.id.equals(destMedia.id)) {
                    sameList.add(sourceMedia);
                }
            }
        }
        // Matches are collected first and removed after the loops, so sourceList is not changed
        // while it is being iterated.
        sourceList.removeAll(sameList);

    }

    @Override
    public ResultStatus writeBackOpret(ProviderData data) {
        // needShiftList is reset before the null checks, so a null or empty receipt leaves an
        // empty list rather than the one from writeBack.
        needShiftList = new ArrayList<MediaItem>();
        ResultStatus status = new ResultStatus();
        if (data == null) {
            status.setStatus(IDataProvider.DataStatus.DATA_STATUS_SUCC);
            return status;
        }
        DataIEntity mediaItemList = (DataIEntity) data.getData();
        if (mediaItemList == null) {
            status.setStatus(IDataProvider.DataStatus.DATA_STATUS_SUCC);
            return status;
        }
        List<?> list = mediaItemList.getDataList();
        if (list == null) {
            status.setStatus(IDataProvider.DataStatus.DATA_STATUS_SUCC);
            return status;
        }
        Iterator<?> it = list.iterator();
        while (it.hasNext()) {
            // Every item must be an OpretItem; any other type throws ClassCastException.
            OpretItem item = (OpretItem) it.next();
            // 判断写操作的数据回执是否成功，若成功则加入迁移列表
            if (item.getStatus() == OpretItem.OperateStatus.SUCC.getCode()) {

                // 拿该需要迁移的数据
                MediaItem mediaListItem = getMediaListItemFromSendList(item.getClentId());
                needShiftList.add(mediaListItem);
            }
        }

        return status;
    }

    @Override
    public LocalOperateDetail getLocalOperateDetail() {
        if (mLocalOperateDetail == null) {
            mLocalOperateDetail = new LocalOperateDetail();
        }
        return mLocalOperateDetail;
    }

    // 读取待发送的列表：指定了文件则用指定文件，否则扫描全部
    private void cacheSendListData() {
        // The list is built only on the first call; later calls keep it.
        if (cacheMediaSendList == null) {
            if (getIsFileAssigned()) {
                cacheMediaSendList = generateMediaList(getAssignedFileList());
            } else {
                cacheMediaSendList = getAllEntityId();
            }
        }
        // The read-end flag is set on every call, whether or not the list was just built.
        setIsDbReadEnd(true);
    }

    /**
     * Lists only direct children of the save directory; subdirectories and empty files are
     * skipped. Ids use the same rule as the send side: a 2048-byte file named a.jpg gets
     * md5Hex("a.jpg2048").
     */
    List<MediaItem> cacheAllListData() {
        // 查询本地该文件PATH下的所有文件
        List<MediaItem> mediaItems = new ArrayList<MediaItem>();
        File file = new File(getSavePath());
        if (file.exists() && file.isDirectory()) {
            File files[] = file.listFiles();
            // listFiles returns null when the directory cannot be read, which leaves the result
            // empty.
            if (files != null) {
                for (File f : files) {
                    if (f.exists() && f.isFile() && f.length() > 0) {
                        MediaItem mediaItem = new MediaItem();
                        mediaItem.absolutePath = f.getAbsolutePath();
                        mediaItem.path = f.getPath();

                        mediaItem.id = Md5Utils.md5Hex(f.getName() + f.length());
                        mediaItem.size = f.length();
                        mediaItem.displayName = f.getName();
                        mediaItem.fileName = f.getName();

                        mediaItems.add(mediaItem);
                    }
                }
            }
        }

        return mediaItems;
    }

    /**
     * A non-empty savePath from ServerDataTransferArgs wins; otherwise the subclass default is used.
     */
    private String getSavePath() {

        if (dataTransferArgs != null && dataTransferArgs instanceof ServerDataTransferArgs) {
            String path = ((ServerDataTransferArgs) dataTransferArgs).mStorePath;
            if (!TextUtils.isEmpty(path)) {
                return path;
            }
        }

        return getDefaultSavePath();
    }

    /**
     * displayName comes from TransferDataObject.name, not the file name. A missing file has length 0, so
     * its size is 0 and its id hashes the name plus "0".
     */
    private List<MediaItem> generateMediaList(List<TransferDataObject> listAssignFile) {

        List<MediaItem> result = new ArrayList<MediaItem>();

        if (listAssignFile != null) {
            for (TransferDataObject item : listAssignFile) {
                MediaItem mediaItem = new MediaItem();

                File f = new File(item.mPath);

                mediaItem.absolutePath = f.getAbsolutePath();
                mediaItem.path = f.getPath();
                mediaItem.id = Md5Utils.md5Hex(f.getName() + f.length());
                mediaItem.size = f.length();
                mediaItem.displayName = item.mDisplayName;
                mediaItem.fileName = f.getName();

                result.add(mediaItem);
            }
        }

        return result;
    }

    /**
     * Wraps the server store path in a one-element array for the subclass scanners, or returns
     * null when the args are not ServerDataTransferArgs or the path is null, so the subclass keeps
     * its default scan paths.
     */
    String[] getAssignScanPath() {

        if (dataTransferArgs != null && dataTransferArgs instanceof ServerDataTransferArgs) {
            String path = ((ServerDataTransferArgs) dataTransferArgs).mStorePath;
            if (path != null) {

                String[] pathList = new String[1];
                pathList[0] = ((ServerDataTransferArgs) dataTransferArgs).mStorePath;

                return pathList;
            }
        }

        return null;
    }

    /**
     * Scans the device for all files of the subclass's media type; used when no files are
     * assigned.
     */
    abstract public List<MediaItem> getAllEntityId();

    boolean isDbReadEnd() {
        return mIsDbReadEnd;
    }

    void setIsDbReadEnd(boolean dbReadType) {
        mIsDbReadEnd = dbReadType;
    }

    /**
     * Linear search of the cached send list by id; returns the first match, or null when the id or
     * the list is null or nothing matches.
     */
    private MediaItem getMediaListItemFromSendList(String entityId) {
        MediaItem mediaListItem = null;
        if (entityId != null && cacheMediaSendList != null) {
            for (MediaItem mli : cacheMediaSendList) {
                if (mli.id.equals(entityId)) {
                    return mli;
                }
            }
        }
        return mediaListItem;
    }

    @Override
    public List<MediaItem> getNeedShiftList() {
        return needShiftList;
    }

    /**
     * 是否是选择具体文件传输
     * 
     * @return true: 选中具体文件
     */
    boolean getIsFileAssigned() {
        boolean bAssign = false;

        // Only ClientDataTransferArgs can turn on assigned mode; any other args type means a full
        // scan.
        if (dataTransferArgs != null && dataTransferArgs instanceof ClientDataTransferArgs) {
            bAssign = ((ClientDataTransferArgs) dataTransferArgs).mIsIdAssigned;
        }

        return bAssign;
    }

    /**
     * 获取选中的文件列表
     * 
     * @return 文件信息
     */
    List<TransferDataObject> getAssignedFileList() {
        // Null unless the args are ClientDataTransferArgs; generateMediaList then returns an empty
        // list.
        List<TransferDataObject> result = null;
        if (dataTransferArgs != null && dataTransferArgs instanceof ClientDataTransferArgs) {
            result = ((ClientDataTransferArgs) dataTransferArgs).mDataObjList;
        }
        return result;
    }

    /**
     * 是否是只传递有差异的文件，即做数据merge
     * 
     * @return true: 做数据merge
     */
    boolean getIsMerge() {
        // Merging is only possible with ServerDataTransferArgs; client args or no args never
        // merge.
        boolean bMerge = false;

        if (dataTransferArgs != null && dataTransferArgs instanceof ServerDataTransferArgs) {
            bMerge = ((ServerDataTransferArgs) dataTransferArgs).mIsRemoveDuplicate;
        }

        return bMerge;
    }

}
