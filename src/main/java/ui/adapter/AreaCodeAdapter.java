/*
 * Shows a list of checkable titles inside a dialog and passes the user's pick to a Handler.
 * Tapping a row flips its checked state. Any row but the last sends message 12296 with the row
 * position in arg1 and dismisses the list dialog. The last row dismisses it and opens a text-input
 * dialog, whose entry is sent as message 12298.
 */
package ui.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.PasswordDialog;
import com.tencent.belnonor.ui.object.CheckableTitle;

import java.util.ArrayList;

public class AreaCodeAdapter extends BaseAdapter {
	private final Context context;
	private final Activity activity;
	private final ArrayList<CheckableTitle> items;
	private final Handler handler;
	private final Dialog dialog;

	public AreaCodeAdapter(Activity activity,Context context,
			ArrayList<CheckableTitle> items,Handler handler,Dialog dialog) {
		this.context = context;
		this.items = items;
		this.handler = handler;
		this.dialog=dialog;
		this.activity=activity;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class AreaViewHolder {
		private TextView areaButton;
		private CheckBox areaIcon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AreaViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(this.context);
			convertView = inflater.inflate(R.layout.item_area_code, null);
			holder = new AreaViewHolder();
			holder.areaButton = (TextView) convertView
					.findViewById(R.id.btn_area);
			holder.areaIcon = (CheckBox) convertView
					.findViewById(R.id.area_icon);
			convertView.setTag(holder);
		} else {
			holder = (AreaViewHolder) convertView.getTag();
		}
		// The position is stored on the CheckBox on every bind, not only on inflate, so a recycled
		// row reports the position it now shows.
		holder.areaIcon.setTag(Integer.valueOf(position));
		CheckableTitle item = items.get(position);
		if (item != null) {
			holder.areaIcon.setChecked(item.isChecked());
			holder.areaButton.setText(item.getTitle());
		}
		// A new listener is set on each bind; it reads the holder from the row's tag and the
		// position from the CheckBox tag.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AreaViewHolder holderView = (AreaViewHolder) v.getTag();
				toggleItem(holderView.areaIcon,
						(Integer) holderView.areaIcon.getTag());
			}
		});
		return convertView;
	}

	/** 处理地区的选择事件 */
	private void toggleItem(CheckBox checkBox, int position) {
		CheckableTitle item = items.get(position);
		if (item == null) {
			return;
		} else {
			// The CheckBox is set from the item after the flip, so view and data match; a null
			// item changes nothing and sends nothing.
			boolean isCheck = !item.isChecked();
			item.setChecked(isCheck);
			checkBox.setChecked(item.isChecked());
			onAreaSelected(position);
		}
	}

	private void onAreaSelected(int position) {
		// Every position but the last counts as a listed choice: with 5 items, positions 0 to 3
		// send 12296, and position 4 opens the input dialog.
		if (position >= 0 && position < items.size() - 1) {
			Message msg = handler.obtainMessage(12296,
					position, 0);
			handler.sendMessage(msg);
			dialog.dismiss();
		} else {
			dialog.dismiss();
			DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity,activity.getClass());
			builder.setMessageRes(R.string.str_area_code_hint)
					.setPositiveButtonRes(R.string.str_OK,
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// This dialog is the input dialog passed to the click, not the
									// adapter's dialog field; the cast relies on create(5)
									// returning a PasswordDialog.
									String text=((PasswordDialog)dialog).getInputText();
									// A null or empty entry shows a toast and returns without
									// dismissing, so the user can type again.
									if(text==null||text.equals("")){
										Toast.makeText(context, context.getString(R.string.str_area_code_hint), Toast.LENGTH_SHORT).show();
										return;
									}
									Message msg=new Message();
									msg.what=12298;
									msg.obj=text;
									handler.sendMessage(msg);
									dialog.dismiss();
								}
							})
					.setNegativeButtonRes(R.string.str_CANCEL,
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
			PasswordDialog areaCodeDialog = (PasswordDialog) builder
					.create(5);
			areaCodeDialog.setForgetTextViewVisible(View.GONE);
			areaCodeDialog.setInputHint(context.getString(R.string.str_area_code_hint));
			areaCodeDialog.show();
		}
	}
}
