/*
 * Permission guide page. A static launcher packs a GuideParam into intent extras, and onCreate
 * rebuilds the same param from them, adds the guide body built by GuideViewFactory, and sets the
 * title from the first permission code. The confirm button opens the animated GuideView when the
 * style is DORAEMON and animation resources exist; otherwise it fires the pending callback held by
 * PageNextManager. In both cases it then closes this page. Going back instead clears that
 * callback, so the next step is not triggered.
 */
package com.tencent.belnonor.permission.ui;

import com.tencent.belnonor.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import com.tencent.belnonor.permission.taiji.ui.GuideParam;
import com.tencent.belnonor.permission.taiji.ui.GuideViewFactory;
import com.tencent.belnonor.permission.taiji.ui.PageNextManager;
import com.tencent.belnonor.permission.taiji.ui.Style;

import pelmelix.common.module.pgsdk.PageNextCallback;

public class GuideActivity extends AppCompatActivity {

    private TextView titleView;

    /**
     * Each extra key here must match the one read back in readGuideInfoFromIntent. The list fields
     * are cast to ArrayList to fit the intent API, so a List of another type would throw
     * ClassCastException here. NEW_TASK lets the call start from a non-activity context.
     */
    public static void show(Context ctx, GuideParam dialog) {
        Intent intent = new Intent(ctx, GuideActivity.class);
        intent.putExtra("style", dialog.style);
        intent.putExtra("guideStr", dialog.guideStr);
        intent.putStringArrayListExtra("guideStrList", (ArrayList) dialog.guideStrList);
        intent.putStringArrayListExtra("guideImageList", (ArrayList) dialog.guideImageList);
        intent.putExtra("doraemonTextList", (ArrayList) dialog.doraemonTextList);
        intent.putExtra("doraemonTypeList", (ArrayList) dialog.doraemonTypeList);
        intent.putExtra("doraemonResList", dialog.doraemonResList);
        intent.putExtra("permissions", dialog.permissions);
        intent.putExtra("animType", dialog.animType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        titleView = (TextView) findViewById(R.id.guide_title);
        // The param is rebuilt from intent extras and held final so the click listener below can
        // read it.
        final GuideParam dialog = readGuideInfoFromIntent();
        View guideView = GuideViewFactory.build(this, dialog);
        ((ViewGroup) findViewById(R.id.guide_container)).addView(guideView);
        findViewById(R.id.guide_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The animated route needs the DORAEMON style and at least one animation resource
                // list. It hands the lists to GuideView, which fires the pending callback itself
                // when it is first resumed.
                if (dialog != null && dialog.style == Style.DORAEMON && dialog.doraemonResList != null && dialog.doraemonResList.size() > 0) {
                    GuideView.show(GuideActivity.this, dialog.doraemonResList);
                } else {
                    if (PageNextManager.getPageNextCallback() != null) {
                        PageNextManager.getPageNextCallback().onCallback();
                    }
                }
                // The page finishes on either route, so confirm always leaves this page.
                GuideActivity.this.finish();
            }
        });
        // Only the first code picks the title, and codes not listed leave the title text
        // unchanged. The listed codes cover device info, storage, keep-alive and auto-start (1-4),
        // call log and SMS (11-15), and contacts (21-23).
        if (dialog.permissions != null && dialog.permissions.length > 0) {
            switch (dialog.permissions[0]) {
                case 1:
                    titleView.setText(getString(R.string.permission_guide_title, "读取本机信息权限"));
                    break;
                case 2:
                    titleView.setText(getString(R.string.permission_guide_title, "读写手机存储权限"));
                    break;
                case 3:
                    titleView.setText(getString(R.string.permission_guide_title, "存活权限"));
                    break;
                case 4:
                    titleView.setText(getString(R.string.permission_guide_title, "自启权限"));
                    break;
                case 11:
                    titleView.setText(getString(R.string.permission_guide_title, "读取通话记录权限"));
                    break;
                case 12:
                    titleView.setText(getString(R.string.permission_guide_title, "修改通话记录权限"));
                    break;
                case 13:
                    titleView.setText(getString(R.string.permission_guide_title, "删除通话记录权限"));
                    break;
                case 14:
                    titleView.setText(getString(R.string.permission_guide_title, "读取短信权限"));
                    break;
                case 15:
                    titleView.setText(getString(R.string.permission_guide_title, "修改短信权限"));
                    break;
                case 21:
                    titleView.setText(getString(R.string.permission_guide_title, "读取联系人权限"));
                    break;
                case 22:
                    titleView.setText(getString(R.string.permission_guide_title, "修改联系人权限"));
                    break;
                case 23:
                    titleView.setText(getString(R.string.permission_guide_title, "删除联系人权限"));
                    break;
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clearing after the default back handling drops the pending next-step callback, so
        // leaving with back does not continue the flow.
        PageNextManager.setPageNextCallback((PageNextCallback) null);
    }

    /**
     * Mirrors the keys and types written by show. Lists written as serializable extras are read
     * back with getSerializableExtra, and string lists with getStringArrayListExtra. A missing
     * animType becomes -1.
     */
    private GuideParam readGuideInfoFromIntent() {
        Intent intent = getIntent();
        Style type = (Style) intent.getSerializableExtra("style");
        String guideStr = intent.getStringExtra("guideStr");
        ArrayList<String> guideStrList = intent.getStringArrayListExtra("guideStrList");
        ArrayList<String> guideImageIdList = intent.getStringArrayListExtra("guideImageList");
        ArrayList<String> doraemonTextList = (ArrayList) intent.getSerializableExtra("doraemonTextList");
        ArrayList<Integer> doraemonTypeList = (ArrayList) intent.getSerializableExtra("doraemonTypeList");
        ArrayList<ArrayList<String>> doraemonResList = (ArrayList) intent.getSerializableExtra("doraemonResList");
        int[] permissions = intent.getIntArrayExtra("permissions");
        int animType = intent.getIntExtra("animType", -1);
        GuideParam dialog = new GuideParam.Builder(type)
                .animType(animType)
                .guideStr(guideStr)
                .guideStrList((List) guideStrList)
                .guideImageList((List) guideImageIdList)
                .permissions(permissions)
                .doraemonTextList(doraemonTextList)
                .doraemonTypeList(doraemonTypeList)
                .doraemonResList(doraemonResList)
                .build();
        return dialog;
    }
}
