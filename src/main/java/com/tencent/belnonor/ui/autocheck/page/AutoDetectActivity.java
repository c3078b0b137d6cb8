/*
 * Runs the auto-detection settings page. onCreate binds the layout to an AutoDetectViewModel and
 * sends every clickable view to one onClick dispatcher. LiveData observers keep the rate and
 * content labels, the start and more buttons and the permission tip in step with the view model.
 * Choosing content or starting detection may first show a sensitive-info notice for the contact
 * and SMS items, and once it is confirmed SharedPrefsSettings records that it has been shown.
 * Detection is turned on through startDetection and turned off through a confirmation dialog
 * opened from the more button's popup. onResume refreshes the view model so changes made on
 * PerReqActivity show up here.
 */
package com.tencent.belnonor.ui.autocheck.page;

import app.report2.SoftUseUploadController;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.tencent.belnonor.R;
import com.tencent.belnonor.permission.sensitiveinfo.ISensitiveInfoNotifyDialogListener;
import com.tencent.belnonor.permission.sensitiveinfo.SensitiveInfoData;
import com.tencent.belnonor.permission.sensitiveinfo.SensitiveInfoNotifyDialog;
import com.tencent.belnonor.ui.autocheck.dialog.AutoDetContChooseDialog;
import com.tencent.belnonor.ui.autocheck.dialog.AutoDetRateChooseDialog;
import com.tencent.belnonor.ui.dialog.DialogManager;

import prefs.SharedPrefsSettings;
import databinding.ActivityAutoDetectBinding;
import com.tencent.belnonor.common.account.vip.ui.DisplayUtil;

public class AutoDetectActivity extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records a usage count under a fixed code each time the page is created; the other
        // reportCount calls in this class work the same way, each with its own code.
        SoftUseUploadController.reportCount(38950, false);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_auto_detecetion);
        // ViewModelProvider scoped to this activity returns the same instance after a
        // configuration change, so load below runs again on the kept view model.
        viewModel = new ViewModelProvider(this).get(AutoDetectViewModel.class);
        binding.setViewModel(viewModel);
        binding.backButton.setOnClickListener(this);
        binding.rateItem.setOnClickListener(this);
        binding.contentItem.setOnClickListener(this);
        binding.moreButton.setOnClickListener(this);
        binding.startButton.setOnClickListener(this);
        binding.permissionTip.setOnClickListener(this);
        // load runs before any observer is attached; LiveData hands its latest value to each
        // observer when it becomes active, so the first values still reach the views.
        viewModel.load();

        viewModel.rateText.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                setText(s);
            }

            public void setText(String s) {
                binding.rateValue.setText(s);
            }
        });

        viewModel.contentText.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                setText(s);
            }

            public void setText(String s) {
                binding.contentValue.setText(s);
            }
        });

        viewModel.finished.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                update(aBoolean);
            }

            public void update(Boolean aBoolean) {
                // The tip shows only while detecting is true and finished is false. This observer
                // reacts to finished and reads detecting's current value, and the detecting
                // observer below does the reverse, so a change to either one updates the tip.
                if (!aBoolean &&
                    viewModel.detecting.getValue()) {
                    binding.permissionTip.setVisibility(View.VISIBLE);
                    // Counted every time the tip is made visible, so each repeated change is
                    // counted again.
                    SoftUseUploadController.reportCount(38960, false);
                } else {
                    binding.permissionTip.setVisibility(View.GONE);
                }
            }
        });

        viewModel.detecting.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                update(aBoolean);
            }

            public void update(Boolean aBoolean) {
                // Start and more swap places: while detecting, start is hidden and more, which
                // leads to the turn-off menu, is shown.
                binding.startButton.setVisibility(aBoolean ? View.GONE : View.VISIBLE);
                binding.moreButton.setVisibility(aBoolean ? View.VISIBLE : View.GONE);
                // Until finished has a value the tip stays hidden, so the Boolean is never unboxed
                // while it is null.
                if (viewModel.finished.getValue() != null) {
                    if (aBoolean &&
                        !viewModel.finished.getValue()) {
                        binding.permissionTip.setVisibility(View.VISIBLE);
                        SoftUseUploadController.reportCount(38960, false);
                    } else {
                        binding.permissionTip.setVisibility(View.GONE);
                    }
                } else { binding.permissionTip.setVisibility(View.GONE); }
            }
        });
    }

    /**
     * Shows a popup below the more button whose single entry asks for confirmation before turning
     * detection off, and dims the activity window while the popup is open.
     */
    private void showPopupMenu() {
        View contentView =
                LayoutInflater.from(this).inflate(R.layout.layout_auto_det_pop_menu, null, false);
        // Width is fixed at 160 dp and height wraps the content; the last constructor argument
        // makes the popup focusable.
        int width = DisplayUtil.dpToPx(160.0F);
        PopupWindow popupWindow =
                new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView formatTV = contentView.findViewById(R.id.content);
        formatTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.DialogBuilder builder =
                        new DialogManager.DialogBuilder(AutoDetectActivity.this, AutoDetectActivity.class);
                // The message warns that with auto detection off, contact, SMS and file anomalies
                // are no longer alerted, and recommends keeping it on.
                builder.setMessage("关闭自动检测，通讯录、短信和文件异常无提醒，建议开启")
                        .setTitle("温馨提示");
                // The positive button keeps detection on: it only dismisses the dialog and counts
                // the choice.
                builder.setPositiveButton("继续开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SoftUseUploadController.reportCount(38965, false);
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
                // Only the negative button changes state, turning detection off through
                // setAutoDetect(false).
                builder.setNegativeButton("确认关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        viewModel.setAutoDetect(false);
                        dialog.dismiss();
                        SoftUseUploadController.reportCount(38964, false);
                    }
                });

                builder.setCancelable(true);
                builder.create(2).show();
                // The popup closes right after the dialog is shown, and its dismiss listener then
                // restores the window alpha.
                popupWindow.dismiss();
                SoftUseUploadController.reportCount(38962, false);
                SoftUseUploadController.reportCount(38963, false);
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the 0.7 dimming applied after the popup is shown, however the popup is
                // dismissed.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                AutoDetectActivity.this.getWindow().setAttributes(lp);
            }
        });
        // Anchored below the more button and shifted 60 dp to its left.
        popupWindow.showAsDropDown(binding.moreButton, -DisplayUtil.dpToPx(60.0F), 0);

        // Dims the window to 70% opacity; this runs after showAsDropDown, and onDismiss sets the
        // alpha back to 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
    }

    /**
     * Assigned in onCreate; onResume and every listener use it, and the activity lifecycle runs
     * onCreate before them.
     */
    private AutoDetectViewModel viewModel;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the page comes back to the foreground, for example after returning from
        // PerReqActivity.
        viewModel.refresh();
    }

    /**
     * onClick compares the clicked view with this binding's fields by reference.
     */
    private ActivityAutoDetectBinding binding;

    @Override
    public void onClick(View view) {
        // Views are matched by identity against the binding's fields; a click on any other view
        // does nothing.
        if (view == binding.backButton) {
            finish();
        } else if (view == binding.moreButton) {
            showPopupMenu();
        } else if (view == binding.contentItem) {
            // Opens the content chooser; a choice may need a sensitive-info notice before it is
            // stored.
            new AutoDetContChooseDialog(this,
                    new AutoDetContChooseDialog.OnContentChosenListener() {
                        @Override
                        public void onContentChosen(int flags, Dialog dialog) {
                            // With detection off, the chosen flags are stored without any notice.
                            if (!AutoCheckManager.getInstance().isAutoDetOn()) {
                                viewModel.setContent(flags);
                                dialog.dismiss();
                                return;
                            }
                            // A contact notice is needed only when bit 1 is chosen, item 1 is not
                            // switched off, and the contact notice flag is not yet set. Example:
                            // flags 3 with neither flag set makes contact and sms both true and
                            // selects the combined notice; if the contact flag is already set,
                            // only sms is true and the SMS notice is used.
                            boolean contact =
                                    (flags & 1) == 1
                                            &&
                                            !AutoCheckManager.getInstance().isItemOff(1)
                                            &&
                                            !SharedPrefsSettings.getInstance().getBoolean("SWITCH_AUTO_DET_SENSITIVE_INFO_SENCE_C",
                                                    false);
                            boolean sms =
                                    (flags & 2) == 2
                                            &&
                                            !AutoCheckManager.getInstance().isItemOff(2)
                                            &&
                                            !SharedPrefsSettings.getInstance().getBoolean("SWITCH_AUTO_DET_SENSITIVE_INFO_SENCE_S",
                                                    false);

                            SensitiveInfoData data = null;
                            if (contact & sms)
                                data = SensitiveInfoData.getAutoDetCS(AutoDetectActivity.this);
                            else if (contact)
                                data = SensitiveInfoData.getAutoDetC(AutoDetectActivity.this);
                            else if (sms)
                                data = SensitiveInfoData.getAutoDetS(AutoDetectActivity.this);
                            // Null data means no notice applies, so the choice is stored and the
                            // chooser closes at once.
                            if (data == null) {
                                viewModel.setContent(flags);
                                dialog.dismiss();
                                return;
                            }

                            // Content is stored only on confirm; close and cancel dismiss just the
                            // notice, leaving the chooser open and the content unchanged.
                            new SensitiveInfoNotifyDialog(AutoDetectActivity.this, data,
                                    new ISensitiveInfoNotifyDialogListener() {
                                        @Override
                                        public void onConfirm(boolean noTipsAgain, Dialog notifyDialog) {
                                            viewModel.setContent(flags);
                                            if (!noTipsAgain)
                                                notifyDialog.dismiss();
                                            // Setting these flags keeps the notice for the matched
                                            // items from appearing again on later choices or
                                            // starts.
                                            if (contact)
                                                SharedPrefsSettings.getInstance().putBoolean("SWITCH_AUTO_DET_SENSITIVE_INFO_SENCE_C",
                                                        true);
                                            if (sms)
                                                SharedPrefsSettings.getInstance().putBoolean("SWITCH_AUTO_DET_SENSITIVE_INFO_SENCE_S",
                                                        true);
                                            // The chooser itself closes only on confirm.
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onCloseClick(Dialog notifyDialog) {
                                            notifyDialog.dismiss();
                                        }

                                        @Override
                                        public void onCancelClick(Dialog notifyDialog) {
                                            notifyDialog.dismiss();
                                        }
                                    }).show();
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show();
        } else if (view == binding.rateItem) {
            // The chosen rate goes straight to the view model, and cancel leaves it as it was.
            new AutoDetRateChooseDialog(this, new AutoDetRateChooseDialog.OnRateChosenListener() {
                @Override
                public void onRateChosen(int rate) {
                    viewModel.setRate(rate);
                }

                @Override
                public void onCancel() {

                }
            }).show();
        } else if (view == binding.startButton) {
            // start detection
            SoftUseUploadController.reportCount(38958, false);
            // Same notice check as the content chooser, but against the flags already stored in
            // AutoCheckManager, and without first testing whether detection is on.
            boolean contact = (AutoCheckManager.getInstance().getContentFlags() &
                               1) == 1 &&
                              !AutoCheckManager.getInstance().isItemOff(1)
                              && !SharedPrefsSettings.getInstance().getBoolean(
                    "SWITCH_AUTO_DET_SENSITIVE_INFO_SENCE_C", false);
            boolean sms = (AutoCheckManager.getInstance().getContentFlags() &
                           2) == 2 &&
                          !AutoCheckManager.getInstance().isItemOff(2)
                          && !SharedPrefsSettings.getInstance().getBoolean(
                    "SWITCH_AUTO_DET_SENSITIVE_INFO_SENCE_S", false);
            SensitiveInfoData data = null;
            if (contact & sms)
                data = SensitiveInfoData.getAutoDetCS(this);
            else if (contact)
                data = SensitiveInfoData.getAutoDetC(this);
            else if (sms)
                data = SensitiveInfoData.getAutoDetS(this);
            // No notice applies, so detection starts right away.
            if (data == null) {
                startDetection();
                return;
            }

            new SensitiveInfoNotifyDialog(AutoDetectActivity.this, data,
                    new ISensitiveInfoNotifyDialogListener() {
                        @Override
                        public void onConfirm(boolean noTipsAgain, Dialog dialog) {
                            // Detection starts on confirm, and close or cancel leave it off; the
                            // notice flags are recorded after the start.
                            startDetection();
                            if (!noTipsAgain)
                                dialog.dismiss();
                            if (contact)
                                SharedPrefsSettings.getInstance().putBoolean("SWITCH_AUTO_DET_SENSITIVE_INFO_SENCE_C",
                                        true);
                            if (sms)
                                SharedPrefsSettings.getInstance().putBoolean("SWITCH_AUTO_DET_SENSITIVE_INFO_SENCE_S",
                                        true);
                        }

                        @Override
                        public void onCloseClick(Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancelClick(Dialog dialog) {
                            dialog.dismiss();
                        }
                    }).show();
        } else if (view == binding.permissionTip) {
            SoftUseUploadController.reportCount(38961, false);
            // Opens the permission page, which PerReqActivity hosts in its non-standalone form.
            startActivity(new Intent(AutoDetectActivity.this, PerReqActivity.class));
        }
    }

    /**
     * Turns detection on, then refreshes so finished reflects the new state, and opens the
     * permission page when finished is false. Rate and content are then re-applied from
     * AutoCheckManager so the view model matches what the manager holds.
     */
    private void startDetection() {
        SoftUseUploadController.reportCount(38959, false);
        viewModel.setAutoDetect(true);
        viewModel.refresh();
        if (!viewModel.finished.getValue())
            startActivity(new Intent(AutoDetectActivity.this, PerReqActivity.class));

        viewModel.setRate(AutoCheckManager.getInstance().getRateValue());
        viewModel.setContent(AutoCheckManager.getInstance().getContentFlags());
    }
}
