// Stand-in for the gallery photo-backup SDK's SelectManager (no registry serves it): the
// configuration the SDK's host sets for the photo select screen (its listeners, title and
// choose-all switches, timeline or pager mode), the screen that is open, and the selected photos
// the screen counts in its title.
package com.tencent.gallerymanager.gtssdk.internal.ui.selectphoto;

import android.app.Activity;

import com.tencent.gallerymanager.gtssdk.internal.clouddata.bean.AbsImageInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashSet;

import listener.Listener;

public final class SelectManager {

    /** How the host wants the select screen; all off by default. */
    public static class Config {
        public ArrayList<Listener> listeners = new ArrayList<>();
        public boolean hideTitle;
        public boolean hideChooseAll;
        public boolean timeLineMode;
        public boolean allowSelectUploaded;
        public String emptyTitle;
    }

    /** The selected photos in the order they were picked; null before a screen opened. */
    public static LinkedHashSet<AbsImageInfo> selectedItems;

    private static SelectManager instance;

    public final Config config = new Config();

    private WeakReference<Activity> screen;

    public static synchronized SelectManager getInstance() {
        if (instance == null) {
            instance = new SelectManager();
        }
        return instance;
    }

    /** The select screen that is open. */
    public void register(Activity activity) {
        screen = new WeakReference<>(activity);
    }

    /** Drops the selection (of this manager and of the select session) when the screen is left. */
    public void clearSelection() {
        if (selectedItems != null) {
            selectedItems.clear();
        }
        if (SelectSession.selectedImages != null) {
            SelectSession.selectedImages.clear();
        }
        screen = null;
    }
}
