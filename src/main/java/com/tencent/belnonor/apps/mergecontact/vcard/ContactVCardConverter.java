/*
 * Turns a Contact into a ContactData record, returned as a SyncItem, by adding one VcardProperty
 * per field: FN, TEL, EMAIL, ADR, ORG, TITLE, X-TC-IM, NICKNAME, NOTE, URL and BDAY, in that
 * order. toVCard calls a chain of private add helpers. Each helper writes into the same
 * ContactData and has its own try/catch, so a failure while reading or encoding one field is
 * logged and that field is skipped, while the other helpers still run. Contact fields that no
 * helper reads are not carried into the result.
 */
package com.tencent.belnonor.apps.mergecontact.vcard;

import com.tencent.belnonor.apps.mergecontact.model.Contact;
import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.qqpim.sdk.model.VcardProperty;
import com.tencent.qqpim.sdk.model.contact.ContactData;
import com.tencent.qqpim.sdk.stat.ErrorLogDelegate;
import com.tencent.wscl.wslib.platform.Logger;

public class ContactVCardConverter {

    /**
     * Returns null for a null contact. Otherwise it returns the record even after helpers have
     * failed, because each helper catches its own Throwable, so the record may hold only some of
     * the fields.
     */
    public static SyncItem toVCard(Contact contact) {
        if (null == contact) {
            return null;
        }
        ContactData contactData = new ContactData();

        // The order of these calls is the order in which properties are added to the record.
        addName(contact, contactData);
        addPhones(contact, contactData);
        addEmails(contact, contactData);
        addAddresses(contact, contactData);
        addOrganization(contact, contactData);
        addTitle(contact, contactData);
        addInstantMessages(contact, contactData);
        addNickname(contact, contactData);
        addNote(contact, contactData);
        addUrls(contact, contactData);
        addBirthday(contact, contactData);
        return contactData;
    }

    private static void addName(Contact contact, ContactData contactData) {
        try {
            // Segment 0 holds the vCard property name and segment 2 holds the value; single-valued
            // fields like this one set no segment 1.
            VcardProperty name = new VcardProperty();
            name.appendSegment(0, "FN");
            name.appendSegment(2, contact.getDisplayName());
            // The display name is not checked for null or empty before the property is added, so
            // what such a value produces depends on VcardProperty.
            contactData.addProperty(name);
        } catch (Throwable e) {
            Logger.e("MergeUtil", e.getMessage());
            ErrorLogDelegate.logMessage("getDisplayName Throwable " + e.getMessage());
        }
    }

    /**
     * Writes one TEL property per phone, so a contact with two numbers yields two TEL properties.
     * Each has segment 0 set to TEL, segment 2 to the number text and segment 1 to the label id.
     */
    private static void addPhones(Contact contact, ContactData contactData) {
        try {
            // If getPhones returns null, the for-each throws NullPointerException; the catch logs
            // it and no TEL is added. If an exception occurs part-way through the list, the phones
            // already added stay in the record.
            for (LabeledValue labeledValue : contact.getPhones()) {
                VcardProperty phoneProperty = new VcardProperty();
                phoneProperty.appendSegment(0, "TEL");
                phoneProperty.appendSegment(2, labeledValue.text);
                phoneProperty.appendSegment(1, labeledValue.id);
                contactData.addProperty(phoneProperty);
            }
        } catch (Throwable e) {
            Logger.e("MergeUtil", e.getMessage());
            ErrorLogDelegate.logMessage("getPhone Throwable " + e.getMessage());
        }
    }

    /**
     * Uses the same per-item layout as addPhones, with EMAIL as the property name; a null list or
     * a failing item behaves as it does for phones.
     */
    private static void addEmails(Contact contact, ContactData contactData) {
        try {

            for (LabeledValue labeledValue : contact.getEmails()) {
                VcardProperty emailProperty = new VcardProperty();
                emailProperty.appendSegment(0, "EMAIL");
                emailProperty.appendSegment(2, labeledValue.text);
                emailProperty.appendSegment(1, labeledValue.id);
                contactData.addProperty(emailProperty);
            }
        } catch (Throwable e) {
            Logger.e("MergeUtil", e.getMessage());
            ErrorLogDelegate.logMessage("getEmail Throwable " + e.getMessage());
        }
    }

    /**
     * Each address is written as a single ADR value taken whole from its text, with no splitting
     * into components here.
     */
    private static void addAddresses(Contact contact, ContactData contactData) {
        try {
            for (LabeledValue labeledValue : contact.getAddresses()) {
                VcardProperty addressProperty = new VcardProperty();
                addressProperty.appendSegment(0, "ADR");
                addressProperty.appendSegment(2, labeledValue.text);
                addressProperty.appendSegment(1, labeledValue.id);
                contactData.addProperty(addressProperty);
            }

        } catch (Throwable e) {
            Logger.e("MergeUtil", e.getMessage());
            ErrorLogDelegate.logMessage("getAddress Throwable " + e.getMessage());
        }
    }

    /**
     * Only getOrganization goes into ORG; the contact's department is not written by this
     * converter.
     */
    private static void addOrganization(Contact contact, ContactData contactData) {
        try {
            VcardProperty organizationProperty = new VcardProperty();
            organizationProperty.appendSegment(0, "ORG");
            organizationProperty.appendSegment(2, contact.getOrganization());
            contactData.addProperty(organizationProperty);

        } catch (Throwable e) {
            Logger.e("MergeUtil", e.getMessage());
            ErrorLogDelegate.logMessage("getOrg Throwable " + e.getMessage());
        }
    }

    private static void addTitle(Contact contact, ContactData contactData) {
        try {

            // Built from getTitle as a single value with no null check, so the TITLE property is
            // added whatever the getter returns, unless VcardProperty throws.
            VcardProperty titleProperty = new VcardProperty();
            titleProperty.appendSegment(0, "TITLE");
            titleProperty.appendSegment(2, contact.getTitle());
            contactData.addProperty(titleProperty);
        } catch (Throwable e) {
            Logger.e("MergeUtil", e.getMessage());
            ErrorLogDelegate.logMessage("getOrg Throwable " + e.getMessage());
        }
    }

    /**
     * Instant-message entries use the custom X-TC-IM property name, with the same text/label
     * layout as TEL.
     */
    private static void addInstantMessages(Contact contact, ContactData contactData) {
        try {
            for (LabeledValue labeledValue : contact.getInstantMessages()) {
                VcardProperty imProperty = new VcardProperty();
                imProperty.appendSegment(0, "X-TC-IM");
                imProperty.appendSegment(2, labeledValue.text);
                imProperty.appendSegment(1, labeledValue.id);
                contactData.addProperty(imProperty);
            }
        } catch (Throwable e) {
            Logger.e("MergeUtil", e.getMessage());
            ErrorLogDelegate.logMessage("getIM Throwable " + e.getMessage());

        }
    }

    /**
     * The variable name aside, this writes a NICKNAME property holding the single getNickname
     * value.
     */
    private static void addNickname(Contact contact, ContactData contactData) {
        try {
            VcardProperty imProperty = new VcardProperty();
            imProperty.appendSegment(0, "NICKNAME");
            imProperty.appendSegment(2, contact.getNickname());
            contactData.addProperty(imProperty);

        } catch (Throwable e) {
            Logger.e("MergeUtil", e.getMessage());
            ErrorLogDelegate.logMessage("getNickName Throwable " + e.getMessage());

        }
    }

    private static void addNote(Contact contact, ContactData contactData) {
        try {
            // The note is passed through whole as one NOTE value; line breaks or other content are
            // not handled here.
            VcardProperty noteProperty = new VcardProperty();
            noteProperty.appendSegment(0, "NOTE");
            noteProperty.appendSegment(2, contact.getNote());
            contactData.addProperty(noteProperty);

        } catch (Throwable e) {
            Logger.e("MergeUtil", e.getMessage());
            ErrorLogDelegate.logMessage("getNickName Throwable " + e.getMessage());

        }
    }

    /**
     * Each URL becomes its own URL property, with its text as the value and its id as the label,
     * as for phones.
     */
    private static void addUrls(Contact contact, ContactData contactData) {
        try {
            for (LabeledValue labeledValue : contact.getUrls()) {
                VcardProperty urlProperty = new VcardProperty();
                urlProperty.appendSegment(0, "URL");
                urlProperty.appendSegment(2, labeledValue.text);
                urlProperty.appendSegment(1, labeledValue.id);
                contactData.addProperty(urlProperty);
            }

        } catch (Throwable e) {
            Logger.e("MergeUtil", e.getMessage());
            ErrorLogDelegate.logMessage("getNickName Throwable " + e.getMessage());

        }
    }

    /**
     * The birthday string is passed through as the BDAY value with no date parsing or format
     * check, so whatever format the contact holds is carried into the record.
     */
    private static void addBirthday(Contact contact, ContactData contactData) {
        try {
            VcardProperty birthdayProperty = new VcardProperty();
            birthdayProperty.appendSegment(0, "BDAY");
            birthdayProperty.appendSegment(2, contact.getBirthday());
            contactData.addProperty(birthdayProperty);

        } catch (Throwable e) {
            Logger.e("MergeUtil", e.getMessage());
            ErrorLogDelegate.logMessage("getNickName Throwable " + e.getMessage());

        }
    }
}
