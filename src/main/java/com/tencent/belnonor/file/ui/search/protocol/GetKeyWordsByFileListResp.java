/*
 * A JCE-serializable response that holds a return code and a list of KeyWords entries. writeTo
 * encodes them as tags 0 and 1, and readFrom reads them back in the same order, with both fields
 * required. The static cache_keyWordList holds one default KeyWords, so readFrom knows which
 * element type to decode. AutoDetectViewModel handles JSON conversion, and readFromJsonString
 * copies both fields from the parsed instance into this one.
 */
package com.tencent.belnonor.file.ui.search.protocol;

import json.AutoDetectViewModel;
import json.DataBindable;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class GetKeyWordsByFileListResp extends PrileLia implements Cloneable {
    /**
     * A template that is only used when decoding. Its single default element tells the input
     * stream to build KeyWords objects for tag 1.
     */
    static ArrayList<KeyWords> cache_keyWordList = new ArrayList();
    static int cache_retCode;
    public ArrayList<KeyWords> keyWordList = null;
    public int retCode = 0;

    static {
        cache_keyWordList.add(new KeyWords());
    }

    public GetKeyWordsByFileListResp(int i, ArrayList<KeyWords> arrayList) {
        this.retCode = i;
        this.keyWordList = arrayList;
    }

    public int getRetCode() {
        return this.retCode;
    }

    public void setRetCode(int i) {
        this.retCode = i;
    }

    public ArrayList<KeyWords> getKeyWordList() {
        return this.keyWordList;
    }

    public void setKeyWordList(ArrayList<KeyWords> arrayList) {
        this.keyWordList = arrayList;
    }

    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        GetKeyWordsByFileListResp getKeyWordsByFileListResp = (GetKeyWordsByFileListResp) obj;
        // Both retCode and keyWordList must match for the objects to be equal.
        return JceUtil.equals(this.retCode, getKeyWordsByFileListResp.retCode) && JceUtil.equals(this.keyWordList, getKeyWordsByFileListResp.keyWordList);
    }

    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        // These tags must stay paired with readFrom: retCode at 0, keyWordList at 1.
        jceOutputStream.write(this.retCode, 0);
        jceOutputStream.write(this.keyWordList, 1);
    }

    public void readFrom(JceInputStream jceInputStream) {
        // The current retCode is passed in as the default value and type hint for the int read at
        // tag 0.
        this.retCode = jceInputStream.read(this.retCode, 0, true);
        // The cached list stands in for the element type. The decoded list replaces keyWordList
        // entirely.
        this.keyWordList = (ArrayList) jceInputStream.read(cache_keyWordList, 1, true);
    }

    public String writeToJsonString() throws DataBindable {
        return AutoDetectViewModel.toJson(this);
    }

    public void readFromJsonString(String str) throws DataBindable {
        GetKeyWordsByFileListResp getKeyWordsByFileListResp = AutoDetectViewModel.fromJson(str, GetKeyWordsByFileListResp.class);
        this.retCode = getKeyWordsByFileListResp.retCode;
        this.keyWordList = getKeyWordsByFileListResp.keyWordList;
    }

    public void display(StringBuilder sb, int i) {
        JceDisplayer jceDisplayer = new JceDisplayer(sb, i);
        jceDisplayer.display(this.retCode, "retCode");
        jceDisplayer.display(this.keyWordList, "keyWordList");
    }

    public void displaySimple(StringBuilder sb, int i) {
        JceDisplayer jceDisplayer = new JceDisplayer(sb, i);
        // The boolean asks for a separator after the field, so it is true for every field except
        // the last.
        jceDisplayer.displaySimple(this.retCode, true);
        jceDisplayer.displaySimple(this.keyWordList, false);
    }

    public String className() {
        return "SmartCategory.GetKeyWordsByFileListResp";
    }

    public String fullClassName() {
        return "SmartCategory.GetKeyWordsByFileListResp";
    }

    public GetKeyWordsByFileListResp() {
    }
}
