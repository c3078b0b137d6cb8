package com.tencent.belnonor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.apps.importandexport.image2doc.Image2DocGuideActivity;
import com.tencent.belnonor.apps.importandexport.image2doc.Image2DocPreviewActivity;
import com.tencent.belnonor.apps.importandexport.image2doc.Image2DocResultActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import account.AccountInfo2;

import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Image to document from the all-tools page, on the local replacement of the app's server: a
 * picture picked in the gallery is previewed and sent to be converted; the document that comes
 * back holds the picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class, qualifiers = "w360dp-h3000dp-xhdpi")
public class Image2DocTest {

    @Test
    public void pickedPictureBecomesADocument() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContactCloudSyncTest.phone("a1b2c3d4e5f60718");
        AppHost host = new AppHost();
        try {
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138034");
            ContactTools.openAllTools(host, 3000);
            clickText(host.top().getWindow().getDecorView(), "图片转文档");
            host.run(2000);
            Activity guide = host.top();
            assertEquals(Image2DocGuideActivity.class, guide.getClass());
            host.click(R.id.chooseFileBtn, 500);
            AppHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.fromGallery));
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
            AppHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.word));
            for (int i = 0; i < 100 && host.top().getClass() != Image2DocResultActivity.class; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            // The Word document (RTF) holds the picture as it was taken, coded in hex.
            assertEquals(Image2DocResultActivity.class, host.top().getClass());
            File document = new File(host.top().getIntent().getData().getPath());
            assertTrue(document.getName(), document.getName().endsWith(".doc"));
            String text = new String(Files.readAllBytes(document.toPath()), StandardCharsets.US_ASCII).replace("\n", "");
            assertTrue(text.startsWith("{\\rtf1"));
            assertTrue(text.contains("\\jpegblip"));
            StringBuilder hex = new StringBuilder();
            for (byte b : Files.readAllBytes(picture.toPath())) {
                hex.append(String.format("%02x", b & 0xff));
            }
            assertTrue(text.contains(hex));
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /**
     * The two other choices: Excel gives a workbook (.xlsx) and the third a slide show (.ppt), each
     * holding the picture as it was taken; the first gallery visit is left without a picture.
     */
    @Test
    public void pickedPictureBecomesAWorkbookAndASlideShow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContactCloudSyncTest.phone("a1b2c3d4e5f60718");
        AppHost host = new AppHost();
        try {
            File picture = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "page.jpg");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ContentValues image = new ContentValues();
            image.put(MediaStore.Images.Media.DATA, picture.getPath());
            image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            Uri picked = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138035");
            ContactTools.openAllTools(host, 3000);
            clickText(host.top().getWindow().getDecorView(), "图片转文档");
            host.run(2000);
            Activity guide = host.top();
            host.click(R.id.chooseFileBtn, 500);
            ShadowDialog.getLatestDialog().findViewById(R.id.fromGallery).performClick();
            shadowOf(guide).receiveResult(shadowOf(guide).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
            host.run(500);
            assertEquals(Image2DocGuideActivity.class, host.top().getClass());
            for (int choice : new int[]{R.id.excel, R.id.pdf}) {
                host.click(R.id.chooseFileBtn, 500);
                ShadowDialog.getLatestDialog().findViewById(R.id.fromGallery).performClick();
                shadowOf(guide).receiveResult(shadowOf(guide).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
                host.run(2000);
                assertEquals(Image2DocPreviewActivity.class, host.top().getClass());
                ShadowDialog.getLatestDialog().findViewById(choice).performClick();
                for (int i = 0; i < 100 && host.top().getClass() != Image2DocResultActivity.class; i++) {
                    Thread.sleep(100);
                    host.run(250);
                }
                File document = new File(host.top().getIntent().getData().getPath());
                assertTrue(document.getName(), document.getName().endsWith(choice == R.id.excel ? ".xlsx" : ".ppt"));
                try (InputStream in = new FileInputStream(document)) {
                    byte[] held = choice == R.id.excel ? new XSSFWorkbook(in).getAllPictures().get(0).getData()
                            : new HSLFSlideShow(in).getPictureData().get(0).getData();
                    assertArrayEquals(Files.readAllBytes(picture.toPath()), held);
                }
                host.top().finish();
                host.run(1000);
            }
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            while (!view.hasOnClickListeners()) {
                view = (View) view.getParent();
            }
            return AppHost.tap(view);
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
