/*
 * Builds one launcher shortcut whose icon combines up to four downloaded app icons over a
 * background resource. requestShortcuts checks existence and state, then queues icon URLs.
 * loadNextIcon sends them one at a time to a worker thread, which downloads and decodes each icon
 * and calls back into loadNextIcon. At four bitmaps or when the URLs run out, drawCompositeIcon
 * paints the tiles, and createShortcut posts the launcher call to the main thread, which sets the
 * final state. state, pendingUrls, bitmaps and loadingIndex are shared across the calling, worker
 * and main threads.
 */
package app.shortcut2;

import app.AppContext;
import app.report2.SoftUseUploadController;
import common.display.ScreenUtil;
import app.util.AppInfo;
import prefs.SharedPrefsSettings;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.dskdownloadshortcut.ui.DskCenterShortuctEntryActivity;
import com.tencent.belnonor.common.http.HttpDownloader;
import com.tencent.belnonor.sdk.adaptive.core.LauncherDao;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 生成快捷方式
 *
 */
public class ShortcutManager2 {

    private static final String TAG = "b";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile ShortcutManager2 instance;

    /**
     * Side length in pixels of each icon tile; the height equals the width, so tiles are square.
     */
    private static final int iconWidth = ScreenUtil.dpToPx(21);
    private static final int iconHeight = iconWidth;

    public static final Class shortcutActivity = DskCenterShortuctEntryActivity.class;
    /**
     * Used both when creating and when deleting shortcuts, so both calls name the same intent
     * action.
     */
    private static final String ACTION_NAME = "com.tencent.belnonor.action.FROM_DOWNLOAD_SHORTCUT";

    private Handler workerHandler;
    /**
     * Only NONE, FAIL and DELETE let requestShortcuts start a build; CREATING and SUCCESS make it
     * do nothing.
     */
    private ShortcutState state = ShortcutState.NONE;
    private ShortcutType shortcutType = ShortcutType.BOTH;


    /**
     * Holds one label per type. The current shortcutType picks the label at creation, while
     * existence checks and removal walk all three.
     */
    private Map<ShortcutType, String> nameMap = new HashMap<ShortcutType, String>();

    enum ShortcutType {
        JUST_RECOMMEND, BOTH, JUST_RESOTRE
    }

    private List<String> pendingUrls = new ArrayList<>();
    private List<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Index into pendingUrls of the URL last sent to the worker; -1 means none has been sent yet.
     */
    private int loadingIndex = -1;

    private enum ShortcutState {
        NONE, CREATING, DELETE, SUCCESS, FAIL
    }

    private ShortcutManager2() {
        nameMap.put(ShortcutType.JUST_RESOTRE, AppContext.context.getString(R.string.shortcut_just_restore_name));
        nameMap.put(ShortcutType.JUST_RECOMMEND, AppContext.context.getString(R.string.shortcut_just_recommend_name));
        nameMap.put(ShortcutType.BOTH, AppContext.context.getString(R.string.shortcut_both_type_name));

        ShortcutWorker logicWorker = new ShortcutWorker("DsktopDownloadCenterManager");
        logicWorker.start();
        // The Handler uses the worker as its callback, so every message is handled on that thread.
        // getLooper waits until the started thread has its looper.
        workerHandler = new Handler(logicWorker.getLooper(), logicWorker);
    }

    private void continueLoading(final String lastLoadedUrl) {
        loadNextIcon(lastLoadedUrl);
    }

    /**
     * Chains one message per URL: the next URL follows the index of the last one sent, and an
     * index of -1 starts at the first. Stops at four bitmaps or after the last URL, then draws.
     */
    private void loadNextIcon(final String lastLoadedUrl) {
        FileLog.logInfo(TAG, "开始创建");


        // bitmaps grows only after a successful, non-empty download, so failures do not count
        // toward four. With URLs u0 to u5 and u1 failing, u0, u2, u3 and u4 fill the list, and u5
        // is never fetched.
        if (bitmaps.size() >= 4) {
            drawCompositeIcon();
        } else {

            int lastLoadIndex = loadingIndex;
            if (lastLoadIndex == -1 && pendingUrls.size() > 0) {
                loadingIndex = 0;
                Message message = workerHandler.obtainMessage();
                message.obj = pendingUrls.get(0);
                workerHandler.sendMessage(message);
                return;
            }

            // With an empty pendingUrls, next is 0 and fails the size check, so drawCompositeIcon
            // runs and sets FAIL on the empty bitmap list.
            int next = lastLoadIndex + 1;

            if (next < pendingUrls.size()) {
                loadingIndex = next;
                Message message = workerHandler.obtainMessage();
                message.obj = pendingUrls.get(next);
                workerHandler.sendMessage(message);
            } else {
                drawCompositeIcon();
            }
        }
    }


    private void createShortcut(Bitmap bitmap) {

        // Scales the composite to the system launcher icon size before handing it over.
        int iconSize = (int) AppContext.context.getResources().getDimension(android.R.dimen.app_icon_size);
        final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, true);
        // The launcher call and the final state change run on the main thread, after drawing has
        // finished on the worker.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    FileLog.logInfo(TAG, "发送广播创建快捷方式");
                    boolean createResult = LauncherDao.createShortcut(AppContext.context, shortcutActivity, ACTION_NAME, nameMap.get(shortcutType), scaledBitmap);
                    if(createResult) {
                        state = ShortcutState.SUCCESS;
                        // shouldCreateShortcut falls back on this flag when the launcher cannot
                        // say whether a shortcut exists.
                        SharedPrefsSettings.getInstance().putBoolean("H_S_S_T_D_W_N_L_O_AD_S_T_C_UT", true);
                    }else {
                        state = ShortcutState.FAIL;
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    // Any failure, whether thrown or reported, leaves state at FAIL, so a later
                    // requestShortcuts starts over.
                    state = ShortcutState.FAIL;
                }
            }
        });
    }

    private class ShortcutWorker extends HandlerThread implements Handler.Callback {

        ShortcutWorker(String name) {
            super(name);
        }

        @Override
        public boolean handleMessage(Message msg) {
            String currentUrl = (String) msg.obj;

            HttpDownloader httpDownloader = new HttpDownloader(AppContext.context);
            httpDownloader.setInMemory(true);
            // A failed download or an empty buffer adds no bitmap, but the chain still continues,
            // so one bad URL does not stop loading.
            boolean success = httpDownloader.download(currentUrl, false, new AtomicLong(0));

            if (success) {
                byte[] stream = httpDownloader.getBuffer();
                if (stream != null && stream.length > 0) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(stream, 0, stream.length);
                    // decodeByteArray returns null for undecodable data; such an entry is still
                    // added and is skipped when drawing.
                    bitmaps.add(bitmap);
                }
            }
            continueLoading(currentUrl);
            // With a plain Handler, returning false also lets Handler.handleMessage run, and that
            // method does nothing.
            return false;
        }
    }

    private void drawCompositeIcon() {
        // Having no icon at all ends the build as FAIL without creating a shortcut.
        if (bitmaps.size() <= 0) {
            state = ShortcutState.FAIL;
            return;
        }

        Bitmap backgroundBitmap = null;
        Canvas canvas;
        try {

            backgroundBitmap = BitmapFactory.decodeResource(AppContext.context.getResources(), R.drawable.shortcutcenterbg);
        } catch (Throwable t) {
            state = ShortcutState.FAIL;
            return;
        }
        if(backgroundBitmap == null) {
            state = ShortcutState.FAIL;
            return;
        }
        FileLog.logDebug(TAG, "backgroundBitmap.getWidth():" + backgroundBitmap.getWidth() + " ,backgroundBitmap.getHeight():" + backgroundBitmap.getHeight());
        // Canvas needs a mutable bitmap, so drawing goes onto a mutable ARGB_8888 copy of the
        // decoded background.
        Bitmap destBitmap = backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true);
        FileLog.logDebug(TAG, "destBitmap.getWidth():" + destBitmap.getWidth() + " ,destBitmap.getHeight():" + destBitmap.getHeight());
        canvas = new Canvas(destBitmap);

        canvas.save();

        bitmaps.size();

        Rect[] rects = null;
        int max = 4;
        // The layout depends on the list size, nulls included: two or fewer entries use a single
        // two-tile row, and three or four use the 2x2 grid.
        if (bitmaps.size() <= 2) {
            rects = twoGridRects();
            max = 2;
        } else {

            rects = fourGridRects();
            max = 4;
        }
        // index counts only drawn tiles, so null entries leave no gaps. For example, [b0, null,
        // b2] uses the grid and fills its first two slots.
        int index = 0;
        Rect r = new Rect();

        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);

        for (Bitmap bitmap : bitmaps) {
            if(bitmap == null) {
                continue;
            }

            if (index >= max) {
                break;
            }
            // Only each slot's left and top are read; the tile spans iconWidth by iconHeight from
            // that corner.
            r.set(rects[index].left, rects[index].top, rects[index].left + iconWidth, rects[index].top + iconHeight);
            canvas.drawBitmap(bitmap, null, r, paint);
            ++index;
        }

        canvas.restore();

        try {
            if (AppInfo.getSdkVersion() >= 21) {
                canvas.setBitmap(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(backgroundBitmap != null) {
            // destBitmap is a separate copy, so recycling the decoded background does not affect
            // what was drawn.
            backgroundBitmap.recycle();
        }

        createShortcut(destBitmap);
    }

    /**
     * Returns the top-left corners of a 2x2 grid, inset 5dp, with the second row and column one
     * tile plus 2dp further. If dpToPx gave 42, 10 and 4 for 21, 5 and 2 dp, the corners would be
     * (10,10), (56,10), (10,56) and (56,56).
     */
    private static Rect[] fourGridRects() {
        Rect[] rects = new Rect[4];
        for (int i = 0; i < rects.length; ++i) {
            rects[i] = new Rect();
        }
        int top = ScreenUtil.dpToPx(5);
        int margin = ScreenUtil.dpToPx(2);

        rects[0] = new Rect(0 + top, 0 + top, -1, -1);
        rects[1] = new Rect(iconWidth + top + margin, 0 + top, -1, -1);
        rects[2] = new Rect(0 + top, iconWidth + top + margin, -1, -1);
        rects[3] = new Rect(iconWidth + top + margin, iconWidth + top + margin, -1, -1);
        return rects;
    }

    /**
     * Returns one row of two corners, using the grid's columns and set 17.5dp from the top.
     */
    private static Rect[] twoGridRects() {
        Rect[] rects = new Rect[2];
        for (int i = 0; i < rects.length; ++i) {
            rects[i] = new Rect();
        }
        int left = ScreenUtil.dpToPx(5);
        int top = ScreenUtil.dpToPx(17.5f);
        int margin = ScreenUtil.dpToPx(2);
        rects[0] = new Rect(0 + left, 0 + top, -1, -1);
        rects[1] = new Rect(iconWidth + left + margin, 0 + top, -1, -1);
        return rects;
    }

    public static ShortcutManager2 getInstance() {
        if (instance == null) {
            synchronized (ShortcutManager2.class) {
                if (instance == null) {
                    instance = new ShortcutManager2();
                }
            }
        }

        return instance;
    }


    /**
     * Returns true as soon as any of the three labels is reported EXIST; every other outcome,
     * including all UNKNOW, returns false.
     */
    public boolean hasAnyShortcut() {
        boolean allUnknow = true;
        for(String title:nameMap.values()) {
            LauncherDao.ShortcutExistState existState =  LauncherDao.isShortcutExit(AppContext.context, title);
            if(existState == LauncherDao.ShortcutExistState.EXIST) {
                return true;
            }else if(existState != LauncherDao.ShortcutExistState.UNKNOW) {
                allUnknow = false;
            }
        }

        if(allUnknow) {
            return false;
        }

        return false;
    }

    /**
     * Any existing label blocks creation. If the launcher answers UNKNOW for every label, the
     * stored flag decides, and creation goes ahead only if no success was recorded. A definite
     * answer for at least one label, with none existing, allows creation.
     */
    private boolean shouldCreateShortcut() {
        boolean allUnknow = true;
        for(String title:nameMap.values()) {
            LauncherDao.ShortcutExistState existState =  LauncherDao.isShortcutExit(AppContext.context, title);
            if(existState == LauncherDao.ShortcutExistState.EXIST) {
                return false;
            }else if(existState != LauncherDao.ShortcutExistState.UNKNOW) {
                allUnknow = false;
            }
        }

        if(allUnknow) {
            return !SharedPrefsSettings.getInstance().getBoolean("H_S_S_T_D_W_N_L_O_AD_S_T_C_UT", false);
        }

        return true;
    }

    void requestShortcuts(List<ShortcutInfo2> infos, ShortcutType shortcutType) {
        if (infos == null || infos.size() == 0) {
            return;
        }

        if(!shouldCreateShortcut()) {
            return;
        }

        // A second request during CREATING is ignored, so the running chain keeps its URL list and
        // type.
        switch (state) {
            case NONE:
            case FAIL:
            case DELETE: {
                // Reported only for builds that actually start, since every earlier return skips
                // it.
                SoftUseUploadController.reportCount(32755, false);

                state = ShortcutState.CREATING;
                this.shortcutType = shortcutType;
                // Clears the previous run's URLs and bitmaps and resets loadingIndex to -1. The
                // first loadNextIcon then runs on this thread, and later steps run on the worker.
                pendingUrls.clear();
                bitmaps.clear();
                for (ShortcutInfo2 info : infos) {
                    pendingUrls.add(info.iconUrl);
                }
                loadingIndex = -1;
                loadNextIcon("");
            }
            break;

        }
    }

    void removeShortcuts() {
        // DELETE lets the next requestShortcuts build again. All three labels are deleted because
        // any of them may be on the launcher, and clearing the flag lets shouldCreateShortcut
        // create when every label reports UNKNOW.
        state = ShortcutState.DELETE;
        for(String title:nameMap.values()) {
            LauncherDao.delShortcut(AppContext.context, shortcutActivity, ACTION_NAME, title);
        }
        SharedPrefsSettings.getInstance().putBoolean("H_S_S_T_D_W_N_L_O_AD_S_T_C_UT", false);
    }
}
