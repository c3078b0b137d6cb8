/*
 * Plain mutable holder pairing a text label with an integer count.
 */
package com.tencent.qqpim.jalterio.model;

public class ContactCount {
    public String label;
    public int count;
}
