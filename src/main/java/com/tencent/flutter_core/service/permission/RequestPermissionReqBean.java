/*
 * Input for an interactive permission request: the title, the rationale text passed to the builder
 * as both tip variants, and the permission names.
 */
package com.tencent.flutter_core.service.permission;

import java.util.List;

public class RequestPermissionReqBean {
    public RequestPermissionReqBean(String title, String rationaleStr, List<String> permissions) {
        this.title = title;
        this.rationaleStr = rationaleStr;
        this.permissions = permissions;
    }

    String title;
    String rationaleStr;
    List<String> permissions;

    /**
     * Used for logging; prints all three fields, quoting the two strings.
     */
    @Override
    public String toString() {
        return "RequestPermissionReqBean{" +
                "title='" + title + '\'' +
                ", rationaleStr='" + rationaleStr + '\'' +
                ", permissions=" + permissions +
                '}';
    }
}
