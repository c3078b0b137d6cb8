/*
 * Shows the live state of one file conversion job passed in through the launching intent, and ends
 * by opening the converted file or by offering a retry. onCreate checks the item, builds the
 * displayed file name, and lets initData pick the per-type assets, icons and title before the
 * progress bar and animation read those fields. After that, conversion events posted on the
 * default EventBus drive the screen; each handler acts only on events whose item equals the one
 * held here. Progress events move the bar, failure swaps in the failed layout, and success fills
 * the bar, opens the result and closes the screen. The activity registers for events in onCreate
 * and unregisters in onDestroy.
 */
package com.tencent.belnonor.file.ui.fileconversion.fileconverse;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.data.conversioncontroller.ConversionItem;
import com.tencent.belnonor.file.data.conversioncontroller.ConversionManager;
import com.tencent.wscl.wslib.platform.FileLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uilib.doraemon.BitmapFetcher;
import uilib.doraemon.DoraemonAnimationView;
import uilib.doraemon.CompositionFactory;
import uilib.doraemon.ImageAsset;

import event.ConversionFailEvent;
import event.ConversionProgressEvent;
import event.ConversionSuccessEvent;
import common.display.StatusBarUtil2;
import app.util4.ToastHelper;
import app.report2.SoftUseUploadController;
import file.conversion.ConversionIntroLauncher;
import file.conversion.FileOpener;
import file.TextStyler;

public class FileConverseProgressActivity extends Activity {

    private static final String logTag = FileConverseProgressActivity.class.getSimpleName();

    /**
     * Intent extra keys; jump writes the first two and onCreate reads them back.
     */
    public static final String CONVERSIONITEM = "CONVERSIONITEM";
    public static final String FROM_DETAIL = "FROM_DETAIL";
    public static final String FROM_OUTER = "FROM_OUTER";
    /**
     * When true, back navigation skips the intro screen, and the last argument passed to
     * FileOpener on success is false.
     */
    private boolean fromDetail;
    /**
     * Maps animation asset ids ("image_0" to "image_3") to image paths under the assets folder;
     * initData fills it and the bitmap fetcher reads it.
     */
    private Map<String, String> imageNames = new HashMap<String, String>();

    /**
     * Defaults that stay in force if initData finds no case for the item's type; titleText then
     * stays null.
     */
    private int resultImageRes = R.drawable.resultPdf;
    private int leftImageRes = R.drawable.iconPdf;
    private int rightImageRes = R.drawable.iconDefault;
    private int progressDrawableRes = R.drawable.progressPdf;
    private String titleText;

    /**
     * The item travels as a Parcelable extra, which is how onCreate reads it back with
     * getParcelableExtra.
     */
    public static void jump(Activity activity, ConversionItem item, boolean fromDetail) {
        Intent i = new Intent(activity, FileConverseProgressActivity.class);
        i.putExtra(CONVERSIONITEM, item);
        i.putExtra(FROM_DETAIL, fromDetail);
        activity.startActivity(i);
    }

    private DoraemonAnimationView animationView;
    private ConversionItem conversionItem;
    private FileConversionProgressBar progressBar;
    private CompositionFactory animationComposition;
    private TextView statusText;
    private ImageView statusImage;
    private View successView;
    private View failedView;

    /**
     * Decoded animation images keyed by asset id, so repeated requests for the same id reuse one
     * decode.
     */
    HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityFileConverseProgress);
        Intent i = getIntent();
        if (i == null) {
            finish();
            return;
        }
        conversionItem = i.getParcelableExtra(CONVERSIONITEM);
        fromDetail = i.getBooleanExtra(FROM_DETAIL, false);
        // A missing item or type 0 closes the screen before any view or EventBus setup;
        // onDestroy's isRegistered check keeps the unregister call valid on that path.
        if (conversionItem == null || conversionItem.type == 0) {
            //需要传递ConversionItem过来
            finish();
            return;
        }

        // For srcPath "/sdcard/report.v2.pdf" the name becomes "report.v2", since only the last
        // extension is cut; lastPos > 0 keeps a name such as ".pdf" whole. Without a srcPath the
        // cloud filename is used unchanged, and with neither source the screen closes.
        String fileName = "";
        if (!TextUtils.isEmpty(conversionItem.srcPath)) {
            File file = new File(conversionItem.srcPath);
            int lastPos = file.getName().lastIndexOf(".");
            fileName = file.getName();
            if (lastPos > 0) {
                fileName = file.getName().substring(0, lastPos);
            }
        } else {
            if (conversionItem.cloudFileInfo != null) {
                fileName = conversionItem.cloudFileInfo.filename;
            } else {
                finish();
                return;
            }
        }
        TextView fileTitle = (TextView) findViewById(R.id.fileNameText);
        fileTitle.setText(getString(R.string.fileNameFormat, fileName));

        // Must run before titleText is read here and before setUI and initAnimation, because all
        // three use fields that initData sets.
        initData();
        TextView titleView = (TextView) findViewById(R.id.titleText);
        titleView.setText(titleText);

        TextStyler.applyStroke((TextView) findViewById(R.id.titleText));

        statusImage = (ImageView) findViewById(R.id.failedImage);
        failedView = findViewById(R.id.failedLayout);
        findViewById(R.id.retryButton).setOnClickListener(clickListener);
        successView = findViewById(R.id.progressLayout);
        animationView = (DoraemonAnimationView) findViewById(R.id.animationView);
        progressBar = (FileConversionProgressBar) findViewById(R.id.conversionProgressBar);
        progressBar.setUI(leftImageRes, rightImageRes, progressDrawableRes);
        statusText = (TextView) findViewById(R.id.statusText);
        findViewById(R.id.backButton).setOnClickListener(clickListener);

        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.statusBarColor));
        // EventBus throws if the same subscriber is registered twice, so registration happens only
        // when not already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initAnimation();
        // Reports the conversion type as a string parameter under a fixed event id.
        SoftUseUploadController.reportStringParams(36859, false, new String[]{String.valueOf(conversionItem.type)});
    }

    private void initAnimation() {
        animationView.setBitmapFetcher(new BitmapFetcher() {
            @Override
            public Bitmap fetchBitmap(ImageAsset asset) {
                // Cache hit first; only on a miss is the image opened from assets and decoded.
                Bitmap bitmap = bitmapCache.get(asset.getId());
                FileLog.logInfo(logTag, "bitmap:" + asset.getId() + ":" + asset.getFileName());
                if (bitmap == null) {
                    InputStream is = null;
                    try {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inScaled = true;
                        // inScaled with inDensity marks each decoded image as 480 dpi source art.
                        opts.inDensity = 480;
                        try {
                            is = animationView.getContext().getAssets().open(imageNames.get(asset.getId()));
                            bitmap = BitmapFactory.decodeStream(is, null, opts);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        } finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Only successful decodes are cached, so a failed id is tried again on its
                        // next request; meanwhile null is returned to the animation view.
                        if (bitmap != null) {
                            bitmapCache.put(asset.getId(), bitmap);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                return bitmap;
            }
        });

        try {
            // The composition is read once from the bundled JSON and the stream is closed after
            // the loader consumes it; a read failure is only logged.
            InputStream is = getResources().getAssets().open("fileconversion.json");
            if (is != null) {
                animationComposition = CompositionFactory.Loader.fromInputStream(getResources(), is);
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        animationView.setComposition(animationComposition);
        // The animation repeats for as long as the screen is shown; the numeric progress itself
        // comes only from the bar.
        animationView.loop(true);
        animationView.playAnimation();
    }

    @Override
    public void onBackPressed() {
        SoftUseUploadController.reportCount(36892, false);
        // Unlike the header back button, which always opens the intro screen, the system back key
        // opens it only when this screen was not started from the detail page.
        if (!fromDetail) {
            ConversionIntroLauncher.openIntroduce(FileConverseProgressActivity.this);
        }
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Handles the header back button and the retry button of the failed layout.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.backButton) {
                SoftUseUploadController.reportCount(36892, false);
                //跳格式转换说明页
                ConversionIntroLauncher.openIntroduce(FileConverseProgressActivity.this);
                finish();
            } else if (v.getId() == R.id.retryButton) {
                // Retry hands the same item to ConversionManager and switches back to the progress
                // layout at once, before any new progress event arrives.
                SoftUseUploadController.reportCount(36893, false);
                //重试任务
                ConversionManager.getInstance().retryItem(conversionItem);
                setResultVisible(true);
            }
        }
    };

    //设置转换结果视图和图标
    private void setResultVisible(boolean success) {
        // true shows the progress layout and false shows the failed layout; only the failure
        // branch sets the icon, using resultImageRes chosen by initData.
        if (success) {
            successView.setVisibility(View.VISIBLE);
            failedView.setVisibility(View.GONE);
        } else {
            successView.setVisibility(View.GONE);
            failedView.setVisibility(View.VISIBLE);
            statusImage.setImageResource(resultImageRes);
        }
    }

    /**
     * 转换进度事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConversionProgressEvent progressEvent) {
        // The bar takes the progress carried by the event's item, not the copy held by this
        // activity.
        if (conversionItem.equals(progressEvent.item)) {
            progressBar.setProgress(progressEvent.item.progress);
            setResultVisible(true);
        }
    }

    /**
     * 转换失败事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConversionFailEvent failedEvent) {
        // Shows a failure toast and switches to the failed layout, where the retry button is.
        if (conversionItem.equals(failedEvent.item)) {
            ToastHelper.showToast("转换失败");
            setResultVisible(false);
        }
    }

    /**
     * 此方法需要在UI线程运行，整体转换完成事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConversionSuccessEvent successEvent) {
        // On success the bar is forced to 100 before the result is opened, and the screen finishes
        // whether or not the result was opened.
        if (conversionItem.equals(successEvent.item)) {
            ToastHelper.showToast("转换成功");
            setResultVisible(true);
            progressBar.setProgress(100);

            // After a back press the activity is already finishing yet stays registered until
            // onDestroy, so this check keeps a closing screen from opening the result page.
            if (!isFinishing()) {
                // The result path comes from the event's item, and the last flag is the inverse of
                // fromDetail.
                FileOpener.openFileDetail(FileConverseProgressActivity.this, conversionItem.type, successEvent.item.resultFilePath, !fromDetail);
            }

            finish();
        }
    }

    public void initData() {
        // Picks the animation images, end icons, progress drawable and title for each conversion
        // type; 11 and 100 share the picture branch, and any other value leaves imageNames empty
        // and the field defaults in place.
        switch (conversionItem.type) {
            case 1:
                // The keys must match the asset ids used in fileconversion.json; the opposite
                // direction of a pair (for example 1 and 12) swaps which file goes under
                // image_0/image_2 and image_1/image_3.
                imageNames.put("image_0", "fileconversion" + File.separator + "lottie_pdf_arrow.png");
                imageNames.put("image_1", "fileconversion" + File.separator + "lottie_word_arrow.png");
                imageNames.put("image_2", "fileconversion" + File.separator + "lottie_pdfxxhdpi.png");
                imageNames.put("image_3", "fileconversion" + File.separator + "lottie_wordxxhdpi.png");
                resultImageRes = R.drawable.resultWord;
                leftImageRes = R.drawable.iconWord;
                rightImageRes = R.drawable.iconPdf;
                progressDrawableRes = R.drawable.progressWord;
                titleText = "PDF转Word";
                break;
            case 12:
                imageNames.put("image_0", "fileconversion" + File.separator + "lottie_word_arrow.png");
                imageNames.put("image_1", "fileconversion" + File.separator + "lottie_pdf_arrow.png");
                imageNames.put("image_2", "fileconversion" + File.separator + "lottie_wordxxhdpi.png");
                imageNames.put("image_3", "fileconversion" + File.separator + "lottie_pdfxxhdpi.png");
                resultImageRes = R.drawable.resultPdf;
                leftImageRes = R.drawable.iconPdf;
                rightImageRes = R.drawable.iconWord;
                progressDrawableRes = R.drawable.progressPdf;
                titleText = "Word转PDF";
                break;
            case 13:
                imageNames.put("image_0", "fileconversion" + File.separator + "lottie_excel_arrow.png");
                imageNames.put("image_1", "fileconversion" + File.separator + "lottie_pdf_arrow.png");
                imageNames.put("image_2", "fileconversion" + File.separator + "lottie_excelxxhdpi.png");
                imageNames.put("image_3", "fileconversion" + File.separator + "lottie_pdfxxhdpi.png");
                resultImageRes = R.drawable.resultPdf;
                leftImageRes = R.drawable.iconPdf;
                rightImageRes = R.drawable.iconExcel;
                progressDrawableRes = R.drawable.progressPdf;
                titleText = "Excel转PDF";
                break;
            case 5:
                imageNames.put("image_0", "fileconversion" + File.separator + "lottie_pdf_arrow.png");
                imageNames.put("image_1", "fileconversion" + File.separator + "lottie_excel_arrow.png");
                imageNames.put("image_2", "fileconversion" + File.separator + "lottie_pdfxxhdpi.png");
                imageNames.put("image_3", "fileconversion" + File.separator + "lottie_excelxxhdpi.png");
                resultImageRes = R.drawable.resultExcel;
                leftImageRes = R.drawable.iconExcel;
                rightImageRes = R.drawable.iconPdf;
                progressDrawableRes = R.drawable.progressExcel;
                titleText = "PDF转Excel";
                break;
            case 8:
                imageNames.put("image_0", "fileconversion" + File.separator + "lottie_pdf_arrow.png");
                imageNames.put("image_1", "fileconversion" + File.separator + "lottie_ppt_arrow.png");
                imageNames.put("image_2", "fileconversion" + File.separator + "lottie_pdfxxhdpi.png");
                imageNames.put("image_3", "fileconversion" + File.separator + "lottie_pptxxhdpi.png");
                resultImageRes = R.drawable.resultPpt;
                leftImageRes = R.drawable.iconPpt;
                rightImageRes = R.drawable.iconPdf;
                progressDrawableRes = R.drawable.progressPpt;
                titleText = "PDF转PPT";
                break;
            case 14:
                imageNames.put("image_0", "fileconversion" + File.separator + "lottie_ppt_arrow.png");
                imageNames.put("image_1", "fileconversion" + File.separator + "lottie_pdf_arrow.png");
                imageNames.put("image_2", "fileconversion" + File.separator + "lottie_pptxxhdpi.png");
                imageNames.put("image_3", "fileconversion" + File.separator + "lottie_pdfxxhdpi.png");
                resultImageRes = R.drawable.resultPdf;
                leftImageRes = R.drawable.iconPdf;
                rightImageRes = R.drawable.iconPpt;
                progressDrawableRes = R.drawable.progressPdf;
                titleText = "PPT转PDF";
                break;
            case 11:
            case 100:
                imageNames.put("image_0", "fileconversion" + File.separator + "lottie_pdf_arrow.png");
                imageNames.put("image_1", "fileconversion" + File.separator + "lottie_picture_arrow.png");
                imageNames.put("image_2", "fileconversion" + File.separator + "lottie_pdfxxhdpi.png");
                imageNames.put("image_3", "fileconversion" + File.separator + "lottie_picturexxhdpi.png");
                resultImageRes = R.drawable.resultPicture;
                leftImageRes = R.drawable.iconPicture;
                rightImageRes = R.drawable.iconPdf;
                progressDrawableRes = R.drawable.progressPicture;
                titleText = "PDF转图片";
                break;
        }
    }
}
