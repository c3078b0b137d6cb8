/*
 * Loads one recommended topic and turns it into the game floater icon plus a big-picture dialog.
 * loadFloaterData hands the loaded item to initGameDialog, which on the UI thread fills the shared
 * gameData and appList fields and sets the icon. It shows the dialog on its own only when the
 * topic's first item name differs from the one stored in preferences, and it closes that dialog
 * after three seconds. Tapping the floater opens the same dialog through showDialog, which relies
 * on initGameDialog having already filled gameData and appList with a non-null item. Close,
 * cancel, content taps and item exposure are each reported.
 */
package app.recommend.floater;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import executor.BackgroundExecutor;

import app.AppContext;
import app.gamelist.GameRecommendLoader;
import app.obterel.recommend.ObterelRecoverLogic;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSoftItem;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.ObterelYyEntry;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;

import app.report2.ObteRelUsageReporter;
import app.report2.SoftUseUploadController;

import prefs.SharedPrefsSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the game floater icon and the big-picture game dialog behind it.
 */

public class GameFloaterController {

    /**
     * Callback that the dialog content click uses to pass on the topic's app list.
     */
    public interface GameSelectListener {

        /**
         * Called with the recommended apps when the dialog content is clicked
         */
        void onGameSelected(List<RcmAppInfo> appList);
    }

    private GameSelectListener listener;
    /**
     * Built from the loaded topic; its downloadUrl feeds the dialog background and its first item
     * name is the key compared with the stored value.
     */
    private ObterelYyEntry gameData = null;
    /**
     * Set from the topic's sortOrder in initGameDialog, or null for an unknown order.
     */
    ObterelYyEntry.YyLinkType gameType = null;
    /**
     * Copy of the topic's apps; handed to the listener and walked for the exposure reports.
     */
    private List<RcmAppInfo> appList = null;
    /**
     * Holds the most recently created dialog; each showDialog replaces it, so the close handlers
     * and dismissDialog act on the latest one.
     */
    Dialog dialog = null;
    private Activity activity;
    View rootView;
    ImageView floaterImage;
    
    /**
     * rootView is the container that is hidden when there is no data; floaterImage gets the icon
     * and the click handler.
     */
    public GameFloaterController(Activity activity, View rootView, ImageView floaterImage) {
        this.activity = activity;
        this.rootView = rootView;
        this.floaterImage = floaterImage;
    }
    
    /**
     * Sets the listener and makes the floater open the dialog when clicked
     */
    public void setGameSelectListener(GameSelectListener listener) {
        this.listener = listener;
        // The click handler is only installed here, so the floater opens nothing until a listener
        // has been set.
        floaterImage.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }

    /**
     * Loads the data for the floater
     */
    public void loadFloaterData() {
        FileLog.logInfoByObject(this, "loadFloaterData");
        // The thread the callback runs on is not fixed here, so initGameDialog moves its work onto
        // the UI thread.
        GameRecommendLoader gameRecommendLoader = new GameRecommendLoader(new GameRecommendLoader.ItemCallback() {

            @Override
            public void onItemLoaded(BaseItemInfo result) {
                FileLog.logInfoByObject(this, "onResult");
                initGameDialog(result);
            }
        });
        gameRecommendLoader.loadRecommend();
    }

    /**
     * Sets up the floater and the dialog data from the loaded item,
     * and hides the floater when there is no data
     */
    private void initGameDialog(final BaseItemInfo item) {
        FileLog.logInfoByObject(this, "initGameDialog " + item);
        // Views and Glide must be touched on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null item hides the whole root view instead of showing an empty floater.
                    if (item != null) {
                        rootView.setVisibility(View.VISIBLE);

                        // A non-TopicInfo item throws here; the catch below logs it, and rootView
                        // stays visible because it was shown just above.
                        TopicInfo tinfo = (TopicInfo) item;

                        FileLog.logInfoByObject(this, "mGameType=" + tinfo.sortOrder);
                        // Maps the order value to a link type, for example 2 gives YY_WINDOW_H5;
                        // any value outside 0 to 3 is logged and leaves gameType null.
                        switch (tinfo.sortOrder) {
                            case 0:
                                gameType = ObterelYyEntry.YyLinkType.YY_H5;
                                break;
                            case 1:
                                gameType = ObterelYyEntry.YyLinkType.YY_DOWNLOAD;
                                break;
                            case 2:
                                gameType = ObterelYyEntry.YyLinkType.YY_WINDOW_H5;
                                break;
                            case 3:
                                gameType = ObterelYyEntry.YyLinkType.YY_WINDOW_DOWNLOAD;
                                break;
                            default:
                                FileLog.logErrorByObject(this, "default? " + tinfo.sortOrder);
                                gameType = null;
                        }


                        // A new list, so later changes to the topic's own list do not change what
                        // the listener receives.
                        appList = new ArrayList<RcmAppInfo>();
                        appList.addAll(tinfo.apps);

                        gameData = new ObterelYyEntry();
                        // As in GameActivity: h5Url holds the floater image, packageName the subtitle
                        // and downloadUrl the background image.
                        gameData.h5Url  = tinfo.imageUrl;
                        gameData.windowUrl  = tinfo.windowUrl;
                        gameData.packageName  = tinfo.subtitle;
                        gameData.downloadUrl  = tinfo.bgUrl;
                        // Builds one recover item per app in the same order, so the first item
                        // matches the first app and provides the comparison key.
                        gameData.items = new ArrayList<RecoverSoftItem>();
                        for (RcmAppInfo app : tinfo.apps) {
                            RecoverSoftItem rsi = ObterelRecoverLogic.toRecoverItem(app);
                            gameData.items.add(rsi);
                        }

                        //Floater icon
                        Glide.with(activity)
                                .load(tinfo.imageUrl)
                                .into(floaterImage);
                        
                        // Pops the dialog up automatically only for a new topic; if the stored
                        // name and the new first item name are both "X", only the icon changes.
                        if (!isSameAsCached(gameData)) {
                            // Load the background image and show the dialog once it is ready
                            Glide.with(activity)
                                    .load(gameData.downloadUrl)
                                    .listener(new RequestListener<Drawable>() {
                                        // On failure nothing is shown or stored, so the next load
                                        // with the same topic tries again.
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                Target<Drawable> target, boolean isFirstResource) {
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model,
                                                Target<Drawable> target,
                                                DataSource dataSource, boolean isFirstResource) {
                                            // Showing only after the preload succeeds lets the
                                            // dialog's own background load come from Glide's
                                            // cache; storing the name afterwards stops the same
                                            // topic from popping up again.
                                            showDialog();
                                            cacheGameData(gameData);

                                            //Dismiss the dialog after 3 seconds
                                            BackgroundExecutor.getInstance().execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        Thread.sleep(3000);
                                                    } catch (Exception e) {
                                                        FileLog.logErrorByObject(this, e.toString());
                                                    }
                                                    dismissDialog();
                                                }
                                            });

                                            return false;
                                        }

                                    })
                                    .preload();
                        }

                    } else {
                        //hide Icon
                        rootView.setVisibility(View.GONE);
                    }


                } catch (Exception e) {
                    // Any failure while building the floater is only logged.
                    FileLog.logErrorByObject(this, e.toString());
                }

            }

        });
    }

    /**
     * Checks whether the entry matches the one stored as last shown

     * @return True: The same (or no entry), False: Different
     */
    private boolean isSameAsCached(ObterelYyEntry gameEntry) {
        // A null entry counts as the same, so nothing is shown automatically.
        if (gameEntry == null) {
            return true;
        }
        
        // Reads the stored first item name, with an empty string when none has been stored yet.
        String sp = SharedPrefsSettings.getInstance().getString("K_L_A_P_G_D_P", "");
        String cur  = gameEntry.firstItemName();

        FileLog.logInfoByObject(this, "sp=" + sp + " cur=" + cur);

        // A null current name never equals the stored string, so it counts as different.
        if (sp.equals(cur)) {
            return true;
        }
        return false;
    }
    
    /**
     * Stores the entry as the last one shown
     */
    private void cacheGameData(ObterelYyEntry gameEntry) {
        // A null entry leaves the stored name unchanged.
        if (gameEntry == null) {
            return;
        }

        String cur  = gameEntry.firstItemName();

        FileLog.logInfoByObject(this, "cur=" + cur);

        // Overwrites the earlier value, so only the latest shown topic is remembered.
        SharedPrefsSettings.getInstance().putString("K_L_A_P_G_D_P", cur);
    }

    /**
     * Builds a new view and a new dialog on each call and reports item exposure twice: once on the
     * UI thread with kind 1 and once on the calling thread with kind 2.
     */
    private void showDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Inflated without a parent because the view becomes the dialog's custom view.
                View view = LayoutInflater.from(AppContext.context).inflate(R.layout.obterel_game_layout, null, false);


                //Close button
                view.findViewById(R.id.game_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The close button and the cancel listener below report the same count.
                        SoftUseUploadController.reportCount(33812, false);
                        dialog.dismiss();
                    }
                });

                // View.setAlpha exists only from API 11, so older devices keep the button opaque.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    view.findViewById(R.id.game_close).setAlpha(0.5f);
                }



                //Background image
                ImageView bg = (ImageView) view.findViewById(R.id.game_bg);
                // Guards the background load so a missing gameData or URL only logs instead of
                // stopping the dialog.
                try {
                    Glide.with(activity).load(gameData.downloadUrl).into(bg);
                } catch (Exception e) {
                    FileLog.logErrorByObject(this, e.toString());
                }

                //Content click
                view.findViewById(R.id.game_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the tap, hands the apps to the listener if one is set, then
                        // closes the dialog.
                        SoftUseUploadController.reportCount(33809, false);
                        if (listener != null) {
                            listener.onGameSelected(appList);
                        }
                        dialog.dismiss();
                    }
                });

                DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(activity, this.getClass());
                // Cancelable, so back or outside taps go to the cancel listener, which reports
                // like the close button.
                dialogBuilder.setCancelable(true)
                        .setCustomView(view)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                SoftUseUploadController.reportCount(33812, false);
                            }
                        });
                dialog = dialogBuilder.create(11);
                dialog.show();
                
                //Application item display
                SoftUseUploadController.reportCount(33808, false);
                for (RcmAppInfo info : appList) {
                    // The md5 string is parsed as an int; a value that is not numeric, such as
                    // "abc", leaves 0.
                    int intMd5 = 0;
                    try {
                        intMd5 = Integer.parseInt(info.md5);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Kind 1 marks exposure reported once the dialog is on screen.
                    ObteRelUsageReporter.addObteRelItemLegacy(1, 9, info.itemId, info.packageName, info.versionName,
                            intMd5, info.apkUrl, true, false,
                            info.fileSize, info.certSignature,  info.appName, info.detailUrl, info.description,
                            ""
                    );
                }

                
            }
        });
        
        //Application item display
        for (RcmAppInfo info : appList) {
            // This loop runs right after the UI runnable is posted, so its reports do not wait for
            // the dialog to appear.
            int intMd5 = 0;
            try {
                intMd5 = Integer.parseInt(info.md5);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Kind 2 marks the same apps reported from the calling thread.
            ObteRelUsageReporter.addObteRelItemLegacy(2, 9, info.itemId, info.packageName, info.versionName,
                    intMd5, info.apkUrl, true, false,
                    info.fileSize, info.certSignature,  info.appName, info.detailUrl, info.description,
                    ""
            );
        }
    }

    /**
     * Does nothing when no dialog was created or it is already closed, for example after the user
     * tapped close before the three seconds passed.
     */
    private void dismissDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                FileLog.logInfoByObject(this, "dismissBigPictureDialog");
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }
    
    public void setFloaterVisible(boolean visible) {
        // Toggles only the icon; rootView keeps the visibility that initGameDialog set.
        floaterImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
