/*
 * Converts between the old ITccSyncDbAdapter.DbAdapterType enum and the new integer type codes,
 * which are distinct powers of two (1, 2, 4, 16, 256, 512, 1024). The two switches invert each
 * other for the seven listed types, so convertToOldDataTypeDef(convertToNewDataTyepDef(SMS)) gives
 * SMS back through the code 4.
 */
package com.tencent.tccsync;

/**
 * 用于转换老的DbAdapterType和新的数据类型值
 */
public class DataTypeConverter {

    /**
     * 将DbAdapterType转换为新的数据类型值，未知类型返回0
     */
    public static int convertToNewDataTyepDef(ITccSyncDbAdapter.DbAdapterType type) {
        // A null type throws NullPointerException at the switch, and any enum constant not listed,
        // UNKNOW included, falls to default and returns 0.
        switch (type) {
            case CONTACT: {
                return 1;
            }
            case EVENT: {
                return 2;
            }
            case SMS: {
                return 4;
            }
            case CALLLOG: {
                return 16;
            }

            case TNOTE: {
                return 256;
            }
            case SECSMS: {
                return 512;
            }
            case BWLIST: {
                return 1024;
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * 将新的数据类型值转换为DbAdapterType值
     */
    public static int convertToOldDataTypeDefInt(int newDataTypeDef) {
        // The int comes from toInt() on the mapped enum, so an unmatched code returns UNKNOW's int
        // value.
        return convertToOldDataTypeDef(newDataTypeDef).toInt();
    }

    /**
     * 将新的数据类型值转换为DbAdapterType
     */
    public static ITccSyncDbAdapter.DbAdapterType convertToOldDataTypeDef(int newDataTypeDef) {
        // Only exact single codes match, so a combined value such as 3 (1 for CONTACT plus 2 for
        // EVENT) or a code like 8 falls to default and gives UNKNOW.
        switch (newDataTypeDef) {
            case 1: {
                return ITccSyncDbAdapter.DbAdapterType.CONTACT;
            }
            case 2: {
                return ITccSyncDbAdapter.DbAdapterType.EVENT;
            }
            case 4: {
                return ITccSyncDbAdapter.DbAdapterType.SMS;
            }
            case 16: {
                return ITccSyncDbAdapter.DbAdapterType.CALLLOG;
            }

            case 256: {
                return ITccSyncDbAdapter.DbAdapterType.TNOTE;
            }
            case 512: {
                return ITccSyncDbAdapter.DbAdapterType.SECSMS;
            }
            case 1024: {
                return ITccSyncDbAdapter.DbAdapterType.BWLIST;
            }

            default: {
                return ITccSyncDbAdapter.DbAdapterType.UNKNOW;
            }
        }
    }
}
