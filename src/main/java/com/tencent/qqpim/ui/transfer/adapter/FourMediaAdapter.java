/*
 * Binds a list of BackupRecord entries, one row each, showing a preview image, the record's path
 * as its name, its count followed by a unit string, and a badge when type is positive. getView
 * reuses a FourMediaViewHolder kept in the row tag, picks preview paths with collectPreviewPaths
 * and hands them to ImageManager. It then tags the row layout with its position, so
 * itemClickListener can report the tapped record to the ObjectClickListener.
 */
package com.tencent.qqpim.ui.transfer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.qqpim.ui.components.FourImageView;
import com.tencent.qqpim.ui.components.listener.ObjectClickListener;
import com.tencent.qqpim.ui.object.BackupRecord;
import com.tencent.qqpim.ui.util.ImageManager;

import java.util.ArrayList;
import java.util.List;

public class FourMediaAdapter extends BaseAdapter {

	/**
	 * Reads the position tag set on the row layout in getView and passes the matching record as
	 * the item.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int position = (Integer) view.getTag();
			if (listener != null) {
				listener.onObjectClick(position, view, getItem(position));
			}
		}
	};

	private ObjectClickListener listener;

	private final List<BackupRecord> records;

	private final Context context;

	private LayoutInflater inflater;

	public FourMediaAdapter(Context context, ObjectClickListener listener,
			List<BackupRecord> groups) {
		this.context = context;
		this.listener = listener;
		this.records = groups;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int which) {
		return records.get(which);
	}

	@Override
	public long getItemId(int which) {
		return which;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FourMediaViewHolder fourMediaViewHolder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_transfer_four_media,
					null);
			// create a holder use to hold all views
			fourMediaViewHolder = new FourMediaViewHolder();
			fourMediaViewHolder.image = (FourImageView) convertView
					.findViewById(R.id.four_image_view1);
			fourMediaViewHolder.name = (TextView) convertView
					.findViewById(R.id.four_name);
			fourMediaViewHolder.count = (TextView) convertView
					.findViewById(R.id.four_count);
			fourMediaViewHolder.itemLayout = (RelativeLayout) convertView
					.findViewById(R.id.four_item_relative_layout);
			fourMediaViewHolder.receiveCountLayout = (RelativeLayout) convertView
					.findViewById(R.id.receive_count_layout);
			fourMediaViewHolder.receiveCount = (TextView) convertView
					.findViewById(R.id.receive_count);
			
			// store the holder with the view.
			convertView.setTag(fourMediaViewHolder);
		} else {
			fourMediaViewHolder = (FourMediaViewHolder) convertView.getTag();
		}
		
		// type drives the badge. For example, type 3 shows the text 3, while zero or a negative
		// value hides the badge with INVISIBLE, which keeps its space in the layout.
		if (records.get(position).type > 0) {
			fourMediaViewHolder.receiveCountLayout.setVisibility(View.VISIBLE);
			fourMediaViewHolder.receiveCount.setText(records.get(position).type+"");
		} else {
			fourMediaViewHolder.receiveCountLayout.setVisibility(View.INVISIBLE);
		}
		// The image view gets the row position and a size of one, and is reset before any
		// displayImage call for this row.
		fourMediaViewHolder.image.setPosition(position);
		fourMediaViewHolder.image.setSize(1);
		fourMediaViewHolder.image.reset();
		fourMediaViewHolder.name.setText(records.get(position).path);
		fourMediaViewHolder.count
				.setText(records.get(position).count + context.getString(R.string.transfer_num));
		// At most one preview path is requested here. A record with no labels and no notes yields
		// an empty list, and the image then receives no displayImage call.
		List<String> idList = collectPreviewPaths(records.get(position), 1);
		// The size pair passed to displayImage depends on the path count. One path gets 120 and
		// 120, two get 49 and 100 each, three give the first 49 and 100 and the others 49 and 49,
		// and four or more get 49 and 49 each.
		if (idList.size() >= 1) {
			if (idList.size() == 1) {
				ImageManager.getInstance(context)
				.displayImage(fourMediaViewHolder.image, position, 0, idList.get(0), 120, 120, 1);
			} else if (idList.size() == 2) {
				for (int i = 0; i < idList.size(); i++) {
					ImageManager.getInstance(context).displayImage(
							fourMediaViewHolder.image, position, 0,
							idList.get(i), 49, 100, 1);
				}
			} else if (idList.size() == 3) {
				ImageManager.getInstance(context).
					displayImage(fourMediaViewHolder.image, position, 0, idList.get(0), 49, 100, 1);
				ImageManager.getInstance(context).
					displayImage(fourMediaViewHolder.image, position, 0, idList.get(1), 49, 49, 1);
				ImageManager.getInstance(context).
					displayImage(fourMediaViewHolder.image, position, 0, idList.get(2), 49, 49, 1);
			} else {
				for (int i = 0; i < idList.size(); i++) {
					ImageManager.getInstance(context).displayImage(
							fourMediaViewHolder.image, position, 0,
							idList.get(i), 49, 49, 1);
				}
			}
		}

		fourMediaViewHolder.itemLayout.setOnClickListener(itemClickListener);
		// The tag is refreshed on every bind because a recycled row would otherwise report its old
		// position.
		fourMediaViewHolder.itemLayout.setTag(Integer.valueOf(position));

		return convertView;
	}
	
	/**
	 * Takes paths from record.getLabels() first, then from getNotes() only if fewer than maxCounts
	 * were taken, stopping as soon as maxCounts is reached. For example, with maxCounts 1, no
	 * labels and notes a and b, the result is just a.
	 */
	private List<String> collectPreviewPaths(BackupRecord record, int maxCounts) {
        List<String> idList = new ArrayList<String>();
        int finishedCount = 0;
        for (int i = 0; i < record.getLabels().size(); i++) {
            idList.add(record.getLabels().get(i));
            finishedCount++;
            if (idList.size() == maxCounts) {
                break;
            }
        }

        if (finishedCount < maxCounts) {
            if (record.getNotes().size() > 0) {
                for (int i = 0; i < record.getNotes().size(); i++) {
                    idList.add(record.getNotes().get(i));
                    finishedCount++;
                    if (idList.size() == maxCounts) {
                        break;
                    }
                }
            }
          
        }
        return idList;
    }
}
