package pdfdetail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.tencent.ep.dococr.api.lifecycle.ILifeCycle;
import com.tencent.ep.dococr.impl.view.dialog.ShareDialog;

import savepage.SavePage;

import java.io.File;

/**
 * A PDF made from a document: its name and size, opening it in a PDF reader and sharing it to a
 * chat app.
 */
public class PdfDetailPage extends FrameLayout implements ILifeCycle {

    private static final String AUTHORITY = "com.tencent.belnonor.fileprovider";

    private final Activity activity;
    private final TextView infoText;
    private File pdf;

    public PdfDetailPage(Activity activity) {
        super(activity);
        this.activity = activity;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        infoText = new TextView(activity);
        root.addView(infoText);
        addButton(root, "打开", v -> open());
        addButton(root, "分享", v -> share());
        addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void addButton(LinearLayout root, String text, OnClickListener listener) {
        Button button = new Button(activity);
        button.setText(text);
        button.setOnClickListener(listener);
        root.addView(button);
    }

    private void load() {
        String path = activity.getIntent().getStringExtra(SavePage.EXTRA_PDF_PATH);
        pdf = path == null ? null : new File(path);
        if (pdf == null || !pdf.isFile()) {
            infoText.setText("PDF文件不存在");
            pdf = null;
            return;
        }
        infoText.setText(pdf.getName() + "  " + Formatter.formatFileSize(activity, pdf.length()));
    }

    /** The share dialog for a file: to WeChat or QQ (each only when installed). */
    private void share() {
        if (pdf == null) {
            return;
        }
        final ShareDialog dialog = new ShareDialog(activity);
        dialog.setType(ShareDialog.ShareType.PDF);
        dialog.setShareToWechatListener(v -> {
            dialog.dismiss();
            sendTo("com.tencent.mm");
        });
        dialog.setShareToQQListener(v -> {
            dialog.dismiss();
            sendTo("com.tencent.mobileqq");
        });
        dialog.show();
    }

    private void sendTo(String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, AUTHORITY, pdf));
        intent.setPackage(packageName);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    private void open() {
        if (pdf == null) {
            return;
        }
        Uri uri = FileProvider.getUriForFile(activity, AUTHORITY, pdf);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, pdf.getName()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        load();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onNewIntent(Intent intent) {
        activity.setIntent(intent);
        load();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
