/*
 * Gets an image from the camera, the gallery or a share, crops it, and opens
 * Image2DocPreviewActivity with it. Every entry first passes runAfterLogin and
 * runAfterStoragePermission. The button and a from-import-excel launch then show a bottom dialog
 * offering camera or gallery, while a shared intent goes straight to cropping. imageUri carries
 * the current file across activity results: the camera result crops it, cropImage points it at the
 * crop output, and the crop result previews that. Gallery results choose a URI and preview it
 * directly, and both URIs are saved in instance state.
 */
package com.tencent.belnonor.apps.importandexport.image2doc;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.tencent.belnonor.R;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PackageQueryUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import account.AccountApiProvider;

import app.AppContext;

import callback.ActivityCallback;

import login.LoginHelper;

import app.report2.SoftUseUploadController;

import app.ui.util.MiuiJumpUtil;

public class Image2DocGuideFragment extends Fragment {

    private Uri imageUri, galleryUri;
    private boolean fromImportExcel;
    /**
     * These codes match the literal case values 1, 2 and 3 in onActivityResult, so changing one
     * means changing both.
     */
    private final int requestCamera = 1, requestCrop = 2, requestGallery = 3;
    /**
     * Set by the hosting activity for ACTION_SEND launches and consumed once in onResume.
     */
    private Intent pendingIntent = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_img2doc_guide, container, false);
        view.findViewById(R.id.chooseFileBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftUseUploadController.reportCount(38009, false);
                requestPermissionAndShowDialog();
            }
        });
        return view;
    }

    /**
     * The dialog only appears once an account is logged in and storage permission is granted. If
     * login fails or permission is denied, nothing happens.
     */
    private void requestPermissionAndShowDialog() {
        runAfterLogin(new Runnable() {
            @Override
            public void run() {
                runAfterStoragePermission(new Runnable() {
                    @Override
                    public void run() {
                        showGetPicDialog();
                    }
                });
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the URIs saved below, so a result arriving after the activity was recreated
        // still refers to the right file.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("image_uri");
            galleryUri = savedInstanceState.getParcelable("gallery_uri");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("image_uri", imageUri);
        outState.putParcelable("gallery_uri", galleryUri);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // When the activity was opened from the Excel import flow, the picker starts at once,
            // and the same flag is later forwarded to the preview. Any exception is only printed.
            fromImportExcel = getActivity().getIntent().getBooleanExtra(Image2DocGuideActivity.EXTRA_FROM_IMPORT_EXCEL, false);
            if (fromImportExcel)
                requestPermissionAndShowDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared after use so that resuming again does not handle the same shared image twice.
        if (pendingIntent != null) {
            handleIncomingIntent(pendingIntent);
            pendingIntent = null;
        }
    }

    public void setPendingIntent(Intent intent) {
        pendingIntent = intent;
    }

    private void handleIncomingIntent(Intent intent) {
        runAfterLogin(new Runnable() {
            @Override
            public void run() {
                runAfterStoragePermission(new Runnable() {
                    @Override
                    public void run() {
                        extractSharedImage(intent);
                    }
                });
            }
        });
    }

    private void runAfterLogin(Runnable action) {
        // When already logged in, the action goes through runOnUiThread, which runs it at once if
        // called on the UI thread. Otherwise the login flow runs it only if login then succeeded,
        // and in both cases finishes the activity the callback was given.
        if (AccountApiProvider.getAccount().isLogined()) {
            getActivity().runOnUiThread(action);
        } else {
            LoginHelper.getInstance().login(getActivity(), new ActivityCallback() {
                @Override
                public void run(Activity activity) {
                    if (AccountApiProvider.getAccount().isLogined()) {
                        Image2DocGuideFragment.this.getActivity().runOnUiThread(action);
                    }
                    activity.finish();
                }
            });
        }
    }

    private void runAfterStoragePermission(Runnable runnable) {
        // Both read and write storage must be granted, and then the action runs synchronously. A
        // denial is ignored, so the action never runs.
        if (PermissionChecker.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            runnable.run();
        } else {
            new PermissionRequest.PermissionRequestBuilder()
                    .with(getActivity())
                    .permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .rationaleTips(R.string.str_image2doc_storage_permission_tip)
                    .callback(new PermissionRequest.IPermissionRequestCallback() {
                        @Override
                        public void onAllowed() {
                            runnable.run();
                        }

                        @Override
                        public void onDenied(List<String> list) {

                        }
                    })
                    .build()
                    .request();
        }
    }

    private void extractSharedImage(Intent intent) {
        if (intent == null) {
            return;
        }
        Uri mediaUri = null;
        // Any failure reading the extra, including an intent with no extras, leaves mediaUri null,
        // and the method returns without cropping.
        try {
            mediaUri = intent.getExtras().getParcelable(Intent.EXTRA_STREAM);
        } catch (Exception e) {
        }

        if (mediaUri == null) {
            return;
        }

        // The shared URI becomes the crop input; cropImage then replaces imageUri with its own
        // output file.
        imageUri = mediaUri;
        cropImage(imageUri);
    }

    private void showGetPicDialog() {
        GetPicDialog dialog = new GetPicDialog(getContext());
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FileLog.logInfo(toString(), "onActivityResult " + requestCode);
        switch (requestCode) {
            // Camera result: imageUri still holds the file passed to the camera in takePhoto, and
            // that file is now cropped.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    FileLog.logInfo(toString(), "onActivityResult " + requestCode);
                    cropImage(imageUri);
                }

                break;
            // Crop result: cropImage pointed imageUri at the crop output, so the cropped image is
            // previewed.
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    openPreview(imageUri);
                }
                break;
            case 3:
                FileLog.logInfo(toString(), "onActivityResult " + requestCode);
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = null;
                    // Without a result intent galleryUri is used. On Xiaomi devices only getData()
                    // is used. Elsewhere the action string is tried as a uri first, then getData(),
                    // then galleryUri.
                    if (data == null) {
                        uri = galleryUri;
                    } else if (MiuiJumpUtil.isXiaomiDevice()) {
                        uri = data.getData();
                    } else {
                        if (TextUtils.isEmpty(data.getAction()) == false) {
                            uri = Uri.parse(data.getAction());
                        }

                        if (uri == null) {
                            uri = data.getData();
                        }

                        if (uri == null) {
                            uri = galleryUri;
                        }
                    }
                    FileLog.logInfo(toString(), uri + "");
                    imageUri = uri;
                    openPreview(imageUri);
                }
        }
    }

    /**
     * Also passes fromImportExcel so the preview receives the same flag this screen was opened
     * with.
     */
    private void openPreview(Uri imageUri) {
        SoftUseUploadController.reportCount(38005, false);
        Intent intent = new Intent(getContext(), Image2DocPreviewActivity.class);
        intent.putExtra("image_uri", imageUri);
        intent.putExtra(Image2DocGuideActivity.EXTRA_FROM_IMPORT_EXCEL, fromImportExcel);
        startActivity(intent);
    }

    private void requestCameraAndCapture() {
        // If camera permission is denied, the rationale is shown before the system request. A
        // denial of that request does nothing.
        if (androidx.core.content.PermissionChecker.checkSelfPermission(AppContext.context, Manifest.permission.CAMERA)
                == androidx.core.content.PermissionChecker.PERMISSION_DENIED) {
            new PermissionRequest.PermissionRequestBuilder()
                    .with(getActivity())
                    .permissions(Manifest.permission.CAMERA)
                    .rationaleTips(R.string.str_image2doc_camera_permission_tip)
                    .callback(new PermissionRequest.IPermissionRequestCallback() {
                        @Override
                        public void onAllowed() {
                            takePhoto();
                        }

                        @Override
                        public void onDenied(List<String> list) {

                        }
                    })
                    .showRationaleFirst()
                    .build()
                    .request();
        } else {
            takePhoto();
        }
    }

    private void takePhoto() {
        ToastUtil.showToast("请勿将无关内容拍摄进去", Toast.LENGTH_SHORT);
        final Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        File photoFile = createImageFile();
        Uri outputUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = "com.tencent.belnonor.fileprovider";
            outputUri = FileProvider.getUriForFile(getContext(), authority, photoFile);
        } else {
            outputUri = Uri.fromFile(photoFile);
        }
        FileLog.logInfo(this.toString(), photoFile.getAbsolutePath());
        FileLog.logInfo(this.toString(), outputUri.getPath());
        // Stored before launching so that the camera result knows which file to crop.
        imageUri = outputUri;
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        startActivityForResult(intent, requestCamera);

    }

    private File createImageFile() {
        // Names have one-second precision, so calls within the same second return the same File.
        // ".jpg" is appended only from API 30 on.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = timeStamp;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            imageFileName += ".jpg";

        File path = AppContext.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The pictures folder under the app's external files directory is created if missing;
        // mkdir makes only that last level.
        if (!path.exists())
            path.mkdir();
        return new File(path, imageFileName);

    }

    private void pickFromGallery() {
        // The fixed cropped.jpg is created ahead of time as the output target. A failure to create
        // it is only printed.
        File file = new File(AppContext.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/cropped.jpg");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent;
        if (MiuiJumpUtil.isXiaomiDevice()) {
            intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        } else {
            intent = new Intent(Intent.ACTION_PICK);
        }
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        Uri outputUri;
        if (MiuiJumpUtil.isXiaomiDevice()) {
            galleryUri = Uri.parse("file:///" + AppContext.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/cropped.jpg");
        }
        // galleryUri ends as the file URI of cropped.jpg and is the last fallback in the gallery
        // result.
        galleryUri = outputUri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, requestGallery);
    }

    private void cropImage(Uri uri) {
        // Uses the system crop action, with the given uri as source and a fresh createImageFile
        // file as output.
        Intent intent = new Intent("com.android.camera.action.CROP");
        FileLog.logInfo(this.toString(), uri.getPath());
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        File file = createImageFile();
        Uri outputUri;
        // From API 24 on, the output goes through the FileProvider, with read and write grant
        // flags set on the intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String authority = "com.tencent.belnonor.fileprovider";
            outputUri = FileProvider.getUriForFile(AppContext.context, authority, file);
        } else {
            outputUri = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        // Switched to the crop output before launching, so the crop result previews the cropped
        // file rather than the source.
        imageUri = outputUri;
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        // 授予写入权限
        List<ResolveInfo> resInfoList = PackageQueryUtil.queryIntentActivities(AppContext.context, intent, PackageManager.MATCH_DEFAULT_ONLY);

        // Grants both permissions on the output URI to each package that can handle the crop
        // intent, so whichever crop app is chosen can write to it.
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            AppContext.context.grantUriPermission(packageName, outputUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivityForResult(intent, requestCrop);
    }

    /**
     * Bottom-anchored, full-width chooser with no dimming behind it.
     */
    private class GetPicDialog extends Dialog {

        public GetPicDialog(Context context) {
            super(context, R.style.fullWidthDialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            WindowManager.LayoutParams parentLayoutParams = getWindow().getAttributes();
            parentLayoutParams.gravity = Gravity.BOTTOM;
            //无背景变暗
            parentLayoutParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            parentLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            parentLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(parentLayoutParams);

            this.setContentView(R.layout.dialog_img2doc_choose_pics);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every button dismisses the dialog after its action; cancel only dismisses.
                    switch (v.getId()) {
                        case R.id.cancel:
                            break;
                        case R.id.fromCamera:
                            requestCameraAndCapture();
                            break;
                        case R.id.fromGallery:
                            pickFromGallery();
                            break;
                    }
                    dismiss();
                }
            };
            findViewById(R.id.cancel).setOnClickListener(listener);
            findViewById(R.id.fromCamera).setOnClickListener(listener);
            findViewById(R.id.fromGallery).setOnClickListener(listener);
        }
    }

}
