package docscan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.ep.dococr.api.config.IPageService;
import com.tencent.ep.dococr.api.lifecycle.ILifeCycle;

import camera.CameraPage;
import document.ScanDocument;
import initializer.AppInitializer;
import savepage.SavePage;
import storage.FileSaver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The document-scan home: the saved documents (the last changed first; a tap opens one) and the
 * two ways to start: scanning a document, or taking a picture to pick out its text.
 */
public class PerReqViewModel extends FrameLayout implements ILifeCycle {

    private final Activity activity;
    private final ListView listView;
    private final TextView emptyText;
    private final List<ScanDocument> documents = new ArrayList<>();
    private final ArrayAdapter<String> adapter;

    public PerReqViewModel(Activity activity) {
        super(activity);
        this.activity = activity;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        emptyText = new TextView(activity);
        emptyText.setText("还没有扫描的文档");
        root.addView(emptyText);
        listView = new ListView(activity);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> open(documents.get(position)));
        root.addView(listView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout bar = new LinearLayout(activity);
        addButton(bar, "扫描文档", v -> startScan(0));
        addButton(bar, "提取文字", v -> startScan(CameraPage.SCAN_MODE_WORD));
        root.addView(bar);
        addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void addButton(LinearLayout bar, String text, OnClickListener listener) {
        Button button = new Button(activity);
        button.setText(text);
        button.setOnClickListener(listener);
        bar.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    private void startScan(int mode) {
        Intent intent = new Intent();
        intent.putExtra(CameraPage.EXTRA_SCAN_MODE, mode);
        AppInitializer.getService().pageService.jumpPage(activity, IPageService.PageId.CAMERA_PAGE, intent, -1);
    }

    private void open(ScanDocument document) {
        Intent intent = new Intent();
        intent.putExtra(SavePage.EXTRA_DOC_DIR, document.dirPath);
        AppInitializer.getService().pageService.jumpPage(activity, IPageService.PageId.DOC_DETAIL, intent, -1);
    }

    private void refresh() {
        documents.clear();
        documents.addAll(FileSaver.loadDocuments());
        List<String> rows = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        for (ScanDocument document : documents) {
            rows.add(document.name + "  " + document.pages.size() + "页  "
                    + format.format(new Date(document.updateTime * 1000L)));
        }
        adapter.clear();
        adapter.addAll(rows);
        emptyText.setVisibility(documents.isEmpty() ? VISIBLE : GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
        refresh();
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
