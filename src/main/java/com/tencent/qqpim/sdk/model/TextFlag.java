/*
 * Plain pair of a text string and an enabled flag.
 */
package com.tencent.qqpim.sdk.model;

public class TextFlag {

    public String text;
    public boolean enabled;
}
