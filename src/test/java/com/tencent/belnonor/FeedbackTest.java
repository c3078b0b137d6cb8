package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.tencent.belnonor.ui.FeedbackActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import account.AccountInfo2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's feedback page (opened by the transfer module's help and feedback, the contact change
 * page and the link feedback_simplechinese; the settings row opens the feedback web page), on the
 * local replacement of the app's server: a signed-in user's post is kept by the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class FeedbackTest {

    @Test
    public void postIsKeptByTheServer() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a6");
        AppHost host = new AppHost();
        try {
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138032");
            host.link("activityname=feedback_simplechinese", 1000);
            Activity page = host.top();
            assertEquals(FeedbackActivity.class, page.getClass());
            ((EditText) page.findViewById(R.id.feedback_title)).setText("同步变慢");
            ((EditText) page.findViewById(R.id.feedback_content)).setText("联系人同步要一分钟");
            host.click(R.id.feedback_upload, 500);
            for (int i = 0; i < 100 && !page.isFinishing(); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(page.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
            assertFalse(host.isShowing(FeedbackActivity.class.getName()));
            String kept = new String(Files.readAllBytes(new File(host.server.getDataDir(), "feedback/posts.txt").toPath()), StandardCharsets.UTF_8);
            JSONObject post = new JSONObject(kept.trim());
            assertEquals("+8613800138032", post.getString("account"));
            assertEquals("同步变慢", post.getString("title"));
            assertTrue(post.getString("description").equals("联系人同步要一分钟"));
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }
}
