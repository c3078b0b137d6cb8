/*
 * Builds an implicit intent naming a permission-manager action with the default category;
 * PermissionIntents uses it when the manufacturer is oppo.
 */
package app.permission;

import android.content.Intent;

/**
 * OPPO 机型
 */
class OppoPermissionIntent {
    public Intent getIntent() {
        Intent intent = new Intent();
        intent.setAction("com.oppo.safe.permission.PermissionManagerActivity");
        intent.addCategory("android.intent.category.DEFAULT");
        return intent;
    }
}
