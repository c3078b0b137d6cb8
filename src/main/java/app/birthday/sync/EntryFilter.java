package app.birthday.sync;

import app.store.BirthdayContactItem;

import java.util.ArrayList;

public class EntryFilter {
  /**
   * Returns the same list instance unchanged; nothing is removed or copied.
   */
  public ArrayList<BirthdayContactItem> filter(
      ArrayList<BirthdayContactItem> list) {
    return list;
  }
}
