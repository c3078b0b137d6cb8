/*
 * Tells the user that data of one type could not be received for lack of permission, and names the
 * type in both the title and the message. It also offers an underlined link whose clicks go to
 * OpenSettingsClickListener. initData turns the "type" extra into an index, and initViews reads
 * that index to pick the text. initData therefore has to run before initViews.
 */
package com.tencent.transfer.ui;

import android.graphics.Paint;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.transfer.ui.component.TopBar;

import com.tencent.belnonor.R;

public class ReceiveErrorWithPermissionActivity extends BaseActivity2 {

    private TopBar titleBar = null;

    private TextView tipText = null;

    private RelativeLayout rootLayout = null;

    private LinearLayout contentLayout = null;

    private String dataType = null;

    /**
     * Index 0 to 4 stands for contact, sms, calllog, bookmark and any other type. It stays 0, the
     * contact case, when the intent carries no extras.
     */
    private int typeIndex = 0;

    private TextView linkText = null;

    @Override
    protected final void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            dataType = bundle.getString("type");
            // Matching is exact and case-sensitive, so "SMS" or "Contact" falls through to index
            // 4, the generic wording.
            if (dataType.equals("contact")) {
                typeIndex = 0;
            } else if (dataType.equals("sms")) {
                typeIndex = 1;
            } else if (dataType.equals("calllog")) {
                typeIndex = 2;
            } else if (dataType.equals("bookmark")) {
                typeIndex = 3;
            } else {
                typeIndex = 4;
            }
        }
    }

    @Override
    protected final void initViews() {
        setContentView(R.layout.activityReceiveErrorWithPermission);

        titleBar = (TopBar) findViewById(R.id.receiveErrorTopBar);
        // The calllog title set here is overwritten in the switch below, because typeIndex can
        // only hold 0 to 4 and every one of those cases sets the title again.
        initTopBar(R.id.receiveErrorTopBar, R.string.dataTypeCalllog);

        tipText = (TextView) findViewById(R.id.receiveErrorTip);

        rootLayout = (RelativeLayout) findViewById(R.id.receiveErrorRoot);
        rootLayout.setBackgroundColor(getResources().getColor(
                R.dimen.pageBackground));

        contentLayout = (LinearLayout) findViewById(R.id.receiveErrorContent);
        contentLayout.setBackgroundColor(getResources().getColor(
                R.dimen.pageBackground));

        // Each case writes the type's name into the top bar's title view and builds the tip as
        // prefix, then type name, then suffix. For "bookmark", the tip is permissionErrorPrefix
        // followed by dataTypeBookmark and permissionErrorSuffix.
        switch (typeIndex) {
            case 0:
                ((TextView) titleBar.findViewById(R.id.topBarTitle))
                        .setText(R.string.dataTypeContact);
                tipText.setText(getString(R.string.permissionErrorPrefix)
                        + getString(R.string.dataTypeContact)
                        + getString(R.string.permissionErrorSuffix));
                break;

            case 1:
                ((TextView) titleBar.findViewById(R.id.topBarTitle))
                        .setText(R.string.dataTypeSms);
                tipText.setText(getString(R.string.permissionErrorPrefix)
                        + getString(R.string.dataTypeSms)
                        + getString(R.string.permissionErrorSuffix));
                break;

            case 2:
                ((TextView) titleBar.findViewById(R.id.topBarTitle))
                        .setText(R.string.dataTypeCalllog);
                tipText.setText(getString(R.string.permissionErrorPrefix)
                        + getString(R.string.dataTypeCalllog)
                        + getString(R.string.permissionErrorSuffix));
                break;

            case 3:
                ((TextView) titleBar.findViewById(R.id.topBarTitle))
                        .setText(R.string.dataTypeBookmark);
                tipText.setText(getString(R.string.permissionErrorPrefix)
                        + getString(R.string.dataTypeBookmark)
                        + getString(R.string.permissionErrorSuffix));
                break;

            case 4:
                ((TextView) titleBar.findViewById(R.id.topBarTitle))
                        .setText(R.string.dataTypeOther);
                tipText.setText(getString(R.string.permissionErrorPrefix)
                        + getString(R.string.dataTypeOther)
                        + getString(R.string.permissionErrorSuffix));
                break;
        }

        linkText = (TextView) findViewById(R.id.receiveErrorLink);
        // Making the text clickable and focusable lets it be reached and activated like a button,
        // including by keyboard or directional navigation.
        linkText.setClickable(true);
        linkText.setFocusable(true);
        linkText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        linkText.setOnClickListener(new OpenSettingsClickListener(this));
    }

    @Override
    protected final void loadData() {
    }

}
