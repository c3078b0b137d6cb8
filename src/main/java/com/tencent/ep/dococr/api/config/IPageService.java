/*
 * Builds the OCR module's pages from numeric ids and keeps a static, weakly referenced registry of
 * every page it created. Subclasses supply jumpPage for navigation. LifeCycleManager calls
 * onPageDestroy as each page is destroyed, and once no registered page remains, the shared
 * PageSession is released.
 */
package com.tencent.ep.dococr.api.config;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ep.dococr.api.lifecycle.ILifeCycle;

import camera.CameraPage;
import docdetail.DocDetailPage;
import docscan.PerReqViewModel;
import editocr.EditOcrPage;
import editphotos.EditPhotosPage;
import ocrdetail.OcrDetailPage;
import pdfdetail.PdfDetailPage;
import savepage.SavePage;
import session.PageSession;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class IPageService {
    /**
     * Static and shared by all instances. Weak references let destroyed pages be collected, and
     * cleared entries are swept in onPageDestroy.
     */
    private static ArrayList<WeakReference<ILifeCycle>> sLifeCycleList = new ArrayList();

    public IPageService() {
    }

    public abstract boolean jumpPage(Activity activity, int pageId, Intent intent, int requestCode);

    /**
     * Ids 10 to 17 match the PageId constants. Any other id creates nothing, registers nothing and
     * returns null.
     */
    public static ILifeCycle getPage(int id, Activity activity) {
        Object object = null;
        switch(id) {
            case 10:
                object = new PerReqViewModel(activity);
                break;
            case 11:
                object = new CameraPage(activity);
                break;
            case 12:
                object = new EditPhotosPage(activity);
                break;
            case 13:
                object = new SavePage(activity);
                break;
            case 14:
                object = new PdfDetailPage(activity);
                break;
            case 15:
                object = new DocDetailPage(activity);
                break;
            case 16:
                object = new EditOcrPage(activity);
                break;
            case 17:
                object = new OcrDetailPage(activity);
        }

        if (object != null) {
            // Every created page is registered here. This is what later keeps PageSession alive
            // until the last one is destroyed.
            sLifeCycleList.add(new WeakReference((ILifeCycle)object));
        }

        return (ILifeCycle)object;
    }

    /**
     * Removes the given page and any entries whose referent has been collected, comparing by
     * identity. For example, if two pages were created and one is destroyed, one entry is left and
     * the session stays. Destroying the second empties the list and calls release.
     */
    public static void onPageDestroy(ILifeCycle lifeCycle) {
        Iterator it = sLifeCycleList.iterator();

        while(it.hasNext()) {
            WeakReference<ILifeCycle> item = (WeakReference)it.next();
            ILifeCycle lifeCycleTmp = item != null ? item.get() : null;
            if (lifeCycleTmp == null || lifeCycleTmp == lifeCycle) {
                it.remove();
            }
        }

        if (sLifeCycleList.size() <= 0) {
            PageSession.getInstance().release();
        }

    }

    /**
     * These values must stay in step with the cases in getPage.
     */
    public interface PageId {
        int DOC_SCAN_DETAIL_PAGE = 10;
        int CAMERA_PAGE = 11;
        int EDIT_PHOTOS_PAGE = 12;
        int SAVE_PAGE = 13;
        int PDF_DETAIL = 14;
        int DOC_DETAIL = 15;
        int EDIT_OCR = 16;
        int OCR_DETAIL = 17;
    }
}
