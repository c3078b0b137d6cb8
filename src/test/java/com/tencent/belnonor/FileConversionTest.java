package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.belnonor.file.ui.fileconversion.fileintroducemainpage.FileConversionIntroduceActivity;
import com.tencent.belnonor.file.ui.fileconversion.fileselect.FileConversionFileSelectActivity;
import com.tencent.belnonor.file.ui.fileconversion.vipdialog.FileConversionLimitVipDialog;
import com.tencent.qqpim.file.ui.fileconversion.VipStatusChecker;
import com.tencent.vipcenter.VIPCenterActivity;

import account.AccountInfo2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The file conversions of the all-tools page: each opens the introduction of its own kind; starting
 * one asks a logged-in user who is no member to become one. The pages are drawn as the phone shows
 * them (pictures in target/conversion/, with native graphics).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class FileConversionTest {

    @Test
    public void eachConversionOpensItsIntroduction() throws Exception {
        String[][] labelsAndTitles = {{"PDF转Word", "PDF转换成Word文档"}, {"PDF转Excel", "PDF转换成Excel"},
                {"PDF转PPT", "PDF转换成PPT文档"}, {"PDF转图片", "PDF转换成图片"}, {"Word转PDF", "Word转换成PDF"},
                {"PPT转PDF", "PPT转换成PDF"}, {"Excel转PDF", "Excel转换成PDF"}};
        AppHost host = new AppHost();
        try {
            Activity tools = openTools(host, null);
            for (String[] labelAndTitle : labelsAndTitles) {
                assertTrue(labelAndTitle[0], clickText(tools.getWindow().getDecorView(), labelAndTitle[0]));
                host.run(2000);
                assertEquals(FileConversionIntroduceActivity.class, host.top().getClass());
                assertTrue(labelAndTitle[0] + ": " + host.texts(), host.texts().contains(labelAndTitle[1]));
                host.back(500);
            }
        } finally {
            host.close();
        }
    }

    /**
     * A conversion is a member's service: a logged-in user who is no member is offered membership,
     * and taking the offer opens the membership page.
     */
    @Test
    public void conversionOffersMembershipFirst() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost host = new AppHost();
        try {
            Activity tools = openTools(host, "13800138061");
            assertTrue(clickText(tools.getWindow().getDecorView(), "PDF转Word"));
            host.run(2000);
            host.click(com.tencent.belnonor.file.R.id.actionButton, 2000);
            assertEquals(FileConversionIntroduceActivity.class, host.top().getClass());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(FileConversionLimitVipDialog.class, dialog.getClass());
            assertTrue(dialog.isShowing());
            host.screenshot(new File("target/conversion/introduction.png"));
            picture(dialog, new File("target/conversion/vip-offer.png"));
            assertTrue(clickText(dialog.getWindow().getDecorView(), "开通会员"));
            host.run(2000);
            assertFalse(dialog.isShowing());
            assertEquals(VIPCenterActivity.class, host.top().getClass());
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /** A user who holds a conversion coupon uses it from the offer and goes on to pick the file. */
    @Test
    public void couponFromOfferOpensFileSelection() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost host = new AppHost();
        File coupons = new File(host.server.getDataDir(), "store/coupons.json");
        try {
            Activity tools = openTools(host, "13800138064");
            coupons.getParentFile().mkdirs();
            Files.write(coupons.toPath(), ("[{\"account\":\"" + AccountInfo2.getInstance().getAccount()
                    + "\",\"couponKind\":120001,\"scope\":2,\"expireTime\":3}]").getBytes(StandardCharsets.UTF_8));
            assertTrue(clickText(tools.getWindow().getDecorView(), "PDF转Word"));
            ContactTools.waitUntil(host, VipStatusChecker::isVip);
            host.click(com.tencent.belnonor.file.R.id.actionButton, 2000);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(FileConversionLimitVipDialog.class, dialog.getClass());
            AppHost.tap(dialog.findViewById(com.tencent.belnonor.file.R.id.rlUseCoupon));
            host.run(2000);
            assertEquals(FileConversionFileSelectActivity.class, host.top().getClass());
        } finally {
            coupons.delete();
            VipStatusChecker.refreshVipStatus();
            ContactTools.waitUntil(host, () -> !VipStatusChecker.isVip());
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /** The all-tools page, after signing in on the login screen when a number is given. */
    private static Activity openTools(AppHost host, String number) throws InterruptedException {
        Activity home = ContactCloudSyncTest.openHome(host);
        if (number != null) {
            ContactCloudSyncTest.logIn(host, home, number);
        }
        ContactTools.openAllTools(host, 3000);
        return host.top();
    }

    /** Draws the dialog's window into a PNG file, as the phone shows it over the page. */
    private static void picture(Dialog dialog, File file) throws Exception {
        View window = dialog.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static boolean clickText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            while (!view.hasOnClickListeners()) {
                view = (View) view.getParent();
            }
            return AppHost.tap(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
