/*
 * Reads and writes birthday records in table "bd" of database "BD" through DbHelper. Every method
 * opens its own helper and closes it before returning, so no connection is shared between calls.
 * Rows are read by column position, in the order localUniqueID, operation, content, memoryType,
 * remindScheme, star, myself, phone1 to phone5, calendar, year, month, day, isLeapMonth,
 * remainDays, intimacy, weight, qq, source, serverID, ver, md5, lastNotice. A record's phone list
 * is spread over the five phone columns on write and gathered back on read.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.birthday.model.BirthdayData;

import java.util.ArrayList;

public class BirthdayDao {
  /**
   * Holds the application context taken in the constructor, so a DAO built from a short-lived
   * context does not keep that context alive.
   */
  Context context;

  public BirthdayDao(Context context) {
    this.context = context.getApplicationContext();
  }

  /**
   * Gives null unless exactly one row matches, so both no match and duplicate ids return null.
   */
  public BirthdayData findByUniqueId(String localUniqueId) {
    ArrayList<BirthdayData> list = query3(null,
        "localUniqueID= ? ",
        new String[] { localUniqueId });
    if (list==null || list.size()!=1) {
      return null;
    }

    return list.get(0);
  }

  public ArrayList<BirthdayData> findAll() {
    return query3(null, null, null);
  }

  /**
   * Collects the non-empty phone numbers from rows with operation not 3, memoryType 1 and myself
   * 0. Numbers are not de-duplicated across rows. The result is null only when the cursor itself
   * is null.
   */
  public ArrayList<String> findAllPhoneNumbers() {
    ArrayList<String> all = null;
    DbHelper dbHelper = new DbHelper(context, "BD", null, 1);
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    String[] outColumns = { "phone1", "phone2", "phone3", "phone4", "phone5" };
    String selection = "operation<> ? AND memoryType= ? AND myself= ?";
    String[] selectionArgs = { "3", "1", "0" };
    Cursor cursor = db.query("bd", outColumns,
        selection, selectionArgs, null, null, null);
    if (cursor != null) {
      all = new ArrayList<String>(cursor.getCount());
      if (cursor.moveToFirst()) {
        do {
          // Indexes 0 to 4 here follow the outColumns order above, not the table's column order.
          for (int i = 0; i < 5; i++) {
            String phone = cursor.getString(i);
            if (!TextUtils.isEmpty(phone)) {
              all.add(phone);
            }
          }
        } while (cursor.moveToNext());
      }
      cursor.close();
    }
    dbHelper.close();

    return all;
  }

  // 查询失败时返回-1
  public int countRecords() {
    int count = -1;
    DbHelper dbHelper = new DbHelper(context, "BD", null, 1);
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    String[] outColumns = new String[1];
    outColumns[0] = "localUniqueID";
    String selection = "operation<> ? AND memoryType= ? AND myself<> ?";
    String[] selectionArgs = { "3", "1", "2" };
    Cursor cursor = db.query("bd", outColumns,
        selection, selectionArgs, null, null, null);
    if (cursor != null) {
      count = cursor.getCount();
      cursor.close();
    }
    dbHelper.close();

    return count;
  }

  /**
   * Returns rows with operation not 3 and memoryType 1. Those are the rows BirthdayReminder scans
   * for today's and the next birthday.
   */
  public ArrayList<BirthdayData> findActive() {
    String selection = "operation<> ? AND memoryType= ?";
    String[] selectionArgs = { "3", "1" };
    return query3(null, selection, selectionArgs);
  }

  // 用已存的 myself<>0 的记录补全传入的记录并更新；没有这样的记录时插入
  public long saveOrUpdate(BirthdayData bdContact) {
    long ret = -1;
    DbHelper dbHelper = new DbHelper(context, "BD", null, 1);
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    String where = "myself<> ?";
    String[] whereArgs = { "0" };
    Cursor cursor = db.query("bd", null, where,
        whereArgs, null, null, null);
    // With no cursor the record is inserted as given, without any merge.
    if (cursor == null) {
      dbHelper.close();
      return insert2(bdContact);
    } else { // 有记录
      if (cursor.moveToFirst()) {
        do {
          // Indexes follow the table order used in query3. Column 1 (operation) and column 24
          // (md5) are skipped because both are set again below.
          String localUniqueID = cursor.getString(0);
          String content = cursor.getString(2);
          int memoryType = cursor.getInt(3);
          int remindScheme = cursor.getInt(4);
          int star = cursor.getInt(5);
          int myself = cursor.getInt(6);
          String phone1 = cursor.getString(7);
          String phone2 = cursor.getString(8);
          String phone3 = cursor.getString(9);
          String phone4 = cursor.getString(10);
          String phone5 = cursor.getString(11);
          int calendar = cursor.getInt(12);
          int year = cursor.getInt(13);
          int month = cursor.getInt(14);
          int day = cursor.getInt(15);
          int isLeapMonth = cursor.getInt(16);
          int remainDays = cursor.getInt(17);
            int intimacy = cursor.getInt(18);
            float weight = cursor.getFloat(19);
            String qq = cursor.getString(20);
            int source = cursor.getInt(21);
            long serverID = cursor.getLong(22);
            long ver = cursor.getLong(23);
            int lastNotice = cursor.getInt(25);
            
            bdContact.localUniqueId = localUniqueID;
            bdContact.myself = myself;
            bdContact.content = content;
            bdContact.source = source;
            bdContact.serverId = serverID;
            bdContact.remindScheme = remindScheme;
            // 传入的记录没有QQ时才用已存的QQ
            if (TextUtils.isEmpty(bdContact.qq)
                && !TextUtils.isEmpty(qq)) {
              bdContact.qq = qq;
            }
            bdContact.calendar = calendar;
            bdContact.year = year;
            bdContact.month = month;
            bdContact.day = day;
            bdContact.isLeapMonth = isLeapMonth;
            bdContact.intimacy = intimacy;
            bdContact.lastNotice = lastNotice;
            bdContact.memoryType = memoryType;
            if (bdContact.phones == null) {
              bdContact.phones = new ArrayList<String>(1);
            }
            if (!TextUtils.isEmpty(phone1)) {
              bdContact.phones.add(phone1);
            }
            if (!TextUtils.isEmpty(phone2)) {
              bdContact.phones.add(phone2);
            }
            if (!TextUtils.isEmpty(phone3)) {
              bdContact.phones.add(phone3);
            }
            if (!TextUtils.isEmpty(phone4)) {
              bdContact.phones.add(phone4);
            }
            if (!TextUtils.isEmpty(phone5)) {
              bdContact.phones.add(phone5);
            }
            bdContact.star = star;
            bdContact.ver = ver;
            bdContact.remainDays = remainDays;
            bdContact.weight = weight;
            // Operation is set to 2 and the md5 recomputed after the merge, so the hash matches
            // the merged fields.
            bdContact.operation = 2;
            bdContact.md5 = BirthdayKeyBuilder
                .computeMd5(bdContact);
            // With several matching rows, each update targets that row's own id. ret keeps only
            // the last row count.
            ret = update2(bdContact);
        } while (cursor.moveToNext());
      } else {
        // 还没有这样的记录，插入新记录
        ret = insert2(bdContact);
      }
      cursor.close();
      dbHelper.close();
      return ret;
    }
  }

  /**
   * Inserts every field of the record as a new row. SQLiteDatabase.insert returns the new row id,
   * or -1 on failure.
   */
  public long insert2(BirthdayData bdContact) {
    ContentValues values = new ContentValues(26);
    values.put("localUniqueID", bdContact.localUniqueId);
    values.put("operation", bdContact.operation);
    values.put("content", bdContact.content);
    values.put("memoryType", bdContact.memoryType);
    values.put("remindScheme", bdContact.remindScheme);
    values.put("star", bdContact.star);
    values.put("myself", bdContact.myself);
    ArrayList<String> phones = bdContact.phones;
    // Phone columns with no matching list entry are not put, so they take the table default.
    // Entries past the fifth are dropped.
    if (phones==null || phones.isEmpty()) {
    } else {
      int size2 = phones.size();
      for (int j = 0; j < size2; j++) {
        switch (j) {
        case 0:
          values.put("phone1", phones.get(j));
          break;
        case 1:
          values.put("phone2", phones.get(j));
          break;
        case 2:
          values.put("phone3", phones.get(j));
          break;
        case 3:
          values.put("phone4", phones.get(j));
          break;
        case 4:
          // Case 4 falls into default, which only breaks, so phone5 is set the same way as the
          // others.
          values.put("phone5", phones.get(j));
        default:
            break;
        }
      }
    }
    values.put("calendar", bdContact.calendar);
    values.put("year", bdContact.year);
    values.put("month", bdContact.month);
    values.put("day", bdContact.day);
    values.put("isLeapMonth", bdContact.isLeapMonth);
    values.put("remainDays", bdContact.remainDays);
    values.put("intimacy", bdContact.intimacy);
    values.put("weight", bdContact.weight);
    values.put("qq", bdContact.qq);
    values.put("source", bdContact.source);
    values.put("serverID", bdContact.serverId);
    values.put("ver", bdContact.ver);
    values.put("md5", bdContact.md5);
    values.put("lastNotice", bdContact.lastNotice);
    DbHelper dbHelper = new DbHelper(context, "BD", null, 1);
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    long ret = db.insert("bd", null, values);
    dbHelper.close();
    return ret;
  }

  /**
   * Writes every field onto the row with the record's localUniqueID and returns the number of rows
   * changed. A phone column is only put when the list has an entry for it. For example, a record
   * with two phones written over a stored row with three leaves the stored phone3 in place.
   */
  public int update2(BirthdayData bdContact) {
    ContentValues values = new ContentValues(26);
    values.put("localUniqueID", bdContact.localUniqueId);
    values.put("operation", bdContact.operation);
    values.put("content", bdContact.content);
    values.put("memoryType", bdContact.memoryType);
    values.put("remindScheme", bdContact.remindScheme);
    values.put("star", bdContact.star);
    values.put("myself", bdContact.myself);
    ArrayList<String> phones = bdContact.phones;
    if (phones==null || phones.isEmpty()) {
    } else {
      int size2 = phones.size();
      for (int j = 0; j < size2; j++) {
        switch (j) {
        case 0:
          values.put("phone1", phones.get(j));
          break;
        case 1:
          values.put("phone2", phones.get(j));
          break;
        case 2:
          values.put("phone3", phones.get(j));
          break;
        case 3:
          values.put("phone4", phones.get(j));
          break;
        case 4:
          values.put("phone5", phones.get(j));
        default:
            break;
        }
      }
    }
    values.put("calendar", bdContact.calendar);
    values.put("year", bdContact.year);
    values.put("month", bdContact.month);
    values.put("day", bdContact.day);
    values.put("isLeapMonth", bdContact.isLeapMonth);
    values.put("remainDays", bdContact.remainDays);
    values.put("intimacy", bdContact.intimacy);
    values.put("weight", bdContact.weight);
    values.put("qq", bdContact.qq);
    values.put("source", bdContact.source);
    values.put("serverID", bdContact.serverId);
    values.put("ver", bdContact.ver);
    values.put("md5", bdContact.md5);
    values.put("lastNotice", bdContact.lastNotice);
    DbHelper dbHelper = new DbHelper(context, "BD", null, 1);
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    int ret = db.update("bd", values,
            "localUniqueID=?",
            new String[] { bdContact.localUniqueId } );
    dbHelper.close();
    return ret;
  }

  /**
   * SQLiteDatabase.replace inserts the row, or replaces a row that conflicts with it on a unique
   * constraint of the table. It returns the row id, or -1 on failure.
   */
  public long replace2(BirthdayData bdContact) {
    ContentValues values = new ContentValues(26);
    values.put("localUniqueID", bdContact.localUniqueId);
    values.put("operation", bdContact.operation);
    values.put("content", bdContact.content);
    values.put("memoryType", bdContact.memoryType);
    values.put("remindScheme", bdContact.remindScheme);
    values.put("star", bdContact.star);
    values.put("myself", bdContact.myself);
    ArrayList<String> phones = bdContact.phones;
    if (phones==null || phones.isEmpty()) {
    } else {
      int size2 = phones.size();
      for (int j = 0; j < size2; j++) {
        switch (j) {
        case 0:
          values.put("phone1", phones.get(j));
          break;
        case 1:
          values.put("phone2", phones.get(j));
          break;
        case 2:
          values.put("phone3", phones.get(j));
          break;
        case 3:
          values.put("phone4", phones.get(j));
          break;
        case 4:
          values.put("phone5", phones.get(j));
        default:
            break;
        }
      }
    }
    values.put("calendar", bdContact.calendar);
    values.put("year", bdContact.year);
    values.put("month", bdContact.month);
    values.put("day", bdContact.day);
    values.put("isLeapMonth", bdContact.isLeapMonth);
    values.put("remainDays", bdContact.remainDays);
    values.put("intimacy", bdContact.intimacy);
    values.put("weight", bdContact.weight);
    values.put("qq", bdContact.qq);
    values.put("source", bdContact.source);
    values.put("serverID", bdContact.serverId);
    values.put("ver", bdContact.ver);
    values.put("md5", bdContact.md5);
    values.put("lastNotice", bdContact.lastNotice);
    DbHelper dbHelper = new DbHelper(context, "BD", null, 1);
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    long ret = db.replace("bd", null, values);
    dbHelper.close();
    return ret;
  }

  /**
   * Reads every column by position, so it works only when outColumns is null and the table keeps
   * the order shown in the getters. A narrower projection would shift the indexes. It returns null
   * when no cursor comes back, and an empty list when nothing matches.
   */
  ArrayList<BirthdayData> query3(String[] outColumns,
      String selection, String[] selectionArgs) {
    DbHelper dbHelper = new DbHelper(context, "BD", null, 1);
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    Cursor cursor = db.query("bd", outColumns, selection,
        selectionArgs, null, null, null);
    if (cursor != null) {
      ArrayList<BirthdayData> list = new ArrayList<BirthdayData>(
          cursor.getCount());
      if (cursor.moveToFirst()) {
        do {
          String localUniqueID = cursor.getString(0);
          int localOperation = cursor.getInt(1);
          String content = cursor.getString(2);
          int memoryType = cursor.getInt(3);
          int remindScheme = cursor.getInt(4);
          int star = cursor.getInt(5);
          int myself = cursor.getInt(6);
          String phone1 = cursor.getString(7);
          String phone2 = cursor.getString(8);
          String phone3 = cursor.getString(9);
          String phone4 = cursor.getString(10);
          String phone5 = cursor.getString(11);
          int calendar = cursor.getInt(12);
          int year = cursor.getInt(13);
          int month = cursor.getInt(14);
          int day = cursor.getInt(15);
          int isLeapMonth = cursor.getInt(16);
          int remainDays = cursor.getInt(17);
          int intimacy = cursor.getInt(18);
          float weight = cursor.getFloat(19);
          String qq = cursor.getString(20);
          int source = cursor.getInt(21);
          long serverID = cursor.getLong(22);
          long ver = cursor.getLong(23);
          String md5 = cursor.getString(24);
          int lastNotice = cursor.getInt(25);
          BirthdayData bd = new BirthdayData();
          bd.localUniqueId = localUniqueID;
          bd.operation = localOperation;
          bd.content = content;
          bd.memoryType = memoryType;
          bd.remindScheme = remindScheme;
          bd.star = star;
          bd.myself = myself;
          // Empty phone columns are skipped, so gaps close up. For example, an empty phone1 with
          // "x" in phone2 gives phones ["x"]. The list is never null here.
          bd.phones = new ArrayList<String>(5);
          if (!TextUtils.isEmpty(phone1)) {
            bd.phones.add(phone1);
          }
          if (!TextUtils.isEmpty(phone2)) {
            bd.phones.add(phone2);
          }
          if (!TextUtils.isEmpty(phone3)) {
            bd.phones.add(phone3);
          }
          if (!TextUtils.isEmpty(phone4)) {
            bd.phones.add(phone4);
          }
          if (!TextUtils.isEmpty(phone5)) {
            bd.phones.add(phone5);
          }
          bd.calendar = calendar;
          bd.year = year;
          bd.month = month;
          bd.day = day;
          bd.isLeapMonth = isLeapMonth;
          bd.remainDays = remainDays;
          bd.intimacy = intimacy;
          bd.weight = weight;
          bd.qq = qq;
          bd.source = source;
          bd.serverId = serverID;
          bd.ver = ver;
          bd.md5 = md5;
          bd.lastNotice = lastNotice;
          list.add(bd);
        } while (cursor.moveToNext());
      }
      cursor.close();
      dbHelper.close();
      return list;
    } else {
      dbHelper.close();
      return null;
    }
  }

  /**
   * Returns the number of rows deleted; 0 means no row had that id.
   */
  public int deleteByUniqueId(String uniqueId) {
    DbHelper dbHelper = new DbHelper(context, "BD", null, 1);
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    int ret = db.delete("bd",
        "localUniqueID=?", new String[] { uniqueId } );
    dbHelper.close();
    return ret;
  }

  /**
   * The id is passed as a string argument. The return value counts every row sharing that server
   * id.
   */
  public int deleteByServerId(long serverID) {
    DbHelper dbHelper = new DbHelper(context, "BD", null, 1);
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    int ret = db.delete("bd",
        "serverID=?",
        new String[] { Long.toString(serverID) } );
    dbHelper.close();
    return ret;
  }

  /**
   * Hands the rebuild to DbHelper.recreate with the application context, then closes the helper
   * like every other method does.
   */
  public void recreateDatabase() {
    DbHelper dbHelper = new DbHelper(context, "BD", null, 1);
    dbHelper.recreate(context);
    dbHelper.close();
  }
}
