/*
 * Builds a 100 by 100 RGB_565 collage from up to four bitmaps and shows it as the view's image.
 * Bitmaps arrive one at a time through setImageBitmap(pos, subPos, bitmap), and those tagged with
 * the view's current position are gathered in a list. Each arrival recomposes the whole tile. The
 * layout is chosen by the value passed to setSize, not by how many bitmaps have arrived, so cells
 * still waiting are painted in the picture_defalut color.
 */
package com.tencent.qqpim.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.qqpim.R;
import com.tencent.qqpim.ui.components.image.ImageSlot;

import java.util.ArrayList;
import java.util.List;

public class FourImageView extends ImageView implements ImageSlot {
	private static String TAG = "FourImageView";
	private int position = -1;
	private int size = -1;

	public FourImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FourImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FourImageView(Context context) {
		super(context);
	}

	/**
	 * Bitmaps gathered for the current position, in arrival order; null until the first matching
	 * bitmap arrives, and reset to null when the position changes.
	 */
	private List<Bitmap> bitmapList;

	private void setImageBitmapList(List<Bitmap> bitmapList) {
		Bitmap bitmap1 = null;
		Bitmap bitmap2 = null;
		Bitmap bitmap3 = null;
		Bitmap bitmap4 = null;
		if(bitmapList != null){
			if(bitmapList.size()>=1){
				bitmap1 = bitmapList.get(0);
			}
			if(bitmapList.size()>=2){
				bitmap2 = bitmapList.get(1);
			}
			if(bitmapList.size()>=3){
				bitmap3 = bitmapList.get(2);
			}
			if(bitmapList.size()>=4){
				bitmap4 = bitmapList.get(3);
			}
		}
		// With size 3 and only two bitmaps gathered, the third argument is null and composeThree
		// fills that cell with the default color. A size below 1, including the initial -1,
		// composes nothing.
		if (size == 1) {
			composeOne(bitmap1);
		} else if (size == 2) {
			composeTwo(bitmap1,bitmap2);
		} else if (size == 3) {
			composeThree(bitmap1,bitmap2,bitmap3);
		} else if (size >= 4) {
			composeFour(bitmap1,bitmap2,bitmap3,bitmap4);
		}
	}
	
	/**
	 * Cells are 49 pixels square with a gap at columns and rows 49 and 50, which no branch paints.
	 * Bitmaps are drawn unscaled from each cell's corner: (0,0), (51,0), (0,51) and (51,51).
	 */
	private void composeFour(Bitmap bitmap1,Bitmap bitmap2,Bitmap bitmap3,Bitmap bitmap4) {
		Bitmap bitmap = null;
		try{
			bitmap = Bitmap.createBitmap(100, 100,
					Bitmap.Config.RGB_565);
		}catch(Throwable t){
			t.printStackTrace();
			return;
		}
		Canvas canvas = new Canvas(bitmap);
		
		if(bitmap1!=null&&!bitmap1.isRecycled()){
			canvas.drawBitmap(bitmap1,0,0,null);
		}else{
			Paint paint = new Paint();
			paint.setColor(getContext().getResources().getColor(R.color.picture_defalut));
			canvas.drawRect(0, 0, 49, 49, paint);
		}
		if(bitmap2!=null&&!bitmap2.isRecycled()){
			canvas.drawBitmap(bitmap2,51,0,null);
		}else{
			Paint paint = new Paint();
			paint.setColor(getContext().getResources().getColor(R.color.picture_defalut));
			canvas.drawRect(51, 0, 100, 49,paint);
		}
		if(bitmap3!=null&&!bitmap3.isRecycled()){
			canvas.drawBitmap(bitmap3,0,51,null);
		}else{
			Paint paint = new Paint();
			paint.setColor(getContext().getResources().getColor(R.color.picture_defalut));
			canvas.drawRect(0, 51,49, 100,paint);			
		}
		if(bitmap4!=null&&!bitmap4.isRecycled()){
			canvas.drawBitmap(bitmap4,51,51,null);
		}else{
			Paint paint = new Paint();
			paint.setColor(getContext().getResources().getColor(R.color.picture_defalut));
			canvas.drawRect(51, 51,100, 100,paint);
		}
		
		super.setImageBitmap(bitmap);
	}

	/**
	 * A missing or recycled bitmap leaves the whole tile in the default color.
	 */
	private void composeOne(Bitmap bitmap1) {
		Bitmap bitmap = null;
		try{
			bitmap = Bitmap.createBitmap(100, 100,
					Bitmap.Config.RGB_565);
		}catch(Throwable t){
			t.printStackTrace();
			return;
		}
		Canvas canvas = new Canvas(bitmap);
		
		if(bitmap1!=null&&!bitmap1.isRecycled()){
			canvas.drawBitmap(bitmap1,0,0,null);
		}else{
			Paint paint = new Paint();
			paint.setColor(getContext().getResources().getColor(R.color.picture_defalut));
			canvas.drawRect(0, 0, 100, 100,paint);
		}
		super.setImageBitmap(bitmap);
	}
	
	/**
	 * Two side-by-side columns, the left at x 0 and the right at x 51, each 100 pixels tall.
	 */
	private void composeTwo(Bitmap bitmap1,Bitmap bitmap2){
		Bitmap bitmap = null;
		try{
			bitmap = Bitmap.createBitmap(100, 100,
					Bitmap.Config.RGB_565);
		}catch(Throwable t){
			t.printStackTrace();
			return;
		}
		Canvas canvas = new Canvas(bitmap);
		if(bitmap1!=null&&!bitmap1.isRecycled()){
			canvas.drawBitmap(bitmap1,0,0,null);
		}else{
			Paint paint = new Paint();
			paint.setColor(getContext().getResources().getColor(R.color.picture_defalut));
			canvas.drawRect(0, 0, 49, 100,paint);
		}
		if(bitmap2!=null&&!bitmap2.isRecycled()){
			canvas.drawBitmap(bitmap2,51,0,null);
		}else{
			Paint paint = new Paint();
			paint.setColor(getContext().getResources().getColor(R.color.picture_defalut));
			canvas.drawRect(51, 0, 100, 100,paint);
		}
		super.setImageBitmap(bitmap);
	}
	
	/**
	 * Bitmaps exactly 100 pixels tall go to the left column, and shorter ones fill the top right
	 * cell first and then the bottom right cell. When two bitmaps compete for the same place, the
	 * later argument replaces the earlier one.
	 */
	private void composeThree(Bitmap bitmap1,Bitmap bitmap2,Bitmap bitmap3){
		Bitmap longBitmap = null;
		Bitmap topBitmap = null;
		Bitmap bottomBitmap = null;
		if(bitmap1!=null&&!bitmap1.isRecycled()){
			if(bitmap1.getHeight()==100){
				longBitmap = bitmap1;
			}else if(topBitmap == null){
				topBitmap = bitmap1;
			}else{
				bottomBitmap = bitmap1;
			}
		}
		if(bitmap2!=null&&!bitmap2.isRecycled()){
			if(bitmap2.getHeight()==100){
				longBitmap = bitmap2;
			}else if(topBitmap == null){
				topBitmap = bitmap2;
			}else{
				bottomBitmap = bitmap2;
			}	
		}
		if(bitmap3!=null&&!bitmap3.isRecycled()){
			if(bitmap3.getHeight()==100){
				longBitmap = bitmap3;
			}else if(topBitmap == null){
				topBitmap = bitmap3;
			}else{
				bottomBitmap = bitmap3;
			}		
		}
		Bitmap bitmap = null;
		try{
			bitmap = Bitmap.createBitmap(100, 100,
					Bitmap.Config.RGB_565);
		}catch(Throwable t){
			t.printStackTrace();
			return;
		}
		Canvas canvas = new Canvas(bitmap);
		if(longBitmap!=null&&!longBitmap.isRecycled()){
			canvas.drawBitmap(longBitmap,0,0,null);
		}else{
			Paint paint = new Paint();
			paint.setColor(getContext().getResources().getColor(R.color.picture_defalut));
			canvas.drawRect(0, 0, 49, 100,paint);
		}
		if(topBitmap!=null&&!topBitmap.isRecycled()){
			canvas.drawBitmap(topBitmap,51,0,null);
		}else{
			Paint paint = new Paint();
			paint.setColor(getContext().getResources().getColor(R.color.picture_defalut));
			canvas.drawRect(51, 0, 100, 49,paint);
		}
		if(bottomBitmap!=null&&!bottomBitmap.isRecycled()){
			canvas.drawBitmap(bottomBitmap,51,51,null);
		}else{
			Paint paint = new Paint();
			paint.setColor(getContext().getResources().getColor(R.color.picture_defalut));
			canvas.drawRect(51, 51, 100, 100,paint);
		}
		super.setImageBitmap(bitmap);
	}
	
	/**
	 * Setting the same position again keeps the gathered bitmaps. A different position drops them
	 * so that bitmaps from an earlier position are not mixed in.
	 */
	public void setPosition(int position) {
		if (this.position != position) {
			bitmapList = null;
		}
		this.position = position;
	}

	/**
	 * Sub-positions are ignored; matching in setImageBitmap uses the position only.
	 */
	public void setSubPosition(int subPosition) {
	}

	public void setSize(int size) {
		this.size = size;
	}

	@Override
	public void setImageBitmap(int pos, int subPos, Bitmap bitmap) {
		if (position == pos) {
			if(bitmapList == null){
				bitmapList = new ArrayList<Bitmap>();
			}
			// A bitmap already in the list is not added twice, but the tile is still recomposed. A
			// null or recycled bitmap also triggers a recompose using what has already been
			// gathered.
			if(!bitmapList.contains(bitmap)&&bitmap!=null&&!bitmap.isRecycled()){
				bitmapList.add(bitmap);
			}
			setImageBitmapList(bitmapList);
		}
	}
}
