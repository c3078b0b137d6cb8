package savepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.ep.dococr.api.config.IPageService;
import com.tencent.ep.dococr.api.lifecycle.ILifeCycle;
import com.tencent.ep.dococr.impl.scan.ScanPhotosModel;

import document.ScanDocument;
import document.ScanPage;
import initializer.AppInitializer;
import session.PageSession;
import storage.FileSaver;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The save page of a scan: the document's name, then saving it as a document of the app (its
 * pages in its own folder), as a PDF, or into the phone's pictures.
 */
public class SavePage extends FrameLayout implements ILifeCycle {

    public static final String EXTRA_DOC_DIR = "DOC_DIR";
    public static final String EXTRA_PDF_PATH = "PDF_PATH";
    public static final String GALLERY_FOLDER = "扫描文档";

    private final Activity activity;
    private final EditText nameEdit;
    private final TextView countText;

    public SavePage(Activity activity) {
        super(activity);
        this.activity = activity;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        countText = new TextView(activity);
        root.addView(countText);
        nameEdit = new EditText(activity);
        nameEdit.setSingleLine(true);
        root.addView(nameEdit);
        addButton(root, "保存", v -> save(0));
        addButton(root, "保存为PDF", v -> save(1));
        addButton(root, "保存到相册", v -> save(2));
        addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void addButton(LinearLayout root, String text, OnClickListener listener) {
        Button button = new Button(activity);
        button.setText(text);
        button.setOnClickListener(listener);
        root.addView(button);
    }

    /** 0: as a document, 1: and as a PDF, 2: and into the pictures. */
    private void save(int how) {
        ScanPhotosModel model = PageSession.getInstance().getPhotosModel();
        if (model.getPhotos().isEmpty()) {
            Toast.makeText(activity, "没有可保存的页面", Toast.LENGTH_SHORT).show();
            return;
        }
        String name = nameEdit.getText().toString().trim();
        model.setName(TextUtils.isEmpty(name) ? defaultName() : name);
        ScanDocument document = model.toDocument();
        if (document.pages.isEmpty() || !FileSaver.saveDocument(document)) {
            Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        PageSession.getInstance().setDocument(document);
        PageSession.getInstance().clearPhotos();
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DOC_DIR, document.dirPath);
        int next = IPageService.PageId.DOC_DETAIL;
        if (how == 1) {
            File pdf = new File(document.dirPath, document.name + ".pdf");
            if (FileSaver.writePdf(document, pdf)) {
                intent.putExtra(EXTRA_PDF_PATH, pdf.getAbsolutePath());
                next = IPageService.PageId.PDF_DETAIL;
            } else {
                Toast.makeText(activity, "PDF生成失败", Toast.LENGTH_SHORT).show();
            }
        } else if (how == 2) {
            int saved = 0;
            for (int i = 0; i < document.pages.size(); i++) {
                ScanPage page = document.pages.get(i);
                if (FileSaver.saveToGallery(activity, page.imagePath, GALLERY_FOLDER,
                        document.name + "_" + (i + 1) + ".jpg") != null) {
                    saved++;
                }
            }
            Toast.makeText(activity, "已保存" + saved + "张图片到相册", Toast.LENGTH_SHORT).show();
        }
        AppInitializer.getService().pageService.jumpPage(activity, next, intent, -1);
        activity.finish();
    }

    private static String defaultName() {
        return "扫描件" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        countText.setText("共 " + PageSession.getInstance().getPhotosModel().getPhotos().size() + " 页");
        nameEdit.setText(defaultName());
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
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
