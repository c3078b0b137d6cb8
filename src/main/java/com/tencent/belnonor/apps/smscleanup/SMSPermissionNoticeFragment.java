/*
 * Shows a notice screen about the SMS permission inside a host activity that must implement
 * OnClickOpenListener, which onAttach enforces by throwing otherwise. The top bar's back arrow
 * hands off to the activity's own back handling. The button calls the host's onClickOpen and
 * reports a usage count. Another count is reported each time the view is built. The listener is
 * held only between onAttach and onDetach, so clicks after detach do nothing.
 */
package com.tencent.belnonor.apps.smscleanup;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.components.AndroidLTopbar;

import app.report2.SoftUseUploadController;

public class SMSPermissionNoticeFragment extends Fragment {

    private View rootView;

    private OnClickOpenListener listener;

    public static SMSPermissionNoticeFragment newInstance() {
        return new SMSPermissionNoticeFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement the callback; any other activity makes attaching fail with a
        // RuntimeException, so the fragment cannot be shown there.
        if (activity instanceof OnClickOpenListener) {
            listener = (OnClickOpenListener) activity;
        } else {
            throw new RuntimeException(
                    activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops the button from calling into a detached activity; the click
        // handler checks for null.
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_smspermission_notice, container, false);

        AndroidLTopbar topbar = rootView
                .findViewById(R.id.fragment_smspermission_notice_topbar);
        topbar.setTitleText(getString(R.string.cleanup_sms_select_title));
        topbar.setStyle(4);

        topbar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        rootView.findViewById(R.id.fragment_smspermission_notice_btn)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click count is reported only when a host is attached, so it matches
                        // clicks that were actually delivered.
                        if (listener != null) {
                            listener.onClickOpen();
                            SoftUseUploadController.reportCount(35278, false);
                        }
                    }
                });
        // Runs on every onCreateView call, so a view that is built again is counted again.
        SoftUseUploadController.reportCount(35277, false);
        return rootView;
    }

    interface OnClickOpenListener {
        void onClickOpen();
    }
}
