/*
 * Queries call logs through CallLogHelper with an argument of 100 and turns each non-null
 * BackupItem into a CallLogItem for display. Conversion reads the number, name and start time,
 * reformats the time and appends a localized direction label, then asks TelNumberLocator for a
 * location string. All methods are static and keep no state.
 */
package calllog.history;

import androidx.annotation.NonNull;

import com.tencent.tccdb.TelNumberLocator;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.AppContext;
import app.calllog.CallLogHelper;
import app.transfer.BackupItem;
import contact.vcard.DateUtil;
import com.tencent.belnonor.R;

public class CallLogLoader {
    private final static String TAG = "a";

    /**
     * Never returns null: a null query result gives an empty list, and null array slots are
     * skipped, so the list can be shorter than the array.
     */
    public static List<CallLogItem> loadCallLog() {
        BackupItem[] callLogItems = CallLogHelper.queryCallLogs(100);

        List<CallLogItem> result = new ArrayList<>();
        if (callLogItems != null) {
            for (int i = 0; i < callLogItems.length; i++) {
                BackupItem item = callLogItems[i];
                if (item != null) {
                    CallLogItem callLogItem = toCallLogItem(item);
                    FileLog.logInfo(TAG , i + "  tel : " + callLogItem.number + "  time : " + callLogItem.time + "  location : " + callLogItem.location);
                    result.add(toCallLogItem(item));
                }
            }
        }

        return result;
    }

    /**
     * Every string field ends up non-null through nullToEmpty, and the time field becomes the
     * formatted date followed directly by the direction label.
     */
    private static CallLogItem toCallLogItem(@NonNull BackupItem backupItem) {
        CallLogItem callLogItem = new CallLogItem();
        callLogItem.number = StringUtil.nullToEmpty(CallLogHelper.getVCardTelephone(backupItem));
        callLogItem.time = StringUtil.nullToEmpty(CallLogHelper.getVCardStartTime(backupItem));
        callLogItem.name = StringUtil.nullToEmpty(CallLogHelper.getVCardName(backupItem));
        callLogItem.time = StringUtil.nullToEmpty(formatDate(CallLogHelper.getVCardStartTime(backupItem)));

        if (callLogItem.number != null) {
            callLogItem.location = StringUtil.nullToEmpty(locateNumber(callLogItem.number));
        }

        // Type mapping: INCOMING gives 1, OUTGOING gives 0 and MISS gives 2. Any other value
        // leaves callType at its default 0 and appends no label.
        String callType = StringUtil.nullToEmpty(CallLogHelper.getVCardCallType(backupItem));
        switch (callType) {
            case "INCOMING":
                callLogItem.callType = 1;
                callLogItem.time = callLogItem.time + AppContext.context.getString(R.string.call_type_incoming);
                break;
            case "OUTGOING":
                callLogItem.callType = 0;
                callLogItem.time = callLogItem.time + AppContext.context.getString(R.string.call_type_outgoing);
                break;
            case "MISS":
                callLogItem.callType = 2;
                callLogItem.time = callLogItem.time + AppContext.context.getString(R.string.call_type_missed);
                break;
        }

        return callLogItem;
    }

    private static String formatDate(String time) {
        // Date reads the parsed value as epoch milliseconds, and SimpleDateFormat formats it in
        // the device's default time zone and locale.
        long timestampLong = DateUtil.parseTimestamp(time);
        Date date = new Date(timestampLong);
        // The trailing space in the pattern separates the minutes from the label that
        // toCallLogItem appends.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm ");
        return simpleDateFormat.format(date);
    }

    /**
     * getLocation fills the three buffers. The result is province and city joined with no
     * separator, then a space, then the operator. With no default locator it returns an empty
     * string.
     */
    private static String locateNumber(String number) {
        StringBuffer province = new StringBuffer();
        StringBuffer city = new StringBuffer();
        StringBuffer oprator = new StringBuffer();

        TelNumberLocator locator = TelNumberLocator.getDefault(AppContext.context);
        if (locator != null) {
            locator.getLocation(province, city, oprator, number, false);
            return province.toString() + city.toString() + " " + oprator.toString();
        } else {
            return "";
        }
    }
}
