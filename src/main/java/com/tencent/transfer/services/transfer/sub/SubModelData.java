/*
 * Adapts transfer commands to data providers: each read or write-back maps the command to a data
 * type, creates and initialises a provider for that type if needed, then delegates the call to it.
 * The provider is kept in mIDataProvider and replaced only when a command maps to a different data
 * type, so consecutive commands of one type reuse it. List providers yield MD5 collections that
 * are stored in fields and later handed to the matching stream provider. A list command must
 * therefore run before its stream command, or the stream provider receives null. Progress
 * callbacks from the provider come back through dataOperateProcess and are forwarded to the
 * registered listener.
 */
package com.tencent.transfer.services.transfer.sub;

import android.content.Context;

import com.tencent.transfer.apps.transfer.TransferTask;
import com.tencent.transfer.services.dataprovider.access.DataProviderFactory;
import com.tencent.transfer.services.dataprovider.access.DataTransferArgs;
import com.tencent.transfer.services.dataprovider.access.DataTypeDef;
import com.tencent.transfer.services.dataprovider.access.IContactDataProvider;
import com.tencent.transfer.services.dataprovider.access.IDataListener;
import com.tencent.transfer.services.dataprovider.access.IDataProvider;
import com.tencent.transfer.services.dataprovider.access.IHeadPhotoDataProvider;
import com.tencent.transfer.services.dataprovider.access.IMediaListProvider;
import com.tencent.transfer.services.dataprovider.access.IMediaProvider;
import com.tencent.transfer.services.dataprovider.access.LocalOperateDetail;
import com.tencent.transfer.services.dataprovider.access.ProviderData;
import com.tencent.transfer.services.dataprovider.access.SendData;
import com.tencent.transfer.services.dataprovider.access.ResultStatus;
import com.tencent.transfer.services.transfer.ITransferDef;
import com.tencent.transfer.services.transfer.ITransferEngineObsrv;
import com.tencent.transfer.services.transfer.command.CommandHelp;
import com.tencent.transfer.services.transfer.command.ITCommandDef;
import com.tencent.wscl.common.util.LogUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

class SubModelData implements IDataListener, ISubModelData {

    private static final String TAG = "SubModelData";

    /**
     * 读取对象型的默认batch个数
     */
    private static final int READ_IENTITY_READ_NUM = 200;

    /**
     * 读取流文件 一次到内存的 总大小 256K
     */
    private static final int READ_MEDIA_OP_NUM = 1024 * 256;

    /**
     * 读取流文件 数量上 的上限
     */
    private static final int READ_STREAM_MAX_NUM = 8192;

    /**
     * 读取流文件 字节数据 的上限
     */
    private static final int READ_MEDIA_MAX_NUM = 512 * 1024;

    private Context mContext;

    /**
     * Current provider. It is null before the first command, after dataEnd or clear, and when the
     * factory has no provider for the requested type.
     */
    private IDataProvider mIDataProvider;
    
    /**
     * These MD5 fields are filled only by saveMd5 from list providers and read only by
     * initDataProvide when a stream provider is set up.
     */
    private List musicMd5List;
    
    private List pictureMd5List;
    
    private List softwareMd5List;
    
    private List videoMd5List;
    
    /**
     * Taken from the contact provider and given to the head-photo stream provider.
     */
    private LinkedList photoMd5Queue;

    /**
     * Searched for per-type transfer arguments. When it is null, empty or has no match, providers
     * are initialised with null arguments.
     */
    private Queue taskList;

    /**
     * Null until set and again after clear; while null, provider callbacks are dropped.
     */
    private ISubModelDataLinstener mIDataListener;

    /**
     * No provider is created here; the first getData or writeBack call creates it.
     */
    SubModelData(Context context, Queue taskList) {
        this.mContext = context;
        this.taskList = taskList;
    }

    /**
     * Operate-result commands read the provider's operate data. All other commands read one batch
     * and then capture any MD5 lists, so MD5s are saved only on the non-operate read path.
     */
    @Override
    public SendData getData(ITCommandDef.ETCommand command) {

        initDataProvide(command);

        boolean isOpret = CommandHelp.isDataOpret(command);
        IDataProvider provider = getProvider();
        // For example, an entity command reads 200 items, a media or contact-photo command passes
        // 262144, and any other command passes 8192.
        int readnum = getBatchNum(command);
        SendData readData = null;

        if (isOpret) { // Opret
            readData = provider.getOpretData();
        } else {
            readData = provider.getData(readnum);
            saveMd5(provider);
        }

        return readData;
    }

    /**
     * Wraps the raw incoming object in ProviderData. Both branches call saveMd5 afterwards, so MD5
     * lists are also captured on the receiving side.
     */
    @Override
    public ResultStatus writeBack(Object data, ITCommandDef.ETCommand command) {

        initDataProvide(command);

        boolean isOpret = CommandHelp.isDataOpret(command);
        ResultStatus writeRet = null;
        ProviderData writeData = new ProviderData();
        writeData.setData(data);
        IDataProvider provider = getProvider();

        if (isOpret) {
            writeRet = provider.writeBackOpret(writeData);
            saveMd5(provider);
        } else {
            writeRet = provider.writeBack(writeData);
            saveMd5(provider);
        }
        return writeRet;
    }

    /**
     * Because a data command and its _OPERATE_RET variant map to the same type, a CMD_DATA_SMS
     * followed by CMD_DATA_SMS_OPERATE_RET reuses one provider instead of re-initialising it.
     */
    private void initDataProvide(ITCommandDef.ETCommand command) {
        IDataProvider provider = getProvider();

        // 命令类型转化为 数据类型
        DataTypeDef ComDataType = getDataType(command);
        LogUtil.i(TAG, "dataType = " + ComDataType);

        // This is the reuse check: same type and existing provider means nothing to do, so the
        // batch, max and arguments passed at first init stay in effect.
        if (null != provider && ComDataType == provider.getDataCtrlType())
            return;

        // 获取到 数据类型对应的 数据提供者
        mIDataProvider = DataProviderFactory.getDataProvider(ComDataType, mContext);

        // The field is now null, so the next command finds no provider and asks the factory again.
        if (null == mIDataProvider) {
            return;
        }

        // 命令类型转化为 批次传输的最大min数量
        int batchNum = getBatchNum(command);

        // Only the media and contact-photo limit differs from the batch value: 524288 bytes
        // against 262144 per batch.
        int maxNum = getMaxNum(command);

        // 获取任务中的传输参数
        DataTransferArgs data_args = getDataArgsInTask(ComDataType, taskList);

        // init runs before the listener is registered and before the type-specific MD5 setters
        // below.
        mIDataProvider.init(batchNum, maxNum, data_args);

        // Registers this object so provider progress reaches dataOperateProcess. The block below
        // casts the provider to a type-specific interface and hands over MD5 data saved earlier,
        // so providers for those types must implement that interface.
        mIDataProvider.registerListener(this);

        // 针对某些数据类型 做一些特定的操作，设置一些特定的参数
        if (ComDataType == DataTypeDef.DATA_TRANS_STREAM_HEAD) {
        	
            ((IHeadPhotoDataProvider) mIDataProvider).setPhotoMd5IdMap(photoMd5Queue);
                
        }else if(ComDataType == DataTypeDef.DATA_PICTURE_STREAM){
        	((IMediaProvider) mIDataProvider).setMediaMd5(pictureMd5List);
        	
        }else if(ComDataType == DataTypeDef.DATA_VIDEO_STREAM){
        	((IMediaProvider) mIDataProvider).setMediaMd5(videoMd5List);
        	
        }else if(ComDataType == DataTypeDef.DATA_AUDIO_STREAM){
        	((IMediaProvider) mIDataProvider).setMediaMd5(musicMd5List);
        	
        }else if(ComDataType == DataTypeDef.DATA_SOFTWARE_STREAM){
        	((IMediaProvider) mIDataProvider).setMediaMd5(softwareMd5List);
        }
    }

    /**
     * Entity is checked first, so a command that is both entity and media gets 200. Anything
     * neither entity, media nor contact photo gets 8192.
     */
    private int getBatchNum(ITCommandDef.ETCommand commond) {
        int readnum = READ_STREAM_MAX_NUM;
        if (CommandHelp.isEntity(commond)) {
            readnum = READ_IENTITY_READ_NUM;
        } else if (CommandHelp.isMedia(commond) || CommandHelp.isContactPhoto(commond)) {
            readnum = READ_MEDIA_OP_NUM;
        }
        return readnum;
    }

    /**
     * Mirrors getBatchNum except for the media and contact-photo limit.
     */
    private int getMaxNum(ITCommandDef.ETCommand commond) {

        int maxnum = READ_STREAM_MAX_NUM;

        if (CommandHelp.isEntity(commond)) {
            maxnum = READ_IENTITY_READ_NUM;
        } else if (CommandHelp.isMedia(commond) || CommandHelp.isContactPhoto(commond)) {
            maxnum = READ_MEDIA_MAX_NUM;
        }
        return maxnum;
    }

    /**
     * Returns the arguments of the first task in queue order whose type matches. Types that map to
     * DATATYPE_NONE can only match tasks whose type is also DATATYPE_NONE.
     */
    private DataTransferArgs getDataArgsInTask(DataTypeDef ComDataType, Queue taskList) {

        if (null != taskList && taskList.size() > 0) {

            ITransferDef.ETransDataType searchType = DataTypeDef_to_ETransDataType(ComDataType);

            for (Iterator iterator = taskList.iterator(); iterator.hasNext();) {

                // Assumes every queued element is a TransferTask; any other element throws
                // ClassCastException.
                TransferTask transferTask = (TransferTask) iterator.next();

                if (transferTask.getDataType() == searchType) {
                    return transferTask.getDataArgs();
                }
            }
        }
        return null;
    }

    /**
     * Converts a provider data type back into the task data type used by TransferTask, so
     * getDataArgsInTask can match tasks. Unlisted types become DATATYPE_NONE.
     */
    private ITransferDef.ETransDataType DataTypeDef_to_ETransDataType(DataTypeDef dataType) {
        ITransferDef.ETransDataType eTransDataType = ITransferDef.ETransDataType.DATATYPE_NONE;

        switch (dataType) {
        case DATA_CONTACT:
            eTransDataType = ITransferDef.ETransDataType.DATATYPE_CONTACT;
            break;

        case DATA_GROUP:
            eTransDataType = ITransferDef.ETransDataType.DATATYPE_CONTACT_GROUP;
            break;

        case DATA_TRANS_STREAM_HEAD:
            eTransDataType = ITransferDef.ETransDataType.DATATYPE_CONTACT_PHOTO;
            break;

        case DATA_SMS:
            eTransDataType = ITransferDef.ETransDataType.DATATYPE_SMS;
            break;

        case DATA_CALLLOG:
            eTransDataType = ITransferDef.ETransDataType.DATATYPE_CALLLOG;
            break;

        case DATA_BOOKMARK:
            eTransDataType = ITransferDef.ETransDataType.DATATYPE_BOOKMARK;
            break;

        case DATA_CALENDAR:
            eTransDataType = ITransferDef.ETransDataType.DATATYPE_CALENDAR;
            break;

        case DATA_PICTURE_STREAM:
            eTransDataType = ITransferDef.ETransDataType.DATATYPE_PHOTO;
            break;

        case DATA_AUDIO_STREAM:
            eTransDataType = ITransferDef.ETransDataType.DATATYPE_MUSIC;
            break;

        case DATA_VIDEO_STREAM:
            eTransDataType = ITransferDef.ETransDataType.DATATYPE_VIDEO;
            break;
        case DATA_SOFTWARE_STREAM:
            eTransDataType = ITransferDef.ETransDataType.DATATYPE_SOFTWARE;
            break;
        
        case DATA_PICTURE_LIST:
            eTransDataType = ITransferDef.ETransDataType.DATATYPE_PHOTO_LIST;
            break;

        case DATA_AUDIO_LIST:
            eTransDataType = ITransferDef.ETransDataType.DATATYPE_MUSIC_LIST;
            break;

        case DATA_VIDEO_LIST:
            eTransDataType = ITransferDef.ETransDataType.DATATYPE_VIDEO_LIST;
            break;
        case DATA_SOFTWARE_LIST:
            eTransDataType = ITransferDef.ETransDataType.DATATYPE_SOFTWARE_LIST;
            break;

        default:
            eTransDataType = ITransferDef.ETransDataType.DATATYPE_NONE;
            break;
        }

        return eTransDataType;
    }

    /**
     * Any command not listed falls through to the initial DATA_CONTACT, so it is served by the
     * contact provider.
     */
    private DataTypeDef getDataType(ITCommandDef.ETCommand command) {

        DataTypeDef dataType = DataTypeDef.DATA_CONTACT;

        switch (command) {

        case CMD_DATA_CONTACT:
        case CMD_DATA_CONTACT_OPERATE_RET:
            dataType = DataTypeDef.DATA_CONTACT;
            break;

        case CMD_DATA_GROUP:
        case CMD_DATA_GROUP_OPERATE_RET:
            dataType = DataTypeDef.DATA_GROUP;
            break;

        case CMD_DATA_SMS:
        case CMD_DATA_SMS_OPERATE_RET:
            dataType = DataTypeDef.DATA_SMS;
            break;

        case CMD_DATA_CALLLOG:
        case CMD_DATA_CALLLOG_OPERATE_RET:
            dataType = DataTypeDef.DATA_CALLLOG;
            break;

        case CMD_DATA_BOOKMARK:
        case CMD_DATA_BOOKMARK_OPERATE_RET:
            dataType = DataTypeDef.DATA_BOOKMARK;
            break;

        case CMD_DATA_CALENDAR:
        case CMD_DATA_CALENDAR_OPERATE_RET:
            dataType = DataTypeDef.DATA_CALENDAR;
            break;

        case CMD_DATA_TRANS_STREAM_HEAD:
        case CMD_DATA_HEAD_OPERATE_RET:
            dataType = DataTypeDef.DATA_TRANS_STREAM_HEAD;
            break;

        case CMD_DATA_PICTURE_STREAM:
        case CMD_DATA_PICTURE_OPERATE_RET:
            dataType = DataTypeDef.DATA_PICTURE_STREAM;
            break;

        case CMD_DATA_VIDEO_STREAM:
        case CMD_DATA_VIDEO_OPERATE_RET:
            dataType = DataTypeDef.DATA_VIDEO_STREAM;
            break;

        case CMD_DATA_AUDIO_STREAM:
        case CMD_DATA_AUDIO_OPERATE_RET:
            dataType = DataTypeDef.DATA_AUDIO_STREAM;
            break;
        case CMD_DATA_SOFTWARE_STREAM:
        case CMD_DATA_SOFTWARE_OPERATE_RET:
            dataType = DataTypeDef.DATA_SOFTWARE_STREAM;
            break;
        case CMD_DATA_PICTURE_LIST:
        case CMD_DATA_PICTURE_LIST_OPERATE_RET:
            dataType = DataTypeDef.DATA_PICTURE_LIST;
            break;

        case CMD_DATA_VIDEO_LIST:
        case CMD_DATA_VIDEO_LIST_OPERATE_RET:
            dataType = DataTypeDef.DATA_VIDEO_LIST;
            break;

        case CMD_DATA_AUDIO_LIST:
        case CMD_DATA_AUDIO_LIST_OPERATE_RET:
            dataType = DataTypeDef.DATA_AUDIO_LIST;
            break;
        case CMD_DATA_SOFTWARE_LIST:
        case CMD_DATA_SOFTWARE_LIST_OPERATE_RET:
            dataType = DataTypeDef.DATA_SOFTWARE_LIST;
            break;
        default:
            break;
        }

        return dataType;
    }

    @Override
    public void setDataStatusLinstener(ISubModelDataLinstener listener) {
        this.mIDataListener = listener;
    }

    /**
     * The type codes come from the provider: 1 is a read, 4 a write, 10 a received operate result,
     * and 12 or 13 a successful or cancelled write detail. For 12 and 13, step must be a
     * LocalOperateDetail. Other codes are ignored.
     */
    @Override
    public void dataOperateProcess(DataTypeDef dataType, int type, int current, int total, Object step, String totalSize) {

        // Callbacks arriving after clear or before a listener is set are discarded here.
        if(null == mIDataListener){
            return;
        }
        
        // 1: 读, 4: 写, 10: 接收操作结果, 12/13: 写操作详情(成功/取消)
        if ((type == 1)) {
            mIDataListener.readDbStatusChange(dataType, current, total, step, totalSize);
        } else if (type == 4) {
            mIDataListener.writeDbStatusChange(dataType, current, total, step, totalSize);
        } else if (type == 10) {
            mIDataListener.receiveOpretStatusChange(dataType, current, total, step, totalSize);
        } else if (type == 12) {
            mIDataListener.writeOperateDetail(dataType, ITransferEngineObsrv.TransEngineStateResult.ETransEngineRes.ETRANSENGINE_SUCC, (LocalOperateDetail) step);
        } else if (type == 13) {
            mIDataListener.writeOperateDetail(dataType, ITransferEngineObsrv.TransEngineStateResult.ETransEngineRes.ETRANSENGINE_CANCEL, (LocalOperateDetail) step);
        }
    }

    private IDataProvider getProvider() {
        return mIDataProvider;
    }

    /**
     * Drops the provider without calling its own clear, unlike dataEnd. It also resets every MD5
     * field, so a later stream provider receives null MD5 data.
     */
    @Override
    public void clear() {
        LogUtil.i(TAG, "clear()");
        mIDataProvider = null;
        mIDataListener = null;
        photoMd5Queue = null;
        pictureMd5List = null;
        musicMd5List = null;
        videoMd5List = null;
        softwareMd5List = null;
    }

    /**
     * Clears and forgets the provider, so the next command builds a fresh one even for the same
     * type. MD5 fields are kept, so a stream command after a list transfer still receives them.
     */
    @Override
    public void dataEnd() {
        IDataProvider provider = getProvider();
        if (null != provider) {
            provider.clear();
            mIDataProvider = null;
        }
    }

    /**
     * Keeps the provider reference; only dataEnd or clear release it.
     */
    @Override
    public void dataCancel() {
        IDataProvider provider = getProvider();
        if (null != provider) {
            provider.cancel();
        }
    }
    
    /**
     * Casts mIDataProvider rather than the parameter. Both callers pass getProvider(), which
     * returns that same field. Each call overwrites the field for the provider's type with the
     * latest result; other types leave all MD5 fields unchanged.
     */
    private void saveMd5(IDataProvider provider){
    	
    	if (provider.getDataCtrlType() == DataTypeDef.DATA_CONTACT) {
        	photoMd5Queue = ((IContactDataProvider) mIDataProvider).getPhotoMd52ContactIds();
        	
        }else if(provider.getDataCtrlType() == DataTypeDef.DATA_PICTURE_LIST){
        	pictureMd5List = ((IMediaListProvider) mIDataProvider).getNeedShiftList();
        	
        }else if(provider.getDataCtrlType() == DataTypeDef.DATA_AUDIO_LIST){
        	musicMd5List = ((IMediaListProvider) mIDataProvider).getNeedShiftList();
        	
        }else if(provider.getDataCtrlType() == DataTypeDef.DATA_VIDEO_LIST){
        	videoMd5List = ((IMediaListProvider) mIDataProvider).getNeedShiftList();
        	
        }else if(provider.getDataCtrlType() == DataTypeDef.DATA_SOFTWARE_LIST){
        	softwareMd5List = ((IMediaListProvider) mIDataProvider).getNeedShiftList();
        }
    }
}
