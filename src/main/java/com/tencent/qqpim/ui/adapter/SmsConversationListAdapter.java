/*
 * Shows SMS conversations as checkable rows and keeps checkedCount, the sum of getCount() over the
 * selected items rather than the number of selected rows. The running total is reported to the
 * SelectionListener after each selectAll or row tap. The caller supplies the list and its starting
 * total through setData, and selection changes are written into the SelectableItem objects of that
 * same list. Rows are reused through a ConversationViewHolder kept in the view's tag, which also
 * records the bound position so the row click listener can find its item.
 */
package com.tencent.qqpim.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.qqpim.ui.object.SelectableItem;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * SMS conversation list adapter
 *
 */

public class SmsConversationListAdapter extends BaseAdapter {
	
    private final Context context;
    private final LayoutInflater inflater;
    private final SelectionListener checkCountListener;

    /**
     * Held by reference, not copied, so selection flags written here are visible to the caller;
     * null until setData, and every method treats null as no rows.
     */
    private List<SelectableItem> conversations = null;
    /**
     * Sum of message counts of the selected conversations; e.g. selecting items with counts 3 and
     * 5 gives 8.
     */
    private int checkedCount = 0;
    
    
    public SmsConversationListAdapter(Context ctx, SelectionListener listener) {
    	    context = ctx;
        checkCountListener = listener;
        inflater = (LayoutInflater) context.getSystemService(
        		Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * Takes checkedCount as given without recomputing it from the items' flags, so the caller must
     * pass a total that matches them; the listener is not told here.
     */
    public synchronized void setData(List<SelectableItem> list, int checkedCount) {
        conversations = list;
        this.checkedCount = checkedCount;
        notifyDataSetChanged();
    }
    /**
     * Sets every non-null item to the same state and rebuilds the total from scratch: checking
     * items with counts 3, 5 and 2 gives 10, and unchecking gives 0. With no data set it returns
     * without notifying the listener.
     */
    public void selectAll(boolean checked){

      if (conversations == null) {
          return;
      }
      
      int count = 0;
      for (SelectableItem item : conversations) {
      	if (item == null) {
      		continue;
      	}
      	
      	item.setSelected(checked);
      	
      	if (checked) {
      		count += item.getCount();
      	}
      }
      
      checkedCount = count;
      
      notifyDataSetChanged();
      
      checkCountListener.onPositionSelected(checkedCount);
    }
    
    /**
     * Returns null before setData, otherwise a new list, possibly empty, of getName() values of
     * the selected items in list order; display names are not used.
     */
    public ArrayList<String> getCheckedNames() {
    	
    	if (conversations == null) {
    		return null;
      }
      
      ArrayList<String> nameList = new ArrayList<String>();
      for (SelectableItem item : conversations) {
      	if (item == null) {
      		continue;
      	}
      	
      	if (item.isSelected()) {
      		nameList.add(item.getName());
      	}
      }
      
    	return nameList;
    }
    
    
    @Override
    public int getCount() {
        return (conversations != null) ? conversations.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0l;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	// An out-of-range position leaves item null, so the row is returned cleared and unbound.
    	SelectableItem item = null;
    	
    	if (conversations != null) {
    		try {
    			item = conversations.get(position);
    		}catch (IndexOutOfBoundsException e) {
    			Logger.e("SmsConversationListAdapter", "getView()," + e.toString());
    			item = null;
    		}
    	}
    	
    	ConversationViewHolder viewHolder = null;
    	
        {
        	
        	if (convertView == null) {
        		viewHolder = new ConversationViewHolder();
        		convertView = createView(viewHolder);
        	}else {
        		viewHolder = (ConversationViewHolder) convertView.getTag();
        	}
        	
        	if (item != null) {
        		bindView(viewHolder, item, position);
        	} else {
        		clearView(viewHolder);
        	}
        	
        }
        
        return convertView;
    }

    /**
     * Blanks a recycled row and sets position to -1, so a tap on it makes itemClickListener's
     * get(-1) throw, which is caught and ends the click with the count unchanged.
     */
    private void clearView(ConversationViewHolder viewHolder) {
    	if (viewHolder == null) {
    		return;
    	}
    	if (viewHolder.name != null) {
    		viewHolder.name.setText("");
    	}
    	if (viewHolder.count != null) {
    		viewHolder.count.setText("");
    	}
    	if (viewHolder.snippet != null) {
    		viewHolder.snippet.setText("");
    	}
    	if (viewHolder.checkbox != null) {
    		viewHolder.checkbox.setChecked(false);
    		viewHolder.checkbox.setTag(null);
    	}
    	viewHolder.position = -1;
    }

    /**
     * Shows the display name when non-empty, otherwise getName(), the count as e.g. "(3)", the
     * snippet and the checkbox state from isSelected(). The checkbox tag holds the position as an
     * Integer for checkClickListener, while itemClickListener reads holder.position.
     */
    private void bindView(ConversationViewHolder viewHolder, SelectableItem item, int position) {
    	
    	if (viewHolder == null || item == null) {
    		return;
    	}
    	
    	if (viewHolder.name != null) {
    		
    		String displayName = item.getDisplayName();
    		
    		if (displayName != null && displayName.length() > 0) {
    			viewHolder.name.setText(displayName);
    		}else {
    			viewHolder.name.setText(item.getName());
    		}
    		
    	}
    	
    	if (viewHolder.count != null) {
    		viewHolder.count.setText("(" + item.getCount() + ")");
    	}
    	
    	if (viewHolder.snippet != null) {
    		viewHolder.snippet.setText(item.getSnippet());
    	}
    	
    	if (viewHolder.checkbox != null) {
    		viewHolder.checkbox.setChecked(item.isSelected());
    		viewHolder.checkbox.setTag(Integer.valueOf(position));
    	}
    	
    	viewHolder.position = position;
    }

    private class ConversationViewHolder{
    	TextView name = null;
      TextView count = null;

      TextView snippet = null;

    	
    	CheckBox checkbox = null;
    	//记录当前position
    	int position = -1;
    	
    }
    private View createView(ConversationViewHolder viewHolder) {
    	
    	View view = inflater.inflate(R.layout.list_item_conversation_batch, null, false);
    	
    	viewHolder.name = (TextView)view.findViewById(R.id.tv_name);
    	viewHolder.count = (TextView)view.findViewById(R.id.tv_count);
    	viewHolder.snippet = (TextView)view.findViewById(R.id.tv_snippet);
    	viewHolder.checkbox = (CheckBox)view.findViewById(R.id.checkbox);
    	
    	view.setTag(viewHolder);
    	view.setOnClickListener(itemClickListener);
    	
    	return view;
    }
    
    /**
     * Toggles the item whose position is in the clicked view's Integer tag, taking the direction
     * from the item's stored flag; a null tag or out-of-range position leaves the count and items
     * unchanged.
     */
    private final View.OnClickListener checkClickListener = new View.OnClickListener() {
        
    	@Override
    	public void onClick(View v) {
         
    		if (v == null || conversations == null) {
    			return;
    		}
    		
        Integer pos = (Integer) v.getTag();

        if (pos == null) {
        	return;
        }

        SelectableItem item = null;
        
        try {
        	item = conversations.get(pos);
        }catch (IndexOutOfBoundsException e) {
        	Logger.e("SmsConversationListAdapter", 
        			"mCheckListener onClick()," + e.toString());
        	return;
        }
        
        boolean isChecked = item.isSelected();
        
        if (isChecked) {
        	checkedCount -= item.getCount();
        }else {
        	checkedCount += item.getCount();
        }
        
        item.setSelected(!isChecked);
        
        // Floors the total at zero, e.g. when setData was given a total smaller than the selected
        // items' counts.
        if (checkedCount < 0) {
        	checkedCount = 0;
        }

        Logger.i("SmsConversationListAdapter", "countOfChecked=" + checkedCount);
        checkCountListener.onPositionSelected(checkedCount);
    	
    }
    };

    /**
     * Reads the row's holder from the tag and takes the direction from the checkbox's shown state,
     * then flips both the item flag and the checkbox. E.g. total 8 and a checked row with count 3
     * gives 5; tapping it again gives 8.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        
    	@Override
    	public void onClick(View v) {
    		
    		if (v == null || conversations == null) {
    			return;
    		}
    		
        ConversationViewHolder vh = (ConversationViewHolder)v.getTag();
      
        if (vh == null || vh.checkbox == null) {
        	return;
        }
        
        SelectableItem item = null;
				try {
					item = conversations.get(vh.position);
				}catch (IndexOutOfBoundsException e) {
					Logger.e("SmsConversationListAdapter", 
							"mOnclickListener onClick()," + e.toString());
					return;
				}
        
        boolean isChecked = vh.checkbox.isChecked();
        
        if (isChecked) {
        	checkedCount -= item.getCount();
        }else {
        	checkedCount += item.getCount();
        }
        
        item.setSelected(!isChecked);
        
        vh.checkbox.setChecked(!isChecked);
        
        if (checkedCount < 0) {
        	checkedCount = 0;
        }
        
        Logger.i("SmsConversationListAdapter", "countOfChecked=" + checkedCount);
        checkCountListener.onPositionSelected(checkedCount);
    }
    };
}
