/*
 * Runs a news continue-reading pager. jumpToMe packs the item list and reading position into an
 * intent for a subclass chosen by platform level. onCreate reads them back and builds a
 * ContinueReadLoader, whose dataListener appends pages when checkLoadMore finds the reader near
 * the end. Subclasses supply the views and the share text, and react to onDataLoaded and
 * onDataLoadFailed. Sharing from the popup downloads an image on a background executor, shrinks it
 * to a thumbnail and starts a view intent that carries the encrypted share payload. dataItems,
 * shareBitmap and noMoreData are shared across these paths.
 */
package com.tencent.belnonor.apps.news.ui;

import app.AppContext;
import app.util.CodecUtils;
import common.display.StatusBarUtil2;
import executor.BackgroundExecutor;
import app.util.Md5Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.news.logic.ContinueReadLoader;
import com.tencent.belnonor.common.http.HttpDownloader;
import com.tencent.belnonor.common.webview.SharePopupWindow;
import com.tencent.belnonor.ui.CalendarHistoryActivity;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.qqpim.apps.news.ui.NewsContinueReadV5AboveActivity;
import com.tencent.qqpim.apps.news.ui.NewsContinueReadV5BelowActivity;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public abstract class NewsContinueReadBaseActivity extends Activity {

    protected static final String TAG = NewsContinueReadBaseActivity.class.getSimpleName();
    /**
     * Replaced in onCreate by the list read from the intent. The loader is built with that same
     * list, and dataListener grows it in place.
     */
    protected ArrayList<NewsContinueReadDataItem> dataItems = new ArrayList<NewsContinueReadDataItem>();
    protected String lastContext;
    protected int positionId;
    protected boolean hasShowGuide;
    /**
     * 基准位置
     */
    protected int basePosition;

    /**
     * Image sent with the share. It may be set from the download thread, is shrunk and replaced by
     * compressShareImage, and is recycled in onDestroy.
     */
    protected Bitmap shareBitmap;
    protected SharePopupWindow contentPopup;
    /**
     * When true, the popup gets an extra entry that opens the calendar history. It is read only
     * the first time the popup is created.
     */
    protected boolean showHistoryEntry;


    private ContinueReadLoader newsLoader;
    /**
     * Set once a load returns nothing or fails. Nothing in this class clears it, so checkLoadMore
     * stops asking for pages for the rest of this screen.
     */
    private boolean noMoreData;

    /**
     * Created by the thread that constructs the activity, which is the main thread, so runnables
     * posted here from the download thread run on the UI.
     */
    private final Handler uiHandler = new Handler();
    private Dialog loadingDialog;


    /**
     * Starts the screen from the application context, which is why FLAG_ACTIVITY_NEW_TASK is
     * added. CLEAR_TOP drops activities above an existing instance. The extra keys must match the
     * ones read in readIntentExtras.
     */
    public static void jumpToMe(ArrayList<NewsContinueReadDataItem> dataItems, String lastContext, int positionId,
                                boolean hasShowGuide, int basePosition) {
        Intent targetIntent = new Intent();
        // API 21 and above get the Above subclass; older devices get the Below one.
        if (PlatformInfo.getSdkVersion() >= 21) {
            targetIntent.setClass(AppContext.context, NewsContinueReadV5AboveActivity.class);
        } else {
            targetIntent.setClass(AppContext.context, NewsContinueReadV5BelowActivity.class);
        }
        targetIntent.putParcelableArrayListExtra("DATA", dataItems);
        targetIntent.putExtra("LAST_CONTEXT", lastContext);
        targetIntent.putExtra("POSITION_ID", positionId);
        targetIntent.putExtra("HAS_SHOW_GUIDE", hasShowGuide);
        targetIntent.putExtra("BASE_POSITION", basePosition);
        targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AppContext.context.startActivity(targetIntent);
    }

    /**
     * Broadcasts a feature event. With isString set, the extend array travels as STRING_EXTEND;
     * otherwise only the id is sent.
     */
    public void addFeatrue(boolean isString, String[] extend, int id) {
        Intent mIntent = new Intent(
                "com.tencent.belnonor.action.ACTION_ADD_FEATURE");
        mIntent.putExtra("OneDayOnce", false);
        if (isString) {
            mIntent.putExtra("IS_STRING_FEATURE", true);
            mIntent.putExtra("STRING_EXTEND", extend);
        } else {
            mIntent.putExtra("IS_STRING_FEATURE", false);
        }
        mIntent.putExtra("FEATURE", id);
        AppContext.context.sendBroadcast(mIntent);
    }



    protected abstract void initViews();

    protected abstract String getShareTitle();

    protected abstract String getShareDesc();

    protected abstract String getShareUrl();

    protected abstract String getLastContext();

    protected abstract boolean hasMoreToShow();

    protected abstract void onDataLoaded();

    protected abstract void onDataLoadFailed();

    /**
     * Returns true when the subclass handled the share by scrolling. False makes the share go
     * ahead with the image taken from getLastContext().
     */
    protected abstract boolean scrollToEdge(boolean isTimeLine);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing intent closes the screen before any view or loader exists.
        if (!readIntentExtras()) {
            finish();
            return;
        }
        initViews();
        // Must come after readIntentExtras, because the loader takes the list, context and
        // position read from the intent.
        newsLoader = new ContinueReadLoader(this, dataListener, lastContext, positionId, dataItems);
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.white));
        if (Build.VERSION.SDK_INT >= 11) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // Position 0 makes the first check load a page when fewer than 5 items came in the intent.
        checkLoadMore(0 );
    }

    /**
     * Returns false only when there is no intent. Absent int and boolean extras fall back to 0 and
     * false.
     */
    private boolean readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            dataItems = intent.getParcelableArrayListExtra("DATA");
            lastContext = intent.getStringExtra("LAST_CONTEXT");
            positionId = intent.getIntExtra("POSITION_ID", 0);
            hasShowGuide = intent.getBooleanExtra("HAS_SHOW_GUIDE", false);
            basePosition = intent.getIntExtra("BASE_POSITION", 0);
            return true;
        }
        return false;
    }

    /**
     * Frees the share image and clears the field, so a later loadBitmap downloads again. An
     * already recycled bitmap is left as it is.
     */
    protected void recycleBitmap() {
        if (null != shareBitmap && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
            shareBitmap = null;
        }
    }

    @Override
    protected void onDestroy() {
        recycleBitmap();
        // Pending items are submitted while the loader is not yet released.
        newsLoader.submitApproveItems();
        newsLoader.release();
        super.onDestroy();
    }

    /**
     * Asks for a page once fewer than 5 items remain after currentPosition. With 12 items,
     * position 8 gives 12 - 8 = 4 and triggers a load; position 7 gives 5 and does not.
     */
    protected void checkLoadMore(int currentPosition) {
        if (!noMoreData) {
            if (dataItems.size() - currentPosition < 5) {
                newsLoader.loadData();
            }
        }
    }

    protected void reportRead(String url, String context, int position, float origSize, long beginTime) {
        newsLoader.sendFeatureStats(url, context, position, origSize, beginTime);
    }

    protected void reportStat(String url, int position) {
        newsLoader.recordNewsRead(url, position);
    }

    protected boolean isNoMoreData() {
        return noMoreData;
    }

    /**
     * Builds the popup once and reuses it. Later calls only show it again, below the right edge
     * image, unless it is already showing.
     */
    protected void showPopup() {
        if (contentPopup == null) {
            contentPopup = new SharePopupWindow(this, popupListener);
            if (showHistoryEntry) {
                String text = getResources().getString(R.string.calendar_history);
                Drawable drawable = getResources().getDrawable(R.drawable.more_friend_circle_icon);
                if (drawable != null) {
                    // Bounds are set to the intrinsic size so the icon draws at its natural size
                    // next to the text.
                    drawable.setBounds(0, 0,
                            drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }
                contentPopup.showMoreItem(text, drawable);
            }
        }
        if (null != contentPopup && !contentPopup.isShowing()) {
            contentPopup.showBelow(findViewById(R.id.right_edge_image_relative));
        }
    }

    protected void dismissPopup() {
        if (null != contentPopup && contentPopup.isShowing()) {
            contentPopup.dismiss();
        }
    }

    protected void reportExposure(int position, String newsId,
                                  int serviceId,
                                  String domain,
                                  int clickNum,
                                  boolean isAd) {
        newsLoader.reportNewsClick(position, newsId, serviceId, domain, clickNum, isAd);
    }

    /**
     * Does nothing while the activity is finishing. Otherwise it sends a feature broadcast and
     * then opens CalendarHistoryActivity.
     */
    private void openCalendarHistory() {
        if (this.isFinishing()) {
            return;
        }
        Intent mIntent = new Intent(
                "com.tencent.belnonor.action.ACTION_ADD_FEATURE");
        mIntent.putExtra("IS_STRING_FEATURE", false);
        mIntent.putExtra("OneDayOnce", false);
        mIntent.putExtra("FEATURE", 31234);
        AppContext.context.sendBroadcast(mIntent);
        Intent intent = new Intent(this, CalendarHistoryActivity.class);
        startActivity(intent);
    }

    /**
     * Friend and timeline shares differ only in the timeline flag passed to scrollToEdge and
     * loadBitmap. When there is nothing to show, only the popup closes.
     */
    private final SharePopupWindow.ShareMenuListener popupListener =
            new SharePopupWindow.ShareMenuListener() {
                @Override
                public void onShareFriend() {
                    if (hasMoreToShow()) {
                        if (!scrollToEdge(false)) {
                            loadBitmap(getLastContext(), false);
                        }
                    }
                    dismissPopup();
                }

                @Override
                public void onShareTimeline() {
                    if (hasMoreToShow()) {
                        if (!scrollToEdge(true)) {
                            loadBitmap(getLastContext(), true);
                        }
                    }
                    dismissPopup();
                }

                @Override
                public void onShareMore() {
                    openCalendarHistory();
                    dismissPopup();
                }
            };

    private final ContinueReadLoader.ContinueReadCallback dataListener =
            new ContinueReadLoader.ContinueReadCallback() {
                @Override
                public void onLoadSucceeded(List<NewsContinueReadDataItem> newItems) {
                    // A null or empty page counts as the end of data, the same as a failure.
                    if (newItems != null && newItems.size() > 0) {
                        dataItems.addAll(newItems);
                        onDataLoaded();
                    } else {
                        noMoreData = true;
                        onDataLoadFailed();
                    }
                }

                @Override
                public void onLoadFailed() {
                    noMoreData = true;
                    onDataLoadFailed();
                }
            };

    /**
     * Uses imgUrl as the share image source. With an empty URL or a live cached bitmap it shares
     * at once with shareBitmap, which may be null. Otherwise the loading dialog stays up while the
     * image downloads off the UI thread.
     */
    private void loadBitmap(String imgUrl, final boolean timeline) {
        FileLog.logInfo(TAG, "loadBitmap:" + imgUrl + ", isTimeLine:" + timeline);
        if (!TextUtils.isEmpty(imgUrl) && (shareBitmap == null || shareBitmap.isRecycled())) {
            final String url = imgUrl;
            showLoadingDialog();
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    HttpDownloader imgDownloader =
                            new HttpDownloader(NewsContinueReadBaseActivity.this);
                    // The saved file name keeps the slash: img/cat.png gives /cat.png. With no
                    // slash, the whole URL is used.
                    int lastSlash = url.lastIndexOf("/");
                    if (lastSlash < 0) {
                        lastSlash = 0;
                    }
                    imgDownloader.setFileName(url.substring(lastSlash));
                    Bitmap bitmap = null;
                    // A return of 0 means the download worked. Any other result leaves bitmap
                    // null.
                    if (imgDownloader.download(url) == 0) {
                        bitmap = BitmapFactory.decodeFile(imgDownloader.getSavePath());
                    }
                    // Still on the background thread here; onBitmapReady moves the share back onto
                    // the UI.
                    onBitmapReady(bitmap, timeline);
                }
            });
        } else {
            onBitmapReady(shareBitmap, timeline);
        }
    }

    /**
     * A null bitmap keeps whatever shareBitmap held, and the share still runs, so a failed
     * download falls back to the previous image or to none.
     */
    private void onBitmapReady(final Bitmap bitmap, final boolean timeline) {
        if (bitmap != null) {
            shareBitmap = bitmap;
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                hideLoadingDialog();
                shareToWeixin(timeline);
            }
        });
    }

    /**
     * Dismisses any dialog still showing, so loadingDialog tracks only one.
     */
    private void showLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, getClass());
        builder.setCancelable(true)
                .setOnCancelListener((DialogInterface.OnCancelListener) null);
        loadingDialog = builder.create(3);
        // This later call overrides the builder's cancelable flag, so back does not close the
        // dialog; it stays until code dismisses it.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    private void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Joins a fixed prefix, title, description, image text, a 1 or 0 timeline flag and the URL
     * with @@ separators. It encrypts the UTF-8 bytes with the default key and hex-encodes them
     * into the p parameter of a custom-scheme URI.
     */
    private void shareToWeixin(boolean timeline) {
        FileLog.logInfo(TAG, "shareToWeixin:" + timeline);
        // compressShareImage may replace shareBitmap with a smaller copy before its bytes are
        // read.
        String encoded = CodecUtils.decryptBytesToString(compressShareImage());
        String key = "ad@@" + getShareTitle() + "@@" + getShareDesc() +
                "@@" + encoded + "@@" + (timeline ? 1 :0) + "@@" + getShareUrl();
        byte[] encryptedBytes;
        try {
            encryptedBytes = EncryptTool.encryptBytesWithDefaultKey(key.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return ;
        }
        key = Md5Utils.toHex(encryptedBytes);
        String url = "belnonor://share?p=" + key;
        Intent share = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        share.addCategory("android.intent.category.DEFAULT");
        share.addCategory(android.content.Intent.CATEGORY_BROWSABLE);
        // Any failure to start, such as no activity handling the URI, is only logged.
        try {
            startActivity(share);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns PNG bytes of shareBitmap, or null when there is no bitmap or compression throws.
     */
    private byte[] compressShareImage() {
        if (null == shareBitmap) {
            return null;
        }
        ByteArrayOutputStream outputStream = null;
        byte[] result = null;
        try {
            int width = shareBitmap.getWidth();
            int height = shareBitmap.getHeight();
            // Each side is scaled to 96 on its own, so the aspect ratio is not kept: 192x48 gives
            // rates 0.5 and 2.0 and a 96x96 result. Images no larger than 96 on either side are
            // left as they are.
            if (width > 96 || height > 96) {
                float widthRate = 96.0f / width;
                float heightRate = 96.0f / height;
                Matrix matrix = new Matrix();
                matrix.postScale(widthRate, heightRate);
                Bitmap compressBitmap = Bitmap.createBitmap(
                        shareBitmap, 0, 0, width, height, matrix, true);
                if (compressBitmap != null) {
                    // The original is recycled only after the scaled copy exists, and shareBitmap
                    // then points to the copy.
                    shareBitmap.recycle();
                    shareBitmap = compressBitmap;
                }
            }

            outputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect.
            shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            result = outputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            System.gc();
        }
        return result;
    }

}
