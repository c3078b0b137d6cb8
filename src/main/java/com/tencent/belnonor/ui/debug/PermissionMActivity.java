/*
 * Debug screen for trying permission checks and requests on one permission picked from a spinner.
 * The spinner position maps to one of seven manifest permissions held in selectedPermission. The
 * check buttons and the single request button read that field when clicked and return at once
 * while it is blank. Checks run through MPermissionChecker, TestPermissionChecker or
 * AppOpsPermissionChecker and only show the boolean in a toast. The request button goes through
 * BridgeRequestManager and checks again with MPermissionChecker in its callback. The batch button
 * ignores the spinner and asks for the same seven permissions at once through PermissionRequest.
 */
package com.tencent.belnonor.ui.debug;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.bridgerequest.BridgeRequest;
import com.tencent.belnonor.permission.bridgerequest.BridgeRequestManager;
import com.tencent.belnonor.permission.permissionchecker.checker.AppOpsPermissionChecker;
import com.tencent.belnonor.permission.permissionchecker.checker.MPermissionChecker;
import com.tencent.belnonor.permission.permissionchecker.checker.TestPermissionChecker;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.wscl.wslib.platform.StringUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.util.List;

public class PermissionMActivity extends PimBaseActivity {

    Spinner permissionSpinner;

    Button judgeByMButton;
    Button judgeByTestButton;
    Button judgeByAppOpsButton;
    Button requestButton;
    Button requestTestButton;


    /**
     * Starts empty and changes only in the spinner listener; clicks read the current value, so a
     * later pick changes what every button acts on.
     */
    String selectedPermission = "";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        // Must come before the findViewById calls, which look up views in this layout.
        setContentView(R.layout.activity_permission_m);

        permissionSpinner = (Spinner) findViewById(R.id.spinner);
        judgeByMButton = (Button) findViewById(R.id.permission_judge_by_m);
        judgeByTestButton = (Button) findViewById(R.id.permission_judge_by_test);
        requestButton = (Button) findViewById(R.id.permission_request);
        requestTestButton = (Button) findViewById(R.id.permission_request_test);
        judgeByAppOpsButton = (Button) findViewById(R.id.permission_judge_by_app_ops);

        permissionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                getResources().getStringArray(R.array.permission_m_test);

                // Goes by position only, so reordering the spinner's items changes which
                // permission each one selects; e.g. position 4 gives READ_EXTERNAL_STORAGE, and
                // any position outside 0–6 keeps the previous value.
                switch (position) {
                    case 0:
                        selectedPermission = Manifest.permission.READ_CONTACTS;
                        break;
                    case 1:
                        selectedPermission = Manifest.permission.WRITE_CONTACTS;
                        break;
                    case 2:
                        selectedPermission = Manifest.permission.READ_CALL_LOG;
                        break;
                    case 3:
                        selectedPermission = Manifest.permission.WRITE_CALL_LOG;
                        break;
                    case 4:
                        selectedPermission = Manifest.permission.READ_EXTERNAL_STORAGE;
                        break;
                    case 5:
                        selectedPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                        break;

                    case 6:
                        selectedPermission = Manifest.permission.READ_PHONE_STATE;
                        break;
                }

                // Fires for every selection, so an unmapped position toasts the earlier
                // permission, or an empty string if none was picked yet.
                ToastUtil.showToast("selected : " + selectedPermission, Toast.LENGTH_SHORT);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        judgeByMButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank value means no pick has mapped yet; return quietly rather than check an
                // empty name.
                if (StringUtil.isBlank(selectedPermission)) {
                    return;
                }

                // A new checker is made on each click, and the result is only shown, never stored.
                boolean result = new MPermissionChecker().hasPermission(PermissionMActivity.this, selectedPermission);
                ToastUtil.showToast(selectedPermission + "   MPermissionCheck result : " + result, Toast.LENGTH_SHORT);
            }
        });
        judgeByTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtil.isBlank(selectedPermission)) {
                    return;
                }

                // Same blank guard and toast as above, with TestPermissionChecker doing the check.
                boolean result = new TestPermissionChecker().hasPermission(PermissionMActivity.this, selectedPermission);
                ToastUtil.showToast(selectedPermission + "   MPermissionCheck result : " + result, Toast.LENGTH_SHORT);
            }
        });

        judgeByTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtil.isBlank(selectedPermission)) {
                    return;
                }

                boolean result = new TestPermissionChecker().hasPermission(PermissionMActivity.this, selectedPermission);
                ToastUtil.showToast(selectedPermission + "   MPermissionCheck result : " + result, Toast.LENGTH_SHORT);
            }
        });
        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtil.isBlank(selectedPermission)) {
                    return;
                }
                // Passes the permission, a callback and the value 1 to BridgeRequestManager. The
                // callback gets no grant result, so it asks MPermissionChecker again and toasts
                // what it finds.
                BridgeRequestManager.getInstance().request(new BridgeRequest(selectedPermission, new BridgeRequest.BridgeRequestCallback() {
                            @Override
                            public void onBridgeRequestCallback() {
                                // Reads selectedPermission when the callback runs, so if the
                                // spinner changes while the request is open, the permission
                                // checked here is the new one, not the one requested.
                                boolean result = new MPermissionChecker().hasPermission(PermissionMActivity.this, selectedPermission);
                                ToastUtil.showToast(selectedPermission + "   M call back result : " + result, Toast.LENGTH_SHORT);

                            }
                        }, 1
                ));
            }
        });

        requestTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does not use the spinner or the blank guard. The permissions and the detail
                // rationales line up by index, seven each: storage texts for 0–1, contacts for
                // 2–3, call log for 4–5 and phone state for 6, so a change to one array should be
                // mirrored in the other to keep each permission next to its text.
                new PermissionRequest
                        .PermissionRequestBuilder()
                        .permissions(new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.READ_CONTACTS,
                                Manifest.permission.WRITE_CONTACTS,
                                Manifest.permission.READ_CALL_LOG,
                                Manifest.permission.WRITE_CALL_LOG,
                                Manifest.permission.READ_PHONE_STATE
                        })
                        .rationaleTips(R.string.contact_permission_authorize_tips_content_for_miui)
                        .permissionDetailRationale(new int[]{
                                R.string.str_main_permission_rationale_for_storage,
                                R.string.str_main_permission_rationale_for_storage,
                                R.string.str_main_permission_rationale_for_contact,
                                R.string.str_main_permission_rationale_for_contact,
                                R.string.str_main_permission_rationale_for_calllog,
                                R.string.str_main_permission_rationale_for_calllog,
                                R.string.str_main_permission_rationale_for_phone_state
                        }
                        )
                        .callback(new PermissionRequest.IPermissionRequestCallback() {
                            @Override
                            public void onAllowed() {
                                ToastUtil.showToast("   all allowed ", Toast.LENGTH_SHORT);

                            }

                            @Override
                            public void onDenied(List<String> deniedList) {
                                // Shows the denied names through List.toString, e.g.
                                // "[android.permission.READ_CALL_LOG]".
                                ToastUtil.showToast("   denied  : " + deniedList.toString(), Toast.LENGTH_SHORT);
                            }
                        })
                        .with(PermissionMActivity.this)
                        .build().request();

            }
        });

        judgeByAppOpsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtil.isBlank(selectedPermission)) {
                    return;
                }

                // Same guard as the other checks, with AppOpsPermissionChecker giving the result,
                // which again is only shown in a toast.
                boolean result = new AppOpsPermissionChecker().hasPermission(PermissionMActivity.this, selectedPermission);
                ToastUtil.showToast(selectedPermission + "   MPermissionCheck result : " + result, Toast.LENGTH_SHORT);
            }
        });

    }

    @Override
    protected void onUIInitFinished() {

    }

}
