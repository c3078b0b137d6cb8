package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import android.graphics.Bitmap;
import android.os.Environment;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.gallerymanager.gtssdk.internal.ui.selectphoto.SelectCloudPhotoActivity;
import com.tencent.gallerymanager.gtssdk.internal.ui.selectphoto.SelectSession;
import com.tencent.securedownload.sdk.access.NetworkRequest;
import com.tencent.securedownload.sdk.access.RequestListener;
import com.tencent.securedownload.sdk.access.SecureSdkEvent;
import com.tencent.securedownload.sdk.download2.ShortCutCreator;
import com.tencent.securedownload.sdk.model.ShortCutInfo;
import com.tencent.securedownload.sdk.ui.ShortCutActivity;
import com.tencent.securedownload.sdk.ui.ShortCutGroupActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The top-level packages' screens and jobs under the test host: each screen that came into the
 * build opens from where the program opens it (or its manifest entry), and a secure-download run
 * goes through the SDK's download service to its server request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class TopLevelPackagesTest {

    @Test
    public void screensOpen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost host = new AppHost();
        try {
            Activity home = startHome(host);

            List<Intent> screens = new ArrayList<>();
            screens.add(launcherShortcut(app, false));
            screens.add(launcherShortcut(app, true));
            // the feedback assistant's page host, on its feedback page, opened from its manifest
            // entry: nothing in the app opens it
            screens.add(new Intent(app, com.tencent.ailenhu.feedbackassist.fg.DeskTopBaseActivity.class)
                    .putExtra("viewId", 1));
            for (Intent screen : screens) {
                open(host, home, screen);
            }
        } finally {
            host.close();
        }
    }

    private static void open(AppHost host, Activity home, Intent screen) {
        String name = screen.getComponent().getClassName();
        home.startActivity(screen);
        host.run(1000);
        assertTrue(name + " is showing", host.isShowing(name));
        host.back(500);
    }

    /**
     * Photo select (the gallery SDK's screen, as its own opener starts it): the phone's photos are listed under their day, tapping the day selects them
     * all and the title counts them; the back key leaves and drops the selection.
     */
    @Test
    public void photoSelectPicksTheDaysPhotos() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost host = new AppHost();
        long day = 1700000000000L;
        addPhoto(app, "/sdcard/DCIM/Camera/a.jpg", day);
        addPhoto(app, "/sdcard/DCIM/Camera/b.jpg", day + 60000L);
        try {
            Activity home = startHome(host);
            SelectCloudPhotoActivity.startActivity(home);
            host.run(1000);
            Activity select = host.top();
            assertTrue(select instanceof SelectCloudPhotoActivity);
            RecyclerView grid = select.findViewById(R.id.recycler_view);
            assertEquals("a day header and two photos", 3, grid.getAdapter().getItemCount());
            assertEquals(0, grid.getAdapter().getItemViewType(0));
            AppHost.tap(grid.findViewHolderForAdapterPosition(0).itemView);
            host.run(500);
            assertEquals(app.getString(R.string.selected_count_title, 2),
                    ((TextView) select.findViewById(R.id.title)).getText().toString());
            assertEquals(2, SelectSession.selectedImages.size());
            // tapping one photo takes it out again
            AppHost.tap(grid.findViewHolderForAdapterPosition(2).itemView);
            host.run(500);
            assertEquals(app.getString(R.string.selected_count_title, 1),
                    ((TextView) select.findViewById(R.id.title)).getText().toString());
            select.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            host.run(500);
            assertFalse(host.isShowing(SelectCloudPhotoActivity.class.getName()));
            assertTrue(SelectSession.selectedImages.isEmpty());
        } finally {
            host.close();
        }
    }

    /** A photo taken at the given time, put in the phone's media store as a camera app does. */
    private static void addPhoto(Application app, String path, long taken) {
        ContentValues photo = new ContentValues();
        photo.put(MediaStore.Images.Media.DATA, path);
        photo.put(MediaStore.Images.Media.DATE_TAKEN, taken);
        photo.put(MediaStore.Images.Media.DATE_ADDED, taken / 1000L);
        photo.put(MediaStore.Images.Media.DATE_MODIFIED, taken / 1000L);
        photo.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        photo.put(MediaStore.Images.Media.WIDTH, 400);
        photo.put(MediaStore.Images.Media.HEIGHT, 400);
        photo.put(MediaStore.Images.Media.SIZE, 1000);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
    }

    /**
     * The program's ShortCutCreator puts a download shortcut (or a shortcut group) on the launcher;
     * the launcher opens the intent the shortcut carries.
     */
    private static Intent launcherShortcut(Application app, boolean group) throws Exception {
        File icon = new File(app.getFilesDir(), "icon.png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(icon);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ShortCutInfo info = new ShortCutInfo();
        info.appName = "Demo";
        info.packageName = "com.example.demo";
        info.title = "Demo app";
        info.content = "A demo app";
        info.button = "Download";
        info.shortcutName = "Demo";
        info.iconUri = icon.getPath();
        info.picturePath = icon.getPath();
        info.url = "http://127.0.0.1:9/demo.apk";
        info.ruleId = 7;
        info.isGroup = group;
        info.groupName = "Demo apps";
        info.groupIconUri = icon.getPath();
        new ShortCutCreator().createShortCut(app, info);
        String screen = (group ? ShortCutGroupActivity.class : ShortCutActivity.class).getName();
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            Intent shortcut = broadcast.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(broadcast.getAction())
                    && screen.equals(shortcut.getComponent().getClassName())) {
                return shortcut;
            }
        }
        throw new AssertionError("no shortcut was put on the launcher");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shortcutWhoseIconIsMissingStillGoesOnTheLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost host = new AppHost();
        try {
            startHome(host);
            ShortCutInfo info = new ShortCutInfo();
            info.appName = "Demo";
            info.packageName = "com.example.demo";
            info.title = "Demo app";
            info.shortcutName = "Demo";
            info.iconUri = new File(app.getFilesDir(), "no-icon.png").getPath();
            new ShortCutCreator().createShortCut(app, info);
            boolean put = false;
            for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
                put |= "com.android.launcher.action.INSTALL_SHORTCUT".equals(broadcast.getAction());
            }
            assertTrue("the shortcut is put on the launcher", put);
        } finally {
            host.close();
        }
    }

    @Test
    public void secureDownloadRunAsksTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a mounted external storage with room for the download folder
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        AppHost host = new AppHost();
        try {
            startHome(host);
            final List<SecureSdkEvent> events = Collections.synchronizedList(new ArrayList<SecureSdkEvent>());
            NetworkRequest request = new NetworkRequest();
            request.init(app);
            request.setListener(new RequestListener() {
                @Override
                public void onEvent(SecureSdkEvent event) {
                    events.add(event);
                }
            });
            request.start();
            long deadline = System.currentTimeMillis() + 20000;
            while (lastType(events) != 8 && System.currentTimeMillis() < deadline) {
                Thread.sleep(100);
                host.run(250);
            }
            assertFalse("the service told the run's begin", events.isEmpty());
            assertEquals(1, events.get(0).type);
            SecureSdkEvent end = events.get(events.size() - 1);
            assertEquals(8, end.type);
            // the GUID registration went to the SDK's server, which this app cannot reach
            assertEquals(101, end.errorCode);
            assertNotNull(request.service);
            request.release();
        } finally {
            host.close();
        }
    }

    private static int lastType(List<SecureSdkEvent> events) {
        synchronized (events) {
            return events.isEmpty() ? 0 : events.get(events.size() - 1).type;
        }
    }

    private static Activity startHome(AppHost host) {
        host.start(5000);
        if (host.top() instanceof PrivacyDialogActivity) {
            host.click(R.id.privacy_confirm, 3000);
        }
        return host.top();
    }
}
