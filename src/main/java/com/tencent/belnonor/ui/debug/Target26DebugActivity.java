/*
 * Debug screen of buttons that exercise notifications, overlay and install-package permissions,
 * and repeated service starts on newer Android versions. initData inflates the layout and sends
 * clicks from ten buttons to onClick, which dispatches on the view id. Results appear as toasts,
 * log lines and system settings screens. For the install permission, the result comes back through
 * onRequestPermissionsResult with request code 11111. Permission-request callbacks post their
 * toasts through MainThread2, so the toasts are shown on the main thread whatever thread delivers
 * the callback.
 */
package com.tencent.belnonor.ui.debug;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.reportintentservice.ReportIntentService;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.guide.manualguide.CanDrawOverlayManualGuide;
import com.tencent.belnonor.permission.taiji.ui.GuideParam;
import com.tencent.belnonor.permission.taiji.ui.Style;
import com.tencent.belnonor.permission.taiji.view.GuideWindow;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.NotificationHelper;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.util.List;

import app.AppContext;
import app.util4.MainThread2;
import app.util4.ServiceStarter;
import executor.BackgroundExecutor;

public class Target26DebugActivity extends PimBaseActivity implements View.OnClickListener {


    private static final String TAG = "Target26DebugActivity";

    /**
     * Only delegates to the superclass, keeping the generic return type.
     */
    @Override
    public <T extends View> T findViewById(int id) {
        return super.findViewById(id);
    }

    /**
     * Adds nothing. Layout and listeners are set up in initData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        setContentView(R.layout.activity_target_26_debug);

        // Each id must exist in activity_target_26_debug. Otherwise findViewById returns null and
        // setOnClickListener throws.
        findViewById(R.id.notify).setOnClickListener(this);
        findViewById(R.id.notification_test_and_guide).setOnClickListener(this);
        findViewById(R.id.notification_system_page).setOnClickListener(this);
        findViewById(R.id.overlay_system).setOnClickListener(this);
        findViewById(R.id.overlay_permission_guide).setOnClickListener(this);
        findViewById(R.id.float_window_test).setOnClickListener(this);
        findViewById(R.id.send).setOnClickListener(this);
        findViewById(R.id.notification_system_page_with_channel).setOnClickListener(this);
        findViewById(R.id.start_service).setOnClickListener(this);
        findViewById(R.id.install_permission_jump).setOnClickListener(this);

    }

    /**
     * Empty hook. Nothing needs doing after UI init here.
     */
    @Override
    protected void onUIInitFinished() {

    }

    /**
     * Opens the app's notification settings. If starting that activity throws, for example when no
     * activity handles the action, it falls back to the app details page.
     */
    private void jumpToBackUriIfNeeded() {
        try {
            Intent intent = new Intent();

            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            // The package and uid are supplied both under the platform extra keys and under the
            // plain "app_package"/"app_uid" keys.
            intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
            intent.putExtra("android.provider.extra.CHANNEL_ID", getApplicationInfo().uid);
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");

            // A "package:<name>" URI selects this app's details page.
            intent.setData(Uri.fromParts("package", getPackageName(), null));

            startActivity(intent);
        }
    }

    private void sendNotification() {
        // API 26 introduced NotificationChannel and the Builder constructor that takes a channel
        // id. Older devices take the compat path below.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel("channelId1",
                    "NOTIFICATION TEST",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("NOTIFICATION TEST");
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);


            NotificationChannel notificationChannel2 = new NotificationChannel("channelId1",
                    "NOTIFICATION TEST 2",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel2.setDescription("NOTIFICATION TEST 2");
            notificationChannel2.enableLights(true);
            notificationChannel2.enableVibration(true);

            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Both channels use the id "channelId1". Creating a channel whose id already exists
            // updates its name and description. After these two calls, the channel therefore
            // carries the values of notificationChannel, the one created last.
            nm.createNotificationChannel(notificationChannel2);
            nm.createNotificationChannel(notificationChannel);

            // The notification is bound to "channelId1". On API 26 and later, a notification must
            // name an existing channel to be shown.
            Notification.Builder builder = new Notification.Builder(Target26DebugActivity.this, "channelId1");
            builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                    .setContentTitle("TARGET 26 NOTIFICATION TEST->" + "标题")
                    .setContentText("TARGET 26 NOTIFICATION TEST->" + "内容")
                    .setNumber(3);

            Intent intent = new Intent(Target26DebugActivity.this, Target26DebugActivity.class);
            // Request code 0. Tapping the notification reopens this activity.
            PendingIntent contentIntent = PendingIntent.getActivity(Target26DebugActivity.this, 0, intent, 0);
            builder.setContentIntent(contentIntent);

            // Id 111. Posting again with the same id replaces the earlier notification instead of
            // adding one.
            nm.notify(111, builder.build());


        } else {
            // The large icon is decoded from R.drawable.icon using the application context.
            Bitmap btm = BitmapFactory.decodeResource(AppContext.context.getResources(), R.drawable.icon);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContext.context);

            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            Intent intent = new Intent(Target26DebugActivity.this, Target26DebugActivity.class);
            PendingIntent pi = PendingIntent.getActivity(Target26DebugActivity.this, 0, intent, 0);

            builder.setContentIntent(pi)
                    .setContentTitle("BELOW 26 NOTIFICATION TEST->" + "标题")
                    .setContentText("BELOW 26 NOTIFICATION TEST->" + "内容")
                    .setSmallIcon(R.drawable.icon_notification)
                    .setLargeIcon(btm)
                    .build();

            // Posting failures are printed rather than propagated. Id 11111 keeps this
            // notification separate from the id-111 one.
            try {
                nm.notify(11111, builder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here fall through the switch with no action.
        switch (v.getId()) {
            case R.id.notify:
                FileLog.logInfo(TAG, "notify");
                sendNotification();
                break;
            case R.id.notification_system_page:
                FileLog.logInfo(TAG, "notification_system_page");
                jumpToBackUriIfNeeded();
                break;
            case R.id.notification_test_and_guide:
                FileLog.logInfo(TAG, "notification_test_and_guide");
                // Requests the permission named "NOTIFICATION" through the app's
                // PermissionRequest. The outcome arrives in onAllowed or onDenied.
                PermissionRequest permissionRequest = new PermissionRequest.PermissionRequestBuilder()
                        .permissions("NOTIFICATION")
                        .with(Target26DebugActivity.this)
                        .callback(new PermissionRequest.IPermissionRequestCallback() {
                            @Override
                            public void onAllowed() {
                                FileLog.logInfo(TAG, "onAllowed");

                                // Posting to the main thread means the toast is shown there
                                // regardless of the callback's thread.
                                MainThread2.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showToast("Permission NOTIFICATION  :  allowed ",
                                                Toast.LENGTH_SHORT);
                                    }
                                });


                            }

                            @Override
                            public void onDenied(List<String> deniedPermissions) {
                                FileLog.logInfo(TAG, "onDenied");


                                MainThread2.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showToast("Permission NOTIFICATION  :  denied ",
                                                Toast.LENGTH_SHORT);
                                    }
                                });


                            }

                        })
                        .build();
                permissionRequest.request();

                break;
            case R.id.notification_system_page_with_channel:
                NotificationManager notificationManager = (NotificationManager) AppContext
                        .context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The channel APIs exist only from Android O, so on older versions this case does
                // nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    // The channel id "CHANEL_DATA_CHANGE_REMINDER" is used exactly as spelled
                    // here.
                    NotificationChannel notificationChannel = notificationManager.getNotificationChannel("CHANEL_DATA_CHANGE_REMINDER");
                    // IMPORTANCE_NONE means the user has switched this channel off. That state is
                    // only logged.
                    if (notificationChannel.getImportance()== NotificationManager.IMPORTANCE_NONE) {
                        FileLog.logError("TAG", "CHANEL_DATA_CHANGE_REMINDER ： switch  off ");
                    }

                    // Opens the settings page for that one channel, then shows a toast asking the
                    // user to enable it manually.
                    Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, "CHANEL_DATA_CHANGE_REMINDER");
                    startActivity(intent);
                    Toast.makeText(this,"请手动打开权限",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.overlay_system:
                FileLog.logInfo(TAG, "overlay_system");


                // The overlay permission settings screen exists from API 23. return instead of
                // break has the same effect, since nothing follows the switch.
                if (android.os.Build.VERSION.SDK_INT < 23) {
                    ToastUtil.showToast("SDK_INT < 23 无系统设置界", Toast.LENGTH_SHORT);
                    return;
                }
                try {
                    // Request code 111. Any exception from the guide becomes a toast instead of a
                    // crash.
                    new CanDrawOverlayManualGuide().guide(this, 111, null);
                }catch (Exception e){
                    ToastUtil.showToast("crash !!", Toast.LENGTH_SHORT);
                }

                break;
            case R.id.overlay_permission_guide:
                FileLog.logInfo(TAG, "overlay_permission_guide");
                // Reuses the permissionRequest variable declared in the notification case, since
                // all cases of a switch share one scope.
                permissionRequest = new PermissionRequest.PermissionRequestBuilder()
                        .permissions("CAN_DRAW_OVERLAY")
                        .with(Target26DebugActivity.this)
                        .callback(new PermissionRequest.IPermissionRequestCallback() {
                            @Override
                            public void onAllowed() {
                                FileLog.logInfo(TAG, "onAllowed");

                                MainThread2.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showToast("can draw overlays  :  true ",
                                                Toast.LENGTH_SHORT);
                                    }
                                });

                            }

                            @Override
                            public void onDenied(List<String> deniedPermissions) {
                                FileLog.logInfo(TAG, "onDenied");

                                MainThread2.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showToast("can draw overlays  :  false ",
                                                Toast.LENGTH_SHORT);
                                    }
                                });

                            }

                        })
                        .build();
                permissionRequest.request();

                break;
            case R.id.float_window_test:
                // Opens this package's overlay-permission settings with request code 10.
                startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                        Uri.parse("package:" + getPackageName())), 10);

                FileLog.logInfo(TAG, "float_window_test");

                // Both timers start at the click. The guide window appears about 50 ms later, over
                // the settings screen just opened, and is dismissed at 5000 ms, so it stays up for
                // roughly 4950 ms.
                MainThread2.runOnMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            GuideParam guideParam = new GuideParam.Builder(Style.TEXT)
                                    .guideStr("找到“同步助手”，开启权限")
                                    .build();
                            GuideWindow.getInstance().show(Target26DebugActivity.this,guideParam,true);
                        }catch (Exception e){
                            ToastUtil.showToast("crash !!", Toast.LENGTH_SHORT);
                        }
                    }
                },50);

                MainThread2.runOnMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            GuideWindow.getInstance().dismiss(Target26DebugActivity.this);
                        }catch (Exception e){
                            ToastUtil.showToast("crash !!", Toast.LENGTH_SHORT);
                        }
                    }
                },5000);

                break;
            case R.id.send:
                // Posts a notification through NotificationHelper with "test" as each of its three
                // arguments.
                NotificationHelper.showNotification("test","test","test");
                break;
            case R.id.start_service:
                // Each pass sleeps 5000 ms and then starts ReportIntentService. After one click,
                // the service is started about every 5 seconds for as long as the loop runs.
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        while (true) {
                            try {
                                FileLog.logError(TAG, "WAIT 5s");
                                Thread.sleep(5 * 1000);
                                FileLog.logError(TAG, "START SERVICE");
                                Intent it = new Intent(Target26DebugActivity.this, ReportIntentService.class);
                                it.putExtra("position", 1);
                                it.putExtra("sourcefrom", 1);
                                it.putExtra("softboxitem", 1);
                                // The download scene is passed as DownloadScene.UPDATE's int form.
                                it.putExtra("fromwhich", DownloadScene.UPDATE.toInt());
                                ServiceStarter.startServiceSafely(Target26DebugActivity.this, it);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                FileLog.logError(TAG, e.getMessage());
                            }
                        }
                    }
                });

                break;
            case R.id.install_permission_jump:
                FileLog.logInfo(TAG, "install_permission_jump");
                // A runtime request for REQUEST_INSTALL_PACKAGES with code 11111, which
                // onRequestPermissionsResult matches. This is separate from the notification id
                // 11111.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 11111);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The superclass is called first, so base-class handling sees every result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 11111: {
                // grantResults can be empty when the request was cancelled, and that case counts
                // as not granted.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showToast("allowed", Toast.LENGTH_SHORT);
                } else {
                    // When not granted, opens the unknown-app-sources settings screen so the user
                    // can allow installs there.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                    startActivity(intent);
                }
                // Other request codes are ignored.
                return;
            }
        }
    }
}
