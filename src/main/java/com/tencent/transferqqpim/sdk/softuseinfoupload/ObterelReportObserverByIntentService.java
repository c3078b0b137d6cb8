/*
 * Each callback builds an operation object and puts it in an explicit intent under
 * ObterelReportIntentService's key. It then starts that service with the application context and
 * returns once the start is requested. The two item callbacks send ADD with an entity, while
 * uploadImmediately sends UPLOAD with no entity and a guid extra. Every method catches Throwable
 * and only logs it, so no failure reaches the caller.
 */
package com.tencent.transferqqpim.sdk.softuseinfoupload;

import android.content.Intent;

import bratetec.AppContextHolder;
import com.tencent.transfer.background.softwaredownload.object.ObteRelUsageInfoOperateTaskObject;
import com.tencent.transferqqpim.sdk.softuseinfoupload.observers.IObteRelUsageObserver;
import com.tencent.transferqqpim.sdk.softuseinfoupload.processors.ObteRelUsageInfoEntity;
import com.tencent.transferwscl.wslib.platform.TextUtil;
import com.tencent.wscl.common.util.LogUtil;

/**
 * Forwards usage events to ObterelReportIntentService by intent, so storing and uploading run on
 * that service's worker thread, not the caller's.
 */
public class ObterelReportObserverByIntentService implements IObteRelUsageObserver
{

    private final static String TAG = ObterelReportObserverByIntentService.class.getSimpleName();
    
    /**
     * All fifteen values go into one entity, which travels to the service inside the intent and is
     * stored by that service's ADD branch.
     */
    @Override
    public void addItem(int _ID, int USAGE_ID, String appName, String packageName, String versionName, int versionCode, String iconUrl, boolean isSystemApp, boolean isSelected, int actionType,
            String actionRet, String actionTime, String date, String imstr, String target)
    {
        try
        {
            ObteRelUsageInfoEntity entity = new ObteRelUsageInfoEntity(_ID, USAGE_ID, appName, packageName, versionName,versionCode, iconUrl, isSystemApp, isSelected, actionType,
                    actionRet, actionTime, date, imstr, target);
            ObteRelUsageInfoOperateTaskObject obj = new ObteRelUsageInfoOperateTaskObject(ObteRelUsageInfoOperateTaskObject.OPERATE.ADD, entity);
            // The intent is explicit by class, so only ObterelReportIntentService receives the
            // request.
            Intent _intent = new Intent();
            _intent.setClass(AppContextHolder.context, ObterelReportIntentService.class);
            _intent.putExtra(ObterelReportIntentService.OBTEREL_OBJECT, obj);
            // This only requests the start; if it throws, the catches below log the error and the
            // item is not stored.
            AppContextHolder.context.startService(_intent);
        }
        catch (ClassCastException e)
        {
            LogUtil.e(TAG, "addItem() e = " + e.toString());
        }
        catch (Throwable tt)
        {
            LogUtil.e(TAG, "addItem() e = " + tt.toString());
        }
    }

    @Override
    public void uploadImmediately()
    {
        try
        {
            // The service never reads the entity for UPLOAD, so null is passed.
            ObteRelUsageInfoOperateTaskObject obj = new ObteRelUsageInfoOperateTaskObject(ObteRelUsageInfoOperateTaskObject.OPERATE.UPLOAD, null);
            Intent _intent = new Intent();
            _intent.setClass(AppContextHolder.context, ObterelReportIntentService.class);
            _intent.putExtra(ObterelReportIntentService.OBTEREL_OBJECT, obj);
            // The service reads this extra back as the guid it hands to the upload model.
            _intent.putExtra(ObterelReportIntentService.OBTEREL_GUID, TextUtil.emptyIfNull(""));
            AppContextHolder.context.startService(_intent);
        }
        catch (Throwable tt)
        {
            LogUtil.e(TAG, "uploadImmediately() " + tt.toString());
        }
    }

    /**
     * Follows the same path as addItem, but the entity uses the twelve-value constructor, without
     * the date, imstr and target values.
     */
    @Override
    public void addExtendItem(int _ID, int USAGE_ID, String appName, String packageName, String versionName, int versionCode, String iconUrl, boolean isSystemApp, boolean isSelected, int actionType,
            String actionRet, String actionTime)
    {
        try
        {
            ObteRelUsageInfoEntity entity = new ObteRelUsageInfoEntity(_ID, USAGE_ID, appName, packageName, versionName,versionCode, iconUrl, isSystemApp, isSelected, actionType,
                    actionRet, actionTime);
            ObteRelUsageInfoOperateTaskObject obj = new ObteRelUsageInfoOperateTaskObject(ObteRelUsageInfoOperateTaskObject.OPERATE.ADD, entity);
            Intent _intent = new Intent();
            _intent.setClass(AppContextHolder.context, ObterelReportIntentService.class);
            _intent.putExtra(ObterelReportIntentService.OBTEREL_OBJECT, obj);
            AppContextHolder.context.startService(_intent);
        }
        catch (ClassCastException e)
        {
            LogUtil.e(TAG, "addItem() e = " + e.toString());
        }
        catch (Throwable tt)
        {
            LogUtil.e(TAG, "addItem() e = " + tt.toString());
        }
    }

    
    
}
