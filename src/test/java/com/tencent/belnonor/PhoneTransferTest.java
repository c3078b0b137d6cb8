package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.ListView;

import com.tencent.belnonor.apps.outerentry.FileOuterOpenEntryActivity;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.file.ui.filedetail.FileDetailActivity;
import com.tencent.transfer.sdk.access.TransferResult;
import com.tencent.transfer.sdk.access.TransferStatusMsg;
import com.tencent.transfer.sdk.access.UTransferDataType;
import com.tencent.transfer.services.dataprovider.access.DataProviderFactory;
import com.tencent.transfer.services.dataprovider.access.DataTypeDef;
import com.tencent.transfer.services.dataprovider.access.IDataProvider;
import com.tencent.transfer.services.dataprovider.access.ProviderData;
import com.tencent.transfer.services.dataprovider.access.SendData;
import com.tencent.transfer.services.dataprovider.object.SoftToInstallItem;
import com.tencent.transfer.tool.Constant;
import com.tencent.transfer.ui.InstallSoftActivity;

import app.ui.util.MiuiJumpUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The phone-to-phone transfer module. No menu of this version opens it (the home screen's phone
 * migration recommends the separate transfer app), so its screens are started from their manifest
 * entries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class PhoneTransferTest {

    /**
     * A received app (a package archive in the transfer's software folder; the build's own
     * resource package stands for one) is listed by the install screen with the package it names, and
     * installing all hands the archive to the installer.
     */
    @Test
    public void receivedAppIsListedAndInstalled() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = new File(Constant.SDCARD_SOFTWARE_DIR);
        dir.mkdirs();
        File apk = new File(dir, "received.apk");
        Files.copy(new File("target/resources.ap_").toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        AppHost host = new AppHost();
        try {
            Activity home = openHome(host);
            home.startActivity(new Intent(home, InstallSoftActivity.class));
            host.run(2000);
            Activity install = host.top();
            assertEquals(InstallSoftActivity.class, install.getClass());
            ListView list = install.findViewById(R.id.softList);
            for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(1, list.getAdapter().getCount());
            SoftToInstallItem item = (SoftToInstallItem) list.getAdapter().getItem(0);
            assertEquals(RuntimeEnvironment.getApplication().getPackageName(), item.packageName);
            assertEquals(apk.getAbsolutePath(), item.path);
            host.click(R.id.bottomButton, 1000);
            // The package archive goes to the phone's installer: here the app's own entry for
            // package archives takes the view intent and shows the file.
            for (int i = 0; i < 100 && host.top().getClass() != FileDetailActivity.class; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertTrue(host.history.toString(), host.history.contains(FileOuterOpenEntryActivity.class.getName()));
            assertEquals(FileDetailActivity.class, host.top().getClass());
            // The entry opens its own copy of the archive it was handed.
            File opened = new File(host.top().getIntent().getStringExtra(FileDetailActivity.PATH));
            assertEquals(apk.getName(), opened.getName());
            assertTrue(Arrays.equals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(opened.toPath())));
        } finally {
            host.close();
            apk.delete();
        }
    }

    @Test
    public void chooseScreenLeadsToOldAndNewPhone() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost host = new AppHost();
        try {
            Activity home = openHome(host);
            home.startActivity(new Intent(home, com.tencent.t4p.ChooseActivity.class));
            host.run(2000);
            Activity choose = host.top();
            assertEquals(com.tencent.t4p.ChooseActivity.class, choose.getClass());
            Dialog tip = ShadowDialog.getLatestDialog();
            if (tip != null && tip.isShowing()) {
                tip.cancel();
                host.run(500);
            }
            host.click(R.id.old_phone_layout, 2000);
            assertEquals(com.tencent.t4p.oldphone.OldScanActivity.class, host.top().getClass());
            host.top().onBackPressed();
            host.run(1000);
            assertEquals(choose, host.top());
            host.click(R.id.new_phone_layout, 2000);
            assertEquals(com.tencent.t4p.newphone.NewQRActivity.class, host.top().getClass());
        } finally {
            host.close();
        }
    }

    /**
     * The module's other screens open from their manifest entries, as the program has no menu
     * for them, without an exception: the older choose screen and its pack and prepare pages, the
     * sending and receiving pages, the finish pages, the QR capture, the media and app lists and
     * the guides.
     */
    @Test
    public void otherScreensOpenFromTheirEntries() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Class<?>[] screens = {com.tencent.transfer.ui.ChooseActivity.class, com.tencent.transfer.ui.PackActivity.class,
                com.tencent.transfer.ui.PrepareActivity.class, com.tencent.transfer.ui.BeforeResourcePackActivity.class,
                com.tencent.transfer.ui.ShiftActivity.class,
                com.tencent.transfer.ui.ShiftingActivity.class, com.tencent.t4p.ShiftingActivity.class,
                com.tencent.t4p.oldphone.OldPickActivity.class, com.tencent.transfer.ui.ServerFinishActivity.class,
                com.tencent.transfer.ui.ClientFinishActivity.class, com.tencent.transfer.ui.TransferFinishActivity.class,
                com.tencent.transfer.ui.CodeCaptureActivity.class, com.tencent.transfer.ui.MediaListActivity.class,
                com.tencent.transfer.ui.MusicListActivity.class, com.tencent.transfer.ui.VideoListActivity.class,
                com.tencent.transfer.ui.OneImageListActivity.class, com.tencent.transfer.ui.SoftListActivity.class,
                com.tencent.transfer.ui.ResourcePackActivity.class, com.tencent.transfer.ui.MoreActivity.class,
                com.tencent.transfer.ui.FirstActivity.class, com.tencent.transfer.ui.FirstGuideActivity.class};
        AppHost host = new AppHost();
        try {
            Activity home = openHome(host);
            for (Class<?> screen : screens) {
                Intent intent = new Intent(home, screen);
                if (screen == com.tencent.transfer.ui.ResourcePackActivity.class) {
                    // The pack screen hands it the picked data and the hotspot's details.
                    intent.putExtra("INTENT_EXTRA_DATA_LIST", new java.util.ArrayList<Object>());
                    intent.putExtra("INTENT_EXTRA_SSID", "transfer-ap");
                    intent.putExtra("INTENT_EXTRA_HTTPSERVER_PORT", "8124");
                    intent.putExtra("INTENT_EXTRA_TOTAL_TIME", "1");
                    intent.putExtra("INTENT_EXTRA_TOTAL_SIZE", "1.0MB");
                }
                home.startActivity(intent);
                host.run(1500);
                assertTrue(screen.getName() + " in " + host.history, host.history.contains(screen.getName()));
                while (host.top() != home) {
                    host.top().finish();
                    host.run(300);
                }
            }
        } finally {
            host.close();
        }
    }

    /**
     * Contacts go from the old phone to the new one through the transfer's data providers, as its
     * engine joins them: the sending phone's contact provider (from DataProviderFactory) reads the
     * store and sends each contact as a vCard item; the receiving phone's provider writes the
     * items to its local file and answers one result per item, which the sender counts; the
     * receiver's finish screen then imports that file into its contact store, emptied here. The
     * transfer's choose screen, where both phones begin, starts its background.
     */
    @Test
    public void contactsGoOverThroughTheDataProviders() throws Exception {
        AppHost host = new AppHost();
        try {
            Activity home = openTransfer(host);
            ContentResolver resolver = home.getContentResolver();
            ContactListTest.addContact(resolver, "Anna Berg", "13800000001");
            ContactListTest.addContact(resolver, "Carl Dahl", "13800000002");
            TransferResult result = sendAndReceive(home, DataTypeDef.DATA_CONTACT, UTransferDataType.TRANSFER_CONTACT, 2);

            resolver.delete(RawContacts.CONTENT_URI, null, null);
            assertEquals(0, phoneContacts(resolver).size());
            openFinish(host, home, result);
            for (int i = 0; i < 100 && phoneContacts(resolver).size() < 2; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            Set<String> expected = new TreeSet<>(Arrays.asList("Anna Berg 13800000001", "Carl Dahl 13800000002"));
            assertEquals(expected, phoneContacts(resolver));
        } finally {
            host.close();
        }
    }

    /**
     * The call log takes the providers' other read (the DAO's rows by id, not the contact query)
     * and its own codec and file type, and ends in the new phone's call log.
     */
    @Test
    public void callLogGoesOverThroughTheDataProviders() throws Exception {
        AppHost host = new AppHost();
        try {
            Activity home = openTransfer(host);
            ContentResolver resolver = home.getContentResolver();
            long date = 1700000000000L;
            for (String number : new String[]{"13800000003", "13800000004"}) {
                ContentValues call = new ContentValues();
                call.put(CallLog.Calls.NUMBER, number);
                call.put(CallLog.Calls.DATE, date += 60000);
                call.put(CallLog.Calls.DURATION, 30);
                call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
                resolver.insert(CallLog.Calls.CONTENT_URI, call);
            }
            TransferResult result = sendAndReceive(home, DataTypeDef.DATA_CALLLOG, UTransferDataType.TRANSFER_CALLLOG, 2);

            resolver.delete(CallLog.Calls.CONTENT_URI, null, null);
            assertEquals(0, calls(resolver).size());
            openFinish(host, home, result);
            for (int i = 0; i < 100 && calls(resolver).size() < 2; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(new TreeSet<>(Arrays.asList("13800000003", "13800000004")), calls(resolver));
        } finally {
            host.close();
        }
    }

    /**
     * With no files picked, the old phone's picture list provider sends every picture its full
     * scan finds in the camera folders, subfolders too, by extension in any case; other files and
     * hidden folders (thumbnails) stay.
     */
    @Test
    public void picturesOnThePhoneAreListedForSending() throws Exception {
        AppHost host = new AppHost();
        try {
            Activity home = openTransfer(host);
            File storage = android.os.Environment.getExternalStorageDirectory();
            String[] files = {"DCIM/Camera/IMG_1.jpg", "DCIM/Camera/IMG_2.PNG", "DCIM/Camera/notes.txt",
                    "DCIM/Camera/.thumbnails/IMG_1.jpg", "DCIM/100ANDRO/trip/IMG_3.webp"};
            for (String name : files) {
                File file = new File(storage, name);
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), new byte[2048 + name.length()]);
            }
            IDataProvider sender = DataProviderFactory.getDataProvider(DataTypeDef.DATA_PICTURE_LIST, home);
            sender.init(200, 200, null);
            SendData sent = sender.getData(200);
            assertEquals(IDataProvider.DataStatus.DATA_STATUS_END, sent.getResultStatus().getStatus());
            Set<String> listed = new TreeSet<>();
            for (Object item : ((com.tencent.transfer.services.dataprovider.object.DataIEntity) sent.getData()).getDataList()) {
                entity.MediaItem picture = (entity.MediaItem) item;
                listed.add(picture.fileName + " " + picture.size);
            }
            assertEquals(new TreeSet<>(Arrays.asList("IMG_1.jpg 2069", "IMG_2.PNG 2069", "IMG_3.webp 2077")), listed);
        } finally {
            host.close();
        }
    }

    /** The home screen, then the transfer's choose screen, with what the two phones need granted. */
    private static Activity openTransfer(AppHost host) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity home = openHome(host);
        home.startActivity(new Intent(home, com.tencent.t4p.ChooseActivity.class));
        host.run(2000);
        assertEquals(com.tencent.t4p.ChooseActivity.class, host.top().getClass());
        return home;
    }

    /**
     * The old phone's provider of this type sends everything it reads; the new phone's provider
     * writes each batch back and answers its results, which the old phone's provider counts (all
     * added). Gives the new phone's result for its finish screen.
     */
    private static TransferResult sendAndReceive(Activity home, DataTypeDef type, UTransferDataType resultType,
            int count) {
        IDataProvider sender = DataProviderFactory.getDataProvider(type, home);
        sender.init(200, 200, null);
        List<Object> batches = new ArrayList<>();
        SendData sent = null;
        for (int i = 0; i < 10 && (sent == null
                || sent.getResultStatus().getStatus() == IDataProvider.DataStatus.DATA_STATUS_SUCC); i++) {
            sent = sender.getData(200);
            if (sent.getData() != null) {
                batches.add(sent.getData());
            }
        }
        assertEquals(IDataProvider.DataStatus.DATA_STATUS_END, sent.getResultStatus().getStatus());
        assertEquals(1, batches.size());

        IDataProvider receiver = DataProviderFactory.getDataProvider(type, home);
        receiver.init(200, 200, null);
        for (Object batch : batches) {
            ProviderData data = new ProviderData();
            data.setData(batch);
            assertEquals(IDataProvider.DataStatus.DATA_STATUS_SUCC, receiver.writeBack(data).getStatus());
        }
        ProviderData answer = new ProviderData();
        answer.setData(receiver.getOpretData().getData());
        sender.writeBackOpret(answer);
        assertEquals(count, sender.getLocalOperateDetail().getAddSuccCount());

        TransferResult result = new TransferResult();
        result.setDataType(resultType);
        result.setSuccNum(count);
        result.setLocalDataRecord(receiver.getLocalOperateDetail().getLocalDataRecord());
        return result;
    }

    /** The new phone's finish screen, opened with the transfer's result: it imports what came. */
    private static void openFinish(AppHost host, Activity home, TransferResult result) {
        TransferStatusMsg status = new TransferStatusMsg();
        status.setResult(new ArrayList<>(Arrays.asList(result)));
        home.startActivity(new Intent(home, com.tencent.transfer.ui.ServerFinishActivity.class)
                .putExtra("INTENT_EXTRA_RESULT_MESSAGE", status));
        host.run(1500);
        assertEquals(com.tencent.transfer.ui.ServerFinishActivity.class, host.top().getClass());
    }

    /** The numbers in the call log. */
    private static Set<String> calls(ContentResolver resolver) {
        Set<String> found = new TreeSet<>();
        try (Cursor c = resolver.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.NUMBER}, null, null, null)) {
            while (c != null && c.moveToNext()) {
                found.add(c.getString(0));
            }
        }
        return found;
    }

    /**
     * "name number" of each phone number in the contact store.
     */
    private static Set<String> phoneContacts(ContentResolver resolver) {
        Set<String> found = new TreeSet<>();
        try (Cursor c = resolver.query(Data.CONTENT_URI, new String[]{Data.DISPLAY_NAME, Phone.NUMBER},
                Data.MIMETYPE + " = ? AND " + RawContacts.DELETED + " = 0", new String[]{Phone.CONTENT_ITEM_TYPE}, null)) {
            while (c != null && c.moveToNext()) {
                found.add(c.getString(0) + " " + c.getString(1));
            }
        }
        return found;
    }

    private static Activity openHome(AppHost host) {
        host.start(5000);
        if (host.top() instanceof PrivacyDialogActivity) {
            host.click(R.id.privacy_confirm, 3000);
        }
        if (host.top().getClass() != MiuiJumpUtil.getHomeActivityClass()) {
            host.top().onBackPressed();
            host.run(1000);
        }
        assertEquals(MiuiJumpUtil.getHomeActivityClass(), host.top().getClass());
        return host.top();
    }
}
