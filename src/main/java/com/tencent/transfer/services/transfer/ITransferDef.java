/*
 * Shared constants for transfers: the kinds of data that can be moved, and the result codes an
 * engine reports.
 */
package com.tencent.transfer.services.transfer;

public interface ITransferDef {
    public enum ETransDataType {
        DATATYPE_NONE,
        DATATYPE_CONTACT,
        DATATYPE_CONTACT_GROUP,
        DATATYPE_CONTACT_PHOTO,
        DATATYPE_SMS,
        DATATYPE_CALLLOG,
        DATATYPE_BOOKMARK,
        DATATYPE_SOFTWARE,
        DATATYPE_CALENDAR,
        // the following are file types
        DATATYPE_PHOTO,
        DATATYPE_MUSIC,
        DATATYPE_VIDEO,
        DATATYPE_PHOTO_LIST,
        DATATYPE_MUSIC_LIST,
        DATATYPE_VIDEO_LIST,
        DATATYPE_SOFTWARE_LIST
    }

    public enum ETransResultCode {
        SUCC(0),
        CANCEL(2),
        ERROR(4),
        ENGIN_EXCEPTTION(19000),
        NET_ERROR_TIMEOUT(10000),
        NET_ERROR_SOCKET_CLOSE(10001),
        NET_ERROR_SOCKET_UNREACHABLE(10002);

        /**
         * Numeric code returned by toIntValue; the codes are not in ascending declaration order,
         * so compare them by value rather than by ordinal.
         */
        private int value = 0;

        ETransResultCode(int value) {
            this.value = value;
        }

        public int toIntValue() {
            return value;
        }
    }
}
