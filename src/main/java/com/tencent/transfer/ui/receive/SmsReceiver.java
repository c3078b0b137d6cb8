/*
 * Handles SMS_DELIVER broadcasts by turning the delivered message into one SmsData item and
 * passing it to the DAO obtained from SYSSmsDao. All parts of a multipart message are joined into
 * one body, while the sender and timestamp come from the first part. The item holds sender, INBOX
 * folder, send date, body and an unread flag as CalendarProperty entries. SyncState.active is set
 * before the DAO add call.
 */
package com.tencent.transfer.ui.receive;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony.Sms.Intents;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.tencent.transfer.services.dataprovider.dao.sms.SYSSmsDao;
import com.tencent.transfer.ui.component.SyncState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.AppContext;

import com.tencent.transfer.services.dataprovider.dao.DataDao;

import com.tencent.transfer.services.dataprovider.object.CalendarComponent;
import com.tencent.transfer.services.dataprovider.object.CalendarProperty;
import com.tencent.transfer.services.dataprovider.object.SmsData;

/**
 * 接收系统短信广播
 * 
 */
public class SmsReceiver extends BroadcastReceiver {

    @SuppressLint("NewApi")
    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // Any other action, including the plain SMS_RECEIVED broadcast, is ignored.
        if (action.equals(Intents.SMS_DELIVER_ACTION)) {

            SmsMessage[] messages;

            try {
                // Any failure while parsing the PDUs drops the broadcast without storing anything.
                messages = Intents.getMessagesFromIntent(intent);
            } catch (Exception e) {
                return;
            }
            List<CalendarComponent> dl = new ArrayList<CalendarComponent>();
            DataDao dao = SYSSmsDao.getIDao(AppContext.context);

            // The parts of a message split into several are joined into one item.
            StringBuilder body = new StringBuilder();
            for (SmsMessage part : messages) {
                body.append(part.getDisplayMessageBody());
            }
            // An empty message array leaves dl empty, and the DAO add call below still runs with
            // that empty list.
            if (messages.length > 0) {
                SmsMessage message = messages[0];
                String mOriginatingAddress = message.getOriginatingAddress();
                String mDisplayBody = body.toString();
                long timetamp = message.getTimestampMillis();

                SmsData item = new SmsData();
                // 联系人电话
                CalendarProperty p_Sender = new CalendarProperty();
                // Each property sets slot 0 to a key such as SENDER and slot 2 to its value, and
                // every property below follows the same pattern.
                p_Sender.setValue(0, "SENDER");
                p_Sender.setValue(2, mOriginatingAddress);
                item.addProperty(p_Sender);
                // 收件箱
                CalendarProperty p_Folder = new CalendarProperty();
                p_Folder.setValue(0, "FOLDER");
                p_Folder.setValue(2, "INBOX");
                item.addProperty(p_Folder);
                // 接收日期
                Date valueDate = new Date(timetamp);
                // The pattern puts a literal 0 between the eight date digits and the six time
                // digits, which gives a 15-character string in the device's default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd0HHmmss");
                String valueDateStr = sdf.format(valueDate);
                CalendarProperty p_Date = new CalendarProperty();
                p_Date.setValue(0, "SENDDATE");
                p_Date.setValue(2, valueDateStr);
                item.addProperty(p_Date);
                // 内容
                CalendarProperty p_Body = new CalendarProperty();
                p_Body.setValue(0, "INFORMATION");
                p_Body.setValue(2, mDisplayBody);
                item.addProperty(p_Body);
                // 是否已读
                CalendarProperty p_Read = new CalendarProperty();
                p_Read.setValue(0, "READ");
                // The message is stored as unread, marked by the value 0.
                p_Read.setValue(2, "0");
                item.addProperty(p_Read);

                dl.add(item);
            }
            // The flag is set even when no item was built.
            SyncState.active = true;
            // The two extra arguments are an empty list of strings and a zero-filled int array
            // with one slot for each item in dl.
            dao.add(dl,
                    new ArrayList<String>(), new int[dl.size()]);
        }
    }
}
