package camera;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.tencent.ep.dococr.api.config.IPageService;
import com.tencent.ep.dococr.api.config.IPermissionService;
import com.tencent.ep.dococr.api.lifecycle.ILifeCycle;
import com.tencent.ep.dococr.impl.page.camera.views.CameraTitleBar;
import com.tencent.ep.dococr.impl.scan.ScanPhotosModel;

import bitmap.BitmapCache;
import document.ScanDocument;
import initializer.AppInitializer;
import session.PageSession;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The shooting page of a scan (its title bar: back, the saved documents): pictures come from the phone's camera (one after another, for a
 * document of several pages) or from the album; "下一步" hands them to the edit page, or, when the
 * page scans for text (SCAN_MODE 1), the first picture to the text page.
 */
public class CameraPage extends FrameLayout implements ILifeCycle {

    public static final String EXTRA_SCAN_MODE = "SCAN_MODE";
    public static final int SCAN_MODE_WORD = 1;

    private static final int REQUEST_CAPTURE = 1101;
    private static final int REQUEST_ALBUM = 1102;
    /** Pictures are read at most this wide or high. */
    private static final int MAX_SIDE = 2048;
    private static final String AUTHORITY = "com.tencent.belnonor.fileprovider";

    private final Activity activity;
    private final TextView countText;
    private File captureFile;

    public CameraPage(Activity activity) {
        super(activity);
        this.activity = activity;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        CameraTitleBar titleBar = new CameraTitleBar(activity);
        titleBar.setMode(wordMode() ? 1 : 2);
        titleBar.setOnBackListener(v -> activity.finish());
        titleBar.setOnRecentScanListener(v -> {
            AppInitializer.getService().pageService.jumpPage(activity, IPageService.PageId.DOC_SCAN_DETAIL_PAGE, null, -1);
            activity.finish();
        });
        root.addView(titleBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        countText = new TextView(activity);
        countText.setGravity(Gravity.CENTER);
        root.addView(countText);
        LinearLayout bar = new LinearLayout(activity);
        addButton(bar, "拍照", v -> capture());
        addButton(bar, "相册导入", v -> pickFromAlbum());
        addButton(bar, "下一步", v -> next());
        root.addView(bar);
        addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void addButton(LinearLayout bar, String text, OnClickListener listener) {
        Button button = new Button(activity);
        button.setText(text);
        button.setOnClickListener(listener);
        bar.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    private boolean wordMode() {
        return activity.getIntent().getIntExtra(EXTRA_SCAN_MODE, 0) == SCAN_MODE_WORD;
    }

    private void capture() {
        AppInitializer.getService().permissionService.requestPermission(activity,
                new String[]{IPermissionService.PERMISSION_CAMERA}, "拍摄文档",
                new IPermissionService.RequestCallback() {
                    @Override
                    public void onAllowed() {
                        File dir = new File(activity.getCacheDir(), "dococr/capture");
                        dir.mkdirs();
                        captureFile = new File(dir, BitmapCache.generateName() + ".jpg");
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, AUTHORITY, captureFile));
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        activity.startActivityForResult(intent, REQUEST_CAPTURE);
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissionList) {
                        Toast.makeText(activity, "没有相机权限", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void pickFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !wordMode());
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    /** Adds the picture to the scan; false when it cannot be read. */
    private boolean addPhoto(Uri uri) {
        boolean added = addPhoto(activity, uri, wordMode() ? ScanDocument.ScanType.TYPE_WORD : ScanDocument.ScanType.TYPE_SCAN);
        updateCount();
        return added;
    }

    /** Adds the picture to the scan in progress, which takes the scan type when it is new. */
    public static boolean addPhoto(Context context, Uri uri, ScanDocument.ScanType scanType) {
        Bitmap bitmap = readPicture(context, uri);
        if (bitmap == null) {
            return false;
        }
        ScanPhotosModel model = PageSession.getInstance().getPhotosModel();
        if (model.getPhotos().isEmpty()) {
            model.setScanType(scanType);
            model.setCreateTime(System.currentTimeMillis() / 1000L);
        }
        ScanPhotosModel.PhotoData data = new ScanPhotosModel.PhotoData();
        data.setIndex(model.getPhotos().size());
        data.setWidth(bitmap.getWidth());
        data.setHeight(bitmap.getHeight());
        data.setRawPath(BitmapCache.save(bitmap));
        data.resetFrame();
        model.getPhotos().add(data);
        return true;
    }

    /** The picture at the address, read at most MAX_SIDE wide or high; null when unreadable. */
    public static Bitmap readPicture(Context context, Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            BitmapFactory.Options decode = new BitmapFactory.Options();
            decode.inSampleSize = sample;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, decode);
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    private void updateCount() {
        int count = PageSession.getInstance().getPhotosModel().getPhotos().size();
        countText.setText(count == 0 ? "对准文档拍照，或从相册导入" : "已添加 " + count + " 张");
    }

    private void next() {
        if (PageSession.getInstance().getPhotosModel().getPhotos().isEmpty()) {
            Toast.makeText(activity, "请先拍照或导入图片", Toast.LENGTH_SHORT).show();
            return;
        }
        int page = wordMode() ? IPageService.PageId.EDIT_OCR : IPageService.PageId.EDIT_PHOTOS_PAGE;
        AppInitializer.getService().pageService.jumpPage(activity, page, null, -1);
        activity.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAPTURE && captureFile != null) {
            if (!addPhoto(Uri.fromFile(captureFile))) {
                Toast.makeText(activity, "照片读取失败", Toast.LENGTH_SHORT).show();
            }
            captureFile.delete();
            if (wordMode()) {
                next();
            }
        } else if (requestCode == REQUEST_ALBUM && data != null) {
            List<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
            if (uris.isEmpty() && data.getData() != null) {
                uris.add(data.getData());
            }
            int added = 0;
            for (Uri uri : uris) {
                if (addPhoto(uri)) {
                    added++;
                }
            }
            if (added > 0) {
                next();
            } else {
                Toast.makeText(activity, "图片读取失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // a new scan starts empty
            PageSession.getInstance().clearPhotos();
        }
        updateCount();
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
}
