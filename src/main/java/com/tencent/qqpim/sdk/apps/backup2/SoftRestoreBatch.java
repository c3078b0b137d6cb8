/*
 * Holds one batch of restore entries with a result code and total count.
 */
package com.tencent.qqpim.sdk.apps.backup2;

import java.util.ArrayList;

import app.jce.RecoverEntry;

public class SoftRestoreBatch {
    public int resultCode;

    public int total;

    public ArrayList<RecoverEntry> items;

}
