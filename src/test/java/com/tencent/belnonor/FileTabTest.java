package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.file.checker.ArrangeCheckActivity;
import com.tencent.belnonor.file.checker.ArrangeResultActivity;
import com.tencent.belnonor.file.ui.arrangement.ArrangementActivity;
import com.tencent.belnonor.file.ui.arrangement.ArrangementListActivity;
import com.tencent.belnonor.file.ui.fileconversion.fileintroducemainpage.FileConversionIntroduceActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import app.ui.util.MiuiJumpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The file tab of the home screen lists the local files by kind and, in its search page, as a list;
 * its arrangement entry checks the files and shows the result, and its tool entry opens the file
 * conversion page; its tools' 文件整理 lists the app folders the server's rules name, WeChat's files
 * under 微信.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class FileTabTest {

    @Test
    public void fileTabListsFilesChecksThemAndOpensConversion() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (String name : new String[]{"report.pdf", "notes.docx"}) {
            File file = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[2048]);
            }
        }
        AppHost host = new AppHost();
        try {
            Activity home = openHome(host);
            clickText(home, "文件管理");
            host.run(3000);
            // The files are scanned on their own threads in real time.
            for (int i = 0; i < 100 && !host.texts().containsAll(Arrays.asList("PDF·1", "Word·1")); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("PDF·1", "Word·1")));
            host.click(R.id.search_icon, 2000);
            for (int i = 0; i < 100 && !host.texts().contains("共2个文件"); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertTrue(host.texts().toString(), host.texts().contains("共2个文件"));
            host.back(500);
            host.click(R.id.type_one_entry, 1000);
            assertTrue(host.history.toString(), host.history.contains(ArrangeCheckActivity.class.getName()));
            // The check's scans run on their own threads in real time.
            for (int i = 0; i < 200 && host.top().getClass() != ArrangeResultActivity.class; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(ArrangeResultActivity.class, host.top().getClass());
            while (host.top() != home) {
                host.back(500);
            }
            host.click(R.id.type_entry, 2000);
            assertEquals(FileConversionIntroduceActivity.class, host.top().getClass());
        } finally {
            host.close();
        }
    }

    @Test
    public void wechatFilesAreArrangedInWechatsFolder() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = new File(Environment.getExternalStorageDirectory(), "tencent/MicroMsg/Download/plan.docx");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        AppHost host = new AppHost();
        try {
            // The server's store holds WeChat's folder rule.
            File rules = new File(host.server.getDataDir(), "store/app_dir_rules.json");
            rules.getParentFile().mkdirs();
            Files.write(rules.toPath(), "[{\"appName\":\"微信\",\"keyword\":\"MicroMsg\"}]".getBytes(StandardCharsets.UTF_8));
            Activity home = openHome(host);
            clickText(home, "文件管理");
            host.run(3000);
            host.click(R.id.type_four_entry, 2000);
            // 文件整理 lists the app folders the scan's check answered, once it has answered.
            for (int i = 0; i < 100 && !host.texts().contains("微信"); i++) {
                if (host.top().getClass() == ArrangementListActivity.class) {
                    host.back(500);
                }
                Thread.sleep(100);
                clickText(host.top(), "文件整理");
                host.run(500);
            }
            assertEquals(ArrangementListActivity.class, host.top().getClass());
            assertTrue(host.texts().toString(), host.texts().contains("微信"));
            clickText(host.top(), "微信");
            host.run(2000);
            assertEquals(ArrangementActivity.class, host.top().getClass());
            assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("备份到\"微信\"文件夹", "plan.docx")));
        } finally {
            host.close();
        }
    }

    private static Activity openHome(AppHost host) {
        host.start(5000);
        if (host.top() instanceof PrivacyDialogActivity) {
            host.click(R.id.privacy_confirm, 3000);
        }
        if (host.top().getClass() != MiuiJumpUtil.getHomeActivityClass()) {
            host.back(1000);
        }
        assertEquals(MiuiJumpUtil.getHomeActivityClass(), host.top().getClass());
        return host.top();
    }

    private static void clickText(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        assertNotNull("no entry " + text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        AppHost.tap(view);
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
