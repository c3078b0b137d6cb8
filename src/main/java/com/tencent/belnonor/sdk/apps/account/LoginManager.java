/*
 * Picks a login back end by numeric login type, builds it by reflection with the Context, and
 * routes the ILoginMgr calls to it, reporting starts and results through LoginReporter. In the QQ
 * flows (loginQuick, loginQQ) a callback is handed to the model, and the results it delivers are
 * handled on new threads that switch on a status code and turn it into calls on the caller's
 * listener. On success the sig info goes into the static userSigInfo, profile data loaded from the
 * model goes into the AccountInfoImpl singleton, and the listener gets onStart. Many methods cast
 * the model to QQLoginModel, so they need a login type whose model is of that class.
 */
package com.tencent.belnonor.sdk.apps.account;

import android.content.Context;
import android.content.Intent;

import com.tencent.belnonor.sdk.accesslayer.interfaces.ILoginMgr;
import com.tencent.belnonor.sdk.apps.account.qq.LoginCallbackAdapter;
import com.tencent.belnonor.sdk.apps.account.qq.LoginErrorCallback;
import com.tencent.belnonor.sdk.apps.account.qq.LoginIntentListener;
import com.tencent.belnonor.sdk.apps.account.qq.LoginListener;
import com.tencent.belnonor.sdk.apps.account.qq.QQLoginModel;
import com.tencent.belnonor.sdk.apps.account.qq.QQLoginModelNewBase;
import com.tencent.belnonor.sdk.contract.RecordCounter;
import com.tencent.belnonor.sdk.defines.ClassNames;
import com.tencent.qqpim.sdk.util.ClassFactory;
import com.tencent.wscl.wslib.platform.Logger;

import oicq.wlogin_sdk.request.Ticket;
import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;
import oicq.wlogin_sdk.tools.ErrMsg;

public class LoginManager implements ILoginMgr {

    /**
     * Declared as RecordCounter, the generic model type; QQ-specific calls cast it to
     * QQLoginModel, and a model of another class makes those casts throw ClassCastException.
     */
    private RecordCounter loginModel = null;

    private final int loginType;
    
    /**
     * Set only by loginQQ and read by getLoginKeyByA2, so loginQQ has to run first for that method
     * to reach a listener.
     */
    private LoginListener callback;
    
    /**
     * Static, so every LoginManager instance shares and overwrites the same value; it is written
     * on each successful QQ login.
     */
    public static WUserSigInfo userSigInfo = null;

    /**
     * Accepted login types are 1, 2, 4, 6 and 8, each mapping to one class-name index; ClassNames
     * turns that index into the name ClassFactory loads.
     */
    public LoginManager(Context context, final int loginType) {
        this.loginType = loginType;
        String className = null;

        // login model class is chosen by login type
        switch (loginType) {
            case 2:
                className = ClassNames.getLoginClassName2(ClassNames.LoginModelIndex.E_CLASS_INDEX_MobileLoginModel.getIndex());
                break;

            case 1:
                className = ClassNames.getLoginClassName2(ClassNames.LoginModelIndex.E_CLASS_INDEX_QQLoginModel.getIndex());
                break;

            case 8:
                className = ClassNames.getLoginClassName2(ClassNames.LoginModelIndex.E_CLASS_INDEX_QQLoginModelVkey.getIndex());
                break;

            case 6:
                className = ClassNames.getLoginClassName2(ClassNames.LoginModelIndex.E_CLASS_INDEX_VkeyLoginModel.getIndex());
                break;

            case 4:
                className = ClassNames.getLoginClassName2(ClassNames.LoginModelIndex.E_CLASS_INDEX_ThirdPartyLoginModel.getIndex());
                break;
        }

        // Any other loginType leaves className null, so loginModel stays null and the methods that
        // check for it return -101 or null.
        if (null != className) {
            // The model class must have a constructor taking exactly one Context, since that is
            // the only signature passed to ClassFactory.
            loginModel = (RecordCounter) ClassFactory.newInstance(className, new Object[] {
                context
            }, new Class[] {
                Context.class
            });
        }
    }

    @Override
    public int loginMobile(String uid, String pwd) {
        // The start is reported before the argument checks, so a call with null input still logs a
        // start followed by a -101 result.
        LoginReporter.reportStart(loginType);
        int result = -101;

        if (null == loginModel || null == uid || null == pwd) {
            Logger.e("LoginMgr", "login():null == mLoginModel");
            LoginReporter.reportResult(loginType, -101);
        } else {
            // countDiffs returns the login result code directly, and that same code is reported
            // and returned.
            result = loginModel.countDiffs(uid, pwd);
            LoginReporter.reportResult(loginType, result);
        }

        return result;
    }

	@Override
	public void loginQuick(final LoginIntentListener listener) {
		LoginReporter.reportStart(loginType);
		// The adapter remaps the model's events onto differently named listener methods: onStop
		// goes to onFinish, onFallback goes to onStop, onError passes the code through, and
		// onIntent goes to onIntentLaunch.
		LoginCallbackAdapter adapter = new LoginCallbackAdapter() {
			@Override
			public void onStop() {
				Logger.e("LoginMgr", "onLoginQuickFail");
				listener.onFinish();
			}

			@Override
			public void onError(int errorCode) {
				Logger.e("LoginMgr", "onParameterError");
				listener.onError(errorCode);
			}
			
			@Override
			public void onFallback() {
				Logger.e("LoginMgr", "onLoginQQVersionUnsupported");
				listener.onStop();
			}

			@Override
			public void onIntent(Intent intent) {
				Logger.e("LoginMgr", "onLoginIntent");
				listener.onIntentLaunch(intent);
			}

			@Override
			public void onResult(final String account, long mainSigMap, int retType, long vRet, final String errMsg, final WUserSigInfo sigInfo, final int status, ErrMsg oErrMsg) {
				// The status handling runs on a new thread named OnGetStWithPasswd, so every
				// listener call from onResult arrives off the caller's thread.
				new Thread(
						new Runnable() {

							@Override
							public void run() {
								Ticket a2Ticket;
								Ticket st;
								switch (status) {
									// Statuses 41 and 116 end the thread with no listener call and
									// no report.
									case 41:
									case 116:
										break;
									case 0:
										// Two tickets are pulled from sigInfo with the flags 64
										// and 131072, and their b fields go to buildSyncRequest
										// along with the account.
										a2Ticket = oicq.wlogin_sdk.request.d_2.a(sigInfo, 64);
										st = oicq.wlogin_sdk.request.d_2.a(sigInfo, 131072);
										int result = ((QQLoginModel)loginModel).buildSyncRequest(account, a2Ticket.b, st.b);
										// Both 0 and 1003 count as success; for example, 1003
										// takes the else branch and reports 0, while 5 calls
										// listener.onError(5) and reports 5.
										if (0 != result && 1003 != result) {
											listener.onError(result);
											LoginReporter.reportResult(loginType, result);
										} else {
											userSigInfo = sigInfo;
											WloginSimpleInfo wsi = new WloginSimpleInfo();
											((QQLoginModel) loginModel).loadSimpleInfo(account, wsi);
											// The byte arrays are decoded with the platform
											// default charset; unlike finishLogin, this path sets
											// no gender.
											AccountInfoImpl.getInstance().setNickName(new String(wsi.e));
											AccountInfoImpl.getInstance().setPortraitUrl(new String(wsi.h));
											listener.onStart();
											LoginReporter.reportResult(loginType, 0);
										}
										break;
									// Here a status of 1 gives onCancel, while the same status in
									// loginQQ gives onStop.
									case 1:
										Logger.e("LoginMgr", "S_PWD_WRONG");
										listener.onCancel();
										break;
									case 2:
										//用户需要输入验证码登陆
										byte[] bytesVerify = ((QQLoginModel) loginModel)
												.getSigBytes(account);
										String pictureUrl = ((QQLoginModel) loginModel)
												.getSigString(account);
										listener.onSuccess(bytesVerify, pictureUrl);
										break;
									// Any status not listed, including -1000, gives onFinish and
									// no report.
									default:
										listener.onFinish();
								}
							}
						}, "OnGetStWithPasswd").start();
			}
		};

		((QQLoginModel) loginModel).startQQLogin(adapter);
	}

    /**
     * Passes the intent to the model so the login started by loginQuick can continue.
     */
    @Override
    public void resolveQloginIntent(Intent intent) {
        ((QQLoginModel) loginModel).handleIntent(intent);
    }
    
    @Override
    public int getLoginKeyByA2(String qq, byte[] a2, byte[] _Gtkey) {
    	// Uses the A2 bytes supplied by the caller instead of a ticket from sigInfo, and finishes
    	// with whatever the shared userSigInfo holds at that moment.
    	int result = ((QQLoginModel) loginModel).buildSyncRequest(qq,
    			a2, _Gtkey);
    	
    	// The same 0-or-1003 success rule as the callback flows; on success finishLogin sends the
    	// report, while on failure nothing is reported.
    	if(result != 0 && result != 1003) {
    		callback.onError(result);
    	} else {
    		//登陆成功
    		finishLogin(callback, qq, userSigInfo);
    	}
    	return result;
    }

    @Override
    public void loginQQ(final String qq, String mobile, final LoginListener listener) {
		LoginReporter.reportStart(loginType);
		// The listener is stored before validation, so even a rejected call replaces the one
		// getLoginKeyByA2 will use.
		this.callback = listener;
        // On bad input the listener gets -101 right away, but no result is reported after the
        // start.
        if (null == loginModel || null == qq || null == mobile) {
            Logger.e("LoginMgr", "login():null == mLoginModel");
            listener.onError(-101);
            return;
        }
        ((QQLoginModel) loginModel).login(qq, mobile,
                new LoginErrorCallback() {
                    @Override
                    public void onLoginResult(final String account, long mainSigMap,
                            int retType, long vRet, final String errMsg,
                            final WUserSigInfo sigInfo, final int status, ErrMsg oErrMsg) {
                        // Unlike the other threads here, this one has no name.
                        new Thread(
                                new Runnable() {

                                    @Override
                                    public void run() {
                                        Ticket a2Ticket;
                        				Ticket pt4;
                                        switch (status) {
                                            case 41:
                                            case 116:
                                                break;
                                            // On success finishLogin handles the report; on
                                            // failure the code goes to onError with no report,
                                            // unlike loginQuick.
                                            case 0:
                                            	a2Ticket = oicq.wlogin_sdk.request.d_2
                                                        .a(sigInfo, 64);
                                                pt4 = oicq.wlogin_sdk.request.d_2.a(sigInfo, 131072);
                                                int result = ((QQLoginModel)loginModel).buildSyncRequest(account, a2Ticket.b, pt4.b);
                                                if (0 != result && 1003 != result) {
                                                    listener.onError(result);
                                                    break;
                                                }
	                    							finishLogin(listener, account, sigInfo);
                                                break;
                                            case 1:
                                                Logger.e("LoginMgr", "S_PWD_WRONG");
                                                listener.onStop();
                                                break;
                                            case 2:
                                                //用户需要输入验证码登陆
                                                byte[] bytesVerify = ((QQLoginModel) loginModel)
                                                        .getSigBytes(account);
                                                String pictureUrl = ((QQLoginModel) loginModel)
                                                        .getSigString(account);
                                                listener.onVerifyRequired(bytesVerify, pictureUrl);
                                                break;
                                                
                                            // A status of -1000 is logged as E_NO_RET and gives
                                            // onCancel rather than the default onFinish.
                                            case -1000:
                                                //异常
                                            	Logger.e("LoginMgr", "E_NO_RET");
                                                listener.onCancel();
                                                break;
                                            default:
                                                listener.onFinish();
                                        }
                                    }
                                }).start();
                    }

                    // 检验验证码
                    @Override
                    public void onPictureCheck(final String account,
                            byte[] bytesVerify, final WUserSigInfo sigInfo,
                            final int result, final ErrMsg errMsg) {
                        // A result of 2 asks the user for SMS verification with freshly read sig
                        // data, 0 delivers both tickets to onSuccess without calling finishLogin,
                        // and any other result stores errMsg's b() and a() on the model before
                        // onFinish.
                        new Thread(
                                new Runnable() {

                                    @Override
                                    public void run() {
                                        if (result == 2) {
                                            byte[] bytesVerify = ((QQLoginModel) loginModel).getSigBytes(account);
                                            String pictureUrl = ((QQLoginModel) loginModel).getSigString(account);
                                            listener.onSmsVerify(bytesVerify, pictureUrl);
                                        } else if (result == 0) {
                                        	Ticket a2Ticket = oicq.wlogin_sdk.request.d_2
                                                    .a(sigInfo, 64);
											Ticket pt2 = oicq.wlogin_sdk.request.d_2.a(sigInfo,
													131072);
                                            listener.onSuccess(account, sigInfo, a2Ticket.b, pt2.b);
                                        } else {
                                            ((QQLoginModel) loginModel).setErrorMessage(errMsg.b());
                                            ((QQLoginModel) loginModel).setSessionId(errMsg.a());
                                            listener.onFinish();
                                        }
                                    }
                                }, "OnCheckPictureAndGetSt").start();
                    }

                    // 刷新验证码
                    @Override
                    public void onPictureRefresh(final String account,
                            final WUserSigInfo sigInfo, byte[] bytesVerify, final int result,
                            ErrMsg errMsg) {
                        // Only a result of 0 pushes a new picture through onVerifyRequired; any
                        // other result is dropped and the listener hears nothing.
                        new Thread(
                                new Runnable() {

                                    @Override
                                    public void run() {

                                        if (result == 0) {
                                            byte[] bytesVerify = ((QQLoginModel) loginModel).getSigBytes(account);
                                            String pictureUrl = ((QQLoginModel) loginModel).getSigString(account);
                                            listener.onVerifyRequired(bytesVerify, pictureUrl);
                                        }
                                    }
                                }, "OnRefreshPictureData").start();
                    }

                    @Override
                    public void onError(int retType) {
                        // Always reports type 1 with code 207 and passes 207 to the listener,
                        // whatever retType or loginType is.
                        LoginReporter.reportResult(1, 207);
                        listener.onError(207);
                    }
                });
    }
    
    /**
     * Reports success first, then stores the sig info, copies the profile into AccountInfoImpl,
     * and ends with onStart, so by the time listener.onStart runs the profile is already set.
     */
    private void finishLogin(LoginListener listener, String account, WUserSigInfo sigInfo){
		LoginReporter.reportResult(loginType, 0);
		userSigInfo = sigInfo;
		WloginSimpleInfo loginSimpleInfo = new WloginSimpleInfo();
		((QQLoginModel) loginModel).loadSimpleInfo(account, loginSimpleInfo);
		AccountInfoImpl.getInstance().setNickName(new String(loginSimpleInfo.e));
		// A null or empty d array leaves any earlier gender in place; otherwise only its first
		// byte matters.
		if(loginSimpleInfo.d != null && loginSimpleInfo.d.length > 0) {
			// For example, a first byte of 2 gives FEMALE, while 0 or any value other than 1 or 2
			// gives UNKNOWN.
			switch(loginSimpleInfo.d[0]) {
				case 0:
					AccountInfoImpl.getInstance().setGender(Gender.UNKNOWN);
					break;
				case 1:
					AccountInfoImpl.getInstance().setGender(Gender.MALE);
					break;
				case 2:
					AccountInfoImpl.getInstance().setGender(Gender.FEMALE);
					break;
				default:
					AccountInfoImpl.getInstance().setGender(Gender.UNKNOWN);
					break;
			}
		}
		AccountInfoImpl.getInstance().setPortraitUrl(new String(loginSimpleInfo.h));
		listener.onStart();
    }
    
    @Override
    public boolean refreshCaptcha() {
        // Returns the model's isAccountValid result unchanged.
        return ((QQLoginModel) loginModel).isAccountValid();
    }

    /**
     * Returns -101 for a missing model or null input; unlike loginMobile, nothing is reported.
     */
    @Override
    public int verifyAccount(String mobile, String codeStr) {
        int result = -101;

        if (null == loginModel || null == mobile || null == codeStr) {
            Logger.e("LoginMgr", "login():null == mLoginModel");
        } else {
            result = loginModel.countMatches(mobile, codeStr);
        }

        return result;
    }
    
    /**
     * Hands both strings to the model's setModuleAndAction and returns its code, or -101 for a
     * missing model or null input.
     */
    @Override
    public int verifyCode(String code, String captcha) {
        int result = -101;

        if (null == loginModel || null == code || null == captcha) {
            Logger.e("LoginMgr", "login():null == mLoginModel");
        } else {
            result = ((QQLoginModel) loginModel).setModuleAndAction(code, captcha);
        }

        return result;
    }

    /**
     * Returns the model's checkPimPassword code, or -101 for a missing model or null input, with
     * no report.
     */
    @Override
    public int verifyPimPwd(String uid, String pwd) {
        int result = -101;

        if (null == loginModel || null == uid || null == pwd) {
            Logger.e("LoginMgr", "login():null == mLoginModel");
        } else {
            result = ((QQLoginModel) loginModel).checkPimPassword(uid, pwd);
        }

        return result;
    }

    @Override
    public String getLoginKey() {
        // Returns null when the constructor got an unknown login type.
        return null == loginModel ? null : loginModel.getSource();
    }

    @Override
    public void stop() {
        // Doing nothing without a model makes stop safe to call after any constructor outcome.
        if (null != loginModel) {
            loginModel.reset();
        }
    }

    @Override
    public String getServerExtMsg() {
        // Returns an empty string rather than null when there is no model or the model is not a
        // QQLoginModelNewBase.
        return null == loginModel || !(loginModel instanceof QQLoginModelNewBase) ? "" 
                : ((QQLoginModelNewBase) loginModel).getErrorMessage();
    }
}
