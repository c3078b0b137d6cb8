package com.tencent.qqpim.sdk.adaptive.core;

import android.content.ContentResolver;
import android.database.Cursor;

/**
 * 适配模块的工具方法接口
 *
 */
public interface IUtilsDao {
    /**
     * 根据URI查询
     * @param contentResolver ContentResolver
     * @param uri uri数组
     * @param index uri数组对应下标
     * @param sortOrder 排序
     * @return 游标
     */
    Cursor queryByUri(ContentResolver contentResolver, String[] uri, int index, String sortOrder);

    /**
     * 查询sim卡联系人
     * @param contentResolver ContentResolver
     * @param sortOrder 排序
     * @return 游标
     */
    Cursor querySimContacts(ContentResolver contentResolver, String sortOrder);

    /**
     * 获取数据库中的联系人名字段字段
     * @return 联系人名字段字段
     */
    String getNameColumn();

    /**
     * 获取数据库中的电话字段
     * @return 电话字段
     */
    String getPhoneColumn();

    /**
     * 是否开启过滤功能
     * @return true：启用，false：禁用
     */
    boolean isFilterEnabled();

    /**
     * 格式化联系人手机号码
     * @param phone 手机号码
     * @return 格式化后的手机号
     */
    String normalizePhone(String phone);

    /**
     * 格式化联系人姓名
     * @param name 联系人姓名
     * @return 格式化联系人姓名
     */
    String normalizeName(String name);

    /**
     * 格式化联系人字段值
     * @param value 联系人字段值
     */
    String normalizeValue(String value);

    /**
     * 判断联系人数据是否应该被过滤掉
     * @param cur 联系人数据游标
     * @return true：应该被过滤；false：不应该被过滤
     */
    boolean shouldSkip(Cursor cur);

    /**
     * 预处理数据库中的字符串
     * @return 处理后的字符串
     */
    String getCursorString(Cursor cursor, int index, ContentResolver contentResolver, int columnIndex);

}
