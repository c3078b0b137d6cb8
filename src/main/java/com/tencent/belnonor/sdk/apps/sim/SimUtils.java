package com.tencent.belnonor.sdk.apps.sim;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.qqpim.sdk.adaptive.core.AdaptiveCore;
import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.model.VcardProperty;
import com.tencent.qqpim.sdk.model.contact.ContactData;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SimUtils {
    /**
     * Number column used by both readers. It starts as "number" and is replaced by querySimCursor
     * when the SIM cursor has the adapter's number column.
     */
    public static String numberColumn = "number";

    /**
     * A null list gives an empty result, and each entry becomes one item. An entry whose name and
     * number are both null yields a null element, because buildContact returns null for it.
     */
    public static List<SyncItem> toContactList(List<ContactEntry> list) {
        List<SyncItem> ret = new ArrayList<SyncItem>();
        if (list != null) {
            for (ContactEntry item : list) {
                ret.add(buildContact(item.getName(), item.getNumber()));
            }
        }
        return ret;
    }

    public static List<ContactEntry> readSimContacts() {
        List<ContactEntry> ret = new ArrayList<ContactEntry>();
        Cursor c = querySimCursor();
        // Without a SIM cursor the method returns null, and the ICC sources are not queried at
        // all.
        if (c == null) {
            return null;
        }
        try {
        // The name column comes from the adapter, while the number column is the static
        // numberColumn that querySimCursor has just set.
        int nameIndex = c.getColumnIndex(AdaptiveCore.getInstance(ContextHolder.context).getUtilsDao().getNameColumn());
        int numberIndex = c.getColumnIndex(numberColumn);
        while (c.moveToNext()) {
            String name = c.getString(nameIndex);
            String number = c.getString(numberIndex);
            // Null cells become empty strings before normalization, so the adapter's normalize
            // methods never receive null.
            if (name == null) {
                name = "";
            }
            if (number == null) {
                number = "";
            }
            name = AdaptiveCore.getInstance(ContextHolder.context).getUtilsDao().normalizeName(name);
            number = AdaptiveCore.getInstance(ContextHolder.context).getUtilsDao().normalizeNumber(number);
            // A row is dropped only when both values are blank after normalization; a row with
            // just a name or just a number is kept.
            if (StringUtil.isBlank(name) && StringUtil.isBlank(number)) {
                continue;
            }
            ContactEntry entry = new ContactEntry();
            entry.setName(name);
            entry.setNumber(number);
            ret.add(entry);
        }
        } finally {
            // Closed even when reading throws, and before the ICC query opens another cursor.
            c.close();
        }

        // read icc
        List<ContactEntry> icclist = readIccContacts();
        if (icclist != null) {
            ret.addAll(icclist);
        }
        return ret;
    }

    /**
     * Same row handling as the SIM reader, but the name column is the literal "name". Returns null
     * when no ICC URI yields a cursor.
     */
    public static List<ContactEntry> readIccContacts() {
        List<ContactEntry> ret = new ArrayList<ContactEntry>();
        Cursor c = queryIccCursor();
        if (c == null) {
            return null;
        }
        try {
        int nameIndex = c.getColumnIndex("name");
        int numberIndex = c.getColumnIndex(numberColumn);
        while (c.moveToNext()) {
            String name = c.getString(nameIndex);
            String number = c.getString(numberIndex);
            if (name == null) {
                name = "";
            }
            if (number == null) {
                number = "";
            }
            name = AdaptiveCore.getInstance(ContextHolder.context).getUtilsDao().normalizeName(name);
            number = AdaptiveCore.getInstance(ContextHolder.context).getUtilsDao().normalizeNumber(number);
            if (StringUtil.isBlank(name) && StringUtil.isBlank(number)) {
                continue;
            }
            ContactEntry entry = new ContactEntry();
            entry.setName(name);
            entry.setNumber(number);
            ret.add(entry);
        }
        } finally {
            c.close();
        }
        return ret;
    }

    private static Cursor queryIccCursor() {
        ContentResolver resolver = ContextHolder.context.getContentResolver();
        String orderBy = "name COLLATE LOCALIZED ASC";
        String[] iccUri = new String[] { "content://icc2/adn",
                "content://icc/adn2",
                "content://icc/subsim/phonebook" };
        Cursor c = null;
        // URIs are tried in order and the first non-null cursor wins. An exception from one URI
        // moves on to the next, and if all three fail the result is null.
        for (int i = 0; i < iccUri.length; i++) {
            try {
                c = AdaptiveCore.getInstance(ContextHolder.context).getUtilsDao().queryIccAdn(resolver, iccUri, i, orderBy);
                if (c != null)
                    break;
            } catch (Exception e) {
                continue;
            }
        }
        return c;
    }

    private static ContactData buildContact(String name, String number) {
        // When both values are null, no contact is built. An empty string counts as absent for its
        // property, so ("", "123") produces a contact with only a TEL property.
        if (name == null && number == null) {
            return null;
        }

        ContactData ret = new ContactData();

        ArrayList<VcardProperty> indexes = new ArrayList();

        VcardProperty nameProperty = new VcardProperty();
        if (name != null && !"".equals(name)) {
            // Segment 0 holds the property name and segment 2 the value; nothing is appended at
            // index 1.
            nameProperty.appendSegment(0, "FN");
            nameProperty.appendSegment(2, name);
            indexes.add(nameProperty);
        }

        VcardProperty telProperty = new VcardProperty();
        if (number != null && !"".equals(number)) {
            telProperty.appendSegment(0, "TEL");
            telProperty.appendSegment(2, number);
            indexes.add(telProperty);
        }

        // If both strings were empty, the contact is still returned, with an empty property list.
        ret.setIndexes(indexes);

        return ret;
    }

    private static Cursor querySimCursor() {
        Cursor c = null;
        // These defaults matter only when the provider returns null; the loop below then still
        // runs over these two names.
        String[] mCursorCols = new String[] { "name", "number" };
        try {
            c = querySimProviderCursor();
            if (c != null) {
                // A cursor without column names is closed and discarded.
                mCursorCols = c.getColumnNames();
                if (mCursorCols == null) {
                    c.close();
                    return null;
                }
            }
            int mcl = mCursorCols.length;
            for (int i = 0; i < mcl; i++) {
                String a = mCursorCols[i];
                // The first column equal to the adapter's number column replaces the static
                // numberColumn. With no match, the previous value stays, even one set by an
                // earlier call.
                if (a.equals(AdaptiveCore.getInstance(ContextHolder.context).getUtilsDao().getNumberColumn())) {
                    numberColumn = a;
                    break;
                }
            }
        } catch (Exception e) {
            // Any exception, including one from the fallback query in querySimProviderCursor, is
            // logged, and whatever cursor was obtained (possibly null) is returned.
            Logger.e("SimUtils", "querySimContact() query:" + e.toString());
        }
        return c;
    };

    private static Cursor querySimProviderCursor() {
        ContentResolver resolver = ContextHolder.context.getContentResolver();
        String orderBy = "name COLLATE LOCALIZED ASC";
        Cursor c = null;
        try {
            c = AdaptiveCore.getInstance(ContextHolder.context).getUtilsDao().querySimAdn(resolver, orderBy);
            if (c == null)
                c = resolver.query(Uri.parse("content://sim/adn"), null, null, null, orderBy);
        } catch (Exception e) {
            c = resolver.query(Uri.parse("content://sim/adn"), null, null, null, orderBy);
        }
        return c;
    }

}
