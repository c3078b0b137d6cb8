/*
 * Backs a list of togglable area entries shown inside a dialog. Tapping a row flips that entry's
 * enabled flag, syncs its check box and then reports the choice through the supplied Handler. Any
 * row but the last sends message 12296 with the row index as arg1. The last row opens a text-entry
 * dialog, and its confirmed text is sent as message 12298. Either way the host dialog is dismissed
 * as soon as a row is tapped.
 */
package com.tencent.belnonor.ui.adapter;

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
import com.tencent.belnonor.ui.object.LabeledToggle;

import java.util.ArrayList;

/**
 * 
 * 区号选择列表
 */
public class AreaCodeAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Held by reference from the constructor; each row reads and flips the enabled flag of the
	 * LabeledToggle at its index, and the last entry stands for the custom-code choice.
	 */
	private final ArrayList<LabeledToggle> areaItems;
	private final Handler handler;
	/**
	 * The list's own dialog, dismissed whenever a row is tapped.
	 */
	private final Dialog dialog;
	/**
	 * Used to build the custom-code dialog and to give it its owning class.
	 */
	private final Activity mActivity;
	
	public AreaCodeAdapter(Activity a, Context ctx, ArrayList<LabeledToggle> list, Handler handler, Dialog dialog) {
		this.context = ctx;
		this.areaItems = list;
		this.handler = handler;
		this.dialog = dialog;
		mActivity = a;
	}
	
	
	 @Override
	public int getCount() {
		return areaItems != null ? areaItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return areaItems != null ? areaItems.get(position) : null;
	}

	 @Override
	 public long getItemId(int position) {
		 return position;
	 }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_area_code, null);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.btn_area);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.area_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The click handler reads the index back from this tag, so a recycled row reports the
        // position it is currently bound to.
        holder.checkBox.setTag(position);
        LabeledToggle item = areaItems.get(position);
        // A null entry leaves the recycled row showing its previous label and check state.
        if (item != null) {
            holder.checkBox.setChecked(item.isEnabled());
            holder.nameText.setText(item.getLabel());
        }
        // A fresh listener is set on every bind; it finds the holder through the row's tag, so the
        // tag set during inflation must stay the ViewHolder.
        convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 ViewHolder holder = (ViewHolder) v.getTag();
		         toggleCheck(holder.checkBox, (Integer) holder.checkBox.getTag());
			}
		});
        return convertView;
    }
    
    static class ViewHolder {
        private TextView nameText;
        private CheckBox checkBox;
    }
    
    /**
     * Flips the model first and then mirrors it into the check box, so the view shows the stored
     * flag; a null entry changes nothing and reports nothing.
     */
    private void toggleCheck(CheckBox cb, int position) {
        LabeledToggle item = areaItems.get(position);
        if (item != null) {
            item.setEnabled(!item.isEnabled());
            cb.setChecked(item.isEnabled());
            onAreaSelected(position);
        }
    }
    
    /**
     * Reports the selected area, or shows a dialog for entering a custom area code
     */
    private void onAreaSelected(final int position) {
        // Indexes 0 to size-2 are listed areas; the last index and any out-of-range value fall to
        // the custom branch. With five entries, positions 0 to 3 send 12296 and position 4 opens
        // the input dialog.
        if((position >= 0) && (position < areaItems.size() - 1)) {//选择的是国家
            Message message = handler.obtainMessage(12296, position, 0);
            handler.sendMessage(message);
            dialog.dismiss();
        } else {//自定义
            // The list dialog closes before the input dialog is built, so only one of them is on
            // screen.
            dialog.dismiss();
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(mActivity, mActivity.getClass());
            builder.setTitleRes(R.string.str_area_code_hint)
    		.setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface di, int v) {
    			    // The cast holds because the dialog comes from builder.create(5) below and is
    			    // used as a PasswordDialog.
    			    String text = ((PasswordDialog) di).getInputText();
    			    // Empty or null input keeps the input dialog open and only shows the hint as a
    			    // toast; non-empty text is sent and closes it.
    			    if(text != null && !text.equals("")) {
    			        Message message = new Message();
                        message.what = 12298;
                        message.obj = text;
                        handler.sendMessage(message);
    	                di.dismiss();
    			    } else {
    		        	Toast.makeText(context, context.getString(R.string.str_area_code_hint), Toast.LENGTH_SHORT).show();
    			    }
    			}
    		})
    		.setNegativeButtonRes(R.string.str_CANCEL, new DialogInterface.OnClickListener() {
    
    			@Override
    			public void onClick(DialogInterface di, int v) {
                    di.dismiss();
    			}
    		});
    	    
    		PasswordDialog dialog = (PasswordDialog) builder.create(5);
    		// Hides the forget text view and reuses the area-code hint as the input hint, so the
    		// dialog is used as a plain code entry.
    		dialog.setForgetTextViewVisible(View.GONE);
    		dialog.setInputHint(context.getString(R.string.str_area_code_hint));
    		dialog.show();
        }
    }
}
