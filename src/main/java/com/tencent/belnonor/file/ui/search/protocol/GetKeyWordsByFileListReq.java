/*
 * A JCE-serializable request that carries one list of file attributes. writeTo and readFrom write
 * and read the list as tag 0, and AutoDetectViewModel converts the request to and from JSON. The
 * static cache_fileList holds a single default FileAttribute, so readFrom can tell the stream
 * which element type to build. className and fullClassName report the struct's name in the
 * SmartCategory namespace rather than in this Java package.
 */
package com.tencent.belnonor.file.ui.search.protocol;

import SmartCategory.FileAttribute;

import json.AutoDetectViewModel;
import json.DataBindable;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class GetKeyWordsByFileListReq extends PrileLia implements Cloneable {
    /**
     * A shared template that is never written out. Its one element only supplies the element type
     * when a list is decoded.
     */
    static ArrayList<FileAttribute> cache_fileList = new ArrayList();
    public ArrayList<FileAttribute> fileList = null;

    static {
        cache_fileList.add(new FileAttribute());
    }

    public GetKeyWordsByFileListReq(ArrayList<FileAttribute> arrayList) {
        this.fileList = arrayList;
    }

    public ArrayList<FileAttribute> getFileList() {
        return this.fileList;
    }

    public void setFileList(ArrayList<FileAttribute> arrayList) {
        this.fileList = arrayList;
    }

    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Equality looks only at fileList, compared through JceUtil.
        return JceUtil.equals(this.fileList, ((GetKeyWordsByFileListReq) obj).fileList);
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
        jceOutputStream.write(this.fileList, 0);
    }

    public void readFrom(JceInputStream jceInputStream) {
        // The tag must match writeTo's tag 0. The true argument marks the field as required. The
        // decoded list replaces the field rather than being merged into it.
        this.fileList = (ArrayList) jceInputStream.read(cache_fileList, 0, true);
    }

    public String writeToJsonString() throws DataBindable {
        return AutoDetectViewModel.toJson(this);
    }

    public void readFromJsonString(String str) throws DataBindable {
        // Parses the string into a fresh instance, then copies only fileList into this object.
        this.fileList = AutoDetectViewModel.fromJson(str, GetKeyWordsByFileListReq.class).fileList;
    }

    public void display(StringBuilder sb, int i) {
        new JceDisplayer(sb, i).display(this.fileList, "fileList");
    }

    public void displaySimple(StringBuilder sb, int i) {
        new JceDisplayer(sb, i).displaySimple(this.fileList, false);
    }

    public String className() {
        return "SmartCategory.GetKeyWordsByFileListReq";
    }

    public String fullClassName() {
        return "SmartCategory.GetKeyWordsByFileListReq";
    }

    public GetKeyWordsByFileListReq() {
    }
}
