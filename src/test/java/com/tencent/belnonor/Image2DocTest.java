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
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.tencent.belnonor.apps.importandexport.image2doc.Image2DocGuideActivity;
import com.tencent.belnonor.apps.importandexport.image2doc.Image2DocPreviewActivity;
import com.tencent.belnonor.apps.importandexport.image2doc.Image2DocResultActivity;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import account.AccountInfo2;

import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.hslf.usermodel.HSLFTextShape;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Image to document from the all-tools page, on the local replacement of the app's server: a
 * picture of printed words picked in the gallery is previewed and sent to be converted; the
 * document that comes back holds the picture and the words read in it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class Image2DocTest {

    private static final String[] WORDS = {"文档识别测试", "Scan Report 2024"};

    @Test
    public void pickedPictureBecomesADocument() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContactCloudSyncTest.phone("a1b2c3d4e5f60718");
        AppHost host = new AppHost();
        try {
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138034");
            ContactTools.openAllTools(host, 3000);
            ContactTools.clickText(host, host.top().getWindow().getDecorView(), "图片转文档");
            host.run(2000);
            Activity guide = host.top();
            assertEquals(Image2DocGuideActivity.class, guide.getClass());
            host.click(R.id.chooseFileBtn, 500);
            AppHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.fromGallery));
            // The gallery is another app: it hands back the media entry of the picture picked.
            Intent pick = shadowOf(guide).peekNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            host.run(500);
            // A picture of a printed page, in the phone's media store.
            File picture = textPicture(app);
            Uri picked = mediaEntry(app, picture);
            host.answerOutside(Activity.RESULT_OK, new Intent().setData(picked), 2000);
            Activity preview = host.top();
            assertEquals(Image2DocPreviewActivity.class, preview.getClass());
            assertNotNull(((ImageView) preview.findViewById(R.id.previewImg)).getDrawable());
            AppHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.word));
            for (int i = 0; i < 100 && host.top().getClass() != Image2DocResultActivity.class; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            // The Word document (RTF) holds the picture as it was taken, coded in hex, and a
            // paragraph for each line of words, the Chinese coded as RTF's Unicode characters.
            assertEquals(Image2DocResultActivity.class, host.top().getClass());
            File document = new File(host.top().getIntent().getData().getPath());
            assertTrue(document.getName(), document.getName().endsWith(".doc"));
            String text = new String(Files.readAllBytes(document.toPath()), StandardCharsets.US_ASCII).replace("\n", "");
            assertTrue(text.startsWith("{\\rtf1"));
            assertTrue(text.contains("\\pngblip"));
            StringBuilder chinese = new StringBuilder();
            for (char c : WORDS[0].toCharArray()) {
                chinese.append("\\u").append((short) c).append('?');
            }
            assertTrue(text, text.contains(" " + chinese + "\\par " + WORDS[1] + "\\par"));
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
     * The two other choices: Excel gives a workbook (.xlsx), a line of words a row, and the third a
     * slide show (.ppt) with the words in its text, each holding the picture as it was taken; the
     * first gallery visit is left without a picture.
     */
    @Test
    public void pickedPictureBecomesAWorkbookAndASlideShow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContactCloudSyncTest.phone("a1b2c3d4e5f60718");
        AppHost host = new AppHost();
        try {
            File picture = textPicture(app);
            Uri picked = mediaEntry(app, picture);
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138035");
            ContactTools.openAllTools(host, 3000);
            ContactTools.clickText(host, host.top().getWindow().getDecorView(), "图片转文档");
            host.run(2000);
            host.click(R.id.chooseFileBtn, 500);
            AppHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.fromGallery));
            host.answerOutside(Activity.RESULT_CANCELED, null, 500);
            assertEquals(Image2DocGuideActivity.class, host.top().getClass());
            for (int choice : new int[]{R.id.excel, R.id.pdf}) {
                host.click(R.id.chooseFileBtn, 500);
                AppHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.fromGallery));
                host.answerOutside(Activity.RESULT_OK, new Intent().setData(picked), 2000);
                assertEquals(Image2DocPreviewActivity.class, host.top().getClass());
                AppHost.tap(ShadowDialog.getLatestDialog().findViewById(choice));
                for (int i = 0; i < 100 && host.top().getClass() != Image2DocResultActivity.class; i++) {
                    Thread.sleep(100);
                    host.run(250);
                }
                File document = new File(host.top().getIntent().getData().getPath());
                assertTrue(document.getName(), document.getName().endsWith(choice == R.id.excel ? ".xlsx" : ".ppt"));
                try (InputStream in = new FileInputStream(document)) {
                    if (choice == R.id.excel) {
                        XSSFWorkbook book = new XSSFWorkbook(in);
                        assertArrayEquals(Files.readAllBytes(picture.toPath()), book.getAllPictures().get(0).getData());
                        assertEquals(WORDS[0], book.getSheetAt(0).getRow(0).getCell(0).getStringCellValue());
                        assertEquals(WORDS[1], book.getSheetAt(0).getRow(1).getCell(0).getStringCellValue());
                    } else {
                        HSLFSlideShow show = new HSLFSlideShow(in);
                        assertArrayEquals(Files.readAllBytes(picture.toPath()), show.getPictureData().get(0).getData());
                        String slideText = "";
                        for (Object shape : show.getSlides().get(0).getShapes()) {
                            slideText += shape instanceof HSLFTextShape ? ((HSLFTextShape) shape).getText() : "";
                        }
                        assertEquals(String.join("\n", WORDS), slideText.replace('\r', '\n'));
                    }
                }
                host.back(1000);
            }
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /**
     * A gallery that writes the picture to the file the app names (EXTRA_OUTPUT) and answers OK
     * without a result intent: the preview opens on that file.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryAnswerWithoutIntentOpensThePreview() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContactCloudSyncTest.phone("a1b2c3d4e5f60718");
        AppHost host = new AppHost();
        try {
            File picture = textPicture(app);
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138036");
            ContactTools.openAllTools(host, 3000);
            ContactTools.clickText(host, host.top().getWindow().getDecorView(), "图片转文档");
            host.run(2000);
            Activity guide = host.top();
            host.click(R.id.chooseFileBtn, 500);
            AppHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.fromGallery));
            Intent pick = shadowOf(guide).peekNextStartedActivityForResult().intent;
            Uri output = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Files.copy(picture.toPath(), new File(output.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            host.answerOutside(Activity.RESULT_OK, null, 2000);
            Activity preview = host.top();
            assertEquals(Image2DocPreviewActivity.class, preview.getClass());
            assertEquals(output, preview.getIntent().getParcelableExtra("image_uri"));
            assertNotNull(((ImageView) preview.findViewById(R.id.previewImg)).getDrawable());
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /**
     * A PNG in the app's pictures folder, the words printed black on white in a Chinese font Debian
     * serves (fonts-wqy-zenhei), a line each.
     */
    private static File textPicture(Application app) throws Exception {
        BufferedImage image = new BufferedImage(480, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(java.awt.Color.WHITE);
        graphics.fillRect(0, 0, 480, 160);
        graphics.setColor(java.awt.Color.BLACK);
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        graphics.setFont(Font.createFont(Font.TRUETYPE_FONT, new File("/usr/share/fonts/truetype/wqy/wqy-zenhei.ttc"))
                .deriveFont(32f));
        for (int i = 0; i < WORDS.length; i++) {
            graphics.drawString(WORDS[i], 20, 60 + 60 * i);
        }
        graphics.dispose();
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "page.png");
        assertTrue(ImageIO.write(image, "png", file));
        return file;
    }

    /** The picture's entry in the phone's media store, as the camera app puts it there. */
    private static Uri mediaEntry(Application app, File picture) {
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DATA, picture.getPath());
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        return app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
    }
}
