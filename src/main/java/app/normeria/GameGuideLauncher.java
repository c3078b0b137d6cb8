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
                        if (gn.packageName.equals(item.packageName)) {
                            gameAppInfo = gn;
                            gn.downloadPending = false;
                            break;
                        }
                    }
                }

                // 如果没有在原来的列表中，就构建一个新的
                if (gameAppInfo == null) {
                    FileLog.logInfo(TAG, "gameAppInfo == null");
                    gameAppInfo = new NormeRiaItem();
                    gameAppInfo.downloadPending = false;
                    gameAppInfo.buttonText = AppContext.context.getString(R.string.obterel_download);
                    gameAppInfo.summary = "";
                    gameAppInfo.downloadUrl = item.downloadUrl;
                    gameAppInfo.packageName = item.packageName;
                    gameAppInfo.extraInfo = item.extraInfo;
                    gameAppInfo.sourceName = item.sourceName;
                    gameAppInfo.recommendId = item.recommendId;
                    gameAppInfo.reportInfo = item.reportInfo;
                    gameAppInfo.iconUrl = item.iconUrl;
                    gameAppInfo.tags = item.tags;
                    gameAppInfo.appName = item.appName;
                    gameAppInfo.versionCode = String.valueOf(item.versionCode);
                    gameAppInfo.pageTitle = item.pageTitle;
                    gameAppInfo.notice = new GameExtraInfo();
                    gameAppInfo.notice.detail = gameAppInfo.notice.new DetailInfo();
                    gameAppInfo.notice.signs = gameAppInfo.notice.new SignInfo();
                    gameAppInfo.reserved = false;
                }

                if (gameAppInfo.icon == null) {
                    HttpDownloader d = new HttpDownloader(AppContext.context);
                    d.setAllowCache(true);
                    if (d.download(item.downloadUrl, false, new AtomicLong())) {
                        byte[] b = d.getData();
                        if (b != null && b.length > 0) {
                            Bitmap bm = BitmapFactory.decodeByteArray(b, 0, b.length);
                            BitmapDrawable bd = new BitmapDrawable(bm);
                            gameAppInfo.icon = bd;
                        }
                    }
                }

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
                    if (gameAppInfo.icon == null) {
                        gr.data = bitmapToPng(BitmapFactory.decodeResource(AppContext.context.getResources(),
                                android.R.drawable.sym_def_app_icon));
                    } else {
                        gr.data = bitmapToPng(((BitmapDrawable) gameAppInfo.icon).getBitmap());
                    }
                    gr.enabled = false;
                    gr.state = gameAppInfo.notice;
                    gr.info = toGameInfo(gameAppInfo);
                    l.reserveItems.add(gr);
                    try {
                        Intent intent = new Intent(AppContext.context, GameGuideDialogActivity.class);
                        intent.putExtra("gameinfos", l);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppContext.context.startActivity(intent);
                    } catch (Throwable tr) {
                        tr.printStackTrace();
                    }

                }
            }
        });
    }

    private static byte[] bitmapToPng(Bitmap b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static GameInfo toGameInfo(NormeRiaItem in) {
        GameInfo gi = new GameInfo();
        gi.size = in.versionCode;
        gi.downloadUrl = in.pageTitle;
        gi.gameId = in.appName;
        gi.category = in.iconUrl;
        gi.downloadCount = in.extraInfo;
        gi.actionText = in.buttonText;
        gi.versionCode = in.sourceName;
        gi.sign = in.reportInfo;
        gi.extra = in.recommendId;
        gi.iconUrl = in.downloadUrl;
        gi.pkgName = in.packageName;
        return gi;
    }
}
