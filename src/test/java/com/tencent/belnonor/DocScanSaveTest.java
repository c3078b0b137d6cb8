package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.tencent.ep.dococr.impl.scan.ScanPhotosModel;

import java.io.File;

import app.AppContext;
import bitmap.BitmapCache;
import document.ScanDocument;
import document.ScanPage;
import storage.FileSaver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rule that saving a scan rests on (ScanPhotosModel.toDocument; DocScanTest's jobs save through
 * it from the start): each photo's cropped image (or, scanned for text, its filtered image) is
 * copied into the document's folder with a thumbnail; a photo whose image is gone gives no page.
 */
@RunWith(RobolectricTestRunner.class)
public class DocScanSaveTest {

    @Test
    public void toDocumentRuleCopiesEachPhotosImageIntoTheFolderAndSkipsOneWhoseImageIsGone() {
        AppContext.context = RuntimeEnvironment.getApplication();
        ScanPhotosModel model = new ScanPhotosModel();
        model.setName("合同");
        model.setScanType(ScanDocument.ScanType.TYPE_SCAN);
        model.getPhotos().add(photo(Color.WHITE));
        model.getPhotos().add(photo(Color.GRAY));
        ScanPhotosModel.PhotoData gone = photo(Color.BLACK);
        new File(gone.getCroppedPath()).delete();
        model.getPhotos().add(gone);

        ScanDocument document = model.toDocument();

        assertEquals("合同", document.name);
        assertEquals(8, document.typeCode);
        assertEquals(2, document.pages.size());
        for (ScanPage page : document.pages) {
            File image = new File(page.imagePath);
            assertTrue(image.isFile());
            assertEquals(new File(document.dirPath), image.getParentFile());
            assertTrue(new File(FileSaver.getThumbnailPath(page)).isFile());
            assertEquals(1, page.filterType);
        }
        assertTrue(!document.pages.get(0).id.equals(document.pages.get(1).id));
    }

    /** Scanned for text, the pages take the filtered images and all carry the document's id. */
    @Test
    public void toDocumentRuleGivesTextScanPagesTheFilteredImageAndTheDocumentsId() {
        AppContext.context = RuntimeEnvironment.getApplication();
        ScanPhotosModel model = new ScanPhotosModel();
        model.setScanType(ScanDocument.ScanType.TYPE_WORD);
        ScanPhotosModel.PhotoData data = photo(Color.WHITE);
        new File(data.getCroppedPath()).delete();
        model.getPhotos().add(data);

        ScanDocument document = model.toDocument();

        assertEquals(5, document.typeCode);
        assertEquals(1, document.pages.size());
        assertEquals(document.id, document.pages.get(0).id);
        assertEquals(5, document.pages.get(0).typeCode);
    }

    private static ScanPhotosModel.PhotoData photo(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ScanPhotosModel.PhotoData data = new ScanPhotosModel.PhotoData();
        data.setWidth(40);
        data.setHeight(60);
        data.setCroppedPath(BitmapCache.save(bitmap));
        data.cacheBitmap(bitmap);
        data.resetFrame();
        return data;
    }
}
