/*
 * Stores and uploads software usage records on the IntentService worker thread, one intent at a
 * time. Each intent carries a parcelable ObterelObject. ADD appends its record to a local store.
 * UPLOAD sends every stored record with the key from the "softboxguid" extra and clears the store
 * only when the upload returns 0.
 */
package com.tencent.belnonor.sdk.softuseinfoupload;

import android.app.IntentService;
import android.content.Intent;

import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.List;

import obterel.ObterelRecord;
import obterel.ObterelStore;
import obterel.ObterelUploader;
import obterel.ObterelUtils;
import softboxreport.ObterelObject;

/**
 * 提供一个intentservice，保存并上报软件盒子的使用信息
 *
 *
 */
public class ObterelReportForNfcIntentService extends IntentService {
    private static final String TAG = ObterelReportForNfcIntentService.class.getSimpleName();
    
    /**
     * Android creates services through a public no-argument constructor, and this one also names
     * the worker thread.
     */
    public ObterelReportForNfcIntentService() {
        super("ObterelReportForNfcIntentService");
    }

    public ObterelReportForNfcIntentService(String name) {
        super(name);
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // Without this loader the ObterelObject extra could not be unparceled.
            intent.setExtrasClassLoader(ObterelObject.class.getClassLoader());
            ObterelObject obterelObj = intent.getParcelableExtra("softboxobject");
            if (obterelObj != null) {
                // Intents without the object, or with any other operation, are dropped without
                // effect.
                switch (obterelObj.getOperation()) {
                    case ADD:
                        new StringBuilder("operate:").append(obterelObj.getOperation()).append(" ").append(obterelObj.getRecord().name).append(" ")
                                .append(obterelObj.getRecord().info);
                        addOneObterelStoreRecord(obterelObj.getRecord());
                        break;
                    case UPLOAD:
                        new StringBuilder("operate:").append(obterelObj.getOperation());
                        String stKey = intent.getStringExtra("softboxguid");
                        stKey = StringUtil.convert(stKey);
                        uploadImmediately(stKey);
                        break;
                    default:
                        break;
                }
            }
        }
    }
    
    /**
     * A null record is ignored, and nothing is written.
     */
    private void addOneObterelStoreRecord(ObterelRecord oneObterelRecord) {
        ObterelStore obterelStore = new ObterelStore(app.AppContext.context);
        if (oneObterelRecord != null) {
            obterelStore.addRecord(oneObterelRecord);
        }
    }
    
    private void uploadImmediately(String stKey) {
        ObterelUploader uploader = new ObterelUploader();
        try {
            ObterelStore obterelStore = new ObterelStore(app.AppContext.context);
            List<ObterelRecord> list = obterelStore.getRecords();
            // With no stored records nothing is sent, so an UPLOAD on an empty store does nothing.
            if (list != null && list.size() > 0) {
                int errCode = ObterelUtils.upload(list, stKey);
                // Only a 0 result clears the store; any other code leaves the records for the next
                // UPLOAD to send again.
                if (errCode == 0) {
                    obterelStore = new ObterelStore(app.AppContext.context);
                    obterelStore.clearRecords();
                }
            }
        } catch (Throwable t) {
        	new StringBuilder("uploadImmediately() t = ").append(t.toString());
        }
    }
    


}
