/*
 * Debug screen whose buttons open settings and permission guide pages. One opens the accessibility
 * settings; one toasts whether process protection is held and has a guide, then opens that guide
 * when ProcessProtectUtil.shouldProtectGuide allows; one calls AutoStartupJumpUtil.jump with 700.
 * The general jump button builds an Intent from three text fields: an explicit package and
 * activity come first, an action string second, and when both are missing it calls
 * AutoStartupMeizuController with 1010.
 */
package com.tencent.belnonor.ui.debug;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.permission.utils.AutoStartupJumpUtil;
import com.tencent.belnonor.permission.utils.AutoStartupMeizuController;
import com.tencent.belnonor.permission.utils.ProcessProtectUtil;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.wscl.wslib.platform.StringUtil;

public class PermissionJumpActivity extends PimBaseActivity {

    EditText pkgInput;
    EditText activityInput;
    EditText actionInput;
    Button jumpButton;
    Button processProtectButton;
    Button autoStartupButton;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        // Must come before the findViewById calls, which look up views in this layout.
        setContentView(R.layout.activity_permission_jump);

        pkgInput = (EditText) findViewById(R.id.pkg_input);
        activityInput = (EditText) findViewById(R.id.activity_input);
        jumpButton = (Button) findViewById(R.id.jump_btn);
        actionInput = (EditText) findViewById(R.id.action);
        processProtectButton = (Button) findViewById(R.id.jump_btn_process_protect);
        autoStartupButton = (Button) findViewById(R.id.jump_btn_auto_startup);


        findViewById(R.id.jump_by_helper_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An Intent with only the settings action, started from this activity, so no
                // new-task flag is needed.
                final Intent intent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
                startActivity(intent);
            }
        });
        processProtectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These two values are only displayed; whether to open the guide is decided
                // separately by shouldProtectGuide.
                boolean has = ProcessProtectUtil.hasProtectPermission();
                boolean hasSolution = ProcessProtectUtil.hasProcessProtectGuideSolution();
                Toast.makeText(PermissionJumpActivity.this, "hasPermission : " + has + "  hasSolution : " + hasSolution, Toast.LENGTH_SHORT).show();

                if (ProcessProtectUtil.shouldProtectGuide()) {
                    ProcessProtectUtil.jumpToGuide();
                }



            }

        });
        autoStartupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoStartupJumpUtil.jump(PermissionJumpActivity.this, 700);
            }
        });

        jumpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    // Built from whatever the fields hold before the blank check, but used only
                    // when both package and activity are filled.
                    ComponentName componentName = new ComponentName(pkgInput.getText().toString(), activityInput.getText().toString());
                    // Order: package and activity both filled means an explicit component;
                    // otherwise a non-blank action means an implicit Intent with that action;
                    // otherwise the Meizu handler. For example, a filled package, a blank activity
                    // and action "X" start action X and ignore the package.
                    if (StringUtil.isBlank(pkgInput.getText().toString()) || StringUtil.isBlank(activityInput.getText().toString())) {
                        //action
                        if (!StringUtil.isBlank(actionInput.getText().toString())) {
                            intent.setAction(actionInput.getText().toString());
                            startActivity(intent);
                        } else {
                            //meizu
                            AutoStartupMeizuController.handleJumpToAutoStartup(PermissionJumpActivity.this, 1010);
                        }

                    } else {
                        intent.setComponent(componentName);
                        startActivity(intent);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(PermissionJumpActivity.this, "Failed", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    @Override
    protected void onUIInitFinished() {

    }

}
