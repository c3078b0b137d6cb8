package com.tencent.belnonor.filescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Local file scan: which files the scan lists and in which group (documents, audio, others). */
@RunWith(RobolectricTestRunner.class)
public class FileScannerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File file(String relative, int size) throws IOException {
        File f = new File(tmp.getRoot(), relative);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    private static ScanPathRule rule(File dir, boolean recursive) {
        ScanPathRule r = new ScanPathRule();
        r.path = dir.getAbsolutePath();
        r.enabled = recursive;
        r.relativeToStorage = false;
        return r;
    }

    private static List<String> names(List<LocalFileInfo> files) {
        List<String> out = new ArrayList<>();
        for (LocalFileInfo f : files) {
            out.add(f.name);
        }
        Collections.sort(out);
        return out;
    }

    private static void scan(List<ScanPathRule> rules, List<String> exclude, List<String> include)
            throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        new FileScanner(rules, exclude, include).scan(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void scanSortsDocumentsAudioAndOthers() throws Exception {
        file("Report.PDF", 10);
        file("sub/plan.docx", 10);
        file("song.mp3", 10);
        file("data.bin", 10);
        file("photo.jpg", 10);
        file("clip.mp4", 10);
        file(".hidden.pdf", 10);
        file(".cache/inner.pdf", 10);
        file("empty.txt", 0);
        file("README", 10);
        file("~$draft.docx", 10);

        scan(Arrays.asList(rule(tmp.getRoot(), true)), Arrays.asList("~\\$.*"), Arrays.asList(".*"));

        assertEquals(Arrays.asList("Report.PDF", "plan.docx"), names(FileScanner.getPrimaryFiles()));
        assertEquals(Arrays.asList("song.mp3"), names(FileScanner.getSecondaryFiles()));
        assertEquals(Arrays.asList("data.bin"), names(FileScanner.getOtherFiles()));
        LocalFileInfo pdf = FileScanner.getPrimaryFiles().get(0).name.equals("Report.PDF")
                ? FileScanner.getPrimaryFiles().get(0) : FileScanner.getPrimaryFiles().get(1);
        assertEquals(new File(tmp.getRoot(), "Report.PDF").getAbsolutePath(), pdf.path);
        assertEquals(10, pdf.size);
    }

    @Test
    public void nonRecursiveRuleAndIncludeList() throws Exception {
        file("top.pdf", 5);
        file("top.mp3", 5);
        file("sub/deep.pdf", 5);

        scan(Arrays.asList(rule(tmp.getRoot(), false)), null, Arrays.asList(".*\\.pdf"));
        assertEquals(Arrays.asList("top.pdf"), names(FileScanner.getPrimaryFiles()));
        assertEquals(0, FileScanner.getSecondaryFiles().size());

        // no include pattern: nothing is listed; a missing folder is skipped
        scan(Arrays.asList(rule(tmp.getRoot(), true), rule(new File(tmp.getRoot(), "none"), true)),
                null, null);
        assertEquals(0, FileScanner.totalCount());
    }

    @Test
    public void weChatScansStartedTogetherListEachFileOnce() throws Exception {
        File favorite = new File(Environment.getExternalStorageDirectory(), "tencent/MicroMsg/0123456789abcdef0123456789abcdef/favorite");
        favorite.mkdirs();
        for (int i = 0; i < 200; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(favorite, "file" + i + ".pdf"))) {
                out.write(new byte[10]);
            }
        }
        // The file pages' scan and WeChat clean's each scan WeChat's files into the same lists.
        CountDownLatch done = new CountDownLatch(2);
        new WeChatFileScanner(null).scan(done::countDown);
        new WeChatFileScanner(null).scan(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(200, WeChatFileScanner.getDocumentFiles().size());
    }

    @Test
    public void nameEndingInAsfWithoutItsDotIsListed() throws Exception {
        file("notes.gasf", 10);

        scan(Arrays.asList(rule(tmp.getRoot(), true)), null, Arrays.asList(".*"));
        assertEquals(Arrays.asList("notes.gasf"), names(FileScanner.getOtherFiles()));
    }

    @Test
    public void categoryTakesTheLastSuffix() {
        assertEquals(1, FileExtensions.categorize("a.DOCX"));
        assertEquals(2, FileExtensions.categorize("a.csv"));
        assertEquals(3, FileExtensions.categorize("a.pptx"));
        assertEquals(4, FileExtensions.categorize("a.pdf"));
        assertEquals(5, FileExtensions.categorize("a.txt"));
        assertEquals(6, FileExtensions.categorize("report.doc.zip"));
        assertEquals(7, FileExtensions.categorize("a.flac"));
        assertEquals(8, FileExtensions.categorize("a.xmind"));
        assertEquals(9, FileExtensions.categorize("a.apk"));
        assertEquals(10, FileExtensions.categorize("a.jpg"));
        assertTrue(FileExtensions.isContact("Book.VCF"));
    }
}
