/*
 * Route-name constants: the first group names Flutter pages, the rest name native pages, a common
 * web view and file-management screens. Most values take a module/page form such as
 * shareSpace/detail. Changing a value changes the route string sent by every user of that
 * constant.
 */
package com.tencent.flutter_core.router;

public class RouterConfig {

    /**
     * flutter 页面路由
     */
    public static final String FLUTTER_PAGE_MOBILE_NEWS_DETAIL = "mobileNews/detail";

    public static final String FLUTTER_PAGE_MAIN_MOBILE_NEWS = "mobileNews/main";

    /**
     * The shareSpace routes cover create, detail, member management, home, search and folder
     * detail.
     */
    public static final String FLUTTER_PAGE_SHARE_SPACE_CREATE = "shareSpace/create";

    public static final String FLUTTER_PAGE_SHARE_SPACE_DETAIL = "shareSpace/detail";

    public static final String FLUTTER_PAGE_SHARE_SPACE_MEMBER_MANAGE = "shareSpace/memberManage";

    public static final String FLUTTER_PAGE_SHARE_SPACE_HOME = "shareSpace/home";

    public static final String FLUTTER_PAGE_SHARE_SPACE_SEARCH = "shareSpace/search";

    public static final String FLUTTER_PAGE_SHARE_SPACE_FOLDER_DETAIL = "shareSpace/folderDetail";

    /**
     * The contact share page has its own contactShare prefix, separate from the contactCollect
     * routes below.
     */
    public static final String FLUTTER_PAGE_SHARE_CONTACT_PAGE = "contactShare/contactSharePage";

    /**
     * All contactCollect routes share one prefix; cu, ownerInfoCU and cuResult are the page names
     * as they stand.
     */
    public static final String FLUTTER_PAGE_CONTACT_COLLECT_SEARCH_PAGE = "contactCollect/search";

    public static final String FLUTTER_PAGE_CONTACT_COLLECT_CU_PAGE = "contactCollect/cu";

    public static final String FLUTTER_PAGE_CONTACT_COLLECT_HOME_PAGE = "contactCollect/home";

    public static final String FLUTTER_PAGE_CONTACT_COLLECT_OWNER_INFO_CU_PAGE = "contactCollect/ownerInfoCU";

    public static final String FLUTTER_PAGE_CONTACT_COLLECT_DETAIL_PAGE = "contactCollect/detail";

    public static final String FLUTTER_PAGE_CONTACT_COLLECT_CU_RESULT_PAGE = "contactCollect/cuResult";

    public static final String FLUTTER_PAGE_CONTACT_COLLECT_CONTACT_LIST_SELECT_PAGE = "contactCollect/contactListSelect";

    public static final String FLUTTER_PAGE_CONTACT_COLLECT_TEMPLATE_SELECT_PAGE = "contactCollect/templateSelect";

    public static final String FLUTTER_PAGE_CONTACT_COLLECT_EXPORT_RESULT_SELECT_PAGE = "contactCollect/exportContactResult";

    /**
     * native 页面路由
     */
    public static final String LOCAL_PAGE_WECHAT_APP = "common/wechatApp";

    /**
     * The two contact routes sit under common/ like the WeChat app and VIP routes.
     */
    public static final String LOCAL_CONTACT_MERGE = "common/mergeContact";
    public static final String LOCAL_CONTACT_PREVIEW = "common/localContactPreview";

    public static final String LOCAL_VIP_PAGE = "common/vipPage";

    /**
     * These two values have no module prefix, unlike the other routes here.
     */
    public static final String LOCAL_PAGE_MOBILE_MANAGER_MOBILE = "mobileNewsSkill";
    public static final String LOCAL_PAGE_MOBILE_LOCAL_WEBVIEW = "mobileNewsDetail";

    /**
     * common
     */
    public static final String LOCAL_COMMON_WWB_VIEW = "common/webView";
    /**
     * 文件传输复用  文件管理
     */
    public static final String LOCAL_PHOTOS_SELECT_PAGE = "fileManage/localPhotosSelectPage";
    /**
     * The fileManage routes share one prefix for photo selection, download-and-share, file detail,
     * cloud and local selection, transfer and login.
     */
    public static final String LOCAL_DOWNLOAD_PAGE_BEFORE_SHARE = "fileManage/downloadAndSharePage";
    public static final String LOCAL_PAGE_FILE_DETAIL = "fileManage/fileDetail";
    public static final String LOCAL_PAGE_FILE_SELECTED_CLOUD = "fileManage/selectCloud";
    public static final String LOCAL_PAGE_FILE_SELECTED_LOCAL = "fileManage/selectLocal";
    public static final String LOCAL_PAGE_FILE_TRANSDER_PAGE = "fileManage/transferPage";
    public static final String LOCAL_PAGE_LOGIN_PAGE = "fileManage/loginPage";
}
