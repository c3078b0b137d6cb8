/*
 * Runs usage-report operations sent in intents, one at a time on the IntentService worker thread.
 * Each intent carries an operation object under OBTEREL_OBJECT. ADD stores its entity through the
 * usage DAO, and UPLOAD runs the upload model with the guid read from OBTEREL_GUID. Intents that
 * are null, lack the object or hold another operation do nothing.
 */
package com.tencent.transferqqpim.sdk.softuseinfoupload;

import android.app.IntentService;
import android.content.Intent;

import bratetec.AppContextHolder;
import com.tencent.transfer.background.softwaredownload.object.ObteRelUsageInfoOperateTaskObject;
import com.tencent.transferqqpim.sdk.softuseinfoupload.processors.ObteRelUsageInfoDao;
import com.tencent.transferqqpim.sdk.softuseinfoupload.processors.ObteRelUsageInfoEntity;
import com.tencent.transferqqpim.sdk.softuseinfoupload.processors.ObteRelUsageInfoUploadModel;
import com.tencent.transferwscl.wslib.platform.TextUtil;
import com.tencent.wscl.common.util.LogUtil;

public class ObterelReportIntentService extends IntentService
{

    private final static String TAG = ObterelReportIntentService.class.getSimpleName();
    
    /**
     * Senders must put their extras under these same keys, as ObterelReportObserverByIntentService
     * does.
     */
    public static final String OBTEREL_OBJECT = "softboxobject";
    public static final String OBTEREL_GUID = "softboxguid";
    
    /**
     * The platform creates services through this no-argument constructor, and the name labels the
     * worker thread.
     */
    public ObterelReportIntentService()
    {
        super("ObterelReportIntentService");
    }
    
    @SuppressWarnings("unused")
    public ObterelReportIntentService(String name)
    {
        super(name);
        
    }
    
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if(intent == null)
        {
            return ;
        }
        // Set before reading the parcelable so the extras unmarshal with a class loader that knows
        // the operation class.
        intent.setExtrasClassLoader(ObteRelUsageInfoOperateTaskObject.class.getClassLoader());
        ObteRelUsageInfoOperateTaskObject obj = intent.getParcelableExtra(OBTEREL_OBJECT);
        if(obj == null)
        {
            return ;
        }
        
        switch (obj.getmOperate())
        {
            case ADD:
                LogUtil.i(TAG, "operate:" + obj.getmOperate() + (obj.getEntity() == null ? "" : " " + obj.getEntity().appName + " " + obj.getEntity().packageName));
                exeAdd(obj.getEntity());
                break;
            case UPLOAD:
                LogUtil.i(TAG, "operate:" + obj.getmOperate());
                exeUpload(TextUtil.emptyIfNull(intent.getStringExtra(OBTEREL_GUID)));
                break;
            default:
                break;
        }
    }
    
    
    private void exeAdd(ObteRelUsageInfoEntity entity)
    {
        ObteRelUsageInfoDao dao = new ObteRelUsageInfoDao(AppContextHolder.context);
        // A null entity is skipped without any log entry, though the DAO is created either way.
        if (null != entity)
        {
            dao.addLog(entity);
        }
    }
    
    private void exeUpload(String guid)
    {
        ObteRelUsageInfoUploadModel model = new ObteRelUsageInfoUploadModel();
        model.exeUpload(guid);
    }

    
}
