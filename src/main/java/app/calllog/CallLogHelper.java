/*
 * Reads call log records for backup and pulls single fields out of one record. queryCallLogs takes
 * every entity id from the call log DAO, keeps a slice of them and loads that slice in one batch.
 * Each getVCard method walks the record's lines, where part 0 of a line is its key and part 2 its
 * value. Every reader makes the same calls in the same order: isChanged() once, then getContact()
 * and isEmpty() for each line, until isDeleted() returns true or a match breaks out.
 */
package app.calllog;

import com.tencent.belnonor.dao.calllog.SYSCallLogDaoV2;
import com.tencent.belnonor.dao.object.VCardLine;
import com.tencent.wscl.wslib.platform.StringUtil;
import app.transfer.BackupItem;
import dao.DaoFactory;

import java.util.List;

public class CallLogHelper {
    private static final String TAG = "a";

    /**
     * Same as queryCallLogs(0, nLimit), so at most the first nLimit records come back.
     */
    public static BackupItem[] queryCallLogs(int nLimit) {
        return queryCallLogs(0, nLimit);
    }

    /**
     * nLimit is an end index, not a count: offset 2 and limit 5 over 4 ids take subList(2, 4),
     * which is two records. Null comes back when nLimit is below nOffset, nOffset is negative,
     * there are no ids, nOffset is past the last id, the slice is empty (nLimit equal to nOffset),
     * or any step throws.
     */
    public static BackupItem[] queryCallLogs(int nOffset, int nLimit) {
        if (nLimit < nOffset || nOffset < 0) {
            return null;
        }
        try {
            SYSCallLogDaoV2 callLogDao = (SYSCallLogDaoV2) DaoFactory.createDao(16);
            List<String> allEntityId = callLogDao.getAllEntityId(null, false);

            if (allEntityId != null && allEntityId.size() > 0) {
                if (nOffset >= allEntityId.size()) {
                    return null;
                }
                // Math.min keeps the end index inside the list when nLimit is larger than its
                // size.
                List<String> splitEntityIds = allEntityId.subList(nOffset, Math.min(allEntityId.size(), nLimit));
                if (splitEntityIds != null && splitEntityIds.size() > 0) {
                    return callLogDao.queryBatch(splitEntityIds.toArray(new String[]{}));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Lines are read until both a TEL value and an N value are non-blank, so tel holds the latest
     * TEL value read. The name is only used to decide when to stop. The result is null when tel is
     * blank or the item is not VCALLLOG.
     */
    public static String getVCardTelephone(BackupItem callLog) {
        if (callLog.getType() == BackupItem.ItemType.VCALLLOG) {
            String tel = null;
            String name = null;
            VCardLine line = null;
            callLog.isChanged();
            while (!callLog.isDeleted()) {
                line = callLog.getContact();
                if (line == null) {
                    // A missing line still goes through isEmpty() before continue, the same step
                    // every other pass takes at its end.
                    callLog.isEmpty();
                    continue;
                }
                String sKey = line.getPart(0);
                if ("TEL".equals(sKey)) {
                    tel = line.getPart(2);
                } else if ("N".equals(sKey)) {
                    name = line.getPart(2);
                }
                if (!StringUtil.isBlank(name) && !StringUtil.isBlank(tel)) {
                    break;
                }
                callLog.isEmpty();
            }
            if (!StringUtil.isBlank(tel)) {
                return tel;
            }
            return null;
        }
        return null;
    }


    /**
     * Stops at the first non-blank N value. A blank N value is kept only until a later N line
     * replaces it, so the result may be null, blank or the name; items that are not VCALLLOG give
     * null.
     */
    public static String getVCardName(BackupItem callLog) {
        if (callLog.getType() == BackupItem.ItemType.VCALLLOG) {
            String name = null;
            VCardLine line = null;
            callLog.isChanged();
            while (!callLog.isDeleted()) {
                line = callLog.getContact();
                if (line == null) {
                    callLog.isEmpty();
                    continue;
                }
                String sKey = line.getPart(0);
                if ("N".equals(sKey)) {
                    name = line.getPart(2);
                }
                if (!StringUtil.isBlank(name)) {
                    break;
                }
                callLog.isEmpty();
            }
            return name;
        }
        return null;
    }

    /**
     * The first STARTTIME line ends the loop even when its value is blank. The result is "" when
     * no such line exists or the item is not VCALLLOG.
     */
    public static String getVCardStartTime(BackupItem callLog) {
        if (callLog.getType() == BackupItem.ItemType.VCALLLOG) {
            String startTime = "";
            VCardLine line = null;
            callLog.isChanged();
            while (!callLog.isDeleted()) {
                line = callLog.getContact();
                if (line == null) {
                    callLog.isEmpty();
                    continue;
                }
                String sKey = line.getPart(0);
                if ("STARTTIME".equals(sKey)) {
                    startTime = line.getPart(2);
                    break;
                }
                callLog.isEmpty();
            }
            return startTime;
        }
        return "";
    }

    /**
     * Follows the same pattern for the CALLTYPE key: the first match wins, and the result is ""
     * when the key is absent or for other item types.
     */
    public static String getVCardCallType(BackupItem callLog) {
        if (callLog.getType() == BackupItem.ItemType.VCALLLOG) {
            String callType = "";
            VCardLine line = null;
            callLog.isChanged();
            while (!callLog.isDeleted()) {
                line = callLog.getContact();
                if (line == null) {
                    callLog.isEmpty();
                    continue;
                }
                String sKey = line.getPart(0);
                if ("CALLTYPE".equals(sKey)) {
                    callType = line.getPart(2);
                    break;
                }
                callLog.isEmpty();
            }
            return callType;
        }
        return "";
    }
}
