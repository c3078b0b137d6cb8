/*
 * Plain data for one continue-read row: its text and spacer height.
 */
package com.tencent.belnonor.apps.news.ui;

public class ContinueReadItem {
    public String text;
    public int height;
}
