/*
 * Shows the contacts stored in one time-machine backup version and lets the user delete that
 * version. initData reads the version id and counts from the launching intent and wires up the
 * list, letter side bar and top bar. loadData then runs the loader on a background executor, and
 * its callbacks post back to the UI thread to hide the spinner and fill the adapter. The top bar's
 * delete button opens a confirm dialog whose OK button calls deleteVersion. That shows a progress
 * dialog and, on success, sets result 1 and finishes.
 */
package com.tencent.qqpim.apps.timemachine.timemachinedetail;

import app.AppContext;

import common.display.StatusBarUtil2;

import app.ui.util.StatusBarUtil;

import executor.BackgroundExecutor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpim.jalterio.model.ContactSummary;

import com.tencent.qqpim.R;
import com.tencent.belnonor.apps.previewcontacts.ContactSummaries;
import com.tencent.belnonor.apps.previewcontacts.PreviewContactDetailActivity;
import com.tencent.qqpim.apps.previewcontacts.mainui4.preview.ContactListAdapter;
import com.tencent.belnonor.apps.uninstall.UninstallAppListActivity;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.components.PinnedHeaderListView;
import com.tencent.belnonor.apps.previewcontacts.widgets.ContactsPreviewSideBar;
import com.tencent.belnonor.apps.previewcontacts.widgets.LetterChangedListener;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;

import contactchange.model.ContactChangeItem;

import java.util.List;

import app.report2.SoftUseUploadController;

public class TimeMachineDetailActivity
extends PimBaseActivity
{
  /**
   * Intent extra keys; initData reads the same string values as literals, so a caller may use
   * either form.
   */
  public static final String VERSION_ID_TAG = "VERSION_ID_TAG";
  public static final String CONTACT_NUM_TAG = "CONTACT_NUM_TAG";
  public static final String GROUP_NUM_TAG = "GROUP_NUM_TAG";
  /**
   * Result codes; deleteVersion passes the literal 1, which equals RESULT_DELETE.
   */
  public static final int RESULT_NONE = 0;
  public static final int RESULT_DELETE = 1;
  private static final String TAG = "TimeMachineDetailActivity";
  /**
   * Stays 0 when the intent lacks the extra; the loader treats -999 and -1000 as the on-device
   * backup and any other value as a server version.
   */
  private int versionId = 0;
  private int contactNum = 0;
  private int groupNum = 0;
  private PinnedHeaderListView contactListView;
  private ContactListAdapter adapter;
  private ContactsPreviewSideBar sideBar;
  private AndroidLTopbar topbar;
  private ImageView loadingView;
  private TimeMachineDetailLoader loader;
  /**
   * Kept so showProgressDialog will not stack a second dialog and dismissProgressDialog can close
   * the one shown.
   */
  private Dialog progressDialog = null;
  
  @Override
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
  }
  
  @Override
  protected void initData()
  {
    // The layout must be set before any of the findViewById calls below, or they return null.
    setContentView(R.layout.activity_time_machine_detail);
    initTopbar();
    this.contactListView = ((PinnedHeaderListView)findViewById(R.id.cont_list));
    this.sideBar = ((ContactsPreviewSideBar)findViewById(R.id.prev_cont_letters_side_bar));
    this.loadingView = ((ImageView)findViewById(R.id.loading_view));
    // The side bar listener reads adapter only when a letter is tapped, so adapter can be assigned
    // later in this method.
    initLetterSideBar();
    // Without an intent every value stays 0, and the titles show zero counts.
    if (getIntent() != null)
    {
      this.versionId = getIntent().getIntExtra("VERSION_ID_TAG", 0);
      this.contactNum = getIntent().getIntExtra("CONTACT_NUM_TAG", 0);
      this.groupNum = getIntent().getIntExtra("GROUP_NUM_TAG", 0);
      FileLog.logInfo(TAG, "mVersionId " + this.versionId);
      FileLog.logInfo(TAG, "mContactNum " + this.contactNum);
      FileLog.logInfo(TAG, "mGroupNum " + this.groupNum);
    }
    ((TextView)findViewById(R.id.title_sum_contact)).setText(getString(R.string.time_machine_detail_title_contact, new Object[] { Integer.valueOf(this.contactNum) }));
    ((TextView)findViewById(R.id.title_sum_group)).setText(getString(R.string.time_machine_detail_title_group, new Object[] { Integer.valueOf(this.groupNum) }));
    this.loader = new TimeMachineDetailLoader();
    // Only removes the list divider and installs the item-click handler; it does not navigate
    // anywhere by itself.
    jumpToBackUriIfNeeded();
    // The adapter starts with no data; rows appear only when load reports onSuccess.
    this.adapter = new ContactListAdapter(0, null, this);
    this.contactListView.setAdapter(this.adapter);
    // Must run after loader and adapter are assigned, because the background task and its
    // callbacks use both.
    loadData();
  }
  
  @Override
  protected void onUIInitFinished() {}
  
  private void jumpToBackUriIfNeeded()
  {
    this.contactListView.setDivider(null);
    this.contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong)
      {
        ContactChangeItem localContactChangeItem = (ContactChangeItem)TimeMachineDetailActivity.this.adapter.getItem(paramAnonymousInt);
        // Only items of type 2 open the detail screen; taps on any other row are ignored.
        if (localContactChangeItem.type != 2) {
          return;
        }
        ContactSummary localContactSummary = new ContactSummary();
        localContactSummary.name = localContactChangeItem.name;
        localContactSummary.phone = localContactChangeItem.phone;
        // The item's position is what the detail screen receives as the summary id.
        localContactSummary.id = localContactChangeItem.position;
        Intent localIntent = new Intent(TimeMachineDetailActivity.this, PreviewContactDetailActivity.class);
        localIntent.putExtra("key_cont_summary", localContactSummary);
        // The detail screen is told it was opened from source 4 and to hide its delete icon.
        localIntent.putExtra("from", 4);
        localIntent.putExtra("key_show_del_icon", false);
        try
        {
          TimeMachineDetailActivity.this.startActivity(localIntent);
          return;
        }
        catch (Exception localException)
        {
          // A failed launch is only logged, so a tap never crashes the list.
          FileLog.logError(TimeMachineDetailActivity.TAG, localException.getMessage());
        }
      }
    });
  }
  
  private void loadData()
  {
    // showLoading posts to the UI thread, so the spinner may appear slightly after the task
    // starts.
    showLoading();
    BackgroundExecutor.getInstance().execute(new Runnable()
    {
      public void run()
      {
        // Runs on the executor thread; for a local version the callback fires right here, while
        // for a server version it fires whenever the query returns.
        TimeMachineDetailActivity.this.loader.load(TimeMachineDetailActivity.this.versionId, new TimeMachineDetailLoader.LoadCallback()
        {
          public void onSuccess(int paramAnonymousInt, final List<ContactSummary> paramAnonymous2List)
          {
            FileLog.logInfo(TimeMachineDetailActivity.TAG, "onSuccess : index " + paramAnonymousInt);
            // hideLoading posts itself to the UI thread, so it can be called from whatever thread
            // delivers the callback.
            TimeMachineDetailActivity.this.hideLoading();
            TimeMachineDetailActivity.this.runOnUiThread(new Runnable()
            {
              public void run()
              {
                // Sorting and setData run on the UI thread; the other setData arguments are passed
                // as null or false.
                ContactSummaries.sortSummariesAsc(paramAnonymous2List);
                TimeMachineDetailActivity.this.adapter.setData(paramAnonymous2List, null, null, false, null);
                TimeMachineDetailActivity.this.adapter.notifyDataSetChanged();
              }
            });
          }
          
          public void onFail()
          {
            // On failure or an empty result the spinner is hidden and the list simply stays empty;
            // the user sees no message.
            TimeMachineDetailActivity.this.hideLoading();
            FileLog.logInfo(TimeMachineDetailActivity.TAG, "onFail ");
          }
          
          public void onEmpty()
          {
            TimeMachineDetailActivity.this.hideLoading();
            FileLog.logInfo(TimeMachineDetailActivity.TAG, "onEmpty ");
          }
        });
      }
    });
  }
  
  private void showLoading()
  {
    runOnUiThread(new Runnable()
    {
      public void run()
      {
        TimeMachineDetailActivity.this.loadingView.setVisibility(View.VISIBLE);
        Animation localAnimation = AnimationUtils.loadAnimation(AppContext.context, R.anim.news_loading_animation);
        TimeMachineDetailActivity.this.loadingView.startAnimation(localAnimation);
      }
    });
  }
  
  private void hideLoading()
  {
    runOnUiThread(new Runnable()
    {
      public void run()
      {
        // The animation is cleared before hiding; otherwise the view would keep animating while
        // invisible.
        TimeMachineDetailActivity.this.loadingView.clearAnimation();
        TimeMachineDetailActivity.this.loadingView.setVisibility(View.GONE);
      }
    });
  }
  
  private void initLetterSideBar()
  {
    // The side bar has 26 letters plus '#', which is 27 entries.
    this.sideBar.setLetters(new char[] { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '#' });
    this.sideBar.setOnLetterChangedListener(new LetterChangedListener()
    {
      public void onLetterChanged(char paramAnonymousChar)
      {
        int i = TimeMachineDetailActivity.this.adapter.getPositionForLetter(paramAnonymousChar);
        FileLog.logInfo(TimeMachineDetailActivity.TAG, "onLetterChanged letter|pos " + paramAnonymousChar + "|" + i);
        // A position of -1 means the adapter has no entry for that letter, so the list is left
        // where it is.
        if (i != -1) {
          TimeMachineDetailActivity.this.contactListView.setSelection(i);
        }
      }
    });
  }
  
  private void initTopbar()
  {
    // The status bar mode is set only on API level 11 and above.
    if (Build.VERSION.SDK_INT >= 11) {
      StatusBarUtil.setStatusBarMode(this, true);
    }
    this.topbar = ((AndroidLTopbar)findViewById(R.id.topbar));
    this.topbar.setTitleText(R.string.time_machine_detail_title, getResources().getColor(R.color.black));
    this.topbar.setBackgroundColor(getResources().getColor(R.color.white));
    this.topbar.setStyle(1);
    this.topbar.setBackClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        TimeMachineDetailActivity.this.finish();
      }
    });
    this.topbar.setRightButtonText(R.string.time_machine_detail_title_delete);
    this.topbar.setRightButtonTextColor(-47581);
    this.topbar.setRightEdgeViewBackground(R.color.topbar_transparent);
    this.topbar.setRightEdgeButton(true, new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        // Usage counters are reported at three points: 34731 when delete is tapped, 34732 when it
        // is confirmed, and 34733 when it succeeds.
        SoftUseUploadController.reportCount(34731, false);
        TimeMachineDetailActivity.this.showDeleteConfirm();
      }
    });
  }
  
  private void deleteVersion()
  {
    showProgressDialog();
    // loader.delete is called on the UI thread; for a local version the callback therefore runs
    // before this method returns.
    this.loader.delete(this.versionId, new TimeMachineDetailLoader.DeleteCallback()
    {
      public void onResult(final boolean paramAnonymousBoolean)
      {
        // The delete result may arrive on another thread, so dialog and toast work is posted to
        // the UI thread.
        TimeMachineDetailActivity.this.runOnUiThread(new Runnable()
        {
          public void run()
          {
            TimeMachineDetailActivity.this.dismissProgressDialog();
            if (paramAnonymousBoolean)
            {
              SoftUseUploadController.reportCount(34733, false);
              Toast localToast = Toast.makeText(TimeMachineDetailActivity.this, R.string.time_machine_detail_title_delete_succ, Toast.LENGTH_SHORT);
              localToast.setGravity(Gravity.CENTER, 0, 0);
              localToast.show();
              // Result 1 tells the launching screen that this version is gone before the activity
              // closes.
              TimeMachineDetailActivity.this.setResult(1);
              TimeMachineDetailActivity.this.finish();
              return;
            }
            // On failure a toast is shown and the screen stays open, so the user can try again.
            Toast localToast = Toast.makeText(TimeMachineDetailActivity.this, R.string.time_machine_detail_title_delete_fail, Toast.LENGTH_SHORT);
            localToast.setGravity(Gravity.CENTER, 0, 0);
            localToast.show();
          }
        });
      }
    });
  }
  
  private void showProgressDialog()
  {
    // Returns early if a dialog is already showing, so repeated taps will not open several
    // progress dialogs.
    if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
      return;
    }
    DialogManager.DialogBuilder localDialogBuilder = new DialogManager.DialogBuilder(this, UninstallAppListActivity.class);
    localDialogBuilder.setSecondaryMessageRes(R.string.uninstall_applist_loading).setCancelable(false);
    this.progressDialog = localDialogBuilder.create(3);
    // The builder marks the dialog non-cancelable, but this call overrides it, so Back cancels the
    // dialog and the listener below then closes the screen.
    this.progressDialog.setCancelable(true);
    this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
    {
      public void onCancel(DialogInterface paramAnonymousDialogInterface)
      {
        // Cancelling only finishes the activity; it makes no call to the loader.
        TimeMachineDetailActivity.this.finish();
      }
    });
    this.progressDialog.show();
  }
  
  private void dismissProgressDialog()
  {
    // Does nothing if the dialog was never created or is already dismissed.
    if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
      this.progressDialog.dismiss();
    }
  }
  
  @Override
  protected void applyStatusBarColor()
  {
    StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.pimui_common_status_bar));
  }
  
  private void showDeleteConfirm()
  {
    Resources localResources = getResources();
    String str1 = localResources.getString(R.string.miui_timemachinefaq_title);
    String str2 = localResources.getString(R.string.time_machine_detail_str_delete_confirm);
    DialogManager.DialogBuilder localDialogBuilder = new DialogManager.DialogBuilder(this, getClass());
    localDialogBuilder.setMessage(str1).setSecondaryMessage(str2).setIconRes(17301543).setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
      {
        SoftUseUploadController.reportCount(34732, false);
        TimeMachineDetailActivity.this.deleteVersion();
      }
    }).setNegativeButtonRes(R.string.str_CANCEL, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
      {
        paramAnonymousDialogInterface.dismiss();
      }
    });
    // A new dialog is built on every tap; no reference to it is kept.
    Dialog localDialog = localDialogBuilder.create(18);
    localDialog.show();
  }
}
