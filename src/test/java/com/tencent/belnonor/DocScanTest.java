package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.ui.dococr.activity.CameraActivity;
import com.tencent.belnonor.ui.dococr.activity.DocDetailActivity;
import com.tencent.belnonor.ui.dococr.activity.DocScanDetailActivity;
import com.tencent.belnonor.ui.dococr.activity.EditOcrActivity;
import com.tencent.belnonor.ui.dococr.activity.EditPhotosActivity;
import com.tencent.belnonor.ui.dococr.activity.OcrDetailActivity;
import com.tencent.belnonor.ui.dococr.activity.OuterOcrWordLaunchActivity;
import com.tencent.belnonor.ui.dococr.activity.PdfDetailActivity;
import com.tencent.belnonor.ui.dococr.activity.SaveActivity;
import com.tencent.ep.dococr.api.config.IPageService;
import com.tencent.ep.dococr.impl.view.dialog.FilterDialog;
import com.tencent.ep.dococr.impl.view.dialog.ShareDialog;
import com.tencent.ep.dococr.impl.view.dialog.ShareTextDialog;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import document.ScanDocument;
import initializer.AppInitializer;
import storage.FileSaver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Document scan: pictures taken from the album are framed, turned and saved as a document (a PDF,
 * or pages put into the phone's pictures); a picture shared from another app goes through the
 * text page, where the OCR engine (tesseract) reads its words. The PDF and the text open their
 * share dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class DocScanTest {

    private static final Intent PICK = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");

    /** A picture 40 wide and 60 high, turned left once, is saved as a PDF page 60 wide, 40 high. */
    @Test
    public void scannedPictureIsTurnedAndSavedAsPdf() throws Exception {
        File picture = picture("page.jpg", 40, 60);
        AppHost host = new AppHost();
        try {
            openScanHome(host);
            clickText(host, "扫描文档", 1000);
            assertEquals(CameraActivity.class, host.top().getClass());
            pick(host, picture);
            assertEquals(EditPhotosActivity.class, host.top().getClass());
            clickText(host, "左转", 250);
            clickText(host, "滤镜", 250);
            Dialog filters = ShadowDialog.getLatestDialog();
            assertTrue(filters instanceof FilterDialog);
            AppHost.tap(findText(filters.getWindow().getDecorView(), "黑白"));
            host.run(250);
            clickText(host, "完成", 1000);
            assertEquals(SaveActivity.class, host.top().getClass());
            ((EditText) find(host.top().getWindow().getDecorView(), EditText.class)).setText("合同");
            clickText(host, "保存为PDF", 1000);

            assertEquals(PdfDetailActivity.class, host.top().getClass());
            File pdf = new File(host.top().getIntent().getStringExtra("PDF_PATH"));
            assertEquals("合同.pdf", pdf.getName());
            ScanDocument document = FileSaver.loadDocument(host.top().getIntent().getStringExtra("DOC_DIR"));
            assertEquals(1, document.pages.size());
            assertEquals(3, document.pages.get(0).filterType);
            assertEquals(270, document.pages.get(0).rotation);
            String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
            assertTrue(text.startsWith("%PDF-1.4"));
            assertTrue(text.contains("/Count 1"));
            assertTrue(text.contains("/Width 60 /Height 40"));
            assertTrue(text.trim().endsWith("%%EOF"));
            clickText(host, "分享", 250);
            Dialog share = ShadowDialog.getLatestDialog();
            assertTrue(share instanceof ShareDialog);
            assertTrue(share.isShowing());
            AppHost.tap(share.findViewById(R.id.tv_cancel));
            host.run(250);
            assertFalse(share.isShowing());

            host.back(500);
            assertEquals(DocScanDetailActivity.class, host.top().getClass());
            ListView list = (ListView) find(host.top().getWindow().getDecorView(), ListView.class);
            assertEquals(1, list.getAdapter().getCount());
            assertTrue(list.getAdapter().getItem(0).toString().startsWith("合同  1页"));
        } finally {
            host.close();
            picture.delete();
        }
    }

    /**
     * Two pictures saved into the phone's pictures: both land in Pictures/扫描文档 and the document
     * shows two pages; deleting it removes its folder.
     */
    @Test
    public void pagesAreSavedToPicturesAndTheDocumentDeleted() throws Exception {
        File first = picture("one.jpg", 30, 30);
        File second = picture("two.jpg", 20, 50);
        AppHost host = new AppHost();
        try {
            openScanHome(host);
            clickText(host, "扫描文档", 1000);
            clickText(host, "相册导入", 250);
            assertTrue(PICK.filterEquals(host.outside.get(host.outside.size() - 1)));
            Intent picked = new Intent();
            picked.setClipData(clip(first, second));
            host.answerOutside(Activity.RESULT_OK, picked, 1000);
            assertEquals(EditPhotosActivity.class, host.top().getClass());
            clickText(host, "完成", 1000);
            clickText(host, "保存到相册", 1000);

            assertEquals(DocDetailActivity.class, host.top().getClass());
            File dir = new File(host.top().getIntent().getStringExtra("DOC_DIR"));
            assertEquals(2, dir.listFiles((d, name) -> name.endsWith(".jpg")).length);
            try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
                int saved = 0;
                while (cursor.moveToNext()) {
                    String relative = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.RELATIVE_PATH));
                    if (relative != null && relative.startsWith("Pictures/扫描文档")) {
                        saved++;
                    }
                }
                assertEquals(2, saved);
            }
            clickText(host, "删除", 500);
            assertFalse(dir.exists());
        } finally {
            host.close();
            first.delete();
            second.delete();
        }
    }

    /** A picture of printed Chinese and Latin text shared from another app is framed and read. */
    @Test
    @Config(shadows = ShadowBitmapCanvas.class)
    public void sharedPictureGoesThroughTheTextPage() throws Exception {
        File picture = textPicture("words.png", "文档识别测试", "Scan Report 2024");
        AppHost host = new AppHost();
        try {
            startApp(host);
            // Another app shares the picture: the phone's chooser lists the app's entries that take it,
            // and the user picks the text one.
            Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
            ActivityInfo picked = null;
            for (ResolveInfo entry : host.top().getPackageManager().queryIntentActivities(send, 0)) {
                picked = OuterOcrWordLaunchActivity.class.getName().equals(entry.activityInfo.name) ? entry.activityInfo : picked;
            }
            assertNotNull(picked);
            host.start(send.setClassName(picked.packageName, picked.name), 1000);
            assertEquals(OuterOcrWordLaunchActivity.class, host.top().getClass());
            clickText(host, "识别文字", 250);
            for (int i = 0; i < 300 && !(host.top() instanceof OcrDetailActivity); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(OcrDetailActivity.class, host.top().getClass());
            EditText text = (EditText) find(host.top().getWindow().getDecorView(), EditText.class);
            assertEquals("文档识别测试\nScan Report 2024", text.getText().toString());
            Bitmap cropped = BitmapFactory.decodeFile(host.top().getIntent().getStringExtra("OCR_IMAGE"));
            assertNotNull(cropped);
            assertEquals(480, cropped.getWidth());
            assertEquals(160, cropped.getHeight());
            clickText(host, "分享", 250);
            Dialog share = ShadowDialog.getLatestDialog();
            assertTrue(share instanceof ShareTextDialog);
            assertTrue(share.isShowing());
            AppHost.tap(share.findViewById(R.id.share_text_close));
            host.run(250);
            assertFalse(share.isShowing());
        } finally {
            host.close();
            picture.delete();
        }
    }

    private static void startApp(AppHost host) {
        host.start(5000);
        if (host.top() instanceof PrivacyDialogActivity) {
            host.click(R.id.privacy_confirm, 3000);
        }
    }

    /**
     * The module's start as its host calls it: its page service opens the scan home (no screen of
     * the app opens it; the files tab's 扫描文档 is the file check).
     */
    private static void openScanHome(AppHost host) {
        startApp(host);
        AppInitializer.init(RuntimeEnvironment.getApplication());
        AppInitializer.getService().pageService.jumpPage(host.top(), IPageService.PageId.DOC_SCAN_DETAIL_PAGE, null, -1);
        host.run(1000);
        assertEquals(DocScanDetailActivity.class, host.top().getClass());
    }

    private static void pick(AppHost host, File picture) {
        clickText(host, "相册导入", 250);
        assertTrue(PICK.filterEquals(host.outside.get(host.outside.size() - 1)));
        host.answerOutside(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)), 1000);
    }

    private static android.content.ClipData clip(File... files) {
        android.content.ClipData clip = android.content.ClipData.newRawUri("pictures", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new android.content.ClipData.Item(Uri.fromFile(files[i])));
        }
        return clip;
    }

    private static void clickText(AppHost host, String text, long runMs) {
        View button = findText(host.top().getWindow().getDecorView(), text);
        if (button == null) {
            throw new IllegalStateException("no button " + text + " on " + host.top().getClass().getName());
        }
        AppHost.tap(button);
        host.run(runMs);
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A PNG 480 wide and 160 high in the shared Pictures folder, the lines printed black on white
     * in a Chinese font Debian serves (fonts-wqy-zenhei).
     */
    private static File textPicture(String name, String... lines) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        assertTrue(dir.isDirectory() || dir.mkdirs());
        BufferedImage image = new BufferedImage(480, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(java.awt.Color.WHITE);
        graphics.fillRect(0, 0, 480, 160);
        graphics.setColor(java.awt.Color.BLACK);
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        graphics.setFont(Font.createFont(Font.TRUETYPE_FONT, new File("/usr/share/fonts/truetype/wqy/wqy-zenhei.ttc"))
                .deriveFont(32f));
        for (int i = 0; i < lines.length; i++) {
            graphics.drawString(lines[i], 20, 60 + 60 * i);
        }
        graphics.dispose();
        File file = new File(dir, name);
        assertTrue(ImageIO.write(image, "png", file));
        return file;
    }

    /** A JPEG in the shared Pictures folder, as a photo the phone holds. */
    private static File picture(String name, int width, int height) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        assertTrue(dir.isDirectory() || dir.mkdirs());
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
