package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.transfer.ui.ClientFinishActivity;
import com.tencent.transfer.ui.FirstActivity;
import com.tencent.transfer.ui.FirstGuideActivity;
import com.tencent.transfer.ui.MediaListActivity;
import com.tencent.transfer.ui.PackActivity;
import com.tencent.transfer.ui.PrepareActivity;
import com.tencent.transfer.ui.ServerFinishActivity;
import com.tencent.transfer.ui.ShiftActivity;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import transferpeer.TransferPeer;

/**
 * The phone-to-phone transfer module. No menu of this version opens it (the home screen's phone
 * migration recommends the separate transfer app): its jobs start it as its own program, from its
 * launcher screen, and go through both phones' pages by taps; the other phone is a stand-in peer
 * (stubs/transferpeer). The search pages are drawn as the phone shows them (pictures in
 * target/transfer/).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class PhoneTransferTest {

    /**
     * The old phone, from the transfer's own launcher: the user picks contacts, messages, the call
     * log and the camera's pictures, the search page shows, the other phone (a stand-in peer) joins
     * this phone's hotspot and is listed, the user taps it and the data goes over; the peer keeps
     * the three contacts, two messages, two calls and two pictures.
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
            tapItem(host, R.id.calllog_layout);
            tapItem(host, R.id.photo_layout);
            assertEquals(MediaListActivity.class, host.top().getClass());
            ContactTools.clickText(host, host.top().findViewById(R.id.picture_list_top_bar), host.top().getString(R.string.select_all));
            host.click(R.id.four_picture_btn, 1000);
            assertEquals(PackActivity.class, host.top().getClass());
            // A checked row shows its name beside its count (已选择 3 项).
            ViewGroup contacts = host.top().findViewById(R.id.contacts_layout);
            TextView chosen = contacts.findViewById(R.id.tv_choose);
            ContactTools.waitUntil(host, () -> chosen.length() > 0); // the counts come from a background thread
            assertEquals(host.top().getString(R.string.transfer_title_choose_num_old, 3),
                    ((TextView) contacts.findViewById(R.id.tv_choose)).getText().toString());
            assertEquals(host.top().getString(R.string.data_contacts),
                    ((TextView) contacts.findViewById(R.id.data_name)).getText().toString());
            // A row unchecked no longer reads selected; checked again, it does.
            tapItem(host, R.id.calllog_layout);
            assertEquals("", ((TextView) host.top().findViewById(R.id.calllog_layout).findViewById(R.id.tv_choose)).getText().toString());
            tapItem(host, R.id.calllog_layout);
            host.screenshot(new File("target/transfer/old-phone-pack.png"));
            host.click(R.id.btn_confirm, 1000);
            waitFor(host, ShiftActivity.class);
            host.screenshot(new File("target/transfer/old-phone-search.png"));

            ShadowHotspotWifi.joinHotspot(peer.start());
            peer.receiveFrom(ShadowHotspotWifi.HOTSPOT_HOST, ShadowHotspotWifi.HOTSPOT_GUEST);
            for (int i = 0; i < 40 && !host.texts().contains("Peer Phone"); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            host.run(1000);
            host.screenshot(new File("target/transfer/old-phone-found.png"));
            host.click(R.id.device_name_c, 1000);
            waitFor(host, ClientFinishActivity.class);
            assertTrue(peer.awaitDone(10000));
            host.screenshot(new File("target/transfer/old-phone-finish.png"));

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
            Set<String> calls = new TreeSet<>();
            for (File call : peer.kept("calllog")) {
                calls.add(field(call, "TEL"));
            }
            assertEquals(new TreeSet<>(Arrays.asList(CALLS)), calls);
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
     * The new phone, emptied, with another app as its default SMS app, from the transfer's own
     * launcher: it searches for a sender, finds the other phone's hotspot (a stand-in peer holding
     * three contacts, two messages, two calls and two pictures) and connects to it, takes what the
     * peer sends, and on its finish page asks for the default SMS role on the system's page; the
     * import waits for the user's yes there, then the phone's stores hold what came, as many as
     * the finish page counts.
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
        for (int i = 0; i < CALLS.length; i++) {
            keep(folder, "calllog/" + i, "BEGIN:VCALLLOG\r\nVERSION:1.0\r\nTEL:" + CALLS[i]
                    + "\r\nSTARTTIME:2026120" + (i + 1) + "T080000Z\r\nDURATION:30\r\nCALLTYPE:INCOMING\r\nEND:VCALLLOG\r\n");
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
            host.screenshot(new File("target/transfer/new-phone-search.png"));
            // With one sender in reach, the search page connects to it by itself.
            waitFor(host, ServerFinishActivity.class);
            assertTrue(peer.awaitDone(10000));
            // Nothing is imported until the user makes the app the default SMS app on the system's page.
            host.run(2000);
            assertEquals(0, phoneContacts(resolver).size());
            assertEquals(0, messages(resolver).size());
            host.answerSystem(true, 1000);
            String finished = host.top().getString(R.string.import_finished_button);
            for (int i = 0; i < 100 && !host.texts().contains(finished); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            host.screenshot(new File("target/transfer/new-phone-finish.png"));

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
            assertEquals(new TreeSet<>(Arrays.asList(CALLS)), calls(resolver));
            List<String> texts = host.texts();
            assertTrue(texts.toString(), texts.contains(host.top().getString(R.string.result_contact_count, phoneContacts(resolver).size())));
            assertTrue(texts.toString(), texts.contains(host.top().getString(R.string.result_sms_count, messages(resolver).size())));
            assertTrue(texts.toString(), texts.contains(host.top().getString(R.string.result_calllog_count, calls(resolver).size())));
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
     * The new phone already holds a contact of the name of the one that comes, with another
     * number: the one that comes is added beside it with its number as the other phone sent it.
     */
    @Test
    public void newPhoneKeepsTheNumberAsSentBesideANamesake() throws Exception {
        File folder = Files.createTempDirectory("peer").toFile();
        keep(folder, "contacts/0", "BEGIN:VCARD\r\nVERSION:2.1\r\nFN;CHARSET=UTF-8:" + NAMES[0]
                + "\r\nTEL;CELL:+86 138 0000 0001\r\nEND:VCARD\r\n");
        TransferPeer peer = new TransferPeer(folder, "Peer Phone");
        ShadowHotspotWifi.hotspot(peer.hotspotName(), peer.start());
        peer.sendToFirstReceiver(ShadowHotspotWifi.HOTSPOT_HOST);
        grantTransfer();
        AppHost host = new AppHost();
        try {
            ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
            ContactListTest.addContact(resolver, NAMES[0], NUMBERS[1]);
            launchTransfer(host);
            host.click(R.id.choose_bottom_image, 250);
            waitFor(host, ServerFinishActivity.class);
            assertTrue(peer.awaitDone(10000));
            for (int i = 0; i < 100 && phoneContacts(resolver).size() < 2; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(new TreeSet<>(Arrays.asList(NAMES[0] + " " + NUMBERS[1], NAMES[0] + " +86 138 0000 0001")),
                    phoneContacts(resolver));
        } finally {
            peer.stop();
            host.close();
            ShadowHotspotWifi.clearAir();
        }
    }

    /**
     * The new phone is still on a Wi-Fi network whose name only begins with the other phone's
     * hotspot name: the search page joins the hotspot all the same and takes the contact.
     */
    @Test
    public void newPhoneJoinsTheHotspotFromANetworkOfALongerName() throws Exception {
        File folder = Files.createTempDirectory("peer").toFile();
        keep(folder, "contacts/0", "BEGIN:VCARD\r\nVERSION:2.1\r\nFN;CHARSET=UTF-8:" + NAMES[0]
                + "\r\nTEL;CELL:" + NUMBERS[0] + "\r\nEND:VCARD\r\n");
        TransferPeer peer = new TransferPeer(folder, "Peer Phone");
        ShadowHotspotWifi.hotspot(peer.hotspotName(), peer.start());
        peer.sendToFirstReceiver(ShadowHotspotWifi.HOTSPOT_HOST);
        grantTransfer();
        WifiInfo home = ShadowWifiInfo.newInstance();
        shadowOf(home).setSSID(peer.hotspotName() + "5G");
        shadowOf(home).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(home).setInetAddress(InetAddress.getByName("192.168.1.7"));
        shadowOf((WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(home);
        AppHost host = new AppHost();
        try {
            launchTransfer(host);
            host.click(R.id.choose_bottom_image, 250);
            waitFor(host, ServerFinishActivity.class);
            assertTrue(peer.awaitDone(10000));
        } finally {
            peer.stop();
            host.close();
            ShadowHotspotWifi.clearAir();
        }
    }

    private static final String[] NAMES = {"Anna Berg", "Carl Dahl", "Eva Fors"};
    private static final String[] NUMBERS = {"13800000001", "13800000002", "13800000003"};
    private static final String SENDER = "13800000009";
    private static final String[] BODIES = {"hello", "see you"};
    private static final String[] CALLS = {"13800000004", "13800000005"};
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

    /** The old phone: three contacts, two messages, two calls and two camera pictures, put there as their apps do. */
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
        long date = 1700000000000L;
        for (String number : CALLS) {
            ContentValues call = new ContentValues();
            call.put(CallLog.Calls.NUMBER, number);
            call.put(CallLog.Calls.DATE, date += 60000);
            call.put(CallLog.Calls.DURATION, 30);
            call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
            resolver.insert(CallLog.Calls.CONTENT_URI, call);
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
     * it shows, keeping the name it offers) up to its choose screen.
     */
    private static void launchTransfer(AppHost host) throws Exception {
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
}

