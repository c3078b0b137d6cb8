/*
 * Shows a signed-in user's avatar, a count with a link to a collected page, and a list of contact
 * summaries, and lets the user save the whole list into local contacts. initViews or onNewIntent
 * registers an ActivityCardListener with the JalteRioManager singleton. handleIntent4 then either
 * runs the token result from an auth intent or calls fetchData2, which shows a loading dialog and
 * starts a load on the thread pool. Manager callbacks become numbered Messages for MessageHandler,
 * which updates views on the main thread. Four readiness flags decide when message 2 closes the
 * loading dialog. startSaveAll runs a LocalRestoreTask, and handler messages 16, 17 and 18 drive
 * the progress and outcome dialogs.
 */
package com.tencent.qqpim.ui.jalterio;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpim.R;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.qqpim.apps.doctor.RunningStateChecker;
import com.tencent.qqpim.thread.ThreadPoolManager;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.components.OneImageView;
import com.tencent.belnonor.ui.components.listener.ObjectClickListener;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.ProgressDialog;
import com.tencent.belnonor.ui.packcontact.MessageConsumer;
import com.tencent.belnonor.ui.synccontact.SyncContactUseUploadController;
import com.tencent.qqpim.ui.util.ImageManager;
import app.ui.util.MiuiJumpUtil;
import com.tencent.qqpim.ui.util.ToastUtil;
import com.tencent.qqpim.ui.util.UITaskManager;
import com.tencent.qqpim.ui.util.WirelessSettingsUtil;
import com.tencent.belnonor.ui.jalterio.adapter.CardNameAdapter;
import com.tencent.belnonor.jalterio.ActivityMessageForwarder;
import com.tencent.belnonor.jalterio.LocalRestoreTask;
import com.tencent.belnonor.jalterio.JalteRioAccount;
import com.tencent.belnonor.jalterio.JalteRioManager;
import com.tencent.belnonor.jalterio.JalteRioView;
import com.tencent.qqpim.jalterio.model.ContactCount;
import com.tencent.qqpim.jalterio.model.ContactHeader;
import com.tencent.qqpim.jalterio.model.ContactSummary;
import com.tencent.qqpim.jalterio.model.SearchableContact;
import com.tencent.belnonor.common.account.vip.ui.DisplayUtil;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * ObjectClickListener supplies onObjectClick and onObjectLongClick.
 * ProgressDialog.ProgressCallback is needed because showSyncProgress registers this activity on
 * the save progress dialog.
 */
public class JalteRioMainActivity extends PimBaseActivity implements ObjectClickListener, ProgressDialog.ProgressCallback
{
	private static final String TAG = "JalteRioMainActivity";
	/**
	 * Created in initViews, or in onNewIntent if still null. It is registered again with the
	 * manager in onRestart, so the reload started there reports back to this screen.
	 */
	private JalteRioView mDataListener;
	/**
	 * Every UI change that comes from a manager callback passes through this handler. onDone hands
	 * the same instance to outside callers.
	 */
	private Handler mHandler;
	private TextView mCountView;
	private ListView mNameListView;
	private RelativeLayout mCollectLayout;
	private RelativeLayout mSelfLayout;
	private OneImageView mAvatarView;

	private LinearLayout mFirstUseShade;

    /**
     * Set by showUserInfo2. openSelfWap does nothing while this is null or empty.
     */
    private String mSelfWapUrl = null;
	/**
	 * Filled from the label in message 3 or 7. openCollectWap does nothing while this is empty,
	 * but the collect-layout click passes it on even when null.
	 */
	private String mCollectionWap = null;
	private String mThumbnailUrl = null;
	/**
	 * The last non-null list given to updateNameList, handed to LocalRestoreTask by startSaveAll.
	 * It stays null until the first list arrives.
	 */
	private List<ContactSummary> mCardList = null;
	/**
	 * Avatar size in pixels, set in initViews from 40dp and used when showUserInfo2 loads the
	 * image.
	 */
	public int mAvatarHeight = 0;
	public int mAvatarWidth = 0;
	private LinearLayout mNameListLayout;
	private CardNameAdapter mAdapter;
	/**
	 * The four ready flags form one gate: message 2 goes out only when all of them are true.
	 * onLoginState resets the first three; only onErrorState sets mStubReady.
	 */
	private boolean mUserInfoReady;
	private boolean mCollectReady;
	private boolean mNameListReady;
	private boolean mStubReady;
	private Button mSaveButton;
	private AndroidLTopbar mTopbar;
	/**
	 * Static, so it is shared by every instance; initViews clears it. createAddResultDialog sets
	 * it when a save added or matched entries. The next back key or top-left press then shows the
	 * backup tip once, instead of leaving.
	 */
	public static boolean backupTipPending = false;

	private Dialog mLoadingDialog = null;
	private Dialog mBackupDialog = null;
	private ProgressDialog mProgressDialog;
	/**
	 * Built in initViews as an ActivityMessageForwarder around this activity and passed to each
	 * LocalRestoreTask.
	 */
	private MessageConsumer mSyncCallback;

	/**
	 * Starts as the intent action. handleWxTokenResult replaces it with the bundle's "transaction"
	 * string.
	 */
	private String mSrcAction = null;
	private boolean mIntentHandled = false;
	/**
	 * Read from the intent. When true, the next count result is sent as message 7, which opens the
	 * collect page and finishes, instead of message 3. onAccountInfo clears it after one use.
	 */
	private boolean mFromMap = false;

	@Override
	protected void initData()
	{
		Logger.i(TAG, "initData()");
	}

	/**
	 * Holds the activity only through a WeakReference, so queued messages do not keep a destroyed
	 * activity reachable. Messages that arrive after the activity has been collected are dropped.
	 */
	private static class MessageHandler extends Handler
	{
		private final WeakReference<JalteRioMainActivity> activityRef;

		public MessageHandler(JalteRioMainActivity activity)
		{
			activityRef =
					new WeakReference<JalteRioMainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			final JalteRioMainActivity activity = activityRef.get();
			if (activity == null)
			{
				return;
			}

			switch (msg.what)
			{
			// arg1 is the count and obj is the collect URL. A negative count leaves the text
			// unchanged. Only a positive count enables the save button, and nothing here disables
			// it again.
			case 3:
			{

				int count = msg.arg1;
				activity.mCollectionWap = (String) msg.obj;
				Logger.d(TAG, "count = " + count);
				Logger.d(TAG, "mCollectionWap = "
						+ activity.mCollectionWap);
				if (count >= 0)
					activity.mCountView.setText(activity.getString(
							R.string.lanvevan_count, count));
				if (count > 0)
					activity.mSaveButton.setEnabled(true);

				break;
			}

			// size() is called on obj without a null check. onGroupsLoaded never posts this
			// message with a null list.
			case 4:
			{
				Logger.d(TAG, "mHandler Get Name List !");
				List<ContactSummary> nameList =
						(List<ContactSummary>) msg.obj;

				Logger.d(TAG, "name list size = " + nameList.size());

				activity.updateNameList(nameList);
				break;
			}

			// 用户信息
			case 5:
			{
				ContactHeader info =
						(ContactHeader) msg.obj;
				activity.showUserInfo2(info);

				break;
			}

			// jump to collect page
			case 7:
			{
				activity.mCollectionWap = (String) msg.obj;
				Logger.d(TAG, "count = " + msg.what);
				Logger.d(TAG, "mCollectionWap = "
						+ activity.mCollectionWap);
				activity.openCollectWap();
				RunningStateChecker.setRunning(false);
				activity.finish();
				break;
			}

			case 6:
				ToastUtil.showToastRes(R.string.card_collect_net_err,
						Toast.LENGTH_LONG);
				break;

			// arg1 is passed straight to the progress dialog as the new position.
			case 16:
				activity.updateProgress(msg.arg1);
				break;

			// obj is a PMessage whose arg1, arg2 and arg3 become the added, same and differing
			// counts in createAddResultDialog. If no dialog can be shown, the save button is made
			// clickable here, because the dialog's own listeners would never run.
			case 17:
				activity.dismissProgressDialog();
				Dialog addResultDialog =
						activity.createAddResultDialog(
								((PMessage) msg.obj).arg1,
								((PMessage) msg.obj).arg2,
								((PMessage) msg.obj).arg3);
				if (activity.isFinishing() || addResultDialog == null)
				{
					activity.mSaveButton.setClickable(true);
				} else
				{
					try
					{
						addResultDialog.show();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				break;
			// This mirrors case 17 for a failed save. The button is made clickable directly
			// whenever the failure dialog cannot be shown.
			case 18:
				activity.dismissProgressDialog();
				Dialog failDialog = activity.createFailDialog();
				if (failDialog == null || activity.isFinishing())
				{
					activity.mSaveButton.setClickable(true);
				} else
				{
					try
					{
						failDialog.show();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				break;

			// Sent once every piece of data is ready, or when user info comes back null. The shade
			// stays hidden once the shade click has stored true under this preference key. Either
			// way, the loading dialog is closed.
			case 2:
			{
				if (PreferenceStore.getInstance().getBoolean("W_C_A_I_N_Sho_Sh", false))
				{
					activity.mFirstUseShade.setVisibility(View.INVISIBLE);
				} else
				{
					activity.mFirstUseShade.setVisibility(View.VISIBLE);
				}
				activity.dismissLoadingDialog();
				break;
			}

			default:
				break;
			}
		}
	}


	/**
	 * DialogManager.dismissAll closes every dialog built with this class as owner. The loading and
	 * progress dialogs are then closed through their own fields.
	 */
	@Override
	protected void onDestroy()
	{
		Logger.i(TAG, "onDestroy");
		DialogManager.dismissAll(JalteRioMainActivity.class);
		dismissLoadingDialog();
		dismissProgressDialog();
        RunningStateChecker.setRunning(false);
		super.onDestroy();
	}

	/**
	 * Returns true only for the ACTION_WX_AUTH action with a non-null extras bundle. In that case
	 * the token flow stands in for fetchData2. mFromMap is read from every non-null intent,
	 * whatever its action.
	 */
	private boolean handleIntent4()
	{
		Logger.i(TAG, "handleIntent()");
		Intent intent = getIntent();
		boolean handled = false;
		if (null == intent)
		{
			Logger.i(TAG, "initData intent null");
		} else
		{
			mFromMap = intent.getBooleanExtra("INTENT_EXTRA_BOOLEAN_IS_FROM_MAP", false);
			mSrcAction = intent.getAction();

			if (null == mSrcAction)
			{
				Logger.i(TAG, "initData action null");
			}
			else if (mSrcAction.equals("com.tencent.qqpim.ACTION_WX_AUTH"))
			{
				Logger.d(TAG, "come from JalteRioAuthActivity");
				Bundle bundle = intent.getExtras();
				if (null != bundle)
				{
					handleWxTokenResult(bundle);
					Logger.d(TAG, "last mSrcAction = " + mSrcAction);
					handled = true;
				}

			}
		}
		return handled;
	}

	/**
	 * The loading dialog is posted to the UI thread. The listener's onLoginState(true) is then
	 * called directly, so the same login check and pool load run as for a real login callback.
	 */
	private void fetchData2()
	{
		Logger.i(TAG, "fetchData()");
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				showLoadingDialog(getString(R.string.lanvevan_loading));
			}
		});

		mDataListener.onLoginState(true);
	}

	/**
	 * Returns null until initViews or onNewIntent has created the handler.
	 */
	public Handler onDone()
	{
		return mHandler;
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * Coming back to this activity reloads all protocol data on the pool. Results arrive through
	 * the re-registered listener.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		Logger.i(TAG, "onRestart");
		JalteRioManager.getInstance().setCallback(mDataListener);
		ThreadPoolManager.getInstance().setDaemon(false);
		ThreadPoolManager.getInstance().setHighPriority(false);
		ThreadPoolManager.getInstance().execute(new Runnable()
		{
			public void run()
			{
				Logger.i(TAG, "onRestart getBCCount and getBCNameList");
				JalteRioManager.getInstance().loadProtocolData();
			}
		});
	}

	/**
	 * Turns JalteRioView callbacks into Messages for the activity's handler. onLoginState uses
	 * runOnUiThread, which shows these callbacks are not assumed to run on the main thread.
	 */
	private static class ActivityCardListener implements JalteRioView
	{
		private WeakReference<JalteRioMainActivity> activityRef = null;
		private JalteRioMainActivity activity = null;

		public ActivityCardListener(JalteRioMainActivity activity)
		{
			activityRef = new WeakReference<JalteRioMainActivity>(activity);
		}
		
		/**
		 * Keeps the strong reference in the activity field, so the rest of the callback works on
		 * that instance.
		 */
		private boolean isActivityAlive()
		{
			this.activity = activityRef.get();
			return (activity != null);
		}

		@Override
		public void onCardInfo(ContactHeader info)
		{
			Logger.d(TAG, "onUserInfoGet()");

			if (isActivityAlive())
			{
				activity.mUserInfoReady = true;

				// Marking this flag may be the last step that opens the gate, so the check comes
				// before the null test below.
				if (activity.mUserInfoReady
						&& activity.mCollectReady
						&& activity.mNameListReady
						&& activity.mStubReady)
					activity.mHandler.sendEmptyMessage(2);

				// With no user info, message 2 still closes the loading dialog and message 6 shows
				// the network error toast. The avatar is then not updated.
				if (info == null)
				{
					Logger.d(TAG, "onUserInfoGet() info null");
					activity.mHandler.sendEmptyMessage(2);
					activity.mHandler.sendEmptyMessage(6);
					return;
				}

				Message msg = new Message();
				msg.what = 5;
				msg.obj = info;
				activity.mHandler.sendMessage(msg);
			}
		}

		@Override
		public void onBusyState(boolean hasStub)
		{
		}

		/**
		 * Marks the last readiness flag and passes hasStub to the manager as its authorized state.
		 */
		@Override
		public void onErrorState(boolean hasStub)
		{
			Logger.d(TAG, "onConcernPublicNumber() hasStub = " + hasStub);
			activity.mStubReady = true;

			if (activity.mUserInfoReady
					&& activity.mCollectReady
					&& activity.mNameListReady
					&& activity.mStubReady)
				activity.mHandler.sendEmptyMessage(2);
			JalteRioManager.getInstance().setAuthorized(hasStub);
		}

		@Override
		public void onGroupsLoaded(List<ContactSummary> groups)
		{
			Logger.d(TAG, "onNameListGet call");

			if (isActivityAlive())
			{
				activity.mNameListReady = true;
				if (activity.mUserInfoReady
						&& activity.mCollectReady
						&& activity.mNameListReady
						&& activity.mStubReady)
					activity.mHandler.sendEmptyMessage(2);

				// A null list still counts as ready, so the loading dialog can close, but the list
				// and mCardList keep their old contents.
				if (groups == null)
				{
					Logger.d(TAG, "onNameListGet() null");
					return;
				}

				// 更新UI，告诉UI线程显示
				Message msg = new Message();
				msg.what = 4;
				msg.obj = groups;
				activity.mHandler.sendMessage(msg);
			}
		}

		@Override
		public void onMessage(PMessage message)
		{
		}

		/**
		 * Closes the loading dialog, opens JalteRioAuthActivity with the jump_from_belnonor extra,
		 * and finishes this screen.
		 */
		@Override
		public void onRefresh()
		{
			Logger.d(TAG, "onNeedAuth");

			if (isActivityAlive()) 
			{
				activity.dismissLoadingDialog();
				
				Intent j = new Intent();
				j.setClass(activity, JalteRioAuthActivity.class);
				j.putExtra("jump_from_belnonor", true);
				activity.startActivity(j);
				
                RunningStateChecker.setRunning(false);
				activity.finish();
			}
		}

		/**
		 * Example: with mFromMap true, info.count 5 and a label URL, message 7 opens the collect
		 * page and finishes. The flag is then cleared, so a later result goes out as message 3 and
		 * just shows the count 5.
		 */
		@Override
		public void onAccountInfo(ContactCount info)
		{
			Logger.d(TAG, "onCollectCardInfoGet()");

			if (isActivityAlive()) 
			{
				activity.mCollectReady = true;

				if (activity.mUserInfoReady
						&& activity.mCollectReady
						&& activity.mNameListReady
						&& activity.mStubReady)
					activity.mHandler.sendEmptyMessage(2);

				if (info == null)
				{
					Logger.d(TAG, "onCollectCardInfoGet() null");
					return;
				}
				// 更新UI，告诉UI线程显示
				Message msg = new Message();
				msg.what =
						activity.mFromMap ? 7
								: 3;
				Logger.i(TAG, "msg what is " + msg.what);
				msg.arg1 = info.count;
				msg.obj = info.label;
				activity.mFromMap = false;
				activity.mHandler.sendMessage(msg);
			}
		}

		@Override
		public void onSyncState(boolean syncing)
		{
		}

		/**
		 * When value is true and the account is logged in, a fresh load runs on the pool.
		 * Otherwise the auth screen opens on the UI thread and this activity stays open.
		 */
		@Override
		public void onLoginState(boolean value)
		{
			Logger.i(TAG, "onAuthSuccess():" + value);

			if (isActivityAlive())
			{
				if (value && JalteRioAccount.isLoggedIn())
				{
					// Cleared so the loading dialog waits for the new results. mStubReady keeps
					// its earlier value.
					activity.mUserInfoReady = false;
					activity.mCollectReady = false;
					activity.mNameListReady = false;

					// 在线程池中执行获取数据
					ThreadPoolManager.getInstance().setHighPriority(false);
					ThreadPoolManager.getInstance().setDaemon(false);
					ThreadPoolManager.getInstance().execute(new Runnable()
					{
						public void run()
						{
							Logger.d(TAG, "onAuthSuccess()-getProtocolData()");
							JalteRioManager.getInstance().loadProtocolData();
						}
					});
				} else
				{
					Logger.d(TAG, "onAuthSuccess() 为空");
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							activity.dismissLoadingDialog();
							Intent i = new Intent();
							i.setClass(activity,
									JalteRioAuthActivity.class);
							activity.startActivity(i);
						}
					});
				}
			}
		}

		@Override
		public void onCardsLoaded(List<SearchableContact> cards)
		{
		}
	}

	/**
	 * setIntent makes handleIntent4 and isOldUserAuthRequest read the new intent. The handler and
	 * listener are built only if initViews has not built them; otherwise the existing registration
	 * is kept.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		Logger.i(TAG, "onNewIntent");
		mIntentHandled = false;
		setIntent(intent);
		if (this.mHandler == null)
		{
			mHandler = new MessageHandler(this);
		}
		if (mDataListener == null)
		{
			mDataListener = new ActivityCardListener(this);
			JalteRioManager.getInstance().setCallback(mDataListener);
		}
		if (!handleIntent4())
		{
			Logger.d(TAG, " ! handle + fetchData()");
			fetchData2();
		}
	}

	/**
	 * The error code only picks a stats counter: 0 has its own, -2 and -4 share one, -3 has
	 * another, and any other code records nothing. The token alone decides what happens next.
	 */
	private void handleWxTokenResult(Bundle bundle)
	{
		Logger.d(TAG, "wxGetTokenSuccess");
		final String token = bundle.getString("token");
        int errCode = bundle.getInt("errCode");
        
        switch (errCode)
        {
        case 0:
            PerfStatsDelegate.recordCount(30379);
            break;
        case -2:
        case -4:
            PerfStatsDelegate.recordCount(30428);
            break;
        case -3:
            PerfStatsDelegate.recordCount(30427);
            break;
        default:
            break;
        }
        
		// With an empty token, only the error toast is shown. No loading dialog appears and
		// nothing is loaded.
		if (TextUtils.isEmpty(token))
		{
			ToastUtil.showToast(
					this.getString(
							R.string.lanvevan_auth_err),
					Toast.LENGTH_LONG);
		} else
		{
			this.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					showLoadingDialog(getString(R.string.lanvevan_loading));
				}
			});

			// The bundle's "transaction" string replaces the action read by handleIntent4.
			mSrcAction = bundle.getString("transaction");
			Logger.d(TAG, "mSrcAction = " + mSrcAction);
			Logger.d(TAG, "wxGetTokenSuccess() token received");
			ThreadPoolManager.getInstance().setDaemon(false);
			ThreadPoolManager.getInstance().setHighPriority(false);
			// The token exchange runs on the pool. The result comes back through the registered
			// JalteRioView callbacks.
			ThreadPoolManager.getInstance().executeNamed(new Runnable()
			{
				public void run()
				{
					JalteRioManager.getInstance().onAuthCodeResult(
							token);
				}
			}, "lanvevan_auth");
		}
	}

	private final View.OnClickListener mClickListener =
			new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					switch (v.getId())
					{
					// This is the topbar's add icon, registered in initTopbar. It does nothing
					// until a collect URL is known.
					case R.id.right_edge_image_relative:
					{

						openCollectWap();
						break;
					}
					case R.id.lanvevan_self_layout:
					{
						openSelfWap();
						break;
					}
					// Opens the list screen with the current collect URL, which may still be null,
					// and finishes this screen.
					case R.id.lanvevan_collect_bc:
					{
						PerfStatsDelegate.recordCount(30430);
						Intent intent = new Intent();
						intent.putExtra("INTENT_EXTRA_COLLECT_URL", mCollectionWap);
						intent.setClass(JalteRioMainActivity.this, 
						        JalteRioListActivity.class);
						startActivity(intent);
                        
						RunningStateChecker.setRunning(false);
						JalteRioMainActivity.this.finish();
						break;
					}

					case R.id.lanvevan_all_save_btn:
					{
						startSaveAll();
						break;
					}

					// Saving true under this key makes later message 2 handling keep the shade
					// hidden.
					case R.id.linearlayout_wxcard_first_use_shade:
					{
						mFirstUseShade.setVisibility(View.INVISIBLE);
						PreferenceStore.getInstance().putBoolean("W_C_A_I_N_Sho_Sh", true);
						break;
					}

					// Follows the same rules as the back key in onKeyDown. The difference is that
					// it also finishes this screen when the request is not an old-user auth
					// request.
					case R.id.left_edge_image_relative:
					{
						if (backupTipPending)
						{
							backupTipPending = false;
							showBackupTipDialog();
						} else
						{
						    if (isOldUserAuthRequest())
						    {
	                            Intent intent = new Intent();
	                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                            intent.setClass(JalteRioMainActivity.this, 
	                                    MiuiJumpUtil.getHomeActivityClass());
	                            startActivity(intent);
	                            RunningStateChecker.setRunning(false);
	                            JalteRioMainActivity.this.finish();
						    }
						    else
						    {
                                RunningStateChecker.setRunning(false);
						        JalteRioMainActivity.this.finish();
						    }
							
						}
						break;
					}

					default:
						break;
					}

				}
			};

	/**
	 * The handler must exist before the listener is registered, because every callback posts to
	 * mHandler. backupTipPending is cleared because the static value may still hold a state from
	 * an earlier instance.
	 */
	@Override
	protected void initViews()
	{
		setContentView(R.layout.layout_lanvevan_main);
		mAvatarHeight = DisplayUtil.dpToPx(40f);
		mAvatarWidth = DisplayUtil.dpToPx(40f);
		Logger.d(TAG, "mAvatarWidth = " + mAvatarWidth);
		Logger.d(TAG, "mAvatarHeight = " + mAvatarHeight);

		mCountView = (TextView) findViewById(R.id.lanvevan_count);
		mNameListView = (ListView) findViewById(R.id.lanvevan_name_list);

		// A null divider removes the lines between rows. A cache color hint of 0 keeps the list
		// background transparent while scrolling.
		mNameListView.setDivider(null);
		mNameListView.setAlwaysDrawnWithCacheEnabled(true);
		mNameListView.setCacheColorHint(0);

		mCollectLayout = (RelativeLayout) findViewById(R.id.lanvevan_collect_bc);		
		mCollectLayout.setOnClickListener(this.mClickListener);

		mSelfLayout = (RelativeLayout) findViewById(R.id.lanvevan_self_layout);
		mSelfLayout.setOnClickListener(this.mClickListener);

		mAvatarView = (OneImageView) findViewById(R.id.lanvevan_imageview);
		mSaveButton = (Button) findViewById(R.id.lanvevan_all_save_btn);
		mSaveButton.setOnClickListener(this.mClickListener);

		mNameListLayout =
				(LinearLayout) findViewById(R.id.linearlayout_lanvevan_name_list);

		mFirstUseShade = (LinearLayout) findViewById(R.id.linearlayout_wxcard_first_use_shade);
		mFirstUseShade.setOnClickListener(mClickListener);
		initTopbar();

		backupTipPending = false;
		this.mSyncCallback = new ActivityMessageForwarder(this);
		this.mHandler = new MessageHandler(this);
		this.mDataListener = new ActivityCardListener(this);
		JalteRioManager.getInstance().setCallback(mDataListener);
        Logger.d(TAG, "start !!!");
		if (!handleIntent4())
		{
			fetchData2();
		}
	}

	/**
	 * Both topbar icons share mClickListener, which tells them apart by view id.
	 */
	private final void initTopbar()
	{
		mTopbar = (AndroidLTopbar) findViewById(R.id.lanvevan_main_topbar);
		mTopbar.setTitleText(R.string.card_topbar_tittle);
		mTopbar.setLeftImageView(true, mClickListener, R.drawable.topbar_back_def);
		mTopbar.setRightEdgeImageView(true, mClickListener, R.drawable.title_icon_add);
	}

	/**
	 * A null or empty collect URL makes this a no-op, so the page is never opened without a
	 * target.
	 */
	private void openCollectWap()
	{
		if (!TextUtils.isEmpty(mCollectionWap))
		{
			PerfStatsDelegate.recordCount(30420);

			Intent intent = new Intent();
			intent.putExtra("WCCARDURL",
					mCollectionWap);
			intent.putExtra("WCCARDTITLE",
					getString(R.string.lanvevan_name_title_collect));
			intent.setClass(JalteRioMainActivity.this,
					JalteRioWapActivity.class);

			startActivity(intent);
		}
	}

	/**
	 * Along with the page URL, this passes the thumbnail URL that showUserInfo2 stored.
	 */
	private void openSelfWap()
	{
		if (mSelfWapUrl != null && mSelfWapUrl.length() > 0)
		{
			PerfStatsDelegate.recordCount(30419);

			Intent intent = new Intent();
			intent.putExtra("WCCARDURL",
					mSelfWapUrl);
			intent.putExtra(
					"WCCARDTHUMNALURL",
					mThumbnailUrl);
			intent.putExtra("WCCARDTITLE",
					getString(R.string.lanvevan_name_title_my));
			intent.setClass(JalteRioMainActivity.this,
					JalteRioWapActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Once a save starts, the button stays unclickable until a result or failure dialog closes or
	 * is cancelled. This keeps a second save from starting while one runs.
	 */
	private void startSaveAll()
	{
		mSaveButton.setClickable(false);
		PerfStatsDelegate.recordCount(30375);
		
		//检查设备使用上传的时候 
		SyncContactUseUploadController.useUploadOnWorkForType(this, "");
		
		// With no network, the button is made clickable again at once and the network error dialog
		// opens. No task is started.
		if (!NetworkUtil.isNetworkAvailable(this))
		{
			mSaveButton.setClickable(true);
			showNetErrorDialog();
		} else
		{
			//显示进度框
			this.showSyncProgress();
			// The running flag is set before the task starts. Every exit path from this screen
			// sets it back to false.
			RunningStateChecker.setRunning(true);
			//开始执行任务
			LocalRestoreTask
			.LocalRestoreTaskFactory
			.create(this.mSyncCallback, this.mCardList).start();
		}

	}

	@Override
	protected void onUIInitFinished()
	{
		Logger.i(TAG, "onUIInitFinished");
	}

	/**
	 * object must be a ContactSummary. Its phone, name and email go out as the group id, the group
	 * name and the name URL. The list screen opens and this screen finishes.
	 */
	@Override
	public void onObjectClick(int position, View view, Object object)
	{
		PerfStatsDelegate.recordCount(30431);
		Intent intent = new Intent();
		intent.putExtra("INTENT_EXTRA_GROUP_ID", ((ContactSummary) object).phone);
		intent.putExtra("INTENT_EXTRA_GROUP_NAME", ((ContactSummary) object).name);
		intent.putExtra("INTENT_EXTRA_NAME_URL", ((ContactSummary) object).email);
		intent.setClass(JalteRioMainActivity.this,
				JalteRioListActivity.class);
		startActivity(intent);	
        RunningStateChecker.setRunning(false);
		this.finish();
	}

	@Override
	public void onObjectLongClick(int position, View view, Object object)
	{
	}

	@Override
	public void onSyncStateChanged(int state, boolean success){
	}

	@Override
	public void onSyncStepChanged(int state)
	{
	}

	/**
	 * If a progress dialog is already showing, it is reused and no second one is built. The new
	 * dialog cannot be cancelled, so only the handler's outcome messages close it, through
	 * dismissProgressDialog.
	 */
	private void showSyncProgress() {
		boolean isShowing = false;
		if (mProgressDialog != null && mProgressDialog.isShowing()) { // 是否有进度框存在
			isShowing = true;
			Logger.i(TAG,
					"progressTccSyncDialogCreate is showing");
		}
		if (!isShowing) {
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			mProgressDialog = (ProgressDialog) new DialogManager.DialogBuilder(this, JalteRioMainActivity.class).create(4);
			mProgressDialog.setCallback(this, 1);
			mProgressDialog.showSubtipOnly();
			mProgressDialog.setTitleResIds(R.string.lanvevan_dialog_saving_title, R.string.lanvevan_dialog_saving_msg);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.show();
		}
	}
	
	/**
	 * Example: add 3, same 2, diff 1 sets the backup tip, records 5, and uses the add/update title
	 * with 3 and 3. Add 0, same 2 shows the no-add title but still sets the backup tip.
	 */
	private Dialog createAddResultDialog(int addCount, int sameCount, int diffCount) {
	    String title = "";
	    String btnLabel = "";
	    
	    if (addCount + sameCount > 0) {
	        backupTipPending = true;
	        PerfStatsDelegate.recordPairSecond(30377, addCount + sameCount);
	    }
	    
	    if (addCount > 0) {
	        if (sameCount + diffCount > 0) {
	            title = getString(R.string.lanvevan_dialog_title_add_update, 
	                    addCount, sameCount + diffCount);
	        }
	        else {
	            title = getString(R.string.lanvevan_dialog_title_add, 
	                    addCount);
	        }
            btnLabel = getString(R.string.str_new_feature_btn_confirme);
	    }
	    else {
	        title = getString(R.string.lanvevan_dialog_title_no_add);
            btnLabel = getString(R.string.str_new_feature_btn_confirme);
	    }
	    
		DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, JalteRioMainActivity.class);
		builder
		.setTitleRes(R.string.lanvevan_dialog_title)
		.setMessage(title)
		.setPositiveButton(btnLabel, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				try {
					arg0.dismiss();
					mSaveButton.setClickable(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {			
			@Override
			public void onCancel(DialogInterface dialog) {
				mSaveButton.setClickable(true);
			}
		});
		return builder.create(1);
	}

	/**
	 * A null list is ignored and the earlier list is kept. An empty list hides the list section.
	 * The save button is enabled as soon as any entry has positive flags; the loop stops at that
	 * entry and never disables the button.
	 */
	private void updateNameList(List<ContactSummary> nameList)
	{
		if (null == nameList)
		{
			return;
		} else
		{
			mCardList = nameList;
		}

		if (nameList.size() > 0)
		{
			mNameListLayout.setVisibility(View.VISIBLE);
		} else
		{
			mNameListLayout.setVisibility(View.GONE);
		}
		mAdapter =
				new CardNameAdapter(this, this, nameList);
		mNameListView.setAdapter(mAdapter);

		for (ContactSummary name : nameList)
		{
			if (name != null && name.flags > 0)
			{
				mSaveButton.setEnabled(true);
				return;
			}
		}

	}

	/**
	 * When info or its subtitle is null, neither URL is stored, so the self page stays
	 * unavailable. The subtitle is both the stored thumbnail URL and the avatar image source.
	 */
	private void showUserInfo2(ContactHeader info)
	{
		if (null == info || null == info.subtitle)
			return;

		mThumbnailUrl = info.subtitle;
		mSelfWapUrl = info.iconUrl;
		Logger.d(TAG, "showUserInfo() mSelfWap = " + mSelfWapUrl);

		ImageManager.getInstance(this).display(mAvatarView, 0, 0,
		        info.subtitle, mAvatarWidth,
				mAvatarHeight, 5);
	}

	/**
	 * Progress is ignored once the dialog is gone or the activity is finishing.
	 */
	private void updateProgress(int position)
	{
		if ((mProgressDialog != null) && !isFinishing())
		{
			mProgressDialog.setProgress(position);
		}
	}

	/**
	 * Dismissing or cancelling this dialog makes the save button clickable again, which ends the
	 * lock that startSaveAll began.
	 */
	protected Dialog createFailDialog() {
		DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, JalteRioMainActivity.class);
		builder.setTitleRes(R.string.lanvevan_dialog_fail_title).setMessageRes(R.string.lanvevan_dialog_fail_msg).setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					dialog.dismiss();
					mSaveButton.setClickable(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {			
			@Override
			public void onCancel(DialogInterface dialog) {
				mSaveButton.setClickable(true);
			}
		});
		return builder.create(1);
	}

	/**
	 * The field is cleared only after a successful dismiss, so the next showSyncProgress builds a
	 * new dialog.
	 */
	protected void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			try {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The positive button opens the wireless settings screen. startSaveAll has already made the
	 * save button clickable again.
	 */
	private void showNetErrorDialog()
	{
		DialogManager.DialogBuilder builder =
				new DialogManager.DialogBuilder(
						this,
						JalteRioMainActivity.class);
		builder.setMessageRes(R.string.dialog_net_access_err)
		.setTitleRes(R.string.str_warmtip_title)
		.setIconRes(android.R.drawable.ic_dialog_alert)
		.setPositiveButtonRes(R.string.str_view_net_setting, new DialogInterface.OnClickListener()
		{		
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				WirelessSettingsUtil.openWirelessSettings(JalteRioMainActivity.this);
			}
		});	
		Dialog dialog =
				builder.create(1);
		dialog.show();
	}

	/**
	 * Returns at once if a backup dialog is already showing. The positive button sets UI task 15
	 * and goes to the home activity with CLEAR_TOP; the negative button only finishes. Both clear
	 * the running flag.
	 */
	private void showBackupTipDialog()
	{
        if (mBackupDialog == null || !mBackupDialog.isShowing())
        {
            mBackupDialog = null;
        }
        else
        {
            return;
        }
        
		String alertTitle = getString(R.string.lanvevan_save_card_sync_tips);
		String positiveButton = getString(R.string.str_merge_finish_gotobackup);

		DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, JalteRioMainActivity.class);
		builder
        .setTitleRes(R.string.lanvevan_dialog_title)
        .setMessage(alertTitle)
        .setPositiveButton(positiveButton, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton) {
                Logger.i(TAG, "backToMain");
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                UITaskManager.setTask(15);
                
                Intent i = new Intent();
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("jump_from_pack_contacts", "jalterio_main_activity");
                i.setClass(JalteRioMainActivity.this, 
                        MiuiJumpUtil.getHomeActivityClass());
                startActivity(i);
                RunningStateChecker.setRunning(false);
                JalteRioMainActivity.this.finish();
            }
        })
        .setNegativeButtonRes(R.string.str_merge_finish_notbackup, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                RunningStateChecker.setRunning(false);
                JalteRioMainActivity.this.finish();
            }

        });
        mBackupDialog = builder.create(2);

        // A null dialog or a finishing activity skips show(). backupTipPending has already been
        // cleared by the caller, so the tip is not offered again.
        if (mBackupDialog == null || isFinishing())
        {
            return;
        }

        try {
            mBackupDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

    /**
     * While the tip is pending, back shows it and consumes the event. Otherwise an old-user auth
     * request first starts the home activity, and every case then falls through to the normal back
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        {
            if (backupTipPending)
            {
                backupTipPending = false;
                showBackupTipDialog();
                return true;
            }
            else
            {
                if (isOldUserAuthRequest())
                {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(JalteRioMainActivity.this, 
                            MiuiJumpUtil.getHomeActivityClass());
                    startActivity(intent);
                    RunningStateChecker.setRunning(false);
                    this.finish();
                }
            }
            
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the "transaction" extra of the current intent. A null intent, bundle or value gives
     * false.
     */
    private boolean isOldUserAuthRequest() 
    {
        Intent j = getIntent();
        boolean isOldUser = false;
        if (j == null)
        {
            Logger.d(TAG, "backToMainui():intent null");
            return false;
        }

        Bundle b = j.getExtras();
        if (b == null)
        {
            Logger.d(TAG, "backToMainui(): bundle null");
            return false;
        }

        String srcAction = b.getString("transaction");

        if (srcAction == null)
        {
            Logger.d(TAG, "backToMainui(): transaction null");
            return false;
        }

        if (srcAction.equals("com.tencent.qqpim.ACTION_OLD_USER_AUTH_REQ"))
        {
            Logger.d(TAG, "backToMainui():ACTION_OLD_USER_AUTH_REQ");
            isOldUser = true;
            return true;
        }
        return isOldUser;
    }

	/**
	 * If a loading dialog is already showing, nothing new is built. The dialog is cancelable, so
	 * the user can close it before the data arrives.
	 */
	private void showLoadingDialog(String text)
	{
        if (mLoadingDialog == null || !mLoadingDialog.isShowing())
        {
        }
        else
        {
            return;
        }
	    
		DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, JalteRioMainActivity.class);
		builder
        .setMessage(text)
        .setCancelable(true);
        
		mLoadingDialog = builder.create(3);
		mLoadingDialog.show();
	}

	/**
	 * The field keeps its reference after dismissing, and showLoadingDialog checks isShowing
	 * instead of null.
	 */
	private void dismissLoadingDialog()
	{
		if (mLoadingDialog != null && mLoadingDialog.isShowing())
		{
			try
			{
				mLoadingDialog.dismiss();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
