package com.tencent.belnonor.permission.rationale.authorized;

/**
 * 点击授权的监听
 */
public interface AuthorClickListener {

    /**
     * 选中某个权限卡片 触发授权
     *
     * @param permission
     */
    void onPermissionAuthorClick(String permission);

    /**
     * 启动自动授权功能
     */
    void onAuthorByHelperClick();
}
