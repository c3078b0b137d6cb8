/*
 * Shows a dialog with a count of added contacts or apps taken from intent extras, as either a
 * weather-themed screen or a configured ad screen. initData reads a string list from
 * SharedPrefsSettings. When the list is missing, empty, or the current time falls outside its
 * start/end window, showWeatherAdViews builds the weather screen. Otherwise showCommonAdViews
 * builds the ad screen, and one bind method wires the confirm button according to the ad type,
 * with an optional second button wired the same way. Every click handler reports counters through
 * SoftUseUploadController before acting, and most then close the activity with finish().
 */
package com.tencent.belnonor.apps.dialogad;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.common.galrodor.business.dialogad.GalroDorDialogADObsv;
import com.tencent.belnonor.common.galrodor.business.dialogad.DialogAdInfo;
import com.tencent.belnonor.common.galrodor.business.imageads.ImageAdsCache;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.belnonor.jumpcontroller.JumpRouter;
import com.tencent.belnonor.ui.JoyfulFunctionActivity;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.DynamicBackgroundRelativeLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;

public class DialogAdActivity extends PimBaseActivity {
    private static final String TAG = "DialogAdActivity";

    @Override
    protected void onUIInitFinished() {
    }

    @Override
    protected void initData() {
        // With no intent the method returns before setContentView, so no layout is inflated.
        Intent intent = getIntent();
        if (intent == null)
            return;

        setContentView(R.layout.activity_dialog_ad);
        DynamicBackgroundRelativeLayout background = (DynamicBackgroundRelativeLayout) findViewById(R.id.activity_dialog_ad_background);
        TextView contentText = (TextView) findViewById(R.id.activity_dialog_ad_number);
        TextView typeText = (TextView) findViewById(R.id.activity_dialog_ad_type);
        TextView dateText = (TextView) findViewById(R.id.activity_dialog_ad_date);
        TextView weekText = (TextView) findViewById(R.id.activity_dialog_ad_week);
        Button confirmButton = (Button) findViewById(R.id.activity_dialog_ad_button);

        // Expected layout of the list by index: 0 start and 1 end time in epoch seconds, 2 button
        // text, 3 primary ad type, 4 primary content, 6 ad id, 7 ad value, and 8 to 10 the
        // secondary type, button text and content.
        ArrayList<String> cmdInfo = SharedPrefsSettings.getInstance().getStringList(
                "D_A_C"
        );
        if (cmdInfo == null || cmdInfo.isEmpty()) {
            showWeatherAdViews(intent, background, contentText, typeText, dateText, weekText, confirmButton);
            return;
        }

        int startTime = Integer.parseInt(cmdInfo.get(0));
        int endTime = Integer.parseInt(cmdInfo.get(1));
        // Seconds since the epoch, to match the stored bounds; the window is inclusive, so with
        // start 1000 and end 2000 a current time of 2000 still shows the ad while 2001 falls back
        // to the weather screen.
        int currentTime = (int) (System.currentTimeMillis() / 1000);
        if (currentTime < startTime || currentTime > endTime) {
            showWeatherAdViews(intent, background, contentText, typeText, dateText, weekText, confirmButton);
            return;
        }
        String buttonText = cmdInfo.get(2);
        String primaryAdType = cmdInfo.get(3);
        String primaryAdContent = cmdInfo.get(4);

        // Both stay null for lists shorter than 8 entries; every bind call then receives "0" as
        // the reporting id, and bindNativeClick gets a null extra.
        String adId = null, adValue = null;
        if (cmdInfo.size() >= 8) {
            // id & value
            adId = cmdInfo.get(6);
            adValue = cmdInfo.get(7);
        }
        if (cmdInfo.size() >= 11) {
            // optional secondary button
            String secondaryAdType = cmdInfo.get(8);
            String secondaryButtonText = cmdInfo.get(9);
            String secondaryContent = cmdInfo.get(10);

            // A secondary type of NULL, NATIVE or any value other than H5 and DOWNLOAD_WIFI leaves
            // showSecondaryButton uncalled, so no second button is set up.
            if(!"NULL".equals(secondaryAdType) && !"NATIVE".equals(secondaryAdType)) {
                if ("H5".equals(secondaryAdType)) {
                    Button secondaryButton = showSecondaryButton(secondaryButtonText);
                    bindWebClick(secondaryButton, secondaryContent, adId != null ? adId : "0");
                } else if ("DOWNLOAD_WIFI".equals(secondaryAdType)) {
                    Button secondaryButton = showSecondaryButton(secondaryButtonText);
                    bindDownloadClick(secondaryButton, secondaryContent, adId != null ? adId : "0");
                }
            }
        }
        // Each branch builds the same ad screen and differs only in the confirm button's click
        // action; an unrecognized primary type makes the button a plain close button.
        if ("NATIVE".equals(primaryAdType)) {
            showCommonAdViews(intent, background, contentText, typeText, dateText, weekText, confirmButton, buttonText);
            bindNativeClick(confirmButton, primaryAdContent, adValue, adId != null ? adId : "0");
        } else if ("H5".equals(primaryAdType)) {
            showCommonAdViews(intent, background, contentText, typeText, dateText, weekText, confirmButton, buttonText);
            bindWebClick(confirmButton, primaryAdContent, adId != null ? adId : "0");
        } else if ("DOWNLOAD_WIFI".equals(primaryAdType)) {
            showCommonAdViews(intent, background, contentText, typeText, dateText, weekText, confirmButton, buttonText);
            bindDownloadClick(confirmButton, primaryAdContent, adId != null ? adId : "0");
        } else {
            showCommonAdViews(intent, background, contentText, typeText, dateText, weekText, confirmButton, buttonText);
            bindCloseClick(confirmButton);
        }
    }

    /**
     * Close-only action: reports two counters and finishes without navigating anywhere.
     */
    private void bindCloseClick(Button closeButton) {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftUseUploadController.reportCount(31709, false);
                SoftUseUploadController.reportCount(36721, false);
                finish();
            }
        });
    }

    /**
     * Builds the ad screen with a background image from GalroDorDialogADObsv.PATH_BG, date and
     * weekday hidden, and the count line filled from the intent extras. It sets no click listener;
     * the caller binds one right afterwards.
     */
    private void showCommonAdViews(Intent intent, DynamicBackgroundRelativeLayout background, TextView contentText, TextView typeText, TextView dateText, TextView weekText, Button confirmButton, String buttonText) {
        File bgFile = GalroDorDialogADObsv.PATH_BG;
        // createFromPath returns null when the file is absent or cannot be decoded, which selects
        // the built-in sunny background instead.
        Drawable bgDrawable = Drawable.createFromPath(bgFile.getAbsolutePath());
        if (bgDrawable != null) {
            background.setBackgroundDrawable(bgDrawable);
        } else {
            background.setBackgroundResource(R.drawable.weather_sunny);
        }
        dateText.setVisibility(View.GONE);
        weekText.setVisibility(View.GONE);
        int addedContact = intent.getIntExtra("ADD_CONTACT", 0);
        int addedApp = intent.getIntExtra("ADD_APP", 0);
        // Contacts take precedence: with ADD_CONTACT 3 and ADD_APP 5 the screen shows 3 with the
        // contact label; when both are 0 only the label is set and contentText keeps its layout
        // text.
        if (addedContact > 0) {
            contentText.setText(Integer.toString(addedContact));
            typeText.setText(R.string.auto_backup_add_contact);
        } else if (addedApp > 0) {
            contentText.setText(Integer.toString(addedApp));
            typeText.setText(R.string.auto_backup_add_app);
        } else {
            typeText.setText(R.string.auto_backup_success);
        }
        // An empty configured text keeps the button's layout text.
        if(!TextUtils.isEmpty(buttonText))
            confirmButton.setText(buttonText);

    }

    /**
     * Opens the H5 page described by the ad content in BelnoNorWebViewActivity, using the bundle
     * from getIntentBundle.
     */
    private void bindWebClick(Button confirmButton, String primaryAdContent, String adId) {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftUseUploadController.reportCountWithParam(
                        31864, adId, false);
                SoftUseUploadController.reportCount(36721, false);
                Bundle intentData = getIntentBundle(primaryAdContent);
                // If the content cannot be turned into a bundle, the click only reports and the
                // dialog stays open.
                if (intentData == null)
                    return;

                finish();
                BelnoNorWebViewActivity.jumpToMe(DialogAdActivity.this, intentData);
            }
        });
    }

    @Nullable
    public static Bundle getIntentBundle(String primaryAdContent) {
        if (TextUtils.isEmpty(primaryAdContent))
            return null;

        HashMap<String, String> dataMap = DialogAdInfo.parseKeyValueMap(primaryAdContent);
        if (dataMap == null)
            return null;

        Bundle intentData = new Bundle();
        intentData.putBoolean("jsenabled", true);
        final String title = dataMap.get("title");
        if (!TextUtils.isEmpty(title))
            intentData.putString("title", title);
        String url = dataMap.get("url");
        if (!TextUtils.isEmpty(url)) {
            // split drops trailing empty pieces, so "a|b|c" gives three parts and the whole url
            // goes to ImageAdsCache.buildAdUrl, while "a|b|" gives two and goes through
            // handleLinkUrl instead.
            String[] parts = url.split("\\|");
            if (parts.length == 3) {
                url = ImageAdsCache.getInstance().buildAdUrl(url);
            } else {
                String handledUrl = JoyfulFunctionActivity.handleLinkUrl(url);
                // keep the original link if the handled one ends with "p="
                if (!TextUtils.isEmpty(handledUrl) && !handledUrl.endsWith("p=")) {
                    url = handledUrl;
                }
            }
            intentData.putString("url", url);
        }

        String showMore = dataMap.get("show_more");
        if (!TextUtils.isEmpty(showMore))
            intentData.putBoolean("show_more", Boolean.parseBoolean(showMore));
        String shareTitle = dataMap.get("share_title");
        if (!TextUtils.isEmpty(shareTitle))
            intentData.putString("share_title", shareTitle);
        String shareDescriptor = dataMap.get("share_descriptor");
        if (!TextUtils.isEmpty(shareDescriptor))
            intentData.putString("share_descriptor", shareDescriptor);
        String iconUrl = dataMap.get("icon_url");
        if (!TextUtils.isEmpty(iconUrl))
            intentData.putString("icon_url", iconUrl);
        String shareUrl = dataMap.get("share_url");
        if (!TextUtils.isEmpty(shareUrl))
            intentData.putString("share_url", shareUrl);
        return intentData;
    }

    /**
     * Queues an app download or opens a link from the ad content, which is parsed with
     * DialogAdInfo.parseKeyValues rather than the map parser used for web content.
     */
    private void bindDownloadClick(Button secondaryButton, final String primaryAdContent, final String adId) {
        secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftUseUploadController.reportCountWithParam(
                        31864, adId, false);
                SoftUseUploadController.reportCount(36721, false);

                // Empty or unparseable content returns before finish(), so the dialog stays open
                // after reporting.
                if (TextUtils.isEmpty(primaryAdContent)) {
                    return;
                }
                HashMap<String, String> dataMap = DialogAdInfo.parseKeyValues(primaryAdContent);
                if (dataMap == null)
                    return;

                String url = dataMap.get("url");
                String appName = dataMap.get("app_name");
                String iconUrl = dataMap.get("icon_url");
                // Finishes before checking the fields, so a missing url, app_name or icon_url
                // closes the dialog without any further action.
                finish();
                if (TextUtils.isEmpty(url) || TextUtils.isEmpty(appName) || TextUtils.isEmpty(iconUrl)) {
                    return;
                }

                // The suffix test is case-sensitive: "x.apk" is queued as a download, while
                // "x.APK" is opened with ACTION_VIEW.
                if (url.endsWith(".apk")) {
                    DownloadItem item = new DownloadItem();
                    item.downloadUrl = url;
                    item.appName = appName;
                    item.iconUrl = iconUrl;
                    // Queued as a one-item list with auto-install off and the dialog-ad download
                    // scene; any exception from DownloadCenter is caught and only printed.
                    item.autoInstall = false;
                    item.scene = DownloadScene.AUTO_BACKUP_DIALOG_AD;
                    ArrayList<DownloadItem> items = new ArrayList<>(1);
                    items.add(item);
                    try {
                        DownloadCenter.getInstance().retryAddDownloadTasks(items);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Routes to an in-app target through JumpRouter, passing the primary content as model, the ad
     * value as extra (null when the list has fewer than 8 entries) and this class's canonical
     * name.
     */
    private void bindNativeClick(Button confirmButton, final String model, final String extra, final String adId) {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftUseUploadController.reportCountWithParam(
                        31864, adId, false);
                SoftUseUploadController.reportCount(36721, false);
                // Finishes first, so an empty model still closes the dialog but navigates nowhere.
                finish();
                if (TextUtils.isEmpty(model))
                    return;

                JumpRouter.jumpToModel(model, extra, null,
                        DialogAdActivity.class.getCanonicalName());
            }
        });
    }

    /**
     * Builds the weather screen: background chosen from the ICON extra, today's date and weekday
     * shown, the count line filled as in showCommonAdViews, and a confirm button that reports and
     * closes.
     */
    private void showWeatherAdViews(Intent intent, DynamicBackgroundRelativeLayout background, TextView contentText, TextView typeText, TextView dateText, TextView weekText, Button confirmButton) {
        // A missing, empty or non-numeric ICON leaves type at 0; parse errors are caught and
        // printed, so "abc" ends with the sunny background.
        int type = 0;
        try {
            String typeString = intent.getStringExtra("ICON");
            if (!TextUtils.isEmpty(typeString)) {
                type = Integer.parseInt(typeString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Several codes share each drawable; any code not listed also gets the sunny background.
        switch (type) {
            case 0:
            case 30:
                background.setBackgroundResource(R.drawable.weather_sunny);
                break;
            case 34:
            case 16:
            case 13:
            case 14:
            case 15:
            case 17:
            case 6:
                background.setBackgroundResource(R.drawable.weather_snowy);
                break;
            case 1:
            case 2:
                background.setBackgroundResource(R.drawable.weather_cloudy);
                break;
            case 7:
            case 8:
            case 9:
            case 10:
            case 3:
            case 4:
            case 5:
                background.setBackgroundResource(R.drawable.weather_heavy_rain);
                break;
            case 18:
            case 20:
                background.setBackgroundResource(R.drawable.weather_windy);
                break;
            case 33:
                background.setBackgroundResource(R.drawable.weather_heavy_rain);
                break;
            case 19:
                background.setBackgroundResource(R.drawable.weather_heavy_rain);
                break;
            case 45:
                background.setBackgroundResource(R.drawable.weather_windy);
                break;
            case 29:
            case 32:
            case 35:
            case 36:
            case 46:
                background.setBackgroundResource(R.drawable.weather_windy);
                break;
            case 31:
                background.setBackgroundResource(R.drawable.weather_cloudy);
                break;
            default:
                background.setBackgroundResource(R.drawable.weather_sunny);
                break;
        }


        Date currentTime = new Date();
        // The date follows the device's date format setting; the weekday is the full name in the
        // default locale.
        dateText.setText(DateFormat.getDateFormat(getApplicationContext()).format(currentTime));
        weekText.setText(new SimpleDateFormat("EEEE").format(currentTime));
        int addedContact = intent.getIntExtra("ADD_CONTACT", 0);
        int addedApp = intent.getIntExtra("ADD_APP", 0);
        if (addedContact > 0) {
            contentText.setText(Integer.toString(addedContact));
            typeText.setText(R.string.auto_backup_add_contact);
        } else if (addedApp > 0) {
            contentText.setText(Integer.toString(addedApp));
            typeText.setText(R.string.auto_backup_add_app);
        } else {
            typeText.setText(R.string.auto_backup_success);
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftUseUploadController.reportCount(31709, false);
                SoftUseUploadController.reportCount(36721, false);
                finish();
            }
        });
    }

    /**
     * Empty override with no super call, so nothing is done at this status bar hook for this
     * screen.
     */
    @Override
    protected void applyStatusBarColor() {
    }

    /**
     * Shows the second button and the gap before it, and gives it a listener that only reports.
     * Both call sites in initData then bind an action, and setOnClickListener replaces this
     * listener, so it stays in effect only on a button that is not rebound.
     */
    Button showSecondaryButton(CharSequence text) {
        findViewById(R.id.activity_dialog_ad_button_gap).setVisibility(View.VISIBLE);
        Button secondaryButton = (Button) findViewById(R.id.activity_dialog_ad_button2);
        secondaryButton.setText(text);
        secondaryButton.setVisibility(View.VISIBLE);
        secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftUseUploadController.reportCount(32524, false);
                SoftUseUploadController.reportCount(36721, false);
            }
        });
        return secondaryButton;
    }
}
