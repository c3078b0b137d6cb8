/*
 * Supplies the list of installed or chosen APK files for sending, and accepts such lists on the
 * receiving side. On send, getData fills the send cache once, from either the assigned files or
 * the software DAO. It then copies the cache into a queue and drains the whole queue into one
 * batch. On receive, writeBack may drop items already present locally and registers the rest as
 * ADD operations. writeBackOpret maps successful operation results back to cached send items by
 * id.
 */
package com.tencent.transfer.services.dataprovider.media.dataProcess;

import android.content.Context;

import com.tencent.transfer.services.dataprovider.access.TransferDataObject;
import com.tencent.transfer.services.dataprovider.access.ProviderData;
import com.tencent.transfer.services.dataprovider.access.DataTypeDef;
import com.tencent.transfer.services.dataprovider.access.IDataProvider.DataStatus;
import com.tencent.transfer.services.dataprovider.access.IDataProvider.OperationResult;
import com.tencent.transfer.services.dataprovider.access.LocalOperateDetail;
import com.tencent.transfer.services.dataprovider.access.ResultStatus;
import com.tencent.transfer.services.dataprovider.access.SendData;
import com.tencent.transfer.services.dataprovider.media.dao.SYSSoftwareDAO;
import com.tencent.transfer.tool.Constant;
import app.util.TextCodec;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import com.tencent.transfer.services.dataprovider.object.AppInfo;
import com.tencent.transfer.services.dataprovider.object.DataIEntity;
import entity.MediaItem;
import com.tencent.transfer.services.dataprovider.object.OpretItem;
import com.tencent.transfer.services.dataprovider.object.OpretItem.OperateStatus;
import com.tencent.transfer.services.dataprovider.object.OpretItem.OperateType;
import entity.SoftwareItem;

public class SoftwareListProvider extends MediaListProvider {
    private static final String TAG = "SoftwareListProvider";

    private static final DataTypeDef mDataType = DataTypeDef.DATA_SOFTWARE_LIST;

    private List<SoftwareItem> softwareListObjects = null;// 存储后转数据格式

    /**
     * Holds the result of the latest DAO query; each query method replaces it.
     */
    private List<AppInfo> appInfoList = null;// 数据库查询的数据

    /**
     * Created on first use by initDao and reused by every later query.
     */
    private SYSSoftwareDAO mDao = null;// 查询软件数据库的dao

    /**
     * Filled once by cacheSendListData and then kept. getData queues it, and writeBackOpret looks
     * sent items up in it by id.
     */
    private List<SoftwareItem> softwareAssignListObjects = null;// 发送缓存

    /**
     * Local items fetched through cacheAllListData during a merging writeBack, used as the
     * comparison side of mergeSoftwareList.
     */
    private List<MediaItem> softwareSaveListObjects = null;// 保存缓存

    /**
     * Filled from the send cache by createQueueData and emptied by getData. It is set to null when
     * a batch ends, so the next createQueueData starts a fresh queue.
     */
    private Queue<SoftwareItem> softwareAssignQueue = null;

    private final String softwareType[] = new String[] {
            "apk"
    };

    private final String softwarePath[] = new String[] {
            Constant.SDCARD_SOFTWARE_DIR
    };

    public SoftwareListProvider(Context context) {
        super(context);
    }

    /**
     * Converts each user software record from the DAO into a SoftwareItem. The id is built from
     * name and version, and the vendor part is always empty.
     */
    public List<SoftwareItem> getUserSoftware() {
        initDao();
        appInfoList = mDao.getUserSoftware();
        if (null == softwareListObjects) {
            softwareListObjects = new ArrayList<SoftwareItem>();
        }
        List<SoftwareItem> aList = new ArrayList<SoftwareItem>();
        for (AppInfo app : appInfoList) {
            SoftwareItem sObject = new SoftwareItem();
            String name = (null == app.getAppName()) ? "" : app.getAppName();
            String vender = "";
            // Example: name "Foo" and version "1.2" encode the bytes of "Foo1.2". A null name
            // contributes "" here, but fileName below still concatenates the raw value, giving
            // "null.apk".
            String baseID = TextCodec.encode((name + vender + app.getVersion()).getBytes());
            sObject.absolutePath = app.getApkPath();
            sObject.fileName = app.getAppName() + ".apk";
            // uniqueName appends the version code to the id, so two builds with the same name and
            // version string get different unique names when their version codes differ.
            sObject.uniqueName = baseID + app.getVersionCode();
            sObject.name = name;
            sObject.vendor = vender;
            sObject.version = app.getVersion();
            sObject.id = baseID;
            // The cast to int truncates any size that does not fit in an int.
            sObject.size = (int) app.getSize();
            sObject.displayName = app.getAppName();
            sObject.packageName = app.getPkgName();
            aList.add(sObject);
        }
        return aList;
    }

    /**
     * Default send source when no files are assigned. Each item gets only its size and displayName
     * from the DAO record.
     */
    public List<SoftwareItem> getAllSoftwareEntityIdBase() {
        initDao();
        appInfoList = mDao.getAllSoftewareEntityIdBase();
        if (null == softwareListObjects) {
            softwareListObjects = new ArrayList<SoftwareItem>();
        }
        List<SoftwareItem> aList = new ArrayList<SoftwareItem>();
        for (AppInfo app : appInfoList) {
            SoftwareItem sObject = new SoftwareItem();
            sObject.size = (int) app.getSize();
            sObject.displayName = app.getAppName();
            aList.add(sObject);
        }
        return aList;
    }

    /**
     * Returns one batch holding every queued item, whatever count is. The stream is marked ended
     * once the queue is drained.
     */
    @Override
    public SendData getData(int count) {
        // 1.查询数据库，获取Software列表
        cacheSendListData();
        createQueueData();

        // 2.组装数据
        List<SoftwareItem> list = new ArrayList<SoftwareItem>();
        LocalOperateDetail detail = getLocalOperateDetail();
        // Drains the queue completely. For each item it adds one to the transfer number and adds
        // size / K_SIZE to the total flow.
        while (softwareAssignQueue.peek() != null) {
            SoftwareItem object = softwareAssignQueue.poll();
            if (object != null) {
                list.add(object);
                detail.setTransferNum(detail.getTransferNum() + 1);
                // The cast binds to size before the division, and integer division truncates, so
                // an item smaller than K_SIZE adds nothing to the flow.
                detail.setTotalflow(detail.getTotalflow() + (int) object.size / K_SIZE);
            }
        }

        // 3.回应结果
        ResultStatus rs = new ResultStatus();
        rs.setStatus(DataStatus.DATA_STATUS_SUCC);

        // 4.返回组装数据
        if (isDbReadEnd() && softwareAssignQueue.size() == 0) {
            // cacheSendListData has just marked the read as finished and the loop above emptied
            // the queue, so this branch ends the stream. Nulling the queue makes the next
            // createQueueData build a new one.
            softwareAssignQueue = null;
            rs.setStatus(DataStatus.DATA_STATUS_END);
        } else {
            rs.setStatus(DataStatus.DATA_STATUS_SUCC);
        }

        DataIEntity DataIEntity = new DataIEntity();
        DataIEntity.setDataList(list);

        SendData sendData = new SendData();
        sendData.setData(DataIEntity);
        sendData.setResultStatus(rs);
        sendData.setDataType(ProviderData.DataType.MEDIALIST);
        return sendData;
    }

    /**
     * Records every received item in the transfer statistics before merging, so items later
     * dropped as duplicates still count.
     */
    @Override
    public ResultStatus writeBack(ProviderData pkgData) {
        DataIEntity data = (DataIEntity) pkgData.getData();
        List<SoftwareItem> slist = data.getDataList();
        // 记录本次接收操作信息
        LocalOperateDetail detail = getLocalOperateDetail();
        for (SoftwareItem sObject : slist) {
            detail.setTransferNum(detail.getTransferNum() + 1);
            detail.setTotalflow(detail.getTotalflow() + (int) sObject.size / K_SIZE);
        }

        if (getIsMerge()) {
            // With merging on, every item whose uniqueName and size match a local item is removed
            // from slist in place. needShiftList below therefore only receives new items.
            softwareSaveListObjects = cacheAllListData();
            mergeSoftwareList(slist, softwareSaveListObjects);
        }

        needShiftList = new ArrayList<MediaItem>();
        needShiftList.addAll(slist);

        // All remaining received items are registered as ADD operations.
        generalOpret(needShiftList, OperateType.ADD.getCode());

        ResultStatus resultStatus = new ResultStatus();
        resultStatus.setStatus(DataStatus.DATA_STATUS_SUCC);
        return resultStatus;
    }

    /**
     * needShiftList is reset before any checks, so a null package, entity or list leaves it empty
     * and still reports success.
     */
    @Override
    public ResultStatus writeBackOpret(ProviderData dataPkg) {
        needShiftList = new ArrayList<MediaItem>();
        ResultStatus resultStatus = new ResultStatus();
        if (dataPkg == null) {
            resultStatus.setStatus(DataStatus.DATA_STATUS_SUCC);
            return resultStatus;
        }

        DataIEntity groupBatch = (DataIEntity) dataPkg.getData();
        if (groupBatch == null) {
            resultStatus.setStatus(DataStatus.DATA_STATUS_SUCC);
            return resultStatus;
        }

        List<OpretItem> recds = groupBatch.getDataList();
        if (recds == null) {
            resultStatus.setStatus(DataStatus.DATA_STATUS_SUCC);
            return resultStatus;
        }

        for (OpretItem recd : recds) {
            if (recd.getStatus() == OperateStatus.SUCC.getCode()) {
                // An id with no match in the send cache yields null, and that null is added to
                // needShiftList as is.
                MediaItem media = getSoftwareItemFromSendList(recd.getClentId());
                needShiftList.add(media);
            }
        }

        resultStatus.setStatus(DataStatus.DATA_STATUS_SUCC);
        return resultStatus;
    }

    /**
     * Linear scan of the send cache that returns the first item whose id equals entityId. A null
     * id or a missing cache gives null.
     */
    private MediaItem getSoftwareItemFromSendList(String entityId) {
        if (entityId == null || softwareAssignListObjects == null)
            return null;
        for (SoftwareItem item : softwareAssignListObjects) {
            if (item.id.equals(entityId))
                return item;
        }
        return null;
    }

    /**
     * Compares every local item against every received one. Example: a received item with
     * uniqueName "x.apk" and size 1024 is removed if any local item has that same pair; a match on
     * name alone is kept.
     */
    private void mergeSoftwareList(List<SoftwareItem> receiveList,
            List<MediaItem> compareList) {
        if (receiveList == null) {
            return;
        }

        if (compareList == null) {
            return;
        }

        List<SoftwareItem> deleteList = new ArrayList<SoftwareItem>();
        for (MediaItem cMedia : compareList) {
            for (MediaItem media : receiveList) {
                if (media.uniqueName.equals(cMedia.uniqueName) && media.size == cMedia.size) {
                    deleteList.add((SoftwareItem)media);
                }
            }
        }

        // Removal happens only after both loops, so receiveList is never changed while it is being
        // iterated.
        receiveList.removeAll(deleteList);

        for (MediaItem cMedia : receiveList) {
            new StringBuilder().append(getDataCtrlType()).append("cacheListData,path = ")
                    .append(cMedia.fileName).append(",size = ").append(cMedia.size);
        }
    }

    /**
     * Picks the send source on the first call only: the assigned file list when files are
     * assigned, otherwise all software from the DAO. Later calls reuse the cache.
     */
    private void cacheSendListData() {
        if (null == softwareAssignListObjects) {
            if (getIsFileAssigned()) {
                softwareAssignListObjects = generateSoftwareList(getAssignedFileList());
            } else {
                softwareAssignListObjects = getAllSoftwareEntityIdBase();
            }
        }
        if (null != softwareAssignListObjects) {
            new StringBuilder().append(getDataCtrlType()).append("cacheSendListData,size = ")
                    .append(softwareAssignListObjects.size());
        }
        // Reading is complete after this single pass, which lets getData report DATA_STATUS_END
        // once its queue is empty.
        setIsDbReadEnd(true);
    }

    /**
     * Builds items from assigned file paths; a null list yields an empty one.
     */
    private List<SoftwareItem> generateSoftwareList(List<TransferDataObject> fileList) {
        List<SoftwareItem> list = new ArrayList<SoftwareItem>();
        if (fileList != null) {
            for (TransferDataObject assignedFile : fileList) {
                SoftwareItem sObject = new SoftwareItem();
                File file = new File(assignedFile.mPath);
                sObject.absolutePath = file.getAbsolutePath();
                sObject.path = file.getPath();
                // Example: a file named a.apk of 1024 bytes encodes the bytes of "a.apk1024".
                // Unlike DAO items, this id depends on file length rather than version.
                sObject.id = TextCodec.encode((file.getName() + file.length()).getBytes());
                sObject.size = file.length();
                sObject.fileName = assignedFile.mDisplayName;
                sObject.displayName = assignedFile.mDisplayName;// 将标题设置原始文件名称
                // uniqueName is the bare file name, which mergeSoftwareList pairs with size to
                // detect duplicates.
                sObject.uniqueName = file.getName();
                list.add(sObject);
            }

        }
        return list;
    }

    /**
     * Appends the cached items without clearing the queue first. getData drains the queue fully
     * before it next calls this method.
     */
    private void createQueueData() {
        if (null == softwareAssignQueue) {
            softwareAssignQueue = new LinkedList<SoftwareItem>();
        }
        if (null != softwareAssignListObjects) {
            for (SoftwareItem object : softwareAssignListObjects) {
                softwareAssignQueue.add(object);
            }
        }
    }

    private void initDao() {
        if (null == mDao) {
            mDao = SYSSoftwareDAO.getIDao(getContext());
        }
    }

    @Override
    public DataTypeDef getDataCtrlType() {
        return mDataType;
    }

    public String[] getFilePath() {
        return softwarePath;
    }

    public String[] getFileType() {
        return softwareType;
    }

    @Override
    public List<MediaItem> getAllEntityId() {
        return null;
    }

    @Override
    protected String getDefaultSavePath() {
        return Constant.SDCARD_SOFTWARE_DIR;
    }
}
