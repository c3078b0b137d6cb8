/*
 * Shows the device call log in a list once the fragment becomes visible and READ_CALL_LOG is held;
 * otherwise it shows a permission panel whose button asks for that permission. Loading runs on a
 * background executor, and showCallLogs then switches back to the main thread to hide the loading
 * dialog and choose between the list and the empty view. The callLogs field is written on the
 * background thread and read on the main thread. dataLoaded stops repeat loads once a non-empty
 * list has been shown. Tapping a row with a number asks for CALL_PHONE and then dials that number
 * directly.
 */
package com.tencent.belnonor.officecontact.mainpage.ui.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.LoadingDialog;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.List;

import app.util4.MainThread2;

import calllog.history.CallLogItem;
import calllog.history.CallLogLoader;

import executor.BackgroundExecutor;

import com.tencent.belnonor.R;

import ui.ContactAdapter;

import app.report2.SoftUseUploadController;
import com.tencent.qqpim.officecontact.mainpage.ui.fragment.OfficeContactMainFragment;

public class CallogMainFragment extends Fragment {

    private static final String TAG = CallogMainFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private ContactAdapter adapter;
    private View permissionView;
    private Button permissionButton;
    /**
     * Written by the background task in loadCallLogs and read on the main thread in showCallLogs;
     * null until the first load finishes.
     */
    private List<CallLogItem> callLogs;
    private View emptyView;
    /**
     * Replaced by each showLoading call; hideLoading dismisses whichever dialog this field points
     * to last.
     */
    private LoadingDialog loadingDialog;
    /**
     * Set only when a load yields at least one entry, so a null or empty result lets the next
     * visible hint run the permission check and load again.
     */
    private boolean dataLoaded = false;

    /**
     * Builds the fragment with an empty argument bundle; nothing in this class reads it.
     */
    public static CallogMainFragment newInstance() {
        Bundle args = new Bundle();
        CallogMainFragment fragment = new CallogMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_callog_main, container, false);

        // Caches the four views that checkCallLogPermission and showCallLogs switch between.
        recyclerView = view.findViewById(R.id.callog_recycler_view);
        permissionButton = view.findViewById(R.id.callog_permission_button);
        emptyView = view.findViewById(R.id.callog_empty_view);
        permissionView = view.findViewById(R.id.callog_permission_view);

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Every time the page becomes visible it logs and reports, but it checks permission and
        // loads only until a non-empty list has been shown.
        if (isVisibleToUser) {
            FileLog.logInfo(TAG, "isVisibleToUser");
            SoftUseUploadController.reportCount(38088, false);
            if (!dataLoaded) {
                checkCallLogPermission();
            }
        }
    }

    /**
     * Chooses between the permission panel and an immediate load from the current READ_CALL_LOG
     * state, then wires the panel button to request that permission.
     */
    private void checkCallLogPermission() {
        // Final so the click callback can tell whether the permission was missing at check time.
        final boolean notGranted = !PermissionChecker.checkPermission(Manifest.permission.READ_CALL_LOG);
        if (notGranted) {
            SoftUseUploadController.reportCount(38062, false);
            permissionView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            permissionView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            loadCallLogs();
        }

        // The listener is attached in both branches, but the button can only be reached while the
        // panel is visible.
        permissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PermissionRequest.PermissionRequestBuilder()
                        .with(CallogMainFragment.this.getActivity())
                        .permissions(Manifest.permission.READ_CALL_LOG)
                        .callback(new PermissionRequest.IPermissionRequestCallback() {
                            @Override
                            public void onAllowed() {
                                // Reports only when the permission was missing at check time; the
                                // list is loaded after any grant.
                                if (notGranted) {
                                    SoftUseUploadController.reportCount(38063, false);
                                }
                                loadCallLogs();
                            }

                            // A denial changes nothing, so the permission panel stays up and the
                            // user can tap again.
                            @Override
                            public void onDenied(List<String> noPermissionList) {

                            }
                        })
                        .build()
                        .request();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The dialog is requested first and the query then runs off the main thread; showCallLogs
     * posts the result back, so the caller never waits on the query.
     */
    private void loadCallLogs() {
        showLoading();
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                callLogs = CallLogLoader.loadCallLog();
                showCallLogs();
            }
        });
    }

    /**
     * Posted to the main thread so it can be called from any thread. It is skipped when the
     * activity is gone or finishing, and in that case no dialog is stored.
     */
    private void showLoading() {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                DialogManager.DialogBuilder loadingDialogBuilder = new DialogManager.DialogBuilder(getActivity(), OfficeContactMainFragment.class);
                // Not cancelable, so the dialog stays until hideLoading dismisses it after the
                // load.
                loadingDialogBuilder.setSecondaryMessageRes(R.string.callog_loading)
                        .setCancelable(false).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
                loadingDialog = (LoadingDialog) loadingDialogBuilder.create(3);
                loadingDialog.show();
            }
        });
    }

    private void hideLoading() {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // Dismisses only a dialog that is still showing, so a repeat call, or a call when
                // no dialog was created, does nothing.
                if (null != loadingDialog && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    private void showCallLogs() {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Drops the result if the activity has gone away while the background load ran.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                hideLoading();
                permissionView.setVisibility(View.GONE);
                // A null list and a zero-size list both lead to the empty view, and dataLoaded
                // stays false.
                if (callLogs == null || callLogs.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    dataLoaded = true;
                    emptyView.setVisibility(View.GONE);
                    SoftUseUploadController.reportCount(38089, false);
                    recyclerView.setVisibility(View.VISIBLE);
                    // A new adapter and layout manager are set every time a non-empty result
                    // arrives.
                    adapter = new ContactAdapter(getActivity(), callLogs);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                    recyclerView.setAdapter(adapter);
                    adapter.setItemClickListener(new ContactAdapter.ItemClickListener() {
                        @Override
                        public void onItemClick(String number) {
                            // A blank number shows a toast instead of dialing.
                            if (StringUtil.isBlank(number)) {
                                Toast.makeText(getContext(), R.string.callog_number_empty, Toast.LENGTH_SHORT)
                                        .show();
                                return;
                            }
                            SoftUseUploadController.reportCount(38090, false);
                            requestCallPermissionAndCall(number);
                        }
                    });
                }
            }
        });
    }

    /**
     * ACTION_CALL dials straight away with no confirmation screen, which is why
     * requestCallPermissionAndCall calls it only after CALL_PHONE is allowed; for 12345 the URI is
     * tel:12345.
     */
    private void callNumber(@NonNull String number) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        startActivity(intent);
    }

    /**
     * Builds a permission request on every tap, even when CALL_PHONE is already held, and dials
     * only from onAllowed. notGranted records the state before the request, so the grant report
     * fires only when the permission was missing at that point.
     */
    private void requestCallPermissionAndCall(@NonNull final String number) {
        final boolean notGranted = !PermissionChecker.checkPermission(Manifest.permission.CALL_PHONE);
        if (notGranted) {
            SoftUseUploadController.reportCount(38059, false);
        }
        new PermissionRequest.PermissionRequestBuilder()
                .with(CallogMainFragment.this.getActivity())
                .permissions(Manifest.permission.CALL_PHONE)
                .rationaleTips(R.string.call_phone_permission_rationale)
                .callback(new PermissionRequest.IPermissionRequestCallback() {
                    @Override
                    public void onAllowed() {
                        if (notGranted) {
                            SoftUseUploadController.reportCount(38061, false);
                        }
                        callNumber(number);
                    }

                    @Override
                    public void onDenied(List<String> noPermissionList) {
                        // A denial only reports; no call is placed.
                        SoftUseUploadController.reportCount(38060, false);
                    }
                })
                .build()
                .request();

    }

}
