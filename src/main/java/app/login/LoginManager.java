/*
 * Wraps one login model, picked by a type code at construction, and exposes the ILoginMgr
 * operations over it. Simple calls such as loginMobile, verifyAccount and getLoginKey forward to
 * that model behind a null guard. The two interactive flows, loginQuick and loginQQ, get results
 * from the model through handlers and move the work onto BackgroundExecutor. On success they fetch
 * a guid asynchronously from SharkNetworkManager and exchange a ticket through the model's
 * verifyCode. They then write nickname, login type and user token into the AccountInfo2 singleton
 * and notify the UI callback. State shared across calls is loginModel, the loginCallback stored by
 * loginQQ and the static userSigInfo.
 */
package app.login;

import android.content.Context;
import android.content.Intent;

import com.tencent.belnonor.sdk.accesslayer.interfaces.ILoginMgr;
import com.tencent.belnonor.sdk.apps.account.qq.QQLoginCallback;
import com.tencent.belnonor.sdk.apps.account.qq.QQLoginIntentHandler;
import com.tencent.belnonor.sdk.apps.account.qq.QQLoginManager;
import com.tencent.belnonor.sdk.apps.account.qq.QQLoginModel;
import com.tencent.belnonor.sdk.apps.account.qq.QQLoginModelNewBase;
import com.tencent.belnonor.sdk.apps.account.qq.QQLoginResultHandler;
import com.tencent.belnonor.sdk.apps.account.qq.QQLoginUiCallback;
import com.tencent.belnonor.sdk.utils.ClassBuilder;
import com.tencent.wscl.wslib.platform.FileLog;

import oicq.wlogin_sdk.request.Ticket;
import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.i_2;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;
import oicq.wlogin_sdk.tools.ErrMsg;
import oicq.wlogin_sdk.tools.util;

import account.AccountInfo2;
import com.tencent.belnonor.sdk.apps.account.Gender;

import app.callback3.Validator;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.report2.SoftUseUploadController;
import app.sdk.syncengine.ClassIndex;

import executor.BackgroundExecutor;

/**
 * Login-related work
 */
public class LoginManager implements ILoginMgr {
	/**
	 * Stays null when the constructor's type matches none of its five cases. The QQ-specific
	 * methods cast it to QQLoginModel, and the cast throws ClassCastException when another model
	 * class was built.
	 */
	private Validator loginModel = null;;
	/**
	 * Assigned by loginQQ before its null guard runs. It is read only by getLoginKeyByA2 and is
	 * null until loginQQ has been called once.
	 */
	private QQLoginCallback loginCallback;
	/**
	 * Static, so every LoginManager instance shares it. It is overwritten by each successful
	 * exchange, in handleLoginSuccess and in the quick flow's onGetStWithPasswd.
	 */
	private static  WUserSigInfo	userSigInfo;

	/**
	 * Construct
	 * 
	 * @param type
	 *            Login interface implementation type
	 */
	public LoginManager(Context context, int type) {
		// Maps the type code to a model class name: 2 mobile, 4 third party, 10 QQLoginModel, 8 QQ
		// vkey and 6 vkey. Any other code, for example 3, leaves model null, so loginModel stays
		// null and the guarded methods return -101.
		String model = null;
		switch (type) {
		case 2:
			model = ClassIndex.getLoginModelClassName(ClassIndex.LoginModelIndex.E_CLASS_INDEX_MobileLoginModel.toInt());
			break;
		case 4:
			model = ClassIndex.getLoginModelClassName(ClassIndex.LoginModelIndex.E_CLASS_INDEX_ThirdPartyLoginModel.toInt());
			break;
		case 10:
			model = ClassIndex.getLoginModelClassName(ClassIndex.LoginModelIndex.E_CLASS_INDEX_QQLoginModel.toInt());
			break;
		case 8:
			model = ClassIndex.getLoginModelClassName(ClassIndex.LoginModelIndex.E_CLASS_INDEX_QQLoginModelVkey.toInt());
			break;
		case 6:
			model = ClassIndex.getLoginModelClassName(ClassIndex.LoginModelIndex.E_CLASS_INDEX_VkeyLoginModel.toInt());
			break;		
		}
		

		if (model != null) {
			// Reflectively invokes the class's one-argument Context constructor. The result must
			// implement Validator for this cast to succeed.
			loginModel  = (Validator)ClassBuilder.newInstanceFromString2(model, new Object[]{context}, new Class[]{Context.class});
		}
	}

	/**
	 * Mobile phone login
	 */
	@Override
	public int loginMobile(String account,String pwd,String guid) {

		// Only account and pwd are null-checked; guid is passed through unchecked.
		if (null == loginModel || null == account || null == pwd) {
			FileLog.logError("LoginMgr",
					"login():null == mLoginModel");
			return -101;
		}
		// The model's compare result is returned unchanged as the login status.
		return loginModel.compare(account,pwd,guid);

	}
	/**
	 * 快速登录
	 * @param callback 快速登录的回调类
	 * @return void
	 */
	@Override
	public void loginQuick(final QQLoginUiCallback callback) {
		// Requires loginModel to be a QQLoginModel, because the cast below runs with no guard.
		FileLog.logInfo("LoginMgr", "loginQuick()");
		((QQLoginModel) loginModel).loginByIntent(new QQLoginIntentHandler() {
			/**
			 * 快速登录的intent回调
			 * @param intent 传递过来的intent
			 * @return void
			 */
			@Override
			public void onLaunchIntent(Intent intent) {
				FileLog.logError("LoginMgr", "onLoginIntent");
				callback.onIntent(intent);
			}
			/**
			 * 快速登录的结果回调
			 * @param account
			 * @param userSigInfo
			 * @param ret
			 * @param errMsg
			 * @return void
			 */
			@Override
			public void onIntentResult(final String account,
					final i_2.b_2 userSigInfo, final int ret, final ErrMsg errMsg) {
				// Captures the handler itself, because inside the Runnable 'this' would mean the
				// Runnable, and a retry needs the handler again.
				final QQLoginIntentHandler handler = this;
				BackgroundExecutor.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						// A non-zero ret restarts the intent login with the same handler while
						// util.d(ret) holds; any other failure ends with onFinish and no error
						// code.
						if (ret != 0) {
							if (util.d(ret)) {
                    			QQLoginManager.getInstance().loginWithIntent(handler);
							}else{
								callback.onFinish();
							}
						} else {
							// The key for getLoginKeyByA2 comes from i_2.b on field e of the
							// result, with the same 64 that the password flows pass to i_2.a.
							final byte[] key = i_2.b(userSigInfo.e, 64);
							SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
								@Override
								public void onGuid(String guid) {
									// On success, getLoginKeyByA2 has already run
									// handleLoginSuccess with loginCallback, which may be null,
									// and the static userSigInfo. This block then reads the
									// account again through QQLoginManager.checkSigInfo and writes
									// AccountInfo2 a second time.
									int getA2ret = getLoginKeyByA2(account, key,
											new byte[0], guid);
									// Both 0 and 1003 count as a successful exchange, as in every
									// other flow in this class.
									if (getA2ret == 0 || getA2ret == 1003) {
										WloginSimpleInfo info = new WloginSimpleInfo();
										QQLoginManager.getInstance()
												.checkSigInfo(account, info);

										// The length check keeps an empty array from throwing on
										// index 0. The first byte picks the Gender: 1 gives MALE,
										// 2 gives FEMALE, and 0 or anything else gives UNKNOWN.
										if (info.d != null && info.d.length > 0) {
											FileLog.logInfo("LoginMgr",
													"gender:" + info.d[0]);
											switch (info.d[0]) {
											case 0:
												AccountInfo2
														.getInstance()
														.setLoginType(
																Gender.UNKNOWN);

												break;
											case 1:
												AccountInfo2.getInstance()
														.setLoginType(
																Gender.MALE);

												break;
											case 2:
												AccountInfo2.getInstance()
														.setLoginType(
																Gender.FEMALE);

												break;
											default:
												AccountInfo2
														.getInstance()
														.setLoginType(
																Gender.UNKNOWN);

											}
										}
										// Nickname and token are always written, even when the
										// gender bytes are missing. The bytes are decoded with the
										// platform default charset.
										AccountInfo2.getInstance().setNickname(
												new String(info.e));
										AccountInfo2
												.getInstance()
												.setUserToken(new String(info.h));
										callback.onStart();
										// Only this quick-login success path reports count 30670.
										SoftUseUploadController.reportCount(30670, false);
									}else{
										// The exchange's non-success code goes to the UI
										// unchanged.
										callback.onError(getA2ret);
									}
								}
							});
						}
					}
				});
			}
			@Override
			public void onGetStWithPasswd(final String account, long uin,
					int cmd, long time, String ksid, final WUserSigInfo sigInfo,
					int ret, ErrMsg errMsg) {
				BackgroundExecutor.getInstance().execute(new Runnable() {
					public void run() {
						FileLog.logError("TESTWTLOGIN",
								" quick OnGetStWithPasswd ret = " + ret);
						// Codes 41 and 116 only log. 1 stops, 2 asks for verification and 0
						// exchanges the ticket. Every other code ends with onFinish, where
						// loginQQ's handler uses onCancel instead.
						switch (ret) {
						case 41:
						case 116:
							FileLog.logDebug("LoginMgr", "EXPIRED");
							break;
						// Login failed, password incorrect
						case 1:
							FileLog.logError("LoginMgr", "S_PWD_WRONG");
							callback.onStop();
							break;
						// Enter verification code
						case 2:
							// Ticket bytes and prompt text the model holds for this account are
							// handed to the UI for verification.
							final byte[] pt4token = ((QQLoginModel) loginModel)
									.getTicket(account);
							final String tip = ((QQLoginModel) loginModel)
									.getTicketText(account);
							callback.onNeedVerify(pt4token, tip);
							break;
						case 0:
							// Field b of this ticket is the key sent to verifyCode, along with an
							// empty exchange key.
							Ticket ticket = i_2.a(
									sigInfo, 64);
							SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
								@Override
								public void onGuid(String guid) {
									FileLog.logInfo("LoginMgr", "OnGetStWithPasswd guid = " + guid);
									int getA2ret = ((QQLoginModel) loginModel)
											.verifyCode(account,
													ticket.b,
													new byte[0], guid);
									if (getA2ret == 0 || getA2ret == 1003) {
										// The static field is updated only after the exchange
										// succeeds. This path does its own AccountInfo2 writes
										// instead of calling handleLoginSuccess.
										userSigInfo = sigInfo;
										WloginSimpleInfo info = new WloginSimpleInfo();
										((QQLoginModel) loginModel)
												.checkLoginInfo(account, info);

										if (info.d != null
												&& info.d.length > 0) {
											FileLog.logInfo("LoginMgr",
													"gender:" + info.d[0]);
											switch (info.d[0]) {
												case 0:
													AccountInfo2
															.getInstance()
															.setLoginType(
																	Gender.UNKNOWN);
		
													break;
												case 1:
													AccountInfo2
															.getInstance()
															.setLoginType(
																	Gender.MALE);
		
													break;
												case 2:
													AccountInfo2
															.getInstance()
															.setLoginType(
																	Gender.FEMALE);
		
													break;
												default:
													AccountInfo2
															.getInstance()
															.setLoginType(
																	Gender.UNKNOWN);
											}
										} else {
											FileLog.logError("LoginMgr",
													"gender:null");
										}
		
										AccountInfo2.getInstance().setNickname(
												new String(info.e));
										AccountInfo2
												.getInstance()
												.setUserToken(new String(info.h));
										callback.onStart();
									} else {
										callback.onError(getA2ret);
									}
								}
							});
							break;
						default:
							callback.onFinish();
							break;
						}
					}
				});
			};

		});
	}
	/**
	 * 通过A2获取登录key
	 * @param uin
	 * @param a2Key
	 * @param exchangeKey
	 * @param guid
	 * @return int
	 */
	@Override
	public int getLoginKeyByA2(String uin, byte[] a2Key, byte[] exchangeKey,
			String guid) {
		// Reports to loginCallback when loginQQ has set it. On
		// success this also stores userSigInfo and fills AccountInfo2 through handleLoginSuccess.
		FileLog.logInfo("LoginMgr", "getLoginKeyByA2() guid = " + guid);
		// Runs synchronously on the caller's thread; no guid is fetched here, so the caller must
		// supply it.
		int getA2ret = ((QQLoginModel) loginModel).verifyCode(uin,
				a2Key, exchangeKey, guid);
		if (getA2ret == 0 || getA2ret == 1003) {
			// Passes the static userSigInfo, which holds the last successfully stored value or
			// null, so handleLoginSuccess writes it back unchanged.
			handleLoginSuccess(
					loginCallback, uin,userSigInfo);
		} else if (loginCallback != null) {
			loginCallback.onError(getA2ret);
		}
		// The code is returned in every case, whether or not a callback was notified.
		return getA2ret;

	}
	/**
	 * 解析qq登录
	 * @param intent
	 * @return void
	 */
	@Override
	public void resolveQloginIntent(Intent intent) {
		((QQLoginModel) loginModel).onActivityIntent(intent);

	}
	/**
	 * qq登录
	 * @param account qq登录帐号
	 * @param pwd qq登录密码
	 * @return void
	 */
	@Override
	public void loginQQ(final String account, String pwd,
			final QQLoginCallback callback) {
		FileLog.logInfo("LoginMgr", "loginQQ()");
		// Stored before validation, so later getLoginKeyByA2 calls report to this callback even if
		// this login fails the guard.
		loginCallback = callback;
		if (null == loginModel || null == account || null == pwd) {
			FileLog.logError("LoginMgr",
					"login():null == mLoginModel");
			// Failure is reported through the callback because this method returns nothing.
			callback.onError(-101);
			return;
		}
		((QQLoginModel) loginModel).login(account, pwd, new QQLoginResultHandler() {

			@Override
			public void onResult(int err) {
				// The model's err is only logged; the UI always receives 207.
				FileLog.logError("LoginMgr", "onParameterError() err = "
						+ err);
				callback.onError(207);
			}

			@Override
			public void onGetStWithPasswd(final String acc, long yyuin,
					int retCode, long tag1, String ext, final WUserSigInfo uInfo,
					final int ret, final ErrMsg errMsg) {
				BackgroundExecutor.getInstance().execute(new Runnable() {
					public void run() {
						FileLog.logError("LoginMgr", "OnGetStWithPasswd ret = "
								+ ret);
						// -1000 ends with onFinish, and 41 and 116 produce no callback at all. 1
						// stops and 2 requests verification, while any other code cancels.
						switch (ret) {
						case -1000:
							FileLog.logError("LoginMgr", "E_NO_RET");
							callback.onFinish();

							break;
						case 41:
						case 116:
							break;
						case 1:
							FileLog.logError("LoginMgr", "S_PWD_WRONG");

							callback.onStop();

							break;
						case 2:
							final byte[] pt4token = ((QQLoginModel) loginModel)
									.getTicket(acc);
							final String tip = ((QQLoginModel) loginModel)
									.getTicketText(acc);
							callback.onNeedVerify(pt4token, tip);
							break;
						case 0:
							final Ticket ticket = i_2
									.a(uInfo, 64);
							SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
								@Override
								public void onGuid(String guid) {
									int getA2ret = ((QQLoginModel) loginModel)
											.verifyCode(acc, ticket.b,
													new byte[0], guid);
									FileLog.logInfo("LoginMgr",
											"getA2ret = " + getA2ret);
									if (getA2ret == 0 || getA2ret == 1003) {
										// On a successful exchange, handleLoginSuccess stores
										// uInfo statically and fills AccountInfo2 before calling
										// onStart.
										handleLoginSuccess(callback, acc, uInfo);
									} else {
										callback.onError(getA2ret);
									}
								}
							});
							break;
						default:
							callback.onCancel();
							break;
						}
					}
				});
			}

			@Override
			public void onCheckPictureAndGetSt(final String acc,
					final byte[] bKey, final WUserSigInfo uInfo,
					final int ret, final ErrMsg errMsg) {
				BackgroundExecutor.getInstance().execute(new Runnable() {
					public void run() {
						FileLog.logError("TESTWTLOGIN",
								"OnCheckPictureAndGetSt ret = " + ret);

						// 2 means another picture is needed. 0 hands acc, uInfo, ticket.b, an
						// empty exchange key and the guid to onLoginSuccess without exchanging
						// here; those values match getLoginKeyByA2's parameters.
						if (ret == 2) {
							final byte[] pic = ((QQLoginModel) loginModel)
									.getTicket(acc);
							final String tips = ((QQLoginModel) loginModel)
									.getTicketText(acc);

							callback.onVerifyResult(pic, tips);
						} else if (ret == 0) {
							final Ticket ticket = i_2
									.a(uInfo, 64);
							SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
								@Override
								public void onGuid(String guid) {
									FileLog.logInfo("LoginMgr", "loginQQ() onLoginCaptchaCorrect guid = " + guid);
									callback.onLoginSuccess(acc, uInfo,
											ticket.b, new byte[0], guid);
								}
							});
						} else {
							((QQLoginModel) loginModel).setErrorMessage(errMsg
									.c());
							((QQLoginModel) loginModel).setAccountName(errMsg
									.b());
							// Before cancelling, errMsg.c() is stored through setErrorMessage and
							// errMsg.b() through setAccountName.
							callback.onCancel();

						}

					}
				});

			}

			@Override
			public void onRefreshPictureData(final String acc,
					final WUserSigInfo uInfo, final byte[] bKey, final int ret,
					final ErrMsg errMsg) {
				BackgroundExecutor.getInstance().execute(new Runnable() {
					public void run() {
						FileLog.logError("TESTWTLOGIN",
								"OnRefreshPictureData ret = " + ret);

						// Only ret 0 delivers new picture data; any other ret gives the UI no
						// callback.
						if (ret == 0) {
							final byte[] pic = ((QQLoginModel) loginModel)
									.getTicket(acc);
							final String tips = ((QQLoginModel) loginModel)
									.getTicketText(acc);
							callback.onNeedVerify(pic, tips);

						}

					}
				});

			}
		});
	}

	/**
	 * Shared success step: stores uInfo in the static field and fills a WloginSimpleInfo through
	 * checkLoginInfo. It writes nickname, then login type, then token, and calls onStart only when
	 * a callback is present.
	 */
	private void handleLoginSuccess(final QQLoginCallback callback, final String acc,
			final WUserSigInfo uInfo) {
		userSigInfo = uInfo;
		final WloginSimpleInfo info = new WloginSimpleInfo();
		((QQLoginModel) loginModel).checkLoginInfo(acc,
				info);

		AccountInfo2.getInstance().setNickname(new String(info.e));
		if (info.d != null && info.d.length > 0) {
			// Same byte-to-Gender mapping as the quick flow: 1 gives MALE, 2 gives FEMALE,
			// anything else gives UNKNOWN.
			FileLog.logError("LoginMgr", "gender:" + info.d[0]);
			switch (info.d[0]) {
			case 0:
				AccountInfo2.getInstance()
						.setLoginType(Gender.UNKNOWN);

				break;
			case 1:
				AccountInfo2.getInstance().setLoginType(
						Gender.MALE);

				break;
			case 2:
				AccountInfo2.getInstance().setLoginType(
						Gender.FEMALE);

				break;
			default:
				AccountInfo2.getInstance()
						.setLoginType(Gender.UNKNOWN);

			}

		} else {
			FileLog.logError("LoginMgr", "gender:null");
		}
		AccountInfo2.getInstance()
				.setUserToken(new String(info.h));
		// The callback is null when getLoginKeyByA2 runs before any loginQQ call.
		if (callback != null) {
			callback.onStart();
		}
	}
	/**
	 * 刷新验证码
	 * @return boolean
	 */
	@Override
	public boolean refreshCaptcha() {
		// Returns the model's isSigValid result directly.
		return ((QQLoginModel) loginModel).isSigValid();
	}
	/**
	 * 帐号密码验证
	 * @param uin 登录帐号
	 * @param password 登录密码
	 * @param guid 标识用户唯一的Guid
	 * @return int
	 */
	@Override
	public int verifyAccount(String uin, String password,String guid) {
		if (loginModel == null || uin == null || password == null) {
			FileLog.logError("LoginMgr", "login():null == mLoginModel");
			return -101;
		}
		// The validate result is returned unchanged; -101 is reserved for the guard above.
		return loginModel.validate(uin, password,guid);
		
	}
	/**
	 * 验证码校验
	 * @param uin 登录帐号
	 * @return int
	 */
	@Override
	public int verifyCode(String uin, String password) {
		if (null == loginModel || null == uin || null == password) {
			FileLog.logError("LoginMgr", "login():null == mLoginModel");
			return -101;
		}
		// Forwards to setRequestParams, not to the model's verifyCode, which the login flows use
		// for their ticket exchange.
		return ((QQLoginModel) loginModel).setRequestParams(uin, password);
	}
	/**
	 * 验证pim密码
	 * @param uin 登录帐号
	 * @param password 登录密码
	 * @param listener 
	 * @return void
	 */
	@Override
	public void verifyPimPwd(final String uin, final String password, String guid,
			final ICheckPimListerer listener) {
		// On bad input the listener, if any, gets -101; with a null listener the failure is
		// silent.
		if (null == loginModel || null == uin || null == password) {
			FileLog.logError("LoginMgr", "login():null == mLoginModel");
			if (listener != null) {
				listener.result(-101);
			}
			return;
		}

		FileLog.logInfo("LoginMgr", "verifyPimPwd() guid = " + guid);
		((QQLoginModel) loginModel).requestTicket(uin, password, guid,
				new QQLoginModel.LoginResultListener() {
					// The model's errno reaches the listener unchanged, on whatever thread the
					// model calls back on.
					public void onResult(final int errno) {
						if (listener != null) {
							listener.result(errno);
						}
					};

				});
	}
	/**
	 * 得到LoginKey
	 * @return String
	 */
	@Override
	public String getLoginKey() {
		// Returns null, not an empty string, when no model was built.
		if(loginModel == null){
			return null;
		}
		return loginModel.getName();
	}
	/**
	 * 停止登录
	 * @return void
	 */
	@Override
	public void stop() {
		if(loginModel != null){
			// Does nothing when no model was built.
			loginModel.reset();
		}
	}

    @Override
    public String getServerExtMsg() {
        // Only a QQLoginModelNewBase model supplies a server message; any other model, or none,
        // yields an empty string.
        if(loginModel != null && loginModel instanceof QQLoginModelNewBase) {
            return ((QQLoginModelNewBase)loginModel).getErrorMessage();
        }
        return "";
	}
}
