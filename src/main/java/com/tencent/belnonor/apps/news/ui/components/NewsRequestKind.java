/*
 * Holds the request action kinds: none, or get portal info.
 */
package com.tencent.belnonor.apps.news.ui.components;

public class NewsRequestKind {
    public enum Action {
        NONE,
        GET_PORTAL_INFO
    }
}
