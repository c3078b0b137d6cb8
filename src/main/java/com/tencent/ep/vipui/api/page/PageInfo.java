/*
 * Mutable holder of a page's title, subtitle and image bytes, all public.
 */
package com.tencent.ep.vipui.api.page;

public class PageInfo {
    public String title;
    public String subtitle;
    public byte[] imageData;
}
