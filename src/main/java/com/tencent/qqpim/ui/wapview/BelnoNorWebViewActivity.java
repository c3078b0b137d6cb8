/*
 * Shows one web page chosen by intent extras in a WebView under a top bar and, when the extras ask
 * for it, offers a share menu. onDone copies the extras into fields that initViews and
 * onUIInitFinished then use; onNewIntent rereads them to load a new page in the same screen. The
 * page's own title reaches the top bar through titleHandler, and links that are not http or https
 * go to other apps. Sharing downloads the icon on a pool thread, then returns to the main thread
 * to send a custom-scheme share intent. Exits run through exitActivity, which ends the process.
 */
package com.tencent.qqpim.ui.wapview;

import com.tencent.belnonor.ui.wapview.SharePopupWindow;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.qqpim.R;
import com.tencent.qqpim.thread.ThreadPoolManager;
import com.tencent.qqpim.sdk.util.CipherUtil;
import com.tencent.belnonor.sdk.net.http.HttpDownloader;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.qqpim.ui.components.WebViewEx;
import app.util.Md5Utils;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class BelnoNorWebViewActivity extends PimBaseActivity
{

    /**
     * onDone reads title, url, show_more and jsenabled from these extras, and share_title,
     * share_descriptor, share_url and icon_url only when show_more is true.
     */
    public static void start( Context context, Bundle inputDatas ) {
        Intent intent = new Intent( context, BelnoNorWebViewActivity.class );
        intent.putExtras( inputDatas );
        context.startActivity( intent );
    }

    private String title;
    private String url;
    private boolean showMore;
    private boolean jsEnabled;
    private String shareTitle;
    private String shareDescriptor;
    private String shareUrl;
    private String iconUrl;
    /**
     * Cached share icon, downloaded once and reused until exitActivity recycles it.
     */
    private Bitmap shareBitmap;

    private Dialog waitDialog;

    private AndroidLTopbar topbar;
    private WebViewEx webView;
    private SharePopupWindow sharePopup;

    @Override
    protected void initData() {
        onDone();
    }

    /**
     * Missing booleans default to false and missing strings come back null. Share fields are read
     * only when show_more is set, so otherwise they keep their previous values, null on first
     * start. With no intent or no extras nothing changes.
     */
    private void onDone() {
        Intent intent = getIntent();
        if( intent != null ) {
            Bundle inputDatas = intent.getExtras();
            if( inputDatas != null ) {
                title = inputDatas.getString( "title" );
                url = inputDatas.getString( "url" );
                showMore = inputDatas.getBoolean( "show_more", false );
                jsEnabled = inputDatas.getBoolean( "jsenabled", false );
                if( showMore ) {
                    shareTitle = inputDatas.getString( "share_title" );
                    shareDescriptor = inputDatas.getString( "share_descriptor" );
                    shareUrl = inputDatas.getString( "share_url" );
                    iconUrl = inputDatas.getString( "icon_url" );
                }
            }
        }
    }

    @Override
    protected void initViews() {
        // Depends on onDone's fields: title, showMore and jsEnabled must already be set when this
        // runs.
        setContentView( R.layout.layout_syncresult_wap );

        topbar = (AndroidLTopbar) this.findViewById( R.id.result_topbar );
        topbar.setTitleText( TextUtils.isEmpty( title ) ? "" : title );
        topbar.setLeftImageView( true, new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                BelnoNorWebViewActivity.this.exitActivity();
            }
        }, R.drawable.topbar_back_def );

        // The more button, and with it the share menu, exists only when show_more was true when
        // the views were built.
        if( showMore ) {
            topbar.setRightEdgeImageView( true, new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    BelnoNorWebViewActivity.this.showShareMenu();
                }
            }, R.drawable.title_icon_more );
        }

        webView = (WebViewEx) findViewById( R.id.result_wap );
        setupWebView();

        bindDownloadListener();
    }

    @SuppressLint( "SetJavaScriptEnabled" )
    private void setupWebView() {
        // Network images stay blocked until onPageFinished lifts the block, so page text loads
        // before pictures. A Throwable from the settings is caught so the chrome and view clients
        // are still attached.
        if( webView != null ) {
            WebSettings webSettings = webView.getSettings();
            if( webSettings != null ) {
                try {
                    if( jsEnabled ) {
                        webSettings.setJavaScriptEnabled( true );
                    }
                    else {
                        webSettings.setJavaScriptEnabled( false );
                    }
                    webSettings.setBlockNetworkImage( true );
                } catch ( Throwable e ) {
                    e.printStackTrace();
                }
            }
            webView.setWebChromeClient( chromeClient );
            webView.setWebViewClient( viewClient );
        }
    }

    private void bindDownloadListener() {
        webView.setDownloadListener( new DownloadStarter() );
    }

    /**
     * The popup is built once and reused, anchored to the top bar's right-edge container, and is
     * not shown again while already showing.
     */
    private void showShareMenu(){
        if( sharePopup == null ) {
            sharePopup = new SharePopupWindow( this, shareListener );
        }

        if( sharePopup != null && sharePopup.isShowing() == false ) {
            sharePopup.showNear( findViewById( R.id.right_edge_image_relative ) );
        }
    }

    private void dismissShareMenu(){
        if( sharePopup != null && sharePopup.isShowing() ) {
            sharePopup.dismiss();
        }
    }

    /**
     * Joins the share data with @@ after a leading ad token: title, description, the image text
     * from CipherUtil.decodeString, 1 for timeline or 0 otherwise, and URL. Null fields appear as
     * the text null through string concatenation. The UTF-8 bytes are Base64-encoded, turned to
     * text by Md5Utils.toHex and sent as the p parameter of a custom-scheme share URI. Returns
     * true only if an activity was started; an encoding error or a failed start, such as no app
     * handling the scheme, gives false.
     */
    private boolean shareToWeixin(boolean toTimeLine) {
        Logger.i( "BelnoNorWebViewActivity", "shareToWeixin:" + toTimeLine );
        boolean success = false;
        int shareTo = toTimeLine ? 1 : 0;
        String bytes = CipherUtil.decodeString( getShareImageBytes() );
        String sharedString = "ad@@" + shareTitle + "@@" + shareDescriptor + "@@" + bytes + "@@" + shareTo + "@@" + shareUrl;
        byte[] data = null;
        try {
            data = Base64Util.encode( sharedString.getBytes( "UTF-8" ) );
        } catch ( UnsupportedEncodingException e ) {
            e.printStackTrace();
            return success;
        }
        String urlParam = Md5Utils.toHex( data );
        String urlString = "belnonor://share?p=" + urlParam;
        Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( urlString ) );
        intent.addCategory( Intent.CATEGORY_DEFAULT );
        intent.addCategory( Intent.CATEGORY_BROWSABLE );
        try {
            startActivity( intent );
            success = true;
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * PNG bytes of the cached share bitmap, or null when none has been loaded.
     */
    private byte[] getShareImageBytes(){
        byte[] bytes = null;
        if( shareBitmap != null ) {
            ByteArrayOutputStream bitmapOut = new ByteArrayOutputStream();
            shareBitmap.compress( Bitmap.CompressFormat.PNG, 100, bitmapOut );
            bytes = bitmapOut.toByteArray();
            try {
                bitmapOut.close();
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }
        return bytes;
    }

    /**
     * Closes the menu, then downloads the icon only when a URL is given and there is no usable
     * cached bitmap; otherwise it shares at once with the cached one, which may be null. The
     * download runs on a pool thread while the wait dialog shows.
     */
    private void loadBitmap(final String imageUrl, final boolean shareToTimeLine ){
        Logger.i( "BelnoNorWebViewActivity", "loadBitmap:" + imageUrl + ", isTimeLine:" + shareToTimeLine );
        dismissShareMenu();
        if( TextUtils.isEmpty( imageUrl ) == false && ( shareBitmap == null || shareBitmap.isRecycled() ) ){
            showWaitDialog();
            ThreadPoolManager.getInstance().postNormal( new Runnable() {
                @Override
                public void run() {
                    HttpDownloader downloader = new HttpDownloader( BelnoNorWebViewActivity.this );
                    int nameIndex = imageUrl.lastIndexOf( "/" );
                    if( nameIndex < 0 ){
                        nameIndex = 0;
                    }
                    String fileName = imageUrl.substring( nameIndex );
                    downloader.setFileName( fileName );
                    Bitmap newBitmap = null;
                    // A fetch result of 0 is taken as success; on any other result newBitmap stays
                    // null and the share still goes ahead.
                    if( downloader.fetch( imageUrl ) == 0 ) {
                        newBitmap = BitmapFactory.decodeFile( downloader.getFilePath() );
                    }
                    showShareBitmap( newBitmap, shareToTimeLine );
                }
            });
        }
        else{
            showShareBitmap( shareBitmap, shareToTimeLine );
        }
    }

    /**
     * May run on the pool thread, so it only stores the bitmap and posts the dialog dismissal and
     * the share to titleHandler, which runs on the main thread where the activity was created. A
     * null bitmap leaves any earlier one in place.
     */
    private void showShareBitmap( final Bitmap showIt, final boolean shareToTimeLine ){
        if( showIt != null ) {
            shareBitmap =  showIt;
        }
        titleHandler.post( new Runnable() {
            
            @Override
            public void run() {
                dismissWaitDialog();
                shareToWeixin(shareToTimeLine);
            }
        });
    }

    /**
     * Keeps at most one wait dialog by dismissing a showing one first. The dialog is made
     * non-cancelable after creation, overriding the builder's setting, so the back key does not
     * close it.
     */
    private void showWaitDialog() {
        if( waitDialog != null && waitDialog.isShowing() ) {
            waitDialog.dismiss();
            waitDialog = null;
        }

        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder( this, this.getClass() );
        builder.setCancelable( true ).setOnCancelListener( (DialogInterface.OnCancelListener) null );
        waitDialog = builder.create( 3 );
        waitDialog.setCancelable( false );
        waitDialog.show();
    }

    private void dismissWaitDialog() {
        if( waitDialog != null && waitDialog.isShowing() ) {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }

    /**
     * Loads the URL read by onDone into the WebView set up in initViews.
     */
    @Override
    protected void onUIInitFinished() {
        if( webView != null ) {
            webView.loadUrl( url );
        }
    }

    private final int titleMessageWhat = 1;

    /**
     * Built with the no-argument constructor while the activity is constructed, so it runs on the
     * main thread; it applies title messages and also runs the share step posted by
     * showShareBitmap.
     */
    private final Handler titleHandler = new Handler() {
        @Override
        public void handleMessage( Message msg ) {
            if( msg.what == titleMessageWhat ) {
                title = (String) msg.obj;
                topbar.setTitleText( title );
            }
        }
    };

    private final WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle( WebView view, String olTitle ) {
            super.onReceivedTitle( view, olTitle );
            // Replaces the title when none was given or when the page reports a different
            // non-empty one: with title Help, a page title Help sends nothing and FAQ sends FAQ.
            // The change goes through titleHandler rather than touching the top bar here.
            if( TextUtils.isEmpty( title ) || ( TextUtils.isEmpty( olTitle ) == false && olTitle.equals( title ) == false ) ) {
                Message titleMessage = titleHandler.obtainMessage();
                titleMessage.what = titleMessageWhat;
                titleMessage.obj = olTitle;
                titleHandler.sendMessage( titleMessage );
            }
        }
    };

    private final WebViewClient viewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading( WebView view, String url ) {
            boolean override = false;
            // Any URL that is not http or https, such as tel:123 or the custom scheme, is offered
            // to other apps and reported as handled even if no app starts, so the WebView never
            // loads it; http and https pages load in place.
            if( url != null && ( url.startsWith( "belnonor://" ) || ( url.startsWith( "http://" ) == false && url.startsWith( "https://" ) == false ) ) ) {
                Intent i = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
                i.addCategory( Intent.CATEGORY_DEFAULT );
                i.addCategory( Intent.CATEGORY_BROWSABLE );
                try {
                    startActivity( i );
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
                override = true;
            }
            return override;
        }

        @Override
        public void onPageFinished( WebView view, String url ) {
            // Lifts the image block set in setupWebView once the page finishes.
            webView.getSettings().setBlockNetworkImage( false );
            super.onPageFinished( view, url );
        }
    };

    /**
     * Both menu choices use the same icon URL and differ only in the timeline flag passed to
     * loadBitmap.
     */
    private final SharePopupWindow.ShareCallback shareListener = new SharePopupWindow.ShareCallback() {
        @Override
        public void onShareToTimeLine() {
            loadBitmap( iconUrl, true );
        }

        @Override
        public void onShareToSession() {
            loadBitmap( iconUrl, false );
        }
    };

    /**
     * Downloads are not handled in the app: the URL is logged with its metadata and handed to
     * whatever activity views it; an empty URL or a failed start is ignored.
     */
    private final class DownloadStarter implements DownloadListener
    {
        @Override
        public void onDownloadStart( String url, String userAgent, String contentDisposition, String mimetype, long contentLength ) {

            Logger.i( "tag", "url=" + url );
            Logger.i( "tag", "userAgent=" + userAgent );
            Logger.i( "tag", "contentDisposition=" + contentDisposition );
            Logger.i( "tag", "mimetype=" + mimetype );
            Logger.i( "tag", "contentLength=" + contentLength );
            if( !TextUtils.isEmpty( url ) ) {
                Uri uri = Uri.parse( url );
                Intent intent = new Intent( Intent.ACTION_VIEW, uri );
                try {
                    startActivity( intent );
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onNewIntent( Intent intent ) {
        super.onNewIntent( intent );

        Logger.e( "BelnoNorWebViewActivity", "onnewintent" );
        setIntent( intent );
        onDone();
        webView.loadUrl( url );
        if( TextUtils.isEmpty( title ) == false ) {
            topbar.setTitleText( title );
        }
        Logger.e( "BelnoNorWebViewActivity", "onnewintent" );
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        // The back key is always consumed and ends the screen through exitActivity; other keys get
        // the default handling.
        boolean needNext = false;
        if( keyCode == KeyEvent.KEYCODE_BACK ) {
            needNext = true;
            exitActivity();
        }
        else {
            needNext = super.onKeyDown( keyCode, event );
        }
        return needNext;
    }

    @Override
    protected void onDestroy() {
        // Destruction also goes through exitActivity, so the process ends even when the system
        // destroys the activity.
        super.onDestroy();
        exitActivity();
    }

    /**
     * Shared exit path for the back key, the top bar's back arrow and onDestroy. Frees the share
     * bitmap and the WebView, finishes if not already finishing, then ends the whole process with
     * System.exit(0), so nothing after it runs and any other component in the same process stops
     * too.
     */
    private void exitActivity(){
        if( shareBitmap != null && shareBitmap.isRecycled() == false ) {
            shareBitmap.recycle();
            shareBitmap = null;
        }
        releaseWebView();
        if( isFinishing() == false ) {
            finish();
        }
        //结束整个进程
        System.exit( 0 );
    }

    /**
     * Detaches both clients before destroying the WebView, so no callback reaches this activity
     * afterwards; clearCache(false) clears the cache without deleting disk files. Setting webView
     * to null makes a second call do nothing.
     */
    private void releaseWebView(){
        if( webView != null ) {
            webView.setWebChromeClient( null );
            webView.setWebViewClient( null );
            webView.getSettings().setJavaScriptEnabled( false );
            webView.clearCache( false );
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }
}
