/*
 * Shows a permission guide page built from a GuideParam. show packs every GuideParam field into
 * Intent extras under the keys below, and onCreate unpacks them through initParam, which rebuilds
 * and revalidates the parameter with GuideParam.Builder. The view for the chosen style comes from
 * GuideViewFactory and is added to the layout's content area. Pressing the confirm button either
 * opens GuideView with the DORAEMON resource lists or runs the callback held by PageNextManager,
 * and then closes this page; going back clears that callback instead.
 */
package com.tencent.belnonor.permission.taiji.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.belnonor.permission.R;

import java.util.ArrayList;

public class GuideActivity extends AppCompatActivity {

    /**
     * Extra keys shared by show and initParam; a key changed in only one place makes the matching
     * field arrive as null or as its default.
     */
    private static final String KEY_ANIM_TYPE = "animType";
    private static final String KEY_STYLE = "style";
    private static final String KEY_GUIDE_STR = "guideStr";
    private static final String KEY_GUIDE_STR_LIST = "guideStrList";
    private static final String KEY_GUIDE_IMAGE_LIST = "guideImageList";
    private static final String KEY_GUIDE_DORAEMON_TPYE_LIST = "doraemonTypeList";
    private static final String KEY_GUIDE_DORAEMON_TEXT_LIST = "doraemonTextList";
    private static final String KEY_GUIDE_DORAEMON_RES_LIST = "doraemonResList";
    private static final String KEY_PERMISSIONS = "permissions";

    public static void show(Context context,GuideParam param) {
        Intent intent = new Intent(context, GuideActivity.class);
        intent.putExtra(KEY_STYLE, param.style);
        intent.putExtra(KEY_GUIDE_STR, param.guideStr);
        // The lists are cast to ArrayList, so each list in param must be an ArrayList or null,
        // otherwise this throws ClassCastException.
        intent.putStringArrayListExtra(KEY_GUIDE_STR_LIST, (ArrayList<String>) param.guideStrList);
        intent.putStringArrayListExtra(KEY_GUIDE_IMAGE_LIST, (ArrayList<String>) param.guideImageList);
        intent.putExtra(KEY_GUIDE_DORAEMON_TEXT_LIST, (ArrayList<String>) param.doraemonTextList);
        intent.putExtra(KEY_GUIDE_DORAEMON_TPYE_LIST, (ArrayList<Integer>) param.doraemonTypeList);
        // The nested resource list travels as a Serializable extra and permissions as an int[]
        // extra; style, an enum, also travels as Serializable.
        intent.putExtra(KEY_GUIDE_DORAEMON_RES_LIST, param.doraemonResList);
        intent.putExtra(KEY_PERMISSIONS, param.permissions);
        intent.putExtra(KEY_ANIM_TYPE, param.animType);
        // NEW_TASK is required when the context is not an Activity, such as a service or the
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        mTitle = (TextView) findViewById(R.id.permissiontv);
        // build runs the style check, so onCreate throws IllegalArgumentException when the extras
        // do not meet the style's rules and the page never shows with incomplete data.
        final GuideParam param = initParam();
        View guideView = GuideViewFactory.build(this, param);
        ViewGroup layoutContent = (ViewGroup) findViewById(R.id.layout_content);
        layoutContent.addView(guideView);
        View iKnowView = findViewById(R.id.btn_i_know);
        iKnowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For DORAEMON with at least one resource list, GuideView takes over and runs the
                // PageNextManager callback itself on its first resume, so the callback runs here
                // only in the other case.
                if (param != null && param.style == Style.DORAEMON && param.doraemonResList != null && param.doraemonResList.size() > 0) {
                    GuideView.show(GuideActivity.this, param.doraemonResList);
                } else if (PageNextManager.getPageNextCallback() != null) {
                    PageNextManager.getPageNextCallback().onCallback();
                }
                // The guide closes after either branch, including when no callback is registered.
                finish();
            }
        });
        // The title reflects only the first permission code; codes without a case below leave the
        // layout's own title text in place.
        if(param.permissions != null&&param.permissions.length>0){
            switch (param.permissions[0]){

                case 14:
                    mTitle.setText(getString(R.string.permission_detail, "读取短信权限"));
                    break;
                case 15:
                    mTitle.setText(getString(R.string.permission_detail, "修改短信权限"));
                    break;
                case 11:
                    mTitle.setText(getString(R.string.permission_detail, "读取通话记录权限"));
                    break;
                case 12:
                    mTitle.setText(getString(R.string.permission_detail, "修改通话记录权限"));
                    break;
                case 13:
                    mTitle.setText(getString(R.string.permission_detail, "删除通话记录权限"));
                    break;
                case 21:
                    mTitle.setText(getString(R.string.permission_detail, "读取联系人权限"));
                    break;
                case 22:
                    mTitle.setText(getString(R.string.permission_detail, "修改联系人权限"));
                    break;
                case 23:
                    mTitle.setText(getString(R.string.permission_detail, "删除联系人权限"));
                    break;
                case 4:
                    mTitle.setText(getString(R.string.permission_detail, "自启权限"));
                    break;
                case 3:
                    mTitle.setText(getString(R.string.permission_detail, "存活权限"));
                    break;
                case 1:
                    mTitle.setText(getString(R.string.permission_detail, "读取本机信息权限"));
                    break;
                case 2:
                    mTitle.setText(getString(R.string.permission_detail, "读写手机存储权限"));
                    break;
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clearing the shared callback means no later page runs it after the user has backed out.
        PageNextManager.setPageNextCallback(null);
    }

    private GuideParam initParam() {
        Intent intent = getIntent();
        // style comes back as a Serializable; a missing extra gives null, which check rejects with
        // "forget to set style?".
        Style style = (Style) intent.getSerializableExtra(KEY_STYLE);
        String guideStr = intent.getStringExtra(KEY_GUIDE_STR);
        ArrayList<String> guideStrList = intent.getStringArrayListExtra(KEY_GUIDE_STR_LIST);
        ArrayList<String> guideImageList = intent.getStringArrayListExtra(KEY_GUIDE_IMAGE_LIST);
        ArrayList<String> doraemonTextList = (ArrayList<String>) intent.getSerializableExtra(KEY_GUIDE_DORAEMON_TEXT_LIST);
        ArrayList<Integer> doraemonTypeList = (ArrayList<Integer>) intent.getSerializableExtra(KEY_GUIDE_DORAEMON_TPYE_LIST);
        ArrayList<ArrayList<String>> doraemonResList = (ArrayList<ArrayList<String>>) intent.getSerializableExtra(KEY_GUIDE_DORAEMON_RES_LIST);

        int[] permissions = intent.getIntArrayExtra(KEY_PERMISSIONS);
        // -1 when the extra is absent matches the Builder's unset value, so ANIMATION style
        // without animType fails check.
        int animType = intent.getIntExtra(KEY_ANIM_TYPE, -1);

        return new GuideParam.Builder(style)
                .animType(animType)
                .guideStr(guideStr)
                .guideStrList(guideStrList)
                .guideImageList(guideImageList)
                .permissions(permissions)
                .doraemonTextList(doraemonTextList)
                .doraemonTypeList(doraemonTypeList)
                .doraemonResList(doraemonResList)
                .build();
    }

}
