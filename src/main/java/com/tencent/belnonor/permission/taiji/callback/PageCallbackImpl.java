package com.tencent.belnonor.permission.taiji.callback;

import com.tencent.belnonor.permission.taiji.PermissionAdapter;
import com.tencent.belnonor.permission.taiji.ui.GuideActivity;
import com.tencent.belnonor.permission.taiji.ui.GuideParam;
import com.tencent.belnonor.permission.taiji.ui.PageNextManager;
import com.tencent.belnonor.permission.taiji.ui.Style;

import java.util.ArrayList;

import pelmelix.common.module.pgsdk.ConfirmCallback;
import pelmelix.common.module.pgsdk.PageCallback;
import pelmelix.common.module.pgsdk.PageNextCallback;

/**
 * Each SDK page request becomes a GuideParam, and GuideActivity opens with it. The wait, autoNext
 * and confirmCallback arguments are not used.
 */
public class PageCallbackImpl implements PageCallback {
    @Override
    public void onShowText(int[] permissions, int wait, String text, boolean autoNext, PageNextCallback nextCallback, ConfirmCallback confirmCallback) {
        // The next-page callback is handed to PageNextManager before the activity is shown, so the
        // page can reach it.
        PageNextManager.setCallback(nextCallback);
        GuideParam param = new GuideParam.Builder(Style.TEXT)
                .guideStr(text)
                .build();
        GuideActivity.show(PermissionAdapter.getContext(), param);
    }

    @Override
    public void onShowImage(int[] permissions, int wait, ArrayList<String> txtList, ArrayList<String> imageList, boolean autoNext, PageNextCallback nextCallback, ConfirmCallback confirmCallback) {
        PageNextManager.setCallback(nextCallback);
        // The IMAGE style carries no permissions. Only IMAGE_TEXT and DORAEMON pass them on.
        GuideParam param = new GuideParam.Builder(Style.IMAGE)
                .guideImageList(imageList)
                .guideStrList(txtList)
                .build();
        GuideActivity.show(PermissionAdapter.getContext(), param);
    }

    @Override
    public void onShowImageText(int[] permissions, int wait, boolean animation, ArrayList<String> txtList, ArrayList<String> imageList, boolean autoNext, PageNextCallback nextCallback, ConfirmCallback confirmCallback) {
        PageNextManager.setCallback(nextCallback);
        GuideParam param = new GuideParam.Builder(Style.IMAGE_TEXT)
                .guideStrList(txtList)
                .guideImageList(imageList)
                .permissions(permissions)
                .build();
        GuideActivity.show(PermissionAdapter.getContext(), param);
    }

    @Override
    public void onShowDoraemon(int[] permissions, int wait, boolean staticMode, ArrayList<String> txtList, ArrayList<Integer> entityList, ArrayList<ArrayList<String>> filePathList, boolean autoNext, PageNextCallback nextCallback, ConfirmCallback confirmCallback) {
        PageNextManager.setCallback(nextCallback);
        // The three lists are passed unchanged. DoraemonStyleAdapter reads entry i of each list
        // for page i.
        GuideParam param = new GuideParam.Builder(Style.DORAEMON)
                .doraemonTextList(txtList)
                .doraemonTypeList(entityList)
                .doraemonResList(filePathList)
                .permissions(permissions)
                .build();
        GuideActivity.show(PermissionAdapter.getContext(), param);
    }

    @Override
    public void onShowAnimation(int[] permissions, int wait, int animType, boolean autoNext, PageNextCallback nextCallback, ConfirmCallback confirmCallback) {
        PageNextManager.setCallback(nextCallback);
        // Only the animation type is carried over.
        GuideParam param = new GuideParam.Builder(Style.ANIMATION)
                .animType(animType)
                .build();
        GuideActivity.show(PermissionAdapter.getContext(), param);
    }
}
