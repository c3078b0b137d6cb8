/*
 * Shows a shortcut guide page whose top-bar back arrow closes it. On creation it checks again
 * whether the office package is installed. If it is, the install button is hidden. Otherwise the
 * button is shown, and each click asks ShortcutInstaller to add the office contact shortcut, with
 * this activity as the context.
 */
package com.tencent.belnonor.officecontact.mainpage.ui;

import common.display.StatusBarUtil2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tencent.belnonor.R;
import app.util4.ShortcutInstaller;
import app.contact2.ShortcutHelper;

import com.tencent.belnonor.ui.components.AndroidLTopbar;

public class ShortCutsGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortcuts_guide);
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.title_bar_background));
        AndroidLTopbar topbar = (AndroidLTopbar) findViewById(R.id.topbar);
        topbar.setStyle(1);
        topbar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShortCutsGuideActivity.this.finish();
            }
        });

        // Visibility is decided once in onCreate, so a package installed while this page is open
        // leaves the button visible.
        Button install_shortcut = (Button) findViewById(R.id.install_shortcut_button);
        if (ShortcutHelper.isPackageInstalled(this, ShortcutHelper.OFFICE_PACKAGE_NAME)) {
            // 已经安装
            install_shortcut.setVisibility(View.GONE);
        } else {
            install_shortcut.setVisibility(View.VISIBLE);
            install_shortcut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShortcutInstaller.installOfficeContactShortcut(ShortCutsGuideActivity.this);
                }
            });
        }
    }
}
