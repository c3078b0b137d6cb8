/*
 * Plain holder for a record's index, title, author and summary, exposed through getters and
 * setters; the strings stay null and the index stays 0 until set.
 */
package com.tencent.qqpim.sdk.model;

public class RecordInfo {
    private int index;
    private String title;
    private String author;
    private String summary;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
