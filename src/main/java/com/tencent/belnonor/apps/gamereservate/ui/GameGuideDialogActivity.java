/*
 * Walks the user through reserved games passed in the launching intent, one card at a time, each
 * with a background image and one action button. For an enabled entry the action button queues a
 * download, asking first when not on Wi-Fi; otherwise it calls installDownloadedGame. The delete
 * button posts a notification for the game, or requeues it when its download is already finished.
 * Every button path ends in showNextGame, which advances currentIndex and closes the activity
 * after the last entry. Back presses are swallowed, so only the buttons move through the list.
 */
package com.tencent.belnonor.apps.gamereservate.ui;

import app.ui.util.ImageLoader;
import app.ui.util.ObjectCodec;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.gamereservate.ui.object.QuateVoInfo;
import com.tencent.belnonor.apps.gamereservate.ui.object.QuateVoList;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.install.InstallCenter;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.StringUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;

import app.AppContext;
import app.alarm2.NotificationHelper;
import app.normeria.GameExtraInfo;
import app.normeria.GameInfo;
import app.normeria.GameReservationHelper;
import app.report2.SoftUseUploadController;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import app.util3.StringSanitizer;

import java.util.ArrayList;
import java.util.List;

public class GameGuideDialogActivity extends Activity {
    public static final String GAME_INFOS = "gameinfos";

    /**
     * One listener serves both buttons, dispatching on view id. The action button also reports a
     * count before acting; the delete button does not.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.game_btn:
                    SoftUseUploadController.reportCount(32751, false);
                    onActionButtonClick();
                    break;
                case R.id.game_del:
                    skipCurrentGame();
                    break;

                default:
                    break;
            }
        }
    };

    private ImageView deleteView;
    private Button actionButton;
    private ImageView bgView;
    /**
     * Index into gameInfo.reserveItems. It starts at 0 in onCreate and only grows, and
     * showNextGame finishes the activity once it reaches the list size.
     */
    private int currentIndex;
    /**
     * Its reserveItems list can grow while the activity runs, because requeued copies are appended
     * to it.
     */
    private QuateVoList gameInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before any content is set, so it runs ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        Intent data = getIntent();
        if (data == null) {
            finish();
            return;
        }

        gameInfo = (QuateVoList) data.getSerializableExtra(GAME_INFOS);
        // Without a usable game list there is nothing to show, so the activity closes before
        // inflating its layout.
        if (gameInfo == null || gameInfo.reserveItems == null || gameInfo.reserveItems.size() == 0) {
            finish();
            return;
        }

        currentIndex = 0;
        setContentView(R.layout.activity_game_guide_activity);
        deleteView = (ImageView) findViewById(R.id.game_del);
        actionButton = (Button) findViewById(R.id.game_btn);
        bgView = (ImageView) findViewById(R.id.game_bg);
        deleteView.setOnClickListener(clickListener);
        actionButton.setOnClickListener(clickListener);

        // enabled picks the label: the entry's signTitle when true, the install string when false.
        // showNextGame repeats this for each later entry.
        if (gameInfo.reserveItems.get(currentIndex).enabled) {
            actionButton.setText(gameInfo.reserveItems.get(currentIndex).state.signs.signTitle);
        } else {
            actionButton.setText(R.string.obterel_install);
        }
        SoftUseUploadController.reportCount(32750, false);
        // Layout params are read because views are not yet measured in onCreate. The first entry
        // of signTags is the image source, so every shown entry needs at least one tag.
        Point displaySize = getViewSize(bgView);
        ImageLoader.getInstance(getApplicationContext()).display(bgView,
                gameInfo.reserveItems.get(currentIndex).state.signs.signTags.get(0), displaySize.x,
                displaySize.y);
    }

    private void skipCurrentGame() {
        if (gameInfo.reserveItems.get(currentIndex).enabled) {
            notifyInstalledGame();
        } else {
            notifyDownloadGame();
        }
    }

    private void notifyInstalledGame() {
        // If the download is already finished, a copy of the entry with enabled set to false is
        // appended, so the same game returns at the end of the list labelled for installing.
        if (GameReservationHelper.isDownloadFinished(gameInfo.reserveItems.get(currentIndex).info)) {
            QuateVoInfo tmp = new QuateVoInfo(gameInfo.reserveItems.get(currentIndex));
            tmp.enabled = false;
            gameInfo.reserveItems.add(tmp);
        } else {
            // Otherwise a pre-download starts and a notification is posted for the game being
            // skipped.
            GameReservationHelper.startPreDownload(gameInfo.reserveItems.get(currentIndex).info);
            GameExtraInfo gameExtraInfo = gameInfo.reserveItems.get(currentIndex).state;
            // Each notification text falls back to a string resource when notifyInfo is null or
            // the field is blank. The title resource is formatted with gameId, and the ticker
            // falls back to the resolved title.
            String title = gameExtraInfo.notifyInfo == null
                    || StringUtil.isBlank(gameExtraInfo.notifyInfo.title) ? AppContext.context
                    .getString(R.string.game_notify_title,
                            gameInfo.reserveItems.get(currentIndex).info.gameId)
                    : gameExtraInfo.notifyInfo.title;
            String message = gameExtraInfo.notifyInfo == null
                    || StringUtil.isBlank(gameExtraInfo.notifyInfo.message) ? AppContext.context
                    .getString(R.string.game_notify_message) : gameExtraInfo.notifyInfo.message;
            String btnText = gameExtraInfo.notifyInfo == null
                    || StringUtil.isBlank(gameExtraInfo.notifyInfo.buttonText) ? AppContext.context
                    .getString(R.string.game_notify_btn) : gameExtraInfo.notifyInfo.buttonText;

            String ticker = gameExtraInfo.notifyInfo == null
                    || StringUtil.isBlank(gameExtraInfo.notifyInfo.ticker) ? title
                    : gameExtraInfo.notifyInfo.ticker;
            // The id is the package name's hashCode plus 9999000 in int arithmetic, wrapping on
            // overflow. notifyDownloadGame uses the same formula, so both notices for one package
            // share an id.
            NotificationHelper
                    .showInstallAppNotice(gameInfo.reserveItems.get(currentIndex).info.pkgName.hashCode()
                            + 9999000,
                            ticker,
                            title,
                            message,
                            bytesToDrawable(gameInfo.reserveItems.get(currentIndex).data),
                            btnText,
                            buildDetailIntent(gameInfo.reserveItems.get(currentIndex).info));
        }
        // Runs on both branches, so a skip always advances the card.
        showNextGame();
    }

    private void notifyDownloadGame() {
        GameExtraInfo gameExtraInfo = gameInfo.reserveItems.get(currentIndex).state;
        String title = gameExtraInfo.notifyInfo == null
                || StringUtil.isBlank(gameExtraInfo.notifyInfo.title) ? AppContext.context
                .getString(R.string.game_notify_title,
                        gameInfo.reserveItems.get(currentIndex).info.gameId)
                : gameExtraInfo.notifyInfo.title;

        String message = gameExtraInfo.notifyInfo == null
                || StringUtil.isBlank(gameExtraInfo.notifyInfo.message) ? AppContext.context
                .getString(R.string.game_notify_message) : gameExtraInfo.notifyInfo.message;
        // Unlike notifyInstalledGame, the button text is always this fixed resource and the notice
        // carries the install intent rather than the detail link.
        String btnText = AppContext.context.getString(R.string.obterel_download_success);
        String ticker = gameExtraInfo.notifyInfo == null
                || StringUtil.isBlank(gameExtraInfo.notifyInfo.ticker) ? title
                : gameExtraInfo.notifyInfo.ticker;
        NotificationHelper.showInstallAppNotice(
                gameInfo.reserveItems.get(currentIndex).info.pkgName.hashCode() + 9999000,
                        ticker,
                        title,
                        message,
                        bytesToDrawable(gameInfo.reserveItems.get(currentIndex).data),
                        btnText,
                        buildInstallIntent(gameInfo.reserveItems.get(currentIndex).info));
        showNextGame();
    }

    private Drawable bytesToDrawable(byte[] data) {
        // decodeByteArray returns null for bytes that are not a decodable image, and a null array
        // throws on data.length.
        return new BitmapDrawable(BitmapFactory.decodeByteArray(data, 0, data.length));
    }

    private Intent buildDetailIntent(GameInfo info) {
        String mUrl = "belnonor://gamereservate?p=" + ObjectCodec.serialize(info);
        Intent mIntent = new Intent(Intent.ACTION_VIEW);
        mIntent.setData(Uri.parse(mUrl));
        return mIntent;
    }

    private Intent buildInstallIntent(GameInfo info) {
        String filePath = "";
        List<DownloadItem> tlist = DownloadCenter.getInstance().getVisibleTasks();
        List<DownloadItem> ftlist = DownloadCenter.getInstance().getFinishedItems();
        if (ftlist != null && ftlist.size() > 0) {
            // Finished items are searched after the visible ones, so a visible task wins when both
            // hold the same package.
            tlist.addAll(ftlist);
        }
        for (DownloadItem next : tlist) {
            if (next.packageName.equals(info.pkgName)) {
                // The first matching item's versionName is used as the file path. With no match
                // the path stays empty and is still passed to InstallCenter.
                filePath = next.versionName;
                break;
            }
        }
        return InstallCenter.buildInstallIntent(filePath);
    }

    private void onActionButtonClick() {
        // Enabled entries are downloaded; the rest, requeued copies included, go to
        // markGameReserved.
        if (gameInfo.reserveItems.get(currentIndex).enabled) {
            downloadGame();
        } else {
            markGameReserved();
        }
    }

    private void markGameReserved() {
        GameReservationHelper.installDownloadedGame(gameInfo.reserveItems.get(currentIndex).info);
        showNextGame();
    }

    private void downloadGame() {
        // On Wi-Fi the task is added at once with WIFIOnly true. Off Wi-Fi a non-cancelable dialog
        // holds the card until one button is chosen, and each button advances afterwards.
        if (NetworkUtil.getNetworkType() == NetworkType.WIFI) {
            addDownloadTask(true, gameInfo.reserveItems.get(currentIndex).info);
            showNextGame();
        } else {
            DialogManager.DialogBuilder selectBuilder = new DialogManager.DialogBuilder(this,
                    GameGuideDialogActivity.this.getClass());
            selectBuilder.setMessageRes(R.string.obterel_smart_download_message)
            .setTitleRes(R.string.str_warmtip_title)
            .setCancelable(false)
            .setIconRes(android.R.drawable.ic_dialog_alert)
            .setPositiveButtonRes(R.string.obterel_smart_download_wait_wifi,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Listeners read currentIndex at click time, which is still the
                            // current card because nothing else advances while the dialog is up.
                            addDownloadTask(true, gameInfo.reserveItems.get(currentIndex).info);
                            showNextGame();
                        }
                    }).setNegativeButtonRes(R.string.game_reservate_gprs_download,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The second button passes false, so the task is not limited
                                    // to Wi-Fi.
                                    addDownloadTask(false,
                                            gameInfo.reserveItems.get(currentIndex).info);
                                    showNextGame();
                                }
                            });
            selectBuilder.create(2).show();
        }

    }

    private void showNextGame() {
        // reserveItems.size() is read on each call, so entries appended by requeueing are still
        // reached.
        currentIndex += 1;
        if (currentIndex >= gameInfo.reserveItems.size()) {
            finish();
        } else {
            SoftUseUploadController.reportCount(32750, false);
            // Resetting to the placeholder first keeps the previous game's image from showing
            // while the next one loads.
            bgView.setImageResource(R.drawable.obterel_game_bg);
            if (gameInfo.reserveItems.get(currentIndex).enabled) {
                actionButton.setText(gameInfo.reserveItems.get(currentIndex).state.signs.signTitle);
            } else {
                actionButton.setText(R.string.obterel_install);
            }
            Point displaySize = getViewSize(bgView);
            ImageLoader.getInstance(getApplicationContext()).display(bgView,
                    gameInfo.reserveItems.get(currentIndex).state.signs.signTags.get(0), displaySize.x,
                    displaySize.y);
        }
    }

    private void addDownloadTask(boolean WIFIOnly, GameInfo info) {
        // The finished check uses the current entry while the item is built from info; every
        // caller passes the current entry's info, so the two agree.
        if (GameReservationHelper.isDownloadFinished(gameInfo.reserveItems.get(currentIndex).info)) {
            QuateVoInfo tmp = new QuateVoInfo(gameInfo.reserveItems.get(currentIndex));
            tmp.enabled = false;
            gameInfo.reserveItems.add(tmp);
        } else {
            DownloadItem item = new DownloadItem();
            // Several fields land under different names, e.g. pageTitle takes downloadUrl and
            // downloadUrl takes iconUrl. Change them only together with the readers of these
            // DownloadItem fields.
            item.appName = info.gameId;
            item.packageName = info.pkgName;
            item.iconUrl = info.category;
            item.tags = info.tags;
            item.visible = true;
            item.wifiOnly = WIFIOnly;
            item.recoverMode = ObterelEntryScene.GAME_RESERVATION;
            item.autoInstall = true;
            try {
                // A null or non-numeric size throws and is caught, leaving versionCode as it was
                // after construction.
                item.versionCode = Integer.valueOf(info.size);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            item.pageTitle = info.downloadUrl;
            // Built as pkgName + downloadUrl + ".apk" and sanitized. Because pageTitle is
            // downloadUrl, this equals GameDownloadHelper's buildApkFileName for the same item.
            item.apkMd5 = StringSanitizer.sanitizeName(info.pkgName
                    + info.downloadUrl + ".apk");
            item.extraInfo = info.downloadCount;
            item.reportInfo = info.sign;
            item.sourceName = info.versionCode;
            item.recommendId = info.extra;
            item.downloadUrl = info.iconUrl;

            List<DownloadItem> items = new ArrayList<DownloadItem>();
            items.add(item);
            // Storage failures are logged and shown as a toast, and the caller still moves to the
            // next game.
            try {
                DownloadCenter.getInstance().retryAddDownloadTasks(items);
            } catch (StorageUnavailableException e) {
                e.printStackTrace();
                ToastUtil.showToast("存储不可用或空间不足，无法下载", Toast.LENGTH_SHORT);
            } catch (InsufficientSpaceException e) {
                e.printStackTrace();
                ToastUtil.showToast("存储不可用或空间不足，无法下载", Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Consuming back means the dialog can only be left through its buttons.
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    protected Point getViewSize(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int width = 0;
        int height = 0;

        if (lp != null) {
            // Negative params such as MATCH_PARENT (-1) or WRAP_CONTENT (-2) become 0, so a 720 by
            // MATCH_PARENT view yields (720, 0); without params both are 0.
            width = lp.width >= 0 ? lp.width : 0;
            height = lp.height >= 0 ? lp.height : 0;
        }

        return new Point(width, height);
    }
}
