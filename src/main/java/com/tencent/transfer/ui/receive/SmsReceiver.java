package com.tencent.transfer.ui.receive;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony.Sms.Intents;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.tencent.belnonor.dao.sms.SYSSmsDao;
import com.tencent.transfer.ui.component.SyncState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.AppContext;

import app.transfer.ContactDao;

import app.transfer.BackupItem;
import com.tencent.belnonor.dao.object.SmsEntity;
import com.tencent.belnonor.dao.object.VCardLine;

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
        // Only SMS_DELIVER_ACTION is handled. Any other action is ignored.
        if (action.equals(Intents.SMS_DELIVER_ACTION)) {

            SmsMessage[] messages;

            // A broadcast whose PDUs cannot be parsed is dropped without writing anything.
            try {
                messages = Intents.getMessagesFromIntent(intent);
            } catch (Exception e) {
                return;
            }
            List<BackupItem> dl = new ArrayList<BackupItem>();
            // The dao takes the application context, not the receiver's context.
            ContactDao dao = SYSSmsDao.getIDao(AppContext.context);

            // There is one item per SmsMessage, so a message split into several parts gives
            // several items.
            for (SmsMessage message : messages) {
                String mOriginatingAddress = message.getOriginatingAddress();
                String mDisplayBody = message.getDisplayMessageBody();
                long timetamp = message.getTimestampMillis();

                SmsEntity item = new SmsEntity();
                // 联系人电话
                VCardLine p_Sender = new VCardLine();
                // Index 0 holds the property name and index 2 its value, the same for every
                // property here.
                p_Sender.setPart(0, "SENDER");
                p_Sender.setPart(2, mOriginatingAddress);
                item.setContact(p_Sender);
                // 收件箱
                VCardLine p_Folder = new VCardLine();
                p_Folder.setPart(0, "FOLDER");
                p_Folder.setPart(2, "INBOX");
                item.setContact(p_Folder);
                // 接收日期
                Date valueDate = new Date(timetamp);
                // This gives eight date digits, a literal 0, then six time digits (15 characters)
                // in the device's default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd0HHmmss");
                String valueDateStr = sdf.format(valueDate);
                VCardLine p_Date = new VCardLine();
                p_Date.setPart(0, "SENDDATE");
                p_Date.setPart(2, valueDateStr);
                item.setContact(p_Date);
                // 内容
                VCardLine p_Body = new VCardLine();
                p_Body.setPart(0, "INFORMATION");
                p_Body.setPart(2, mDisplayBody);
                item.setContact(p_Body);
                // 是否已读
                VCardLine p_Read = new VCardLine();
                p_Read.setPart(0, "READ");
                // "0" stores the message as unread.
                p_Read.setPart(2, "0");
                item.setContact(p_Read);

                dl.add(item);
            }
            SyncState.active = true;
            // The second list is always empty, and the int array has one slot per item in dl.
            dao.add(dl,
                    new ArrayList<String>(), new int[dl.size()]);
        }
    }
}
