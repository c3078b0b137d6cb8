/*
 * Collects images and videos from four fixed storage directories on a background thread and hands
 * them to a callback on the main thread. For each directory it asks MediaQuery for that
 * directory's photos and videos, adds them to one running list, re-sorts the whole list newest
 * first, and posts a copy to the callback. The caller therefore receives a growing partial result
 * once per directory, and the last delivery holds everything found.
 */
package com.tencent.belnonor.file.ui.photos.data;

import android.content.Context;
import android.util.Log;

import com.tencent.belnonor.file.ui.photos.StoragePaths;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import executor.BackgroundExecutor;
import app.util4.MainThread2;

public class LocalPhotosLoader {

    private static volatile LocalPhotosLoader instance;

    /**
     * Lazily creates the shared instance with double-checked locking; the volatile field keeps
     * other threads from seeing a half-built object.
     */
    public static LocalPhotosLoader getInstance() {
        if (instance == null) {
            synchronized (LocalPhotosLoader.class) {
                if (instance == null) {
                    instance = new LocalPhotosLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Returns at once. The context must stay usable until the background scan ends. If callback is
     * null the scan still runs, but nothing is delivered.
     */
    public void loadPhotos(Context context, LoadCallback callback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<PhotoInfo> photoInfos = new ArrayList<>();
                List<String> list = new ArrayList<>();
                list.add("/storage/emulated/0/DCIM/Camera");
                list.add(StoragePaths.PATH_RECV);
                list.add(StoragePaths.PATH_DOWNLOAD);
                list.add("/storage/emulated/0/DCIM/Screenshot");
                // The order of this list sets the order of the partial deliveries. A path that
                // matches nothing still triggers one delivery, carrying the unchanged list.
                for (String path : list) {
                    List<PhotoInfo> photos = MediaQuery.getPhotosByPath(context,path);
                    List<PhotoInfo> videos = MediaQuery.getVideosByPath(context,path);

                    photoInfos.addAll(photos);
                    photoInfos.addAll(videos);
                    Collections.sort(photoInfos, new Comparator<PhotoInfo>() {
                        @Override
                        public int compare(PhotoInfo o1, PhotoInfo o2) {
                            // Nulls sort first; otherwise the later modifyTime comes first. For
                            // example, o1 at 100 and o2 at 200 give gap 100, a positive result
                            // that places o2 before o1.
                            if (o1 == null && o2 != null) {
                                return -1;
                            } else if (o1 != null && o2 == null) {
                                return 1;
                            } else if (o1 != null && o2 != null) {
                                long gap = o2.getModifyTime() - o1.getModifyTime();
                                return (int) gap;
                            } else {
                                return 0;
                            }
                        }
                    });

                    // the callback is notified after each scanned directory
                    if (callback != null) {
                        // The copy is needed because later iterations keep adding to and
                        // re-sorting photoInfos on the background thread while the main thread
                        // reads this list.
                        final List<PhotoInfo> snapshot = new ArrayList<>(photoInfos);
                        MainThread2.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("LocalPhotosLoader", "photoInfos: "+snapshot.size());
                                callback.onLoaded(snapshot);
                            }
                        });
                    }
                }

            }
        });
    }


    public interface LoadCallback {
        void onLoaded(List<PhotoInfo> photos);
    }

}
