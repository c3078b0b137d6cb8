/*
 * Pairs a label's display text with the id reported when it is tapped.
 */
package com.tencent.belnonor.apps.tallemex.ui;

public class TalleMexLabel {
    public String text;
    public int id;
}
