/*
 * Holds a key and a value, both starting as empty strings.
 */
package com.tencent.belnonor.apps.gamereservate.gamepackage.data;

public class StringPair {
    public String key = "";
    public String value = "";
}
