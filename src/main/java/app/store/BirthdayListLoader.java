package app.store;

import android.content.Context;

import app.birthday.model.BirthdayData;

import prefs.SharedPrefsSettings;

import java.util.ArrayList;

/**
 * Writes the birthday list fetched from the server into the birthday store.
 */
public class BirthdayListLoader {
  private final BirthdayDao dao;

  public BirthdayListLoader(Context context) {
    dao = new BirthdayDao(context);
  }

  /**
   * Stores each record, replacing a stored row with the same local unique id. A null list stores
   * nothing.
   */
  public void load(ArrayList<BirthdayData> entries) {
    if (entries == null) {
      return;
    }
    for (BirthdayData entry : entries) {
      if (entry != null) {
        dao.replace2(entry);
      }
    }
  }

  /**
   * Every stored record, as the birthday scan counts them. Null when the query gives no cursor.
   */
  public ArrayList<BirthdayData> loadAll() {
    return dao.findAll();
  }

  /**
   * Remembers the local unique ids of the records the scan found among the user's contacts, for
   * the confirm screen to load with loadBirthdays. Replaces the ids of an earlier scan.
   */
  public void saveScannedIds(ArrayList<String> ids) {
    SharedPrefsSettings.getInstance().putStringList(KEY_SCANNED_IDS, ids);
  }

  /**
   * The stored records whose ids the last scan saved, in the saved order; ids whose row is gone
   * are skipped. An empty list when nothing was saved.
   */
  public ArrayList<BirthdayData> loadBirthdays() {
    ArrayList<String> ids = SharedPrefsSettings.getInstance().getStringList(KEY_SCANNED_IDS);
    ArrayList<BirthdayData> list = new ArrayList<BirthdayData>(ids == null ? 0 : ids.size());
    if (ids == null) {
      return list;
    }
    for (String id : ids) {
      BirthdayData record = dao.findByUniqueId(id);
      if (record != null) {
        list.add(record);
      }
    }
    return list;
  }

  private static final String KEY_SCANNED_IDS = "birthday_scanned_ids";
}
