// Part of the local replacement of the app's server (see LocalServer): the software backup
// service, over WUP. It keeps the apps each account has backed up, and the installers (APK files)
// phones have uploaded, in apks/ under the server's data folder, one per package and version.
// - backup/SoftwareCheck answers, for each app of the phone in order: 1 when the account has it
//   backed up, 2 when the server has its installer (recording it is enough), 3 when the installer
//   must be uploaded; with the installer's name, and no risk noted (the app reads the size field
//   as a risk level: 2 and above ask the user first);
// - backup/SoftwareBackupNew records the apps the phone sends (softs after the installers' upload,
//   softList from the sync's software step) and answers how many the account has backed up;
// - backup/RecoverInit (the first sync's software step) offers the account's backed up apps that
//   the phone lacks;
// - backup/SoftwareDel drops the apps it names (softs, or softList from the app box) from the
//   account's backed up apps (their installers stay, as other accounts may have them);
// - upload/uploadFileReq plans an installer's upload in 20 KB packets; each packet (its head, the
//   bytes and their MD5, sent to the upload host) is checked and kept; the last one completes the
//   installer, and the app is then backed up for the account that sent it;
// - shark 2401 lists the account's backed up apps a page at a time (the app box's software backup),
//   each with the address of its installer: on this server when it holds it (GET /apks/<name>),
//   else the one the server publishes for the package (Catalog "apps"), else none.
// A request without a valid login key gets result 2 (login expired; -2 in SoftwareBackupNew's
// result, as the sync's software step reads it, and SoftwareDel's, as the app box reads it).
package localserver;

import BELNONOR.ApkDetail;
import BELNONOR.ContactItem;
import BELNONOR.FeedItem;
import BELNONOR.LocationInfo;
import BELNONOR.RecoverInitRequest;
import BELNONOR.RecoverInitResponse;
import BELNONOR.RecoverItemData;
import BELNONOR.RecoverSoftInfo;
import BELNONOR.SoftBackupRequest;
import BELNONOR.SoftBackupResponse;
import BELNONOR.SoftCheckItem;
import BELNONOR.SoftCheckRequest;
import BELNONOR.SoftCheckResponse;
import BELNONOR.SoftDeleteRequest;
import BELNONOR.SoftDeleteResponse;
import BELNONOR.UploadFileInfoReq;
import BELNONOR.UploadFileInfoResp;
import BELNONOR.UploadPacketInfoReq;
import BELNONOR.UploadPacketInfoResp;
import app.prilelia.ConfigFileBatch;
import app.prilelia.ConfigFileInfo;
import app.prilelia.ConfigFileRequest;
import app.prilelia.ConfigFileResponse;
import app.prilelia.SyncParams;
import jceprotocol.MergeNode;
import jceprotocol.PieceWriter;

import com.qq.jce.wup.UniAttribute;
import com.qq.jce.wup.UniPacket;
import com.tencent.tccsync.TccTeaEncryptDecrypt;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class SoftwareHandler {

    private static final int PACKET = 20 * 1024;

    /** An installer being uploaded: its app, size in bytes and the packets received. */
    private static final class Upload {
        RecoverSoftInfo app;
        long size;
        int packets;
        final BitSet received = new BitSet();
    }

    private final LocalServer server;
    /** account -> package -> the app backed up. */
    private final Map<String, Map<String, RecoverSoftInfo>> backups = new HashMap<>();
    /** installer name -> the app it installs (from the checks). */
    private final Map<String, RecoverSoftInfo> known = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();

    SoftwareHandler(LocalServer server) {
        this.server = server;
    }

    synchronized void answerWup(String servant, String function, UniPacket request, Map<String, Object> answer) {
        if ("backup".equals(servant) && "SoftwareCheck".equals(function)) {
            answer.put("resp", check(request.getByClass("req", new SoftCheckRequest())));
        } else if ("backup".equals(servant) && "SoftwareBackupNew".equals(function)) {
            answer.put("resp", backup(request.getByClass("req", new SoftBackupRequest())));
        } else if ("backup".equals(servant) && "RecoverInit".equals(function)) {
            answer.put("resp", recoverInit(request.getByClass("req", new RecoverInitRequest())));
        } else if ("backup".equals(servant) && "SoftwareDel".equals(function)) {
            answer.put("resp", delete(request.getByClass("req", new SoftDeleteRequest())));
        } else if ("upload".equals(servant) && "uploadFileReq".equals(function)) {
            answer.put("upload_file_info_resp", planUpload(request.getByClass("upload_file_info_req", new UploadFileInfoReq())));
        }
    }

    /**
     * Shark 2401: one page (the request's pageIndex and pageSize) of the apps the account backed
     * up; batchFlag tells that another page follows, batchSize which one.
     */
    synchronized MergeNode restoreList(byte[] body) {
        PieceWriter request = LocalServer.decode(body, new PieceWriter());
        MergeNode response = new MergeNode();
        if (request.clientInfo == null || server.accounts.byLoginKey(request.clientInfo.account, request.clientInfo.loginKey) == null) {
            response.code = 2;
            return response;
        }
        SyncParams page = request.params == null || request.params.isEmpty() ? new SyncParams() : request.params.get(0);
        Map<String, RecoverSoftInfo> mine = backups.get(request.clientInfo.account);
        List<RecoverSoftInfo> apps = new ArrayList<>(mine == null ? new ArrayList<RecoverSoftInfo>() : mine.values());
        response.batches = new ArrayList<>();
        if (apps.isEmpty()) {
            return response;
        }
        int size = Math.max(1, page.pageSize);
        ConfigFileBatch batch = new ConfigFileBatch();
        batch.batchItems = new ArrayList<>();
        for (int i = page.pageIndex * size; i >= 0 && i < apps.size() && i < (page.pageIndex + 1) * size; i++) {
            RecoverSoftInfo app = apps.get(i);
            ConfigFileResponse entry = new ConfigFileResponse();
            // Where the app reads them (SoftItemConverter, then DownloadCenter): packageName is the
            // package, appPackage the list's title, versionName the installer's address, md5Hex the
            // version (which the phone's check sends as the signature), fileSize the installer's
            // size in bytes (the phone sends its size in KB).
            entry.info = new ConfigFileInfo();
            entry.info.appPackage = app.packageName;
            entry.info.packageName = app.packageName;
            entry.info.appName = app.appName;
            entry.info.versionName = source(app);
            entry.request = new ConfigFileRequest();
            entry.request.md5Hex = app.versionName.isEmpty() ? app.signature : app.versionName;
            File held = installer(installerName(app));
            entry.request.fileSize = held.isFile() ? held.length() : app.size * 1024;
            entry.request.flags = 1;
            batch.batchItems.add(entry);
        }
        batch.batchFlag = (page.pageIndex + 1) * size < apps.size();
        batch.batchSize = page.pageIndex + 1;
        response.batches.add(batch);
        return response;
    }

    /** The bytes of an installer the server keeps (GET /apks/<name>), or null. */
    byte[] installerBytes(String name) {
        try {
            File file = installer(name);
            return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private SoftCheckResponse check(SoftCheckRequest request) {
        SoftCheckResponse response = new SoftCheckResponse();
        response.items = new ArrayList<>();
        if (server.accounts.byLoginKey(request.account, request.loginKey) == null) {
            response.resultCode = 2;
            return response;
        }
        Map<String, RecoverSoftInfo> mine = backups.get(request.account);
        if (request.softs != null) {
            for (RecoverSoftInfo soft : request.softs) {
                String name = installerName(soft);
                known.put(name, soft);
                SoftCheckItem item = new SoftCheckItem();
                item.fileName = name;
                RecoverSoftInfo backedUp = mine == null ? null : mine.get(soft.packageName);
                if (backedUp != null && installerName(backedUp).equals(name)) {
                    item.offset = 1;
                } else if (installer(name).isFile()) {
                    item.offset = 2;
                } else {
                    item.offset = 3;
                }
                response.items.add(item);
            }
        }
        return response;
    }

    /**
     * The first sync's software step: the apps the account backed up that the phone does not have,
     * offered for recovery (none backed up: empty lists).
     */
    private RecoverInitResponse recoverInit(RecoverInitRequest request) {
        RecoverInitResponse response = new RecoverInitResponse();
        ContactItem device = request.deviceInfo;
        if (device == null || server.accounts.byLoginKey(device.accountId, device.loginKey) == null) {
            response.result = -2;
            return response;
        }
        response.recommendItems = new ArrayList<>();
        response.featuredItems = new ArrayList<>();
        response.topItems = new ArrayList<>();
        Map<String, RecoverSoftInfo> onPhone = new HashMap<>();
        if (request.terminalInfo != null && request.terminalInfo.localSoftList != null) {
            for (RecoverSoftInfo soft : request.terminalInfo.localSoftList) {
                onPhone.put(soft.packageName, soft);
            }
        }
        Map<String, RecoverSoftInfo> mine = backups.get(device.accountId);
        for (RecoverSoftInfo app : mine == null ? new ArrayList<RecoverSoftInfo>() : mine.values()) {
            if (onPhone.containsKey(app.packageName)) {
                continue;
            }
            LocationInfo location = new LocationInfo();
            location.itemType = 1;
            location.appName = app.appName;
            location.itemDetail = new ApkDetail();
            location.itemDetail.packageName = app.packageName;
            location.itemDetail.versionName = app.versionName;
            location.itemDetail.uniqueId = installerName(app);
            location.itemDetail.apkUrl = source(app);
            location.itemDetail.fileSizeKb = app.size / 1024;
            FeedItem item = new FeedItem();
            item.location = location;
            response.recommendItems.add(item);
        }
        return response;
    }

    private SoftBackupResponse backup(SoftBackupRequest request) {
        SoftBackupResponse response = new SoftBackupResponse();
        if (server.accounts.byLoginKey(request.account, request.loginKey) == null) {
            response.resultCode = 2;
            response.result = -2;
            return response;
        }
        List<RecoverSoftInfo> softs = new ArrayList<>();
        softs.addAll(request.softs == null ? new ArrayList<RecoverSoftInfo>() : request.softs);
        softs.addAll(request.softList == null ? new ArrayList<RecoverSoftInfo>() : request.softList);
        for (RecoverSoftInfo soft : softs) {
            record(request.account, soft);
        }
        response.backupCount = backups.containsKey(request.account) ? backups.get(request.account).size() : 0;
        return response;
    }

    private SoftDeleteResponse delete(SoftDeleteRequest request) {
        SoftDeleteResponse response = new SoftDeleteResponse();
        if (server.accounts.byLoginKey(request.account, request.loginKey) == null) {
            response.resultCode = 2;
            response.result = -2;
            return response;
        }
        Map<String, RecoverSoftInfo> mine = backups.get(request.account);
        List<RecoverSoftInfo> softs = new ArrayList<>();
        softs.addAll(request.softs == null ? new ArrayList<RecoverSoftInfo>() : request.softs);
        softs.addAll(request.softList == null ? new ArrayList<RecoverSoftInfo>() : request.softList);
        for (RecoverSoftInfo soft : softs) {
            if (mine != null) {
                mine.remove(soft.packageName);
            }
        }
        return response;
    }

    private UploadFileInfoResp planUpload(UploadFileInfoReq request) {
        UploadFileInfoResp response = new UploadFileInfoResp();
        response.items = new ArrayList<>();
        RecoverSoftInfo app = known.get(request.title);
        if (app == null || request.size <= 0) {
            return response;
        }
        Upload upload = new Upload();
        upload.app = app;
        // The phone gives the installer's size in KB.
        upload.size = request.size * 1024;
        for (long offset = 0; offset < upload.size; offset += PACKET) {
            RecoverItemData packet = new RecoverItemData();
            packet.offset = offset;
            packet.size = (int) Math.min(PACKET, upload.size - offset);
            response.items.add(packet);
            upload.packets++;
        }
        uploads.put(request.title, upload);
        File part = part(request.title);
        part.getParentFile().mkdirs();
        part.delete();
        return response;
    }

    /**
     * One packet of an installer (head length, head, bytes, MD5 of the bytes); the sealed answer,
     * or null when the body is no such packet.
     */
    synchronized byte[] uploadPacket(byte[] body) {
        if (body.length < 4) {
            return null;
        }
        int headLength = ((body[0] & 0xff) << 24) | ((body[1] & 0xff) << 16) | ((body[2] & 0xff) << 8) | (body[3] & 0xff);
        if (headLength <= 0 || headLength > body.length - 4) {
            return null;
        }
        UniAttribute head = new UniAttribute();
        head.useVersion3();
        head.setEncodeName("UTF-8");
        head.decode(Arrays.copyOfRange(body, 4, 4 + headLength));
        UploadPacketInfoReq info = head.getByClass("key_UploadPacketInfoReq", new UploadPacketInfoReq());
        if (info == null) {
            return null;
        }
        UploadPacketInfoResp response = new UploadPacketInfoResp();
        response.result = store(info, body, 4 + headLength);
        UniAttribute reply = new UniAttribute();
        reply.setEncodeName("UTF-8");
        reply.put("key_UploadPacketInfoResp", response);
        return TccTeaEncryptDecrypt.encryptWithDefaultKey(reply.encode());
    }

    /** 0 when the packet is kept, -1 when it does not belong to an upload or does not check. */
    private int store(UploadPacketInfoReq info, byte[] body, int start) {
        Upload upload = uploads.get(info.title);
        int end = start + info.size;
        if (upload == null || info.size <= 0 || info.offset % PACKET != 0 || end + info.digestLength != body.length) {
            return -1;
        }
        byte[] bytes = Arrays.copyOfRange(body, start, end);
        if (!Arrays.equals(md5(bytes), Arrays.copyOfRange(body, end, body.length))) {
            return -1;
        }
        try (RandomAccessFile out = new RandomAccessFile(part(info.title), "rw")) {
            out.seek(info.offset);
            out.write(bytes);
        } catch (IOException e) {
            return -1;
        }
        upload.received.set((int) (info.offset / PACKET));
        if (upload.received.cardinality() == upload.packets) {
            uploads.remove(info.title);
            if (part(info.title).renameTo(installer(info.title)) && server.accounts.get(info.account) != null) {
                record(info.account, upload.app);
            }
        }
        return 0;
    }

    private void record(String account, RecoverSoftInfo soft) {
        Map<String, RecoverSoftInfo> mine = backups.get(account);
        if (mine == null) {
            mine = new LinkedHashMap<>();
            backups.put(account, mine);
        }
        mine.put(soft.packageName, soft);
    }

    /** Where the app's installer can be had: this server, the published app's url, or "". */
    private String source(RecoverSoftInfo app) {
        if (installer(installerName(app)).isFile()) {
            return "http://" + server.getAddress() + "/apks/" + installerName(app);
        }
        JSONArray apps = Catalog.list(server, "apps");
        for (int i = 0; i < apps.length(); i++) {
            JSONObject published = apps.optJSONObject(i);
            if (published != null && published.optString("package").equals(app.packageName)) {
                return published.optString("url");
            }
        }
        return "";
    }

    /** The name of an app's installer: package and version. */
    private static String installerName(RecoverSoftInfo soft) {
        return soft.packageName + "_" + soft.versionName + ".apk";
    }

    private File installer(String name) {
        return new File(new File(server.getDataDir(), "apks"), new File(name).getName());
    }

    private File part(String name) {
        return new File(new File(server.getDataDir(), "apks"), new File(name).getName() + ".part");
    }

    private static byte[] md5(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
