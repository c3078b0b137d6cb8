/*
 * Plain holder for a flag's enabled state, label, hint, icon URL and jump URL.
 */
package com.tencent.belnonor.apps.news.object;

public class NewsFlagInfo {
    public boolean enabled;
    public String label;
    public String hint;
    public String iconUrl;
    public String jumpUrl;
}
