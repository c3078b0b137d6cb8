/*
 * Passes the converted entries on as they are.
 */
package app.birthday.sync;

import app.birthday.model.BirthdayData;

import java.util.ArrayList;

public class EntryFilter {
  /**
   * Returns the same list object unchanged, so a null input gives null.
   */
  public ArrayList<BirthdayData> filter(
      ArrayList<BirthdayData> list) {
    return list;
  }
}
