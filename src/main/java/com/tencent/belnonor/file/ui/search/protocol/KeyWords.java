/*
 * A JCE-serializable pair of a keyword string and an int count. writeTo and readFrom encode them
 * as tags 0 and 1. It is the element type of the keyWordList in GetKeyWordsByFileListResp, whose
 * static template is built with the no-argument constructor. AutoDetectViewModel converts it to
 * and from JSON, and readFromJsonString copies both fields from the parsed instance.
 */
package com.tencent.belnonor.file.ui.search.protocol;

import json.AutoDetectViewModel;
import json.DataBindable;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import com.qq.taf.jce.JceUtil;

public final class KeyWords extends PrileLia implements Cloneable {
    /**
     * Starts as the empty string rather than null, so a default instance still has a string value
     * for tag 0.
     */
    public String keyWord = "";
    public int nums = 0;

    public KeyWords(String str, int i) {
        this.keyWord = str;
        this.nums = i;
    }

    public String getKeyWord() {
        return this.keyWord;
    }

    public void setKeyWord(String str) {
        this.keyWord = str;
    }

    public int getNums() {
        return this.nums;
    }

    public void setNums(int i) {
        this.nums = i;
    }

    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        KeyWords keyWords = (KeyWords) obj;
        // The two objects match only when both the keyword and the count match.
        return JceUtil.equals(this.keyWord, keyWords.keyWord) && JceUtil.equals(this.nums, keyWords.nums);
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
        // These tags must stay paired with readFrom: keyWord at 0, nums at 1.
        jceOutputStream.write(this.keyWord, 0);
        jceOutputStream.write(this.nums, 1);
    }

    public void readFrom(JceInputStream jceInputStream) {
        // readString reads tag 0 as a string directly, so no cached template is needed, unlike the
        // list fields of the request and response.
        this.keyWord = jceInputStream.readString(0, true);
        // The current nums serves as the default value and type hint for the int read at tag 1.
        this.nums = jceInputStream.read(this.nums, 1, true);
    }

    public String writeToJsonString() throws DataBindable {
        return AutoDetectViewModel.toJson(this);
    }

    public void readFromJsonString(String str) throws DataBindable {
        KeyWords keyWords = AutoDetectViewModel.fromJson(str, KeyWords.class);
        this.keyWord = keyWords.keyWord;
        this.nums = keyWords.nums;
    }

    public void display(StringBuilder sb, int i) {
        JceDisplayer jceDisplayer = new JceDisplayer(sb, i);
        jceDisplayer.display(this.keyWord, "keyWord");
        jceDisplayer.display(this.nums, "nums");
    }

    public void displaySimple(StringBuilder sb, int i) {
        JceDisplayer jceDisplayer = new JceDisplayer(sb, i);
        // As in the response, only the first field asks for a trailing separator, and the last one
        // does not.
        jceDisplayer.displaySimple(this.keyWord, true);
        jceDisplayer.displaySimple(this.nums, false);
    }

    public String className() {
        return "SmartCategory.KeyWords";
    }

    public String fullClassName() {
        return "SmartCategory.KeyWords";
    }

    public KeyWords() {
    }
}
