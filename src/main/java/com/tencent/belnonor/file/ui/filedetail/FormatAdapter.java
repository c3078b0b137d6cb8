/*
 * Fills a RecyclerView with a fixed list of six rows: a bold header row at position 0 with its
 * icon hidden, then five conversion choices, each pairing a drawable with a label. Each bound row
 * forwards its clicks to the one registered listener, passing the row's position at click time and
 * its label. If no listener is set, clicks do nothing.
 */
package com.tencent.belnonor.file.ui.filedetail;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.file.R;

import java.util.ArrayList;
import java.util.List;

public class FormatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	/**
	 * Filled once in the constructor and never changed afterwards, so getItemCount stays at six
	 * and each adapter position is the index into this list.
	 */
	private List<CodeName> formats = new ArrayList<>();

	
	public FormatAdapter() {
		// first row is the header prompt and has no icon
		formats.add(new CodeName(0, "请选择需要转换的格式"));
		// The code field holds the drawable resource id that onBindViewHolder passes to
		// setImageResource.
		formats.add(new CodeName(R.drawable.ic_convert_word, "转换为Word"));
		formats.add(new CodeName(R.drawable.ic_convert_ppt, "转换为PPT"));
		formats.add(new CodeName(R.drawable.ic_convert_excel, "转换为Excel"));
		formats.add(new CodeName(R.drawable.ic_convert_long_image, "转换为长图"));
		formats.add(new CodeName(R.drawable.ic_convert_multi_image, "转换为多图"));
	}
	
	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_convert_format, parent, false);
		return new FormatViewHolder(view);
	}
	
	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
		FormatViewHolder viewHolder = (FormatViewHolder) holder;
		String title = formats.get(position).name;
		int iconRes = formats.get(position).code;
		viewHolder.titleView.setText(title);
		viewHolder.iconView.setImageResource(iconRes);
		// Both branches set visibility and typeface because recycled holders keep the state of
		// their previous row. Without the else, a holder reused after showing the header would
		// stay bold with its icon hidden.
		if (position == 0) {
			viewHolder.iconView.setVisibility(View.GONE);
			viewHolder.titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		} else {
			viewHolder.iconView.setVisibility(View.VISIBLE);
			viewHolder.titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		}
		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// Reads the position when the click happens rather than capturing the bound
					// position, so the lookup follows the holder's current place in the list.
					int adapterPosition = viewHolder.getAdapterPosition();
					listener.onFormatClick(adapterPosition, formats.get(adapterPosition).name);
				}
			}
		});
	}
	
	@Override
	public int getItemCount() {
		return formats.size();
	}
	
	
	/**
	 * Package-private and null until setOnFormatClickListener is called; the click handler checks
	 * it on each click, so setting it after binding still takes effect.
	 */
	OnFormatClickListener listener;
	
	class FormatViewHolder extends RecyclerView.ViewHolder {
		
		TextView titleView;
		ImageView iconView;
		public FormatViewHolder(@NonNull View itemView) {
			super(itemView);
			this.titleView = itemView.findViewById(R.id.format_title);
			this.iconView = itemView.findViewById(R.id.format_icon);
		}
	}
	
	
	public void setOnFormatClickListener(OnFormatClickListener listener) {
		this.listener = listener;
	}
	
	
	public interface OnFormatClickListener{
		void onFormatClick(int id, String name);
	}
	
}
