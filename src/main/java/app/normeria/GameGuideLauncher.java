/*
 * Shows the guide for a game once its download item is known, either through NormeRiaManager or as
 * a dialog activity. All work runs in one task on BackgroundExecutor. The entry is taken from the
 * list CallbackGameManager stored under "callbackgame", or built from the DownloadItem, and its
 * icon is downloaded when missing. A foreground check then picks the display path; the dialog path
 * passes a one-entry QuateVoList holding PNG icon bytes, the notice and a GameInfo copy.
 */
package app.normeria;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.gamereservate.ui.GameGuideDialogActivity;
import com.tencent.belnonor.apps.gamereservate.ui.object.QuateVoInfo;
import com.tencent.belnonor.apps.gamereservate.ui.object.QuateVoList;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.common.http.HttpDownloader;
import com.tencent.wscl.wslib.platform.FileLog;

import executor.BackgroundExecutor;
import app.AppContext;
import app.defaults.HomeDetector;
import app.defaults.TopActivityUtil;
import app.obterel.convert.ObjectFileStore;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class GameGuideLauncher {
    private static final String TAG = "";

    public static void showGameGuide(final DownloadItem item) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                NormeRiaItem gameAppInfo = null;

                // 查询本地listfile，取出對應的資料
                Object o = ObjectFileStore.readObject("callbackgame");
                if (o != null) {
                    for (NormeRiaItem gn : (List<NormeRiaItem>) o) {
                        if (gn.pkgName.equals(item.packageName)) {
                            gameAppInfo = gn;
                            // The flag is changed on the object read from the store; the store
                            // itself is not rewritten here.
                            gn.downloadPending = false;
                            break;
                        }
                    }
                }

                // 如果没有在原来的列表中，就构建一个新的
                if (gameAppInfo == null) {
                    FileLog.logInfo(TAG, "gameAppInfo == null");
                    // Built from DownloadItem with a field pairing like the one in
                    // CallbackGameManager; notice gets empty detail and signs so later readers
                    // find them non-null.
                    gameAppInfo = new NormeRiaItem();
                    gameAppInfo.downloadPending = false;
                    gameAppInfo.actionText = AppContext.context.getString(R.string.obterel_download);
                    gameAppInfo.subtitle = "";
                    gameAppInfo.iconUrl = item.downloadUrl;
                    gameAppInfo.pkgName = item.packageName;
                    gameAppInfo.downloadCount = item.extraInfo;
                    gameAppInfo.versionCode = item.sourceName;
                    gameAppInfo.extra = item.recommendId;
                    gameAppInfo.sign = item.reportInfo;
                    gameAppInfo.category = item.iconUrl;
                    gameAppInfo.tags = item.tags;
                    gameAppInfo.gameId = item.appName;
                    gameAppInfo.size = String.valueOf(item.versionCode);
                    gameAppInfo.downloadUrl = item.pageTitle;
                    gameAppInfo.notice = new GameExtraInfo();
                    gameAppInfo.notice.detail = gameAppInfo.notice.new DetailInfo();
                    gameAppInfo.notice.signs = gameAppInfo.notice.new SignInfo();
                    gameAppInfo.reserved = false;
                }

                // The URL is item.downloadUrl, the field this code stores as iconUrl for new
                // entries; a failed download or undecodable bytes leave icon null.
                if (gameAppInfo.icon == null) {
                    HttpDownloader d = new HttpDownloader(AppContext.context);
                    d.setInMemory(true);
                    if (d.download(item.downloadUrl, false, new AtomicLong())) {
                        byte[] b = d.getBuffer();
                        if (b != null && b.length > 0) {
                            Bitmap bm = BitmapFactory.decodeByteArray(b, 0, b.length);
                            BitmapDrawable bd = bm == null ? null : new BitmapDrawable(bm);
                            gameAppInfo.icon = bd;
                        }
                    }
                }

                // The dialog is used only when TopActivityUtil reports the ability and
                // HomeDetector reports the home screen in front; otherwise the entry goes to
                // NormeRiaManager.showApp2 with the default app icon as fallback.
                if (!TopActivityUtil.hasTopAbility(AppContext.context) || !(new HomeDetector()).isHomeForeground(AppContext.context)) {
                    if (gameAppInfo.icon == null) {
                        BitmapDrawable normal = new BitmapDrawable(BitmapFactory.decodeResource(AppContext.context.getResources(),
                                android.R.drawable.sym_def_app_icon));
                        gameAppInfo.icon = normal;
                    }
                    gameAppInfo.downloadPending = false;

                    NormeRiaManager.getInstance().showApp2(gameAppInfo);
                } else {
                    QuateVoList l = new QuateVoList();
                    l.reserveItems = new ArrayList<QuateVoInfo>();
                    QuateVoInfo gr = new QuateVoInfo();
                    // The dialog gets the icon as PNG bytes, taken from the system default app
                    // icon when none was loaded.
                    if (gameAppInfo.icon == null) {
                        gr.data = bitmapToPng(BitmapFactory.decodeResource(AppContext.context.getResources(),
                                android.R.drawable.sym_def_app_icon));
                    } else {
                        // The cast holds for every icon assigned in these classes, since each one
                        // is created as a BitmapDrawable.
                        gr.data = bitmapToPng(((BitmapDrawable) gameAppInfo.icon).getBitmap());
                    }
                    gr.enabled = false;
                    gr.state = gameAppInfo.notice;
                    gr.info = toGameInfo(gameAppInfo);
                    l.reserveItems.add(gr);
                    try {
                        Intent intent = new Intent(AppContext.context, GameGuideDialogActivity.class);
                        intent.putExtra("gameinfos", l);
                        // NEW_TASK is needed because the activity is started from
                        // AppContext.context rather than from an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppContext.context.startActivity(intent);
                    } catch (Throwable tr) {
                        tr.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * PNG is lossless, so the quality argument 100 has no effect; the whole bitmap is encoded into
     * memory.
     */
    private static byte[] bitmapToPng(Bitmap b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Copies the fields the dialog needs; subtitle, tags, versionName and appId are not copied and
     * keep GameInfo's defaults.
     */
    private static GameInfo toGameInfo(NormeRiaItem in) {
        GameInfo gi = new GameInfo();
        gi.size = in.size;
        gi.downloadUrl = in.downloadUrl;
        gi.gameId = in.gameId;
        gi.category = in.category;
        gi.downloadCount = in.downloadCount;
        gi.actionText = in.actionText;
        gi.versionCode = in.versionCode;
        gi.sign = in.sign;
        gi.extra = in.extra;
        gi.iconUrl = in.iconUrl;
        gi.pkgName = in.pkgName;
        return gi;
    }
}
