// Part of the local replacement of the app's server (see LocalServer): the account's office
// contacts (企业通讯录), kept as vCards in office/<account>/<id>.vcf under the server's data folder.
// 7707 imports cloud contacts into them: the request names the contacts by their ids in the cloud
// (7020's contactId, the sync server's record ids); each answer group is one of them, level 1 when
// it was added (text: its name), 0 when it could not be (not a live contact of the account, or in
// the office contacts already); total is how many office contacts there are then. 7714 lists the
// office contacts a page (PAGE) at a time: title the id, description the vCard, tags those kept in
// <id>.tags; note is where the next page starts ("" after the last). 7704 adds each entry (vCard
// and tags) under a new id, 7705 rewrites the one its title names, 7706 deletes the ids named: an
// answer group a contact, level 0 with its id when done, 1 when there is no such contact. Call
// memos are files in <id>.memos named by the time each was added (their key): 7709 adds one, 7710
// rewrites, 7711 deletes the one named (code 0, 1 when there is none), 7712 lists a contact's in one
// page. 7713 lists the tags in use. A login key the server did not give is refused as a server
// refuses it (7714: kind 1; the others: not found).
package localserver;

import app.protocol3.GroupListRecord;
import app.protocol3.ItemListRecord;
import app.protocol3.NestedRecord;
import app.protocol3.NumberedRecord;
import app.protocol3.NumberedRecordList;
import app.protocol3.NumberedRecordListAlt;
import app.protocol3.NumberedTextRecord;
import app.protocol3.ReferenceHolder;
import app.protocol3.ReferencedIntListRecord;
import app.protocol3.ReferencedNamedRecord;
import app.protocol3.ReferencedTagListRecord;
import app.protocol3.ReferencedTextRecord;
import app.protocol3.ReferencedTextRecordAlt;
import app.protocol3.StringListHolder;
import app.protocol3.TagListRecord;
import app.protocol3.TagListRecordAlt;
import app.protocol3.TextRecord;

import com.qq.taf.jce.PrileLia;

import protocol.AccountInfo2;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

final class OfficeContacts {

    /** Office contacts a page of 7714. */
    static final int PAGE = 50;

    private final LocalServer server;

    OfficeContacts(LocalServer server) {
        this.server = server;
    }

    PrileLia answer(int cmd, byte[] body) {
        try {
            switch (cmd) {
                case 7704:
                case 7705:
                    return save(cmd, LocalServer.decode(body, new ItemListRecord()));
                case 7706:
                    return delete(LocalServer.decode(body, new ReferencedTagListRecord()));
                case 7709:
                case 7710:
                    return memo(cmd, LocalServer.decode(body, new NestedRecord()));
                case 7711:
                    return deleteMemo(LocalServer.decode(body, new ReferencedTextRecord()));
                case 7712:
                    return memos(LocalServer.decode(body, new ReferencedTextRecordAlt()));
                case 7713:
                    return tags(LocalServer.decode(body, new ReferenceHolder()));
                case 7714:
                    return list(LocalServer.decode(body, new ReferencedNamedRecord()));
                default:
                    return add(LocalServer.decode(body, new ReferencedIntListRecord()));
            }
        } catch (IOException e) {
            System.err.println("[localserver] office contacts: " + e);
            return null;
        }
    }

    private NumberedRecordListAlt list(ReferencedNamedRecord request) throws IOException {
        NumberedRecordListAlt reply = new NumberedRecordListAlt();
        reply.items = new ArrayList<>();
        File book = book(request.owner);
        if (book == null) {
            reply.kind = 1;
            return reply;
        }
        File[] cards = book.listFiles((dir, name) -> name.endsWith(".vcf"));
        Arrays.sort(cards == null ? new File[0] : cards);
        int from = request.name.matches("\\d+") ? Integer.parseInt(request.name) : 0;
        for (int i = from; cards != null && i < cards.length && i < from + PAGE; i++) {
            TagListRecordAlt item = new TagListRecordAlt();
            item.title = cards[i].getName().replace(".vcf", "");
            item.description = new String(Files.readAllBytes(cards[i].toPath()), StandardCharsets.UTF_8);
            File tags = new File(book, item.title + ".tags");
            item.tags = new ArrayList<>(tags.exists() ? Files.readAllLines(tags.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>());
            reply.items.add(item);
        }
        reply.note = cards != null && from + PAGE < cards.length ? Integer.toString(from + PAGE) : "";
        return reply;
    }

    private GroupListRecord add(ReferencedIntListRecord request) throws IOException {
        File book = book(request.owner);
        if (book == null) {
            return null;
        }
        SyncStore.Account held = SyncServer.store().account(request.owner.account);
        GroupListRecord reply = new GroupListRecord();
        reply.groups = new ArrayList<>();
        synchronized (held) {
            for (Integer id : request.codes == null ? new ArrayList<Integer>() : request.codes) {
                SyncStore.Rec rec = held.contacts.get(id);
                File card = new File(book, String.format("%010d.vcf", id));
                NumberedTextRecord group = new NumberedTextRecord();
                if (rec != null && !rec.deleted && !card.exists()) {
                    Files.write(card.toPath(), rec.data);
                    group.level = 1;
                    group.text = RecycleBin.name(CloudContacts.plain(rec.data));
                }
                reply.groups.add(group);
            }
        }
        String[] cards = book.list((dir, name) -> name.endsWith(".vcf"));
        reply.total = cards == null ? 0 : cards.length;
        return reply;
    }

    private GroupListRecord save(int cmd, ItemListRecord request) throws IOException {
        File book = book(request.owner);
        if (book == null) {
            return null;
        }
        GroupListRecord reply = new GroupListRecord();
        reply.groups = new ArrayList<>();
        synchronized (OfficeContacts.class) {
            for (TagListRecord entry : request.entries) {
                int n = 1;
                while (cmd == 7704 && new File(book, "a" + n + ".vcf").exists()) {
                    n++;
                }
                NumberedTextRecord group = new NumberedTextRecord();
                group.text = cmd == 7704 ? "a" + n : entry.title;
                if (!group.text.matches("[0-9a-z]+") || cmd == 7705 && !new File(book, group.text + ".vcf").exists()) {
                    group.level = 1;
                } else {
                    Files.write(new File(book, group.text + ".vcf").toPath(), entry.description.getBytes(StandardCharsets.UTF_8));
                    Files.write(new File(book, group.text + ".tags").toPath(), entry.tags == null ? new ArrayList<String>() : entry.tags, StandardCharsets.UTF_8);
                }
                reply.groups.add(group);
            }
        }
        reply.total = book.list((dir, name) -> name.endsWith(".vcf")).length;
        return reply;
    }

    private GroupListRecord delete(ReferencedTagListRecord request) {
        File book = book(request.owner);
        if (book == null) {
            return null;
        }
        GroupListRecord reply = new GroupListRecord();
        reply.groups = new ArrayList<>();
        for (String id : request.labels) {
            NumberedTextRecord group = new NumberedTextRecord();
            group.text = id;
            group.level = id.matches("[0-9a-z]+") && new File(book, id + ".vcf").delete() ? 0 : 1;
            File[] memos = group.level == 0 ? new File(book, id + ".memos").listFiles() : null;
            for (File memo : memos == null ? new File[0] : memos) {
                memo.delete();
            }
            if (group.level == 0) {
                new File(book, id + ".memos").delete();
                new File(book, id + ".tags").delete();
            }
            reply.groups.add(group);
        }
        reply.total = book.list((dir, name) -> name.endsWith(".vcf")).length;
        return reply;
    }

    private NumberedRecord memo(int cmd, NestedRecord request) throws IOException {
        File book = book(request.header);
        if (book == null) {
            return null;
        }
        NumberedRecord reply = new NumberedRecord();
        File folder = new File(book, request.name + ".memos");
        synchronized (OfficeContacts.class) {
            long time = cmd == 7709 ? System.currentTimeMillis() : -1;
            while (cmd == 7709 && new File(folder, Long.toString(time)).exists()) {
                time++;
            }
            File memo = new File(folder, cmd == 7709 ? Long.toString(time) : request.detail.key);
            if (!request.name.matches("[0-9a-z]+") || !new File(book, request.name + ".vcf").exists()
                    || !memo.getName().matches("\\d+") || cmd == 7710 && !memo.exists()) {
                reply.code = 1;
                return reply;
            }
            folder.mkdirs();
            Files.write(memo.toPath(), request.detail.value.getBytes(StandardCharsets.UTF_8));
            reply.message = memo.getName();
            reply.sequence = Long.parseLong(memo.getName());
        }
        return reply;
    }

    private NumberedRecord deleteMemo(ReferencedTextRecord request) {
        File book = book(request.owner);
        if (book == null) {
            return null;
        }
        NumberedRecord reply = new NumberedRecord();
        boolean named = request.name.matches("[0-9a-z]+") && request.alias.matches("\\d+");
        reply.code = named && new File(new File(book, request.name + ".memos"), request.alias).delete() ? 0 : 1;
        return reply;
    }

    private NumberedRecordList memos(ReferencedTextRecordAlt request) throws IOException {
        File book = book(request.owner);
        if (book == null) {
            return null;
        }
        NumberedRecordList reply = new NumberedRecordList();
        reply.items = new ArrayList<>();
        File[] memos = request.name.matches("[0-9a-z]+") ? new File(book, request.name + ".memos").listFiles() : null;
        Arrays.sort(memos == null ? new File[0] : memos);
        for (File memo : memos == null ? new File[0] : memos) {
            TextRecord item = new TextRecord();
            item.key = memo.getName();
            item.value = new String(Files.readAllBytes(memo.toPath()), StandardCharsets.UTF_8);
            item.timestamp = Long.parseLong(memo.getName());
            reply.items.add(item);
        }
        return reply;
    }

    private StringListHolder tags(ReferenceHolder request) throws IOException {
        File book = book(request.owner);
        if (book == null) {
            return null;
        }
        TreeSet<String> tags = new TreeSet<>();
        for (File file : book.listFiles((dir, name) -> name.endsWith(".tags"))) {
            tags.addAll(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
        }
        StringListHolder reply = new StringListHolder();
        reply.labels = new ArrayList<>(tags);
        return reply;
    }

    /** The account's office contacts folder, when its login key checks out. */
    private File book(AccountInfo2 owner) {
        if (owner == null || server.accounts.byLoginKey(owner.account, owner.loginKey) == null || SyncServer.store() == null) {
            return null;
        }
        File book = new File(new File(server.getDataDir(), "office"), owner.account.replaceAll("[^0-9A-Za-z@._-]", "_"));
        book.mkdirs();
        return book;
    }
}
