/*
 * Drives one birthday sync in order: fetch from the server, save the user's own record, convert
 * the list, pass it through EntryFilter, then hand it to BirthdayListLoader. The fetch result code
 * is passed on to the SyncCallback. On success the result reaches the callback only after the
 * loader has run. Progress counters go to SoftUseUploadController at each stage of parsing.
 */
package app.birthday.sync;

import android.os.Bundle;
import android.text.TextUtils;

import app.AppContext;

import app.birthday.model.BirthdayData;
import app.birthday.remote.BirthdayFetcher;
import app.birthday.util.IdGenerator;

import app.store.BirthdayDao;
import app.store.BirthdayKeyBuilder;
import app.store.BirthdayListLoader;

import app.report2.SoftUseUploadController;

import protocol.ServerBirthdayItem;

import java.io.Serializable;
import java.util.ArrayList;

public class BirthdaySyncer {
  public interface SyncCallback {
    // 0=成功, -1=失败, -2=服务器返回-20001
    void onSyncResult(int errCode);
  }

  public void syncBirthdays(final SyncCallback callback) {
    BirthdayFetcher fetcher = new BirthdayFetcher();
    fetcher.fetchBirthdays(new BirthdayFetcher.FetchCallback() {
      @Override
      public void onResult(int errorCode, Bundle bundle) {
        // BirthdayFetcher only produces 0, -1 or -2. Any other value reaches the default branch
        // and calls no callback.
        switch (errorCode) {
          case 0:
            ArrayList<BirthdayData> entries = parseBirthdays(
                bundle.getSerializable("infoList"),
                bundle.getSerializable("myBirthdayInfo"));
            BirthdayListLoader loader = new BirthdayListLoader(AppContext.context);
            loader.load(entries);
            callback.onSyncResult(0);
            break;
          case -1:
            callback.onSyncResult(-1);
            break;
          case -2:
            callback.onSyncResult(-2);
            break;
          default:
            break;
        }
      }
    });
  }

  private ArrayList<BirthdayData> parseBirthdays(
      Serializable list, Serializable mybirth) {
    // The report ids mark how far parsing got: started, own record found, list present or missing,
    // and converted list empty or not.
    SoftUseUploadController.reportCount(32799, false);

    // 先保存自己的生日记录
    if (mybirth != null && mybirth instanceof ServerBirthdayItem) {
      SoftUseUploadController.reportCount(32800, false);
      saveRecord((ServerBirthdayItem) mybirth);
    }
    if (list == null || !(list instanceof ArrayList<?>)) {
      SoftUseUploadController.reportCount(32802, false);
      return null;
    }
    // Only the list type is checked here, not its elements. A wrong element type would surface
    // later inside the converter.
    ArrayList<ServerBirthdayItem> birthdays = (ArrayList<ServerBirthdayItem>) list;
    if (birthdays.isEmpty()) {
      SoftUseUploadController.reportCount(32802, false);
      return null;
    }
    SoftUseUploadController.reportCount(32801, false);
    // 把服务端返回的数据转换成ArrayList<BirthdayData>
    BirthdayEntryConverter converter = new BirthdayEntryConverter();
    ArrayList<BirthdayData> entries = converter.toBirthdayEntries(birthdays);
    if (entries.isEmpty()) {
      SoftUseUploadController.reportCount(32803, false);
    } else {
      SoftUseUploadController.reportCount(32804, false);
    }
    EntryFilter filter = new EntryFilter();
    return filter.filter(entries);
  }

  /**
   * Builds the user's own record, marked by myself = 1, with a fresh local id and operation 0,
   * then passes it to BirthdayDao.saveOrUpdate. If a row with myself other than 0 already exists,
   * that row's id and most stored fields replace these values.
   */
  public void saveRecord(ServerBirthdayItem birthday) {
    BirthdayData bc = new BirthdayData();
    bc.myself = 1;
    bc.weight = birthday.weight;
    bc.calendar = birthday.date.calendar;
    bc.year = birthday.date.year;
    bc.month = birthday.date.month;
    bc.day = birthday.date.day;
    bc.isLeapMonth = birthday.date.isLeapMonth;
    bc.content = birthday.content;
    bc.intimacy = birthday.intimacy;

    IdGenerator generator = new IdGenerator();
    bc.localUniqueId = generator.generate();
    bc.operation = 0;

    // Unlike BirthdayEntryConverter, phones stays null when the server sends no phone.
    if (!TextUtils.isEmpty(birthday.phone)) {
      bc.phones = new ArrayList<String>(1);
      bc.phones.add(birthday.phone);
    }
    bc.qq = birthday.qq;
    bc.source = birthday.source;
    // The md5 is computed last so that it covers every field set above. saveOrUpdate computes it
    // again after merging with a stored row.
    bc.md5 = BirthdayKeyBuilder.computeMd5(bc);
    BirthdayDao dao = new BirthdayDao(AppContext.context);
    dao.saveOrUpdate(bc);
  }
}
