/*
 * Shows permission status for the contact, SMS and file detection items, chosen by content bits 1,
 * 2 and 4. In standalone mode during the backup period it also shows two backup items.
 * onCreateView builds a PerReqViewModel and observes its granted values, switching each row
 * between a good icon and a fix button. onViewCreated loads status once and hides rows that are
 * already granted, and onResume reloads status and flags. When allGranted turns true the page
 * leaves after a delay, and the close button leaves at once; finishRequested lets only the first
 * of these act.
 */
package com.tencent.belnonor.ui.autocheck.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.autobackup.AutoBackupManager;
import com.tencent.belnonor.ui.syncinit.SyncinitBaseFragment;

import app.report2.SoftUseUploadController;
import app.util4.MainThread2;
import databinding.ActivityPerReqBinding;

public class PerReqFragment extends SyncinitBaseFragment implements View.OnClickListener {
    private ActivityPerReqBinding binding;
    private PerReqViewModel viewModel;
    /**
     * 为 true 时完成后交给宿主流程进入下一页，为 false 时直接关闭所在页面
     */
    private boolean standalone = true;

    /**
     * The framework uses this constructor when it recreates the fragment; standalone then starts
     * as true and is restored from saved state in onCreateView.
     */
    public PerReqFragment() {

    }

    public PerReqFragment(boolean standalone) {
        this.standalone = standalone;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved because recreation goes through the no-arg constructor, which would otherwise turn
        // a false value back into true.
        outState.putBoolean("standalone", standalone);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Restored before it decides how the view model is built and which sections show; on first
        // creation the constructor's value is kept.
        if (savedInstanceState != null) standalone = savedInstanceState.getBoolean("standalone", standalone);
        SoftUseUploadController.reportCount(38932, false);
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()),
                R.layout.activity_per_req, container, false);
        // The view model is told whether the backup rows apply, which is only in standalone mode
        // within the backup period; backupSection below uses the same test.
        viewModel = new PerReqViewModel(standalone && AutoBackupManager.isInBackupPeriod());
        binding.setViewModel(viewModel);

        binding.contactFixButton.setOnClickListener(this);
        binding.fileFixButton.setOnClickListener(this);
        binding.smsFixButton.setOnClickListener(this);
        binding.closeButton.setOnClickListener(this);
        binding.backupPrimaryFixButton.setOnClickListener(this);
        binding.backupSecondaryFixButton.setOnClickListener(this);

        // Each content bit shows its row: 4 file, 2 SMS, 1 contact. Example: flags 5 shows the
        // file and contact rows and hides the SMS row.
        int flags = AutoCheckManager.getInstance().getContentFlags();
        binding.fileItem.setVisibility((flags & 4) ==
                                4 ? View.VISIBLE : View.GONE);
        binding.smsItem.setVisibility((flags & 2) ==
                                2 ? View.VISIBLE : View.GONE);
        binding.contactItem.setVisibility((flags & 1) ==
                                1 ? View.VISIBLE : View.GONE);
        binding.detectSection.setVisibility((flags == 0) ? View.GONE : View.VISIBLE);

        // These observers follow the fragment view's lifecycle. Each one still
        // checks that the activity exists and is not finishing before touching views.
        viewModel.contactGranted.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                update(aBoolean);
            }

            public void update(Boolean aBoolean) {
                if ((getActivity() != null) && (!getActivity().isFinishing())) {
                    // Granted shows the shared good text and icon and hides the fix button;
                    // otherwise the contact-specific bad text and the fix button appear. The SMS
                    // and file observers below follow the same pattern.
                    binding.contactDesc.setText(getString(
                            aBoolean ? R.string.str_auto_check_per_item_good_desc :
                                    R.string.str_auto_check_per_contact_bad_desc));
                    binding.contactGoodIcon.setVisibility(aBoolean ? View.VISIBLE : View.GONE);
                    binding.contactFixButton.setVisibility(aBoolean ? View.GONE : View.VISIBLE);
                }
            }
        });

        viewModel.smsGranted.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                update(aBoolean);
            }

            public void update(Boolean aBoolean) {
                if ((getActivity() != null) && (!getActivity().isFinishing())) {
                    binding.smsDesc.setText(getString(
                            aBoolean ? R.string.str_auto_check_per_item_good_desc :
                                    R.string.str_auto_check_per_sms_bad_desc));
                    binding.smsGoodIcon.setVisibility(aBoolean ? View.VISIBLE : View.GONE);
                    binding.smsFixButton.setVisibility(aBoolean ? View.GONE : View.VISIBLE);
                }
            }
        });

        viewModel.fileGranted.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                update(aBoolean);
            }

            public void update(Boolean aBoolean) {
                if ((getActivity() != null) && (!getActivity().isFinishing())) {
                    binding.fileDesc.setText(getString(
                            aBoolean ? R.string.str_auto_check_per_item_good_desc :
                                    R.string.str_auto_check_per_file_bad_desc));
                    binding.fileGoodIcon.setVisibility(aBoolean ? View.VISIBLE : View.GONE);
                    binding.fileFixButton.setVisibility(aBoolean ? View.GONE : View.VISIBLE);
                }
            }
        });

        viewModel.backupSecondaryGranted.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                update(aBoolean);
            }

            public void update(Boolean aBoolean) {
                if ((getActivity() != null) && (!getActivity().isFinishing())) {
                    // Both backup rows use the same bad text.
                    binding.backupSecondaryDesc.setText(getString(
                            aBoolean ? R.string.str_auto_check_per_item_good_desc :
                                    R.string.str_auto_check_per_backup_bad_desc));
                    binding.backupSecondaryGoodIcon.setVisibility(aBoolean ? View.VISIBLE : View.GONE);
                    binding.backupSecondaryFixButton.setVisibility(aBoolean ? View.GONE : View.VISIBLE);
                }
            }
        });

        viewModel.backupPrimaryGranted.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                update(aBoolean);
            }

            public void update(Boolean aBoolean) {
                if ((getActivity() != null) && (!getActivity().isFinishing())) {
                    binding.backupPrimaryDesc.setText(getString(
                            aBoolean ? R.string.str_auto_check_per_item_good_desc :
                                    R.string.str_auto_check_per_backup_bad_desc));
                    binding.backupPrimaryGoodIcon.setVisibility(aBoolean ? View.VISIBLE : View.GONE);
                    binding.backupPrimaryFixButton.setVisibility(aBoolean ? View.GONE : View.VISIBLE);
                }
            }
        });

        viewModel.allGranted.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                update(aBoolean);
            }

            public void update(Boolean aBoolean) {
                if ((getActivity() != null) && (!getActivity().isFinishing())) {
                    // Icon, title and description of the result header all switch together on
                    // allGranted.
                    binding.resultIcon.setImageResource(aBoolean ? R.drawable.icon_per_good :
                            R.drawable.icon_per_bad);
                    binding.resultTitle.setText(getString(aBoolean ? R.string.str_auto_check_per_good_title :
                            R.string.str_auto_check_per_bad_title));
                    binding.resultDesc.setText(getString(aBoolean ? R.string.str_auto_check_per_good_desc :
                            R.string.str_auto_check_per_bad_desc));
                    // When everything is granted, the page leaves after 2000 ms, unless close was
                    // pressed or another auto-close ran first. That check keeps toNextStep or finish from running twice.
                    if (aBoolean) { //自动关闭
                        // A new delayed task is posted on each true value, so several can be
                        // pending at once.
                        MainThread2.runOnMainThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (finishRequested)
                                    return;
                                finishRequested = true;
                                if (standalone) {
                                    listener.toNextStep();
                                } else {
                                    if ((getActivity() != null) &&
                                        (!getActivity().isFinishing())) {
                                        getActivity().finish();
                                    }
                                }
                            }
                        }, 2000L);
                    }
                }
            }
        });

        // Backup rows appear only in standalone mode during the backup period.
        binding.backupSection.setVisibility(standalone && AutoBackupManager.isInBackupPeriod() ? View.VISIBLE : View.GONE);
        // Overrides the flag-based value set above: from here the detection section follows only
        // whether auto detection is on, and onViewCreated may still hide it.
        binding.detectSection.setVisibility(!AutoCheckManager.getInstance().isAutoDetOn() ? View.GONE : View.VISIBLE);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // loadStatus must fill the granted values before they are read below, because each
        // getValue is unboxed and so cannot be null.
        viewModel.loadStatus();
        // Rows already granted when the page opens are hidden; rows granted later stay visible and
        // switch to the good state through the observers.
        if (viewModel.backupPrimaryGranted.getValue()) binding.backupPrimaryItem.setVisibility(View.GONE);
        if (viewModel.backupSecondaryGranted.getValue()) binding.backupSecondaryItem.setVisibility(View.GONE);
        if (viewModel.backupPrimaryGranted.getValue() && viewModel.backupSecondaryGranted.getValue())
            binding.backupSection.setVisibility(View.GONE);
        if (viewModel.contactGranted.getValue()) binding.contactItem.setVisibility(View.GONE);
        if (viewModel.fileGranted.getValue()) binding.fileItem.setVisibility(View.GONE);
        if (viewModel.smsGranted.getValue()) binding.smsItem.setVisibility(View.GONE);
        int flags = AutoCheckManager.getInstance().getContentFlags();
        // The detection section hides when each of the three items is either granted or not
        // chosen. Example: flags 3 with contact granted but SMS not leaves the SMS clause false,
        // so the section stays; flags 1 with contact granted hides it.
        if ((viewModel.smsGranted.getValue() || (flags & 2) !=
                                       2) &&
            (viewModel.fileGranted.getValue() || (flags & 4) !=
                                       4) &&
            (viewModel.contactGranted.getValue() || (flags & 1) !=
                                       1)) binding.detectSection.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so that changes made away from the page, such as after a fix
        // action, update the rows.
        refreshState();
    }

    /**
     * Status is loaded before the flags are refreshed; the method is public so a host can trigger
     * the same reload.
     */
    public void refreshState() {
        viewModel.loadStatus();
        viewModel.refreshFlags();
    }

    @Override
    public void onClick(View view) {
        // Fix buttons pass the same bits used for row visibility: 1 contact, 4 file, 2 SMS.
        if (view == binding.contactFixButton) {
            viewModel.fixItem(1, getActivity());
            SoftUseUploadController.reportCount(38934, false);
        } else if (view == binding.fileFixButton) {
            viewModel.fixItem(4, getActivity());
            SoftUseUploadController.reportCount(38942, false);
        } else if (view == binding.smsFixButton) {
            viewModel.fixItem(2, getActivity());
            SoftUseUploadController.reportCount(38938, false);
        } else if (view == binding.closeButton) {
            // Set before leaving so that a pending delayed auto-close returns early instead of
            // leaving a second time.
            finishRequested = true;
            if (standalone) {
                listener.toNextStep();
            } else {
                getActivity().finish();
            }
        } else if (view == binding.backupPrimaryFixButton) {
            // Backup rows are fixed through their own view model calls rather than through fixItem
            // bits.
            viewModel.fixPrimary(getActivity());
        } else if (view == binding.backupSecondaryFixButton) {
            viewModel.fixSecondary(getActivity());
        }
    }

    /**
     * Set by the close button or the first delayed auto-close. Read by the delayed auto-close.
     */
    boolean finishRequested = false;
}
