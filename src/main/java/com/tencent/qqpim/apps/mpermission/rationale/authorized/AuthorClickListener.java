package com.tencent.qqpim.apps.mpermission.rationale.authorized;

/**
 * <p>Description: 权限申请页面点击事件回调
 */
public interface AuthorClickListener {

    /**
     * 点击某个权限授权按钮
     *
     * @param permission 被点击权限
     */
    void onPermissionAuthorClick(String permission);

    /**
     * 请求助手 代为授权
     */
    void onAuthorByHelperClick();

}
