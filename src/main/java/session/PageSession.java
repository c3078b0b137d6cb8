package session;

import com.tencent.ep.dococr.impl.scan.ScanPhotosModel;

import document.ScanDocument;

/**
 * What the document-scan pages hand on to each other while they are open: the photos being scanned
 * (camera -> edit -> save) and the document last saved or opened. Released when the last page is
 * destroyed; the scan's cached bitmaps go with it (a saved document keeps its own copies).
 */
public final class PageSession {

    private static final PageSession INSTANCE = new PageSession();

    private ScanPhotosModel photosModel;
    private ScanDocument document;

    private PageSession() {
    }

    public static PageSession getInstance() {
        return INSTANCE;
    }

    /** The scan in progress, made when none is. */
    public synchronized ScanPhotosModel getPhotosModel() {
        if (photosModel == null) {
            photosModel = new ScanPhotosModel();
        }
        return photosModel;
    }

    public synchronized ScanDocument getDocument() {
        return document;
    }

    public synchronized void setDocument(ScanDocument document) {
        this.document = document;
    }

    /** Ends the scan in progress and drops its cached bitmaps. */
    public synchronized void clearPhotos() {
        if (photosModel != null) {
            for (ScanPhotosModel.PhotoData data : photosModel.getPhotos()) {
                data.clearAllBitmaps();
            }
            photosModel = null;
        }
    }

    public synchronized void release() {
        clearPhotos();
        document = null;
    }
}
