// Part of the local replacement of the app's server (see LocalServer): the cloud file service of
// the Files tab. The files themselves are objects in the COS stand-in's local folder (cos/ under
// the server's data folder, bucket BUCKET, one key per account and content); this keeps, per
// account, the log of operations the app replays into its cloud list (add, remove, move a file;
// add, remove, rename a folder), each stamped with the server time in ms.
// - 7184 prepares an upload: where to put the object (bucket, key, region and a transfer token),
//   or "already there" when the account has a file of that content;
// - 7208 prepares a download the same way: where the object of a file the account has stands;
// - 7185 records an uploaded file once its object is in the folder (the op's stamp comes back);
// - 7186 lists the operations after the position given, the used and total space with them;
// - 7187 removes files, 7210 gives files the unique ids the phone sends;
// - 7195/7196/7197 add, remove (with its files) and rename a folder;
// - 7327/7329/7330 give a file's address (its object's file URL), 7331 has no older version to
//   roll back to;
// - 7216 shares a file the account has to WeChat: a share code, kept for the file (the same code
//   each time), and written to shares/<code>.txt under the server's data folder (the account, the
//   file's folder, name and content), where the mini program the card opens reads what it shares.
// Reply codes are the app's: 0 done, -1 system error, -2 login expired, -3 not enough space,
// -4 file exists.
package localserver;

import app.cloud.model.BatchRequest;
import app.cloud.model.CheckUrlRequest;
import app.cloud.model.CheckUrlResponse;
import app.cloud.model.CompositeRecord;
import app.cloud.model.CreateFolderRequest;
import app.cloud.model.CreateFolderResponse;
import app.cloud.model.DownloadRequest;
import app.cloud.model.ErrorCode;
import app.cloud.model.ExtendedRequest;
import app.cloud.model.FeedPage;
import app.cloud.model.FlaggedReply;
import app.cloud.model.IntIntLongRecord;
import app.cloud.model.IntLongRecord;
import app.cloud.model.IntTextRecord;
import app.cloud.model.ItemInfo;
import app.cloud.model.LargeRecord;
import app.cloud.model.ListHolderRecord;
import app.cloud.model.ListResponse;
import app.cloud.model.LoginInfo;
import app.cloud.model.MessageReply;
import app.cloud.model.NamedBatch;
import app.cloud.model.NestedReply;
import app.cloud.model.PagedBatch;
import app.cloud.model.RollbackRequest;
import app.cloud.model.RollbackResponse;
import app.cloud.model.ShareRequest;
import app.cloud.model.ShareResponse;
import app.cloud.model.StatusCode;
import app.cloud.model.TimedItem;
import app.cloud.model.TimestampedRecord;
import app.cloud.model.UpdateDataItem;
import app.cloud.model.UpdateDataReq;

import com.qq.taf.jce.PrileLia;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import protocol.AccountInfo2;

final class CloudFileHandler {

    /** The bucket of the cloud files in the COS stand-in's folder. */
    static final String BUCKET = "files";

    private static final String REGION = "local";

    /** How long an upload's transfer token lasts, in seconds. */
    private static final long TOKEN_SECONDS = 3600;

    /** What the server keeps of one account's cloud files. */
    private static final class Store {
        final List<TimedItem> ops = new ArrayList<>();
        /** The files the account has, by key (prefix, name, content): their last add op's item. */
        final Map<String, ItemInfo> files = new LinkedHashMap<>();
        /** Prepared uploads: content (sha) -> object key. */
        final Map<String, String> prepared = new HashMap<>();
        /** Files shared to WeChat: file key -> share code. */
        final Map<String, String> shares = new HashMap<>();
        long lastStamp;
    }

    private final LocalServer server;
    private final Map<String, Store> stores = new HashMap<>();

    CloudFileHandler(LocalServer server) {
        this.server = server;
    }

    /** The bytes the account's cloud files take. */
    synchronized long usedBytes(Accounts.Account account) {
        Store store = stores.get(account.name);
        long used = 0;
        if (store != null) {
            for (ItemInfo item : store.files.values()) {
                used += item.duration;
            }
        }
        return used;
    }

    synchronized PrileLia answer(int cmd, byte[] body) {
        switch (cmd) {
            case 7184:
                return prepare(LocalServer.decode(body, new ListResponse()));
            case 7185:
                return record(LocalServer.decode(body, new LargeRecord()));
            case 7208:
                return prepareDownload(LocalServer.decode(body, new PagedBatch()));
            case 7186:
                return list(LocalServer.decode(body, new TimestampedRecord()));
            case 7187:
                return delete(LocalServer.decode(body, new BatchRequest()));
            case 7210:
                return update(LocalServer.decode(body, new UpdateDataReq()));
            case 7195:
                return createFolder(LocalServer.decode(body, new CreateFolderRequest()));
            case 7196:
                return deleteFolder(LocalServer.decode(body, new NamedBatch()));
            case 7197:
                return renameFolder(LocalServer.decode(body, new ListHolderRecord()));
            case 7327: {
                CompositeRecord request = LocalServer.decode(body, new CompositeRecord());
                IntTextRecord reply = new IntTextRecord();
                reply.code = address(request.header, request.extra, reply);
                return reply;
            }
            case 7329: {
                CheckUrlRequest request = LocalServer.decode(body, new CheckUrlRequest());
                IntTextRecord address = new IntTextRecord();
                CheckUrlResponse reply = new CheckUrlResponse();
                reply.code = address(request.header, request.item, address);
                reply.url = address.message;
                return reply;
            }
            case 7330: {
                ExtendedRequest request = LocalServer.decode(body, new ExtendedRequest());
                IntTextRecord address = new IntTextRecord();
                MessageReply reply = new MessageReply();
                reply.code = address(request.header, request.item, address);
                reply.message = address.message;
                return reply;
            }
            case 7331: {
                RollbackRequest request = LocalServer.decode(body, new RollbackRequest());
                RollbackResponse reply = new RollbackResponse();
                // Only the current version of a file is kept: there is none to go back to.
                reply.code = store(request.header) == null ? -2 : -1;
                return reply;
            }
            case 7216:
                return share(LocalServer.decode(body, new ShareRequest()));
            default:
                return null;
        }
    }

    /** The share code of the account's file (retCode -2: not signed in, -1: no such file). */
    private ShareResponse share(ShareRequest request) {
        ShareResponse reply = new ShareResponse();
        Accounts.Account account = server.accounts.get(request.userId);
        Store store = account == null || account.loginKey.isEmpty() ? null : stores.get(account.name);
        String key = request.item == null ? null : fileKey(request.item);
        if (store == null || !store.files.containsKey(key)) {
            reply.retCode = store == null ? -2 : -1;
            return reply;
        }
        String code = store.shares.get(key);
        if (code == null) {
            code = server.accounts.token(8);
            File kept = new File(new File(server.getDataDir(), "shares"), code + ".txt");
            kept.getParentFile().mkdirs();
            try {
                Files.write(kept.toPath(), (account.name + "\n" + key + "\n").getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                reply.retCode = -1;
                return reply;
            }
            store.shares.put(key, code);
        }
        reply.shareCode = code;
        return reply;
    }

    private FlaggedReply prepare(ListResponse request) {
        FlaggedReply reply = new FlaggedReply();
        reply.item = new DownloadRequest();
        Store store = store(request.header);
        ItemInfo item = request.item;
        if (store == null) {
            reply.code = -2;
            return reply;
        }
        if (item == null || isEmpty(item.title)) {
            reply.code = -1;
            return reply;
        }
        Accounts.Account account = server.accounts.get(request.header.account);
        if (usedBytes(account) + item.duration > StorageHandler.FREE_QUOTA) {
            reply.code = -3;
            return reply;
        }
        String key = objectKey(account, item.title);
        reply.flagged = objectFile(key).isFile();
        store.prepared.put(item.title, key);
        place(reply.item, key);
        return reply;
    }

    /** Where the object of the (first) file asked for stands, when the account has that file. */
    private NestedReply prepareDownload(PagedBatch request) {
        NestedReply reply = new NestedReply();
        reply.item = new DownloadRequest();
        Store store = store(request.header);
        if (store == null) {
            reply.code = -2;
            return reply;
        }
        ItemInfo item = request.items == null || request.items.isEmpty() ? null : request.items.get(0);
        reply.code = -1;
        for (ItemInfo file : store.files.values()) {
            // The phone may have renamed its copy: the file is its folder and content.
            if (item != null && file.title.equals(item.title) && file.subtitle.equals(text(item.subtitle))
                    && objectFile(file.cover).isFile()) {
                place(reply.item, file.cover);
                reply.code = 0;
                break;
            }
        }
        return reply;
    }

    /** The object's place (bucket, key, region) and a transfer token for it. */
    private void place(DownloadRequest to, String key) {
        long now = System.currentTimeMillis() / 1000;
        to.bucket = BUCKET;
        to.cosPath = key;
        to.region = REGION;
        to.secretId = server.accounts.token(8);
        to.secretKey = server.accounts.token(16);
        to.token = server.accounts.token(16);
        to.startTime = now;
        to.expiredTime = now + TOKEN_SECONDS;
        to.tokenStartTimeStamp = now;
        to.tokenExpireTimeStamp = now + TOKEN_SECONDS;
    }

    /** startX is the result, startY 0 when recorded (-1: the object has not arrived), timestamp the op's stamp. */
    private IntIntLongRecord record(LargeRecord request) {
        IntIntLongRecord reply = new IntIntLongRecord();
        Store store = store(request.header);
        ItemInfo item = request.left;
        if (store == null) {
            reply.startX = -2;
            return reply;
        }
        String key = item == null ? null : store.prepared.get(item.title);
        if (key == null) {
            reply.startX = -1;
            return reply;
        }
        if (!objectFile(key).isFile()) {
            reply.startY = -1;
            return reply;
        }
        if (request.active && request.right != null) {
            addOp(store, 2, copy(request.right), null);
        }
        ItemInfo added = copy(item);
        added.cover = key;
        TimedItem op = addOp(store, 1, added, null);
        if (added.createTime <= 0) {
            added.createTime = op.timestamp;
        }
        reply.timestamp = op.timestamp;
        return reply;
    }

    /**
     * The operations after the position (timestamp) asked for, in order; the app reads hasMore as
     * "this is the last page" and maxTime/updateTime as the used and total space.
     */
    private FeedPage list(TimestampedRecord request) {
        FeedPage page = new FeedPage();
        page.items = new ArrayList<>();
        Store store = store(request.header);
        if (store == null) {
            page.offset = -2;
            return page;
        }
        long position = request.timestamp;
        for (TimedItem op : store.ops) {
            if (op.timestamp > position) {
                page.items.add(op);
            }
        }
        page.start = store.lastStamp;
        page.end = store.lastStamp;
        page.hasMore = true;
        page.maxTime = usedBytes(server.accounts.get(request.header.account));
        page.updateTime = StorageHandler.FREE_QUOTA;
        return page;
    }

    private ErrorCode delete(BatchRequest request) {
        ErrorCode reply = new ErrorCode();
        Store store = store(request.header);
        if (store == null) {
            reply.code = -2;
            return reply;
        }
        if (request.items != null) {
            for (ItemInfo item : request.items) {
                addOp(store, 2, copy(item), null);
            }
        }
        return reply;
    }

    /** Gives each file the unique id the phone made for it (the local item's author). */
    private ErrorCode update(UpdateDataReq request) {
        ErrorCode reply = new ErrorCode();
        Store store = null;
        for (Map.Entry<String, Store> e : stores.entrySet()) {
            Accounts.Account account = server.accounts.get(e.getKey());
            if (account != null && account.uin == request.uin) {
                store = e.getValue();
            }
        }
        if (store == null) {
            reply.code = -2;
            return reply;
        }
        if (request.items != null) {
            for (UpdateDataItem pair : request.items) {
                ItemInfo current = pair.shareItem == null ? null : store.files.get(fileKey(pair.shareItem));
                if (current != null && pair.localItem != null && !isEmpty(pair.localItem.author)) {
                    ItemInfo named = copy(current);
                    named.author = pair.localItem.author;
                    addOp(store, 1, named, null);
                }
            }
        }
        return reply;
    }

    private CreateFolderResponse createFolder(CreateFolderRequest request) {
        CreateFolderResponse reply = new CreateFolderResponse();
        Store store = store(request.header);
        if (store == null) {
            reply.code = -2;
            return reply;
        }
        if (isEmpty(request.folderName)) {
            reply.code = -1;
            return reply;
        }
        LoginInfo info = new LoginInfo();
        int slash = request.folderName.lastIndexOf('/');
        info.account = request.folderName.substring(slash + 1);
        info.token = slash < 0 ? "" : request.folderName.substring(0, slash);
        info.password = info.account;
        info.device = info.token;
        TimedItem op = addOp(store, 4, null, info);
        reply.stamp = op.timestamp;
        return reply;
    }

    private StatusCode deleteFolder(NamedBatch request) {
        StatusCode reply = new StatusCode();
        Store store = store(request.header);
        if (store == null) {
            reply.code = -2;
            return reply;
        }
        if (request.items != null) {
            for (ItemInfo item : request.items) {
                addOp(store, 2, copy(item), null);
            }
        }
        LoginInfo info = new LoginInfo();
        int slash = request.name == null ? -1 : request.name.lastIndexOf('/');
        info.account = request.name == null ? "" : request.name.substring(slash + 1);
        info.token = slash < 0 ? "" : request.name.substring(0, slash);
        addOp(store, 5, null, info);
        return reply;
    }

    private IntLongRecord renameFolder(ListHolderRecord request) {
        IntLongRecord reply = new IntLongRecord();
        Store store = store(request.header);
        if (store == null) {
            reply.code = -2;
            return reply;
        }
        if (request.info == null || isEmpty(request.info.account) || isEmpty(request.info.password)) {
            reply.code = -1;
            return reply;
        }
        LoginInfo info = new LoginInfo();
        info.account = request.info.account;
        info.password = request.info.password;
        info.token = request.info.token == null ? "" : request.info.token;
        info.device = request.info.device == null ? "" : request.info.device;
        TimedItem op = addOp(store, 6, null, info);
        if (request.items != null) {
            for (ItemInfo item : request.items) {
                LoginInfo moved = new LoginInfo();
                moved.token = request.info.account;
                addOp(store, 3, copy(item), moved);
            }
        }
        reply.stamp = op.timestamp;
        return reply;
    }

    /** The address of a file the account has: its object's file URL in message; the code. */
    private int address(AccountInfo2 header, ItemInfo item, IntTextRecord out) {
        Store store = store(header);
        if (store == null) {
            return -2;
        }
        ItemInfo file = item == null ? null : store.files.get(fileKey(item));
        if (file == null || !objectFile(file.cover).isFile()) {
            return -1;
        }
        out.message = objectFile(file.cover).toURI().toString();
        return 0;
    }

    /** The store of the signed-in account the header names, null when its login key is not valid. */
    private Store store(AccountInfo2 header) {
        if (header == null || server.accounts.byLoginKey(header.account, header.loginKey) == null) {
            return null;
        }
        Store store = stores.get(header.account);
        if (store == null) {
            store = new Store();
            stores.put(header.account, store);
        }
        return store;
    }

    private TimedItem addOp(Store store, int code, ItemInfo item, LoginInfo info) {
        TimedItem op = new TimedItem();
        op.code = code;
        op.timestamp = Math.max(System.currentTimeMillis(), store.lastStamp + 1);
        store.lastStamp = op.timestamp;
        op.item = item != null ? item : new ItemInfo();
        op.info = info != null ? info : new LoginInfo();
        store.ops.add(op);
        if (code == 1 || code == 7) {
            store.files.put(fileKey(op.item), op.item);
        } else if (code == 2) {
            ItemInfo removed = store.files.remove(fileKey(op.item));
            if (removed != null && !stillUsed(store, removed.cover)) {
                objectFile(removed.cover).delete();
            }
        } else if (code == 3) {
            ItemInfo old = store.files.remove(fileKey(op.item));
            ItemInfo moved = copy(old != null ? old : op.item);
            moved.subtitle = op.info.token;
            store.files.put(fileKey(moved), moved);
        }
        return op;
    }

    private static boolean stillUsed(Store store, String key) {
        for (ItemInfo item : store.files.values()) {
            if (key != null && key.equals(item.cover)) {
                return true;
            }
        }
        return false;
    }

    /** A file is its folder (prefix), name and content. */
    private static String fileKey(ItemInfo item) {
        return item.subtitle + "/" + item.id + "/" + item.title;
    }

    /** One object per account and content. */
    private static String objectKey(Accounts.Account account, String sha) {
        return Accounts.hex(account.name.getBytes(java.nio.charset.StandardCharsets.UTF_8)) + "/" + sha;
    }

    private File objectFile(String key) {
        return new File(new File(server.cosRoot(), BUCKET), key == null ? "" : key);
    }

    private static ItemInfo copy(ItemInfo from) {
        ItemInfo item = new ItemInfo();
        item.id = text(from.id);
        item.title = text(from.title);
        item.subtitle = text(from.subtitle);
        item.url = text(from.url);
        item.createTime = from.createTime;
        item.updateTime = from.updateTime;
        item.duration = from.duration;
        item.cover = text(from.cover);
        item.type = from.type;
        item.author = text(from.author);
        item.source = from.source;
        item.tag = from.tag;
        item.enabled = from.enabled;
        item.remark = from.remark;
        item.extra = from.extra;
        item.extInfo = from.extInfo;
        item.flags = from.flags;
        return item;
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
