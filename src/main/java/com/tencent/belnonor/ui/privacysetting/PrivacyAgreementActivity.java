/*
 * Shows six agreement titles as underlined text and opens the matching document in the in-app web
 * view when one is tapped. The activity is the single click listener for all six views, and
 * onClick maps the tapped view's id to a fixed address. openUrl hands that address to
 * BelnoNorWebViewActivity in a Bundle. jump2Me starts this screen from another activity.
 */
package com.tencent.belnonor.ui.privacysetting;

import common.display.StatusBarUtil2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.wscl.wslib.common.BaseActivity;

public class PrivacyAgreementActivity extends BaseActivity implements View.OnClickListener {
    TextView agreementPrivacyView;
    TextView agreementUseView;
    TextView agreementChildView;
    TextView agreementThirdSdkView;
    TextView agreementCollectInfoView;
    TextView agreementSummaryView;

    public static void jump2Me(Activity activity) {
        activity.startActivity(new Intent(activity, PrivacyAgreementActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_agreement);
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.pimui_common_status_bar));
        AndroidLTopbar topBar = findViewById(R.id.top_bar);
        topBar.setTitleText(R.string.mainui_popup_acc_and_privacy_agreement);
        topBar.setStyle(4);
        topBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        agreementPrivacyView = findViewById(R.id.agreement_privacy);
        // Each view registers this activity as its listener, so the work of every tap happens in
        // onClick.
        agreementPrivacyView.setOnClickListener(this);
        // The title resource is inserted as-is inside a <u> tag and parsed as HTML, which
        // underlines it. Any markup characters in the string would be read as HTML too.
        agreementPrivacyView.setText(Html.fromHtml("<u>" + getString(R.string.str_agreement_privacy) + "</u>"));
        agreementUseView = findViewById(R.id.agreement_use);
        agreementUseView.setOnClickListener(this);
        agreementUseView.setText(Html.fromHtml("<u>" + getString(R.string.str_agreement_use) + "</u>"));
        agreementChildView = findViewById(R.id.agreement_child);
        agreementChildView.setOnClickListener(this);
        agreementChildView.setText(Html.fromHtml("<u>" + getString(R.string.str_agreement_child) + "</u>"));
        agreementThirdSdkView = findViewById(R.id.agreement_third_sdk);
        agreementThirdSdkView.setOnClickListener(this);
        agreementThirdSdkView.setText(Html.fromHtml("<u>" + getString(R.string.str_agreement_third_sdk) + "</u>"));
        agreementCollectInfoView = findViewById(R.id.agreement_collect_personal_info);
        agreementCollectInfoView.setOnClickListener(this);
        agreementCollectInfoView.setText(Html.fromHtml("<u>" + getString(R.string.str_agreement_auto_collection_list) + "</u>"));
        agreementSummaryView = findViewById(R.id.agreement_summary);
        agreementSummaryView.setOnClickListener(this);
        agreementSummaryView.setText(Html.fromHtml("<u>" + getString(R.string.str_agreement_summary) + "</u>"));
    }

    @Override
    public void onClick(View view) {
        // Picks the document by view id. An id with no match does nothing.
        int id = view.getId();
        if (id == R.id.agreement_privacy) {
            openUrl("https://privacy.example/document/preview/92ada2f0cfae411cb11945eb5ca49f1f");
        } else if (id == R.id.agreement_use) {
            openUrl("https://rules.example/rule/preview/2c77e11c-1108-4e3f-acd5-1cd6e390b55e");
        } else if (id == R.id.agreement_child) {
            openUrl("https://privacy.example/document/preview/058da1a2b5ed44468b8272ae5df4502b");
        } else if (id == R.id.agreement_third_sdk) {
            openUrl("https://privacy.example/document/preview/29c6e77fa042444d8fa03c574171aaab");
        } else if (id == R.id.agreement_collect_personal_info) {
            openUrl("https://privacy.example/document/preview/436ec92895d04079b29ef7284e78f7f0");
        } else if (id == R.id.agreement_summary) {
            openUrl("https://privacy.example/document/preview/a04d96d936914f33b4468f923fa7a967");
        }
    }

    /**
     * Puts the address in a new Bundle under the key "url" and calls
     * BelnoNorWebViewActivity.jumpToMe with this activity as the context.
     */
    private void openUrl(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        BelnoNorWebViewActivity.jumpToMe(this, bundle);
    }
}
