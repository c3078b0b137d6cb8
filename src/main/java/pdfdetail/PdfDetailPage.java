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

import savepage.SavePage;

import java.io.File;

/**
 * A PDF made from a document: its name and size, opening it in a PDF reader and sharing it.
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
        addButton(root, "打开", v -> send(Intent.ACTION_VIEW));
        addButton(root, "分享", v -> send(Intent.ACTION_SEND));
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

    private void send(String action) {
        if (pdf == null) {
            return;
        }
        Uri uri = FileProvider.getUriForFile(activity, AUTHORITY, pdf);
        Intent intent = new Intent(action);
        if (Intent.ACTION_SEND.equals(action)) {
            intent.setType("application/pdf");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            intent.setDataAndType(uri, "application/pdf");
        }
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
