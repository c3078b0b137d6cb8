/*
 * Handles the SMS deliver broadcast. It joins the parts of the incoming message and writes one
 * inbox record into the system SMS store through SYSSmsDao. It then marks a notification as
 * pending and shows it unless a data sync is running. Each record is a set of named properties:
 * sender, folder, send date, text and an unread flag.
 */
package com.tencent.qqpim.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.tencent.qqpim.R;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.IDao;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.qqpim.sdk.model.VcardProperty;
import com.tencent.qqpim.sdk.sync.model.CrcChecksum;
import com.tencent.qqpim.sdk.sync.sms.SYSSmsDao;
import com.tencent.qqpim.ui.OtherDataSyncActivity;
import com.tencent.qqpim.ui.components.SmsNotification;
import com.tencent.wscl.wslib.platform.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SmsReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    if(intent == null) {
      return;
    }
    String action = intent.getAction();
    if(TextUtils.isEmpty(action)) {
      return;
    }
    Logger.i("SmsReceiver", "action:" + action);
    if(action.equals(Telephony.Sms.Intents.SMS_DELIVER_ACTION)) {
      SmsMessage[] msgs;
      try {
        // A parse failure logs and returns before anything is written or the pending flag is set.
        msgs = Telephony.Sms.Intents.getMessagesFromIntent(intent);
      } catch(Exception e) {
        Logger.e("SmsReceiver", "onReceive():" + e.toString());
        return;
      }

      List<SyncItem> items = new ArrayList<SyncItem>();
      IDao sysdbAdd = SYSSmsDao.getIDao(ContextHolder.context);
      StringBuilder body = new StringBuilder();
      // Part bodies are appended in array order, so a message split into three parts yields one
      // record with the joined text.
      for(SmsMessage msg : msgs) {
        Logger.i("SmsReceiver", "OriginatingAddress:" + msg.getOriginatingAddress()
            + " DisplayOriginatingAddress: " + msg.getDisplayOriginatingAddress()
            + " DisplayMessageBody: " + msg.getDisplayMessageBody() + " TimestampMillis: "
            + msg.getTimestampMillis());
        body.append(msg.getDisplayMessageBody());
      }
      // Only the first part's address and timestamp are used. With no parts the list stays empty,
      // and an empty batch is still passed to add.
      if(msgs.length > 0) {
        SyncItem record =
            buildSmsRecord(msgs[0].getOriginatingAddress(), body.toString(),
                msgs[0].getTimestampMillis());
        if(record != null) {
          items.add(record);
        }
      }
      // The flag is set before the write and stays set even when the sync check below returns
      // early.
      SmsNotification.notificationPending = true;
      // The int array has one slot per item, so here it has zero or one.
      sysdbAdd.add(items, new ArrayList<String>(), new int[items.size()]);

      //if sync in progress, return.
      if(OtherDataSyncActivity.syncInProgress) {
        return;
      }
      if(ContextHolder.context != null) {
        SmsNotification.show(ContextHolder.context.getString(
            R.string.str_sms_notification_text), ContextHolder.context.getString(
            R.string.str_sms_notification_title), ContextHolder.context.getString(
            R.string.str_sms_notification_text));
      }
    }
  }

  /**
   * 构建短信
   */
  private SyncItem buildSmsRecord(final String from, final String msgBody, final long time) {
    // Each field is a fresh VcardProperty: segment 0 holds the field name, segment 2 holds its
    // value, and setProperty is called once per field.
    CrcChecksum record = new CrcChecksum();
    VcardProperty property = new VcardProperty();
    property.appendSegment(0, "SENDER");
    property.appendSegment(2, from);
    record.setProperty(property);
    property = new VcardProperty();
    property.appendSegment(0, "FOLDER");
    property.appendSegment(2, "INBOX");
    record.setProperty(property);
    Date date = new Date(time);
    // The pattern puts a literal 0 between the eight date digits and the six time digits, giving
    // 15 characters in the default time zone.
    String timeStr = new SimpleDateFormat("yyyyMMdd0HHmmss").format(date);
    property = new VcardProperty();
    property.appendSegment(0, "SENDDATE");
    property.appendSegment(2, timeStr);
    record.setProperty(property);
    Logger.e("SmsReceiver", "time:" + timeStr);
    property = new VcardProperty();
    property.appendSegment(0, "INFORMATION");
    property.appendSegment(2, msgBody);
    record.setProperty(property);
    property = new VcardProperty();
    property.appendSegment(0, "READ");
    // The message is stored as unread with the value 0.
    property.appendSegment(2, "0");
    record.setProperty(property);
    return record;
  }
}
