/*
 * Indexes the lines of one vCard-style contact by tag, then compares or merges it with another
 * such index. The constructor maps each line's part 0 through indexMap to a slot in recordIndex,
 * which holds line positions. getRecordByTagIndex turns a slot back into the contact's own
 * VCardLine objects. The compare methods classify how two contacts relate using OPERATE_* codes,
 * and merge appends the other contact's missing lines to this contact's entity. The lists passed
 * between the helpers hold the live records, so changing a line's parts changes the contact
 * itself.
 */
package com.tencent.transfer.services.dataprovider.dao.object;

import android.text.TextUtils;

import app.transfer.BackupItem;
import app.util5.PhoneNumberNormalizer;
import com.tencent.belnonor.dao.object.VCardEntity;
import com.tencent.belnonor.dao.object.VCardLine;
import com.tencent.wscl.wslib.platform.StringUtil;
import com.tencent.wscl.common.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SysContactPack
{
  /**
   * The compare methods return these codes as literal numbers, so changing a value here does not
   * change what they return.
   */
  public static final int OPERATE_ADD = -1;
  public static final int OPERATE_CONTAIN = 1;
  public static final int OPERATE_CONTAINED = 2;
  public static final int OPERATE_NONE = -2;
  public static final int OPERATE_UPDATE = 0;
  protected static final byte RECORD_INDEX_ACCOUNTNAME = 15;
  protected static final byte RECORD_INDEX_ACCOUNTTYPE = 16;
  protected static final byte RECORD_INDEX_ADR = 5;
  protected static final byte RECORD_INDEX_BDAY = 12;
  protected static final byte RECORD_INDEX_CATEGORIES = 14;
  protected static final byte RECORD_INDEX_EMAIL = 2;
  protected static final byte RECORD_INDEX_FN = 4;
  protected static final byte RECORD_INDEX_IM = 18;
  protected static final byte RECORD_INDEX_N = 0;
  protected static final byte RECORD_INDEX_NICKNAME = 9;
  protected static final byte RECORD_INDEX_NOTE = 10;
  protected static final byte RECORD_INDEX_ORG = 6;
  protected static final byte RECORD_INDEX_PHOTO = 3;
  protected static final byte RECORD_INDEX_RINGTONE = 17;
  protected static final byte RECORD_INDEX_TEL = 1;
  protected static final byte RECORD_INDEX_TITLE = 7;
  protected static final byte RECORD_INDEX_URL = 11;
  protected static final byte RECORD_INDEX_X_FOCUS = 13;
  protected static final byte RECORD_INDEX_X_TC_IM = 8;
  /**
   * Maps a line's tag name to its slot in recordIndex; lines with tags not listed here are never
   * indexed.
   */
  protected static final HashMap indexMap = new HashMap();
  private VCardEntity contact;
  /**
   * One slot per tag index, each a list of Byte positions into contact.records, or null when the
   * contact has no line with that tag. Only slots 0 to 17 can be filled, since indexMap holds no
   * higher index.
   */
  protected List[] recordIndex = new ArrayList[24];

  static
  {
    indexMap.put("N", Byte.valueOf((byte) 0));
    indexMap.put("TEL", Byte.valueOf((byte) 1));
    indexMap.put("EMAIL", Byte.valueOf((byte) 2));
    indexMap.put("PHOTO", Byte.valueOf((byte) 3));
    indexMap.put("FN", Byte.valueOf((byte) 4));
    indexMap.put("ADR", Byte.valueOf((byte) 5));
    indexMap.put("ORG", Byte.valueOf((byte) 6));
    indexMap.put("TITLE", Byte.valueOf((byte) 7));
    indexMap.put("X-TC-IM", Byte.valueOf((byte) 8));
    indexMap.put("NICKNAME", Byte.valueOf((byte) 9));
    indexMap.put("NOTE", Byte.valueOf((byte) 10));
    indexMap.put("URL", Byte.valueOf((byte) 11));
    indexMap.put("BDAY", Byte.valueOf((byte) 12));
    indexMap.put("X-FOCUS", Byte.valueOf((byte) 13));
    indexMap.put("CATEGORIES", Byte.valueOf((byte) 14));
    indexMap.put("ACCOUNTNAME", Byte.valueOf((byte) 15));
    indexMap.put("ACCOUNTTYPE", Byte.valueOf((byte) 16));
    indexMap.put("RINGTONE", Byte.valueOf((byte) 17));
  }

  /**
   * A line with an unknown tag gets index -1 and is skipped. A slot's list is created only on the
   * first matching line, so a tag with no lines leaves its slot null rather than empty.
   */
  public SysContactPack(VCardEntity paramContactRecord)
  {
    this.contact = paramContactRecord;
    for (int i = 0; i < this.contact.records.size(); i++) {
      byte b = getTagIndex(((VCardLine) this.contact.records.get(i)).getPart(0));
      if ((b >= 0) && (b < this.recordIndex.length)) {
        if (this.recordIndex[b] == null)
          this.recordIndex[b] = new ArrayList();
        this.recordIndex[b].add(Byte.valueOf((byte) i));
      }
    }
  }

  /**
   * Returns -2 when both lists are null or each covers the other, 1 when only the first covers the
   * second, 2 when only the second covers the first, and -1 otherwise. A null list counts as
   * covered by anything, so a non-null first list with a null second list gives 1.
   */
  private int checkRecordRelationship(List paramList1, List paramList2) {
    int i = 2;
    int j = -2;
    if ((paramList1 == null) && (paramList2 == null)) {
      return j;
    }
    boolean bool1 = isListContainList(paramList1, paramList2);
    boolean bool2 = isListContainList(paramList2, paramList1);
    if (bool1 && bool2)
      return j;
    int k = -1;
    if (bool1)
      k = 1;
    else if (bool2)
      k = i;
    return k;
  }

  /**
   * Compares only the first line of each list, using part 2 with spaces removed and
   * StringUtil.normalize applied. It returns -2 when both sides are empty or the names match, and
   * -1 when they differ or only one side has a name; for example, "Ann Lee" against "AnnLee" gives
   * -2.
   */
  private int compareName(List<VCardLine> firstContact, List<VCardLine> secondContact)
  {
    int i = OPERATE_NONE;
    if (((firstContact == null) || (firstContact.size() == 0)) && ((secondContact == null) || (secondContact.size() == 0)))
    {
      return i;
    }
    if ((firstContact != null) && (firstContact.size() != 0) && (secondContact != null) && (secondContact.size() != 0))
    {
      String firstContactName = firstContact.get(0).getPart(2);
      String secondContactName = secondContact.get(0).getPart(2);
      String str1 = firstContactName.replace(" ", "");
      String str2 = secondContactName.replace(" ", "");
      if (StringUtil.normalize(str1).equals(StringUtil.normalize(str2))) {
        i = OPERATE_NONE;
      } else {
        i = OPERATE_ADD;
      }
    }
    else {
      i = OPERATE_ADD;
    }
    return i;
  }

  /**
   * Needs containsAll to hold both ways, so order and duplicates are ignored. One null list and
   * one non-null list give -1.
   */
  private int compareOnlyOneValueRecord(List paramList1, List paramList2) {
    int i = -1;
    if ((paramList1 == null) && (paramList2 == null))
      i = -2;
    else if ((paramList1 != null) && (paramList2 != null) && paramList1.containsAll(paramList2) && paramList2.containsAll(paramList1))
      i = -2;
    return i;
  }

  /**
   * Checks BDAY, NICKNAME, ORG, TITLE, NOTE and X-TC-IM in turn, after dropping lines with an
   * empty part 2. It returns 0 at the first tag whose lines differ and -2 when all of them match.
   */
  public int compareOnlyOneValueRecords(SysContactPack paramSysContactPack) {
    int i = 0;
    int[] arrayOfInt = { 12, 9, 6, 7, 10, 8 };
    for (int j = 0; j < arrayOfInt.length; j++) {
      int k = arrayOfInt[j];
      List localList1 = getRecordByTagIndex(k);
      List localList2 = paramSysContactPack.getRecordByTagIndex(k);
      if (compareOnlyOneValueRecord(filterNullRecord(localList1), filterNullRecord(localList2)) == -1)
        return i;
    }
    return -2;
  }

  /**
   * Removes in place every non-null line whose part 2 is empty, working from the end so the
   * remaining indices stay valid. It returns null if nothing is left, so a tag whose lines are all
   * empty compares like a missing tag. The lists passed in are fresh lists from
   * getRecordByTagIndex, so contact.records keeps those lines.
   */
  private List filterNullRecord(List paramList) {
    List localList = null;
    if (paramList == null)
      return localList;
    int i = -1 + paramList.size();
    while (true) {
      if (i < 0) {
        if (paramList.size() != 0)
          break;
        return null;
      }
      if ((paramList.get(i) != null) && (TextUtils.isEmpty(((VCardLine) paramList.get(i)).getPart(2))))
        paramList.remove(i);
      i--;
    }
    return paramList;
  }

  /**
   * True when every line of the second list has a same-value line in the first. A null second list
   * is contained in anything, including null, while a null first list contains only null.
   */
  private boolean isListContainList(List paramList1, List paramList2) {
    if (paramList2 == null)
      return true;
    if (paramList1 == null)
      return false;
    Object localObject = paramList2.iterator();
    do {
      if (!((Iterator) localObject).hasNext())
        return true;
    } while (isListContainRecord(paramList1, (VCardLine) ((Iterator) localObject).next()));
    return false;
  }

  private boolean isListContainRecord(List paramList, VCardLine paramCallLogEntry) {
    Iterator localIterator = paramList.iterator();
    while (localIterator.hasNext())
      if (((VCardLine) localIterator.next()).hasSameValue(paramCallLogEntry))
        return true;
    return false;
  }

  /**
   * Two maps match when both are null or their key sets are equal, checked one way and then the
   * other; the values are ignored.
   */
  private boolean isSameGroupMap(HashMap paramHashMap1, HashMap paramHashMap2) {
    if ((paramHashMap1 == null) && (paramHashMap2 == null))
      return true;
    if ((paramHashMap1 == null) || (paramHashMap2 == null))
      return false;
    Object localObject = paramHashMap1.keySet().iterator();
    do {
      if (!((Iterator) localObject).hasNext()) {
        Iterator localIterator = paramHashMap2.keySet().iterator();
        while (true) {
          if (!localIterator.hasNext())
            return true;
          if (!paramHashMap1.containsKey((String) localIterator.next()))
            return false;
        }
      }
    } while (paramHashMap2.containsKey((String) ((Iterator) localObject).next()));
    return false;
  }

  /**
   * Applies only when this contact has no FN, N, EMAIL or TEL line, and returns -1 otherwise. It
   * then needs slots 5 to 12 (ADR through BDAY) to cover each other both ways and the CATEGORIES
   * names to form the same set. It returns -1 at the first mismatch and -2 when everything agrees;
   * the other tags are not compared.
   */
  public int compareEmptyContact(SysContactPack paramSysContactPack) {
    int i = -1;
    if (!isEmptyContact())
      return i;
    int j = 0;
    while (j < 18) {
      List localList1 = getRecordByTagIndex(j);
      List localList2 = paramSysContactPack.getRecordByTagIndex(j);
      switch (j) {
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
          if (!isListContainList(localList1, localList2) || !isListContainList(localList2, localList1))
            return i;
          break;
        case 14:
          if (!isSameGroupMap(convertGroupToMap(localList1), convertGroupToMap(localList2)))
            return i;
          break;
        default:
          break;
      }
      j++;
    }
    return -2;
  }

  /**
   * Relates the TEL lines and then the EMAIL lines with checkRecordRelationship and joins the two
   * results. It gives -1 if either field differs and -2 if both match. It gives 1 or 2 when one
   * side covers the other and the second field agrees or points the same way, and 0 when phone and
   * email point in opposite directions.
   */
  public int compareImportantRecord(SysContactPack paramSysContactPack) {
    int j = -1;
    List localList1 = getRecordByTag("TEL");
    List localList2 = paramSysContactPack.getRecordByTag("TEL");
    List numbers1 = getNumbers(localList1);
    List numbers2 = getNumbers(localList2);
    // formatNumber rewrites part 2 of both contacts' own TEL lines, so the original numbers are
    // saved first and written back right after the comparison; without the restore, both contacts
    // would keep the normalized numbers.
    int k = checkRecordRelationship(formatNumber(localList1), formatNumber(localList2));
    restoreNumbers(localList1, numbers1);
    restoreNumbers(localList2, numbers2);
    if (k == j)
      return j;
    int m = checkRecordRelationship(getRecordByTag("EMAIL"), paramSysContactPack.getRecordByTag("EMAIL"));
    if (m == j)
      return j;
    // combine the phone and email relationships into one result
    if ((k == -2) && (m == -2))
      return -2;
    if (((k == 1) && (m == 1)) || ((k == -2) && (m == 1)) || ((k == 1) && (m == -2)))
      return 1;
    if (((k == 2) && (m == 2)) || ((k == -2) && (m == 2)) || ((k == 2) && (m == -2)))
      return 2;
    return 0;
  }

  /**
   * Copies part 2 of each line in list order, so restoreNumbers can put each value back at the
   * same position.
   */
  private List getNumbers(List paramList) {
    ArrayList localArrayList = new ArrayList();
    if (paramList != null)
      for (int i = 0; i < paramList.size(); i++)
        localArrayList.add(((VCardLine) paramList.get(i)).getPart(2));
    return localArrayList;
  }

  /**
   * Relies on numbers having come from this same list through getNumbers, so that sizes and order
   * line up.
   */
  private void restoreNumbers(List paramList, List numbers) {
    if (paramList != null)
      for (int i = 0; i < paramList.size(); i++)
        ((VCardLine) paramList.get(i)).setPart(2, (String) numbers.get(i));
  }

  /**
   * Strips prefixes from each line's part 2 and normalizes it in place, returning the same list
   * object.
   */
  private List formatNumber(List paramList) {
    if (paramList != null) {
      Iterator localIterator = paramList.iterator();
      while (localIterator.hasNext()) {
        VCardLine localCallLogEntry = (VCardLine) localIterator.next();
        localCallLogEntry.setPart(2, PhoneNumberNormalizer.normalizeNumber(PhoneNumberNormalizer.stripPrefixes(localCallLogEntry.getPart(2))));
      }
    }
    return paramList;
  }

  /**
   * Returns 0 as soon as the other contact has a CATEGORIES name this one lacks, or an ADR,
   * X-TC-IM or URL line with no same-value line here. It returns -2 when this contact already
   * holds all of them.
   */
  public int compareMergeRecord(SysContactPack paramSysContactPack)
  {
    int i = 0;
    int arrayOfInt[] = new int[4];
    arrayOfInt[0] = 14;
    arrayOfInt[1] = 5;
    arrayOfInt[2] = 8;
    arrayOfInt[3] = 11;
    int j = 0;
    int k = arrayOfInt.length;
    while (true)
    {
      if (j >= k)
        return -2;
      int m = arrayOfInt[j];
      switch (m)
      {
      default:
        break;
      case 14:
        if(getGroupRecord(getRecordByTagIndex(m), paramSysContactPack.getRecordByTagIndex(m)) != null) {
          return i;
        } else {
          break;
        }
      case 5:
      case 8:
      case 11:
        if(!isListContainList(getRecordByTagIndex(m), paramSysContactPack.getRecordByTagIndex(m))) {
          return i;
        }
      }
      j++;
    }

  }

  /**
   * Splits part 2 of every line on commas into one flat list, keeping order and duplicates; a line
   * whose part 2 is null adds nothing. For example, "Family,Work" gives Family and Work.
   */
  private List convertGroupToList(List paramList)
  {
    ArrayList localArrayList = new ArrayList();
    if (paramList == null) {
      return localArrayList;
    }
    Iterator i = paramList.iterator();
    while (true){
      if (!i.hasNext()){
        return localArrayList;
      }

      VCardLine localCallLogEntry = (VCardLine) i.next();
      String str = localCallLogEntry.getPart(2);
      if (str != null) {
        String[] arrayOfString = str.split(",");
        int j = arrayOfString.length;
        for (int k = 0; ; k++) {
          if (k >= j) {
            break;
          }
          localArrayList.add(arrayOfString[k]);
        }
      }
    }
  }

  /**
   * Uses the same comma split as convertGroupToList, but puts the names into a map used as a set,
   * with every value true, so duplicate names collapse.
   */
  private HashMap convertGroupToMap(List paramList)
  {
    HashMap localHashMap = new HashMap();
    if (paramList == null) {
      return localHashMap;
    }
    Iterator i = paramList.iterator();
    while (true){
      if (!i.hasNext()){
        return localHashMap;
      }

      VCardLine localCallLogEntry = (VCardLine) i.next();
      String str = localCallLogEntry.getPart(2);
      if (str != null) {
        String[] arrayOfString = str.split(",");
        int j = arrayOfString.length;
        for (int k = 0; ; k++) {
          if (k >= j){
            break;
          }
          localHashMap.put(arrayOfString[k], Boolean.valueOf(true));
        }
      }
    }
  }

  /**
   * Returns -1 for tags absent from indexMap; getRecordByTagIndex treats -1 as no slot.
   */
  private byte getTagIndex(String paramString) {
    if (indexMap.containsKey(paramString))
      return ((Byte) indexMap.get(paramString)).byteValue();
    return -1;
  }

  /**
   * Returns null when the other side has no CATEGORIES lines, and the other side's list as it is
   * when this side has none. Otherwise it builds one new CATEGORIES line from the other side's
   * names that are missing here, or returns null when none are missing.
   */
  private List getGroupRecord(List paramList1, List paramList2) {
    List localList = null;
    if (paramList2 == null)
      return localList;
    if (paramList1 == null) {
      return paramList2;
    }
    HashMap groupMap = convertGroupToMap(paramList1);
    List groups = convertGroupToList(paramList2);
    // Each missing name is added with a leading comma, which substring(1) drops below. For
    // example, Family here and Family,Work,Gym there give ",Work,Gym" and then part 2 "Work,Gym";
    // a name repeated on the other side is repeated here too.
    String str = "";
    Iterator localIterator = groups.iterator();
    while (true) {
      if (!localIterator.hasNext()) {
        if (str.length() != 0)
          break;
        return null;
      }
      String group = (String) localIterator.next();
      String localObject = str;

      boolean containsKey = groupMap.containsKey(group);
      if (!containsKey)
        localObject = str + "," + group;
      str = localObject;
    }

    VCardLine localCallLogEntry = new VCardLine();
    localCallLogEntry.appendPart(0, "CATEGORIES");
    localCallLogEntry.appendPart(2, str.substring(1));
    localList = new ArrayList();
    localList.add(localCallLogEntry);
    return localList;
  }

  /**
   * Takes a single-value field only when this contact lacks it. It returns the other side's list
   * when this side is null, and null when this side has lines or the other side is null.
   */
  private List getMergeOnlyOneValueRecord(List paramList1, List paramList2)
  {
    if (paramList2 == null) {
      paramList2 = null;
    }
    else {
      if(paramList1 == null) {
        return paramList2;
      }
      return null;
    }

    return paramList2;
  }

  /**
   * Returns the other side's lines that have no same-value line here, or the other side's whole
   * list when this side is null. It returns null when there is nothing to add.
   */
  private List getMergeRecord(List paramList1, List paramList2)
  {
    if (paramList2 == null) {
      paramList2 = null;
    }
    else if(paramList1 == null) {
      return paramList2;
    }else {
      ArrayList localArrayList = new ArrayList();
      Iterator i = paramList2.iterator();
      while (true)
      {
        if (!i.hasNext()) {
          break;
        }
        VCardLine localCallLogEntry = (VCardLine) i.next();

        if(!isListContainRecord(paramList1, localCallLogEntry)) {
          localArrayList.add(localCallLogEntry);
        }
      }
      if (localArrayList.size() > 0)
      {
        paramList2 = localArrayList;
      }else {
        paramList2 = null;
      }
    }

    return paramList2;
  }

  public List getRecordByTag(String paramString)
  {
    return getRecordByTagIndex(getTagIndex(paramString));
  }

  /**
   * Builds a fresh list on each call holding the contact's own VCardLine objects, or returns null
   * for an out-of-range index or an empty slot. If an exception occurs while reading, it is logged
   * and the lines gathered so far are returned.
   */
  private List getRecordByTagIndex(int paramInt)
  {
    Object localObject = null;
    if ((paramInt >= 0) && (paramInt < this.recordIndex.length) && (this.recordIndex[paramInt] != null)) {
      localObject = new ArrayList();
      try {
        Iterator localIterator = this.recordIndex[paramInt].iterator();
        while (true){
          if (!localIterator.hasNext())
            break;
          byte element = ((Byte) localIterator.next()).byteValue();
          if (element >= 0){
            ((List) localObject).add(this.contact.records.get(element));}
        }
      }catch (Exception localException) {
        LogUtil.e("SysContactPack", localException.toString());
      }
    }
    return (List)localObject;
  }

  public BackupItem getEntity()
  {
    return this.contact;
  }

  /**
   * A contact counts as empty when it has no FN, N, EMAIL or TEL line, whatever other lines it
   * holds.
   */
  public boolean isEmptyContact()
  {
    return (getRecordByTagIndex(4) == null) && (getRecordByTagIndex(0) == null) && (getRecordByTagIndex(2) == null) && (getRecordByTagIndex(1) == null);
  }

  /**
   * Appends the other contact's missing lines to this contact, tag by tag. TEL, EMAIL, ADR,
   * X-TC-IM and URL are merged line by line. PHOTO, ORG, TITLE, NICKNAME, NOTE and BDAY are taken
   * only when absent here, and CATEGORIES is added as one line of new names. N, FN, X-FOCUS,
   * ACCOUNTNAME, ACCOUNTTYPE and RINGTONE are never copied, and the method returns this same pack.
   */
  public SysContactPack merge(SysContactPack paramSysContactPack)
  {
    for (int i = 0; i < 18; i++) {
      List localList1 = getRecordByTagIndex(i);
      List localList2 = paramSysContactPack.getRecordByTagIndex(i);
      switch (i) {
        case 1:
        case 2:
        case 5:
        case 8:
        case 11:
          List mergeRecord = getMergeRecord(localList1, localList2);

          if (mergeRecord != null) {
            this.contact.addRecords((ArrayList) mergeRecord);
          }
          break;

        case 3:
        case 6:
        case 7:
        case 9:
        case 10:
        case 12:
          List mergeOnlyOneValueRecord = getMergeOnlyOneValueRecord(localList1, localList2);

          if (mergeOnlyOneValueRecord != null) {
            this.contact.addRecords((ArrayList) mergeOnlyOneValueRecord);
          }
          break;
        case 14:
          List groupRecord = getGroupRecord(localList1, localList2);
          if (groupRecord != null) {
            this.contact.addRecords((ArrayList) groupRecord);
          }
          break;
        default:
          break;
      }
    }

    return this;
  }
}
