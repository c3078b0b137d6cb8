/*
 * Serves a client callback with data about the signed-in account. It fetches a token from the
 * server and returns it with the account, reports how many local changes are unsynced, and asks a
 * backup service how many apps can be backed up or restored. It can also fetch a token and hand
 * it, with the account, to an installed security app over a bound service. Results go to a
 * ShareCallback with an outer code (0 for the token reply, 1 for the unsynced count, 2 for app
 * counts) and a KEY_RET_CODE inside the data. The token and callback are held in fields, so a
 * later request replaces them.
 */
package com.tencent.qqpim.service.share.notice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.qq.jce.wup.UniAttribute;
import com.qq.jce.wup.UniPacket;
import com.qq.taf.jce.PrileLia;
import com.tencent.qqpim.cloudconfig.guid.GuidManager;
import shark.SharkCallback;
import com.tencent.qqpim.cloudconfig.network.shark.SharkSender;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.sdk.apps.appmanager.ApplicationManager;
import com.tencent.belnonor.sdk.apps.appmanager.SoftwareItem;
import com.tencent.qqpim.sdk.apps.backup2.SoftwareUtil;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.qqpim.sdk.syncmodel.DbChangeInfo;
import app.util.AppInfo;
import com.tencent.qqpim.sdk.util.ImeiUtil;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.qqpimlite.commom.DataEntity;
import com.tencent.qqpimlite.commom.ShareCallback;
import com.tencent.tmsecurelite.commom.ConstantsTmsLite;
import com.tencent.tmsecurelite.service.SecureService;
import com.tencent.wscl.wslib.codec.PacketCodec;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.jce.AccountInfo;
import app.jce.Body;
import app.jce.Packet;
import app.jce.PageRange;
import app.jce.RecoverAppEntry;

import org.json.JSONException;

import protocol.CSGetToken;
import protocol.SCGetToken;

/**
 * 查看变化icon动态数据的数据模型
 */
public class ShareChangeNoticeModel {
	
	/**
	 * Set by registerListener and read by tokenCallback when the token reply arrives; while null,
	 * the reply is dropped and its stat is not recorded.
	 */
	private ShareCallback callback;

    /**
     * Written only in bindSecureService's reply handler just before binding, and read in
     * onServiceConnected, so it must be set before the bind starts.
     */
    private String token;
    
    /**
     * Holds the bound interface only for the span of onServiceConnected; it is cleared after the
     * message is sent and on disconnect.
     */
    private SecureService secureService;

    /**
     * Shared reply handler for registerListener's token request; it reports to whichever callback
     * the field holds when the reply arrives, not when the request was sent.
     */
    SharkCallback tokenCallback = new SharkCallback() {
        @Override
        public void onFinish(int arg1, int arg2, int arg3, int arg4, PrileLia resp) {
            // The response is examined only when both the third and fourth arguments are zero; any
            // other pair reports code 1.
            if (arg3 == 0 && arg4 == 0) {
                Logger.i("ShareChangeNoticeModel", "ESharkCode.ERR_NONE");
                if (resp != null && resp instanceof SCGetToken) {
                    Logger.i("ShareChangeNoticeModel", "resp instanceof SCGetToken");
                    SCGetToken r = (SCGetToken) resp;
                    // Result 0 passes the token on, results 1 to 8 are forwarded unchanged as the
                    // return code, and any other value becomes 1, so a result of 12 is reported as
                    // 1.
                    switch (r.result) {
                    case 0:
                        replyToken(r.token);
                        break;
                    case 1:
                        replyCode(1);
                        break;
                    case 2:
                        replyCode(2);
                        break;
                    case 3:
                        replyCode(3);
                        break;
                    case 4:
                        replyCode(4);
                        break;
                    case 5:
                        replyCode(5);
                        break;
                    case 6:
                        replyCode(6);
                        break;
                    case 7:
                        replyCode(7);
                        break;
                    case 8:
                        replyCode(8);
                        break;
                    default:
                        replyCode(1);
                        break;
                    }
                } else {
                    Logger.i("ShareChangeNoticeModel", "GetGalroDorListener() resp == null");
                    replyCode(1);
                }
            } else {
                Logger.i("ShareChangeNoticeModel", "retCode = " + arg3);
                replyCode(1);
            }

        }

        // Reads the account at reply time rather than request time. An empty account yields return
        // code 1 with no token; otherwise the reply carries code 0 plus the account and token. If
        // a put fails, the partly filled data is still sent.
        protected void replyToken(String token) {
            DataEntity data = new DataEntity();
            try {
                String qq = AccountInfoFactory.getAccountInfo().getAccount();
                if (TextUtils.isEmpty(qq)) {
                	data.put("KEY_RET_CODE", 1);
				} else {
					data.put("KEY_RET_CODE", 0);
					data.put("QQ", qq);
					data.put("TOKEN", token);
				}
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            if (null != callback) {
                try {
                    callback.onResultGot(0, data);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                PerfStatsDelegate.recordCount(30959);
            }
        }
        
		// Sends only the return code under callback code 0, the same outer code as a token reply,
		// so receivers tell the two apart by KEY_RET_CODE.
		private void replyCode(int code) {
			DataEntity data = new DataEntity();
			try {
				data.put("KEY_RET_CODE", code);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (null != callback) {
				try {
					callback.onResultGot(0, data);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				PerfStatsDelegate.recordCount(30960);
			}
		}
    };
    
    // 连接安全中心后把帐号和token传过去
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            secureService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder s) {
            // These steps run once per bind: send the account and token, unbind, and drop the
            // interface, so each successful bind delivers the token a single time.
            secureService = (SecureService) ConstantsTmsLite.asInterface(s);
            Bundle data = new Bundle();
            data.putString("key_qq", AccountInfoFactory.getAccountInfo().getAccount());
            data.putString("key_token", token);
            Bundle result = new Bundle();
            try {
                // The result bundle is passed but never read; a failed send is printed and the
                // unbind still runs.
                secureService.sendMessage(720897, data, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Unbinding from inside the connection callback ends the link right after one
                // message; a failure here does not stop the stat below.
                ContextHolder.context.unbindService(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            secureService = null;
            PerfStatsDelegate.recordCount(30968);
        }
    };

    /**
     * Stops early with a stat if the security app is missing or its version code is 1066 or lower.
     * Otherwise it requests a token and binds to the app's service only if result 0 comes back
     * with a non-empty token; every failing path records the same stat and does nothing else.
     */
    public void bindSecureService() {
        // 安全中心未安装，统计，return
        if (!SoftwareUtil.isPackageInstalled(ContextHolder.context, "com.tencent.qqpimsecure")) {
            PerfStatsDelegate.recordCount(30965);
            return;
        }
        // 版本号不高于1066，统计，return
        try {
            PackageInfo info = ContextHolder.context.getPackageManager().getPackageInfo("com.tencent.qqpimsecure", 1);
            if (info.versionCode <= 1066) {
                PerfStatsDelegate.recordCount(30966);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        CSGetToken req = new CSGetToken();
        req.deviceId = PlatformInfo.getDeviceId();
        req.guid = PreferenceStore.getInstance().getGuid();

        req.loginKey = AccountInfoFactory.getAccountInfo().getLoginKey();
        req.account = AccountInfoFactory.getAccountInfo().getAccount();
        // Uses its own callback rather than tokenCallback, so nothing is reported to the
        // ShareCallback on this path.
        SharkSender.getInstance().sendShark(7001, 0, req, new SCGetToken(), new SharkCallback() {
            @Override
            public void onFinish(int seq, int cmdid, int retCode, int subRetCode, PrileLia prileLia) {
                // Only retCode is checked here, whereas tokenCallback also requires the sub code
                // to be zero.
                if (retCode == 0) {
                    if (prileLia != null && prileLia instanceof SCGetToken) {
                        Logger.i("ShareChangeNoticeModel", "resp instanceof SCGetToken");
                        SCGetToken r = (SCGetToken) prileLia;
                        if (r.result == 0) {
                            if (TextUtils.isEmpty(r.token)) {
                                PerfStatsDelegate.recordCount(30967);
                                return;
                            }
                            // Must be stored before bindService because onServiceConnected reads
                            // this field.
                            token = r.token;
                            Intent intent = ConstantsTmsLite.getIntent(11);
                            try {
                                ContextHolder.context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            PerfStatsDelegate.recordCount(30967);
                        }
                    } else {
                        PerfStatsDelegate.recordCount(30967);
                    }
                } else {
                    PerfStatsDelegate.recordCount(30967);
                }
            }
        });
    }


    /**
     * Replaces any earlier callback, so if two registrations overlap, both token replies go to the
     * latest callback. The answer arrives asynchronously through tokenCallback.
     */
    public void registerListener(ShareCallback callback) {
    	PerfStatsDelegate.recordCount(30958);
        this.callback = callback;
        CSGetToken req = new CSGetToken();
        req.deviceId = PlatformInfo.getDeviceId();
        req.guid = PreferenceStore.getInstance().getGuid();

        req.loginKey = AccountInfoFactory.getAccountInfo().getLoginKey();
        req.account = AccountInfoFactory.getAccountInfo().getAccount();
        SharkSender.getInstance().sendShark(7001, 0, req, new SCGetToken(), tokenCallback);
    }


    /**
     * Runs synchronously on the caller's thread and answers under callback code 1. The unsynced
     * number is the sum of added and deleted local items from the statistics call; for example, 3
     * added and 2 deleted give UNSYNC_NUM 5.
     */
    public void reportUnsyncCount(ShareCallback callback) {
    	PerfStatsDelegate.recordCount(30964);
        DataEntity de = new DataEntity();
        try {
            de.put("KEY_RET_CODE", 0);

            // Zero is reported when no sync time has been stored.
            de.put("LAST_SYNC_TIME", PreferenceStore.getInstance().getLong("L_C_S_T", 0L));

            DbChangeInfo info = StatisticsFactory.getStatisticsUtil().syncCollectLocalDataChange(1, AccountInfoFactory.getAccountInfo().getAccount());
            int addCount = info.addCount;
            int delCount = info.delCount;
            int upCount = addCount + delCount;
            de.put("UNSYNC_NUM", upCount);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent even if a put failed, carrying only the keys added before the failure.
        try {
            callback.onResultGot(1, de);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Builds the request on the caller's thread, including the list of installed apps, then posts
     * it and parses the reply on a new thread. Every reply from this path uses callback code 2.
     */
    public void queryNotBackupAppNum(final ShareCallback callback) {
    	PerfStatsDelegate.recordCount(30961);
        final List<SoftwareItem> candiates = new ApplicationManager(ContextHolder.context).getApps(false, false, false, false);
        Packet pkt = new Packet();
        pkt.header = new AccountInfo();
        pkt.header.nickname = AccountInfoFactory.getAccountInfo().getAccount();
        pkt.header.channel = PreferenceStore.getInstance().getString("CHANNEL", "");
        pkt.header.deviceId = GuidManager.getGuid();
        pkt.header.userId = ImeiUtil.getImei();
        pkt.header.isVip = AccountInfoFactory.getAccountInfo().getAccountType() != 1;
        pkt.header.country = PreferenceStore.getInstance().getGuid();
        pkt.header.avatarUrl = AccountInfoFactory.getAccountInfo().getLoginKey();
        pkt.header.region = PlatformInfo.getRegion();
        pkt.header.platform = 2;
        pkt.header.gender = AppInfo.getVersionCode(ContextHolder.context);
        pkt.header.city = AppInfo.getVersionName(ContextHolder.context);
        pkt.header.token = PlatformInfo.getToken();
        pkt.body = new Body();

        // A null or empty app list still sends a request, with an empty apps list.
        if (candiates != null && !candiates.isEmpty()) {
            pkt.body.apps = new ArrayList<RecoverAppEntry>(candiates.size());
            for (SoftwareItem software : candiates) {
                RecoverAppEntry app = new RecoverAppEntry();
                app.versionCode = software.getVersionCode();
                // Null text fields become empty strings before encoding.
                app.appName = StringUtil.nullToEmpty(software.getName());
                app.packageName = StringUtil.nullToEmpty(software.getPackageName());
                app.versionName = StringUtil.nullToEmpty(software.getVersionName());
                app.signature = StringUtil.nullToEmpty(software.getSignature());
                app.size = software.getSize();
                pkt.body.apps.add(app);
            }
        } else {
            pkt.body.apps = new ArrayList<RecoverAppEntry>(0);
        }

        UniPacket uniPkg = new UniPacket(true);
        ((UniAttribute) uniPkg).setEncodeName("UTF-8");
        uniPkg.setRequestId(1);
        uniPkg.setServantName("backup");
        uniPkg.setFuncName("GetNotBackupAppNum");
        uniPkg.put("req", pkt);

        // Encoded and Base64-wrapped before the thread starts, so the thread only does the network
        // round trip and decoding.
        final byte[] reqBytes = Base64Util.encode(uniPkg.encode());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Filled by the post call but not read afterwards.
                AtomicInteger statusCode = new AtomicInteger();
                byte[] respData = NetworkUtil.post(reqBytes, PreferenceStore.getServerUrl(), statusCode);
                // A null response, an undecodable packet and a missing "resp" object all end in
                // the same failure reply.
                if (respData == null) {
                    Logger.i("ShareChangeNoticeModel", "respData = null");
                    replyFailure(callback);
                    return;
                }
                UniPacket revPacket = PacketCodec.decode(respData);
                if (revPacket == null) {
                    Logger.i("ShareChangeNoticeModel", "revPacket = null");
                    replyFailure(callback);
                    return;
                }
                PageRange resp = null;
                try {
                    resp = revPacket.getByClass("resp", new PageRange());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (resp == null) {
                    Logger.i("ShareChangeNoticeModel", "resp = null");
                    replyFailure(callback);
                    return;
                }
                // The reply reuses a range structure: start is the status, end the backup count
                // and step the restore count. Example: start 0, end 4, step 7 reports 4 apps to
                // back up and 7 to restore; -1 is a failure and -2 a server error.
                switch (resp.start) {
                case 0:
                    replyBackupCounts(callback, resp.end, resp.step);
                    break;
                case -1:
                    replyFailure(callback);
                    break;
                case -2:
                    replyServerError(callback);
                    break;
                default:
                    break;
                }

            }
        }).start();
    }

	/**
	 * Uses the same outer code 2 and the same stat as replyFailure; only KEY_RET_CODE 2 versus 1
	 * separates a server error from a failure.
	 */
	private void replyServerError(ShareCallback callback) {
		DataEntity de = new DataEntity();
		try {
			de.put("KEY_RET_CODE", 2);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			callback.onResultGot(2, de);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		PerfStatsDelegate.recordCount(30963);
	}
    
	private void replyFailure(ShareCallback callback) {
		DataEntity de = new DataEntity();
		try {
			de.put("KEY_RET_CODE", 1);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			callback.onResultGot(2, de);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		PerfStatsDelegate.recordCount(30963);
	}
	
	/**
	 * Unlike the failure replies, it records a separate success stat; the last sync time defaults
	 * to 0 when none has been stored.
	 */
	private void replyBackupCounts(ShareCallback callback, int end, int step) {
		DataEntity de = new DataEntity();
		try {
			de.put("KEY_RET_CODE", 0);//返回码
			de.put("LAST_SYNC_TIME", PreferenceStore.getInstance().getLong("L_C_S_T", (long) 0));//上次同步时间
			de.put("CAN_BACKUP_NUM", end);//可备份
			de.put("CAN_RECOVER_NUM", step);//可恢复
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			callback.onResultGot(2, de);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		PerfStatsDelegate.recordCount(30962);
	}
	
}
