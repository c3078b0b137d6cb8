package com.tencent.belnonor.sdk.model.contact;

import android.text.TextUtils;

import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.qqpim.sdk.model.VcardProperty;
import com.tencent.qqpim.sdk.model.contact.ContactData;
import com.tencent.belnonor.sdk.util.ContactUtil;
import com.tencent.qqpim.sdk.util.LanguageCompare;
import com.tencent.qqpim.sdk.util.PhoneNumberHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * ContactMerger merge two contacts together
 */
public class ContactMerger {

    // map every possible field from vcard to internal type code.
    final static HashMap<String, Byte> typeCodes = new HashMap<String, Byte>();
    static {
        // build internal type to code in advance
        typeCodes.put("N", (byte) 0);
        // These codes are also the indices into fieldsByType, the case labels in mergeFrom and
        // matchOtherFields, and the numbers in the match methods' type lists, so changing a code
        // means changing all of them.
        typeCodes.put("TEL", (byte) 1);
        typeCodes.put("EMAIL", (byte) 2);
        typeCodes.put("PHOTO", (byte) 3);
        typeCodes.put("FN", (byte) 4);
        typeCodes.put("ADR", (byte) 5);
        typeCodes.put("ORG", (byte) 6);
        typeCodes.put("TITLE", (byte) 7);
        typeCodes.put("X-TC-IM", (byte) 8);
        typeCodes.put("NICKNAME", (byte) 9);
        typeCodes.put("NOTE", (byte) 10);
        typeCodes.put("URL", (byte) 11);
        typeCodes.put("BDAY", (byte) 12);
        typeCodes.put("X-FOCUS", (byte) 13);
        typeCodes.put("CATEGORIES", (byte) 14);
        typeCodes.put("ACCOUNTNAME", (byte) 15);
        typeCodes.put("ACCOUNTTYPE", (byte) 16);
        typeCodes.put("RINGTONE", (byte) 17);
    }

    /**
     * Properties returned by getFieldsOfType are this item's own objects, so setSegment on them
     * changes the item itself.
     */
    private final ContactData document;

    /*
     * property indices of the document, grouped by type code
     */
    protected List<Byte>[] fieldsByType = new ArrayList[24];

    /**
     * constructor
     * @param contact
     *            init a contact data from given ContactData
     */
    public ContactMerger(ContactData contact) {
        document = contact;

        // preprocess internal type codes to accelerate later cache generation
        int propertyCount = document.records.size();
        // The index is built only here. Properties appended later through appendRecords are not
        // indexed, so getFieldsOfType never returns them. Positions are stored as byte, and
        // getFieldsOfType drops any that fall outside 0..size-1.
        for (int i = 0; i < propertyCount; i++) {
            byte type = typeOf(document.records.get(i).getSegment(0));
            // Unknown names map to -1 and are skipped. Known codes run from 0 to 17, inside the 24
            // slots.
            if (type < 0 || type >= fieldsByType.length) {
                continue;
            }
            if (fieldsByType[type] == null) {
                fieldsByType[type] = new ArrayList<Byte>();
            }
            fieldsByType[type].add((byte)i);
        }
    }

    /**
     * type code of a vcard field name such as TEL
     * 
     * @param field
     *            raw field
     * @return type code, -1 if unknown
     */
    private byte typeOf(String field) {
        return typeCodes.containsKey(field) ? typeCodes.get(field) : (byte) -1;
    }

    /**
     * get fields named
     * @param fieldName
     * @return the fields of that name, null if there are none
     */
    public List<VcardProperty> getFieldsNamed(String fieldName) {
        return getFieldsOfType(typeOf(fieldName));
    }

    /**
     * compares normalized phone numbers and e-mail addresses
     * @param other
     * @return -2 if equal, 1 or 2 if one side contains the other, 0 if mixed, -1 if different
     */
    public int matchPhoneAndEmail(ContactMerger other) {
        int result = -1;
        // compare phone numbers after removing country prefix and normalizing them
        List<VcardProperty> phone1 = getFieldsNamed("TEL");
        List<VcardProperty> phone2 = other.getFieldsNamed("TEL");
        // normalizeValues rewrites segment 2 of both contacts' TEL properties in place. After this
        // call their stored numbers stay stripped of the country prefix and normalized. The lists
        // are then compared by hasSameValue.
        int phoneResult = compareEmailLists(normalizeValues(phone1),
                normalizeValues(phone2));
        if (phoneResult == -1) {
            return result;
        }

        // make sure both have same e-mail addresses
        int emailResult = compareEmailLists(getFieldsNamed("EMAIL"),
                other.getFieldsNamed("EMAIL"));
        // A -1 from either comparison ends the match. Otherwise equal on both gives -2. A superset
        // on one side with equal or the same superset on the other gives 1 or 2. Opposite
        // supersets, for example phones 1 and e-mails 2, give 0.
        if (emailResult == -1) {
            return result;
        }

        // combine both results into -2, 0, 1 or 2
        if ((phoneResult == -2 && emailResult == -2)) {
            result = -2;
        } else if ((phoneResult == 1 && emailResult == 1)
                || (phoneResult == -2 && emailResult == 1)
                || (phoneResult == 1 && emailResult == -2)) {
            result = 1;
        } else if ((phoneResult == 2 && emailResult == 2)
                || (phoneResult == -2 && emailResult == 2)
                || (phoneResult == 2 && emailResult == -2)) {
            result = 2;
        } else {
            result = 0;
        }

        return result;
    }

    /**
     * compares phone numbers by encoded value and e-mail addresses
     * @param other
     * @return -2 if equal, 1 or 2 if one side contains the other, 0 if mixed, -1 if different
     */
    public int matchPhoneAndEmailStrict(ContactMerger other) {
        int result = -1;
        // compare phone numbers
        List<VcardProperty> phone1 = getFieldsNamed("TEL");
        List<VcardProperty> phone2 = other.getFieldsNamed("TEL");
        // Phones are compared by hasSameEncodedValue without normalizing, so unlike
        // matchPhoneAndEmail the stored numbers are left untouched.
        int phoneResult = comparePhoneListsLoose(phone1, phone2);
        if (phoneResult == -1) {
            return result;
        }

        // make sure both have same e-mail addresses
        int emailResult = compareEmailLists(getFieldsNamed("EMAIL"),
                other.getFieldsNamed("EMAIL"));
        if (emailResult == -1) {
            return result;
        }

        // combine both results into -2, 0, 1 or 2
        if ((phoneResult == -2 && emailResult == -2)) {
            result = -2;
        } else if ((phoneResult == 1 && emailResult == 1)
                || (phoneResult == -2 && emailResult == 1)
                || (phoneResult == 1 && emailResult == -2)) {
            result = 1;
        } else if ((phoneResult == 2 && emailResult == 2)
                || (phoneResult == -2 && emailResult == 2)
                || (phoneResult == 2 && emailResult == -2)) {
            result = 2;
        } else {
            result = 0;
        }

        return result;
    }

    /**
     * Each property is changed in place, and so is the document holding it. The same list is
     * returned, and null stays null.
     */
    private List<VcardProperty> normalizeValues(List<VcardProperty> phones) {
        if (phones != null) {
            for (VcardProperty p : phones) {
                p.setSegment(
                        2,
                        PhoneNumberHelper.normalizeNumber(PhoneNumberHelper
                                .stripCountryPrefix(p.getSegment(2))));
            }
        }
        return phones;
    }

    // -1 only when both lists exist and differ, -2 otherwise
    private int comparePhoneLists(List<VcardProperty> a, List<VcardProperty> b) {
        // A missing list on either side counts as a match. The result is -1 only when both exist
        // and one lacks an element of the other, judged through containsAll and
        // VcardProperty.equals.
        int result = -2;
        if ((a != null && b != null) && (a == null || b == null || !a.containsAll(b) || !b.containsAll(a))) {
            result = -1;
        }
        return result;
    }

    /**
     * a={x,y}, b={x} gives 1. a=null, b={x} gives -1. Both null gives -2. Neither containing the
     * other also gives -1.
     */
    private int compareListRelation(List<VcardProperty> a, List<VcardProperty> b) {
        int result = -1;
        if (a == null && b == null) {
            result = -2;
        } else if (a != null && b != null) {
            if (a.containsAll(b) && b.containsAll(a)) {
                result = -2;
            } else if (a.containsAll(b)) {
                result = 1;
            } else if (b.containsAll(a)) {
                result = 2;
            }
        }
        return result; 
    }

    /**
     * compares birthday, nickname, company, title, note and IM fields
     * @param other
     * @return 0 if any of them differs, -2 otherwise
     */
    public int matchNameFields(ContactMerger other) {
        int result = 0;
        // BDAY, NICKNAME, ORG, TITLE, NOTE and X-TC-IM codes. Blank values are dropped first, so a
        // field holding only empty values counts as missing, and a missing field matches anything.
        int[] checkList = { 12, 9, 6, 7, 10, 8 };
        for (int type : checkList) {
            int tmp = comparePhoneLists(
                    dropBlankValues(getFieldsOfType(type)),
                    dropBlankValues(other.getFieldsOfType(type)));
            if (tmp == -1) {
                return result;
            }
        }

        result = -2;
        return result;
    }

    /**
     * compares the categories
     * @param other
     * @return 1 if they differ, -2 otherwise
     */
    public int matchCategories(ContactMerger other) {
        int result = -2;

        {
            // CATEGORIES. A list missing on only one side counts as a difference here, unlike in
            // matchOrganizationFields.
            int type = 14;

            int tmp = compareListRelation(
                    dropBlankValues(getFieldsOfType(type)),
                    dropBlankValues(other.getFieldsOfType(type)));

            if (tmp != -2) {
                result = 1;
            }
        }

        return result;
    }

    /**
     * compares birthday, nickname, company, title and note fields
     * @param other
     * @return -1 if any of them differs, -2 otherwise
     */
    public int matchOrganizationFields(ContactMerger other) {
        int result = -1;
        // Same types as matchNameFields without X-TC-IM, but a difference returns -1 instead of 0.
        int[] optional = new int[] { 12, 9, 6, 7, 10 };
        for (int type : optional) {
            int tmp = comparePhoneLists(dropBlankValues(getFieldsOfType(type)),
                    dropBlankValues(other.getFieldsOfType(type)));
            if (tmp == -1) {
                return result;
            }
        }

        result = -2;
        return result;
    }

    /**
     * compares address, URL and IM fields
     * @param other
     * @return 1 if any of them differs, -2 otherwise
     */
    public int matchAddressFields(ContactMerger other) {
        int result = -2;

        // ADR, URL and X-TC-IM. The first relation other than equal gives 1, and that includes one
        // side missing.
        int[] optional = new int[] { 5, 11, 8 };
        for (int type : optional) {
            int tmp = compareListRelation(
                    dropBlankValues(getFieldsOfType(type)),
                    dropBlankValues(other.getFieldsOfType(type)));
            if (tmp != -2) {
                result = 1;
                break;
            }
        }

        return result;
    }

    /**
     * Removes entries with an empty segment 2 from the given list itself. Callers pass the fresh
     * lists from getFieldsOfType, so the document keeps those properties. Null entries are kept.
     * Returns null when nothing is left, so a blank-only field reads as absent.
     */
    private List<VcardProperty> dropBlankValues(List<VcardProperty> property) {
        List<VcardProperty> result = null;
        if (property != null) {
            for (int i = property.size() - 1; i >= 0; i--) {
                if (property.get(i) != null
                        && TextUtils.isEmpty(property.get(i).getSegment(2))) {
                    property.remove(i);
                }
            }
            if (property.size() != 0) {
                result = property;
            }
        }
        return result;
    }

    /**
     * returns a list of the fields of a type
     * @param type
     * @return the fields, null if there are none
     */
    private List<VcardProperty> getFieldsOfType(int type) {
        List<VcardProperty> result = null;
        if (type >= 0 && type < fieldsByType.length && fieldsByType[type] != null) {
            // A new list is built on every call, holding the document's own property objects. The
            // ArrayList casts in mergeFrom rely on this type.
            result = new ArrayList<VcardProperty>();
            for (byte fieldPos : fieldsByType[type]) {
                if (fieldPos >= 0 && fieldPos < document.records.size()) {
                    result.add(document.records.get(fieldPos));
                }
            }
        }
        return result;
    }

    private VcardProperty getFirstField(String type) {
        return document == null ? null : document.getProperty(type);
    }

    /**
     * Returns b only when a is null. For example, if this contact has no TITLE and the other has
     * one, the other's TITLE list comes back. Otherwise returns null.
     */
    private List<VcardProperty> keepIfMissing(List<VcardProperty> a,
            List<VcardProperty> b) {
        // keep b only when a is absent
        List<VcardProperty> result = null;
        if (b == null) {
            return result;
        }
        if (a != null) {
            // don't change the value
            return result;
        }
        result = b;
        return result;
    }

    /**
     * a={111}, b={111,222} gives {222}. A null a gives b itself. Returns null when b adds nothing.
     * Equality is decided by hasSameValue.
     */
    private List<VcardProperty> subtractFields(List<VcardProperty> a,
            List<VcardProperty> b) {
        // extract % b - a % , all fields in b which not appear in a
        List<VcardProperty> result = null;
        if (b == null) {
            return result;
        }
        if (a == null) {
            result = b;
            return result;
        }
        // do a real job
        List<VcardProperty> subFields = new ArrayList<VcardProperty>();
        for (VcardProperty field : b) {
            if (!hasEqualField(a, field)) {
                subFields.add(field);
            }
        }
        if (subFields.size() > 0) {
            result = subFields;
        }
        return result;
    }

    /**
     * merges a differing name of the other contact, keeping one of the names as nickname
     * @param type 0 for N, 4 for FN
     * @param a
     * @param b
     */
    private void mergeNameValue(int type, List<VcardProperty> a, List<VcardProperty> b) {
        // Only the first property of each list is compared. A missing name on either side leaves
        // this contact unchanged, and mergeFrom adds nothing else for N or FN.
        if (a == null || b == null || a.size() <= 0 || b.size() <= 0) {
            return;
        }

        // if av is ordered before bv, bv becomes the nickname,
        // otherwise av becomes the nickname and bv the name
        boolean isAFirstName = true;
        List<VcardProperty> fa = a;
        List<VcardProperty> fb = b;
        VcardProperty tmpa = fa.get(0);
        VcardProperty tmpb = fb.get(0);
        String av = ContactUtil.formatStructuredName(tmpa.getSegment(2));
        String bv = ContactUtil.formatStructuredName(tmpb.getSegment(2));
        if (av.equals(bv)) {
            return;
        }
        // When av sorts before bv, this contact keeps its name and bv goes to the nickname.
        // Otherwise av goes to the nickname and the name field takes bv.
        isAFirstName = LanguageCompare.isOrderedBefore(av, bv);

        if (isAFirstName) {
            // move b to nick name field
            VcardProperty nickProperty = getFirstField("NICKNAME");
            if (nickProperty != null) {
                // An existing NICKNAME with the same value is kept, a different one gets bv added
                // as another NICKNAME.
                if (nickProperty.getSegment(2).equals(bv)) {
                    nickProperty.setSegment(2, bv);
                } else {
                    VcardProperty currNicknameProperty = new VcardProperty();
                    currNicknameProperty.appendSegment(0, "NICKNAME");
                    currNicknameProperty.appendSegment(
                            2, bv);
                    List<VcardProperty> properties = new ArrayList<VcardProperty>();
                    properties.add(currNicknameProperty);
                    document.appendRecords((ArrayList<VcardProperty>) properties);
                }
            } else {
                VcardProperty currNicknameProperty = new VcardProperty();
                currNicknameProperty.appendSegment(0, "NICKNAME");
                currNicknameProperty.appendSegment(2, bv);
                List<VcardProperty> properties = new ArrayList<VcardProperty>();
                properties.add(currNicknameProperty);
                document.appendRecords((ArrayList<VcardProperty>) properties);

            }
        } else {
            // move a to nick name field
            VcardProperty nickProperty = getFirstField("NICKNAME");
            if (nickProperty != null) {
                if (nickProperty.getSegment(2).equals(av)) {
                    nickProperty.setSegment(2, av);
                } else {
                    VcardProperty currNicknameProperty = new VcardProperty();
                    currNicknameProperty.appendSegment(0, "NICKNAME");
                    currNicknameProperty.appendSegment(2, av);
                    List<VcardProperty> properties = new ArrayList<VcardProperty>();
                    properties.add(currNicknameProperty);
                    document.appendRecords((ArrayList<VcardProperty>) properties);
                }
            } else {
                VcardProperty currNicknameProperty = new VcardProperty();
                currNicknameProperty.appendSegment(0, "NICKNAME");
                currNicknameProperty.appendSegment(2, av);
                List<VcardProperty> properties = new ArrayList<VcardProperty>();
                properties.add(currNicknameProperty);
                document.appendRecords((ArrayList<VcardProperty>) properties);
            }

            // Only properties indexed in the constructor are seen here.
            List<VcardProperty> tmp = getFieldsOfType(type);
            if (tmp != null && tmp.size() > 0) {
                tmp.get(0).setSegment(2, bv);                    
            } else {
                VcardProperty currNameProperty = new VcardProperty();
                if (type == 4) {
                    currNameProperty.appendSegment(0, "FN");
                } else {
                    currNameProperty.appendSegment(0, "N");
                }
                currNameProperty.appendSegment(2, bv);
                List<VcardProperty> properties = new ArrayList<VcardProperty>();
                properties.add(currNameProperty);
                document.appendRecords((ArrayList<VcardProperty>) properties);
            }
        }
    }

    private HashMap<String, Boolean> splitValueSet(List<VcardProperty> a) {
        // split fields into a set of attribute values
        HashMap<String, Boolean> values = new HashMap<String, Boolean>();
        if (a == null) {
            return values;
        }
        for (VcardProperty field : a) {
            String value = field.getSegment(2);
            if (value != null) {
                // Splits on every comma with no trimming, so "a, b" yields "a" and " b" as
                // distinct values.
                for (String item : value.split(",")) {
                    values.put(item, true);
                }
            }
        }
        return values;
    }

    private List<String> splitValueList(List<VcardProperty> a) {
        // split fields into a list of attribute values
        List<String> values = new ArrayList<String>();
        if (a == null) {
            return values;
        }
        for (VcardProperty field : a) {
            String value = field.getSegment(2);
            if (value != null) {
                for (String item : value.split(",")) {
                    values.add(item);
                }
            }
        }
        return values;
    }

    private List<VcardProperty> mergeCategories(List<VcardProperty> a,
            List<VcardProperty> b) {
        if (b == null) {
            return null;
        }
        if (a == null) {
            return b;
        }
        HashMap<String, Boolean> values = splitValueSet(a);
        List<String> valueList = splitValueList(b);
        // a "Family,Work" and b "Work,Friends" give one new CATEGORIES property "Friends". Repeats
        // within b are kept. Returns null when b adds nothing.
        String satisfies = "";
        for (String value : valueList) {
            if (!values.containsKey(value)) {
                satisfies = satisfies + "," + value;
            }
        }
        if (satisfies.length() == 0) {
            return null;
        }
        // Drops the leading comma left by the first append.
        satisfies = satisfies.substring(1);
        VcardProperty cp = new VcardProperty();
        cp.appendSegment(0, "CATEGORIES");
        cp.appendSegment(2, satisfies);
        b = new ArrayList<VcardProperty>();
        b.add(cp);
        return b;
    }

    /**
     * returns the merged result
     * @return the document
     */
    public SyncItem getDocument() {
        return document;
    }

    /**
     * merge others in to this document
     * @param others
     * @return this merger
     */
    public ContactMerger mergeFrom(ContactMerger others) {
        // Codes 0..17 come from typeCodes. Codes 13, 15, 16 and 17 have no case and are never
        // merged. a comes from the constructor's index, so a NICKNAME appended while handling 0 or
        // 4 is not seen when type 9 runs.
        for (int type = 0; type < 18; ++type) {
            List<VcardProperty> a = getFieldsOfType(type);
            List<VcardProperty> b = others.getFieldsOfType(type);
            List<VcardProperty> tmp = null;
            switch (type) {
            case 0:
            case 4:
                mergeNameValue(type, a, b);
                break;
            case 1:
            case 2:
            case 5:
            case 8:
            case 11:
                // if field a not contain field b, then add field b
                tmp = subtractFields(a, b);
                if (tmp != null) {
                    document.appendRecords((ArrayList<VcardProperty>)tmp);
                }
                break;
            // alternative one field
            case 3:
            case 9:
            case 6:
            case 7:
            case 12:
            case 10:
                // only when a field not exist
                tmp = keepIfMissing(a, b);
                if (tmp != null) {
                    document.appendRecords((ArrayList<VcardProperty>)tmp);
                }
                break;
            // custom proccess
            case 14:
                if ((tmp = mergeCategories(a, b)) != null) {
                    document.appendRecords((ArrayList<VcardProperty>)tmp);
                }
                break;
            }
        }

        return this;
    }

    /**
     * Returns -2 when equal or both missing, 1 when a holds all of b, 2 when b holds all of a, and
     * -1 otherwise. A missing list holds nothing, so a=null, b={x} gives 2. Comparison uses
     * hasSameValue.
     */
    private int compareEmailLists(List<VcardProperty> a, List<VcardProperty> b) {
        int result = -2;
        if (a == null && b == null) {
            // do nothing
        } else {
            boolean aContain = containsAllFields(a, b);
            boolean bContain = containsAllFields(b, a);
            if (!aContain || !bContain) {
                result = aContain ? 1 : (bContain ? 2 : -1);
            }
        }
        return result;
    }

    /**
     * Same contract as compareEmailLists, compared by hasSameEncodedValue.
     */
    private int comparePhoneListsLoose(List<VcardProperty> a, List<VcardProperty> b) {
        int result = -2;
        if (a == null && b == null) {
            // do nothing
        } else {
            boolean aContain = containsAllValues(a, b);
            boolean bContain = containsAllValues(b, a);
            if (!aContain || !bContain) {
                result = aContain ? 1 : (bContain ? 2 : -1);
            }
        }
        return result;
    }

    /**
     * Determine whether a contains all fields in b
     */
    private boolean containsAllFields(List<VcardProperty> a, List<VcardProperty> b) {
        // A null b is contained in anything, even a null a.
        boolean result = true;
        if (b == null) {
            return result;
        }
        if (a == null) {
            result = false;
            return result;
        }
        for (VcardProperty prop : b) {
            if (!hasEqualField(a, prop)) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Determine whether a contains all fields in b
     */
    private boolean containsAllValues(List<VcardProperty> a, List<VcardProperty> b) {
        boolean result = true;
        if (b == null) {
            return result;
        }
        if (a == null) {
            result = false;
            return result;
        }
        for (VcardProperty prop : b) {
            if (!hasSimilarField(a, prop)) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Determine whether fields contains a field whose value equals to value
     */
    private boolean hasEqualField(List<VcardProperty> a, VcardProperty prop) {
        boolean result = false;
        for (VcardProperty p : a) {
            if (p.hasSameValue(prop)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Determine whether fields contain similar field prop
     */
    private boolean hasSimilarField(List<VcardProperty> a, VcardProperty prop) {
        boolean result = false;
        for (VcardProperty p : a) {
            if (p.hasSameEncodedValue(prop)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * whether the contact has neither names nor phone numbers nor e-mail addresses
     * @return true if all of them are missing
     */
    public boolean isEmpty() {
        // FN, N, EMAIL and TEL.
        return getFieldsOfType(4) == null
                && getFieldsOfType(0) == null
                && getFieldsOfType(2) == null
                && getFieldsOfType(1) == null;
    }
    
    /**
     * 
     * The other fields include nickname, company, position, birthday, address, im, url and memo.
     * 
     * 
     * @param target
     * @return -2 if this contact is empty and all other fields are equal, -1 otherwise
     */
    public int matchOtherFields(ContactMerger target) {
        int result = -1;
        
        // Only a contact without names, phones and e-mails can match on the other fields.
        boolean isEmpty = isEmpty();
        
        if (!isEmpty) {
            return result;
        }
        
        for (int type = 0; type < 18; ++type) {
            List<VcardProperty> a = getFieldsOfType(type);
            List<VcardProperty> b = target.getFieldsOfType(type);
            switch (type) {
            case 0:
            case 4:
            case 1:
            case 2:
                // do nothing
                break;
            case 5:
            case 9:
            case 6:
            case 7:
            case 12:
            case 10:
            case 8:
            case 11:
                // Exact two-way match with no blank-value dropping, and both missing counts as
                // equal. Types 13 and 15-17 are ignored. 3 and 14 are reached by fall-through and
                // skipped.
                boolean isContainSource = containsAllFields(a, b);
                boolean isContainTarget = containsAllFields(b, a);
                if (!isContainSource || !isContainTarget) {
                    return result;
                }
            // alternative one field
            case 3:
                
            // custom proccess
            case 14:
                break;
            }
        }
        
        result = -2;
        return result;
    }
}
