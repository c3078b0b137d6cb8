package docdetail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.tencent.ep.dococr.api.config.IPageService;
import com.tencent.ep.dococr.api.lifecycle.ILifeCycle;

import document.ScanDocument;
import document.ScanPage;
import initializer.AppInitializer;
import savepage.SavePage;
import session.PageSession;
import storage.FileSaver;

import java.io.File;
import java.util.ArrayList;

/**
 * A saved document: its pages one under another, exporting it as a PDF, sharing its pages and
 * deleting it.
 */
public class DocDetailPage extends FrameLayout implements ILifeCycle {

    private static final String AUTHORITY = "com.tencent.belnonor.fileprovider";

    private final Activity activity;
    private final TextView titleText;
    private final LinearLayout pagesLayout;
    private ScanDocument document;

    public DocDetailPage(Activity activity) {
        super(activity);
        this.activity = activity;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        titleText = new TextView(activity);
        root.addView(titleText);
        ScrollView scroll = new ScrollView(activity);
        pagesLayout = new LinearLayout(activity);
        pagesLayout.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(pagesLayout);
        root.addView(scroll, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout bar = new LinearLayout(activity);
        addButton(bar, "导出PDF", v -> exportPdf());
        addButton(bar, "分享", v -> share());
        addButton(bar, "删除", v -> delete());
        root.addView(bar);
        addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void addButton(LinearLayout bar, String text, OnClickListener listener) {
        Button button = new Button(activity);
        button.setText(text);
        button.setOnClickListener(listener);
        bar.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    private void load() {
        String dir = activity.getIntent().getStringExtra(SavePage.EXTRA_DOC_DIR);
        document = dir == null ? PageSession.getInstance().getDocument() : FileSaver.loadDocument(dir);
        pagesLayout.removeAllViews();
        if (document == null) {
            titleText.setText("文档不存在");
            return;
        }
        PageSession.getInstance().setDocument(document);
        titleText.setText(document.name + "（" + document.pages.size() + "页）");
        for (ScanPage page : document.pages) {
            ImageView image = new ImageView(activity);
            image.setAdjustViewBounds(true);
            String thumbnail = FileSaver.getThumbnailPath(page);
            image.setImageBitmap(BitmapFactory.decodeFile(new File(thumbnail).isFile() ? thumbnail : page.imagePath));
            pagesLayout.addView(image);
        }
    }

    private void exportPdf() {
        if (document == null) {
            return;
        }
        File pdf = new File(document.dirPath, document.name + ".pdf");
        if (!FileSaver.writePdf(document, pdf)) {
            Toast.makeText(activity, "PDF生成失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(SavePage.EXTRA_PDF_PATH, pdf.getAbsolutePath());
        intent.putExtra(SavePage.EXTRA_DOC_DIR, document.dirPath);
        AppInitializer.getService().pageService.jumpPage(activity, IPageService.PageId.PDF_DETAIL, intent, -1);
    }

    private void share() {
        if (document == null || document.pages.isEmpty()) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (ScanPage page : document.pages) {
            uris.add(FileProvider.getUriForFile(activity, AUTHORITY, new File(page.imagePath)));
        }
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE);
        send.setType("image/jpeg");
        send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(send, "分享文档"));
    }

    private void delete() {
        if (document == null) {
            return;
        }
        FileSaver.deleteDocument(document);
        PageSession.getInstance().setDocument(null);
        activity.finish();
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
