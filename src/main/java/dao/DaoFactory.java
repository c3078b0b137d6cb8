/*
 * Builds a DAO object for a numeric data type by looking up its class name in ClassIndex, loading
 * that class by reflection and calling its static getIDao(Context) with the Context stored in
 * DaoContextHolder. Unknown types and reflection failures produce null; only an unset context
 * throws.
 */
package dao;

import android.content.Context;

import java.lang.reflect.Method;

import app.sdk.syncengine.ClassIndex;
import app.transfer.ContactDao;

public class DaoFactory {


    /**
     * A Class.forName failure propagates as ClassNotFoundException, but any error finding or
     * invoking the method is printed and yields null. The receiver passed to invoke is ignored for
     * a static method, so cls only fills that slot.
     */
    public static Object invokeStaticMethod(String className, String methodName, Object[] args, Class[] paraClasses) throws ClassNotFoundException {
        Object returnObj = null;
        Class cls = Class.forName(className);
        try {
            Method method = cls.getDeclaredMethod(methodName, paraClasses);
            returnObj = method.invoke(cls, args);
        } catch (Exception e) {
            //任何异常
            e.printStackTrace();
        }
        return returnObj;
    }

    // type: 1 contact, 2 calendar, 4 sms, 5 bookmark, 16 call log
    public static ContactDao createDao(int type) {

        // Checked first, so an unset context fails even for a type that maps to no DAO.
        if (DaoContextHolder.appContext == null) {
            throw new IllegalStateException("AdaptiveDao context should not be null");
        }
        String daoClassName = null;
        ContactDao returnObj = null;
        switch (type) {
            case 1:
                daoClassName = ClassIndex.getDaoClassName(ClassIndex.DaoIndex.E_CLASS_INDEX_SYSContactDao.toInt());
                break;
            case 4:
                daoClassName = ClassIndex.getDaoClassName(ClassIndex.DaoIndex.E_CLASS_INDEX_SYSSmsDao.toInt());
                break;
            case 2:
                daoClassName = ClassIndex.getDaoClassName(ClassIndex.DaoIndex.E_CLASS_INDEX_SYSCalendarNewDao.toInt());
                break;
            case 16:
                daoClassName = ClassIndex.getDaoClassName(ClassIndex.DaoIndex.E_CLASS_INDEX_SYSCallLogDao.toInt());
                break;
            case 5:
                daoClassName = ClassIndex.getDaoClassName(ClassIndex.DaoIndex.E_CLASS_INDEX_SYSBookMarkDao.toInt());
                break;
            default:
                daoClassName = null;
        }
        // Types other than 1, 2, 4, 5 and 16 end here with null.
        if (null == daoClassName) {
            return null;
        }
        try {
            Object[] args = new Object[]{DaoContextHolder.appContext};
            Class[] paraClasses = new Class[]{Context.class};
            // Type 4, for instance, selects index 1, the SYSSmsDao class name. A
            // ClassNotFoundException, or a result that is not a ContactDao (ClassCastException),
            // is caught below and leaves returnObj null.
            returnObj = (ContactDao) invokeStaticMethod(daoClassName, "getIDao", args, paraClasses);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnObj;
    }

}
