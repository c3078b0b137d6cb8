package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.answerassistant.AnswerAssistantActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import account.AccountInfo2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The call-answer assistant from the all-tools page, signed in with a phone number: with no number
 * bound the page offers to open the assistant; opening it binds the account's number on the server,
 * which shows with the free answered calls left (one call already answered for it), and the page
 * opened again finds the server holding that choice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class AnswerAssistantTest {

    @Test
    public void openingTheAssistantBindsTheAccountsNumber() throws Exception {
        ContactCloudSyncTest.phone("3c4d5e6f708192a3");
        AppHost host = new AppHost();
        try {
            // A call the assistant answered for the number, as the server keeps it.
            File store = new File(host.server.getDataDir(), "store");
            store.mkdirs();
            Files.write(new File(store, "answered.json").toPath(),
                    "[{\"number\":\"13800138071\",\"caller\":\"13900000001\",\"time\":1700000000}]".getBytes(StandardCharsets.UTF_8));
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138071");
            ContactTools.openAllTools(host, 3000);
            ContactTools.clickText(host, host.top().getWindow().getDecorView(), "接听助手");
            host.run(2000);
            assertEquals(AnswerAssistantActivity.class, host.top().getClass());
            assertTrue(host.texts().toString(), host.texts().contains("开启接听助手后，来电信息将自动同步备份"));
            host.click(R.id.answer_assistant_open, 1000);
            List<String> bound = List.of("+8613800138071\n剩余9次免费使用");
            ContactTools.waitUntil(host, () -> host.texts().containsAll(bound));
            assertTrue(host.texts().toString(), host.texts().containsAll(bound));
            assertTrue(host.texts().toString(), !host.texts().contains("开启接听助手"));
            host.back(1000);
            ContactTools.clickText(host, host.top().getWindow().getDecorView(), "接听助手");
            host.run(2000);
            ContactTools.waitUntil(host, () -> host.texts().containsAll(bound));
            assertTrue(host.texts().toString(), host.texts().containsAll(bound));
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }
}
