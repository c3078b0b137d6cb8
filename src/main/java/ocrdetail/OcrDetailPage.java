package ocrdetail;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.ep.dococr.api.lifecycle.ILifeCycle;

import com.tencent.ep.dococr.impl.view.dialog.ShareTextDialog;

import editocr.EditOcrPage;

/**
 * The text picked out of a picture, to correct, copy or share; the picture it came from above it.
 */
public class OcrDetailPage extends FrameLayout implements ILifeCycle {

    private final Activity activity;
    private final ImageView imageView;
    private final EditText textEdit;

    public OcrDetailPage(Activity activity) {
        super(activity);
        this.activity = activity;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        imageView = new ImageView(activity);
        imageView.setAdjustViewBounds(true);
        root.addView(imageView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        textEdit = new EditText(activity);
        textEdit.setHint("未识别到文字");
        root.addView(textEdit, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout bar = new LinearLayout(activity);
        addButton(bar, "复制", v -> copy());
        addButton(bar, "分享", v -> share());
        root.addView(bar);
        addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void addButton(LinearLayout bar, String text, OnClickListener listener) {
        Button button = new Button(activity);
        button.setText(text);
        button.setOnClickListener(listener);
        bar.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    private void load(Intent intent) {
        String text = intent.getStringExtra(EditOcrPage.EXTRA_TEXT);
        textEdit.setText(text == null ? "" : text);
        String image = intent.getStringExtra(EditOcrPage.EXTRA_IMAGE);
        imageView.setImageBitmap(image == null ? null : BitmapFactory.decodeFile(image));
    }

    private void copy() {
        String text = textEdit.getText().toString();
        if (text.isEmpty()) {
            Toast.makeText(activity, "没有可复制的文字", Toast.LENGTH_SHORT).show();
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("ocr", text));
        Toast.makeText(activity, "已复制", Toast.LENGTH_SHORT).show();
    }

    /** The share dialog offers the chat apps; it refuses empty text itself. */
    private void share() {
        new ShareTextDialog(activity, textEdit.getText().toString()).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        load(activity.getIntent());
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
        load(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
