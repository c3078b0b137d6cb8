package app.store;

import android.content.Context;

import app.birthday.model.BirthdayData;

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
}
