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
import android.os.Environment;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.view.View;
import android.view.ViewGroup;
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
import com.tencent.transfer.ui.ClientFinishActivity;
import com.tencent.transfer.logic.LogicFactory;
import com.tencent.transfer.ui.FirstActivity;
import com.tencent.transfer.ui.FirstGuideActivity;
import com.tencent.transfer.ui.InstallSoftActivity;
import com.tencent.transfer.ui.MediaListActivity;
import com.tencent.transfer.ui.PackActivity;
import com.tencent.transfer.ui.PrepareActivity;
import com.tencent.transfer.ui.ServerFinishActivity;
import com.tencent.transfer.ui.ShiftActivity;
import com.tencent.wifi.WifiController2;

import service.manager.ServiceManager;

import app.ui.util.MiuiJumpUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import transferpeer.TransferPeer;

/**
 * The phone-to-phone transfer module. No menu of this version opens it (the home screen's phone
 * migration recommends the separate transfer app): its jobs start it as its own program, from its
 * launcher screen, and the other phone is a stand-in peer (stubs/transferpeer); its other screens
 * are started from their manifest entries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class PhoneTransferTest {

    /**
     * The old phone, from the transfer's own launcher: the user picks contacts, messages and the
     * camera's pictures, the other phone (a stand-in peer) joins this phone's hotspot and is listed,
     * the user taps it and the data goes over; the peer keeps the three contacts, two messages and
     * two pictures, and the finish page counts them.
     */
    @Test
    public void oldPhoneSendsToTheOtherPhone() throws Exception {
        TransferPeer peer = new TransferPeer(Files.createTempDirectory("peer").toFile(), "Peer Phone");
        AppHost host = new AppHost();
        host.launchModes = true;
        try {
            oldPhone(RuntimeEnvironment.getApplication().getContentResolver());
            launchTransfer(host);
            host.click(R.id.choose_top_image, 7000);
            assertEquals(PackActivity.class, host.top().getClass());
            tapItem(host, R.id.contacts_layout);
            tapItem(host, R.id.message_layout);
            tapItem(host, R.id.photo_layout);
            assertEquals(MediaListActivity.class, host.top().getClass());
            ContactTools.clickText(host, host.top().findViewById(R.id.picture_list_top_bar), host.top().getString(R.string.select_all));
            host.click(R.id.four_picture_btn, 1000);
            assertEquals(PackActivity.class, host.top().getClass());
            host.click(R.id.btn_confirm, 1000);
            waitFor(host, ShiftActivity.class);

            ShadowHotspotWifi.joinHotspot(peer.start());
            peer.receiveFrom(ShadowHotspotWifi.HOTSPOT_HOST, ShadowHotspotWifi.HOTSPOT_GUEST);
            for (int i = 0; i < 40 && !host.texts().contains("Peer Phone"); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            host.click(R.id.device_name_c, 1000);
            waitFor(host, ClientFinishActivity.class);
            assertTrue(peer.awaitDone(10000));

            Set<String> names = new TreeSet<>();
            for (File vcard : peer.kept("contacts")) {
                names.add(field(vcard, "FN"));
            }
            assertEquals(new TreeSet<>(Arrays.asList(NAMES)), names);
            Set<String> bodies = new TreeSet<>();
            for (File message : peer.kept("sms")) {
                bodies.add(new String(Base64.getDecoder().decode(field(message, "INFORMATION")), StandardCharsets.UTF_8));
            }
            assertEquals(new TreeSet<>(Arrays.asList(BODIES)), bodies);
            List<File> pictures = peer.kept("pictures");
            assertEquals(2, pictures.size());
            for (File picture : pictures) {
                assertTrue(Arrays.equals(picture(picture.getName()), Files.readAllBytes(picture.toPath())));
            }
        } finally {
            peer.stop();
            host.close();
            ShadowHotspotWifi.clearAir();
        }
    }

    /**
     * The new phone, emptied, from the transfer's own launcher: it searches for a sender, finds the
     * other phone's hotspot (a stand-in peer holding three contacts, two messages and two
     * pictures), the user taps it, takes what the peer sends and imports it: the phone's stores
     * hold them.
     */
    @Test
    public void newPhoneTakesTheOtherPhonesData() throws Exception {
        File folder = Files.createTempDirectory("peer").toFile();
        for (int i = 0; i < NAMES.length; i++) {
            keep(folder, "contacts/" + i, "BEGIN:VCARD\r\nVERSION:2.1\r\nFN;CHARSET=UTF-8:" + NAMES[i]
                    + "\r\nTEL;CELL:" + NUMBERS[i] + "\r\nEND:VCARD\r\n");
        }
        for (int i = 0; i < BODIES.length; i++) {
            keep(folder, "sms/" + i, "BEGIN:VMESSAGE\r\nVERSION:1.0\r\nFOLDER:INBOX\r\nSENDER:" + SENDER
                    + "\r\nSENDNAME:" + SENDER + "\r\nSENDDATE:20261201T080000Z\r\nINFORMATION;ENCODING=BASE64:"
                    + Base64.getEncoder().encodeToString(BODIES[i].getBytes(StandardCharsets.UTF_8)) + "\r\n\r\nEND:VMESSAGE\r\n");
        }
        for (String name : PICTURES) {
            new File(folder, "pictures").mkdirs();
            Files.write(new File(folder, "pictures/" + name).toPath(), picture(name));
        }
        TransferPeer peer = new TransferPeer(folder, "Peer Phone");
        ShadowHotspotWifi.hotspot(peer.hotspotName(), peer.start());
        peer.sendToFirstReceiver(ShadowHotspotWifi.HOTSPOT_HOST);
        grantTransfer();
        AppHost host = new AppHost();
        try {
            ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
            assertEquals(0, phoneContacts(resolver).size());
            launchTransfer(host);
            // The lower half slides away; the search page is taken as it opens, before the 4 s
            // after which it connects to a lone sender.
            host.click(R.id.choose_bottom_image, 250);
            for (int i = 0; i < 100 && host.top().getClass() == com.tencent.transfer.ui.ChooseActivity.class; i++) {
                host.run(250);
            }
            assertEquals(PrepareActivity.class, host.top().getClass());
            // With one sender in reach, the search page connects to it by itself.
            waitFor(host, ServerFinishActivity.class);
            assertTrue(peer.awaitDone(10000));
            for (int i = 0; i < 100 && (phoneContacts(resolver).size() < 3 || messages(resolver).size() < 2); i++) {
                Thread.sleep(100);
                host.run(250);
            }

            Set<String> contacts = new TreeSet<>();
            for (int i = 0; i < NAMES.length; i++) {
                contacts.add(NAMES[i] + " " + NUMBERS[i]);
            }
            assertEquals(contacts, phoneContacts(resolver));
            Set<String> messages = new TreeSet<>();
            for (String body : BODIES) {
                messages.add(SENDER + " " + body);
            }
            assertEquals(messages, messages(resolver));
            Set<String> received = new TreeSet<>();
            try (Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns.DATA},
                    null, null, null)) {
                while (c != null && c.moveToNext()) {
                    File file = new File(c.getString(0));
                    assertTrue(file.getName(), Arrays.equals(picture(file.getName()), Files.readAllBytes(file.toPath())));
                    received.add(file.getName());
                }
            }
            assertEquals(new TreeSet<>(Arrays.asList(PICTURES)), received);
        } finally {
            peer.stop();
            host.close();
            ShadowHotspotWifi.clearAir();
        }
    }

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
            // Leaving the code page takes its hotspot and transfer port down.
            host.top().onBackPressed();
            host.run(1000);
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

    private static final String[] NAMES = {"Anna Berg", "Carl Dahl", "Eva Fors"};
    private static final String[] NUMBERS = {"13800000001", "13800000002", "13800000003"};
    private static final String SENDER = "13800000009";
    private static final String[] BODIES = {"hello", "see you"};
    private static final String[] PICTURES = {"IMG_1.jpg", "IMG_2.jpg"};

    /**
     * What the two phones need granted; their shared storage is mounted (Robolectric's reads as
     * removed, where the transfer takes no media).
     */
    private static void grantTransfer() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_SMS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The old phone: three contacts, two messages and two camera pictures, put there as their apps do. */
    private static void oldPhone(ContentResolver resolver) throws Exception {
        grantTransfer();
        for (int i = 0; i < NAMES.length; i++) {
            ContactListTest.addContact(resolver, NAMES[i], NUMBERS[i]);
        }
        for (String body : BODIES) {
            ContentValues message = new ContentValues();
            message.put(Telephony.Sms.ADDRESS, SENDER);
            message.put(Telephony.Sms.BODY, body);
            resolver.insert(Telephony.Sms.Inbox.CONTENT_URI, message);
        }
        for (String name : PICTURES) {
            File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), picture(name));
            ContentValues image = new ContentValues();
            image.put(MediaStore.MediaColumns.DATA, file.getPath());
            image.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        }
    }

    /** A picture's bytes, by its name. */
    private static byte[] picture(String name) {
        byte[] bytes = new byte[40000 + name.length()];
        new Random(name.hashCode()).nextBytes(bytes);
        return bytes;
    }

    private static void keep(File folder, String path, String text) throws Exception {
        File file = new File(folder, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** The value of the first line of a kept item that starts with the field's name. */
    private static String field(File item, String name) throws Exception {
        for (String line : new String(Files.readAllBytes(item.toPath()), StandardCharsets.UTF_8).split("\r?\n")) {
            if (line.startsWith(name)) {
                return line.substring(line.indexOf(':') + 1);
            }
        }
        return null;
    }

    /**
     * The transfer as its own program, from its launcher screen (through its first-run guide when
     * it shows, keeping the name it offers) up to its choose screen. Its process starts afresh: no
     * services (background, sockets, Wi-Fi matching), receivers, logic, Wi-Fi controller or saved Wi-Fi state
     * of an earlier run.
     */
    private static void launchTransfer(AppHost host) throws Exception {
        for (Class<?> type : new Class<?>[]{ServiceManager.class, LogicFactory.class, WifiController2.class}) {
            for (String name : new String[]{"sInstance", "instance"}) {
                try {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    field.set(null, null);
                } catch (NoSuchFieldException e) {
                    // the other name
                }
            }
        }
        com.tencent.transfer.ui.ChooseActivity.wifiStateSaved = false;
        // Nor the broadcast receivers an earlier run of it left registered (Wi-Fi, hotspot, network).
        for (ShadowApplication.Wrapper receiver : new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())) {
            String type = receiver.broadcastReceiver.getClass().getName();
            if (type.startsWith("com.tencent.transfer.") || type.startsWith("com.tencent.t4p.") || type.startsWith("com.tencent.wifi.")) {
                try {
                    receiver.context.unregisterReceiver(receiver.broadcastReceiver);
                } catch (IllegalArgumentException gone) {
                    // registered under more than one filter, and already gone
                }
            }
        }
        host.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), FirstActivity.class), 1000);
        // The launcher screen moves on from a thread of its own after half a second.
        for (int i = 0; i < 50 && host.top() instanceof FirstActivity; i++) {
            Thread.sleep(100);
            host.run(250);
        }
        if (host.top() instanceof FirstGuideActivity) {
            host.click(host.top().findViewById(R.id.guide_next_button) != null ? R.id.guide_next_button
                    : R.id.guide_start_button, 2000);
        }
        assertEquals(com.tencent.transfer.ui.ChooseActivity.class, host.top().getClass());
    }

    /** Taps a data item of the pack page (its inner view takes the tap). */
    private static void tapItem(AppHost host, int id) {
        AppHost.tap(((ViewGroup) host.top().findViewById(id)).getChildAt(0));
        host.run(2000);
    }

    private static void waitFor(AppHost host, Class<? extends Activity> page) throws InterruptedException {
        for (int i = 0; i < 300 && host.top().getClass() != page; i++) {
            Thread.sleep(100);
            host.run(250);
        }
        assertEquals(page, host.top().getClass());
    }

    /** "address body" of each message in the SMS store. */
    private static Set<String> messages(ContentResolver resolver) {
        Set<String> found = new TreeSet<>();
        try (Cursor c = resolver.query(Telephony.Sms.CONTENT_URI, new String[]{Telephony.Sms.ADDRESS, Telephony.Sms.BODY},
                null, null, null)) {
            while (c != null && c.moveToNext()) {
                found.add(c.getString(0) + " " + c.getString(1));
            }
        }
        return found;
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

