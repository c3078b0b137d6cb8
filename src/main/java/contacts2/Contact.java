/*
 * Holds one contact's id, name, company, title, phones and groups, and can copy itself or render
 * itself as vCard text.
 */
package contacts2;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.transfer.BackupItem;
import app.util4.CollectionUtils;
import app.util5.VCardContact;

import com.tencent.belnonor.dao.object.VCardCodec;
import com.tencent.belnonor.dao.object.VCardLine;

import java.util.ArrayList;
import java.util.List;

public class Contact {

    private static final String TAG = "a";

    public String contactId = "";
    public String name = "";
    public String company = "";
    public String title = "";
    public List<String> phones;
    public List<String> groups;

    public Contact() {
    }

    /**
     * The phone and group lists are copied into new ArrayLists, so adding to or removing from the
     * copy's lists leaves the source unchanged. A null list stays null.
     */
    public Contact(@NonNull Contact contact) {
        this.contactId = contact.contactId;
        this.name = contact.name;
        this.company = contact.company;
        this.title = contact.title;
        if(contact.phones != null){
            this.phones = new ArrayList<>();
            this.phones.addAll(contact.phones);
        }
        if(contact.groups != null){
            this.groups = new ArrayList<>();
            this.groups.addAll(contact.groups);
        }
    }

    /**
     * Each non-empty field becomes one vCard line. Empty fields are skipped, and contactId and
     * groups are never written. Every phone gets its own TEL line typed OTHER, so two numbers
     * produce two TEL lines. A contact with every field empty yields a card with no property
     * lines.
     */
    public String toVCard() {
        BackupItem contactEntity = new VCardContact();

        // line parts: 0 = property name, 1 = type parameter, 2 = value
        if (!TextUtils.isEmpty(name)) {
            VCardLine line = new VCardLine();
            line.appendPart(0, "N");
            line.appendPart(2, name);
            contactEntity.setContact(line);
        }
        if (!TextUtils.isEmpty(company)) {
            VCardLine line = new VCardLine();
            line.appendPart(0, "ORG");
            line.appendPart(1, "X-COMPANY");
            line.appendPart(2, company);
            contactEntity.setContact(line);
        }

        if (!TextUtils.isEmpty(title)) {
            VCardLine line = new VCardLine();
            line.appendPart(0, "TITLE");
            line.appendPart(2, title);
            contactEntity.setContact(line);
        }

        if (!CollectionUtils.isCollectionEmpty(phones)) {
            for (int i = 0; i < phones.size(); i++) {
                VCardLine line = new VCardLine();
                line.appendPart(0, "TEL");
                line.appendPart(1, "OTHER");
                line.appendPart(2, phones.get(i));
                contactEntity.setContact(line);
            }
        }


        VCardCodec codec = VCardCodec.getVCard(1);
        // The composed bytes are turned into a String with the platform default charset.
        return new String(codec.composeVcard(contactEntity));
    }

}
