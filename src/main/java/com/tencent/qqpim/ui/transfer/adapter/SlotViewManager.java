/*
 * Drives the views of one list row that holds four item slots, numbered 0 to 3, each with a cover
 * image, a primary and a secondary layout, and five state icons. bindSlot tags a slot's cover with
 * the row position and slot index, sets its icons through updateSlotState and asks ThumbnailLoader
 * for the item's image. updateSlotState chooses which icons show from the item's flags and, for
 * transferring or cancelled items, paints a progress band through drawCoverProgress. The per-index
 * getters are the lookup every slot method shares, while resetSlot and switchSlotLayout manage the
 * two layouts on their own.
 */
package com.tencent.qqpim.ui.transfer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.qqpim.ui.components.OneImageView;
import com.tencent.qqpim.ui.object.TransferItem;
import com.tencent.qqpim.ui.util.ThumbnailLoader;

public class SlotViewManager
{

	/**
	 * Views for slot 0. Slots 1 to 3 repeat the same set with their own suffix, and only the
	 * per-index getters below map a slot number to these fields, so a slot view used by index must
	 * be added to each switch.
	 */
	RelativeLayout primaryLayout0;
	RelativeLayout secondaryLayout0;
	RelativeLayout extraLayout0;
	ImageView stateIconA0;
	ImageView stateIconB0;
	ImageView stateIconC0;
	ImageView stateIconD0;
	ImageView stateIconE0;
	ImageView extraIcon0;
	ImageView extraIcon1;
	OneImageView coverImage0;
	TextView titleText;
	TextView subtitleText;
	ImageView badgeIcon;

	RelativeLayout primaryLayout1;
	RelativeLayout secondaryLayout1;
	RelativeLayout extraLayout1;
	ImageView stateIconA1;
	ImageView stateIconB1;
	ImageView stateIconC1;
	ImageView stateIconD1;
	ImageView stateIconE1;
	ImageView extraIcon2;
	ImageView extraIcon3;
	OneImageView coverImage1;

	RelativeLayout primaryLayout2;
	RelativeLayout secondaryLayout2;
	RelativeLayout extraLayout2;
	ImageView stateIconA2;
	ImageView stateIconB2;
	ImageView stateIconC2;
	ImageView stateIconD2;
	ImageView stateIconE2;
	ImageView extraIcon6;
	ImageView extraIcon7;
	OneImageView coverImage2;

	RelativeLayout primaryLayout3;
	RelativeLayout secondaryLayout3;
	RelativeLayout extraLayout3;
	ImageView stateIconA3;
	ImageView stateIconB3;
	ImageView stateIconC3;
	ImageView stateIconD3;
	ImageView stateIconE3;
	ImageView extraIcon4;
	ImageView extraIcon5;
	OneImageView coverImage3;

	RelativeLayout footerLayout;

	/**
	 * 将四个slot的封面恢复为初始状态，并隐藏内外两层
	 * @param thumbSize 封面的宽高
	 */
	public void resetSlot( int thumbSize ) {
		//primary
		coverImage0.fillWithTransferBg( thumbSize, thumbSize );
		// Only the two layouts are hidden here; the five state icons keep whatever visibility
		// updateSlotState last gave them, and the extra layout is not touched.
		primaryLayout0.setVisibility( View.INVISIBLE );
		//secondary
		secondaryLayout0.setVisibility( View.INVISIBLE );

		//primary
		coverImage1.fillWithTransferBg( thumbSize, thumbSize );
		primaryLayout1.setVisibility( View.INVISIBLE );
		//secondary
		secondaryLayout1.setVisibility( View.INVISIBLE );

		//primary
		coverImage2.fillWithTransferBg( thumbSize, thumbSize );
		primaryLayout2.setVisibility( View.INVISIBLE );
		//secondary
		secondaryLayout2.setVisibility( View.INVISIBLE );

		//primary
		coverImage3.fillWithTransferBg( thumbSize, thumbSize );
		primaryLayout3.setVisibility( View.INVISIBLE );
		//secondary
		secondaryLayout3.setVisibility( View.INVISIBLE );
	}

	/**
	 * Index lookup shared by the slot methods: 0 to 3 return that slot's view and any other value
	 * returns null. updateSlotState uses the result without a null check, so it needs an index in
	 * range; switchSlotLayout checks for null instead.
	 */
	private RelativeLayout getPrimaryLayout( int slotIndex ) {
		switch( slotIndex ) {
		case 0: return primaryLayout0; 
		case 1: return primaryLayout1;
		case 2: return primaryLayout2;
		case 3: return primaryLayout3;
		}
		return null;
	}

	private RelativeLayout getSecondaryLayout(int slotIndex ) {
		switch( slotIndex ) {
		case 0: return secondaryLayout0; 
		case 1: return secondaryLayout1;
		case 2: return secondaryLayout2;
		case 3: return secondaryLayout3;
		}
		return null;

	}

	/**
	 * Same 0 to 3 mapping for icon C, which is made visible only while an item is transferring.
	 */
	private ImageView getStateIconC( int slotIndex ) {
		switch( slotIndex ) {
		case 0: return stateIconC0; 
		case 1: return stateIconC1;
		case 2: return stateIconC2;
		case 3: return stateIconC3;
		}
		return null;
	}

	/**
	 * Icon A, made visible only for a selected item.
	 */
	private ImageView getStateIconA( int slotIndex ) {
		switch( slotIndex ) {
		case 0: return stateIconA0; 
		case 1: return stateIconA1;
		case 2: return stateIconA2;
		case 3: return stateIconA3;
		}
		return null;
	}

	/**
	 * Icon B, made visible only for a succeeded item.
	 */
	private ImageView getStateIconB( int slotIndex ) {
		switch( slotIndex ) {
		case 0: return stateIconB0; 
		case 1: return stateIconB1;
		case 2: return stateIconB2;
		case 3: return stateIconB3;
		}
		return null;
	}

	/**
	 * Icon D, visible for transferring and cancelled items; getCoverView returns these same views,
	 * so drawCoverProgress paints its band into this icon.
	 */
	private ImageView getStateIconD( int slotIndex ) {
		switch( slotIndex ) {
		case 0: return stateIconD0; 
		case 1: return stateIconD1;
		case 2: return stateIconD2;
		case 3: return stateIconD3;
		}
		return null;
	}

	/**
	 * Icon E, made visible only for a failed item.
	 */
	private ImageView getStateIconE( int slotIndex ) {
		switch( slotIndex ) {
		case 0: return stateIconE0; 
		case 1: return stateIconE1;
		case 2: return stateIconE2;
		case 3: return stateIconE3;
		}
		return null;
	}

	/**
	 * Shows one of the slot's two layouts only when animShouldPlay is true: toPrimaryLayout true
	 * shows primary and hides secondary, false does the reverse. With animShouldPlay false both
	 * are hidden whatever toPrimaryLayout says, and an index outside 0 to 3 leaves every view
	 * unchanged.
	 */
	public void switchSlotLayout( int slotIndex, boolean toPrimaryLayout, boolean animShouldPlay ) {

		RelativeLayout primaryLayout = getPrimaryLayout( slotIndex );
		RelativeLayout secondaryLayout = getSecondaryLayout( slotIndex );

		if( primaryLayout != null && secondaryLayout != null && animShouldPlay ) {
			if( toPrimaryLayout ) {
				primaryLayout.setVisibility( View.VISIBLE );
				secondaryLayout.setVisibility( View.INVISIBLE );
			}
			else {
				primaryLayout.setVisibility( View.INVISIBLE );
				secondaryLayout.setVisibility( View.VISIBLE );
			}
		}
		else {
			if( primaryLayout != null && secondaryLayout!= null ) {
				primaryLayout.setVisibility( View.INVISIBLE );
				secondaryLayout.setVisibility( View.INVISIBLE );
			}
		}

	}

	/**
	 * Flags are tested in a fixed order: selected, transferring, succeeded, cancelled, failed. If
	 * several are true the first wins, so a selected item shows only icon A even while
	 * transferring. Every matched state hides both layouts; the fallback for a null item or no
	 * matching flag hides all five icons but leaves the layouts as they were. Each change is
	 * guarded by a visibility check, so a view already in the target state is not set again.
	 */
	public void updateSlotState( int slotIndex, TransferItem aItem, int thumbImgDimensionValueWidth ) {
		if( aItem != null && aItem.isSelected() ) {
			//选中
			if( getStateIconA( slotIndex ).getVisibility() != View.VISIBLE ) {
				getStateIconA( slotIndex ).setVisibility( View.VISIBLE );
			}

			if( getStateIconB( slotIndex ).getVisibility() != View.GONE ) {
				getStateIconB( slotIndex ).setVisibility( View.GONE );
			}
			if( getStateIconC( slotIndex ).getVisibility() != View.GONE ) {
				getStateIconC( slotIndex ).setVisibility( View.GONE );
			}
			if( getStateIconD( slotIndex ).getVisibility() != View.GONE ) {
				getStateIconD( slotIndex ).setVisibility( View.GONE );
			}
			if( getStateIconE( slotIndex ).getVisibility() != View.GONE ) {
				getStateIconE( slotIndex ).setVisibility( View.GONE );
			}
			if( getPrimaryLayout( slotIndex ).getVisibility() != View.GONE ) {
				getPrimaryLayout( slotIndex ).setVisibility( View.GONE );
			}
			if( getSecondaryLayout( slotIndex).getVisibility() != View.GONE ) {
				getSecondaryLayout( slotIndex).setVisibility( View.GONE );
			}

		} else if( aItem != null && aItem.isTransferring() ) {
			//传输中
			if( getStateIconA( slotIndex ).getVisibility() != View.GONE ) {
				getStateIconA( slotIndex ).setVisibility( View.GONE );
			}
			if( getStateIconB( slotIndex ).getVisibility() != View.GONE ) {
				getStateIconB( slotIndex ).setVisibility( View.GONE );
			}
			if( getStateIconC( slotIndex ).getVisibility() != View.VISIBLE ) {
				getStateIconC( slotIndex ).setVisibility( View.VISIBLE );
			}
			if( getStateIconD( slotIndex ).getVisibility() != View.VISIBLE ) {
				getStateIconD( slotIndex ).setVisibility( View.VISIBLE );
			}
			if( getStateIconE( slotIndex ).getVisibility() != View.GONE ) {
				getStateIconE( slotIndex ).setVisibility( View.GONE );
			}
			if( getPrimaryLayout( slotIndex ).getVisibility() != View.GONE ) {
				getPrimaryLayout( slotIndex ).setVisibility( View.GONE );
			}

			if( getSecondaryLayout( slotIndex ).getVisibility() != View.GONE ) {
				getSecondaryLayout( slotIndex ).setVisibility( View.GONE );
			}

			// Transferring shows C and D together and redraws the band into D, so each call with a
			// higher progress gives a taller overlay.
			drawCoverProgress( slotIndex, aItem, thumbImgDimensionValueWidth );

		} else if( aItem!= null && aItem.isSucceeded() ) {
			//传输成功
			if( getStateIconA( slotIndex ).getVisibility() != View.GONE ) {
				getStateIconA( slotIndex ).setVisibility( View.GONE );
			}
			if( getStateIconB( slotIndex ).getVisibility() != View.VISIBLE ) {
				getStateIconB( slotIndex ).setVisibility( View.VISIBLE );
			}
			if( getStateIconC( slotIndex ).getVisibility() != View.GONE ) {
				getStateIconC( slotIndex ).setVisibility( View.GONE );
			}
			if( getStateIconD( slotIndex ).getVisibility() != View.GONE ) {
				getStateIconD( slotIndex ).setVisibility( View.GONE );
			}
			if( getStateIconE( slotIndex ).getVisibility() != View.GONE ) {
				getStateIconE( slotIndex ).setVisibility( View.GONE);
			}
			if( getPrimaryLayout( slotIndex ).getVisibility() != View.GONE ) {
				getPrimaryLayout( slotIndex ).setVisibility( View.GONE );
			}

			if( getSecondaryLayout( slotIndex ).getVisibility() != View.GONE ) {
				getSecondaryLayout( slotIndex ).setVisibility( View.GONE );
			}

		} else if( aItem != null && aItem.isCancelled() ) {
			//已取消
			if( getStateIconA( slotIndex).getVisibility() != View.GONE ) {
				getStateIconA( slotIndex).setVisibility( View.GONE );
			}
			if( getStateIconB( slotIndex).getVisibility() != View.GONE ) {
				getStateIconB( slotIndex).setVisibility( View.GONE );
			}
			if( getStateIconC( slotIndex ).getVisibility() != View.GONE ) {
				getStateIconC( slotIndex ).setVisibility( View.GONE );
			}
			if( getStateIconD( slotIndex ).getVisibility() != View.VISIBLE ) {
				getStateIconD( slotIndex ).setVisibility( View.VISIBLE );
			}
			if( getStateIconE( slotIndex ).getVisibility() != View.GONE ) {
				getStateIconE( slotIndex ).setVisibility( View.GONE );
			}

			if( getPrimaryLayout( slotIndex ).getVisibility() != View.GONE ) {
				getPrimaryLayout( slotIndex ).setVisibility( View.GONE );
			}

			if( getSecondaryLayout( slotIndex ).getVisibility() != View.GONE ) {
				getSecondaryLayout( slotIndex).setVisibility( View.GONE );
			}

			// A cancelled item keeps D visible with its band drawn at the progress it had reached,
			// but C is hidden.
			drawCoverProgress( slotIndex, aItem, thumbImgDimensionValueWidth );


		} else if( aItem!= null && aItem.isFailed() ) {
			//传输失败
			if( getStateIconA( slotIndex ).getVisibility() != View.GONE ) {
				getStateIconA( slotIndex ).setVisibility( View.GONE );
			}
			if( getStateIconB( slotIndex ).getVisibility() != View.GONE ) {
				getStateIconB( slotIndex ).setVisibility( View.GONE );
			}
			if( getStateIconC( slotIndex ).getVisibility() != View.GONE ) {
				getStateIconC( slotIndex ).setVisibility( View.GONE );
			}
			if( getStateIconD( slotIndex ).getVisibility() != View.GONE ) {
				getStateIconD( slotIndex).setVisibility( View.GONE );
			}
			if( getStateIconE( slotIndex ).getVisibility() != View.VISIBLE ) {
				getStateIconE( slotIndex).setVisibility( View.VISIBLE );
			}
			if( getPrimaryLayout( slotIndex ).getVisibility() != View.GONE ) {
				getPrimaryLayout( slotIndex ).setVisibility( View.GONE );
			}

			if( getSecondaryLayout( slotIndex ).getVisibility() != View.GONE ) {
				getSecondaryLayout( slotIndex ).setVisibility( View.GONE );
			}

		} else {
			//其他状态
			if( getStateIconA( slotIndex ).getVisibility() != View.GONE ) {
				getStateIconA( slotIndex).setVisibility( View.GONE);
			}

			if( getStateIconB( slotIndex ).getVisibility() != View.GONE ) {
				getStateIconB( slotIndex ).setVisibility( View.GONE );
			}

			if( getStateIconC( slotIndex).getVisibility() != View.GONE ) {
				getStateIconC( slotIndex ).setVisibility( View.GONE );
			}

			if( getStateIconD( slotIndex).getVisibility() != View.GONE ) {
				getStateIconD( slotIndex ).setVisibility( View.GONE );
			}

			if( getStateIconE( slotIndex ).getVisibility() != View.GONE ) {
				getStateIconE( slotIndex ).setVisibility( View.GONE );
			}
		}
	}

	/**
	 * Returns the slot's D state icon rather than its OneImageView cover for 0 to 3, and null
	 * otherwise; drawCoverProgress draws into whatever view this gives.
	 */
	public ImageView getCoverView(int slotIndex) {
		switch( slotIndex ) {
		case 0: return stateIconD0;
		case 1: return stateIconD1;
		case 2: return stateIconD2;
		case 3: return stateIconD3;
		}
		return null;
	}

	/**
	 * Builds a fresh square ARGB_8888 bitmap of the given width and fills a band of the cover
	 * color from the top down, its height in proportion to the item's progress. If allocation
	 * throws, as for a width of zero or below or when memory runs out, it returns and the icon
	 * keeps its previous image. aItem must be non-null; updateSlotState only calls it with one.
	 */
	public void drawCoverProgress(int slotIndex, TransferItem aItem, int thumbImgDimensionValueWidth) {
		Bitmap bitmap;
		try {
			bitmap = Bitmap.createBitmap(thumbImgDimensionValueWidth, thumbImgDimensionValueWidth, Bitmap.Config.ARGB_8888);
		} catch (Throwable e) {
			e.printStackTrace();
			return;
		}
		ImageView imageView = getCoverView(slotIndex);
		if (imageView != null) {
			Canvas cc = new Canvas(bitmap);
			Paint p1 = new Paint();

			p1.setColor(imageView.getResources().getColor(R.color.cover));
			//按进度百分比绘制覆盖层高度
			cc.drawRect(0, 0, thumbImgDimensionValueWidth, thumbImgDimensionValueWidth * aItem.getProgress() / 100 , p1);
			// Each call sets a new, initially transparent bitmap, so nothing from an earlier band
			// remains.
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * The slot's icons are updated first. A null item then only has its icons hidden and its cover
	 * picture left as it was; a non-null item gets the default picture and, when it has a
	 * thumbnail and a URL, a thumbnail request of the same square size carrying the row position
	 * and slot index. An index outside 0 to 3 does nothing.
	 */
	public void bindSlot(Context context, TransferItem aItem, int lviPosition
		, int index, int thumbImgDimensionValueWidth) {
		switch( index ) {
		case 0:
			coverImage0.setPosition( lviPosition );
			coverImage0.setSubPosition( 0 );
			updateSlotState( 0, aItem, thumbImgDimensionValueWidth );
			if( aItem != null ) {
				// The default picture replaces whatever the cover showed before, so the previous
				// image is cleared even when no thumbnail is requested.
				coverImage0.fillWithDefaultPicture( thumbImgDimensionValueWidth, thumbImgDimensionValueWidth);
				if( aItem.hasThumbnail() ) {
					// An item flagged with a thumbnail but with neither URL keeps the default
					// picture.
					if( getImageUrl( aItem ) !=null ) {
						ThumbnailLoader.getInstance( context ).loadThumbnail(
								coverImage0
								, lviPosition
								, 0
								, getImageUrl( aItem )
								, thumbImgDimensionValueWidth
								, thumbImgDimensionValueWidth
								, 1
								);
					}
				}
			}
			break;
		case 1:
			// Slot 1 repeats the case 0 steps with its own views and sub-position 1; cases 2 and 3
			// do the same.
			coverImage1.setPosition( lviPosition );
			coverImage1.setSubPosition( 1 );
			updateSlotState( 1, aItem, thumbImgDimensionValueWidth );
			if( aItem != null ) {
				coverImage1.fillWithDefaultPicture( thumbImgDimensionValueWidth, thumbImgDimensionValueWidth);
				if( aItem.hasThumbnail() ) {
					if( getImageUrl( aItem ) !=null ) {
						ThumbnailLoader.getInstance( context ).loadThumbnail( 
								coverImage1
								, lviPosition
								, 1
								, getImageUrl( aItem )
								, thumbImgDimensionValueWidth
								, thumbImgDimensionValueWidth
								, 1
								);
					}
				}
			}
			break;
		case 2:
			coverImage2.setPosition( lviPosition );
			coverImage2.setSubPosition( 2 );
			updateSlotState( 2, aItem, thumbImgDimensionValueWidth );
			if( aItem != null ) {
				coverImage2.fillWithDefaultPicture( thumbImgDimensionValueWidth, thumbImgDimensionValueWidth);
				if( aItem.hasThumbnail() ) {
					if( getImageUrl( aItem ) !=null ) {
						ThumbnailLoader.getInstance( context ).loadThumbnail(
								coverImage2
								, lviPosition
								, 2
								, getImageUrl( aItem )
								, thumbImgDimensionValueWidth
								, thumbImgDimensionValueWidth
								, 1
								); 
					}
				}
			}
			break;
		case 3:
			coverImage3.setPosition( lviPosition );
			coverImage3.setSubPosition( 3 );
			updateSlotState( 3, aItem, thumbImgDimensionValueWidth );
			if( aItem != null ) {
				coverImage3.fillWithDefaultPicture( thumbImgDimensionValueWidth, thumbImgDimensionValueWidth);
				if( aItem.hasThumbnail() ) {
					if( getImageUrl( aItem ) !=null ) {
						ThumbnailLoader.getInstance( context ).loadThumbnail( 
								coverImage3
								, lviPosition
								, 3
								, getImageUrl( aItem )
								, thumbImgDimensionValueWidth
								, thumbImgDimensionValueWidth
								, 1
								);
					}
				}
			}
			break;
		}

	}

	/**
	 * Prefers thumbnailUrl and falls back to url when it is null; a null item gives null, and so
	 * does an item whose url is also null, which bindSlot treats as no image.
	 */
	private String getImageUrl( TransferItem item ) {
		String url = null;

		if( item != null ) {
			if( item.thumbnailUrl != null ) {
				url = item.thumbnailUrl;
			}
			else {
				url = item.url;
			}
		}

		return url;
	}
}
