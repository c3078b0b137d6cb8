/*
 * Shows the last screen of the initial sync: a result block filled with counts from the
 * SyncinitState singleton, followed by a guide where the user turns automatic backup on or off
 * before moving on. onCreateView fills the views and records the sync time unless the sync failed.
 * It then schedules work on the root view: first a fade-out of the result block, then either the
 * guide's fade-in or, when AutoBackupManager already reports a backup period, a direct jump to the
 * next step. The switch and the next button share the autoBackupChecked flag. applyAutoBackupState
 * redraws the guide and writes the choice to AutoBackupManager, and the next button ends in
 * listener.toNextStep() through a toast, a permission dialog or a reminder dialog.
 */
package com.tencent.belnonor.ui.syncinit.finishwithautobackupguide;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.autobackup.AutoBackupManager;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.belnonor.permission.rationale.authorized.AuthorizedConfig;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.syncinit.SyncinitBaseFragment;
import com.tencent.belnonor.ui.syncinit.SyncinitState;
import com.tencent.belnonor.ui.syncinit.SyncinitSyncFragment;

import java.util.List;

import account.AccountApiProvider;
import executor.BackgroundExecutor;
import app.report2.SoftUseUploadController;
import app.toast.ToastUtil;
import app.util4.MainThread2;
import cache.json.JsonListCache;
import prefs.SharedPrefsSettings;

public class SyncinitFinishWithAutoBackupGuideFragment extends SyncinitBaseFragment {
  
  private View rootView;
  
  private TextView contactCountText;
  private TextView softCountText;
  private TextView fileCountText;
  private View fileLayout;
  
  private View autoBackupSwitch;
  private ImageView autoBackupIcon;
  private TextView autoBackupTitle;
  private TextView autoBackupDesc;
  private TextView autoBackupSwitchDesc;
  private TextView autoBackupNext;
  private View autoBackupBtnOpenBg;
  private View autoBackupBtnCloseBg;
  
  private View finishBlock;
  
  private View autoBackupGuideBlock;
  
  /**
   * Starts true so the guide opens with auto backup selected; the switch flips it and the reminder
   * dialog's positive button forces it back to true.
   */
  private boolean autoBackupChecked = true;
  /**
   * Static, so one value is shared by every instance of this fragment; onCreateView sets it to 0
   * after a failed sync or 1000 otherwise, before either delayed task reads it.
   */
  private static int animDelay = 1000;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.layout_syncinit_finish_with_auto_backup_guide, container, false);
    contactCountText = rootView.findViewById(R.id.contactnum);
    softCountText = rootView.findViewById(R.id.softnum);
    fileCountText = rootView.findViewById(R.id.filenum);
    fileLayout = rootView.findViewById(R.id.filelayout);
    
    autoBackupSwitch = rootView.findViewById(R.id.auto_backup_switch);
    autoBackupIcon = rootView.findViewById(R.id.auto_backup_icon);
    autoBackupTitle = rootView.findViewById(R.id.auto_backup_title);
    autoBackupDesc = rootView.findViewById(R.id.auto_backup_desc);
    autoBackupSwitchDesc = rootView.findViewById(R.id.auto_backup_switch_desc);
    autoBackupNext = rootView.findViewById(R.id.auto_backup_next);
    autoBackupBtnOpenBg = rootView.findViewById(R.id.auto_backup_btn_open_bg);
    autoBackupBtnCloseBg = rootView.findViewById(R.id.auto_backup_btn_close_bg);
    
    finishBlock = rootView.findViewById(R.id.finish_block);
    finishBlock.setVisibility(View.VISIBLE);
    // Counts are read from the SyncinitState singleton only here at creation, so later changes to
    // it are not shown; each gets the suffix "项".
    contactCountText.setText(SyncinitState.getInstance().downloadCount + "项");
    softCountText.setText(SyncinitState.getInstance().backupCount + "项");
    // The third row appears only when autoStart is set and shows errorCount; otherwise the row is
    // removed from the layout.
    if (SyncinitState.getInstance().autoStart) {
      fileLayout.setVisibility(View.VISIBLE);
      fileCountText.setText(SyncinitState.getInstance().errorCount + "项");
    } else {
      fileLayout.setVisibility(View.GONE);
    }
    
    autoBackupGuideBlock = rootView.findViewById(R.id.auto_backup_guide_block);
    // INVISIBLE rather than GONE keeps the guide's space reserved, so the layout does not shift
    // when it fades in later.
    autoBackupGuideBlock.setVisibility(View.INVISIBLE);
    autoBackupSwitch.setClickable(true);
    autoBackupSwitch.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Each tap flips the flag, reports the new direction and applies it at once, so
        // AutoBackupManager follows the switch before the next button is pressed.
        autoBackupChecked = !autoBackupChecked;
        if (!autoBackupChecked) {
          SoftUseUploadController.reportCount(35483, false);
        } else {
          SoftUseUploadController.reportCount(35484, false);
        }
        applyAutoBackupState(autoBackupChecked);
      }
    });
    
    // After a failed sync the result block is hidden at once and the guide timing starts from
    // zero; the contact sync timestamp is left unchanged.
    if (SyncinitState.getInstance().status == SyncinitSyncFragment.SyncStatus.SYNCFAIL) {
      animDelay = 0;
      finishBlock.setVisibility(View.GONE);
      // 同步失败，不更新联系人备份时间
    } else {
      animDelay = 1000;
      Log.e("testtime", "初始化备份成功，已更新联系人备份时间");
      // Only a successful sync stores the current time under this key.
      SharedPrefsSettings.getInstance().putLong(
          "LAST_TIME_CONTACT_SYNC_OPERATION_MOMENT",
          System.currentTimeMillis());
      // After one second the result block is set INVISIBLE and faded from 1 to 0 over 300 ms;
      // fill-after keeps it transparent once the animation ends.
      rootView.postDelayed(new Runnable() {
        @Override
        public void run() {
          finishBlock.setVisibility(View.INVISIBLE);
          AlphaAnimation a = new AlphaAnimation(1.f, 0.f);
          a.setDuration(300);
          a.setFillAfter(true);
          a.setFillBefore(true);
          finishBlock.startAnimation(a);
        }
      }, animDelay);
    }
    // Both branches fire 300 ms after the result block starts fading: 1300 ms after a success, or
    // 300 ms after a failure when animDelay is 0.
    if (!AutoBackupManager.isInBackupPeriod()) {
      rootView.postDelayed(new Runnable() {
        @Override
        public void run() {
          autoBackupGuideBlock.setVisibility(View.VISIBLE);
          AlphaAnimation a = new AlphaAnimation(0.f, 1.f);
          a.setDuration(300);
          a.setFillAfter(true);
          a.setFillBefore(true);
          autoBackupGuideBlock.startAnimation(a);
        }
      }, animDelay + 300);
    } else {
      // 已在智能备份周期内，不显示智能备份引导，进入下一阶段
      rootView.postDelayed(new Runnable() {
        @Override
        public void run() {
          // The delayed task can fire after the activity is gone, so the step only advances while
          // a listener is set and the activity is not finishing.
          if (listener != null && getActivity() != null && !getActivity().isFinishing()) {
            listener.toNextStep();
          }
        }
      }, animDelay + 300);
    }
    autoBackupNext.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // An unchecked switch writes nothing here, because applyAutoBackupState already stored
        // false when the switch was turned off.
        if (autoBackupChecked) {
          AutoBackupManager.setAutoBackup(true);
        }
        
        // The period is read after the optional enable above, so turning auto backup on just now
        // can route this tap into this branch.
        if (AutoBackupManager.isInBackupPeriod()) {
          SoftUseUploadController.reportCount(35485, false);
          // With both permissions already granted, the user sees a success toast and moves on with
          // no dialog.
          if (PermissionChecker.checkPermission("PROCESS_PROTECT", "AUTO_RUN")) {
            ToastUtil.showToastRes(R.string.str_auto_backup_open_success, Toast.LENGTH_SHORT);
            listener.toNextStep();
          } else {
            if (getActivity() == null || getActivity().isFinishing()) {
              return;
            }
            // The activity is checked first because the dialog builder needs a live activity to
            // show the permission rationale.
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), AuthorizedConfig.class);
            builder.setMessageRes(R.string.str_auto_backup_open_success).setSecondaryMessageRes(
                R.string.str_auto_backup_open_permission_tips).setMaxHeight(R.drawable.permission_dialog_img).setPositiveButtonRes(
                R.string.permission_request_rationale_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  SoftUseUploadController.reportCount(35488, false);
                  // Requests both permissions with one rationale string each, in the same order as
                  // the names. Allowed and denied both lead to the next step; only allowing is
                  // reported separately.
                  new PermissionRequest.PermissionRequestBuilder().
                      permissions("AUTO_RUN", "PROCESS_PROTECT").
                      permissionDetailRationale(new int[]{R.string.str_auto_backup_permission_rationale_for_auto_run,
                          R.string.str_auto_backup_permission_rationale_for_process_run}).
                      with(getActivity()).
                      callback(new PermissionRequest.IPermissionRequestCallback() {
                            @Override
                            public void onAllowed() {
                              SoftUseUploadController.reportCount(35489, false);
                              listener.toNextStep();
                            }
                            
                            @Override
                            public void onDenied(List<String> deniedPermissionList) {
                              listener.toNextStep();
                            }
                      }).
                      build().
                      request();
                }
              }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                  // Cancelling the dialog also advances the step.
                  listener.toNextStep();
                }
              });
            Dialog dlg = builder.create(8);
            // Touches outside do not dismiss the dialog, which leaves the button or a back-key
            // cancel to close it.
            dlg.setCanceledOnTouchOutside(false);
            dlg.show();
            SoftUseUploadController.reportCount(35487, false);
          }
        } else {
          // Outside a backup period, the user gets a reminder dialog offering to turn auto backup
          // on.
          SoftUseUploadController.reportCount(35486, false);
          DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), getClass());
          builder.setMessageRes(R.string.str_warmtip_title)
              .setSecondaryMessageRes(R.string.str_auto_backup_open_remain_msg)
              .setPositiveButtonRes(R.string.str_auto_backup_open_remain_positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  SoftUseUploadController.reportCount(35500, false);
                  dialog.dismiss();
                  // Turns the switch back on in both the flag and the views, then clicks the next
                  // button again, so the whole handler above runs a second time with
                  // autoBackupChecked true.
                  autoBackupChecked = true;
                  applyAutoBackupState(true);
                  AutoBackupManager.setAutoBackup(true);
                  autoBackupNext.performClick();
                }
              }).setNegativeButtonRes(R.string.str_auto_backup_open_remain_negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  SoftUseUploadController.reportCount(35501, false);
                  // Declining moves on with auto backup left as it is.
                  listener.toNextStep();
                }
              });
          builder.create(2).show();
          SoftUseUploadController.reportCount(35499, false);
        }
      }
    });
    
    SoftUseUploadController.reportCount(35482, false);
    // The account record is written on a background thread, so the view is returned without
    // waiting for it.
    markFirstTimeRun();
    return rootView;
  }
  
  // Records the current account in the first-run list if it is not there yet
  private void markFirstTimeRun() {
    // Runs off the main thread because it reads and writes the JSON list cache; the contains check
    // keeps each account name in the list at most once.
    BackgroundExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        List<String> saveList = JsonListCache.loadList("KEY_FIRST_TIME_RUN", String.class);
        String accountName = AccountApiProvider.getAccount().getAccount();
        if (!saveList.contains(accountName)) {
          saveList.add(accountName);
          JsonListCache.saveList("KEY_FIRST_TIME_RUN", saveList);
        }
      }
    });
  }

  /**
   * Redraws the guide for the given state and stores it. The view work is posted to the main
   * thread, while the AutoBackupManager calls below run at once on the caller's thread, so the
   * setting can be written before the views change.
   */
  private void applyAutoBackupState(final boolean isOpen) {
    MainThread2.runOnMainThread(new Runnable() {
      @Override
      public void run() {
        autoBackupSwitch.setBackgroundResource(isOpen ? R.drawable.switch_open : R.drawable.more_data_v2_switch);
        autoBackupIcon.setBackgroundResource(isOpen ? R.drawable.sync_init_auto_backup_guide_open : R.drawable.sync_init_auto_backup_guide_close);
        autoBackupTitle.setText(isOpen ? R.string.str_sync_init_auto_backup_guide_open : R.string.str_sync_init_auto_backup_guide_close);
        autoBackupDesc.setText(isOpen ? R.string.str_sync_init_auto_backup_guide_desc_open : R.string.str_sync_init_auto_backup_guide_desc_close);
        autoBackupSwitchDesc.setText(isOpen ? R.string.str_sync_init_auto_backup_open_desc : R.string.str_sync_init_auto_backup_close_desc);
        autoBackupNext.setText(isOpen ? R.string.str_sync_init_auto_backup_open_next : R.string.str_sync_init_auto_backup_close_next);
        
        // Two fresh 300 ms fades: the background for the new state fades in while the other fades
        // out, and fill-after keeps the faded one transparent.
        AlphaAnimation viewIn = new AlphaAnimation(0, 1);
        viewIn.setDuration(300);
        viewIn.setFillAfter(true);
        viewIn.setFillBefore(true);
        AlphaAnimation viewOut = new AlphaAnimation(1, 0);
        viewOut.setDuration(300);
        viewOut.setFillAfter(true);
        viewOut.setFillBefore(true);
        if (isOpen) {
          autoBackupBtnOpenBg.setVisibility(View.VISIBLE);
          autoBackupBtnCloseBg.setVisibility(View.INVISIBLE);
          autoBackupBtnOpenBg.startAnimation(viewIn);
          autoBackupBtnCloseBg.startAnimation(viewOut);
        } else {
          autoBackupBtnCloseBg.setVisibility(View.VISIBLE);
          autoBackupBtnOpenBg.setVisibility(View.INVISIBLE);
          autoBackupBtnCloseBg.startAnimation(viewIn);
          autoBackupBtnOpenBg.startAnimation(viewOut);
        }
      }
    });
    AutoBackupManager.setAutoBackup(isOpen);
    if (isOpen) {
      // Turning on also sets the interval to 7; turning off leaves the stored interval untouched.
      AutoBackupManager.setBackupInterval(7);
    }
  }
}
