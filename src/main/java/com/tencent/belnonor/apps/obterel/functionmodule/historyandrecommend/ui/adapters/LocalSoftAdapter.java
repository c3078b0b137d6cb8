/*
 * Lists local SoftItem apps with an icon, name, byte size, version and an open button, and hides
 * the ignore icon, download progress button and description. Rows are recycled through a
 * ViewHolder stored as the view tag. Each bind writes the position onto the button so that its
 * click can pass that index to the ProgressListener.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.listener.ProgressListener;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.DownloadButton;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.ui.util.SizeFormatter;

import java.util.List;

public class LocalSoftAdapter extends BaseAdapter {
	
	private Context context;
	private List<SoftItem> items;
	private ProgressListener progressListener;
	
	
	
	public LocalSoftAdapter(Context context, List<SoftItem> items,ProgressListener progressListener) {
	   this.context = context;
	   this.items = items;
	   this.progressListener=progressListener;
	}
	

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// When a list is present, an out-of-range position makes List.get throw
		// IndexOutOfBoundsException.
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.obterel_localsoft_adapter_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.obterel_icon);
			holder.nameView = (TextView) convertView.findViewById(R.id.obterel_appname);
			holder.sizeView = (TextView) convertView.findViewById(R.id.obterel_size);
			holder.versionView = (TextView) convertView.findViewById(R.id.obterel_version);
			
			holder.ignoreIcon = (ImageView) convertView.findViewById(R.id.obterel_ignore);
			holder.downloadButton = (DownloadButton) convertView.findViewById(R.id.obterel_progressbar);
			holder.actionButton = (Button) convertView.findViewById(R.id.obterel_btn);
			holder.description=(TextView) convertView.findViewById(R.id.obterel_des);
		  
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind because a recycled row still carries the position it last showed.
		holder.actionButton.setTag(position);
		
		// With no list, or a null item, the row keeps whatever the recycled view last displayed.
		if (items != null) {
			SoftItem item = items.get(position);
			if (item != null) {
				holder.icon.setImageDrawable(item.icon);
				holder.nameView.setText(item.name);
				holder.sizeView.setText(SizeFormatter.formatBytes(item.sizeBytes));
				// The version line is the localized prefix joined directly to versionName.
				holder.versionView.setText(context.getString(R.string.obterel_version) + item.versionName);
				
				holder.ignoreIcon.setVisibility(View.GONE);
				holder.downloadButton.setVisibility(View.GONE);
				holder.description.setVisibility(View.GONE);
				holder.actionButton.setText(R.string.obterel_open);
			}
		}
		
		// Looks up the same view as actionButton and replaces its listener on each bind; the
		// listener reads the position from the tag instead of capturing it, so the handler works
		// for whichever row the view now shows.
		convertView.findViewById(R.id.obterel_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag is an Integer here because getView sets it before the listener can be
				// reached.
				int tag = (Integer) v.getTag();
				progressListener.onCountChanged(tag);
				
			}
		});
		
		return convertView;
	}
	
	static class ViewHolder {
		private ImageView icon;
		private TextView  nameView;
		private TextView sizeView;
		private TextView  versionView;
		
		
		private DownloadButton downloadButton;
		private Button actionButton;
		private ImageView ignoreIcon;
		private TextView description;
		
	}
}
