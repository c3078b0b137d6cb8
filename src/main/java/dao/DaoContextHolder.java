/*
 * Shared application Context that DaoFactory.createDao needs; assign it before creating any DAO.
 */
package dao;

import android.content.Context;

public class DaoContextHolder {
    public static Context appContext;
}
