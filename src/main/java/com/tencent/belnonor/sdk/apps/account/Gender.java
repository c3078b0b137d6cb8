/*
 * User gender with the integer codes that AccountInfoImpl stores; fromCode maps 1 to MALE, 2 to
 * FEMALE, and 0 or any other code to UNKNOWN.
 */
package com.tencent.belnonor.sdk.apps.account;

/**
 * 用户性别
 */
public enum Gender {
    /** 未知 */
    UNKNOWN(0),
    /** 男*/
    MALE(1),
    /** 女*/
    FEMALE(2);
    

    private Gender(int gender) { this.code = gender; }

    final int code;

    public int getCode() { return code; }

    public static Gender fromCode(int code) {
    	switch (code) {
		case 1:
			return MALE;
		case 2:
			return FEMALE;
		case 0:
			return UNKNOWN;
		default:
			return UNKNOWN;
		}
    }


}
