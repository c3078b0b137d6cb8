/*
 * Static entry points that start the contact-change monitoring service through ServiceStarter and
 * that read or pass deleted-contact data to a new ContactSyncer. Both service starters catch and
 * print any Throwable, so callers never see a start failure.
 */
package contact.monitor;

import android.content.Intent;

import app.AppContext;
import app.util4.ServiceStarter;
import com.tencent.belnonor.apps.recoverdeletedcontact.monitor.MonitorContactDBChangeService;
import contactsync.ContactSyncer;

import java.util.List;

public class ContactMonitorHelper {

    public static void startContactMonitorService() {
        try {
            Intent i = new Intent(AppContext.context, MonitorContactDBChangeService.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ServiceStarter.startServiceSafely(AppContext.context, i);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void startContactMonitorServiceWithAction() {
        try {
            Intent i = new Intent(AppContext.context, MonitorContactDBChangeService.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The integer ACTION extra of 2 is the only difference from
            // startContactMonitorService.
            i.putExtra("ACTION", 2);
            ServiceStarter.startServiceSafely(AppContext.context, i);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static List<DeletedContactRecord> loadDeletedContacts() {
        // A new ContactSyncer is built on each call, and nothing is cached between calls.
        ContactSyncer dao = new ContactSyncer();
        return dao.loadAll();
    }

    public static void saveDeletedContacts(List<String> needSaveDeletedIds) {
        // A null or empty list returns without creating a ContactSyncer, so deleteByIds is never
        // called with nothing to act on.
        if (needSaveDeletedIds != null && needSaveDeletedIds.size() > 0) {
            ContactSyncer dao = new ContactSyncer();
            dao.deleteByIds(needSaveDeletedIds);
        }
    }

}
