// Stand-in for the gallery photo-backup SDK's SelectSession (no registry serves it): one photo
// selection run, from the select screen opening until it is released: the host's options for the
// screen and the photos selected. submit() hands the selection to the tree's TransmitService (the
// SDK's upload queue) over its binder; the host's photo editor is not in this build, so
// openEditor() leaves the selection as it is.
package com.tencent.gallerymanager.gtssdk.internal.ui.selectphoto;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.tencent.gallerymanager.gtssdk.internal.clouddata.bean.AbsImageInfo;
import com.tencent.gallerymanager.gtssdk.internal.transmit.transmitcore.TransmitService;
import com.tencent.gallerymanager.gtssdk.internal.transmit.transmitcore.TransmitServiceBinder;
import com.tencent.gallerymanager.gtssdk.internal.transmit.transmitcore.object.UploadPhotoInfo;

import java.util.ArrayList;
import java.util.List;

public final class SelectSession {
    private static final String TAG = "SelectSession";

    /** The host's options for the select screen. */
    public static class Options {
        public String pendingScrollTarget;
        public boolean hasPresetImages;
        public ArrayList<AbsImageInfo> presetImages;
        public boolean allowSelectUploaded;
        public boolean allowUploading;
        public String title;
        public String hintText;
        public boolean showUploadOptions;
        public boolean showEditOption;
        public boolean singleSelect;
        public boolean showCloudBar;
        public boolean showCloudBarWhenEmpty;
        public boolean finishOnDone = true;
        public boolean checkNetwork;
        public boolean selectAllOnLoad;
    }

    /** The photos selected in this session; null while no session runs. */
    public static ArrayList<AbsImageInfo> selectedImages;

    private static SelectSession instance;

    public final Options options = new Options();

    /** The running session; one is started (with an empty selection) when none runs. */
    public static synchronized SelectSession getInstance() {
        if (instance == null) {
            instance = new SelectSession();
            selectedImages = new ArrayList<>();
        }
        return instance;
    }

    public boolean shouldShowCloudBar() {
        return options.showCloudBar;
    }

    /** Queues the selected photos for upload in the SDK's transfer service. */
    public void submit(Activity activity) {
        if (activity == null || selectedImages == null || selectedImages.isEmpty()) {
            return;
        }
        final List<UploadPhotoInfo> uploads = new ArrayList<>();
        for (AbsImageInfo info : selectedImages) {
            uploads.add(UploadPhotoInfo.fromAbsImageInfo(info));
        }
        final Context app = activity.getApplicationContext();
        // started as well as bound, so the queue outlives this call
        TransmitService.startTransmit(app);
        TransmitService.bindTransmit(app, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    TransmitServiceBinder.Stub.asInterface(service).uploadPhotos(uploads);
                } catch (RemoteException e) {
                    Log.w(TAG, "upload not queued", e);
                }
                app.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        });
    }

    /** The host's photo editor is not in this build: the selection stays as it is. */
    public void openEditor(Activity activity) {
    }

    /** Ends the session: its options and selection go. */
    public void release() {
        synchronized (SelectSession.class) {
            instance = null;
            selectedImages = null;
        }
    }
}
