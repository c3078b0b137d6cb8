/*
 * Shows a looping intro animation loaded from an asset JSON file. When the experience button is
 * tapped, it checks read-storage permission and either continues through onPermissionGranted or
 * shows an explanation dialog whose confirm button starts the system request.
 * onRequestPermissionsResult handles denial: it shows a toast while a rationale can still be
 * shown. Otherwise the first such denial only records a preference flag, and later ones open the
 * app's system settings page. onRestart re-checks the permission when that flag is set. The
 * animation is set and started in onStart and cancelled in onStop, and usage events are reported
 * at open, at dialog choices, on close and on back.
 */
package com.tencent.belnonor.file.ui.guide;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.tencent.belnonor.file.R;
import com.tencent.belnonor.ui.dialog.PermissionRequestDialog;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import app.report2.SoftUseUploadController;
import file.TextStyler;
import uilib.doraemon.BitmapFetcher;
import uilib.doraemon.CompositionFactory;
import uilib.doraemon.DoraemonAnimationView;
import uilib.doraemon.ImageAsset;
import app.share.PrefsCache;

public class GuideActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "GuideActivity";
    private DoraemonAnimationView animationView;
    private CompositionFactory guideData;
    private Button experienceButton;
    private ImageView closeButton;
    private TextView myFilesView;
    /**
     * Keyed by asset id and kept for the activity's lifetime, so each asset is decoded once and
     * later frames reuse the bitmap. Failed decodes are not stored, so they are tried again on the
     * next fetch.
     */
    private HashMap<String, Bitmap> bitmapCache = new HashMap<>();
    /**
     * Both permissions are requested together, but the grant checks below read only
     * READ_EXTERNAL_STORAGE and the first entry of the results, which follows this array's order.
     */
    private final String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        SoftUseUploadController.reportCount(35804, false);
        initViews();
    }

    public void reqPermission(int proId){
        // Request code 1094 must match the one tested in onRequestPermissionsResult, which ignores
        // results with any other code.
        ActivityCompat.requestPermissions(this, permissions, 1094);
    }

    protected void initViews() {
        animationView = findViewById(R.id.guide_animation);
        animationView.setAlignment(DoraemonAnimationView.Alignment.TOP);
        animationView.loop(true);
        animationView.setAutoPlay(true);
        animationView.setBitmapFetcher(new BitmapFetcher() {
            @Override
            public Bitmap fetchBitmap(ImageAsset asset) {
                Bitmap bitmap = bitmapCache.get(asset.getId());
                if (bitmap == null) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inScaled = true;
                    opts.inDensity = 480;
                    InputStream is = null;
                    try {
                        is = animationView.getContext().getAssets().open(asset.getFileName());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    bitmap = BitmapFactory.decodeStream(is, null, opts);
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (bitmap != null) {
                        bitmapCache.put(asset.getId(), bitmap);
                    }
                }
                return bitmap;
            }
        });

        // The composition is parsed once here and handed to the view only in onStart. If the asset
        // cannot be opened or parsed, the exception is printed and guideData stays null.
        try {
            InputStream inputStream = getResources().getAssets().open("fileguidance.json");
            if (inputStream != null) {
                guideData = CompositionFactory.Loader.fromInputStream(getResources(), inputStream);
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        experienceButton = findViewById(R.id.guide_experience_button);
        experienceButton.setOnClickListener(this);
        experienceButton.setVisibility(View.VISIBLE);
        experienceButton.setText("立即体验");

        closeButton = findViewById(R.id.guide_close);
        myFilesView = findViewById(R.id.guide_title);
        TextStyler.applyStroke(myFilesView);
        myFilesView.setText("我的文件");
        closeButton.setClickable(true);
        closeButton.setOnClickListener(this);
    }


    @Override
    protected void onStart() {
        super.onStart();
        animationView.setVisibility(View.VISIBLE);
        // The composition is set again each time the activity becomes visible. Together with
        // cancelAnimation in onStop, this keeps the looping animation running only while the
        // activity is on screen.
        animationView.setComposition(guideData);
        animationView.playAnimation();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // The flag is set only after a denial with no rationale. Once it is set, a later such
        // denial opens the settings page. Returning from settings runs onRestart, where a granted
        // read permission proceeds to onPermissionGranted.
        if(PrefsCache.getInstance().getBoolean("KEY_IS_CHOOSE_DONT_ASK_PERMISSION", false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permission = PermissionChecker.checkSelfPermission(GuideActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                if(permission == PackageManager.PERMISSION_GRANTED){
                    onPermissionGranted();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SoftUseUploadController.reportCount(35806, false);
    }

    private void onPermissionGranted(){

    }

    @Override
    protected void onStop() {
        super.onStop();
        animationView.cancelAnimation();
    }

    @Override
    public void onClick(View view) {
        // Below Android M, permissions are granted at install time, so the tap proceeds straight
        // to onPermissionGranted.
        if (view.getId() == R.id.guide_experience_button) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permission = PermissionChecker.checkSelfPermission(GuideActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                if(permission == PackageManager.PERMISSION_DENIED){
                    showPermissionDialog();
                }else{
                    onPermissionGranted();
                }
            }else{
                onPermissionGranted();
            }
        } else if (view.getId() == R.id.guide_close) {
            SoftUseUploadController.reportCount(35806, false);
            finish();
        }
    }

    private void showPermissionDialog(){
        // Reports once each time the dialog is shown; the cancel and confirm buttons report their
        // own separate ids.
        SoftUseUploadController.reportCount(35801, false);
        PermissionRequestDialog dialog = new PermissionRequestDialog(GuideActivity.this);
        dialog.setTitle("请授予读取存储权限");
        dialog.setMessage("文件备份功能需要你授权读取存储权限后才能正常使用");
        dialog.setCancelButton("放弃", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoftUseUploadController.reportCount(35803, false);
                dialog.dismiss();
            }
        });
        dialog.setConfirmButton("去授权", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoftUseUploadController.reportCount(35802, false);
                // The system request is started before the dialog is dismissed, so the system
                // prompt replaces the dialog on screen.
                reqPermission(1094);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // an interrupted request delivers empty results
        if (1094 == requestCode && grantResults.length > 0) {
            // Only the first result, READ_EXTERNAL_STORAGE by the order of the permissions array,
            // decides the outcome.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted();
            } else {
                //判断是否勾选禁止后不再询问
                boolean showRequestPermission = shouldShowRequestPermissionRationale(
                        Manifest.permission.READ_EXTERNAL_STORAGE);
                if (showRequestPermission) {
                    //第一次请求权限时，用户如果拒绝，下一次请求shouldShowRequestPermissionRationale()返回true
                    //向用户解释为什么需要这个权限
                    ToastUtil.showToast("未获得权限，无法打开功能，请授予权限", 0);
                    return;
                }else {
                    // On the first denial with no rationale, only the flag is recorded. On each
                    // later one, the app's details settings page is opened so the user can grant
                    // the permission by hand.
                    if(PrefsCache.getInstance().getBoolean("KEY_IS_CHOOSE_DONT_ASK_PERMISSION", false)){
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A "package" scheme URI carrying this app's package name points the
                        // settings screen at this app. FLAG_ACTIVITY_NEW_TASK starts that screen
                        // in its own task.
                        Uri uri = Uri.fromParts("package", this.getPackageName(), null);
                        intent.setData(uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.startActivity(intent);
                    }else{
                        PrefsCache.getInstance().putBoolean("KEY_IS_CHOOSE_DONT_ASK_PERMISSION", true);
                    }
                    //用户选择了禁止不再询问,提醒用户手动打开权限
                }
            }
        }
    }
}
