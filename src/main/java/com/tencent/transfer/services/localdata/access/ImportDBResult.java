/*
 * Outcome of a database import: an overall success flag and add, repeat and update counts.
 */
package com.tencent.transfer.services.localdata.access;

public class ImportDBResult {
    public boolean result = false;//是否所有都成功
    public int add = 0;
    public int repeat = 0;
    public int update = 0;
}
