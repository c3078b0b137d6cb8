/*
 * Deletes contacts through a DeleteContactUploader that is created on first use and reused for
 * later calls. A single contact goes through a confirm dialog and then deleteSingle, while
 * deleteMultiple sends the ids of a whole collection in one call. Rejected input reports false to
 * the callback at once on the calling thread and never reaches the uploader. Otherwise the result
 * comes back through the callback as the uploader delivers it.
 */
package com.tencent.qqpim.apps.previewcontacts.mainui4.preview.deletecontact;

import com.tencent.belnonor.apps.previewcontacts.mainui4.preview.deletecontact.DeleteContactUploader;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.tencent.qqpim.jalterio.model.ContactSummary;

import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ContactDeleteHelper {

    public static final String TAG = "b";

    /**
     * Receives the outcome once the delete finishes, or false right away for rejected input.
     */
    public interface DeleteCallback {

        void onResult(boolean success);
    }

    private Context context;
    private Dialog confirmDialog;
    private DeleteContactUploader deleter;

    public ContactDeleteHelper(Context context) {
        // A null context fails here at construction, because dialogs are built from it later.
        if (context == null) {
            throw new NullPointerException("context must NOT be null!");
        }
        this.context = context;
    }

    public void showDeleteConfirm(final ContactSummary contact, final DeleteCallback callback) {
        // The dialog is built again on each call, so its buttons use the contact and callback
        // from this call.
        confirmDialog = null;
        if (confirmDialog == null) {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(context, context.getClass());
            builder.setMessage("温馨提示").setSecondaryMessage("确认删除该联系人")
                    .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FileLog.logInfo(TAG, "onClick 删除");
                            deleteSingle(contact, callback);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FileLog.logInfo(TAG, "onClick 取消");
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            confirmDialog = builder.create(2);
        }
        confirmDialog.show();
    }

    private void deleteSingle(ContactSummary contact, DeleteCallback callback) {
        // A null contact or an id of zero or less is rejected before any upload.
        if (contact == null || contact.id <= 0) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        if (deleter == null) {
            deleter = new DeleteContactUploader();
        }
        deleter.uploadContact(contact.id, callback);
    }

    public void deleteMultiple(Collection<ContactSummary> contacts, final DeleteCallback callback) {
        // A null or empty collection is rejected the same way, with false and no upload.
        if (contacts == null || contacts.size() <= 0) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        if (deleter == null) {
            deleter = new DeleteContactUploader();
        }
        // Ids are collected in the collection's iteration order.
        List<Integer> idList = new ArrayList<Integer>();
        for (ContactSummary s : contacts) {
            idList.add(s.id);
        }

        deleter.uploadContactIds(idList, callback, (short) 2);

    }
}
