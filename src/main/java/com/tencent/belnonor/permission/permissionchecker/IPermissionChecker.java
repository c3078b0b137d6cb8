/*
 * Contract for every checker: returns true when all given permissions are judged granted, in
 * varargs and list forms.
 */
package com.tencent.belnonor.permission.permissionchecker;

import android.content.Context;

import java.util.List;

@SuppressWarnings("unused")
public interface IPermissionChecker {

    boolean hasPermission(Context contextIn, String... permissionsIn);

    boolean hasPermission(Context contextIn, List<String> permissionsIn);
}
