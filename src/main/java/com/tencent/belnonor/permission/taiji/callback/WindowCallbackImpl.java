package com.tencent.belnonor.permission.taiji.callback;

import com.tencent.belnonor.permission.taiji.PermissionAdapter;
import com.tencent.belnonor.permission.taiji.ui.GuideParam;
import com.tencent.belnonor.permission.taiji.ui.Style;
import com.tencent.belnonor.permission.taiji.view.GuideWindow;

import java.util.ArrayList;

import pelmelix.common.module.pgsdk.ConfirmCallback;
import pelmelix.common.module.pgsdk.WindowCallback;

/**
 * Uses the same style mapping as PageCallbackImpl, but shows the single GuideWindow overlay
 * instead of an activity. No next-page callback is stored. Only startApp is forwarded; wait,
 * staticMode and confirmCallback are unused.
 */
public class WindowCallbackImpl implements WindowCallback{
	@Override
	public void onShowText(int[] permissions, int wait, boolean startApp, String text, ConfirmCallback confirmCallback) {
		GuideParam param = new GuideParam.Builder(Style.TEXT)
				.guideStr(text)
				.build();
		GuideWindow.getInstance().show(PermissionAdapter.getContext(), param, startApp);
	}

	@Override
	public void onShowImage(int[] permissions, int wait, boolean startApp, ArrayList<String> txtList, ArrayList<String> imageList, ConfirmCallback confirmCallback) {
		GuideParam param = new GuideParam.Builder(Style.IMAGE)
				.guideImageList(imageList)
				.guideStrList(txtList)
				.build();
		GuideWindow.getInstance().show(PermissionAdapter.getContext(), param, startApp);
	}

	@Override
	public void onShowImageText(int[] permissions, int wait, boolean startApp, boolean staticMode, ArrayList<String> txtList, ArrayList<String> imageList, ConfirmCallback confirmCallback) {
		GuideParam param = new GuideParam.Builder(Style.IMAGE_TEXT)
				.guideStrList(txtList)
				.guideImageList(imageList)
				.permissions(permissions)
				.build();
		GuideWindow.getInstance().show(PermissionAdapter.getContext(), param, startApp);
	}

	@Override
	public void onShowDoraemon(int[] permissions, int wait, boolean startApp, boolean staticMode, ArrayList<String> txtList, ArrayList<Integer> entityList, ArrayList<ArrayList<String>> filePathList, ConfirmCallback confirmCallback) {
		GuideParam param = new GuideParam.Builder(Style.DORAEMON)
				.doraemonTextList(txtList)
				.doraemonTypeList(entityList)
				.doraemonResList(filePathList)
				.permissions(permissions)
				.build();
		GuideWindow.getInstance().show(PermissionAdapter.getContext(), param, startApp);
	}

	@Override
	public void onShowAnimation(int[] permissions, int wait, boolean startApp, int animType, ConfirmCallback confirmCallback) {
		GuideParam param = new GuideParam.Builder(Style.ANIMATION)
				.animType(animType)
				.build();
		GuideWindow.getInstance().show(PermissionAdapter.getContext(),param, startApp);
	}

	@Override
	public void onDismissWindow() {
		// Removes the overlay opened by any of the onShow methods.
		GuideWindow.getInstance().dismiss(PermissionAdapter.getContext());
	}
}
