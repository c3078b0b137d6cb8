/*
 * Shows the device's pictures as albums and as a grid of four per row. The user can tick pictures
 * and send them over an open transfer connection, and pictures arriving from the peer appear in
 * the same grid. initUI wires the connection and file-transfer singletons, then initAlbumList
 * loads MediaStore images, either directly or through LoadMediaTask, and buildAlbumList groups
 * them by folder. Handler messages then drive handleGetAlbumInfo and handleRefreshPictureList,
 * which merge album and sent pictures in buildAlbumPictures and lay out rows in generateFour.
 * Selection lives in selectedPictures, in each PictureItem's isSelected and in allSelected, and
 * grid clicks and preview-dialog callbacks keep these in step. Transfer events reach onReceive,
 * which updates receivePicList, sendPicList and failedPictures and repaints just the affected cell
 * where it can.
 */
package com.tencent.qqpim.ui.transfer;

import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpim.R;
import com.tencent.qqpim.common.task.BackgroundTaskManager;
import com.tencent.qqpim.sdk.network.proxy.ProxyConfig;
import com.tencent.qqpim.sdk.softuseinfoupload.report.UsageReporter;
import com.tencent.qqpim.transfer.sdk.connect.ConnectInfo;
import com.tencent.qqpim.transfer.sdk.data.FileInfo;
import com.tencent.qqpim.transfer.sdk.data.TransferEvent;
import com.tencent.qqpim.transfer.sdk.data.TransferResultCode;
import com.tencent.qqpim.transfer.sdk.data.TransferTask;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.qqpim.ui.components.listener.AlbumClickListener;
import com.tencent.qqpim.ui.components.listener.PictureClickListener;
import com.tencent.qqpim.ui.components.listener.PreviewListener;
import com.tencent.qqpim.ui.core.ConnectManager;
import com.tencent.qqpim.ui.core.ConnectManagerImpl;
import com.tencent.qqpim.ui.core.FileTransfer;
import com.tencent.qqpim.ui.core.FileTransferImpl;
import com.tencent.qqpim.ui.core.PicturePreviewDialog;
import com.tencent.qqpim.ui.core.TransferMain;
import com.tencent.qqpim.ui.core.TransferMainImpl;
import com.tencent.qqpim.ui.core.TransferSession;
import com.tencent.qqpim.ui.object.AlbumItem;
import com.tencent.qqpim.ui.object.PictureComparator;
import com.tencent.qqpim.ui.object.PictureGroup;
import com.tencent.qqpim.ui.object.PictureItem;
import com.tencent.qqpim.ui.transfer.adapter.AlbumListAdapter;
import com.tencent.qqpim.ui.transfer.adapter.PictureListAdapter;
import com.tencent.qqpim.ui.transfer.adapter.PictureViewHolder;
import com.tencent.qqpim.ui.transfer.media.TransferMediaInfo;
import com.tencent.qqpim.ui.utils.ActivityUtil;
import com.tencent.qqpim.ui.utils.ImagePathUtil;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;
import com.tencent.qqpim.ui.utils.dialog.DialogUtil;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.network.MobileDataUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The grid adapter reports taps through PictureClickListener (onItemClick, onClickButton), and the
 * preview dialog reports back through PreviewListener (onSelectChanged, onPreviewSend). Both paths
 * edit the same shared row lists and PictureItem objects.
 */
public class TransferPictureListActivity extends TransferPictureBaseActivity implements PictureClickListener, PreviewListener {
	private AndroidLTopbar 								topbar;

	/**
	 * Overlay shown together with the album list; hideTopImage animates it out whenever the album
	 * list closes.
	 */
	ImageView 											topImageView;
    ListView 											albumListView;
    ListView 											pictureListView;
    /**
     * Ticked pictures, matched everywhere by fileName rather than by identity. Created in initUI,
     * and replaced wholesale by the list the preview dialog passes to onSelectChanged or
     * onPreviewSend.
     */
    List<PictureItem> 		        					selectedPictures;
    private TextView 									noPhotoView;
	private TextView 									receiveCountView;
	private TextView 									selectAlbumNameView;
	private TextView 									sendButton;
	private LinearLayout 								cameraLayout;
	RelativeLayout 										receiveCountLayout;

	private int 										screenHeight;
	private int 										screenWidth;
	/**
	 * A quarter of the screen width, since every row holds four cells; on a 1080-pixel-wide screen
	 * each cell is 270 pixels.
	 */
	private int 										itemWidth;
	/**
	 * Rows built from the current album's pictures. Element 0 carries the section header flags
	 * isAllSelected and isAllSended that the adapter reads.
	 */
	List<PictureGroup> 									showSections;
	/**
	 * Every row the grid shows: received-picture rows first, album rows after. A row's index here
	 * is the groupPosition stored in its items and passed back by the adapter.
	 */
	private List<PictureGroup> 							showRows;
	/**
	 * Rows built from received pictures. Its size is the offset between a showRows index and a
	 * showSections index.
	 */
	private List<PictureGroup> 							sectionRows;
	/**
	 * Pictures of the current album as built by buildAlbumPictures, reused when received rows are
	 * regenerated in handleReceiveFileList.
	 */
	private List<PictureItem> 							albumPictures;
	/**
	 * MediaStore results; stays null until loadMediaPictures fills it, and initAlbumList uses that
	 * null to decide whether to load in the background.
	 */
	private List<TransferMediaInfo> mediaItems = null;

	/**
	 * Albums in display order; the movePictureAlbumToTop, addPictureAlbum and checkPictureAlbum
	 * paths all put the album at the picture save path at index 0.
	 */
	private List<AlbumItem> 							albumList = null;
	AlbumItem                   						currentAlbum = null;
	/**
	 * Set to the same album as currentAlbum on each selection; the receive handlers check both
	 * when deciding whether the received rows are on screen.
	 */
	AlbumItem 											lastAlbum = null;
	/**
	 * The album whose path is the picture save path; handleReceiveFileList bumps its counts
	 * directly while the album list is open.
	 */
	private AlbumItem 									allAlbumItem = null;
	private PictureListAdapter     						pictureAdapter;
	private AlbumListAdapter     						albumAdapter;

	/**
	 * True when every unsent picture of the current album is ticked; generateFour copies it into
	 * the first album row's header.
	 */
	private boolean 									allSelected = false;
	private Handler 									uiHandler;
	/**
	 * Number of pictures received while another album was showing, shown as a badge; cleared when
	 * the save-path album is selected or newly created.
	 */
	private int 										receiveCount;
	/**
	 * FileInfo entries of failed receives, kept without duplicate fileId, so that tapping an
	 * errored cell can hand the same FileInfo back to resendFiles.
	 */
	private List<FileInfo> 								failedPictures;

	/**
	 * Records whether mobile data was on before this screen turned it off, or the value passed in
	 * by the caller.
	 */
	boolean 											proxyNeedsRecover = false;

	/**
	 * Preview dialog; a new one is built only when none is currently showing, so rapid taps open a
	 * single dialog.
	 */
	private PicturePreviewDialog 				    	loadingDialog;
	TransferMain 				    					transferMain;
	ConnectManager 				    					connectManager;
	FileTransfer 				    					transferTask;

	private Animation									enterAnim;
	private Animation									exitAnim;
	private Animation									viewEnterAnim;
	private Animation									viewExitAnim;

	private final View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	/**
	 * Receives album list taps; the handler object gets this activity so it can call back into it.
	 */
	private final AlbumClickListener 					itemSelectionListener = new AlbumClickHandler(this);

	private int 										count = 0;

	@Override
	protected void initParam() {
		initArg();
	}

	/**
	 * Only an entry from the camera screen may switch off mobile data; an entry from the transfer
	 * main screen only logs.
	 */
	private void initArg() {
		Logger.i( "TransferPictureListActivity", "initArg() start" );

		if (isFromCamera()) {
			closeGprsIfNeeded();
			Logger.d( "TransferPictureListActivity", "Come From CameraActivity" );
		} else if (isFromTransferMain()) {
			Logger.d( "TransferPictureListActivity", "Come From TransferMainActivity" );
		}

		Logger.i( "TransferPictureListActivity", "initArg() end" );
	}

	/**
	 * Reads the USE_AP and NEET_TO_RECOVER_GPRS extras. A true recover flag is taken over as is
	 * and mobile data is left alone. Otherwise, with USE_AP set and ProxyConfig reporting a proxy
	 * is needed, mobile data is switched off when it is on. A missing intent leaves everything
	 * unchanged.
	 */
	private void closeGprsIfNeeded() {
		Intent localIntent = getIntent();
		if (localIntent != null) {
			boolean useAp = localIntent.getBooleanExtra("USE_AP", false);
			Logger.i( "TransferPictureListActivity", "useAP: " + useAp );
			boolean needRecoverGprs = localIntent.getBooleanExtra("NEET_TO_RECOVER_GPRS", false);
			if (needRecoverGprs) {
				proxyNeedsRecover = needRecoverGprs;
			} else if (useAp) {
				ProxyConfig.init();
				if (ProxyConfig.needProxy) {
					// Captured before switching off, so the field reflects the state prior to this
					// screen's change.
					proxyNeedsRecover = MobileDataUtil.isMobileDataEnabled(this);
					Logger.e("TransferPictureListActivity", proxyNeedsRecover + "");
					if (proxyNeedsRecover) {
						// A failure to change mobile data is printed and ignored;
						// proxyNeedsRecover still says data was on.
						try {
							Logger.i( "TransferPictureListActivity", "need to close gprs" );
							MobileDataUtil.setMobileDataEnabled(this, false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					Logger.i( "TransferPictureListActivity","不需要使用代理" );
				}
			}
		}
	}

	/**
	 * Step order matters: the topbar must exist before refreshTopWording writes its title,
	 * selectedPictures must exist before any send-button refresh, and uiHandler must be created
	 * before initAlbumList posts messages to it.
	 */
	@Override
	protected void initUI() {
		Logger.i( "TransferPictureListActivity", "initUI start" );

		setContentView( R.layout.layout_transfer_picture_list );
		selectedPictures = new ArrayList<>();
		initTopbar();

		noPhotoView = (TextView) findViewById(R.id.system_album_no_photo);
		noPhotoView.setVisibility(View.GONE);
		pictureListView = (ListView) findViewById(R.id.media_new_list_view);
		pictureListView.setAlwaysDrawnWithCacheEnabled(true);
		pictureListView.setCacheColorHint(getResources().getColor(R.color.transparent));

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		refreshTopWording(true);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		itemWidth = screenWidth / 4;

		// Stays up until handleGetAlbumInfo or handleRefreshPictureList dismisses it once rows are
		// built.
		showWaitingDialog(getString(R.string.transfer_loading));
		transferMain = TransferMainImpl.getInstance();

        connectManager = ConnectManagerImpl.getInstance();
        // Both singletons are pointed at the session's current ConnectInfo before listeners are
        // attached and the transfer starts.
        connectManager.init(this, TransferSession.getInstance().getConnectInfo());
		connectManager.setConnectListener(connectListener);
		transferTask = FileTransferImpl.getInstance();
		transferTask.init(TransferSession.getInstance().getConnectInfo());
		transferTask.setTransferListener(transferListener);
		transferTask.start();

		receiveCountLayout = (RelativeLayout)findViewById(R.id.transfer_receive_count_layout);
		receiveCountLayout.setVisibility(View.GONE);
		receiveCountView = (TextView)findViewById(R.id.transfer_list_receive_count);

		topImageView = (ImageView) findViewById(R.id.group_top_image);
		topImageView.setOnClickListener(new TopImageClickListener(this));
		// INVISIBLE rather than GONE keeps the view's layout space while it is hidden.
		topImageView.setVisibility(View.INVISIBLE);

		albumListView = (ListView) findViewById(R.id.album_list_view);
		albumListView.setCacheColorHint(getResources().getColor(R.color.transparent));
		albumListView.setAlwaysDrawnWithCacheEnabled(true);
        albumListView.setVisibility(View.INVISIBLE);

		enterAnim = AnimationUtils.loadAnimation(this, R.anim.activity_enter_bottom2up_anim);
		exitAnim = AnimationUtils.loadAnimation(this, R.anim.activity_exit_up2bottom);
		viewEnterAnim = AnimationUtils.loadAnimation(this, R.anim.view_enter_anim);
		viewExitAnim = AnimationUtils.loadAnimation(this, R.anim.view_exit_anim);

		cameraLayout = (LinearLayout) findViewById(R.id.transfer_camera_llayout);
		cameraLayout.setOnClickListener(new CameraClickListener(this));

		selectAlbumNameView = (TextView) findViewById(R.id.select_album_name_tv);
		sendButton = (TextView) findViewById(R.id.send_tv);
		sendButton.setOnClickListener(new SendClickListener(this));
		// Stays disabled until refreshSendButton sees at least one ticked picture.
		sendButton.setEnabled(false);

		uiHandler = new PictureListHandler(this);

		// Runs last because it may post to uiHandler straight away when media are already loaded.
		initAlbumList();

		Logger.i( "TransferPictureListActivity", "initUI end" );
	}

	@Override
	protected void onNewIntent(Intent paramIntent) {
		super.onNewIntent(paramIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initData() {
	 
	}

	/**
	 * Dialogs built with this class as their key are dismissed, and the picture adapter is
	 * invalidated and dropped along with the album references.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.d("meminfo:", "onDestroy()");

		allAlbumItem = null;

		DialogUtil.dismissDialogs(TransferPictureListActivity.class);

		if (pictureAdapter != null) {
			pictureAdapter.notifyDataSetInvalidated();
			pictureAdapter = null;
		}
		waitingDialog = null;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Posts message code 6 after two seconds; refreshTopWording calls this after a send batch
	 * finishes.
	 */
	public void resetTitleDelayed(){
		uiHandler.sendEmptyMessageDelayed(6, 2000L);
	}

	private final void initTopbar() {
        topbar = (AndroidLTopbar) findViewById(R.id.layout_picture_list_topbar);
        topbar.setTitleText(R.string.transfer_pic_title);
        topbar.setLeftImageView(true, backClickListener);
	}

	/**
	 * Does nothing until albumAdapter exists. With the album list open, only the save-path album's
	 * newCount is updated. With it closed, the badge layout is also shown with receiveCount as
	 * text. In both branches the first album whose path equals the save path gets the count.
	 */
	private void refreshReceiveCount(){
		if(albumListView != null && albumListView.getVisibility() == View.VISIBLE && albumAdapter != null){
			if(albumList != null && albumList.size()>0){
				for (AlbumItem albumItem : albumList) {
					if(albumItem != null){
						if (albumItem.albumPath.equals(ImagePathUtil.getPictureSavePath())) {
							albumItem.newCount = receiveCount;
							break;
						}
					}
				}
				albumAdapter.notifyDataSetChanged();
			}
		} else if(albumListView != null && albumListView.getVisibility() != View.VISIBLE && albumAdapter != null){
			if(receiveCountLayout.getVisibility() != View.VISIBLE){
				receiveCountLayout.setVisibility(View.VISIBLE);
			}
			receiveCountView.setText(receiveCount+"");

			if(albumList != null && albumList.size()>0){
				for (AlbumItem albumItem : albumList) {
					if(albumItem != null){
						if (albumItem.albumPath.equals(ImagePathUtil.getPictureSavePath())) {
							albumItem.newCount = receiveCount;
							break;
						}
					}
				}
				albumAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Compares the extra to a fixed marker value; a missing or empty extra gives false.
	 * getIntent() is assumed non-null here.
	 */
	final boolean isFromTransferMain() {
		Intent localIntent = getIntent();
		String src = localIntent.getStringExtra("key_src_transfer_main_activity");
		return TextUtils.isEmpty(src) ? false : ((src.equals("value_src_transfer_main_activity")));
	}

	final boolean isFromCamera() {
		Intent localIntent = getIntent();
		String string = localIntent.getStringExtra("key_src_camera");
		return TextUtils.isEmpty(string) ? false : ((string.equals("value_src_camera")));
	}

	/**
	 * Every back press is consumed. An open album list is closed; otherwise, when the screen was
	 * entered from the transfer main or camera screen, a confirm dialog about closing the
	 * connection is shown. A back press matching neither case does nothing. Other keys go to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int i, KeyEvent keyevent) { // 按键监听
		boolean flag;

		if(i == KeyEvent.KEYCODE_BACK){
			if(albumListView.getVisibility() == View.VISIBLE){
				Logger.d("TransferPictureListActivity", "onKeyDown() + mAlbumListView.getVisibility() == View.VISIBLE");
				hideTopImage();
				hideAlbumList();
			}else if(isFromTransferMain() || isFromCamera()){
				final DialogBuilder alertdialogbuiler = new DialogBuilder(this, TransferPictureListActivity.class);
				alertdialogbuiler.setTitle( R.string.str_warmtip_title ).setMessage( R.string.transfer_picture_close_connnect_msg ).setPositiveButton( R.string.transfer_picture_close_connnect_yes, new CloseConnectConfirmListener(this) ).setNegativeButton( R.string.str_CANCEL,new CloseConnectCancelListener(this)   );
				alertdialogbuiler.create(2).show();
			}

			flag = true;
		}else{
			flag = super.onKeyDown(i, keyevent);
		}

		return flag;
	}

	/**
	 * Builds one FileInfo per picture: fileId holds the full local path and fileName the short
	 * name from ImagePathUtil. handleSendFile later matches SEND_FILE events back to
	 * PictureItem.fileName through that fileId. An empty selection still sends an empty task.
	 */
	protected void sendPictures(List selections) {
		TransferTask transferTasks = new TransferTask();
		transferTasks.fileList = new ArrayList();;
		for (PictureItem item : (List<PictureItem>) selections) {
			FileInfo task = new FileInfo();
			task.fileName = ImagePathUtil.getFileName(item.fileName);
			task.fileId = item.fileName;
			task.fileSize = item.fileSize;
			transferTasks.fileList.add(task);
		}
		transferTasks.receiver = TransferSession.getInstance().getReceiver();

		transferTask.sendTask(transferTasks);

		Logger.d("TransferPictureListActivity", "TransferTask.size() = " + transferTasks.fileList.size());
	}

	/**
	 * Creates an empty album at the save path, inserts it at index 0 and remembers it as
	 * allAlbumItem; the list is created if it is still null.
	 */
	private void addPictureAlbum(){
		AlbumItem album = new AlbumItem();
		album.newCount = 0;
		album.albumName = null;
		album.pictureCount = 0;
		album.totalSize = 0;
		album.albumPath = ImagePathUtil.getPictureSavePath();
		album.albumName = getString(R.string.picture_album);
		if(albumList == null){
			albumList = new ArrayList<>();
		}
		albumList.add(0, album);
		allAlbumItem = album;
	}

	/**
	 * When loading found no albums, a placeholder save-path album is added and the no-photo text
	 * shown. Because of that, albumList has at least one element when index 0 is read. The first
	 * album becomes current, and its pictures are merged with sendPicList so sent items keep their
	 * state. Received pictures are only prepended when that album is the save-path album. Both
	 * adapters are created fresh here.
	 */
	private void handleGetAlbumInfo(Message message) {
		Logger.i("TransferPictureListActivity", "handleGetAlbumInfo() msg = " + message);
		if (albumList == null || albumList.size() <= 0) {
			Logger.d("TransferPictureListActivity", "mAlbumList is Empty !!!");
			addPictureAlbum();
            dismissWaitingDialog();
			noPhotoView.setVisibility(View.VISIBLE);
		}
		currentAlbum = albumList.get(0);
		if(currentAlbum == null){
			dismissWaitingDialog();
			return;
		}
		lastAlbum = currentAlbum;
		selectAlbumNameView.setText(currentAlbum.albumName);
		// The current album's paths are matched against sendPicList so that an already-sent
		// picture reappears as the same PictureItem with its send flags.
		albumPictures = buildAlbumPictures(currentAlbum.getPicturePaths(), sendPicList);

		if (currentAlbum.albumPath.equals(ImagePathUtil.getPictureSavePath())) {
			generateFour(receivePicList, albumPictures);
		} else {
			generateFour(null, albumPictures);
		}
		Logger.i("TransferPictureListActivity", "generateFour head end");

		pictureAdapter = new PictureListAdapter(TransferPictureListActivity.this.getApplicationContext(), this, showRows, itemWidth);
		pictureListView.setAdapter(pictureAdapter);
		pictureListView.setDivider(null);
		pictureAdapter.notifyDataSetInvalidated();

		albumAdapter = new AlbumListAdapter(this, itemSelectionListener, albumList);
		albumListView.setAdapter(albumAdapter);
		albumListView.setDivider(null);
		albumAdapter.notifyDataSetInvalidated();

        dismissWaitingDialog();
	}

	/**
	 * Only repaints the album list; albumAdapter must already have been created by
	 * handleGetAlbumInfo.
	 */
	private void handleReloadAlbumInfo(Message message){
        Logger.d("TransferPictureListActivity", "handleReloadAlbumInfo msg = " + message);
        albumAdapter.notifyDataSetChanged();
	}

	/**
	 * Picking the save-path album clears the received badge count first. The chosen album is then
	 * posted as message code 1 with the album in obj, the shape handleRefreshPictureList reads.
	 * The list and the top image animate out either way.
	 */
	private void selectAlbum(int position) {
		if(albumList.get(position).albumPath.equals(ImagePathUtil.getPictureSavePath())){
			receiveCount = 0;
			albumList.get(position).newCount = 0;
			albumAdapter.notifyDataSetChanged();
		}
		currentAlbum = albumList.get(position);
		if(currentAlbum != null){
			lastAlbum = currentAlbum;
			selectAlbumNameView.setText(currentAlbum.albumName);
			Message message = uiHandler.obtainMessage();
			message.obj = currentAlbum;
			message.what = 1;
			uiHandler.sendMessage(message);
		}
		hideTopImage();
		hideAlbumList();
	}

	/**
	 * The enter animation restarts on every call, even if the list is already visible.
	 */
	final void showAlbumList() {
		if (albumListView != null) {
			albumListView.startAnimation(enterAnim);
			if(albumListView.getVisibility() != View.VISIBLE){
				albumListView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Visibility is not changed here. A new AlbumListExitAnimListener is attached to the shared
	 * exit animation on each call, replacing the previous one.
	 */
	final void hideAlbumList() {
		if (albumListView != null) {
			exitAnim.setAnimationListener(new AlbumListExitAnimListener(this));
			albumListView.startAnimation(exitAnim);
		}
	}

	final void showTopImage() {
		if (topImageView != null) {
			topImageView.startAnimation(viewEnterAnim);
			if(topImageView.getVisibility() != View.VISIBLE){
				topImageView.setVisibility(View.VISIBLE);
			}
		}
	}

	final void hideTopImage() {
		if (topImageView != null) {
			viewExitAnim.setAnimationListener(new TopImageExitAnimListener(this));
			topImageView.startAnimation(viewExitAnim);
		}
	}

	// 每四张图片组成一行，先排最近接收的图片，再排相册图片
	private void generateFour(List localPictures, List networkPictures) {
		List<PictureItem> localPictureList = localPictures;
		List<PictureItem> networkPictureList = networkPictures;
		showRows = new ArrayList<>();
		showSections = new ArrayList<>();
		sectionRows = new ArrayList<>();

		PictureGroup pictureGroup = null;
		// Starts at -1 so the first increment at a row start yields row 0.
		int groupPosition = -1;
		int itemPosition = 0;
		boolean isFirst = true;
		boolean hasLocalPic = false;
		if (localPictureList != null && localPictureList.size() > 0) {
			hasLocalPic = true;
		    for (PictureItem picture : localPictureList) {
                // Wraps the slot counter so every fifth picture starts a new row.
                itemPosition %= 4;
                if (itemPosition == 0) {
                    groupPosition += 1;
                    
                    pictureGroup = new PictureGroup();
                    showRows.add(pictureGroup);
                    sectionRows.add(pictureGroup);
                    // Only the first received row gets the recent title and isRecent flag; the
                    // adapter shows a header only on rows with a title.
                    if(isFirst == true){
                    	pictureGroup.title = getString(R.string.picture_list_recent_receive);
                    	pictureGroup.isRecent = true;
                    	isFirst = false;
                	}
                    pictureGroup.first =  picture;
                    // Positions are written onto the shared PictureItem objects, so an item reused
                    // from sendPicList or receivePicList carries its latest grid place.
                    pictureGroup.first.groupPosition = groupPosition;
                    pictureGroup.first.childPosition = itemPosition;
                } else if(itemPosition == 1){
                	pictureGroup.second =  picture;
                	pictureGroup.second.groupPosition = groupPosition;
                	pictureGroup.second.childPosition = itemPosition;
                } else if(itemPosition == 2){
                	pictureGroup.third =  picture;
                	pictureGroup.third.groupPosition = groupPosition;
                	pictureGroup.third.childPosition = itemPosition;
                } else if(itemPosition == 3){
                	pictureGroup.fourth =  picture;
                	pictureGroup.fourth.groupPosition = groupPosition;
                	pictureGroup.fourth.childPosition = itemPosition;
                }
                itemPosition++;
            }
		}

		// Resetting both counters makes the album part start on a fresh row even when the last
		// received row was only partly filled.
		isFirst = true;
		itemPosition = 0;
		if (networkPictureList != null && networkPictureList.size() > 0) {
		    for (PictureItem picture : networkPictureList) {
                itemPosition %= 4;
                if (itemPosition == 0) {
                    ++groupPosition;
                    
                    pictureGroup = new PictureGroup();
                    showRows.add(pictureGroup);
                    showSections.add(pictureGroup);
                    if (isFirst == true) {
                    	// The album's own name is the header only when no received rows precede
                    	// it; otherwise a fixed local-pictures title is used.
                    	if(hasLocalPic == false && currentAlbum != null){
                    		pictureGroup.title =currentAlbum.albumName;
                    	}else{
                    		pictureGroup.title = getString(R.string.picture_list_local_pic_dir);
                    	}
                    	pictureGroup.isRecent = false;
                    	// Copies the flag buildAlbumPictures computed, so the header tick matches
                    	// the per-item ticks.
                    	pictureGroup.isAllSelected = allSelected;
                    	isFirst = false;
					}
                    pictureGroup.first =  picture;
                    pictureGroup.first.groupPosition = groupPosition;
                    pictureGroup.first.childPosition = itemPosition;
                } else if(itemPosition == 1){
                	pictureGroup.second =  picture;
                	pictureGroup.second.groupPosition = groupPosition;
                	pictureGroup.second.childPosition = itemPosition;
                } else if(itemPosition == 2){
                	pictureGroup.third =  picture;
                	pictureGroup.third.groupPosition = groupPosition;
                	pictureGroup.third.childPosition = itemPosition;
                } else if(itemPosition == 3){
                	pictureGroup.fourth =  picture;
                	pictureGroup.fourth.groupPosition = groupPosition;
                	pictureGroup.fourth.childPosition = itemPosition;
                }
                itemPosition++;
            }
		}
	}

	// 显示短时提示
	private void showToast(String info) {
		Toast.makeText(TransferPictureListActivity.this, info, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Starts the activity class returned by ActivityUtil with the given intent flags; this screen
	 * is not finished here.
	 */
	final void backToMain() {
		Intent localIntent = new Intent();
		localIntent.setClass(this, ActivityUtil.getMainActivityClass());
		localIntent.setFlags(67108864);
		startActivity(localIntent);
	}

	/**
	 * Cancel and pause flags are cleared before queueing, as in initAlbumList, and
	 * StopTransferTask receives the quitApp choice.
	 */
	private void stopTransfer(boolean quitApp) {
		Logger.d("TransferPictureListActivity", "stopTransfer():" + quitApp);

		BackgroundTaskManager.getInstance().setCancel(false);
		BackgroundTaskManager.getInstance().setPause(false);
		BackgroundTaskManager.getInstance().addTask(new StopTransferTask(this, quitApp) );
	}

	/**
	 * For each path, reuses the PictureItem of the same fileName from networkPictures (here
	 * sendPicList) so send state survives. Otherwise it creates a fresh item whose fileMd5 is the
	 * path and which is ticked if selectedPictures holds that name. allSelected is then true only
	 * if every built item is ticked; an empty album gives true. With null paths, an empty list is
	 * returned and allSelected is left unchanged.
	 */
	private List buildAlbumPictures(List localPictures, List networkPictures) {
		List albumPictures = new ArrayList();
		if (localPictures != null) {
			for (String localPicturePath : (List<String>) localPictures) {
				boolean isExist = false;
				if (networkPictures != null) {
					for (PictureItem networkPicture : (List<PictureItem>) networkPictures) {
						if (networkPicture.fileName.equals(localPicturePath)) {
							albumPictures.add(networkPicture);
							isExist = true;
							break;
						}
					}
				}
				if (isExist == false) {
					File file = new File(localPicturePath);
					PictureItem picture = new PictureItem();
					picture.fileMd5 = localPicturePath;
					// File.length() gives 0 for a missing file, so such a picture is kept with
					// size 0.
					picture.fileSize = file.length();
					picture.fileName = localPicturePath;
					picture.isSelected = false;
					picture.hasThumb = true;
					Logger.d("TransferPictureListActivity", "singleItem.fileName = " + picture.fileName);
					if(selectedPictures != null && selectedPictures.size() > 0){
						for (PictureItem selectedPicture : selectedPictures) {
							if(selectedPicture.fileName.equals(picture.fileName)){
								picture.isSelected = true;
								break;
							}   
						}
					}
					albumPictures.add(picture);
				}
			}
			// A reused sent item counts by its own isSelected, which onPreviewSend sets to false,
			// so any sent picture in the album makes this false.
			boolean tempAllSelected = true;
			if(albumPictures != null && albumPictures.size()>0){
				for (PictureItem picture : (List<PictureItem>) albumPictures) {
					if(!picture.isSelected){
						tempAllSelected = false;
						break;
					}
				}
			}
			allSelected = tempAllSelected;
		}
		return albumPictures;
	}

	/**
	 * groupPosition indexes showRows. Tapping a failed received picture resends the FileInfo whose
	 * fileId equals its fileMd5 and resets the cell to receiving at 0 progress. Any other tap
	 * marks the item clicked and opens the preview. Received or receiving pictures preview from
	 * sectionRows without a selection list; album pictures preview from showSections with
	 * selectedPictures.
	 */
	@Override
	public void onItemClick(int groupPosition,int itemPosition, View paramView, Object paramObject) {
	    PictureGroup group = showRows.get(groupPosition);
	    if (group != null) {
	        PictureItem picture = group.getItem(itemPosition);
	        if (picture != null) {
	            if (picture.isError) {
	                for (FileInfo item : (List<FileInfo>) failedPictures) {
	                    if (picture.fileMd5.equals(item.fileId)) {
	                        List transferTasks = new ArrayList();
	                        transferTasks.add(item);
	                        transferTask.resendFiles(transferTasks);
	                        picture.isError = false;
	                        picture.isReceiving = true;
	                        picture.progress = 0;
	                        refreshItemView(pictureListView, picture, groupPosition, itemPosition);
	                        // Stops at the first match, so one tap resends a single file.
	                        break;
	                    }
	                }
	            } else {
	            	Logger.d("TransferPictureListActivity",
	            			"--------------------------------------------------------------");
	            	Logger.d("TransferPictureListActivity", "fileMD5 = " + picture.fileMd5);
	            	Logger.d("TransferPictureListActivity", "fileName = " + picture.fileName);
	            	Logger.d("TransferPictureListActivity", "fileThumbName = " + picture.fileThumbName);
	            	Logger.d("TransferPictureListActivity", "isError = " + picture.isError);
	            	Logger.d("TransferPictureListActivity", "isFirstClick = " + picture.isFirstClick);
	            	Logger.d("TransferPictureListActivity", "isReceived = " + picture.isReceived);
	            	Logger.d("TransferPictureListActivity", "isReceiving = " + picture.isReceiving);
	            	Logger.d("TransferPictureListActivity", "isSended = " + picture.isSended);
	            	Logger.d("TransferPictureListActivity", "isSending = " + picture.isSending);
	            	Logger.d("TransferPictureListActivity",
	            			"--------------------------------------------------------------");
	            	picture.isFirstClick = true;
	            	refreshItemView(pictureListView, picture, groupPosition, itemPosition);
	                if (picture.isReceived || picture.isReceiving) {
		                if (this != null && !isFinishing()) {
		                    if (loadingDialog == null || (loadingDialog != null && !loadingDialog.isShowing())) {
		                        loadingDialog = new PicturePreviewDialog(this, screenWidth,
		                                screenHeight, false);
		                        loadingDialog.setData(sectionRows, null,
                                        picture.groupPosition, picture.childPosition);
		                        loadingDialog.setPreviewListener(this);
		                        loadingDialog.show();
		                    }
		                }
	                } else {
	                    // Converts a showRows index to a showSections index by subtracting the
	                    // received rows: with 2 received rows, an album picture in row 3 opens the
	                    // preview at section row 1.
	                    int position = picture.groupPosition;
	                    if(sectionRows !=null && sectionRows.size() != 0){
	                    	position = position - sectionRows.size();
	                    }
	                    if (this != null && !isFinishing()) {
	                        if (loadingDialog == null || (loadingDialog != null && !loadingDialog.isShowing())) {
	                            loadingDialog = new PicturePreviewDialog(this, screenWidth,
	                                    screenHeight, true);
	                            loadingDialog.setData(showSections, selectedPictures,
	                                    position, picture.childPosition);
	                            loadingDialog.setPreviewListener(this);
	                            loadingDialog.show();
	                        }
	                    }
	                }
	            }
	        }
	    }
	}

	/**
	 * An itemPosition of -1 stands for the header's select-all button and goes to selectSection.
	 * Otherwise the tapped picture's tick is toggled. Unticking clears allSelected and drops
	 * entries of the same fileName from both selectedPictures and sendPicList. Ticking adds the
	 * picture once and recomputes allSelected. Only when the header state may change is the whole
	 * adapter refreshed; otherwise just the one cell is.
	 */
	@Override
	public void onClickButton(int groupPosition,int itemPosition, View paramView, Object paramObject) {
		if(itemPosition == -1){
			PictureGroup group = showRows.get(groupPosition);
			selectSection(group);
		}else{
			PictureGroup group = showRows.get(groupPosition);
			if (group != null) {
				PictureItem picture = group.getItem(itemPosition);
				if (picture != null) {
	                boolean needRefreshAll = true;
					if (picture.isSelected) {
						picture.isSelected = false;
						// If everything was ticked, unticking one changes the header, so the full
						// list must repaint; otherwise a cell refresh is enough.
						if(allSelected){
							allSelected = false;
						}else{
                            needRefreshAll = false;
						}
						PictureItem willRemove = null;
						for (PictureItem const_picture : (List<PictureItem>) selectedPictures) {
							if(const_picture.fileName.equals(picture.fileName)){
								willRemove = const_picture;
								break;
							}
						}
						if(willRemove != null){
							selectedPictures.remove(willRemove);
						}
						PictureItem listRemove = null;
						if(sendPicList != null && sendPicList.size() > 0){
							for (PictureItem const_picture : (List<PictureItem>) sendPicList) {
								if (const_picture.fileName.equals(picture.fileName)) {
									listRemove = const_picture;
									break;
								}
							}
						}
						if(listRemove != null){
							sendPicList.remove(listRemove);
						}
	                    refreshSendButton();
	                    if (!needRefreshAll) {
	                        refreshItemSelect(pictureListView, picture,
	                                groupPosition, itemPosition);
	                    } else {
	                        showSections.get(0).isAllSelected = allSelected;
	                        if(pictureAdapter != null){
	                            pictureAdapter.notifyDataSetChanged();
	                        }
	                    }
					} else{
						picture.isSelected = true;
						boolean isSelect = false;
						for (PictureItem const_picture : (List<PictureItem>) selectedPictures) {
							if(const_picture.fileName.equals(picture.fileName)){
								isSelect = true;
								break;
							}
						}
						if(isSelect == false){
							selectedPictures.add(picture);
						}
						// Rechecks all album rows, skipping sent or sending items; the first
						// unticked eligible item ends the scan, since each break leaves the group
						// loop.
						allSelected = true;
		                for (PictureGroup const_group : (List<PictureGroup>) showSections) {
		                    if (const_group.first != null && !const_group.first.isSended
		                            && !const_group.first.isSending) {
		                        if (!const_group.first.isSelected) {
		                            allSelected = false;
		                            break;
		                        }
		                    }
		                    if (const_group.second != null && !const_group.second.isSended
		                            && !const_group.second.isSending) {
		                        if (!const_group.second.isSelected) {
		                            allSelected = false;
		                            break;
		                        }
		                    }
		                    if (const_group.third != null && !const_group.third.isSended
		                            && !const_group.third.isSending) {
	                            if (!const_group.third.isSelected) {
	                                allSelected = false;
	                                break;
	                            }
		                    }
		                    if (const_group.fourth != null && !const_group.fourth.isSended
		                            && !const_group.fourth.isSending) {
		                        if (!const_group.fourth.isSelected) {
		                            allSelected = false;
		                            break;
		                        }
		                    }
	                    }
	                    refreshSendButton();
	                    if (!allSelected) {
	                        refreshItemSelect(pictureListView, picture,
	                                groupPosition, itemPosition);
	                    } else {
	                        // Every album picture is now ticked, so the header flag is set and the
	                        // whole list is repainted to show it.
	                        showSections.get(0).isAllSelected = allSelected;
	                        if(pictureAdapter != null){
	                            pictureAdapter.notifyDataSetChanged();
	                        }
	                    }
					}

					Logger.d("TransferPictureListActivity",
							"onClickButton() mPictureSelectedList.size = " + selectedPictures.size());
				}
			}
		}

	}

	/**
	 * Expects an AlbumItem in message.obj, as selectAlbum posts. Rebuilds the album's pictures and
	 * rows the same way as handleGetAlbumInfo, then sets the first album row's isAllSended. A
	 * fresh adapter replaces the old one.
	 */
	private void handleRefreshPictureList(Message message) {
		currentAlbum = (AlbumItem) message.obj;
		albumPictures = buildAlbumPictures( currentAlbum.getPicturePaths(),sendPicList);
		Logger.i("TransferPictureListActivity", "generateFour head start");

		if (currentAlbum.albumPath.equals(ImagePathUtil.getPictureSavePath())) {
			generateFour(receivePicList, albumPictures);
		} else {
			generateFour(null, albumPictures);
		}
		Logger.i("TransferPictureListActivity", "generateFour head end");

		int sectionItemCount = 0;
		int totalSendNum = 0;
		if(showSections != null && showSections.size()>0){
			for (PictureGroup group : (List<PictureGroup>) showSections) {
				for (int i = 0; i < 4; i++) {
					PictureItem picture = group.getItem(i);
					if(picture != null){
						sectionItemCount++;
						if(picture.isSended || picture.isSending){
							totalSendNum++;
						}
					}
				}
			}
		}
		// Counts only album rows. For example, 6 pictures of which 6 are sent or sending sets
		// isAllSended. With no album rows both counts are 0, but there is no row to flag.
		if(totalSendNum == sectionItemCount){
			if(showSections != null && showSections.size()> 0 && showSections.get(0) != null){
				showSections.get(0).isAllSended = true;
			}
		} else{
			if(showSections != null && showSections.size()> 0 && showSections.get(0) != null){
				showSections.get(0).isAllSended = false;
			}
		}

		pictureAdapter = new PictureListAdapter(TransferPictureListActivity.this.getApplicationContext(), this, showRows, itemWidth);
		pictureListView.setAdapter(pictureAdapter);
		pictureListView.setDivider(null);
		pictureAdapter.notifyDataSetChanged();

        dismissWaitingDialog();
	}

	/**
	 * Shows the count in the label, for example the send text followed by (3) for three ticked
	 * pictures, and disables the button at zero.
	 */
	public void refreshSendButton() {
        if (selectedPictures.size() > 0) {
			sendButton.setEnabled(true);
			sendButton.setText(getString(R.string.picture_list_send_text) + "("
					+ selectedPictures.size() + ")");
		} else {
			sendButton.setEnabled(false);
			sendButton.setText(R.string.picture_list_send_text);
		}
    }

    /**
     * Turns a row index into a child index of the visible list: with row 5 first on screen, row 7
     * is child 2. Rows above the screen are skipped by the negative check; rows below it give a
     * null child and are skipped too. Each row view's tag must be a PictureViewHolder.
     */
    public void refreshItemView(AbsListView listView,
                                PictureItem item, int groupPosition, int childPosition) {
        int visiblePosition = listView.getFirstVisiblePosition();
        if (groupPosition - visiblePosition >= 0) {
            View view = listView.getChildAt(groupPosition - visiblePosition);
            if (view != null) {
                PictureViewHolder viewHolder = (PictureViewHolder) view.getTag();
                viewHolder.refreshItem(childPosition, item, itemWidth);
            }
        }
    }

    /**
     * Same visible-row lookup as refreshItemView, but only the tick mark and whether the cell can
     * be ticked are redrawn.
     */
    public void refreshItemSelect(AbsListView listView,
                                  PictureItem item, int groupPosition, int childPosition) {
        int visiblePosition = listView.getFirstVisiblePosition();
        if (groupPosition - visiblePosition >= 0) {
            View view = listView.getChildAt(groupPosition - visiblePosition);
            if (view != null) {
                PictureViewHolder viewHolder = (PictureViewHolder) view.getTag();
                viewHolder.refreshSelect(childPosition, item.isSelected, item.isSelectable());
            }
        }
    }

    /**
     * Same visible-row lookup; the holder reloads the cell's thumbnail and needs this activity as
     * its context.
     */
    private void refreshItemThumb(AbsListView listView,
                                  PictureItem item, int groupPosition, int childPosition) {
        int visiblePosition = listView.getFirstVisiblePosition();
        if (groupPosition - visiblePosition >= 0) {
            View view = listView.getChildAt(groupPosition - visiblePosition);
            if (view != null) {
                PictureViewHolder viewHolder = (PictureViewHolder) view.getTag();
                viewHolder.refreshThumb(this, item, groupPosition, childPosition, itemWidth);
            }
        }
    }
    
	/**
	 * Dispatches transfer events by type; a null event and any unlisted type are ignored.
	 */
	@Override
	protected void onReceive(TransferEvent message) {
		if (message != null) {
			switch (message.type) {
			case SEND_FILE:
				handleSendFile(message);
				break;
			case RECEIVE_FILE_LIST:
				Logger.i("TransferPictureListActivity","onReceive() RECEIVE_FILE_LIST ");
				handleReceiveFileList(message);
				break;
			case RECEIVE_FILE_PROCESS:
				handleReceiveFileProcess(message);
				break;
			case RECEIVE_FILE:
				Logger.i("TransferPictureListActivity","onReceive() RECEIVE_FILE ");
				handleReceiveFile(message);
				break;
			case RECEIVE_THUMB:
				Logger.i("TransferPictureListActivity","onReceive() RECEIVE_THUMB ");
				handleReceiveThumb(message);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * checkPictureAlbum runs first so the save-path album exists before counts or repaints touch
	 * it. Only the first FileInfo of the event is used, matched by fileId against each received
	 * picture's fileMd5. On success the item becomes received, takes its final path and is passed
	 * to the media scanner. On failure the FileInfo is kept for resending and the item is marked
	 * errored.
	 */
	private void handleReceiveFile(TransferEvent message) {
		checkPictureAlbum();
		Logger.d("TransferPictureListActivity", "handleReceiveFile()...");
		if(message.result == TransferResultCode.SUCC){
			if (receivePicList != null && receivePicList.size() > 0 && message.fileList != null) {
				FileInfo item = (FileInfo) message.fileList.get(0);
				if (item != null) {
					for (int i = 0; i < receivePicList.size(); i++) {
						PictureItem picture = (PictureItem) receivePicList.get(i);
						if (picture.fileMd5 != null
								&& picture.fileMd5.equals(item.fileId)) {
							picture.isReceiving = false;
							picture.isReceived = true;
							picture.isFirstClick = false;
							picture.progress = message.progress;
							// The final path replaces the announced one, so later taps and
							// previews open the saved file.
							picture.fileName = item.dirPath + File.separator
									+ item.fileName;
							try{
								// A media-scan failure is only logged and does not stop the status
								// update.
								scanMediaFile(picture.fileName);
							}catch(Exception e){
								Logger.e("TransferPictureListActivity", e.getMessage());
							}
							// Cells are repainted only while the save-path album's rows are in the
							// grid; otherwise the item's state is updated silently.
							if ((currentAlbum != null && currentAlbum.albumPath.equals(ImagePathUtil.getPictureSavePath())) || (lastAlbum != null && lastAlbum.albumPath.equals(ImagePathUtil.getPictureSavePath()))) {
							    // The first repaint that has a thumbnail loads it once; isThumbSet
							    // prevents later events from reloading it.
							    if(picture.isThumbSet == false && picture.hasThumb){
							    	Logger.i("TransferPictureListActivity","onReceive() RECEIVE_FILE setThumb");
	                                picture.isThumbSet = true;
	                                refreshItemThumb(pictureListView, picture,
	                                        picture.groupPosition, picture.childPosition);
	                            } else {
	                                refreshItemView(pictureListView, picture,
	                                        picture.groupPosition, picture.childPosition);
	                            }
							}
							if(albumListView != null  && albumListView.getVisibility() == View.VISIBLE && albumAdapter != null){
								albumAdapter.notifyDataSetChanged();
							}
							break;
						}
					}
				}
			}
		}else if(message.result == TransferResultCode.FAIL){
			if(failedPictures == null){
				failedPictures = new ArrayList<FileInfo>();
			}
			if(message.fileList != null){
				FileInfo item = (FileInfo) message.fileList.get(0);
				if(item != null){

					boolean isExist = false;
					// Scans the whole list without breaking and only adds the FileInfo if no entry
					// has the same fileId.
					for (FileInfo failedPicture : failedPictures) {
						if(failedPicture.fileId.equals(item.fileId)){
							isExist = true;
						}
					}
					if(isExist == false){
						failedPictures.add(item);
					}

					if (receivePicList != null && receivePicList.size() > 0 && item != null) {
						for (int i = 0; i < receivePicList.size(); i++) {
							PictureItem picture = (PictureItem) receivePicList
									.get(i);
							if (picture.fileMd5 != null
									&& picture.fileMd5.equals(item.fileId)) {
								picture.isReceiving = false;
								picture.isError = true;
	                            if(picture.isThumbSet == false && picture.hasThumb){
		                            Logger.i("TransferPictureListActivity","onReceive() RECEIVE_FILE fail setThumb");
	                                picture.isThumbSet = true;
	                                refreshItemThumb(pictureListView, picture,
	                                        picture.groupPosition, picture.childPosition);
	                            } else {
	                                refreshItemView(pictureListView, picture,
	                                        picture.groupPosition, picture.childPosition);
	                            }
	                            if(albumListView != null  && albumListView.getVisibility() == View.VISIBLE && albumAdapter != null){
	                            	albumAdapter.notifyDataSetChanged();
	                            }
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Handles every FileInfo in the event. The thumbnail path is built from thumbDirPath plus the
	 * file name and stored on the matching received item. The cell is repainted when the save-path
	 * album is current, or when it was the last album and the item is already received; the second
	 * case needs both checks, since && binds tighter than ||.
	 */
	private void handleReceiveThumb(TransferEvent message) {
		Logger.d("TransferPictureListActivity", "handleReceiveThumb()...");
		if (message.fileList != null && receivePicList != null && receivePicList.size() > 0) {
			for (FileInfo item : (List<FileInfo>) message.fileList) {
				for (int i = 0; i < receivePicList.size(); i++) {
					PictureItem picture = (PictureItem) receivePicList.get(i);
					if (picture.fileMd5 != null
							&& picture.fileMd5.equals(item.fileId)) {
						picture.hasThumb = true;
						picture.fileThumbName = item.thumbDirPath + File.separator
								+ item.fileName;
						if ((currentAlbum != null && currentAlbum.albumPath.equals(ImagePathUtil.getPictureSavePath())) || (lastAlbum != null && lastAlbum.albumPath.equals(ImagePathUtil.getPictureSavePath()) && picture.isReceived == true)) {
							refreshItemThumb(pictureListView, picture, picture.groupPosition,
									picture.childPosition);
						}
						Logger.i("TransferPictureListActivity", "receive thumb fileName ="+ picture.fileName);
						break;
					}
				}
			}
		}
	}

	/**
	 * Each reported fileId is matched against sendPicList by fileName, the full path sendPictures
	 * used as fileId. The match is marked sent and the title recount runs. The matching cell in
	 * the album rows is then repainted. After that the first album row's isAllSended is recomputed
	 * as in handleRefreshPictureList, and the adapter is notified.
	 */
	private void handleSendFile(TransferEvent message) {
		Logger.d("TransferPictureListActivity", "handleSendFile()...");

		if(message.fileList != null && message.fileList.size()>0){
			FileInfo item = (FileInfo) message.fileList.get(0);
			Logger.i("TransferPictureListActivity", "SEND_FILE fileInfo:"+item.fileId);
		}

		// Created on demand so a send event that arrives before anything was queued still finds a
		// list.
		if(sendPicList == null){
			sendPicList = new ArrayList<>();
			Logger.i("TransferPictureListActivity", "SEND_FILE sendPicList new ");
		}

		if (message.fileList != null && message.fileList.size() > 0) {
			for (FileInfo item : (List<FileInfo>) message.fileList) {
				for (int i = 0; i < sendPicList.size(); i++) {
					PictureItem picture = (PictureItem) sendPicList.get(i);
					if (picture != null && picture.fileName != null
							&& item.fileId != null && picture.fileName.equals(item.fileId)) {
						picture.isSended = true;
						picture.isSending = false;
						refreshTopWording(false);
						Logger.i("TransferPictureListActivity", "SEND_FILE findUpdate pos:"+i);
						break;
					}
				}
				if (showSections == null) {
					Logger.i("TransferPictureListActivity", "SEND_FILE showList == null");
				} else {
					for (PictureGroup group : (List<PictureGroup>) showSections) {
						for (int index = 0; index < 4; index++) {
							PictureItem picture = group.getItem(index);
							if (picture != null && picture.fileName != null
									&& item.fileId != null
									&& picture.fileName.equals(item.fileId)) {
								refreshItemView(pictureListView, picture,
										picture.groupPosition, picture.childPosition);
								// This break leaves only the slot loop, so the scan goes on
								// through the remaining rows.
								break;
							}
						}
					}
				}
			}
		}

		int sectionItemCount = 0;
		int totalSendNum = 0;
		if(showSections != null && showSections.size()>0){
			for (PictureGroup group : (List<PictureGroup>) showSections) {
				for (int i = 0; i < 4; i++) {
					PictureItem picture = group.getItem(i);
					if(picture != null){
						sectionItemCount++;
						if(picture.isSended || picture.isSending){
							totalSendNum++;
						}
					}
				}
			}
			// Reached only when showSections has rows, so element 0 exists.
			if(totalSendNum == sectionItemCount){
				showSections.get(0).isAllSended = true;
			} else{
				showSections.get(0).isAllSended = false;
			}
		}
		if(pictureAdapter != null){
			pictureAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Does nothing before albums are loaded. When the save-path album exists it is remembered as
	 * allAlbumItem. When it does not, a new empty one is inserted at index 0, the badge count is
	 * reset and the album list is repainted.
	 */
	private void checkPictureAlbum(){
	    if(albumList != null){
            AlbumItem album = null;
            boolean isExist = false;
            for (AlbumItem albumItem : (List<AlbumItem>) albumList) {
                if(albumItem.albumPath.equals(ImagePathUtil.getPictureSavePath())){
                    isExist = true;
                    album = albumItem;
                    allAlbumItem = album;
                    break;
                }
            }
            if(isExist == false){
                album = new AlbumItem();
                album.newCount = 0;
                album.albumName = null;
                album.pictureCount = 0;
                album.totalSize = 0;
                album.albumPath = ImagePathUtil.getPictureSavePath();
                album.albumName = getString(R.string.picture_album);

                albumList.add(0, album);
        		allAlbumItem = album;

        		receiveCount = 0;
        		albumAdapter.notifyDataSetChanged();
            }
	    }
    }

	/**
	 * Uses the first FileInfo only. It sets the progress on the matching received item, forces it
	 * back to receiving and repaints it under the same save-path album check as handleReceiveFile.
	 */
	private void handleReceiveFileProcess(TransferEvent message) {
		Logger.d("TransferPictureListActivity", "handleReceiveFileProcess()...");
		if (receivePicList != null && receivePicList.size() > 0 && message.fileList != null) {
			FileInfo item = (FileInfo) message.fileList.get(0);
			if (item != null) {
				for (int i = 0; i < receivePicList.size(); i++) {
					PictureItem picture = (PictureItem) receivePicList.get(i);
					if (picture.fileMd5 != null
							&& picture.fileMd5.equals(item.fileId)) {
						picture.progress = message.progress;
						picture.isReceiving = true;
						picture.isReceived = false;
						if ((currentAlbum != null && currentAlbum.albumPath.equals(ImagePathUtil.getPictureSavePath())) || (lastAlbum != null && lastAlbum.albumPath.equals(ImagePathUtil.getPictureSavePath()))) {
	                        if(picture.isThumbSet == false && picture.hasThumb){
	                        	Logger.i("TransferPictureListActivity","onReceive() RECEIVE_FILE_PROCESS setThumb");
	                            picture.isThumbSet = true;
	                            refreshItemThumb(pictureListView, picture, picture.groupPosition,
	                                    picture.childPosition);
	                        } else {
	                            refreshItemView(pictureListView, picture,
	                                    picture.groupPosition, picture.childPosition);
	                        }
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Adds announced incoming files to receivePicList, newest first, skipping files whose short
	 * name matches an existing entry. With the album list open, the short name comes from
	 * ImagePathUtil.getFileName; with it closed, from getFileName. fileMd5 keeps the sender's
	 * fileId so later progress, result and thumbnail events can find the item. If the save-path
	 * album is showing, rows are rebuilt. Otherwise the new ones are added to the badge count.
	 */
	private void handleReceiveFileList(TransferEvent message) {
		Logger.d("TransferPictureListActivity","handleReceiveFileList()...");
		if (receivePicList == null) {
			receivePicList = new ArrayList<>();
		}
		checkPictureAlbum();
		if (message.fileList != null && message.fileList.size() > 0) {
			noPhotoView.setVisibility(View.GONE);
			int addCount = 0;
			for (int i = 0; i < message.fileList.size(); i++) {
				FileInfo item = (FileInfo) message.fileList.get(i);
				boolean isExist = false;
				for (PictureItem picture : (List<PictureItem>) receivePicList) {
					if (picture.fileName == null) {
						continue;
					}
					String newPath = null;
					if (albumListView != null && albumListView.getVisibility() == View.VISIBLE) {
						newPath = ImagePathUtil.getFileName(picture.fileName);
					} else {
						newPath = getFileName(picture.fileName);
					}
					if (newPath != null && newPath.equals(item.fileName)) {
						isExist = true;
						break;
					}
				}
				if (isExist == false) {
					PictureItem picture = new PictureItem();
					picture.fileMd5 = item.fileId;
					picture.fileName = item.dirPath + File.separator + item.fileName;
					picture.isReceiving = true;
					picture.hasThumb = false;
					picture.fileSize = item.fileSize;
					// Inserting at index 0 puts the latest announced file in the first cell of the
					// received rows.
					receivePicList.add(0, picture);
					addCount++;
				}
				// This block runs for every announced file, new or already known, and allAlbumItem
				// is set because checkPictureAlbum ran above with albumList non-null.
				if(albumListView !=null && albumListView.getVisibility() == View.VISIBLE){
					allAlbumItem.newCount++;
					allAlbumItem.pictureCount++;
					allAlbumItem.addReceivedPicturePath(item.dirPath + File.separator + item.fileName);
				}
			}
			if (currentAlbum != null
					&& currentAlbum.albumPath.equals(ImagePathUtil.getPictureSavePath())) {
				Logger.d("TransferPictureListActivity", "mAlbumItem.albumPath.equals(ImagePathUtil.getPictureSavePath())");
				// albumPictures from the last album build is reused so the album rows stay as they
				// were below the new received rows.
				generateFour(receivePicList, albumPictures);
				// A new adapter is installed only when one already existed, so this does not run
				// before handleGetAlbumInfo has built the grid.
				if(pictureAdapter != null){
					pictureAdapter = new PictureListAdapter(
						TransferPictureListActivity.this
						.getApplicationContext(),
					this, showRows,
					itemWidth);
					pictureListView.setAdapter(pictureAdapter);
				}
			}else{
				// For example, 3 announced files of which 1 was already known adds 2 to the badge.
				receiveCount = receiveCount + addCount;
				refreshReceiveCount();
			}
		}
	}

	/**
	 * Posts message code 2 with the timeout text's resource id in arg1; the handler receives both.
	 */
	@Override
	protected void onConnectClosed() {
		Logger.d("TransferPictureListActivity", "connectClosed()");
		Message message = Message.obtain();
		message.what = 2;
		message.arg1 = R.string.transfer_picture_connnect_timeout;
		uiHandler.sendMessage(message);
	}

	/**
	 * True only after receiveDisConnect; onConnectClosed does not set it.
	 */
	@Override
	protected boolean isConnectClosed() {
		return connectClosed;
	}

	private boolean connectClosed = false;

	/**
	 * Marks the connection closed and posts the same message code as onConnectClosed, but with the
	 * peer-closed text.
	 */
	@Override
	public void receiveDisConnect(ConnectInfo paramAbsConnectInfo) {
		Logger.e("TransferPictureListActivity", "receiveDisConnect()");
		connectClosed = true;
		Message message = Message.obtain();
		message.what = 2;
		message.arg1 = R.string.transfer_picture_close_connnect;
		uiHandler.sendMessage(message);
	}

	/**
	 * Rewrites each unsent album picture's tick from whether selectedPictures holds its fileName;
	 * sent or sending items keep their flag, and received rows are not touched.
	 */
	private void refreshSelectState(){
		for(PictureGroup group : showSections){
			if (group != null) {
			    boolean isExist;
                if (group.first != null
                        && !group.first.isSended && !group.first.isSending) {
                    isExist = false;
                    group.first.isSelected = isExist;
                    for (PictureItem selectedPicture : (List<PictureItem>) selectedPictures) {
                        if(selectedPicture.fileName.equals(group.first.fileName)) {
                            isExist = true;
                            break;
                        }
                    }
                    group.first.isSelected = isExist;
                }
                if (group.second != null
                        && !group.second.isSended && !group.second.isSending) {
                    isExist = false;
                    for (PictureItem selectedPicture : (List<PictureItem>) selectedPictures) {
                        if (selectedPicture.fileName.equals(group.second.fileName)) { 
                            isExist = true;
                            break;
                        }
                    }
                    group.second.isSelected = isExist;
                }
                if (group.third != null
                        && !group.third.isSended && !group.third.isSending) {
                    isExist = false;
                    for (PictureItem selectedPicture : (List<PictureItem>) selectedPictures) {
                        if(selectedPicture.fileName.equals(group.third.fileName)) {
                            isExist = true;
                            break;
                        }
                    }
                    group.third.isSelected = isExist;
                }
                if (group.fourth != null
                        && !group.fourth.isSended && !group.fourth.isSending) {
                    group.fourth.isSelected = false;
                    isExist = false;
                    for (PictureItem selectedPicture : (List<PictureItem>) selectedPictures) {
                        if(selectedPicture.fileName.equals(group.fourth.fileName)) {
                            isExist = true;
                            break;
                        }
                    }
                    group.fourth.isSelected = isExist;
                }
			}
		}
	}

	/**
	 * Callback from the preview dialog. list2 holds items whose cells need redrawing, and list1
	 * becomes selectedPictures itself, not a copy, when the flag is true. A non-empty selection
	 * resyncs ticks, recomputes allSelected and updates the header. An empty selection unticks
	 * every album picture, sent ones included. A null list1 is stored but neither branch runs.
	 */
	@Override
	public void onSelectChanged(List list1, List list2, boolean paramBoolean2) {
		if (list2 != null && list2.size() > 0) {
			for (PictureItem picture : (List<PictureItem>) list2) {
				refreshItemView(pictureListView, picture, picture.groupPosition,
						picture.childPosition);
			}
		}
		if(paramBoolean2){
			selectedPictures = list1;
            if(selectedPictures != null && selectedPictures.size()>0){
			    for (PictureItem item : (List<PictureItem>) selectedPictures) {
			        Logger.d("TransferPictureListActivity", "mPictureSelectedList.item.isSelected = "+item.isSelected);
			        refreshItemSelect(pictureListView, item, item.groupPosition,
			        		item.childPosition);
			    }
			    refreshSendButton();
			    refreshSelectState();
			    // Recomputed the same way as in onClickButton: the first unticked unsent picture
			    // clears the flag.
			    allSelected = true;
			    for(PictureGroup group : (List<PictureGroup>) showSections){
	                if (group.first != null && !group.first.isSended && !group.first.isSending) {
	                    if(!group.first.isSelected){
	                        allSelected = false;
	                        break;
	                    }
	                }
	                if (group.second != null && !group.second.isSended && !group.second.isSending) {
	                    if(!group.second.isSelected){
	                        allSelected = false;
	                        break;
	                    }
	                }
	                if (group.third != null && !group.third.isSended && !group.third.isSending) {
	                    if(!group.third.isSelected){
	                        allSelected = false;
	                        break;
	                    }
	                }
	                if (group.fourth != null && !group.fourth.isSended && !group.fourth.isSending) {
	                    if(!group.fourth.isSelected){
	                        allSelected = false;
	                        break;
	                    }
	                }
			    }
			    showSections.get(0).isAllSelected = allSelected;
			    if(pictureAdapter != null){
	                pictureAdapter.notifyDataSetChanged();
			    }
			} else if(selectedPictures != null && selectedPictures.size() == 0){
				Logger.d("TransferPictureListActivity", "mPictureSelectedList.size = 0");
				refreshSendButton();
			    for (PictureGroup group : showSections) {
			        if (group.first != null) {
			            group.first.isSelected = false;
			        }
			        if (group.second != null) {
			            group.second.isSelected = false;
			        }
			        if (group.third != null) {
			            group.third.isSelected = false;
			        }
			        if (group.fourth != null) {
			            group.fourth.isSelected = false;
			        }
			    }
			    allSelected = false;
			    showSections.get(0).isAllSelected = allSelected;
			    if(pictureAdapter != null){
			           pictureAdapter.notifyDataSetChanged();
			    }
            }
		}

	}

	/**
	 * Reports a usage event, then refreshes the cells the dialog changed. list1 is taken as the
	 * selection and sorted with PictureComparator, so files are queued in that order. Each grid
	 * item with a matching fileName is unticked, marked sending and added to sendPicList before
	 * the title is recounted and the task is sent.
	 */
	@Override
	public void onPreviewSend(List list1, List list2, boolean paramBoolean2) {
		UsageReporter.report(30235);
		if(list2 != null && list2.size()>0){
			for (PictureItem item : (List<PictureItem>) list2) {
				refreshItemSelect(pictureListView, item, item.groupPosition, item.childPosition);
			}
		}

		selectedPictures = list1;
		sortPictures(selectedPictures);

		for (int groupPosition = 0; groupPosition < showRows.size(); groupPosition++) {
            PictureGroup group = showRows.get(groupPosition);
            for (int childPosition = 0; childPosition < 4; childPosition++) {
                PictureItem picture = group.getItem(childPosition);
                if (picture != null) {
                    for (PictureItem item : (List<PictureItem>) selectedPictures) {
                        if (item.fileName.equals(picture.fileName)) {
                            picture.isSelected = false;
                            picture.isSending = true;
                            refreshItemView(pictureListView, picture,
                                    groupPosition, childPosition);
                            if(sendPicList == null){
                            	sendPicList = new ArrayList<>();
                            }
                            sendPicList.add(picture);
                        }
                    }
                }
            }
        }

		refreshTopWording(false);

		sendPictures(selectedPictures);
		// Clears the same list object the dialog passed in; sendPictures already copied the
		// entries into its own FileInfo list, so the queued task keeps them.
		selectedPictures.clear();
		refreshSendButton();
	}

	private void sortPictures(List selectedList){
		if(selectedList != null && selectedList.size()>0){
			// Sets a process-wide system property, not one scoped to this sort.
			System.setProperty("java.util.Arrays.useLegacyMergeSort", "true"); 
			Collections.sort(selectedList, new PictureComparator());
		}
	}

	/**
	 * Takes the target state from the tapped header group's isAllSelected and applies it to every
	 * unsent picture of the album rows. selectedPictures is updated by fileName, adding each
	 * missing name once or removing it. Received rows and sent or sending pictures are left
	 * untouched.
	 */
	private void selectSection(PictureGroup group){
		if(group != null){
			allSelected = group.isAllSelected;
			for (PictureGroup const_group : (List<PictureGroup>)showSections) {
				for (int i = 0; i < 4; i++) {
					PictureItem picture = const_group.getItem(i);
					if(picture != null && picture.isSended == false && picture.isSending == false){
						picture.isSelected = allSelected;
						if(picture.isSelected){
							boolean isExist = false;
							for (PictureItem const_picture : (List<PictureItem>) selectedPictures) {
								if(const_picture.fileName.equals(picture.fileName)){
									isExist = true;
									break;
								}
							}
							if(isExist == false){
								selectedPictures.add(picture);
							}
						}else{
							PictureItem willRemove = null;
							for (PictureItem const_picture : (List<PictureItem>) selectedPictures) {
								if(const_picture.fileName.equals(picture.fileName)){
									willRemove = const_picture;
									break;
								}
							}
							if(willRemove != null){
								selectedPictures.remove(willRemove);
							}
						}
						refreshItemSelect(pictureListView, picture, picture.groupPosition, picture.childPosition);
					}
				}
			}
			refreshSendButton();
		}
	}

	/**
	 * If media were already loaded, albums are built on the spot and message code 1001 is posted.
	 * Otherwise LoadMediaTask is queued after the task manager's cancel and pause flags are
	 * cleared.
	 */
	private void initAlbumList() {
		if (mediaItems != null) {
			// The save-path album is moved to the top and remembered as allAlbumItem, matching
			// what loadMediaPictures does.
			albumList = buildAlbumList(mediaItems);
			movePictureAlbumToTop();
			if(albumList != null){
				for (AlbumItem albumItem : albumList) {
					if (albumItem.albumPath.equals(ImagePathUtil.getPictureSavePath())) {
						allAlbumItem = albumItem;
						break;
					}
				}
			}
			Message message = uiHandler.obtainMessage();
			message.what = 1001;
			uiHandler.sendMessage(message);
		} else {
			BackgroundTaskManager.getInstance().setCancel(false);
			BackgroundTaskManager.getInstance().setPause(false);
			BackgroundTaskManager.getInstance().addTask(new LoadMediaTask(this));
		}
	}

	// 按所在目录把图片归入相册
	private List buildAlbumList(List mediaInfos) {
		Map albumMap = new HashMap();
		List albums = new ArrayList();
		for (int i=0; i<mediaInfos.size(); i++){
			TransferMediaInfo mediaInfo = (TransferMediaInfo) mediaInfos.get(i);
			if(mediaInfo != null){
				String path = mediaInfo.path;

				File file = new File(path);
				if(file.exists() && file.isFile() && file.length() > 0){
					String albumPath;
					if (ImagePathUtil.isInPictureSavePath(path)) {
						albumPath = ImagePathUtil.getPictureSavePath();
					} else {
						albumPath = getParentPath(path);
					}
					AlbumItem album;
					if (albumMap.containsKey(albumPath)) {
						album = (AlbumItem) albumMap
								.get(albumPath);
					} else {
						album = new AlbumItem();
						album.albumPath = albumPath;
						// Set here so a new album has a name, but the key loop below assigns the
						// final name for every album.
						album.albumName = getDirName(albumPath);
						albumMap.put(albumPath, album);
					}
					if (album.getPicturePaths().contains(path) == false) {
						album.addPicturePath(path);
						album.pictureCount++;
						album.totalSize += file.length();
					}
				}
			}
		}
		boolean isExitPictureAlbum = false;
		for (Object albumKey : albumMap.keySet()) {
			String key = (String) albumKey;
			if (key.equals(ImagePathUtil.getPictureSavePath())) {
				((AlbumItem) albumMap.get(key)).albumName = getString(R.string.picture_album);
				albums.add(0, albumMap.get(key));
				isExitPictureAlbum = true;
			} else if (key.equals(ImagePathUtil.getScreenshotPath())) {
				((AlbumItem) albumMap.get(key)).albumName = getString(R.string.picture_screenshot);
				// Whichever of the two special keys comes first, the result is save-path album
				// then screenshots: if screenshots came first they sit at 0 and the later
				// save-path insert at 0 pushes them to 1.
				if (isExitPictureAlbum == true) {
					albums.add(1, albumMap.get(key));
				} else {
					albums.add(0, albumMap.get(key));
				}
			} else {
				((AlbumItem) albumMap.get(key)).albumName = getDirName(key);
				albums.add(albumMap.get(key));
			}
		}

		return albums;
	}

	/**
	 * Queries external images larger than 5 * 1024 = 5120 bytes, newest first by date taken, into
	 * mediaItems (cleared first if it already existed). It then builds albumList and posts message
	 * code 1001. A null cursor leaves mediaItems empty, so the album list comes out empty and
	 * handleGetAlbumInfo adds the placeholder album.
	 */
	final void loadMediaPictures() {
		if (mediaItems == null) {
			mediaItems = new ArrayList<>();
		} else {
			mediaItems.clear();
		}
		String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_TAKEN };
		String where = MediaStore.Images.Media.SIZE + ">?";
		String[] params = new String[] { String.valueOf(5 * 1024) };
		String sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC";
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, where, params, sortOrder);
		if (cursor != null) {
			if(cursor.moveToFirst()){
				do{
					TransferMediaInfo mediaInfo = new TransferMediaInfo();
					// getColumnIndexOrThrow throws if the column is missing from the result.
					mediaInfo.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					mediaInfo.dateTaken = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
					mediaItems.add(mediaInfo);
				}while (cursor.moveToNext());
			}
			cursor.close();
		}
		albumList = buildAlbumList(mediaItems);
		movePictureAlbumToTop();
		Message message = uiHandler.obtainMessage();
		message.what = 1001;
		uiHandler.sendMessage(message);
	}

	/**
	 * Moves the first album whose path is the save path to index 0; the list is unchanged if there
	 * is none.
	 */
	private void movePictureAlbumToTop(){
		AlbumItem removeAlbum = null;
		if (albumList != null && albumList.size()>0) {
			for (AlbumItem album : albumList) {
				if(album != null && album.albumPath.equals(ImagePathUtil.getPictureSavePath())){
					removeAlbum = album;
					break;
				}
			}
		}
		if(removeAlbum != null){
			albumList.remove(removeAlbum);
			albumList.add(0, removeAlbum);
		}
	}

	/**
	 * Counts items of sendPicList still sending and shows the sending text followed by done over
	 * total. For example, 5 queued with 2 still sending gives 3/5. With none sending, the flag
	 * picks the connected-to-device text (true) or the finished text, which resetTitleDelayed
	 * replaces after two seconds (false). An empty or null sendPicList always shows the connected
	 * text.
	 */
	private void refreshTopWording(boolean flag){
		if (sendPicList != null && sendPicList.size() > 0) {
			int sendedCount = 0;
			for (PictureItem item : (List<PictureItem>) sendPicList) {
				if (item.isSending) {
					sendedCount++;
				}
			}

			Logger.i("TransferPictureListActivity", "refleshTopWording sendingCount = " + sendedCount);
			if (sendedCount > 0) {
				String sendingTipText = getString(R.string.transfer_sending);
				// Finished count is total minus still sending, so the numerator counts sent items.
				String toastText = sendingTipText + (sendPicList.size() - sendedCount)
						+ "/" + sendPicList.size();
				SpannableString sp = new SpannableString(toastText);
				ForegroundColorSpan orangeColorSpan = new ForegroundColorSpan(
						getResources().getColor(R.color.white));// 前半段颜色
				sp.setSpan(orangeColorSpan, 0, sendingTipText.length() - 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ForegroundColorSpan blueColorSpan = new ForegroundColorSpan(
						getResources().getColor(R.color.device_color));// 后半段颜色
				sp.setSpan(blueColorSpan, sendingTipText.length(),
						sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				topbar.setTitleText(sp.toString());
			} else {
				if(flag){
					String sendingTipText = getString(R.string.transfer_connect);
					SpannableString sp = new SpannableString(sendingTipText + TransferSession.getInstance().getDeviceName());
					ForegroundColorSpan orangeColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.white));// 前半段颜色
					sp.setSpan(orangeColorSpan, 0, sendingTipText.length() - 1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					topbar.setTitleText(sp.toString());
				}else{
					topbar.setTitleText(R.string.transfer_send_finish);
					resetTitleDelayed();
				}
			}
		} else {
			String sendingTipText = getString(R.string.transfer_connect);
			SpannableString sp = new SpannableString(sendingTipText + TransferSession.getInstance().getDeviceName());
			ForegroundColorSpan orangeColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.white));// 前半段颜色
			sp.setSpan(orangeColorSpan, 0, sendingTipText.length() - 1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			topbar.setTitleText(sp.toString());
		}
	}

	/**
	 * Returns the path up to and including its last separator, for example "/sdcard/DCIM/a.jpg"
	 * gives "/sdcard/DCIM/". A path with no separator, or whose only separator is at index 0 such
	 * as "/a.jpg", gives "".
	 */
	public static String getParentPath(String filePath) {
		String pathString = "";
		int index = filePath.lastIndexOf(File.separator);
		if (index > 0) {
			pathString = filePath.substring(0, index + 1);
		}
		return pathString;
	}

	/**
	 * Strips one trailing separator and returns the last segment, for example "/sdcard/DCIM/"
	 * gives "DCIM". Without a trailing separator the segment keeps its leading separator:
	 * "/sdcard/DCIM" gives "/DCIM". A path whose separator is at index 0 or that has none gives
	 * "".
	 */
	public static String getDirName(String filePath) {
		String pathString = "";
		int lastIndex = filePath.lastIndexOf(File.separator);
		if (lastIndex == filePath.length() - 1) {
			filePath = filePath.substring(0, filePath.length() - 1);
			lastIndex = filePath.lastIndexOf(File.separator) + 1;
		}
		if (lastIndex > 0) {
			pathString = filePath.substring(lastIndex);
		}
		return pathString;
	}
}
