/*
 * Card panel showing a category photo, a description, photo-count text and a backup button, plus
 * three StoryCardView slots filled from ImageScanner's image paths. setData fills the static
 * parts. If scanning is already done it shows the photos at once; otherwise it registers a scan
 * callback that acts only while the view is attached and only once, posting showPhotos to the UI
 * thread. showPhotos reorders the paths, deals up to 15 of them across the three cards, and starts
 * staggered slideshows or still photos. Detaching marks the view unattached and clears the scanner
 * callback.
 */
package com.tencent.belnonor.apps.gallerymanager.storycardview;

import common.display.ScreenUtil;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import app.gallery.ImageScanner;
import app.gallery.MediaUtils;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 故事卡片页
 */

public class StoryCardLayout extends LinearLayout {

    /**
     * Computed once when the class loads, and matched as a substring anywhere in a path.
     */
    private static final String SCREENSHOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Pictures" + File.separator + "Screenshots" + File.separator;
	
	/**
	 * 故事卡片的图片View
	 */
	private static final int[] storyIds = {R.id.story1, R.id.story2, R.id.story3};
	
	/**
     * 故事卡片的CardView
     */
	private static final int[] cardIds = {R.id.card1, R.id.card2, R.id.card3};
	
	/**
	 * Static images that showPhotos hides once three or more photos are available.
	 */
	private static final int[] imageIds = {R.id.image1, R.id.image2, R.id.image3};
	
	/**
	 * 故事轮播卡片
	 */
	private StoryCardView[] storyCards;
	
	private ImageView[] storyImages;
	
	/**
	 * 分类照片图片
	 */
	private ImageView photoView;
	
	/**
	 * 分类照片描述
	 */
	private TextView descView;
	
	/**
	 * 照片数量
	 */
	private TextView countText;
	
	/**
	 * 备份按钮
	 */
	private Button backupButton;
	
	/**
	 * Kept from setData so showPhotos can redo the count text after a late scan; it should hold
	 * one integer specifier, such as "%d photos".
	 */
	private String titleFormat;
	
	/**
	 * 显示的照片数量，为-1时使用扫描得到的数量
	 */
	private int countOverride = -1;
	
	/**
	 * Shown when there are at least three photos, hidden otherwise.
	 */
	private LinearLayout galleryLayout;
	
	/**
	 * 三张卡片各自轮播的照片
	 */
	private ArrayList<ArrayList<String>> groupedPhotos;

	/**
	 * 数据是否拉取完毕
	 */
	private boolean dataLoaded;

	/**
	 * 数据拉取完毕后得回调
	 */
	private ImageScanner.ScanCallback dataListener;

	public StoryCardLayout(Context context) {
		super(context);
		init(context);
	}
	
	public StoryCardLayout(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Set on attach and cleared on detach; the scan callback reads it to drop results that arrive
	 * after the view has left the window.
	 */
	private AtomicBoolean attached = new AtomicBoolean(false);

    @TargetApi(21)
    public StoryCardLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }
	
    /**
     * Every constructor calls this; it initialises ImageScanner with the application context, then
     * inflates the layout into this view and caches its children.
     */
    private void init(Context context){
        // 初始化图片扫描
        ImageScanner.init(getContext().getApplicationContext());
        LayoutInflater.from(context).inflate(R.layout.storycardviewsdk_layout_story_card, this);
        photoView = findViewById(R.id.photo_iv);
        descView = findViewById(R.id.des);
        backupButton = findViewById(R.id.back_up_btn);
        galleryLayout = findViewById(R.id.ll_gallery);

        storyCards = new StoryCardView[3];
        storyImages = new ImageView[3];
        for(int i = 0;i < 3;i++){
            if(i < storyCards.length && i < storyIds.length){
                storyCards[i] = findViewById(storyIds[i]);
                // 5.0及以上去掉阴影并设置圆角
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    findViewById(cardIds[i]).setElevation(0);
                    ((CardView)findViewById(cardIds[i])).setRadius(ScreenUtil.dpToPx(7.0F));
                }
            }
            if(i < storyImages.length && i < imageIds.length){
                storyImages[i] = findViewById(imageIds[i]);
            }
        }
        countText = findViewById(R.id.wait_back_up_iv);
    }

    /**
	 * 设置界面分类照片数据
	 * @param photoImage	分类图片
	 * @param photoTitle	照片数量的格式化文本
	 * @param desc			分类描述
	 * @param btnTitle		按钮文字
	 */
	public void setData(String photoImage, String photoTitle, String desc, String btnTitle){
		if(!TextUtils.isEmpty(photoImage)){
            // The default icon shows until Glide finishes loading photoImage.
            photoView.setImageResource(R.drawable.syncinit_icon_default);
			Glide.with(getContext()).load(photoImage).into(photoView);
		}
		if(!TextUtils.isEmpty(photoTitle)){
		    titleFormat = photoTitle;
		    // Uses the scanner's total unless countOverride is set; with -1 and 120 scanned
		    // images, "%d photos" becomes "120 photos".
		    int imageCount = countOverride == -1 ? ImageScanner.getInstance().getImageCount() : countOverride;
            countText.setText(String.format(photoTitle, imageCount));
        }
        if(!TextUtils.isEmpty(desc)){
		    descView.setText(desc);
        }
        if(!TextUtils.isEmpty(btnTitle)){
		    backupButton.setText(btnTitle);
        }

		dataLoaded = ImageScanner.getInstance().isScanned();
		if(dataLoaded){
		    // 数据已经扫描完毕
		    showPhotos(ImageScanner.getInstance().getImagePaths());
        }else{
		    dataListener = new ImageScanner.ScanCallback() {
                @Override
                public void onScanned(final ArrayList<String> paths) {
                    if(!attached.get()){
                        // 已经离开当前界面，不再更新UI
                        return;
                    }
                    if(dataLoaded){
                        // 当前界面已经更新过数据，不再更新
                        return;
                    }
                    dataLoaded = true;
                    // post moves showPhotos onto the view's UI thread, where view changes must be
                    // made.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            showPhotos(paths);
                        }
                    });
                }
            };
		    ImageScanner.getInstance().setCallback(dataListener);
        }
	}

    @Override
    protected void onAttachedToWindow() {
        attached.compareAndSet(false, true);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached.compareAndSet(true, false);
        ImageScanner.getInstance().clearCallback();
        super.onDetachedFromWindow();
    }

    /**
     * Marks the data loaded first so a pending scan callback won't run it again.
     * moveScreenshotsLast reorders the list in place, so callers must pass a modifiable list.
     */
    public void showPhotos(List<String> photoPaths){
        dataLoaded = true;
        // Needs three paths before reordering; moveScreenshotsLast keeps at least three, so every
        // card gets a photo.
        if(!MediaUtils.isEmpty(photoPaths) && photoPaths.size() >= 3){
            moveScreenshotsLast(photoPaths);
            galleryLayout.setVisibility(VISIBLE);
            for(ImageView storyImage : storyImages){
                // 照片不少于三张，隐藏所有静态图片
                storyImage.setVisibility(GONE);
            }
            groupedPhotos = new ArrayList<>(3);
            for(int j = 0;j < 3;j++){
                groupedPhotos.add(new ArrayList<String>());
            }
            // 最多15张照片依次分到三张卡片，每张卡片最多5张轮流显示
            for(int i = 0;i < photoPaths.size() && i < 15;i++){
                int listIndex = i % 3;
                groupedPhotos.get(listIndex).add(photoPaths.get(i));
            }
            // Six or more paths give each card at least two photos to cycle, and the delays of 0,
            // 500 and 1000 ms stagger the cards. Fewer paths show one still photo per card.
            if(photoPaths.size() >= 6){
                for(int j = 0;j < 3;j++){
                    storyCards[j].startSlideshow(groupedPhotos.get(j), j * 500L);
                }
            }else{
                for(int j = 0;j < 3;j++){
                    storyCards[j].setPhotos(groupedPhotos.get(j));
                }
            }
            // The count is the scanner total or the override, not the number of photos shown.
            int imageCount = countOverride == -1 ? ImageScanner.getInstance().getImageCount() : countOverride;
            if(TextUtils.isEmpty(titleFormat)){
                // Without a format from setData, the built-in count string is used.
                countText.setText(String.format(getContext().getString(R.string.storycardviewsdk_count_name), imageCount));
            }else{
                countText.setText(String.format(titleFormat, imageCount));
            }
            
            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
            }
        }else{
            // Fewer than three photos hide the gallery; the static images keep their current
            // visibility.
            galleryLayout.setVisibility(GONE);
            requestLayout();
        }
    }

    /**
     * Keeps only the non-screenshot paths, in order, unless fewer than three remain; then all
     * screenshots are appended after them. For example, 10 paths with 6 non-screenshots leave 6,
     * while 10 paths with 2 non-screenshots all stay, with the 8 screenshots last.
     */
    private void moveScreenshotsLast(List<String> photoPaths) {
        List<String> list = new ArrayList<>();
        List<String> list1 = new ArrayList<>();
        for(String path:photoPaths){
            if(path.contains(SCREENSHOT_DIR)){
                list.add(path);
            }else{
                list1.add(path);
            }
        }
        photoPaths.clear();
        photoPaths.addAll(list1);
        if(photoPaths.size() < 3){
            photoPaths.addAll(list);
        }
    }

    /**
	 * 设置备份按钮点击事件
	 */
	public void setBtnClickListener(View.OnClickListener listener){
		backupButton.setOnClickListener(listener);
	}
	
	public Button getBackupButton(){
		return backupButton;
	}
}
