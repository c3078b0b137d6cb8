/*
 * Lets the user pick which kinds of phone data to send, keeps a running size and time estimate,
 * and hands the selection to a transfer screen once the sender side is ready. initViews builds
 * nine selectable rows and restores five record types from shared preferences. initLogic registers
 * this activity as observer on the client logic and on the data-count reader, then opens the
 * access point. Record rows toggle on tap, while media and software rows open a picker whose
 * result comes back through onNewIntent. Confirm queues the selection and starts the sender;
 * notifications arrive at notifyMessage and run in WeakActivityHandler, which moves to
 * ResourcePackActivity or ShiftActivity only while the counting dialog opened by confirm is still
 * showing. selectedItems and selectedCount are the shared selection state that all these paths
 * update, and onDestroy saves the record-type part of it.
 */
package com.tencent.transfer.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.transfer.sdk.access.IClientLogic;
import com.tencent.transfer.sdk.access.ILogicObsv;
import com.tencent.transfer.sdk.access.ReceiverInfo;
import com.tencent.transfer.sdk.access.SoftUseInfoUploadLogic;
import com.tencent.transfer.sdk.access.UTransferDataType;
import com.tencent.transfer.apps.datacount.DataNumObject;
import com.tencent.transfer.logic.LogicFactory;
import com.tencent.transfer.sdk.logic.BackgroundServiceLogic;
import com.tencent.transfer.services.configsrv.ConfigManager;
import com.tencent.transfer.services.configsrv.IConfigManager;
import com.tencent.transfer.tool.SharePrefUtil;
import com.tencent.transfer.ui.bussiness.ReadDataNumLogic;
import com.tencent.transfer.ui.bussiness.TransferDataItem;
import com.tencent.transfer.tool.PathConfig;
import com.tencent.transfer.ui.component.BigButton;
import com.tencent.transfer.ui.component.DataComponent;
import com.tencent.transfer.ui.component.SelectGroupResult;
import com.tencent.transfer.ui.component.TopBar;
import com.tencent.transfer.ui.util.DialogUtil;
import com.tencent.transfer.ui.util.TimeAndSizeUtil;
import com.tencent.wifi.WifiController2;
import com.tencent.wscl.wsframework.access.WsServiceContext;

import com.tencent.belnonor.R;
import network.NetworkChecker;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @info 数据选择页面
 * 
 */
public class PackActivity extends BaseActivity implements ILogicObsv {
	/**
	 * One row view per data type. Each is bound in initViews to a TransferDataItem, and
	 * selectedItems adds and removes that same instance, so the row's own item object must be the
	 * one used in both places.
	 */
	DataComponent contactComponent = null;
	DataComponent smsComponent = null;
	DataComponent calendarComponent = null;
	DataComponent bookmarkComponent = null;
	DataComponent callLogComponent = null;
	DataComponent photoComponent = null;
	DataComponent videoComponent = null;
	DataComponent musicComponent = null;
	DataComponent softwareComponent = null;
	
	/**
	 * 客户端业务引擎逻辑
	 */
	private IClientLogic clientLogic = null;
	/**
	 * The current selection in tap order. It is read by the size and time estimates, the picker
	 * launchers, the confirm button and the handler, and the handler also removes zero-count items
	 * from it before moving on.
	 */
	final List<TransferDataItem> selectedItems = new ArrayList<TransferDataItem>();
	/**
	 * Every notification passed to notifyMessage is handled by this handler.
	 */
	private final Handler handler = new WeakActivityHandler(this);
	/**
	 * For each media type, the string list that a picker last returned under
	 * INTENT_EXTRA_NEW_MEDIA_LIST. It is passed back to the same picker the next time it opens;
	 * openSoftList never reads it.
	 */
	final Map<UTransferDataType, List<String>> newMediaLists = new HashMap<UTransferDataType, List<String>>();
	
	/** 数据尺寸总和 
	 *  单位 b
	 * **/
	private long totalSizeBytes = 0;
	private TextView sizeTextView = null;
	BigButton confirmButton = null;
	/**
	 * Besides showing progress, this dialog acts as a gate: on the port notification the handler
	 * only goes on to the next screen while this dialog is showing, and the confirm button is what
	 * opens it.
	 */
	ProgressDialog progressDialog = null;
	/** 选择项个数 **/
	int selectedCount = 0;
	/** 热点及http状态，0初始值，1创建热点失败，2请求中，3http启动失败，4已获取http端口 **/
	int httpServerState = 0;
	/** 预估时间 **/
	String totalTimeText = null;
	/** 预估尺寸 **/
	String totalSizeText = null;
	/** http server 端口 **/
	int httpServerPort = 0;
	
	/**是否创建热点失败**/
	boolean createApFailed = false;

	@Override
	protected final void initData() {
		// 设置背景图片
		new BackgroundServiceLogic().attachBackground(getApplicationContext(), this);
	}
	
	@Override
	protected final void initViews() {
		setContentView(R.layout.pack_layout);
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.pack_layout);
		mainLayout.setBackgroundColor(getResources().getColor(R.color.root_bg_color));
		
		// 联系人
		TransferDataItem contactItem = new TransferDataItem(R.string.data_contacts,
				UTransferDataType.TRANSFER_CONTACT, R.drawable.contact_bg_color, R.drawable.data_contaccts);
		// The five record types start from their saved choice and default to unchecked; these keys
		// are the ones onDestroy writes.
		contactComponent = (DataComponent) findViewById(R.id.contacts_layout);
		contactComponent.setShiftDataObject(contactItem);
		contactComponent.setIsCheck(SharePrefUtil.getBoolean(
				"key_is_contact_choose", false), 0);
		contactComponent.setOnClickListener(itemClickListener);

		// 短信
		TransferDataItem smsItem = new TransferDataItem(R.string.data_message,
				UTransferDataType.TRANSFER_SMS, R.drawable.message_bg_color, R.drawable.data_message);
		smsComponent = (DataComponent) findViewById(R.id.message_layout);
		smsComponent.setShiftDataObject(smsItem);
		smsComponent.setIsCheck(SharePrefUtil.getBoolean(
				"key_is_sms_choose", false), 0);
		smsComponent.setOnClickListener(itemClickListener);

		// 通话记录
		TransferDataItem caLLLogItem = new TransferDataItem(R.string.data_galllog,
				UTransferDataType.TRANSFER_CALLLOG, R.drawable.calllog_bg_color, R.drawable.data_galllog);
		callLogComponent = (DataComponent) findViewById(R.id.calllog_layout);
		callLogComponent.setShiftDataObject(caLLLogItem);
		callLogComponent.setIsCheck(SharePrefUtil.getBoolean(
				"key_is_calllog_choose", false), 0);
		callLogComponent.setOnClickListener(itemClickListener);

		// 书签
		TransferDataItem bookmarkItem = new TransferDataItem(R.string.data_bookmark,
				UTransferDataType.TRANSFER_BOOKMARK, R.drawable.bookmark_bg_color, R.drawable.data_bookmark);
		bookmarkComponent = (DataComponent) findViewById(R.id.bookmark_layout);
		bookmarkComponent.setShiftDataObject(bookmarkItem);
		bookmarkComponent.setIsCheck(SharePrefUtil.getBoolean(
				"key_is_bookmark_choose", false), 0);
		bookmarkComponent.setOnClickListener(itemClickListener);

		// 日历
		TransferDataItem calendarItem = new TransferDataItem(R.string.data_appoints,
				UTransferDataType.TRANSFER_CALENDAR, R.drawable.calendar_bg_color, R.drawable.data_tips);
		calendarComponent = (DataComponent) findViewById(R.id.calendar_layout);
		calendarComponent.setShiftDataObject(calendarItem);
		calendarComponent.setIsCheck(SharePrefUtil.getBoolean(
				"key_is_calendar_choose", false), 0);
		calendarComponent.setOnClickListener(itemClickListener);
		// Runs only after all five record rows are restored, so the initial selectedCount and
		// selectedItems match the checked rows. Media rows are never counted here because they
		// always start unchecked.
		for (DataComponent restored : new DataComponent[] { contactComponent, smsComponent,
				callLogComponent, bookmarkComponent, calendarComponent }) {
			if (restored.isChecked()) {
				selectedCount++;
				selectedItems.add(restored.getShiftDataObject());
			}
		}
		
		// 照片
		TransferDataItem photoItem = new TransferDataItem(R.string.data_pictures,
				UTransferDataType.TRANSFER_PHOTO, R.drawable.photo_bg_color, R.drawable.data_photo);
		photoComponent = (DataComponent) findViewById(R.id.photo_layout);
		photoComponent.setShiftDataObject(photoItem);
		// Media and software rows always start unchecked, because their selections are file lists
		// that are not saved; they get a selection only through onNewIntent.
		photoComponent.setIsCheck(false, 0);
		photoComponent.setOnClickListener(itemClickListener);

		// 视频
		TransferDataItem videoItem = new TransferDataItem(R.string.data_video,
				UTransferDataType.TRANSFER_VIDEO, R.drawable.video_bg_color, R.drawable.data_video);
		videoComponent = (DataComponent) findViewById(R.id.video_layout);
		videoComponent.setShiftDataObject(videoItem);
		videoComponent.setIsCheck(false, 0);
		videoComponent.setOnClickListener(itemClickListener);

		// 音乐
		TransferDataItem musicItem = new TransferDataItem(R.string.data_music,
				UTransferDataType.TRANSFER_MUSIC, R.drawable.music_bg_color, R.drawable.data_music);
		musicComponent = (DataComponent) findViewById(R.id.music_layout);
		musicComponent.setShiftDataObject(musicItem);
		musicComponent.setIsCheck(false, 0);
		musicComponent.setOnClickListener(itemClickListener);
		
		// 软件数据
		TransferDataItem softwareItem = new TransferDataItem(R.string.data_software,
				UTransferDataType.TRANSFER_SOFTWARE, R.drawable.softinstall_bg_color, R.drawable.data_softinstall);
		softwareComponent = (DataComponent) findViewById(R.id.software_layout);
		softwareComponent.setShiftDataObject(softwareItem);
		softwareComponent.setIsCheck(false, 0);
		softwareComponent.setOnClickListener(itemClickListener);

		sizeTextView = (TextView) findViewById(R.id.text_data_size);
		confirmButton = (BigButton) findViewById(R.id.btn_confirm);
		// The button starts disabled and turns green only if restored selections exist; the tap
		// listener and onNewIntent apply the same rule after every later change.
		confirmButton.setDisableButton(getString(R.string.data_nonselect));
		if (selectedCount > 0) {
			confirmButton.setGreenButton(getString(R.string.data_nonselect));
		}
		confirmButton.setOnClickListener(buttonClickListener);

		TopBar topBar = (TopBar) findViewById(R.id.top_bar);
		topBar.setTitleTextId(R.string.data_title, R.color.main_text_color);
		// The left button finishes the activity through RightButtonOnClickListener, and the right
		// button is hidden.
		topBar.setLeftButton(true, new RightButtonOnClickListener(), R.drawable.btn_color_blue);
		
		topBar.setRightButton(false, null);

	}

	@Override
	protected final void initLogic() {
		// Both observers are registered before getMediaData and openAP are called, so
		// notifications from those calls can reach notifyMessage.
		clientLogic = LogicFactory.getInstance().getClientLogic(getApplicationContext().getApplicationContext());
		clientLogic.setObserver(this);
		ReadDataNumLogic clientManager = ReadDataNumLogic.getSingleInstance(getApplicationContext());
		clientManager.setObserver(this);
		clientManager.getMediaData();
		// Shows the estimate for the restored record selections. totalSizeBytes is still 0 at this
		// point because calculateTotalSize has not run yet.
		updateSummaryText();
		// The toast is built by hand from toast_with_icon so it can show an icon, a title and a
		// body centred on screen; an empty string leaves the layout's default text in place.
		if (isWifiEnabled()) {
			// WLAN已开启时弹出提示
			int iconId = R.drawable.toast_icon;
			String title = getString(R.string.pack_wifi_toast_title);
			String content = getString(R.string.pack_wifi_toast_content);
			View toastView = LayoutInflater.from(this).inflate(R.layout.toast_with_icon, null);
			ImageView iconView = (ImageView) toastView.findViewById(R.id.toast_icon);
			if (iconId != 0) {
				iconView.setImageResource(iconId);
			}
			TextView titleView = (TextView) toastView.findViewById(R.id.toast_title);
			if (title != null && title.length() > 0) {
				titleView.setText(title);
			}
			TextView contentView = (TextView) toastView.findViewById(R.id.toast_content);
			if (content != null && content.length() > 0) {
				contentView.setText(content);
			}
			Toast toast = new Toast(this);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(toastView);
			toast.show();
		}
		// Called last, after the toast, whatever the WLAN state is.
		clientLogic.openAP();
	}

	/**
	 * <br>功能简述: WLAN是否已开启，获取失败时视为已开启
	 */
	private boolean isWifiEnabled() {
		boolean enabled = true;
		try {
			enabled = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
		} catch (Exception e) {
		}
		return enabled;
	}

    /**
     * <br>功能简述: 点击返回按钮
     */
    class RightButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Finishing here does not call notifySenderExit; only the back key in onKeyDown does.
			finish();
		}
		
	}

    /**
     * <br>功能简述: 确认按钮监听
     */
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.btn_confirm) {
				// 打包界面中，发送给控制按钮事件
				if (selectedCount > 0) {
					// The dialog opened here is what allows the port notification in the handler
					// to go on to the next screen; with no dialog showing, that notification only
					// records the port.
					showProgress(getString(R.string.pack_counting));
					// Each selected type is queued with its media list, or null when it has none,
					// and only after the whole queue is built are startSend and startOpenService
					// called.
					for (TransferDataItem data : selectedItems) {
						List<SelectGroupResult> mediaItems = data.getMediaList();
						if(clientLogic != null){
							clientLogic.addTransferMsg(data.getDataType(),
									mediaItems == null ? null : (Serializable)mediaItems);
						}
					}
					if(clientLogic != null){
						// 启动发送者
						clientLogic.startSend();
						clientLogic.startOpenService();
					}
				} else {
					Toast.makeText(PackActivity.this,
							getString(R.string.data_count_null),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

    /**
     * <br>功能简述: 点击items监听
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Each record row decides from its state before the tap and flips its check mark last,
			// so the count, the list and the mark change together.
			switch (view.getId()) {
			case R.id.contacts_layout:
				// 打包界面中，联系人项点击事件
				if (contactComponent.isChecked()) {
					selectedCount--;
					selectedItems.remove(contactComponent.getShiftDataObject());
				} else {
					selectedCount++;
					DataNumObject contactSize = contactComponent.getShiftDataObject().getDataNum();
					if (contactSize != null) {
						contactComponent.getShiftDataObject().setDataNum(contactSize);
					}					
					selectedItems.add(contactComponent.getShiftDataObject());
				}
				
				contactComponent.setIsCheck(!contactComponent.isChecked(), 0);
				break;
			
			case R.id.message_layout:
				// 打包界面中，短信项点击事件
				if (smsComponent.isChecked()) {
					selectedCount--;
					selectedItems.remove(smsComponent.getShiftDataObject());
				} else {
					selectedCount++;
					DataNumObject smsSize = smsComponent.getShiftDataObject().getDataNum();
					if (smsSize != null) {
						smsComponent.getShiftDataObject().setDataNum(smsSize);
					}

					selectedItems.add(smsComponent.getShiftDataObject());
				}
				
				smsComponent.setIsCheck(!smsComponent.isChecked(), 0);
				break;

			case R.id.calllog_layout:
				// 打包界面中，通话记录项点击事件
				if (callLogComponent.isChecked()) {
					selectedCount--;
					selectedItems.remove(callLogComponent.getShiftDataObject());
				} else {
					selectedCount++;
					DataNumObject smsSize = callLogComponent.getShiftDataObject().getDataNum();
					if (smsSize != null) {
						callLogComponent.getShiftDataObject().setDataNum(smsSize);
					}

					selectedItems.add(callLogComponent.getShiftDataObject());
				}
				callLogComponent.setIsCheck(!callLogComponent.isChecked(), 0);
				break;

			case R.id.bookmark_layout:
				// 打包界面中，浏览器书签项点击事件
				if (bookmarkComponent.isChecked()) {
					selectedCount--;
					selectedItems.remove(bookmarkComponent.getShiftDataObject());
				} else {
					selectedCount++;
					DataNumObject bookmarkSize = bookmarkComponent.getShiftDataObject().getDataNum();
					if (bookmarkSize != null) {
						bookmarkComponent.getShiftDataObject().setDataNum(bookmarkSize);
					}
					selectedItems.add(bookmarkComponent.getShiftDataObject());
				}
				
				bookmarkComponent.setIsCheck(!bookmarkComponent.isChecked(), 0);
				break;

			case R.id.calendar_layout:
				// 打包界面中，日历项点击事件
				if (calendarComponent.isChecked()) {
					selectedCount--;
					selectedItems.remove(calendarComponent.getShiftDataObject());
				} else {
					selectedCount++;
					DataNumObject appointmentSize = calendarComponent.getShiftDataObject().getDataNum();
					if (appointmentSize != null) {
						calendarComponent.getShiftDataObject().setDataNum(appointmentSize);
					}
					
					selectedItems.add(calendarComponent.getShiftDataObject());
				}
				
				calendarComponent.setIsCheck(!calendarComponent.isChecked(), 0);
				break;

			case R.id.photo_layout:
				// 打包界面中，照片项点击事件
				if(!photoComponent.isChecked()){
					openPhotoList();
				}else{				
					photoComponent.setIsCheck(false, 0);
					selectedCount--;
					selectedItems.remove(photoComponent.getShiftDataObject());
				}
				break;

			case R.id.video_layout:
				// 打包界面中，视频项点击事件
				if(!videoComponent.isChecked()){
					openVideoList();
				}else{
					videoComponent.setIsCheck(false, 0);
					selectedCount--;
					selectedItems.remove(videoComponent.getShiftDataObject());
				}
				break;

			case R.id.music_layout:
				// 打包界面中，音频项点击事件
				if(!musicComponent.isChecked()){
					openMusicList();
				}else{
					musicComponent.setIsCheck(false, 0);
					selectedCount--;
					selectedItems.remove(musicComponent.getShiftDataObject());
				}
				break;
			
			case R.id.software_layout:
				// 打包界面中，软件项点击事件
				if(!softwareComponent.isChecked()){
					openSoftList();
				}else{
					softwareComponent.setIsCheck(false, 0);
					selectedCount--;
					selectedItems.remove(softwareComponent.getShiftDataObject());
				}
				break;
			default:
				break;
			}
			
			// 计算数据大小
			calculateTotalSize();
			// 更新转移等待时间
			updateSummaryText();
			// calculateTotalSize has already run by this point, so updateSummaryText formatted a
			// current size. The button is green when anything is selected; the return skips the
			// disable call below.
			if (selectedCount > 0) {
				confirmButton.setGreenButton(getString(R.string.data_nonselect));
				return;
			}
			confirmButton.setDisableButton(getString(R.string.data_nonselect));
		}
	};

	/**
	 * <br>功能简述: 数据数量消息交给UI线程处理
	 */
	private void postDataCountUpdate(Message message) {
		// Messages without a payload are dropped. The rest go to DataCountRunnable on the UI
		// thread, because notifyMessage runs the handler on whatever thread delivered the
		// notification.
		if (message.obj != null) {
			runOnUiThread(new DataCountRunnable(this, message));
		}
	}

	/**
	 * <br>功能简述: 打开照片选择页面
	 */
	private void openPhotoList() {
		// The picker receives the photo item's current media list under INTENT_SELECT_MEDIA_LIST
		// and, if photos returned one before, the stored new-media list. onNewIntent reads results
		// back under the same keys.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if (selectedItems.size() > 0) {
			for (TransferDataItem item : selectedItems) {
				if (item.getDataType() == UTransferDataType.TRANSFER_PHOTO) {
					bundle.putSerializable("INTENT_SELECT_MEDIA_LIST", (Serializable) item.getMediaList());
				}
			}
		}
		if (newMediaLists.get(UTransferDataType.TRANSFER_PHOTO) != null) {
			bundle.putSerializable("INTENT_EXTRA_NEW_MEDIA_LIST",
					(Serializable) newMediaLists.get(UTransferDataType.TRANSFER_PHOTO));
		}
		intent.putExtras(bundle);
		intent.setClass(this, MediaListActivity.class);
		// This picker is started with startActivityForResult and request code 0, while the video,
		// music and software pickers use startActivity; onNewIntent handles the photo type the
		// same way as the others.
		startActivityForResult(intent, 0);
	}

	/**
	 * <br>功能简述: 打开视频选择页面
	 */
	private void openVideoList() {
		// Same hand-off as openPhotoList, but for the video item, and launched with startActivity.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if (selectedItems.size() > 0) {
			for (TransferDataItem item : selectedItems) {
				if (item.getDataType() == UTransferDataType.TRANSFER_VIDEO) {
					bundle.putSerializable("INTENT_SELECT_MEDIA_LIST", (Serializable) item.getMediaList());
				}
			}
		}
		if (newMediaLists.get(UTransferDataType.TRANSFER_VIDEO) != null) {
			bundle.putSerializable("INTENT_EXTRA_NEW_MEDIA_LIST",
					(Serializable) newMediaLists.get(UTransferDataType.TRANSFER_VIDEO));
		}
		intent.putExtras(bundle);
		intent.setClass(this, VideoListActivity.class);
		startActivity(intent);
	}

	/**
	 * <br>功能简述: 打开音乐选择页面
	 */
	private void openMusicList() {
		// Same hand-off as openPhotoList, but for the music item, and launched with startActivity.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if (selectedItems.size() > 0) {
			for (TransferDataItem item : selectedItems) {
				if (item.getDataType() == UTransferDataType.TRANSFER_MUSIC) {
					bundle.putSerializable("INTENT_SELECT_MEDIA_LIST", (Serializable) item.getMediaList());
				}
			}
		}
		if (newMediaLists.get(UTransferDataType.TRANSFER_MUSIC) != null) {
			bundle.putSerializable("INTENT_EXTRA_NEW_MEDIA_LIST",
					(Serializable) newMediaLists.get(UTransferDataType.TRANSFER_MUSIC));
		}
		intent.putExtras(bundle);
		intent.setClass(this, MusicListActivity.class);
		startActivity(intent);
	}

	/**
	 * <br>功能简述: 打开软件选择页面
	 */
	private void openSoftList() {
		// Only the current software selection is passed; no new-media list is sent.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if (selectedItems.size() > 0) {
			for (TransferDataItem item : selectedItems) {
				if (item.getDataType() == UTransferDataType.TRANSFER_SOFTWARE) {
					bundle.putSerializable("INTENT_SELECT_MEDIA_LIST", (Serializable) item.getMediaList());
				}
			}
		}
		intent.putExtras(bundle);
		intent.setClass(this, SoftListActivity.class);
		startActivity(intent);
	}

    /**
     * <br>功能简述: 计算数据大小
     */
     final void calculateTotalSize() {
		// Resets the total before summing. updateSummaryText reads this field, so every caller
		// runs this method first.
		totalSizeBytes = 0;
		//计算数据大小的sizeBytes加上照片，视频，音乐类型已经选择的sizebyte
		
		for(TransferDataItem item:selectedItems) {
			 // An item with a non-empty media list contributes the sum of its group sizes and its
			 // DataNumObject is ignored; any other item contributes its totalSize once that count
			 // exists. For example, photo groups of 1000 and 500 bytes plus contacts with
			 // totalSize 2048 give 3548.
			 if (item.getMediaList() != null && item.getMediaList().size() > 0){
				 for(SelectGroupResult mediaItem: item.getMediaList()) {
					 totalSizeBytes += mediaItem.size;
				 }
			}else{
				if(item.getDataNum() != null){
					totalSizeBytes += item.getDataNum().totalSize;				
				}
			}
		}
	}

    /**
     * <br>功能简述: 更新转移等待时间
     */
     final void updateSummaryText() {
		// The size text comes from totalSizeBytes, so it is only current if calculateTotalSize ran
		// first.
		final String sizeString = TimeAndSizeUtil.convertMediaByteSizeToString(totalSizeBytes);
		int timeLong = 0;
		for (TransferDataItem item : selectedItems) {
			DataNumObject dataSize = item.getDataNum();
			// Items whose count has not arrived yet add nothing to the time estimate.
			if (dataSize != null) {
				switch (item.getDataType()) {
				case TRANSFER_CONTACT:
				case TRANSFER_SMS:
				case TRANSFER_CALLLOG:
				case TRANSFER_BOOKMARK:
				case TRANSFER_CALENDAR:
					// Record types add one unit for each started block of 200 records: 450
					// contacts give 450 / 200 + 1 = 3, and 0 records still give 1.
					timeLong += (dataSize.num / 200 + 1);
					break;
				default:
					// Other types add whole mebibytes, rounded down: 5,242,880 bytes give 5, and
					// anything under 1,048,576 bytes gives 0.
					timeLong += (dataSize.totalSize / (1024 * 1024));
					break;
				}
			}
		}
		// timeLong is passed on as a plain count; TimeAndSizeUtil.timeToString decides how it is
		// shown.
		final String timeString = TimeAndSizeUtil.timeToString(this,timeLong);
		final String uploadHead = getString(R.string.data_upload_header);
		final String uploadEnd = getString(R.string.data_upload_end);
		
		// Both strings are kept so the handler can pass these exact texts to ResourcePackActivity.
		totalTimeText = timeString;
		totalSizeText = sizeString;
		
		// The text is head, time, end and size in that order, and the four spans colour them main,
		// highlight, main, highlight. With a head of 4 characters, a time of 3 and an end of 2,
		// the spans cover 0-4, 4-7, 7-9 and 9 to the end.
		final SpannableString spannableString = new SpannableString(
				uploadHead+timeString+uploadEnd+sizeString);
		spannableString.setSpan(new ForegroundColorSpan(
				getResources().getColor(R.color.main_text_color)), 0,
				uploadHead.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new ForegroundColorSpan(
				getResources().getColor(R.color.highlight_text_color)),
				uploadHead.length(), uploadHead.length()+timeString.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new ForegroundColorSpan(
				getResources().getColor(R.color.main_text_color)),
				uploadHead.length()+timeString.length(), uploadHead.length()
						+ uploadEnd.length()+timeString.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new ForegroundColorSpan(
				getResources().getColor(R.color.highlight_text_color)),
				timeString.length()+uploadHead.length()+uploadEnd.length(), spannableString.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sizeTextView.setText(spannableString);

	}

	/**
	 * <br>功能简述: 显示等待对话框
	 */
    private void showProgress(String message) {
		// A new dialog is created only when none is showing, so the handler's repeated calls while
		// it waits do not stack dialogs.
		if (progressDialog == null || progressDialog.isShowing() == false) {
			progressDialog = DialogUtil.showLoadingDialog(this, message, true, false, null);
			// Back can cancel the dialog but touches outside cannot. Once it is cancelled, the
			// handler no longer moves on after the port notification.
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(true);
		}
	}

	/**
	 * <br>功能简述: 进度条对话框去除显示
	 */
	final void dismissProgress() {
		// Does nothing while the activity is finishing or when no dialog is showing.
		if (isFinishing() || progressDialog == null
				|| progressDialog.isShowing() == false) {
			return;
		}

		progressDialog.dismiss();
	}
	
	/**
	 * <br>功能简述: 上送软件使用信息
	 * @param selected 已选择的数据项
	 */
	private static void reportSoftUseInfo(List<TransferDataItem> selected) {
		// Each selected type is turned into a feature id and queued. This runs only after the next
		// screen is started, when the list no longer holds zero-count items.
		for (TransferDataItem dataItem : selected) {
			int id = SoftUseInfoUploadLogic.
					convertSyncTypeToFeatureId(dataItem.getDataType());
			SoftUseInfoUploadLogic.add(id);
		}
	}

	@Override
	protected void onDestroy() {
		// Clears anything still queued on the handler before the selection is saved.
		handler.removeCallbacksAndMessages(null);
		
		// Every record type is stored as not chosen first, then the selected ones are stored as
		// chosen.
		SharePrefUtil.setBoolean("key_is_contact_choose", false);
		SharePrefUtil.setBoolean("key_is_sms_choose", false);
		SharePrefUtil.setBoolean("key_is_calllog_choose", false);
		SharePrefUtil.setBoolean("key_is_bookmark_choose", false);
		SharePrefUtil.setBoolean("key_is_calendar_choose", false);
		// Only the five record types are saved. Media and software choices are not stored, which
		// matches initViews, where those rows always start unchecked.
		if(selectedItems.size()>0){
			for (TransferDataItem data : selectedItems) {
				switch (data.getDataType()) {
				case TRANSFER_CONTACT:
					SharePrefUtil.setBoolean("key_is_contact_choose", true);
					break;
				case TRANSFER_SMS:
					SharePrefUtil.setBoolean("key_is_sms_choose", true);
					break;
				case TRANSFER_CALLLOG:
					SharePrefUtil.setBoolean("key_is_calllog_choose", true);
					break;
				case TRANSFER_BOOKMARK:
					SharePrefUtil.setBoolean("key_is_bookmark_choose", true);
					break;
				case TRANSFER_CALENDAR:
					SharePrefUtil.setBoolean("key_is_calendar_choose", true);
					break;
				default:
					break;
				}
			}
		}
		super.onDestroy();
	}
	
    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        switch (key) {
            case KeyEvent.KEYCODE_BACK:
                // Tells the sender logic to exit, then the default handling runs; the key is never
                // consumed here.
                notifySenderExit();
                break;              
        }
        return super.onKeyDown(key, event);
    }
    
    final void notifySenderExit() {
		if(null != clientLogic){
			clientLogic.senderExit();
		}
	}
    
	@Override
	public void notifyMessage(Message msg) {
		// dispatchMessage runs handleMessage at once on the calling thread instead of queueing the
		// message.
		handler.dispatchMessage(msg);
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        
        if (null != clientLogic) {
            // The observer is set again on every resume so notifications come back to this
            // activity after it has been in the background.
            clientLogic.setObserver(this);
        }
    }

	/**
	 * Holds the activity weakly so the handler does not keep a destroyed activity reachable; once
	 * the activity is collected, messages are ignored.
	 */
	private static final class WeakActivityHandler extends Handler {
		private WeakReference<PackActivity> activityRef;

		WeakActivityHandler(PackActivity activity) {
			this.activityRef = new WeakReference<PackActivity>(activity);
		}

		@Override
		public final void handleMessage(Message receiverMessage) {
			if (null == receiverMessage) {
				return;
			}

			final PackActivity activity = activityRef.get();
			if (null == activity) {
				return;
			}

			switch (receiverMessage.what) {
			// Data-count results, which are applied on the UI thread.
			case 11:
				activity.postDataCountUpdate(receiverMessage);
				break;
			case 1001: {
					@SuppressWarnings("unchecked")
					List<ReceiverInfo> list = (List<ReceiverInfo>)receiverMessage.obj;
					if (null != list) {
						// Passes each listed receiver's device name to sendOptionReqToReceiver
						// with the value 1; a null list sends nothing.
						for (ReceiverInfo receriver : list) {
							// 给每个找到的receiver发送请求
							activity.clientLogic.sendOptionReqToReceiver(
									receriver.devName, 1);
						}
					}
				}
				break;
			case 27:{
					// Records state 2 as listed on httpServerState.
					activity.httpServerState = 2;
					break;
				}
			case 20:{
					// Records the access point failure: createApFailed is later passed to
					// ShiftActivity, and the error dialog replaces the counting dialog.
					activity.createApFailed = true;
					activity.httpServerState = 1;
					activity.dismissProgress();
					activity.showErrorDialog();
					break;
				}
			case 1017:{
					// The payload is the port as an Integer. The port and state 4 are always
					// stored, but the rest of this case runs only if the counting dialog from the
					// confirm button is still showing.
					activity.httpServerPort = (Integer)receiverMessage.obj;
					activity.httpServerState = 4;
					if (activity.progressDialog != null
							&& activity.progressDialog.isShowing() == true) {
						if (activity.selectedCount > 0) {
							int gettedNum = 0;
							int totalNum = 0;
							boolean isAllNotMeasure = true;
							// 数量为0的数据项不参与传输
							List<TransferDataItem> deleteList = new ArrayList<TransferDataItem>();
							// Items with a null count are skipped entirely. A counted item adds
							// its num to totalNum or, when it is zero, is marked for removal, and
							// every counted item adds 1 to gettedNum.
							for(int i=0;i < activity.selectedItems.size();i++ ) {
								TransferDataItem data = activity.selectedItems.get(i);
								if(data != null) {
									if(data.getDataNum() == null) {
										continue;
									}
									if(data.getDataNum().num != 0) {
										totalNum += (data.getDataNum().num);
									}else {
										deleteList.add(data);
									}
									gettedNum += 1;
									isAllNotMeasure = false;
								}
							}
							// Zero-count items are removed from the selection and from gettedNum,
							// so gettedNum ends up as the number of counted, non-empty items that
							// are still selected.
							if(deleteList.size() != 0) {
								for(TransferDataItem data : deleteList) {
									activity.selectedItems.remove(data);
									gettedNum -= 1;
								}
							}
							
							// Example: contacts 120, SMS 0 and photos not yet counted give
							// totalNum 120; SMS is removed and gettedNum is 1, so the last branch
							// moves on. Contacts 0 with SMS not counted give totalNum 0, gettedNum
							// 0 and one item left, so the first branch keeps waiting. If every
							// item counts 0, the list empties and the toast branch runs.
							if ((isAllNotMeasure && activity.selectedItems.size() != 0)
									|| (!isAllNotMeasure && totalNum == 0 && gettedNum != activity.selectedItems.size())) {
								// Nothing else happens here; moving on needs another port
								// notification while the dialog is still showing.
								activity.showProgress(activity.getString(R.string.pack_counting));
							} else if (totalNum == 0 && gettedNum == activity.selectedItems.size()){
								Toast.makeText(activity, activity.getString(R.string.data_count_null),Toast.LENGTH_SHORT).show();
								activity.dismissProgress();
							} else {
								// With a resource pack, moving on also depends on the server
								// state: 0 or 2 keeps waiting, 1 shows the access point error, 3
								// shows an http failure toast, and only other values fall through.
								// Each break leaves the switch, which skips both moving on and
								// usage reporting.
								if (PathConfig.useResourcePack == true) {
									if(activity.httpServerState == 0 || activity.httpServerState == 2) { //单资源包 正在请求 || 初始状态
										activity.showProgress(
												activity.getString(R.string.pack_counting));
										break;
									} else if(activity.httpServerState == 1){//单资源包 打开失败 
										activity.dismissProgress();
										activity.showErrorDialog();
										break;
									} else if(activity.httpServerState == 3) { //单资源包 打开失败
										activity.dismissProgress();
										ToastUtil.showToast("启动http server失败", Toast.LENGTH_SHORT);
										break;
									}
								}
									
								// The dialog is dismissed before the next screen starts, in both
								// modes.
								activity.dismissProgress();
								if (PathConfig.useResourcePack == true) {
									ConfigManager cfgService = (ConfigManager)WsServiceContext.getService(
											"WsConfigManager");
									// The version code comes from the config service and stays 0
									// when that service is absent.
									int mainVersionCode = 0;
									if (cfgService != null) {
										mainVersionCode = 
												cfgService.getIntValue(IConfigManager.ConfigValueTag.SOFT_VERSION_CODE, 0);
									}
									Intent resourceIntent = new Intent();
									Bundle bundle = new Bundle();
									// The next screen gets selectedItems after the zero-count
									// removal. The SSID is read from the current access point,
									// encryption is set to open with an empty password, and the
									// port and the two summary strings come from this activity.
									bundle.putSerializable("INTENT_EXTRA_DATA_LIST", (Serializable)activity.selectedItems);
									bundle.putString("INTENT_EXTRA_SSID", WifiController2.getInstance(activity).getWifiApSsid());
									bundle.putString("INTENT_EXTRA_ENCRYPTION", 
											String.valueOf(PathConfig.WifiEncryption.WIFI_OPEN_SYSTEM.getValue()));
									bundle.putString("INTENT_EXTRA_PASSWORD", "");
									bundle.putString("INTENT_EXTRA_PLATFORM", 
											String.valueOf(PathConfig.Platform.PLATFORM_ANDROID.getValue()));
									bundle.putString("INTENT_EXTRA_MODEL", Build.MODEL);
									bundle.putString("INTENT_EXTRA_VERSION", String.valueOf(mainVersionCode));
									bundle.putString("INTENT_EXTRA_PRODUCT_TYPE", "weshift");
									bundle.putString("INTENT_EXTRA_NETWORK_TYPE", 
											String.valueOf(NetworkChecker.getNetworkType(activity)));
									bundle.putString("INTENT_EXTRA_WIFI_SSID", "");
									bundle.putString("INTENT_EXTRA_HTTPSERVER_PORT", 
											String.valueOf(activity.httpServerPort));
									bundle.putString("INTENT_EXTRA_TOTAL_TIME", activity.totalTimeText);
									bundle.putString("INTENT_EXTRA_TOTAL_SIZE", activity.totalSizeText);
									resourceIntent.putExtras(bundle);
									resourceIntent.setClass(activity, ResourcePackActivity.class);
									activity.startActivity(resourceIntent);
								} else {
									// Without a resource pack, the list goes to ShiftActivity
									// together with whether the access point failed.
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putSerializable("INTENT_EXTRA_DATA_LIST", (Serializable)activity.selectedItems);
									intent.putExtras(bundle);
									intent.putExtra("is_create_ap_fail", activity.createApFailed);
									intent.setClass(activity, ShiftActivity.class);
									activity.startActivity(intent);
								}
								//软件使用信息上送
								SoftUseInfoUploadLogic.add(90003);
								// Usage is reported only after a next screen has been started.
								reportSoftUseInfo(activity.selectedItems);								
							}
						}
					}
				}
				break;
			case 1013: {
				// Records state 3. The error code in the payload is shown only when
				// PathConfig.showHttpErrorCode is set.
				activity.httpServerState = 3;
				activity.dismissProgress();
				if(PathConfig.showHttpErrorCode){
					ToastUtil.showToast("启动http server失败, error code" + receiverMessage.obj, Toast.LENGTH_SHORT);
				}
				break;
			}
			default:break;
        	}
        }
	}
	
	/**
	 * <br>功能简述: 显示创建热点失败对话框
	 */
	final void showErrorDialog() {
		// Only the failure text and the two button labels are set, and CreateApFailDialogListener
		// handles the buttons. The dialog is shown only if one was created and the activity is not
		// finishing.
		final Dialog create = DialogUtil.showCustomDialog(this,
				"",
				"",
				getString(R.string.create_ap_failed),
				0,
				getString(R.string.data_no_use),
				getString(R.string.cancel),
			new CreateApFailDialogListener(this), null, false, 0);
		if (create != null && !isFinishing()) {
			create.show();
		}
	}

    /**
     * <br>功能简述: 处理从媒体选择页面返回的选择结果
     */
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
		// setIntent makes getIntent below return this new intent rather than the one that started
		// the activity.
		setIntent(intent);

    	int count = 0;
        long sizeBytes = 0;
        Bundle bundle = this.getIntent().getExtras();
        List<SelectGroupResult> checkDataList = null;
        boolean hasCheckDataList = false;
        boolean deleteSucess = false;
        DataComponent dataComponent = null;
        UTransferDataType dataType = UTransferDataType.TRANSFER_NONE;
        // With no bundle, only the button and the totals at the end are refreshed.
        if (bundle != null) {
			dataType = (UTransferDataType)bundle.getSerializable("INTENT_EXTRA_MEDIA_TYPE");
			// A missing type becomes TRANSFER_NONE, which matches neither a row nor any selected
			// item.
			if (dataType == null) {
				dataType = UTransferDataType.TRANSFER_NONE;
			}
			
			List<String> newPhotoList = (List<String>)bundle.getSerializable("INTENT_EXTRA_NEW_MEDIA_LIST");
			// A returned new-media list replaces the stored one for that type; if none is
			// returned, the old list is kept.
			if(newPhotoList != null) {
				newMediaLists.put(dataType,newPhotoList);
			}
			
			checkDataList = (List<SelectGroupResult>)bundle.getSerializable("INTENT_SELECT_MEDIA_LIST");
			
			// Counts and sizes are summed over the groups: groups of 3 items / 1000 bytes and 2
			// items / 500 bytes give a count of 5 and 1500 bytes. An empty or missing list is
			// treated as no selection.
			if (checkDataList != null && checkDataList.size() != 0) {
				for(SelectGroupResult photoItem : checkDataList) {
					count += photoItem.num;
					sizeBytes += photoItem.size;
				}
				hasCheckDataList = true;
			}
			else {
				count = 0;
				sizeBytes = 0;
				hasCheckDataList = false;
			}		

			// Only the four picker types map to a row; any other type leaves dataComponent null.
			switch(dataType) {
				case TRANSFER_PHOTO:
					dataComponent = this.photoComponent;
					break;
				
				case TRANSFER_VIDEO:
					dataComponent = this.videoComponent;
					break;
				
				case TRANSFER_MUSIC:
					dataComponent = this.musicComponent;
					break;
					
				case TRANSFER_SOFTWARE:
					dataComponent = this.softwareComponent;
					break;
					
				default:
					break;				
			}

            // A selected item of this type is updated in place with the new count, size and list,
            // or removed when the returned list is empty. The loop stops at the first match, so
            // removing an item inside it is not followed by another step.
            for(int i=0;i<this.selectedItems.size();i++){
            	TransferDataItem item = this.selectedItems.get(i);
                if(item.getDataType() == dataType){
                	if (hasCheckDataList == true) {
						DataNumObject dsize = new DataNumObject();                             	
    	                dsize.num = count;
    	                dsize.totalSize = sizeBytes;
    	                item.setDataNum(dsize);
						item.setMediaList(checkDataList);
						if (dataComponent != null) {
							dataComponent.setIsCheck(true, 0);
						}
                	} else {
                		this.selectedCount--;
                		this.selectedItems.remove(item);
						if (dataComponent != null) {
							dataComponent.setIsCheck(false, 0);
						}
                	}

                	deleteSucess = true;
                    break;
                }
            }
           
            // If no item of this type was selected and the result is non-empty, the row's own item
            // is filled in and added, the same object the tap path uses for record rows.
            if (!deleteSucess && hasCheckDataList == true) {
            	this.selectedCount++;
            	DataNumObject dsize = new DataNumObject();
                dsize.num = count;
                dsize.totalSize = sizeBytes;
    			if (dataComponent != null) {
	                dataComponent.getShiftDataObject().setDataNum(dsize);
	                dataComponent.setIsCheck(true, 0);
	                dataComponent.getShiftDataObject().setMediaList(checkDataList);
	                this.selectedItems.add(dataComponent.getShiftDataObject());
    			}
            }
		}
        
        // Here the button follows selectedItems.size(). It is refreshed, and the totals
        // recomputed, whether or not the bundle held anything.
        if (this.selectedItems.size() > 0) {
			this.confirmButton.setGreenButton(getString(R.string.data_nonselect));
		} else {
			this.confirmButton.setDisableButton(getString(R.string.data_nonselect));
		}
        
        // 计算数据大小
 		calculateTotalSize();
 		// 更新转移等待时间
 		updateSummaryText();
    }
}
