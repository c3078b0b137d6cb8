/*
 * Shows the current account's sync log history as a list: initData loads the log records, turns
 * each into a map of display strings and hands that list to SyncLogAdapter, whose getView binds
 * the strings to row views. A long press stores the row position in currentItem and opens an
 * options dialog. Choosing delete or clear opens a confirm dialog that records the choice in op.
 * Its OK button makes the adapter delete from the log store and from its own list, then refresh.
 * Each getCount call also switches between the list and the empty-state image and text.
 */
package com.tencent.belnonor.ui.account;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.sdk.accesslayer.SyncLogMgrFactory;
import com.tencent.belnonor.sdk.accesslayer.def.SyncLogEntity;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;
import com.tencent.wscl.wslib.platform.FileLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import account.AccountApiProvider;

/**
 * 日志
 *
 */
public class LogActivity extends PimBaseActivity {
	
	/**
	 * Empty-state views; updateViewVisibility shows them only when the adapter has no rows.
	 */
	private ImageView emptyImage = null;
	private TextView emptyText = null;
	private ListView logListView = null;
	/**
	 * Pending confirm action set by showConfirmDialog: 0 deletes the row at currentItem, 1 clears
	 * all logs, -1 until a choice has been made.
	 */
	private int op = -1;
	/**
	 * Position of the last long-pressed row, read later by the confirm dialog's OK handler.
	 */
	private int currentItem = -1;

    	/*
    		跳转到先前页面
    	*/
	private final View.OnClickListener onBackBtnListener = new View.OnClickListener() {
		
		
		@Override
		public void onClick(View v) {
			
			// Finishes only when the click came from the view with the left-edge image id.
			if (v.getId() == R.id.left_edge_image_relative) {
				finish();
			}
			
		}
	};
	
	@Override
	public void initData() {
		setContentView(R.layout.layout_account_info);
		
		/*
			加载组件
		*/
		emptyText = (TextView)findViewById(R.id.tv_no_record);
		// Found before the adapter is set, so that updateViewVisibility, called from getCount, can
		// toggle them instead of returning early.
		emptyImage = (ImageView)findViewById(R.id.layout_account_info_img);

		// Rows are built once here; later changes come only from the adapter's remove and clear
		// calls.
		SyncLogAdapter logAdapter = new SyncLogAdapter(jumpToBackUriIfNeeded());
		
		logListView = (ListView) findViewById(R.id.ListView_Log);
		logListView.setAdapter(logAdapter);
		logListView.setOnItemLongClickListener(itemLongClickListener);
		readJumpFromIntent();
	}
	private final AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener()
    {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
        {
        // Stored for the dialogs, whose buttons are handled after this callback has returned.
        currentItem = position;
        showLogOptionsDialog();
            // Returning true consumes the long press so no item click follows it.
            return true;
        }
    };
        /**
    	* 初始化顶部Bar的属性
    	*/
	private final void readJumpFromIntent() {		
		  /**
		 * 顶部bar
		 */
		AndroidLTopbar layout_account_topbar  = (AndroidLTopbar) findViewById(R.id.layout_account_info_topbar);
		layout_account_topbar.setStyle(4);
		layout_account_topbar.setTitleText(R.string.str_log_title);
		layout_account_topbar.setBackClickListener(onBackBtnListener);
		
	}
	
		/*
		获取同步日志
	*/
	private List<? extends Map<String, ?>> jumpToBackUriIfNeeded() {
		
		// Returned empty, not null, when the store has no logs, so the adapter shows the empty
		// state.
		List<Map<String, ?>> result = new ArrayList<Map<String, ?>>();
		
		// Logs are fetched for the account that AccountApiProvider reports at call time.
		List<SyncLogEntity> logs = SyncLogMgrFactory.getSyncLogMgr().getNewestSyncLogEntity(AccountApiProvider.getAccount().getAccount());
		
		if (logs == null) {
			return result;
		}
		
        String status = "";
		String syncContextType = "";

        Map<String, Object> map;

     	// Walks from the last entry to the first, so the list shows the store's entries in reverse
     	// order; null entries are skipped.
     	for (int i = logs.size() - 1; i > -1; i--) {
     		SyncLogEntity entity = logs.get(i);
     		
     		if(entity == null){
     			continue;
     		}
     		map = new HashMap<String, Object>();

     		/*
     		数据库ID
     		*/
     		map.put("Item_Id",  Integer.toString(entity.get_id()));
         	
         	/*
         	操作类型
         	*/

		 	
				if(entity.getOperationType() == 1){
					// Operation types 1 to 5 each get their own label; any other value, including
					// 0, falls to the backup label.
					status = getString(R.string.str_log_restore);
				}else if(entity.getOperationType() == 2){
					status = getString(R.string.str_log_twoway);				
				}else if(entity.getOperationType() == 3){
					status = getString(R.string.str_log_first_sync);
				}
				else if(entity.getOperationType() == 4){
					status = getString(R.string.str_log_time_machine_roll);
				}
				else if(entity.getOperationType() == 5){
					status = getString(R.string.str_log_recycle_restore);
				}
				else {
					status = getString(R.string.str_log_backup);
				}
     		
     		
     		
			/*
			同步数据类型
			*/
			

				if(entity.getType()==1)
				{
					// Types 1, 2 and 4 pick their own titles; any other type falls to the contacts
					// title.
					syncContextType = getString(R.string.sms_title);
				}
				else if(entity.getType() == 2)
				{
					syncContextType = getString(R.string.calllog_title);
				}
				else if(entity.getType() == 4)
				{
					syncContextType = getString(R.string.local_type_soft);
				}
				else{
				syncContextType = getString(R.string.contact_contacts);
				}

			
		        // The method text is the operation label followed by the data type title, e.g.
		        // operation 2 with type 1 joins str_log_twoway and sms_title.
		        map.put("Item_Method",  status + syncContextType);
	        	
			/*
			设置时间格式
			*/
 			SimpleDateFormat sDateFormat = new SimpleDateFormat(getString(R.string.setting_sync_time_format));
		    // The start value is used as epoch milliseconds and formatted with the pattern from
		    // setting_sync_time_format.
		    map.put("Item_Time",  sDateFormat.format(new Date(entity.getStart())));

			/*
			同步结果与传输数据量
			*/
	    	map.put("item_succ", entity.getSucceed() == 1? "1" : "0");
	    	// item_succ is "1" only for succeed value 1, so a cancelled run (2) gets the failed
	    	// colour in getView. Traffic uses integer division, e.g. upload 1500 plus download 600
	    	// is 2100, giving "2KB"; any total under 1024 gives "0KB".
	    	map.put("item_traffic", String.valueOf((entity.getUpload() + entity.getDownload())/1024) + "KB");
	    	
	    	// status is reused as scratch here: the client add, modify and delete counts fill the
	    	// str_log_add_mdf_del pattern.
	    	status = String.format(getString(R.string.str_log_add_mdf_del),entity.getClient_add_num(), entity.getClient_modify_num(), entity.getClient_delete_num());
	    	map.put("Item_Local", status);
	    	
			// Same pattern, filled with the server-side counts.
			status = String.format(getString(R.string.str_log_add_mdf_del),entity.getServer_add_num(), entity.getServer_modify_num(), entity.getServer_delete_num());
	    	map.put("Item_Web",  status);

	        //同步状态

			if(entity.getType()!=4){//短信，联系人，通话记录类型
				// Non-software types show only the success, failure or cancel text from
				// getStateText.
				status = getStateText(entity);
                map.put("Item_State", status);

			}
			else{//软件类型
				// Software logs fill succeed, cancel and fail counts into the state text instead.
				// Operation type 0 takes them from the client counts and zeroes the local line;
				// any other type takes the server counts and zeroes the web line, overwriting the
				// values put above.
				status = getString(R.string.str_log_soft_succ_cancel_fail);
				if(entity.getOperationType() == 0){	
					status = String.format(status,entity.getClient_add_num(), entity.getClient_modify_num(), entity.getClient_delete_num());
					map.put("Item_State", status);
		        	status = String.format(getString(R.string.str_log_add_mdf_del),0, 0, 0);
			    	map.put("Item_Local", status);
					
				}else{
					status = String.format(status,entity.getServer_add_num(), entity.getServer_modify_num(), entity.getServer_delete_num());
					map.put("Item_State", status);
		        	status = String.format(getString(R.string.str_log_add_mdf_del),0, 0,0);
			    	map.put("Item_Web",  status);
				}


			}
            
         	
         	result.add(map);
     	}
     	
		return result;
	}
	
	/*
	获取同步状态
	*/
	private String getStateText(SyncLogEntity entity) {
		if (entity == null) {
			return null;
		}

        // 同步结果
        int resid = R.string.str_log_result_succ;
        // Any succeed value other than 0 or 2, including 1, yields the success text.
        int value = entity.getSucceed();
        if (value == 0) {
            resid = R.string.str_log_result_failed;
        } else if (2 == value) {
            resid = R.string.str_log_result_cancelled;
        }

		entity.getOperationType();
		
		return getString(resid);
	}
	
	private class SyncLogAdapter extends BaseAdapter {
		
		/*
			日志列表
		*/
		private List<? extends Map<String, ?>> items = null;
		
		/**
		 * 构造方法
		 * @param items 日志
		 * */
		public SyncLogAdapter(List<? extends Map<String, ?>> items) {
			// The list is kept by reference, so removeItem and clearItems change the same list
			// that jumpToBackUriIfNeeded built.
			this.items = items;
		}
		
		public void removeItem(int position) {
		    if (items != null) {
		    	// The store record is deleted by the id saved under Item_Id before the row leaves
		    	// the list; position must be a valid index or get throws.
		    	String id = (String) items.get(position).get("Item_Id");
	    		SyncLogMgrFactory.getSyncLogMgr().deleteSyncLog(id);
	    		
			    items.remove(position);
		    }
		}
		
		public void clearItems() {
		    if (items != null) {
			    // Clears the in-memory rows first, then asks the store to delete all sync logs.
			    items.clear();
			    SyncLogMgrFactory.getSyncLogMgr().deleteAllSyncLog();
		    }
		}
		
		/**
		 * 获得条数
		 * */
		@Override
		public int getCount() {
			int itemCount = 0;
			if (items != null) {
				itemCount = items.size();
			}
			// Each count request also updates the empty-state views, so a notifyDataSetChanged
			// after a delete or clear switches to the empty view once the last row is gone.
			updateViewVisibility(itemCount);
			return itemCount;
		}

		/**
		 * 获得执行对象
		 * */
		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		/**
		 * 获得执行对象序号
		 * */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * 获得视图
		 * @param position 位置
		 * @param convertView 转换视图
		 * @param parent 父元素
		 * @return 视图
		 * */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_item_sync_log, parent, false);				
			}
			
			// The ViewHolder is kept in the recycled view's tag, so the six findViewById lookups
			// run only once per inflated row.
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.timeView = (TextView) convertView.findViewById(R.id.log_time);
				holder.methodView = (TextView) convertView.findViewById(R.id.log_method);
				holder.stateView = (TextView) convertView.findViewById(R.id.log_state);
				holder.localView = (TextView) convertView.findViewById(R.id.log_local);
				holder.webView = (TextView) convertView.findViewById(R.id.log_web);
				holder.trafficView = (TextView) convertView.findViewById(R.id.log_traffic_cost);
				
				convertView.setTag(holder);
			}
			
			try {
				final Map<String, ?> map = items.get(position);
				holder.timeView.setText((String) map.get("Item_Time"));
				holder.methodView.setText((String) map.get("Item_Method"));
				holder.stateView.setText((String) map.get("Item_State"));
				holder.webView.setText((String) map.get("Item_Web"));
				holder.localView.setText((String) map.get("Item_Local"));
				holder.trafficView.setText((String) map.get("item_traffic"));

				ColorStateList colorStateList = null;
				// Only item_succ "1" takes the success colour; failures and cancels use the failed
				// colour.
				if (((String) map.get("item_succ")).equals("1")) {
					colorStateList = getResources().getColorStateList(R.color.log_text_success);
				} else {
					colorStateList = getResources().getColorStateList(R.color.log_text_failed);
				}
				if (colorStateList!= null) {
					holder.stateView.setTextColor(colorStateList);
				}
			}
			catch (IndexOutOfBoundsException e) {
				// An out-of-range position is logged, and null is returned instead of a row.
				FileLog.logError("LogListAdapter", "getView(), " + e.toString());
				return null;
			}
			return convertView;
		}
		
		private class ViewHolder {
			TextView timeView;
			TextView methodView;
			TextView stateView;
			TextView localView;
			TextView webView;
			TextView trafficView;
		}
	}
	
	private void showLogOptionsDialog() {
	    // Registered under LogActivity.class so that onDestroy can dismiss it.
	    DialogBuilder builder = new DialogBuilder(this, LogActivity.class);
	    // The positive button leads to deleting the long-pressed row (action 0), the negative one
	    // to clearing all logs (action 1).
	    builder.setTitle(getString(R.string.str_log_logoperation) + "?").setMessage("").setPositiveButtonRes(R.string.str_log_delete, new DialogInterface.OnClickListener() {
	        
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            showConfirmDialog(0);
	        }
	    }).setNegativeButtonRes(R.string.str_log_clear, new DialogInterface.OnClickListener() {
	        
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            showConfirmDialog(1);
	        }
	    });
	    builder.create(2).show();
	}
	
	private void showConfirmDialog(int action) {
	    String msg = null;
	    switch (action) {
	        case 0:
	            // 删除
	            if (logListView.getAdapter().getItem(currentItem) != null) {
	                msg = getString(R.string.str_log_confirme_clear1);
	                op = 0;
	            }
	            break;
	        case 1:
	            // 清空
	            msg = getString(R.string.str_log_dialog_confirme_clear);
	            op = 1;
	            break;
	    }
	    DialogBuilder builder = new DialogBuilder(LogActivity.this, LogActivity.class);
	    builder.setTitleRes(R.string.str_log_logoperation).setMessage(msg).setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            // The handler reads op and currentItem when pressed; notifyDataSetChanged then
	            // redraws the rows and, through getCount, the empty state.
	            SyncLogAdapter adapter = (SyncLogAdapter) logListView.getAdapter();
	            if (op == 0) {
	                adapter.removeItem(currentItem);
	            }
	            else if (op == 1) {
	                adapter.clearItems();
	            }
	            adapter.notifyDataSetChanged();
	        }
	        
	    }).setNegativeButtonRes(R.string.str_CANCEL, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
            }
        });
	    builder.create(2).show();
	}
	
	private void updateViewVisibility(int itemCount) {
		
		// The views are not ready before initData finds them, so nothing is changed then.
		if (emptyText == null) {
			return;
		}
		
		if (itemCount == 0) { // 查出的日志条数为0
			logListView.setVisibility(View.GONE);
			
			emptyImage.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.VISIBLE);
		} else {
			emptyImage.setVisibility(View.GONE);
			logListView.setVisibility(View.VISIBLE);
			
			emptyText.setVisibility(View.GONE);
		}
	}		

	@Override
	public void onUIInitFinished() {
		
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any dialogs still open for this activity; both builders use LogActivity.class as
        // the owner key.
        com.tencent.belnonor.ui.dialog.DialogManager.dismissAll(LogActivity.class);
    }
}
