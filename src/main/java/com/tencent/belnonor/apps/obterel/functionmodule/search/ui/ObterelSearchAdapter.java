/*
 * Builds ListView rows for search results, where each ObterelSearchItem's type chooses between two
 * layouts: a download row with icon, name, action button and progress panel, or a plain keyword
 * row. getView first settles which layout the recycled view holds, inflating a new one when the
 * kinds differ, and then binds the row. Download rows go through bindDownloadItem, where the
 * download mode decides the button and progress state. Every row and every download area is tagged
 * with its position, so the two shared click listeners can report it to the SearchItemListener.
 * The same listener also hears onItemBound after each row is bound.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.search.ui;

import app.ui.util.ImageLoader;

import app.AppContext;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.tallemex.ui.ObterelModelColorChangeTextView;

import java.util.List;

import common.display.ScreenUtil;

public class ObterelSearchAdapter extends BaseAdapter {

	private Context context;
	private List<ObterelSearchItem> items;
	/**
	 * When true, newly inflated download rows force their button, progress bar, progress text and
	 * pause panel to itemWidth.
	 */
	private boolean fixedWidth;

	/**
	 * Static, so every adapter shares it; each constructor recomputes it as 70dp in pixels.
	 */
	private static int itemWidth;

	private SearchItemListener listener;

	/**
	 * Receives row positions from both click listeners and a callback after each row is bound;
	 * every call is skipped while the listener is null.
	 */
	public interface SearchItemListener {
		void onClick( int position );
		void onDownloadClick( int position );
		void onItemBound( ObterelSearchItem item, int position );
	}

	public ObterelSearchAdapter( Context ct, List<ObterelSearchItem> items, SearchItemListener listener_ ) {
		this.context = ct;
		this.items = items;
		itemWidth = ScreenUtil.dpToPx( 70.0F );
		listener = listener_;
	}

	@Override
	public int getCount() {
		if ( items == null ) {
			return 0;
		}
		return items.size();
	}


	@Override
	public Object getItem( int position ) {
		if ( items == null ) {
			return null;
		}
		return items.get( position );
	}

	@Override
	public long getItemId( int position ) {
		return position;
	}


	/**
	 * Shared by the updateArea of every download row; reads the position stored under
	 * tag_obterel_search_pos and reports it through listener.onClick.
	 */
	private View.OnClickListener downloadClickListener = new View.OnClickListener() {
		@Override
		public void onClick( View v ) {
			Integer position = (Integer)v.getTag( R.id.tag_obterel_search_pos );
			if ( listener != null ) {
				listener.onClick( position );
			}
		}
	};
	
	/**
	 * Shared by every row's root view; reports the row's stored position through
	 * listener.onDownloadClick.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick( View v ) {
			Integer position = (Integer)v.getTag( R.id.tag_obterel_search_pos );
			if ( listener != null ) {
				listener.onDownloadClick( position );
			}
		}
	};

	@Override
	public View getView(  int position,  View convertView, ViewGroup arg2 ) {

		ObterelSearchItem item = (ObterelSearchItem) getItem( position );
		DownloadItemHolder dodldItemHolder = null;
		KeyItemHolder keyItemHolder = null;

		// getViewTypeCount is not overridden, so BaseAdapter declares one view type and the
		// ListView may hand back a row of either kind; the holder class in the tag tells which
		// layout convertView holds.
		if ( convertView == null ) {
			switch ( item.type ) {
			case DOWNLOAD_ITEM:
				convertView = LayoutInflater.from( context ).inflate( R.layout.obterel_updatesoft_item, null );
				dodldItemHolder = new DownloadItemHolder();
				dodldItemHolder.icon = (ImageView) convertView.findViewById( R.id.icon );
				dodldItemHolder.appName = (TextView) convertView.findViewById( R.id.app_name );
				dodldItemHolder.description = (TextView) convertView.findViewById( R.id.des );
				dodldItemHolder.downloadButton = (Button) convertView.findViewById( R.id.normal_download );
				dodldItemHolder.pausePanel = convertView.findViewById( R.id.download_pr_pause );
				dodldItemHolder.progressBar = (ProgressBar) convertView.findViewById( R.id.progressbar );
				dodldItemHolder.progressText = (ObterelModelColorChangeTextView) convertView.findViewById( R.id.progress_tv );
				dodldItemHolder.updateArea = convertView.findViewById( R.id.obterel_update_click );
				if ( fixedWidth ) {
					dodldItemHolder.downloadButton.getLayoutParams().width = itemWidth;
					dodldItemHolder.progressBar.getLayoutParams().width = itemWidth;
					dodldItemHolder.progressText.getLayoutParams().width = itemWidth;
					dodldItemHolder.pausePanel.getLayoutParams().width = itemWidth;
					dodldItemHolder.downloadButton.requestLayout();
					dodldItemHolder.progressBar.requestLayout();
					dodldItemHolder.progressText.requestLayout();
					dodldItemHolder.pausePanel.requestLayout();
				}
				convertView.setTag( dodldItemHolder );
				break;
			case DOWNLOAD_KEY:
				convertView = LayoutInflater.from( context )
						.inflate( R.layout.obterel_search_key_adapter_item, null );
				keyItemHolder = new KeyItemHolder();
				keyItemHolder.appName = (TextView) convertView.findViewById( R.id.app_name );
				convertView.setTag( keyItemHolder );
				break;
			}
		} else {
			// A keyword layout is reused only for a keyword item; a download item needs a freshly
			// inflated download layout.
			if ( convertView.getTag() instanceof KeyItemHolder ) {
				switch ( item.type ) {
				case DOWNLOAD_ITEM:
					convertView = LayoutInflater.from( context ).inflate( R.layout.obterel_updatesoft_item, null );
					dodldItemHolder = new DownloadItemHolder();
					dodldItemHolder.icon = (ImageView) convertView.findViewById( R.id.icon );
					dodldItemHolder.appName = (TextView) convertView.findViewById( R.id.app_name );
					dodldItemHolder.description = (TextView) convertView.findViewById( R.id.des );
					dodldItemHolder.downloadButton = (Button) convertView.findViewById( R.id.normal_download );
					dodldItemHolder.pausePanel = convertView.findViewById( R.id.download_pr_pause );
					dodldItemHolder.progressBar = (ProgressBar) convertView.findViewById( R.id.progressbar );
					dodldItemHolder.progressText = (ObterelModelColorChangeTextView) convertView.findViewById( R.id.progress_tv );
					dodldItemHolder.updateArea = convertView.findViewById( R.id.obterel_update_click );
					if ( fixedWidth ) {
						dodldItemHolder.downloadButton.getLayoutParams().width = itemWidth;
						dodldItemHolder.progressBar.getLayoutParams().width = itemWidth;
						dodldItemHolder.progressText.getLayoutParams().width = itemWidth;
						dodldItemHolder.pausePanel.getLayoutParams().width = itemWidth;
						dodldItemHolder.downloadButton.requestLayout();
						dodldItemHolder.progressBar.requestLayout();
						dodldItemHolder.progressText.requestLayout();
						dodldItemHolder.pausePanel.requestLayout();
					}
					convertView.setTag( dodldItemHolder );
					break;
				case DOWNLOAD_KEY:
					keyItemHolder = (KeyItemHolder) convertView.getTag();
					convertView.setTag( keyItemHolder );
					break;
				}
			} else {
				// Any other tag is treated as a download holder. A download item reuses it and a
				// failed cast is only printed, while a keyword item gets a fresh keyword layout.
				switch ( item.type ) {
				case DOWNLOAD_ITEM:
					try {
						dodldItemHolder = (DownloadItemHolder) convertView.getTag();
						convertView.setTag( dodldItemHolder );
					} catch ( Throwable e ) {
						e.printStackTrace();
					}

					break;
				case DOWNLOAD_KEY:
					convertView = LayoutInflater.from( context )
							.inflate( R.layout.obterel_search_key_adapter_item, null );
					keyItemHolder = new KeyItemHolder();
					keyItemHolder.appName = (TextView) convertView
							.findViewById( R.id.app_name );
					convertView.setTag( keyItemHolder );
					break;
				}
			}
		}

		// Binding happens on every call, fresh or recycled, because the holder's views still show
		// whatever row they last displayed.
		if ( item.type == ObterelSearchItem.SearchItemType.DOWNLOAD_ITEM ) {
			try {
				// Starts the icon from the platform default app icon, then hands item.summary and
				// the icon's layout size to ImageLoader.
				dodldItemHolder.icon.setImageResource( android.R.drawable.sym_def_app_icon );
			} catch ( Throwable e ) {
				e.printStackTrace();
			}
			Point iconSize = getViewSize( dodldItemHolder.icon );
			ImageLoader.getInstance( context.getApplicationContext() ).display( (View) dodldItemHolder.icon,
					item.summary, iconSize.x, iconSize.y );
			bindDownloadItem( dodldItemHolder, (ObterelSearchItem) getItem( position ) );

			// The position tag is rewritten on each bind, since a recycled updateArea would
			// otherwise report the row it showed before.
			dodldItemHolder.updateArea.setOnClickListener( downloadClickListener );
			dodldItemHolder.updateArea.setTag( R.id.tag_obterel_search_pos, Integer.valueOf( position ) );

		} else {
			keyItemHolder.appName.setText( item.packageName );
		}

		
		// The keyed tag is stored apart from the holder set with setTag(Object), so both live on
		// the same view.
		convertView.setOnClickListener( itemClickListener );
		convertView.setTag( R.id.tag_obterel_search_pos, Integer.valueOf( position ) );

		if ( listener != null ) listener.onItemBound( item, position );

		return convertView;
	}

	public void bindDownloadItem(final DownloadItemHolder holder,final ObterelSearchItem item) {
		holder.description.setText( item.iconUrl );
		holder.appName.setText( item.packageName );
		// Every mode below sets the visibility of both downloadButton and pausePanel, so those two
		// views never keep the state of a recycled row.
		switch ( item.downloadMode ) {
		case PRE_DOWNLOADED:
		case NORMAL:
			holder.downloadButton.setVisibility( View.VISIBLE );
			holder.pausePanel.setVisibility( View.GONE );

			holder.downloadButton.setTextColor( AppContext.context.getResources()
					.getColor( R.color.model_recommend_text_color ) );
			holder.downloadButton.setBackgroundResource( R.drawable.obterel_button_borderbg );
			holder.pausePanel.setVisibility( View.GONE );
			// A null or empty buttonText falls back to the download string.
			if ( !TextUtils.isEmpty( item.buttonText ) ) {
				holder.downloadButton.setText( item.buttonText );
			} else {
				holder.downloadButton.setText( context.getString( R.string.obterel_download ) );
			}
			break;
		case WAITING:
			holder.downloadButton.setVisibility( View.GONE );
			holder.pausePanel.setVisibility( View.VISIBLE );
			// downloadCount is a percentage: 37 becomes a text fill fraction of 0.37f, the text
			// 37% and progress 37. The 1.0f factor keeps the division in floating point, where 37
			// / 100 alone would give 0.
			holder.progressText.setTextWhiteLenth( 1.0f * item.downloadCount / 100 );
			holder.progressText.setText( item.downloadCount + "%" );
			holder.progressBar.setProgress( item.downloadCount );
			break;
		case START:
		case RUNNING:
			holder.downloadButton.setVisibility( View.GONE );
			holder.pausePanel.setVisibility( View.VISIBLE );
			holder.progressText.setTextWhiteLenth( 1.0f * item.downloadCount / 100 );
			holder.progressText.setText( item.downloadCount + "%" );
			holder.progressBar.setProgress( item.downloadCount );
			break;
		case PAUSE:
			holder.downloadButton.setVisibility( View.GONE );
			holder.pausePanel.setVisibility( View.VISIBLE );
			holder.progressText.setTextWhiteLenth( 1.0f * item.downloadCount / 100 );
			// Pause keeps the bar and fill at the saved percentage but replaces the percent text
			// with the continue string.
			holder.progressText.setText( context.getString( R.string.obterel_download_continue ) );
			holder.progressBar.setProgress( item.downloadCount );
			break;
		// From here on the button itself shows the state: install, retry, installing, install
		// again or open, each with its own background and text colour.
		case FINISH:
			holder.downloadButton.setVisibility( View.VISIBLE );
			holder.downloadButton.setBackgroundResource( R.drawable.model_recommend_btn_corner_sharp );
			holder.downloadButton.setText( R.string.obterel_install );
			holder.downloadButton.setTextColor( Color.WHITE );
			holder.pausePanel.setVisibility( View.GONE );
			break;
		case FAIL:
			holder.downloadButton.setVisibility( View.VISIBLE );
			holder.downloadButton.setBackgroundResource( R.color.obterel_button_fail_bg );
			holder.downloadButton.setTextColor( Color.WHITE );
			holder.downloadButton.setText( R.string.obterel_retry );
			holder.pausePanel.setVisibility( View.GONE );
			break;
		case INSTALLING:
			holder.downloadButton.setVisibility( View.VISIBLE );
			holder.downloadButton.setBackgroundResource( R.drawable.obterel_button_disable_borderbg );
			holder.downloadButton.setTextColor( context.getResources()
					.getColor( R.color.obterel_button_disable ) );
			holder.downloadButton.setText( R.string.obterel_installing );
			holder.pausePanel.setVisibility( View.GONE );
			break;
		case INSTALL_FAIL:
			holder.downloadButton.setVisibility( View.VISIBLE );
			holder.downloadButton.setBackgroundResource( R.drawable.obterel_button_borderbg );
			holder.downloadButton.setTextColor( context.getResources()
					.getColor( R.color.obterel_button_bordercolor ) );
			holder.downloadButton.setText( R.string.obterel_install );
			holder.pausePanel.setVisibility( View.GONE );
			break;
		case INSTALL_SUCCESS:
			holder.downloadButton.setVisibility( View.VISIBLE );
			holder.downloadButton.setText( R.string.obterel_open );
			holder.downloadButton.setBackgroundResource( R.drawable.obterel_button_borderbg );
			holder.downloadButton.setTextColor( context.getResources()
					.getColor( R.color.obterel_button_bordercolor ) );
			holder.pausePanel.setVisibility( View.GONE );
			break;
		// INVISIBLE, unlike GONE, keeps the space of the button, panel and icon in the layout.
		case IGNORE:
			holder.downloadButton.setVisibility( View.INVISIBLE );
			holder.downloadButton.setVisibility( View.INVISIBLE );
			holder.pausePanel.setVisibility( View.INVISIBLE );
			holder.icon.setVisibility( View.INVISIBLE );
			break;
		}
	}
	
	/**
	 * Uses the same sizing rule as the most-used list: the layout params' width and height, with
	 * negative sizes such as WRAP_CONTENT clamped to 0, or 0,0 when there are no params.
	 */
	protected Point getViewSize(View v){
		int x = 0;
		int y = 0;
		ViewGroup.LayoutParams vg = v.getLayoutParams();
		if(vg != null){
			x=vg.width;y=vg.height;
			x = x<0?0:x;
			y = y<0?0:y;
		}
		return new Point(x,y);
	}
	
	/**
	 * Caches the views of one download row. It is set as the root view's tag, so recycled rows
	 * skip findViewById.
	 */
	public static class DownloadItemHolder {

		public View updateArea;
		
		public ImageView icon;
		public TextView appName;
		public TextView description;
		public Button downloadButton;

		public View pausePanel;
		public ProgressBar progressBar;
		public ObterelModelColorChangeTextView progressText;

	}

	/**
	 * Keyword rows only show the item's packageName.
	 */
	public static class KeyItemHolder {
		public TextView appName;
	}
}
