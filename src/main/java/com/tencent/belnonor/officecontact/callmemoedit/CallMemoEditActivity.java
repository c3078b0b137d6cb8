/*
 * Edits one call memo attached to a contact, opened with a contact id and, optionally, an existing
 * memo item. With no item the screen creates a new memo (type 1, delete disabled); otherwise it
 * edits the given item (type 0). The save button, the delete button, the back key and the top
 * bar's back button lead through hasChanges or confirmExit to ContactDataManager's asynchronous
 * add, update or delete calls. The listeners for those calls dismiss the loading dialog, set
 * contactChanged and close through finishWithResult. The volatile saving flag allows one save at a
 * time. A successful add stores the new memo item, so later saves update it instead of adding
 * again. While the screen is resumed, a layout listener on the root view treats large jumps in its
 * bottom edge as the soft keyboard opening or closing and shows or hides the cursor.
 */
package com.tencent.belnonor.officecontact.callmemoedit;

import common.display.ScreenUtil;
import common.display.StatusBarUtil2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.report2.SoftUseUploadController;
import app.util4.ToastHelper;
import app.AppContext;

import com.tencent.belnonor.officecontact.contactdetail.data.CallMemoWrapperItem;
import com.tencent.belnonor.officecontact.contactdetail.data.ContactCallMemoService;
import com.tencent.belnonor.officecontact.contactdetail.data.ContactDataManager;
import com.tencent.belnonor.officecontact.contactdetail.ui.ContactDetailActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.LoadingDialog;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import contacts2.Contact;
import contacts2.ContactCache;

import network.NetworkChecker;

import com.tencent.belnonor.R;

public class CallMemoEditActivity extends Activity implements View.OnClickListener, View.OnLayoutChangeListener
{

    public static final String TAG = CallMemoEditActivity.class.getSimpleName();

    /** 传递的联系人数据参数 */
    public static final String EXTRA_CONTACT_DATA = "EXTRA_CONTACT_DATA";

    /** 添加新的联系人记录参数为空 */
    public static final String EXTRA_CALLMEMO_DATA = "EXTRA_CALLMEMO_DATA";

    /** 结果代码 */
    public static final int RESULT_CODE = 0x00000407;

    /** 标题 */
    private AndroidLTopbar titleBar;
    /** 删除按钮 */
    private ImageView deleteButton;
    /** 内容编辑区域 */
    private EditText memoEditText;

    private TextView saveButton;

    /** root view */
    private View rootView;

    /** 联系人信息是否改变，true-改变，false-未改变 */
    private boolean contactChanged = false;
    /** 联系人Contact */
    private Contact contactInfo = null;
    /** 联系人通话记录 */
    private CallMemoWrapperItem memoItem = null;
    /** 是否处于保存过程中 */
    private volatile boolean saving;

    /** 页面类型 */
    public int type = 0;

    private LoadingDialog loadingDialog;

    /**
     * 软键盘弹出的时候，上下移动两个view的距离的阈值
     */
    private int keyboardThreshold = ScreenUtil.getScreenHeight()/3;

    /**
     * Starts the editor without waiting for a result, so the changed flag from finishWithResult
     * never reaches the caller; a null memoItem opens the editor in create mode.
     */
    public static void start(Activity activity, String contactId, CallMemoWrapperItem memoItem) {
        Intent intent = new Intent(activity, CallMemoEditActivity.class);
        intent.putExtra(EXTRA_CONTACT_DATA, contactId);
        intent.putExtra(EXTRA_CALLMEMO_DATA, memoItem);
        activity.startActivity(intent);
    }

    public static void startForResult(Activity activity, String contactId, CallMemoWrapperItem memoItem, int requestCode){
        Intent intent = new Intent(activity, CallMemoEditActivity.class);
        intent.putExtra(EXTRA_CONTACT_DATA, contactId);
        intent.putExtra(EXTRA_CALLMEMO_DATA, memoItem);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_memo_edit);
        StatusBarUtil2.setStatusBarColor(this, Color.WHITE);

        // Resize mode shrinks the root view when the keyboard appears, which produces the change
        // in its bottom edge that onLayoutChange watches for.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // 接收Intent传递的数据
        String contactId = getIntent().getStringExtra(EXTRA_CONTACT_DATA);
        // The contact is read from the in-memory ContactCache by id; a blank id, or one not found
        // there, shows a data-lost toast and finishes the activity.
        contactInfo = ContactCache.getInstance().getContact(contactId);
        if (contactInfo == null || StringUtil.isBlank(contactId))
        {
            ToastHelper.showToast("数据丢失");
            finish();
        }
        memoItem = getIntent().getParcelableExtra(EXTRA_CALLMEMO_DATA);
        titleBar = (AndroidLTopbar) findViewById(R.id.topbar);
        deleteButton = (ImageView) findViewById(R.id.delete_button);
        memoEditText = (EditText) findViewById(R.id.memo_edit_text);
        rootView = findViewById(R.id.root_view);
        saveButton = (TextView) findViewById(R.id.save_button);

        // 设置标题
        titleBar.setTitleText("添加联系人记录");
        titleBar.setStyle(4);

        titleBar.setBackClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                confirmExit();
            }
        });
        // Puts the cursor after any text the layout starts with; showMemo does the same after it
        // loads an existing memo's text.
        memoEditText.setSelection(memoEditText.getText().toString().length());

        deleteButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // 无通话记录
        if (memoItem == null)
        {
            type = 1;
            deleteButton.setAlpha(0.2f);
            deleteButton.setEnabled(false);
        } else
        { // 有通话记录
            type = 0;
            deleteButton.setAlpha(1f);
            deleteButton.setEnabled(true);
            showMemo();
        }
    }

    /**
     * 显示通讯录备注
     */
    private void showMemo()
    {
        memoEditText.setText(memoItem.content);
        memoEditText.setSelection(memoEditText.getText().toString().length());
    }

    @Override
    public void onClick(View v)
    {
        // Deletion is confirmed first: only the positive button calls deleteMemo, while cancelling
        // or the negative button just closes the dialog and keeps the editor open.
        if (v.getId() == R.id.delete_button)
        { // 删除联系人备注记录
            // 默认是对话框
            DialogManager.DialogBuilder b = new DialogManager.DialogBuilder(this, CallMemoEditActivity.class);
            b.setMessage("删除提示");
            b.setSecondaryMessage("确定删除这条联系记录？");
            b.setPositiveButton("删除", new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    deleteMemo();
                    dialog.dismiss();
                }// click
            });
            b.setOnCancelListener(new DialogInterface.OnCancelListener()
            {

                @Override
                public void onCancel(DialogInterface arg0)
                {
                    arg0.dismiss();
                }// cancel listener
            });
            b.setNegativeButton("不用", new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface arg0, int arg1)
                {
                    arg0.dismiss();
                }
            });
            b.setCentered(true);
            b.create(2).show();

        } else if (v.getId() == R.id.save_button)
        {
            // When the text equals the stored memo no request is sent; the success toast is shown
            // and the screen closes with whatever contactChanged already holds.
            if (hasChanges()) {// 若备注信息发生变化
                saveMemo(true, true);
            } else {
                ToastHelper.showToast("保存成功");
                finishWithResult();
            }
        }
    }

    /**
     * 删除联系人通讯录备注记录
     */
    private void deleteMemo()
    {
        // Returns without a request when the contact was not found.
        if (contactInfo == null)
        {
            return;
        }
        if (memoItem == null)
        {
            ToastHelper.showToast("新建的记录为保存，无需删除");
            return;
        }
        // The loading dialog stays up until the listener runs: on success the usage count is
        // reported, the flag is set and the screen closes, while on failure the screen stays open
        // so the user can retry.
        showLoadingDialog();
        // 删除当前联系记录
        ContactDataManager.getInstance().deleteCallMemo(contactInfo.contactId, memoItem.memoId, new ContactCallMemoService.DeleteCallMemoListener()
        {
            @Override
            public void onSuccess()
            {
                SoftUseUploadController.reportCount(38086, false);
                ToastHelper.showToast("联系记录删除成功");
                dismissLoadingDialog();
                contactChanged = true;
                finishWithResult();
            }
            @Override
            public void onFailure(int errorCode)
            {
                ToastHelper.showToast("联系记录删除失败，请重试");
                dismissLoadingDialog();
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // 软键盘事件
        rootView.addOnLayoutChangeListener(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // 软键盘事件
        rootView.removeOnLayoutChangeListener(this);
    }

    @Override
    public void onBackPressed()
    {
        // The hardware back key goes through the same unsaved-changes check as the top bar's back
        // button.
        confirmExit();
    }

    /**
     * 返回结果
     */
    private void finishWithResult()
    {
        // Every way out of the editor ends here, so the caller always gets RESULT_CODE with the
        // contactChanged extra, whether or not anything was saved.
        Intent i = new Intent();
        i.putExtra("RESULT_BOOLEAN_CONTACT_CHANGED", contactChanged);
        setResult(RESULT_CODE, i);
        finish();
    }

    /**
     * 判断临时数据与原数据是否有变化
     *
     * @return true-有变化，false-没有变化
     */
    private boolean hasChanges()
    {
        // A new memo always counts as changed, even when the field is empty; an existing memo
        // "abc" edited and then typed back to "abc" gives false.
        String memo = memoEditText.getText().toString();
        if (memoItem == null)
        { // 新建备注
            return true;
        }
        if (!memo.equals(memoItem.content))
        { // 修改过备注
            return true;
        }
        return false;
    }

    /**
     * 保存通讯录备注信息，不论通讯录是否改变
     * @param finishActivity 是否在完成之后关闭Activity
     * @param showLoading 是否显示Loading
     */
    private void saveMemo(final boolean finishActivity, final boolean showLoading)
    {
        // 处于保存过程中
        if (saving)
        {
            return;
        }
        // Set before the checks below, so a second call made while a request is pending returns at
        // once.
        saving = true;
        // 网络是否通畅
        if (!NetworkChecker.isNetworkAvailable(AppContext.context))
        { // 网络不通，提示保存失败
            ToastHelper.showToast("保存失败请重试");
            if (finishActivity) {
                finishWithResult();
            }
            saving = false;
            return;
        }
        if (contactInfo == null)
        { // 联系人信息丢失
            return;
        }
        if (showLoading) {
            showLoadingDialog();
        }

        if (memoItem == null)
        { // 添加备注
            // The text is captured before the call, so the memo item built on success holds
            // exactly the text that was sent, even if the field changes in the meantime.
            final String content = memoEditText.getText().toString();
            ContactDataManager.getInstance().addCallMemo(contactInfo.contactId, content, new ContactCallMemoService.AddCallMemoListener()
            {
                @Override
                public void onSuccess(String callMemoId, long originalDateLong)
                {
                    // Replacing the null item with one that carries the server's id and time sends
                    // later saves to the update branch and makes hasChanges compare against this
                    // text.
                    memoItem = new CallMemoWrapperItem();
                    memoItem.content = content;
                    memoItem.memoId = callMemoId;
                    memoItem.timeStamp = originalDateLong;
                    ToastHelper.showToast("保存成功");
                    contactChanged = true;
                    if (showLoading) {
                        dismissLoadingDialog();
                    }
                    if (finishActivity) {
                        finishWithResult();
                    }
                    saving = false;
                    SoftUseUploadController.reportCount(38087, false);
                }
                @Override
                public void onFailure(int errorCode)
                {
                    ToastHelper.showToast("保存失败请重试");
                    if (showLoading) {
                        dismissLoadingDialog();
                    }
                    saving = false;
                }
            });
        } else
        { // 更新备注信息
            final String oldContent = memoItem.content;
            // The new text is written into the memo item before the request because updateCallMemo
            // receives the item itself; on failure oldContent is restored so the edit still counts
            // as unsaved.
            memoItem.content = memoEditText.getText().toString();
            ContactDataManager.getInstance().updateCallMemo(contactInfo.contactId, memoItem, new ContactCallMemoService.UpdateCallMemoListener()
            {
                @Override
                public void onSuccess()
                {
                    ToastHelper.showToast("保存成功");
                    contactChanged = true;
                    if (showLoading) {
                        dismissLoadingDialog();
                    }
                    if (finishActivity) {
                        finishWithResult();
                    }
                    saving = false;
                    SoftUseUploadController.reportCount(38087, false);
                }
                @Override
                public void onFailure(int errorCode)
                {
                    ToastHelper.showToast("保存失败请重试");
                    if (showLoading) {
                        dismissLoadingDialog();
                    }
                    memoItem.content = oldContent;
                    saving = false;
                }
            });
        }
    }


    /**
     * 确认退出
     */
    private void confirmExit()
    {
        // Returns at once only when an existing memo is unchanged; in create mode the dialog
        // always appears, even when the field is empty.
        String memo = memoEditText.getText().toString();
        if (memoItem != null && memoItem.content.equals(memo))
        { // 未改变任何信息
            finishWithResult();
            return;
        }
        // 默认是对话框
        DialogManager.DialogBuilder b = new DialogManager.DialogBuilder(this, ContactDetailActivity.class);
        b.setSecondaryMessage("是否保存修改");
        // Saving from the dialog passes finishActivity as true, so the screen closes after a
        // successful request or when there is no network; a failed request leaves it open.
        b.setPositiveButton("保存", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                if (hasChanges())
                {
                    saveMemo(true, true);
                }
            }// click
        });
        // Cancelling only closes the dialog; the user stays in the editor with the text kept.
        b.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface arg0)
            {
                arg0.dismiss();
            }// cancel listener
        });

        // Discarding leaves the server data untouched and returns contactChanged as it stands,
        // which is true only if an earlier request from this screen succeeded.
        b.setNegativeButton("不保存", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {
                arg0.dismiss();
                finishWithResult();
            }
        });
        b.setCentered(true);
        b.create(2).show();
    }

    /**
     * 显示进度框
     */
    private void showLoadingDialog()
    {
        // Skipped once the activity is finishing; the dialog cannot be cancelled, so it closes
        // only through dismissLoadingDialog.
        if (!isFinishing())
        {
            DialogManager.DialogBuilder b = new DialogManager.DialogBuilder(this, CallMemoEditActivity.class);
            b.setSecondaryMessage("保存中").setCancelable(false).setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface arg0)
                {
                    arg0.dismiss();
                }
            });
            // Each call builds a new dialog and overwrites this field, so dismissLoadingDialog can
            // reach only the most recent one.
            loadingDialog = (LoadingDialog) b.create(3);
            loadingDialog.show();
        }
    }

    /**
     * 取消进度框
     */
    private void dismissLoadingDialog()
    {
        // The null and isShowing checks make this a no-op when no dialog was created or the
        // current one is already gone.
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
    }

    /**
     * 软键盘打开或者关闭事件
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        // Both bottom values must be nonzero, so the first layout, where oldBottom is 0, is never
        // read as a keyboard event; with a threshold of 640, a bottom falling from 1800 to 1000 (a
        // drop of 800) shows the cursor, and rising back by the same amount hides it.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyboardThreshold))
        { // 软键盘弹起
            FileLog.logInfo(TAG, "onLayoutChange: 可以看做成软键盘弹起");
            memoEditText.setCursorVisible(true);
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyboardThreshold))
        { // 软键盘收起
            memoEditText.setCursorVisible(false);
            FileLog.logInfo(TAG, "onLayoutChange: 可以看作成软键盘收起来");
        }
    }
}
