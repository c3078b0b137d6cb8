/*
 * Handles SMS_DELIVER broadcasts, which Android sends only to the default SMS app. It joins the
 * parts of an incoming message into one body and builds a single inbox record from the first
 * part's sender and timestamp. The record is written through the system SMS DAO. A notification is
 * shown unless a user-started SMS sync is running.
 */
package com.tencent.belnonor.receiver;

import app.AppContext;
import app.transfer.BackupItem;
import app.transfer.ContactDao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.tencent.belnonor.R;
import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.belnonor.dao.object.SmsEntity;
import com.tencent.belnonor.dao.object.VCardLine;
import com.tencent.belnonor.dao.sms.SYSSmsDao;
import com.tencent.belnonor.ui.OtherDataSyncActivity;
import com.tencent.belnonor.ui.components.NotificationHelper;
import com.tencent.wscl.wslib.platform.FileLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SmsReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		FileLog.logInfo("SmsReceiver", "onReceive()");
		BgCmdAccessor.onAutoStartup(29360128, 3);
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (TextUtils.isEmpty(action)) {
			return;
		}
		FileLog.logInfo("SmsReceiver", "action:" + action);

		if (action.equals(Telephony.Sms.Intents.SMS_DELIVER_ACTION)) {
			SmsMessage[] messages = null;
			try {
				// If the intent's PDUs cannot be parsed, the broadcast is logged and dropped
				// without writing anything.
				messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
			} catch (Exception e) {
				FileLog.logError("SmsReceiver", "onReceive():" + e.toString());
				return;
			}

			List records = new ArrayList();
			ContactDao dao = SYSSmsDao.getIDao(AppContext.context);
			StringBuilder body = new StringBuilder();
			for (SmsMessage msg : messages) {
				FileLog.logInfo("SmsReceiver", "OriginatingAddress:"
						+ msg.getOriginatingAddress()
						+ " DisplayOriginatingAddress: "
						+ msg.getDisplayOriginatingAddress()
						+ " TimestampMillis: " + msg.getTimestampMillis());
				// A long SMS arrives as several parts, and their bodies are appended in order into
				// one text.
				body.append(msg.getDisplayMessageBody());
			}
			// At most one record is built. The sender address and timestamp come only from the
			// first part.
			if (messages.length > 0) {
				BackupItem record = buildMessageRecord(
						messages[0].getOriginatingAddress(), body.toString(),
						messages[0].getTimestampMillis());
				if (record != null) {
					records.add(record);
				}
			}

			// This flag is raised before the write. If no activity is started here, the flag is
			// never cleared.
			NotificationHelper.notifying = true;

			// The call runs even when records is empty. The int array is sized to match the list,
			// so it has one slot per record.
			dao.add(records, new ArrayList(), new int[records.size()]);
			if (!OtherDataSyncActivity.mUserSyncingSMS) {
				if (AppContext.context == null) {
					return;
				}
				// The notification text and content use the same string resource, and the title
				// uses a separate one.
				String notifyText = AppContext.context.getString(R.string.str_sms_notification_text);
				String cancelText = AppContext.context.getString(R.string.str_sms_notification_title);
				String contentTxt = AppContext.context.getString(R.string.str_sms_notification_text);
				NotificationHelper.showNotification(notifyText, cancelText, contentTxt);
			}
		}
	}

	/**
	 * Builds the record as a sequence of VCardLine fields: SENDER, FOLDER, SENDDATE, INFORMATION
	 * and READ. Each field has its tag at part 0 and its value at part 2, and each is passed to
	 * setContact in that order.
	 */
	private BackupItem buildMessageRecord(String senderNumber, String content,
			long date) {
		SmsEntity recordSms = new SmsEntity();
		VCardLine line = new VCardLine();
		line.appendPart(0, "SENDER");
		line.appendPart(2, senderNumber);
		recordSms.setContact(line);

		line = new VCardLine();
		line.appendPart(0, "FOLDER");
		line.appendPart(2, "INBOX");
		recordSms.setContact(line);

		// In SimpleDateFormat the 0 is not a pattern letter, so it is printed literally. The eight
		// date digits are followed by "0" and then the time, so 14:05:09 ends the string as
		// "0140509".
		SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMdd0HHmmss");
		Date parser = new Date(date);
		String time = dateTimeFormat.format(parser);
		line = new VCardLine();
		line.appendPart(0, "SENDDATE");
		line.appendPart(2, time);
		recordSms.setContact(line);
		FileLog.logError("SmsReceiver", "time:" + time);

		line = new VCardLine();
		line.appendPart(0, "INFORMATION");
		line.appendPart(2, content);
		recordSms.setContact(line);

		line = new VCardLine();
		line.appendPart(0, "READ");
		line.appendPart(2, "0");
		recordSms.setContact(line);
		return recordSms;
	}
}
