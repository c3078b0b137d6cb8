package com.tencent.belnonor.common.webview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The app's WebView: it reports scroll changes to one listener, lets the page's nested scrolling
 * be switched off, and carries the callback type for the page's file chooser.
 */
public class WebViewEx extends WebView {

    /**
     * Told of every scroll change of the view, with the same values as View.onScrollChanged.
     */
    public interface OnCustomScrollChangeListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    /**
     * Handles the page's request to choose files (WebChromeClient.onShowFileChooser).
     */
    public interface FileChooserListener {
        void onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams);
    }

    private OnCustomScrollChangeListener scrollChangeListener;

    public WebViewEx(Context context) {
        super(context);
    }

    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * One listener at a time; null removes it.
     */
    public void setOnCustomScroolChangeListener(OnCustomScrollChangeListener listener) {
        this.scrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    /**
     * Switches nested scrolling with an enclosing scrolling parent on or off.
     */
    public void setNestedScrollOn(boolean isOn) {
        setNestedScrollingEnabled(isOn);
    }
}
