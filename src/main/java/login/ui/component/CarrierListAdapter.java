/*
 * Backs the list in the carrier selection dialog, where each row shows a label and a checkbox that
 * mirrors a CarrierItem. Tapping a row flips that item's flag and then does one of two things. It
 * either posts the chosen position to the handler and closes the dialog, or, for the last entry,
 * closes it and opens a text-input dialog whose non-empty entry is posted instead. The items list
 * is shared with its owner, so flag changes made here are visible there.
 */
package login.ui.component;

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

import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.PasswordDialog;

import com.tencent.belnonor.R;

import java.util.ArrayList;

public class CarrierListAdapter extends BaseAdapter {

	static class ViewHolder {
		private TextView nameView;
		private CheckBox checkBox;
	}
	
	private final Context context;
	/**
	 * The same list the owner passed in; its last entry is treated as the manual-input choice.
	 */
	private final ArrayList<CarrierItem> items;
	private final Handler handler;
	private final Dialog dialog;
	private final Activity activity;

	public CarrierListAdapter(Activity activity, Context context, ArrayList<CarrierItem> items, Handler handler, Dialog dialog) {
		super();
		this.context = context;
		this.items = items;
		this.handler = handler;
		this.dialog = dialog;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		if (items != null) {
			return items.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (items != null) {
			return items.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are recycled: a new row gets a ViewHolder stored as its tag, and a reused row hands
		// back its holder.
		if (null == convertView) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.carrier_list_item, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.carrier_name);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.carrier_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The position is stored on the checkbox each time a row is bound, so a recycled row
		// reports its current position when clicked.
		holder.checkBox.setTag(position);

		CarrierItem it = items.get(position);
		if (it != null) {
			holder.checkBox.setChecked(it.isChecked());
			holder.nameView.setText(it.getLabel());
		}
		
		// The holder is read back from the clicked view's tag rather than captured, so the
		// listener always acts on that view's checkbox.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewHolder holder = (ViewHolder) v.getTag();
				toggleItem(holder.checkBox, (Integer) (holder.checkBox.getTag()));
			}
		});
		return convertView;
	}

	private void toggleItem(CheckBox checkBox, int position) {
		CarrierItem it = items.get(position);
		if (null == it) {
			return;
		}
		// Flips the flag and mirrors it on the checkbox before acting on the choice.
		it.setChecked(!it.isChecked());
		checkBox.setChecked(it.isChecked());
		onItemChosen(position);
	}
	
	private void onItemChosen(int positino) {
		// Positions 0 through size minus 2 are regular choices, sent as message 12296 with the
		// position in arg1. The last position and any value out of range go to the manual-input
		// branch.
		if (positino >= 0 && positino < items.size() - 1) {
			Message m = handler.obtainMessage(12296, positino, 0);
			handler.sendMessage(m);
			dialog.dismiss();
		} else {
			// the last entry lets the user type a value by hand
			dialog.dismiss();
			DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
			builder.setMessageRes(R.string.carrier_input_hint).setPositiveButtonRes(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(android.content.DialogInterface dialog, int which) {
							// Blank input only shows the hint toast and does not call dismiss
							// here. Non-empty text is sent as message 12298 with the text in obj.
							String in = ((PasswordDialog) dialog).getInputText();
							if (in != null && !in.equals("")) {
								Message m = new Message();
								m.what = 12298;
								m.obj = in;
								handler.sendMessage(m);
								dialog.dismiss();
							} else {
								Toast.makeText(context, context.getString(R.string.carrier_input_hint), Toast.LENGTH_SHORT).show();
							}
						}
					}).setNegativeButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(android.content.DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			PasswordDialog pd = (PasswordDialog) builder.create(5);
			// Hides the dialog's forget text view and puts the hint into the input field.
			pd.setForgetTextViewVisible(View.GONE);
			pd.setInputHint(context.getString(R.string.carrier_input_hint));
			pd.show();
		}
	}

}
