/*
 * Fetches the user's bind information through SoftwareApiClient and copies a successful result
 * into the BindInfoStore singleton. It reports the outcome either as handler message codes from
 * requestBindInfo2 or as a boolean to a BindCheckListener from checkAccountBound. A non-null,
 * non-empty account number counts as bound and turns the store's security flag on. An empty one
 * turns it off. Cancelling only silences handler messages; the store is still written after
 * cancel.
 */
package accountsecurity;

import android.os.Handler;

import account.login2.LoginKeyRefresher;
import network.NetworkChecker;
import executor.BackgroundExecutor;
import app.AppContext;
import cloud.quavavex.GalroDorInfo;

import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 检测用户是否绑定QQ信息
 */
public class AccountBindChecker
{
	private final static String TAG = "b";

	/**
	 * One client per checker, reused by both query paths and by the login-key retry.
	 */
	private SoftwareApiClient service = null;

	private boolean cancelled = false;

	public AccountBindChecker()
	{
		service = new SoftwareApiClient();
	}

	public void cancel()
	{
		// Does not stop a query already sent; only requestBindInfo2 checks it, before each handler
		// message.
		cancelled = true;
	}

	/**
	 * Returns false in every case; the outcome arrives later on the handler as 36877 when bound,
	 * 36878 when not bound, 36886 for codes other than 0 and 2, and 36888 when the login-key
	 * refresh fails.
	 */
	public boolean requestBindInfo2(final Handler handler)
	{

		BackgroundExecutor.getInstance().execute(new Runnable()
		{
			@Override
			public void run()
			{
				service.queryUserInfo(new AccountSecurityService.BindInfoListener()
				{

					@Override
					public void onBindInfo(GalroDorInfo galroDorInfo)
					{
						FileLog.logInfo(TAG, "requestBindInfo level = " + (int) galroDorInfo.getFlag());
						switch (galroDorInfo.getCode())
						{
							case 0:
							{
								FileLog.logInfo(TAG, "requestBindInfo _RESULT_SUCC " + galroDorInfo.getParam());

								BindInfoStore bindInfoStore = BindInfoStore.getInstance();
								// Mapping into the store: param is the account number, extra the
								// ticket, flag the level, name the session key; BindInfoStore
								// persists only the account number and the security flag.
								bindInfoStore.setAccountNumber(galroDorInfo.getParam());
								bindInfoStore.setTicket(galroDorInfo.getExtra());
								bindInfoStore.setLevel(galroDorInfo.getFlag());
								bindInfoStore.setSessionKey(galroDorInfo.getName());
								if (galroDorInfo.getParam() != null && !galroDorInfo.getParam().equals(""))
								{
									bindInfoStore.setSecurityEnabled(true);
									if (cancelled == false && handler != null)
									{
										handler.sendEmptyMessage(36877);
									}
								} else
								{
									bindInfoStore.setSecurityEnabled(false);
									if (cancelled == false && handler != null)
									{
										handler.sendEmptyMessage(36878);
									}
								}
								break;
							}
							case 2:
							{
								FileLog.logDebug(TAG, "_RESULT_LOGINKEY_EXPIRED");
								// Code 2 triggers a login-key refresh; on success the whole
								// request is issued again on a new executor task with the same
								// handler, so the caller hears nothing until that later reply.
								LoginKeyRefresher.getInstance().refreshLoginKey(new LoginKeyRefresher.RefreshCallback()
								{

									@Override
									public void onResult(int retCode)
									{

										if (retCode == 0)
										{
											FileLog.logInfo(TAG, "requestBindInfo() RESULT_LOGIN_KEY_EXPIRED resp = _RESULT_SUCC");
										} else
										{
											FileLog.logInfo(TAG, "requestBindInfo() RESULT_LOGIN_KEY_EXPIRED resp = " + retCode);
										}

										if (retCode == 0)
										{
											requestBindInfo2(handler);
										} else
										{
											if (cancelled == false && handler != null)
											{
												handler.sendEmptyMessage(36888);
											}
										}
									}
								});
								break;
							}
							default:
								if (cancelled == false && handler != null)
								{
									handler.sendEmptyMessage(36886);
								}
								break;
						}
					}
				});
			}
		});

		return false;
	}

	/**
	 * 检测是否已经绑定
	 */
	public void checkAccountBound(final BindCheckListener listener)
	{
		FileLog.logInfo(TAG, "isAccountBindedSync");
		// With no network it reports true (bound) without querying, and the store is left as it
		// was.
		if (!NetworkChecker.isNetworkAvailable(AppContext.context))
		{
			if (listener != null)
			{
				listener.onBindChecked(true);
			}
			return;
		}

		// Unlike requestBindInfo2, the client is called on the caller's thread and there is no
		// login-key retry: any code other than 0 reports false and leaves the store unchanged.
		service.queryUserInfo(new AccountSecurityService.BindInfoListener()
		{

			@Override
			public void onBindInfo(GalroDorInfo galroDorInfo)
			{
				boolean isBinded = false;
				switch (galroDorInfo.getCode())
				{
					case 0:
					{
						FileLog.logInfo(TAG, "requestBindInfo _RESULT_SUCC " + galroDorInfo.getParam());
						BindInfoStore bindInfoStore = BindInfoStore.getInstance();
						bindInfoStore.setAccountNumber(galroDorInfo.getParam());
						bindInfoStore.setTicket(galroDorInfo.getExtra());
						bindInfoStore.setLevel(galroDorInfo.getFlag());
						bindInfoStore.setSessionKey(galroDorInfo.getName());
						if (galroDorInfo.getParam() != null && !galroDorInfo.getParam().equals(""))
						{
							isBinded = true;
							bindInfoStore.setSecurityEnabled(true);
						} else
						{
							isBinded = false;
							bindInfoStore.setSecurityEnabled(false);
						}
						break;
					}
					default:
						break;
				}
				if (listener != null)
				{
					listener.onBindChecked(isBinded);
				}
			}
		});
	}

	/**
	 * 检查绑定时需要的监听器
	 */
	public interface BindCheckListener
	{
		/**
		 * 检查绑定完成的回调方法
		 * 
		 * @param isBinded
		 *            true表示已经绑定，false 表示未绑定
		 */
		void onBindChecked(boolean isBinded);
	}
}
