/*
 * Drives a contact detail screen. It loads a contact from ContactCache by id, hands it to a
 * ContactDetailView, fetches the contact's call memos from the server, and launches the calling,
 * memo, tag and edit screens. Deletion goes to the server first, and only a confirming reply
 * removes the contact from the local cache and sets the deleted flag. Network checks gate both the
 * memo fetch and the delete. Most methods read contactInfo.contactId, so they depend on
 * loadContact having found the contact.
 */
package contact.detail;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tencent.belnonor.officecontact.callmemoedit.CallMemoEditActivity;
import com.tencent.belnonor.officecontact.contactdetail.data.CallMemoWrapperItem;
import com.tencent.belnonor.officecontact.contactdetail.data.ContactCallMemoService;
import com.tencent.belnonor.officecontact.contactdetail.data.ContactDataManager;
import com.tencent.belnonor.officecontact.contactdetail.ui.ContactDetailView;
import com.tencent.belnonor.officecontact.contactedit.ContactEditActivity;
import com.tencent.belnonor.officecontact.tagedit.ui.TagEditActivity;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;

import network.NetworkChecker;
import app.AppContext;
import app.contact2.ContactPrefs;
import app.protocol3.NumberedTextRecord;
import app.protocol3.TextRecord;
import app.util4.MainThread2;
import app.util4.ToastHelper;
import contacts2.Contact;
import contacts2.ContactCache;
import app.report2.SoftUseUploadController;
import com.tencent.belnonor.R;

public class ContactDetailPresenter {
    private Contact contactInfo;
    private ContactDetailView view;
    private String contactId;

    /**
     * 联系人通话记录
     **/
    private ArrayList<CallMemoWrapperItem> callMemos = new ArrayList<>();

    /**
     * Becomes true after a confirmed server delete or through setDeleted. Once true, no method
     * here sets it back to false.
     */
    boolean deleted = false;

    public ContactDetailPresenter(ContactDetailView view, String contactId) {
        this.view = view;
        this.contactId = contactId;

        // Loading in the constructor means the view is initialised before any other presenter
        // call.
        loadContact();
    }

    public void loadContact() {
        // Can be called again to re-read the cache. The view is re-initialised with whatever the
        // cache returns for contactId, which may be null.
        contactInfo = ContactCache.getInstance().getContact(contactId);
        view.initView(contactInfo);
    }

    public void loadCallMemos() {
        // When offline, no request is made and the view receives null instead of a list.
        if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
            ContactDataManager.getInstance().fetchCallMemos(contactInfo.contactId, new ContactCallMemoService.FetchCallMemoListener() {
                @Override
                public void onFailure(int syncError) {
                    // On failure only a toast is shown, and the previous memo list and view stay
                    // as they were.
                    ToastHelper.showToast("拉取联系记录失败，请退出页面重试");
                }

                @Override
                public void onSuccess(ArrayList<TextRecord> records) {
                    // The list is refilled on the thread that delivers the callback, and only the
                    // view update is posted to the main thread.
                    callMemos.clear();
                    for (TextRecord record : records) {
                        callMemos.add(CallMemoWrapperItem.fromJce(record));
                    }

                    MainThread2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            view.initCallMemoView(callMemos);
                        }
                    });
                }
            });
        } else {
            view.initCallMemoView(null);
        }
    }

    public void makeCall(final Activity activity, final String phoneNumber) {
        // The permission state is captured before the request, so onAllowed reports its counter
        // only when the permission was missing beforehand. onDenied reports its counter every
        // time.
        final boolean notGranted = !PermissionChecker.checkPermission(Manifest.permission.CALL_PHONE);

        if (notGranted) {
            SoftUseUploadController.reportCount(38059, false);
        }

        new PermissionRequest.PermissionRequestBuilder().with(activity)
                .permissions(Manifest.permission.CALL_PHONE)
                .rationaleTips(R.string.call_phone_permission_tips)
                .callback(new PermissionRequest.IPermissionRequestCallback() {
                    @Override
                    public void onAllowed() {
                        if(notGranted) {
                            SoftUseUploadController.reportCount(38061, false);
                        }
                        // ACTION_CALL places the call directly instead of opening a dialer, which
                        // is why CALL_PHONE is requested.
                        final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onDenied(List<String> list) {
                        SoftUseUploadController.reportCount(38060, false);
                    }
                }).build().request();

        // These lines run as soon as the request is issued, not after the user answers. The
        // contact is therefore flagged and counted whatever the permission outcome.
        ContactPrefs.getInstance().setContactFlag(contactInfo, true);
        SoftUseUploadController.reportCount(38072, false);
    }

    public void addCallMemo(Activity activity) {
        // Passes null where editCallMemo passes an existing item. Every launcher in this class
        // uses request code 1000.
        CallMemoEditActivity.startForResult(activity, contactInfo.contactId, null, 1000);
    }

    public void addTag(Activity activity) {
        TagEditActivity.startForResult(activity, contactInfo.contactId, 1000);
    }

    public void editCallMemo(Activity activity, CallMemoWrapperItem callMemo) {
        CallMemoEditActivity.startForResult(activity, contactInfo.contactId, callMemo, 1000);
    }

    public void editContact(Activity activity, int focusView, String focusInfo) {
        SoftUseUploadController.reportCount(38069, false);
        // focusView and focusInfo are passed through to the edit screen unchanged.
        ContactEditActivity.startForResult(activity, contactInfo.contactId, 1000, focusView, focusInfo);
    }

    public void deleteContact() {
        // Loading is shown before the network check, so both branches must dismiss it.
        view.showLoading();
        if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
            ContactDataManager.getInstance().deleteContact(contactInfo.contactId, new ContactCallMemoService.ContactsCallback() {
                @Override
                public void onSuccess(ArrayList<NumberedTextRecord> jceList) {
                    view.dismissLoading();
                    // Success requires a non-empty reply whose first record has level 0 and whose
                    // text equals this contact's id. Anything else, including a null list, only
                    // shows the failure toast, and nothing is removed locally.
                    if (jceList != null && jceList.size() > 0 && jceList.get(0).level == 0
                            && StringUtil.isStringEqual(contactInfo.contactId, jceList.get(0).text)) {
                        //后台删除成功，本地也做删除
                        ArrayList<String> contactIds = new ArrayList<>();
                        contactIds.add(contactId);
                        ContactCache.getInstance().removeContacts(contactIds);
                        deleted = true;
                        ToastHelper.showToast("删除联系人成功");
                        view.finishActivity();
                        SoftUseUploadController.reportCount(38071, false);
                    } else {
                        ToastHelper.showToast("删除联系人失败，请重试");
                    }
                }
            });
        } else {
            view.dismissLoading();
            ToastHelper.showToast("删除联系人失败，请重试");
        }
    }

    /**
     * While deleted is false, any value is stored. Once it is true, calls are ignored, even those
     * passing false.
     */
    public void setDeleted(boolean deleted) {
        if (this.deleted) {
            // 当前已经有删除操作了
            return;
        }
        this.deleted = deleted;
    }

    public boolean isDeleted() {
        return deleted;
    }
}
