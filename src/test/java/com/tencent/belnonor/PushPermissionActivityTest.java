package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.tencent.belnonor.common.push.PushPermissionActivity;
import com.tencent.belnonor.file.checker.ArrangeCheckActivity;
import com.tencent.belnonor.file.ui.main.FileHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The push permission screen, opened from its manifest entry (nothing in the app opens it), goes
 * on to the file home page its extra names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class PushPermissionActivityTest {

    @Test
    public void filePushOpensTheNamedFileHomePage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AppHost host = new AppHost();
        try {
            Activity home = ContactCloudSyncTest.openHome(host);
            home.startActivity(new Intent(home, PushPermissionActivity.class)
                    .putExtra(PushPermissionActivity.JUMP_TO, PushPermissionActivity.JUMP_TO_LOCALFILESELECTED));
            host.run(2000);
            assertEquals(FileHomeActivity.class, host.top().getClass());
            assertEquals(FileHomeActivity.EXTRA_VALUE_LOCAL_FILE_SELECTED,
                    host.top().getIntent().getIntExtra(FileHomeActivity.EXTRA_TAB, -1));
            while (host.top() != home) {
                host.back(500);
            }
            // The file home page named for the arrangement check opens that check over it.
            home.startActivity(new Intent(home, PushPermissionActivity.class)
                    .putExtra(PushPermissionActivity.JUMP_TO, PushPermissionActivity.JUMP_TO_ARRANGE_CHECK));
            host.run(2000);
            assertEquals(ArrangeCheckActivity.class, host.top().getClass());
            assertTrue(host.isShowing(FileHomeActivity.class.getName()));
        } finally {
            host.close();
        }
    }
}
