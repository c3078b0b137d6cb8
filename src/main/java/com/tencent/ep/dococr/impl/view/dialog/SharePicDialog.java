/*
 * Shows a full-screen dialog that previews an image file from a path and lets the user close it,
 * save a copy to the gallery, or send the file to one of three external share screens. The
 * constructor stores the context and path, then init inflates the layout, sizes the window and
 * wires every button. Saving first passes a permission check, then copies the file on the shared
 * background executor and reports the outcome by toast. Each share button checks that the target
 * package is installed, launches the share intent for an explicit activity and then dismisses.
 */
package com.tencent.ep.dococr.impl.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.util4.ToastHelper;
import com.tencent.ep.dococr.impl.view.components.RoundStrokeImageView;

import com.tencent.belnonor.R;

import savepage.SavePage;
import storage.FileSaver;

import vip.PackageUtils;
import utils.PermissionHelper;
import utils.ShareIntentLauncher;

import service.ServiceLocator;

import executor.BackgroundExecutor;

import java.io.File;

public class SharePicDialog extends Dialog {
    private final Context mContext;
    private final String mPath;
    /**
     * Fetched once per dialog from the service locator and used only by saveBitmapToLocal, so the
     * gallery copy runs off the calling thread.
     */
    private final BackgroundExecutor mThreadPool = ServiceLocator.get(BackgroundExecutor.class);

    public SharePicDialog(Context context, String path) {
        super(context);
        mContext = context;
        mPath = path;
        init();
    }

    private void init() {
        // Must come before setContentView, because the platform rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // Alpha 178 of 255 is about 70% opaque black, which dims whatever is behind the
        // full-screen dialog.
        window.setBackgroundDrawable(new ColorDrawable(Color.argb(178, 0, 0, 0)));

        View root = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_pic, null);

        setContentView(root);
        // The window is widened to match the parent in both directions after the content is set,
        // so the dimmed background covers the whole screen.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        RoundStrokeImageView img = root.findViewById(R.id.share_pic_preview);
        // Decoded once at construction. If BitmapFactory cannot decode the file it returns null,
        // and the preview then shows no image.
        img.setImageBitmap(BitmapFactory.decodeFile(mPath));

        findViewById(R.id.share_pic_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        findViewById(R.id.share_save_local).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When requestPermission returns true, this click ends here and saving waits for
                // the callback. When it returns false, the save runs directly below.
                boolean needRequest = PermissionHelper.requestPermission(mContext, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onResult(boolean granted) {
                        // A denial does nothing visible: no toast is shown and the dialog stays
                        // open.
                        if (granted) {
                            saveBitmapToLocal();
                        }
                    }
                });

                if (needRequest) {
                    return;
                }

                saveBitmapToLocal();
            }
        });

        findViewById(R.id.share_wechat_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the package is missing, a toast is shown and the dialog stays open so another
                // target can be chosen.
                if (!PackageUtils.isAppInstalled(mContext, "com.tencent.mm")) {
                    ToastHelper.showToast(mContext.getString(R.string.app_not_installed));
                    return;
                }
                // The package and activity class name both go to the launcher, so the image is
                // sent to that specific screen of the app.
                ShareIntentLauncher.shareImage(mContext, mPath, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                dismiss();
            }
        });

        findViewById(R.id.share_wechat_timeline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!PackageUtils.isAppInstalled(mContext, "com.tencent.mm")) {
                    ToastHelper.showToast(mContext.getString(R.string.app_not_installed));
                    return;
                }
                // Same as the friend button except for the activity class name.
                ShareIntentLauncher.shareImage(mContext, mPath, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                dismiss();
            }
        });

        findViewById(R.id.share_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!PackageUtils.isAppInstalled(mContext, "com.tencent.mobileqq")) {
                    ToastHelper.showToast(mContext.getString(R.string.app_not_installed));
                    return;
                }
                ShareIntentLauncher.shareImage(mContext, mPath, "com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                dismiss();
            }
        });
    }

    private void saveBitmapToLocal() {
        // An empty path fails at once without queuing any work. A non-empty path that does not
        // exist fails later, inside the background task.
        if (mPath.isEmpty()) {
            ToastHelper.showToast(mContext.getString(R.string.save_pic_failed));
            return;
        }
        // The string after the Runnable is the task name handed to the executor.
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                File file = new File(mPath);
                if (file.exists()) {
                    // Saved under the gallery folder constant, keeping the source file's own name;
                    // a null return from saveToGallery counts as failure.
                    success = FileSaver.saveToGallery(mContext, mPath, SavePage.GALLERY_FOLDER, file.getName()) != null;
                }

                if (success) {
                    // The 1 is supplied as the format argument of the success message.
                    ToastHelper.showToast(mContext.getString(R.string.save_pic_success, 1));
                } else {
                    ToastHelper.showToast(mContext.getString(R.string.save_pic_failed));

                }

            }
        }, "SAVE_BITMAP_TO_LOCAL");
    }
}
