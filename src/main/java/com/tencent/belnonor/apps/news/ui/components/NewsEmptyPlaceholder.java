/*
 * Empty class with no fields or methods.
 */
package com.tencent.belnonor.apps.news.ui.components;

public class NewsEmptyPlaceholder {
}
