package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.apps.importandexport.image2doc.Image2DocGuideActivity;
import com.tencent.belnonor.apps.importandexport.image2doc.Image2DocPreviewActivity;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;

import java.io.File;
import java.io.FileOutputStream;

import account.AccountInfo2;
import app.ui.util.MiuiJumpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Image to document from the all-tools page: a picture picked in the gallery is previewed and sent
 * to be converted; with no conversion server to be had, the preview shows its failure view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class, qualifiers = "w360dp-h3000dp-xhdpi")
public class Image2DocTest {

    @Test
    public void pickedPictureIsSentForConversion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        AppHost host = new AppHost();
        try {
            openHome(host);
            AccountInfo2.getInstance().setAccount("10001");
            AccountInfo2.getInstance().setLoginKey("key");
            host.click(R.id.my_tools_more, 3000);
            clickText(host.top().getWindow().getDecorView(), "图片转文档");
            host.run(2000);
            Activity guide = host.top();
            assertEquals(Image2DocGuideActivity.class, guide.getClass());
            host.click(R.id.chooseFileBtn, 500);
            ShadowDialog.getLatestDialog().findViewById(R.id.fromGallery).performClick();
            // The gallery is another app: it hands back the media entry of the picture picked.
            Intent pick = shadowOf(guide).peekNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            host.run(500);
            // A picture the camera took, in the phone's media store.
            File picture = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "page.jpg");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ContentValues image = new ContentValues();
            image.put(MediaStore.Images.Media.DATA, picture.getPath());
            image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            Uri picked = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
            shadowOf(guide).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
            host.run(2000);
            Activity preview = host.top();
            assertEquals(Image2DocPreviewActivity.class, preview.getClass());
            assertNotNull(((ImageView) preview.findViewById(R.id.previewImg)).getDrawable());
            ShadowDialog.getLatestDialog().findViewById(R.id.word).performClick();
            View fail = preview.findViewById(R.id.fail_layout);
            for (int i = 0; i < 100 && fail.getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(View.VISIBLE, fail.getVisibility());
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    private static void openHome(AppHost host) {
        host.start(5000);
        if (host.top() instanceof PrivacyDialogActivity) {
            host.click(R.id.privacy_confirm, 3000);
        }
        if (host.top().getClass() != MiuiJumpUtil.getHomeActivityClass()) {
            host.top().onBackPressed();
            host.run(1000);
        }
        assertEquals(MiuiJumpUtil.getHomeActivityClass(), host.top().getClass());
    }

    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            while (!view.hasOnClickListeners()) {
                view = (View) view.getParent();
            }
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
