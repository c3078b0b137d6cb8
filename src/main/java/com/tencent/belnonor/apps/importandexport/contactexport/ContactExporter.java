/*
 * Keeps the contact list and the selected field ids in static state, writes them out as a vCard
 * pack through PimLocalLogic or as an .xls sheet through contacts.ContactExporter, and stores the
 * path of the result. setContacts has to run before export, because both writers read the shared
 * static lists. getExportPath is only meaningful after the ExportCallback has fired. The Excel
 * writer runs on BackgroundExecutor and the vCard writer on the caller's thread, so the thread the
 * callback arrives on depends on the format.
 */
package com.tencent.belnonor.apps.importandexport.contactexport;

import android.os.Message;

import app.AppContext;
import app.transfer.BackupItem;

import com.tencent.belnonor.ui.packcontact.MsgNotifier;
import com.tencent.belnonor.ui.packcontact.PimLocalLogic;
import com.tencent.wscl.wslib.platform.FileLog;

import contacts.ContactEntry;
import contacts.ContactFields;

import executor.BackgroundExecutor;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ContactExporter {

    /**
     * Shared by every caller in the process. setContacts replaces it, both writers read it, and
     * ExportingActivity reads it too.
     */
    private static List<BackupItem> contacts = new ArrayList<>();
    private static List<Integer> selectedIds = new ArrayList<>();
    /**
     * Stays empty until an export assigns it; clearContacts sets it back to empty.
     */
    private static String exportPath = "";
    private static String subDirName = "/contactexport";
    private static DateFormat dateFormat;

    static {
        // Makes the export directory under the app's files dir when the class loads, so the Excel
        // writer can later put its file there.
        String path = AppContext.context.getFilesDir().getAbsolutePath() + subDirName;
        File file = new File(path);
        if (!file.exists()) {
            try {
                file.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Produces a fourteen-digit stamp running from year to second, so two Excel exports in the
        // same second get the same file name.
        dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
    }


    /**
     * Copies both lists so that later changes by the caller do not reach the exporter. A null
     * argument empties the matching list instead of keeping the old contents.
     */
    public static void setContacts(List<BackupItem> list,List<Integer> ids) {

        if (list != null) {
            contacts = new ArrayList<BackupItem>(list);
        } else {
            contacts.clear();
        }

        if(ids != null){
            selectedIds = new ArrayList<Integer>(ids);
        }else{
            selectedIds.clear();
        }
    }

    public static void clearContacts() {
        contacts.clear();
        selectedIds.clear();
        exportPath = "";
    }

    public static List<BackupItem> getContacts() {
        return contacts;
    }

    public static String getExportPath() {
        return exportPath;
    }

    public interface ExportCallback {
        void onResult(boolean result);
    }

    /**
     * @param format   2 for vCard, anything else for Excel
     * @param callback result callback
     */
    public static void export(int format, final ExportCallback callback) {
        // Format 2 runs the vCard writer on the calling thread and returns; every other value goes
        // to the Excel writer on a background thread.
        if (format == 2) {
            exportVcard(callback);
            return;
        }

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                exportExcel(callback);
            }
        });

    }

    // 导出vCard格式
    private static void exportVcard(final ExportCallback exportCallback) {
        PimLocalLogic pimLocalLogic = new PimLocalLogic(AppContext.context, new MsgNotifier() {
            @Override
            public void notifyMsg(Message msg) {
                FileLog.logInfo(ContactExporter.class.getSimpleName(), "msg=" + msg);
            }
        });
        List<BackupItem> items = ContactFields.filterFields(contacts, selectedIds);
        // packContactsToFile returns a Message. Its obj is taken as the output path and its what
        // decides success.
        Message message = pimLocalLogic.packContactsToFile(items, items.size(), 0, true);
        FileLog.logInfo(ContactExporter.class.getSimpleName(), "export vcf.bz msg=" + message);
        ContactExporter.exportPath = (String) message.obj;
        // Success is reported only when what equals 18. The path from obj has already been stored,
        // on success or not.
        if (message.what == 18) {
            exportCallback.onResult(true);
        } else {
            exportCallback.onResult(false);
        }

    }

    private static String getTimestamp() {
        Date now = new Date();
        return dateFormat.format(now);
    }

    private static void exportExcel(ExportCallback callback) {


        // Builds the path as files dir + "/contactexport/" + a fixed name prefix + timestamp +
        // ".xls". It is assigned before writing, so getExportPath points at it even if the write
        // then throws.
        exportPath = AppContext.context.getFilesDir().getAbsolutePath() + subDirName + "/联系人列表" + getTimestamp() + ".xls";
        List<ContactEntry> entries = new ArrayList<>();

        for (BackupItem contact : contacts) {
            // Each entry wraps one contact together with the same list of selected ids.
            entries.add(new ContactEntry(contact,selectedIds));
        }

        contacts.ContactExporter writer = new contacts.ContactExporter(entries);
        try {
            // Any exception from the writer becomes onResult(false) instead of escaping into the
            // background thread.
            writer.export(exportPath);
            callback.onResult(true);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult(false);
        }
    }
}
