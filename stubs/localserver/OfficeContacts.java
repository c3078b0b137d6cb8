// Part of the local replacement of the app's server (see LocalServer): the account's office
// contacts (企业通讯录), kept as vCards in office/<account>/<id>.vcf under the server's data folder.
// 7707 imports cloud contacts into them: the request names the contacts by their ids in the cloud
// (7020's contactId, the sync server's record ids); each answer group is one of them, level 1 when
// it was added (text: its name), 0 when it could not be (not a live contact of the account, or in
// the office contacts already); total is how many office contacts there are then. 7714 lists the
// office contacts a page (PAGE) at a time: title the id, description the vCard, no tags; note is
// where the next page starts ("" after the last). A login key the server did not give is refused
// as a server refuses it (7707: not found; 7714: kind 1).
package localserver;

import app.protocol3.GroupListRecord;
import app.protocol3.NumberedRecordListAlt;
import app.protocol3.NumberedTextRecord;
import app.protocol3.ReferencedIntListRecord;
import app.protocol3.ReferencedNamedRecord;
import app.protocol3.TagListRecordAlt;

import com.qq.taf.jce.PrileLia;

import protocol.AccountInfo2;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

final class OfficeContacts {

    /** Office contacts a page of 7714. */
    static final int PAGE = 50;

    private final LocalServer server;

    OfficeContacts(LocalServer server) {
        this.server = server;
    }

    PrileLia answer(int cmd, byte[] body) {
        try {
            return cmd == 7714 ? list(LocalServer.decode(body, new ReferencedNamedRecord()))
                    : add(LocalServer.decode(body, new ReferencedIntListRecord()));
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
            item.tags = new ArrayList<>();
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
