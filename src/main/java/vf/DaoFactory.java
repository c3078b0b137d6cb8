package vf;

import android.content.Context;

import app.sdk.syncengine.ClassIndex;
import app.transfer.ContactDao;

/**
 * Hands the transfer data providers the DAO of one kind of phone data. The DAO classes are
 * loaded by the names of the program's class index and asked for their instance through their
 * static getIDao(Context), as dao.DaoFactory does (which numbers the types its own way).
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

    /**
     * The DAO for type (TYPE_CONTACT, TYPE_CALLLOG, TYPE_BOOKMARK or TYPE_CALENDAR); null for any
     * other type, or when the DAO class cannot be loaded or gives no ContactDao, so callers must
     * check for null.
     */
    public static ContactDao getDao(int type, Context context) {
        String className;
        switch (type) {
            case TYPE_CONTACT:
                className = ClassIndex.getDaoClassName(ClassIndex.DaoIndex.E_CLASS_INDEX_SYSContactDao.toInt());
                break;
            case TYPE_CALLLOG:
                className = ClassIndex.getDaoClassName(ClassIndex.DaoIndex.E_CLASS_INDEX_SYSCallLogDao.toInt());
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
            if (instance instanceof ContactDao) {
                return (ContactDao) instance;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
