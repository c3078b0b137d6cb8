// Stand-in for the gallery photo-backup SDK's DialogFactory (no registry serves it): builds the
// SDK's dialogs for an owner (an activity class) and dismisses all dialogs of an owner when it is
// released.
package com.tencent.gallerymanager.gtssdk.internal.ui.dialog.base;

import android.app.Dialog;
import android.content.Context;

import com.tencent.gallerymanager.gtssdk.internal.ui.dialog.LoadingDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class DialogFactory {
    /** build(type) value of the loading dialog (spinner and message). */
    public static final int TYPE_LOADING = 3;

    private static final Map<Class<?>, List<WeakReference<Dialog>>> DIALOGS = new HashMap<>();

    private DialogFactory() {
    }

    private static synchronized void register(Class<?> owner, Dialog dialog) {
        List<WeakReference<Dialog>> dialogs = DIALOGS.get(owner);
        if (dialogs == null) {
            dialogs = new ArrayList<>();
            DIALOGS.put(owner, dialogs);
        }
        for (Iterator<WeakReference<Dialog>> it = dialogs.iterator(); it.hasNext(); ) {
            if (it.next().get() == null) {
                it.remove();
            }
        }
        dialogs.add(new WeakReference<>(dialog));
    }

    /** Dismisses the dialogs built for owner that are still showing and forgets them all. */
    public static void release(Class<?> owner) {
        List<WeakReference<Dialog>> dialogs;
        synchronized (DialogFactory.class) {
            dialogs = DIALOGS.remove(owner);
        }
        if (dialogs == null) {
            return;
        }
        for (WeakReference<Dialog> ref : dialogs) {
            Dialog dialog = ref.get();
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static class DialogBuilder {
        private final Context context;
        private final Class<?> owner;

        public DialogBuilder(Context context, Class<?> owner) {
            this.context = context;
            this.owner = owner;
        }

        /** A dialog of the given type with the default theme, registered for the owner. */
        public Dialog build(int type) {
            Dialog dialog;
            if (type == TYPE_LOADING) {
                dialog = new LoadingDialog(context, 0);
            } else {
                throw new IllegalArgumentException("unknown dialog type " + type);
            }
            register(owner, dialog);
            return dialog;
        }

        /** A plain callback dialog in the given theme (0 = default), registered for the owner. */
        public Dialog createDialog(int themeResId) {
            Dialog dialog = new CallbackDialog(context, themeResId);
            register(owner, dialog);
            return dialog;
        }
    }
}
