package vf;

import android.content.Context;

import com.tencent.transfer.services.dataprovider.dao.DataDao;

import app.sdk.syncengine.ClassIndex;

/**
 * Hands the transfer data providers the DAO of one kind of phone data. The DAO classes are
 * loaded by name and asked for their instance through their static getIDao(Context), as the
 * app's own DAO factories do.
 */
public class DaoFactory {

    /** Contacts. */
    public static final int TYPE_CONTACT = 0;

    /** Call log. */
    public static final int TYPE_CALLLOG = 4;

    /** Browser bookmarks. */
    public static final int TYPE_BOOKMARK = 5;

    /** Calendar events. */
    public static final int TYPE_CALENDAR = 6;

    private static final String CONTACT_DAO =
            "com.tencent.transfer.services.dataprovider.dao.contact.SYSContactDao";

    private static final String CALLLOG_DAO =
            "com.tencent.transfer.services.dataprovider.dao.callLog.SYSCallLogDao";

    /**
     * The DAO for type (TYPE_CONTACT, TYPE_CALLLOG, TYPE_BOOKMARK or TYPE_CALENDAR); null for any
     * other type, or when the DAO class cannot be loaded or gives no DataDao, so callers must
     * check for null.
     */
    public static DataDao getDao(int type, Context context) {
        String className;
        switch (type) {
            case TYPE_CONTACT:
                className = CONTACT_DAO;
                break;
            case TYPE_CALLLOG:
                className = CALLLOG_DAO;
                break;
            case TYPE_BOOKMARK:
                className = ClassIndex.getDaoClassName(ClassIndex.DaoIndex.E_CLASS_INDEX_SYSBookMarkDao.toInt());
                break;
            case TYPE_CALENDAR:
                className = ClassIndex.getDaoClassName(ClassIndex.DaoIndex.E_CLASS_INDEX_SYSCalendarNewDao.toInt());
                break;
            default:
                className = null;
        }
        if (className == null) {
            return null;
        }
        try {
            Object instance = dao.DaoFactory.invokeStaticMethod(className, "getIDao",
                    new Object[]{context}, new Class[]{Context.class});
            if (instance instanceof DataDao) {
                return (DataDao) instance;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
