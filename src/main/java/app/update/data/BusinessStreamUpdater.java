/*
 * Fetches the GUID asynchronously and, once it arrives, starts ObterelUpdateBusinessIntentService
 * with the GUID in the "GUID" extra. update returns before either of these happens.
 */
package app.update.data;

import android.content.Intent;

import com.tencent.belnonor.apps.obterel.updatebusinessstream.services.ObterelUpdateBusinessIntentService;

import app.AppContext;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.util4.ServiceStarter;

/**
 * Starts the business stream update service with the current GUID.
 */
public class BusinessStreamUpdater {

    public static void update() {
        SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {

            @Override
            public void onGuid(String guid) {
                // Any failure while building or starting the intent is printed and dropped, so the
                // caller is never told.
                try {
                    Intent i = new Intent();
                    i.setClass(AppContext.context,
                            ObterelUpdateBusinessIntentService.class);
                    i.putExtra("GUID", guid);
                    ServiceStarter.startServiceSafely(AppContext.context, i);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
