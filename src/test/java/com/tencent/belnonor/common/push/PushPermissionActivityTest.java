package com.tencent.belnonor.common.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.tencent.belnonor.file.ui.main.FileHomeActivity;

import app.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The push permission screen, opened from its manifest entry (nothing in the app opens it), goes
 * on to the file home page its extra names.
 */
@RunWith(RobolectricTestRunner.class)
public class PushPermissionActivityTest {

    @Test
    public void filePushOpensTheNamedFileHomePage() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        for (int[] jump : new int[][]{
                {PushPermissionActivity.JUMP_TO_LOCALFILESELECTED, FileHomeActivity.EXTRA_VALUE_LOCAL_FILE_SELECTED},
                {PushPermissionActivity.JUMP_TO_ARRANGE_CHECK, FileHomeActivity.EXTRA_VALUE_ARRANGE_CHECK}}) {
            Intent push = new Intent(app, PushPermissionActivity.class).putExtra(PushPermissionActivity.JUMP_TO, jump[0]);
            PushPermissionActivity activity = Robolectric.buildActivity(PushPermissionActivity.class, push).create().get();

            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(FileHomeActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(jump[1], next.getIntExtra(FileHomeActivity.EXTRA_TAB, -1));
            assertTrue(activity.isFinishing());
        }
    }
}
