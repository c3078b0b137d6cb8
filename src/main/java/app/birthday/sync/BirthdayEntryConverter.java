package app.birthday.sync;

import android.text.TextUtils;

import app.birthday.model.BirthdayData;
import app.birthday.util.IdGenerator;

import protocol.ServerBirthdayItem;

import java.util.ArrayList;

public class BirthdayEntryConverter {
  /**
   * list and each item's date must be non-null. Output keeps the server order, and skipped items
   * leave no gap.
   */
  public ArrayList<BirthdayData> toBirthdayEntries(
      final ArrayList<ServerBirthdayItem> list) {

    final ArrayList<BirthdayData> entries =
        new ArrayList<BirthdayData>(list.size());

    // Items lacking a month or day are dropped, but a zero year is still accepted.
    for (final ServerBirthdayItem birthday : list) {
      // 没有月或日的生日不要
      if (birthday.date.month == 0 || birthday.date.day == 0) {
        continue;
      }

      // 收集
      final BirthdayData entry = new BirthdayData();
      entry.isLeapMonth = birthday.date.isLeapMonth;
      entry.year = birthday.date.year; // 年
      entry.month = birthday.date.month; // 月
      entry.day = birthday.date.day; // 日
      entry.calendar = birthday.date.calendar;

      // phones is never null: it is an empty list when there is no phone, otherwise a single
      // number.
      if (TextUtils.isEmpty(birthday.phone)) {
        entry.phones = new ArrayList<String>(0); // 电话
      } else {
        entry.phones = new ArrayList<String>(1);
        entry.phones.add(birthday.phone);
      }

      entry.intimacy = birthday.intimacy;
      entry.content = birthday.content;
      entry.qq = birthday.qq;
      entry.source = birthday.source;
      entry.weight = birthday.weight;
      // Each entry gets a fresh local id, like the user's own record in BirthdaySyncer, so the
      // store, the scan and the confirm screen can name it.
      entry.localUniqueId = new IdGenerator().generate();

      entries.add(entry);
    }

    return entries;
  }
}
