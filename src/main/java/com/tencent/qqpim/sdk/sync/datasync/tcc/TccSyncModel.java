/*
 * Runs one data sync session between local databases and a server. Callers first register database
 * adapters through syncDb or syncDbFiltered and supply account, token, key and crypto flags
 * through addData, then call syncTask. syncTask drives a RemoteSync engine in a loop: each round
 * takes the engine's request buffer, optionally encrypts it with DynamicKey, posts it through the
 * TccEngineCallback, writes the response back and advances the engine. The loop stops on a
 * non-zero engine status, a failure or cancellation. While it runs, the engine calls the
 * RemoteSyncObserver handlers on this object, which update counters and forward scan-start and
 * progress messages to the same callback.
 */
package com.tencent.qqpim.sdk.sync.datasync.tcc;

import com.tencent.belnonor.sdk.sync.datasync.tcc.TccEngineCallback;
import com.tencent.belnonor.sdk.sync.datasync.tcc.TccSyncSession;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.IDao;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.crypto.DynamicKey;
import com.tencent.qqpim.sdk.dbadapter.SyncAdapterFactory;
import com.tencent.qqpim.sdk.statistics.DbMapPathUtil;
import com.tencent.qqpim.sdk.stat.EventDelegate;
import com.tencent.qqpim.sdk.util.ImeiUtil;
import com.tencent.tccsync.ITccSyncDbAdapter;
import com.tencent.tccsync.RemoteSync;
import com.tencent.tccsync.RemoteSyncObserver;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;
import com.tencent.wscl.wslib.platform.EncryptTool;

public class TccSyncModel extends RemoteSyncObserver implements TccSyncSession {

	/**
	 * Parallel to adapterTags by index: performSync pairs adapters.get(i) with adapterTags.get(i)
	 * and walks the count of adapterTags.
	 */
	private final Vector<ITccSyncDbAdapter> adapters = new Vector<ITccSyncDbAdapter>();
	private final Vector<String> adapterTags = new Vector<String>();

	// 开始扫描时上报的总数
	private int beginTotal = 0;
	// 备份进度
	private int backupIndex = 0;
	// 服务端新增数
	private int serverAdded = 0;
	// 服务端修改数
	private int serverModified = 0;
	// 服务端删除数
	private int serverDeleted = 0;
	// 服务端变更总数
	private int serverTotal = 0;
	// 还原进度
	private int restoreIndex = 0;
	// 本地新增数
	private int clientAdded = 0;
	// 本地修改数
	private int clientModified = 0;
	// 本地删除数
	private int clientDeleted = 0;

	/**
	 * Byte totals of request bodies sent and response bodies received; resetState zeroes both at
	 * the start of each run.
	 */
	private long uploadBytes = 0;
	private long downloadBytes = 0;

    /**
     * Set by close() and read by the sync loop between steps; volatile so a write from another
     * thread is seen by the worker.
     */
    private volatile boolean cancelled = false;
	/**
	 * Thread running performSync, recorded by resetState and cleared at the end of the run;
	 * close() interrupts it.
	 */
	private volatile Thread workThread = null;
    /**
     * Holds the engine's last error from the latest run that was not cancelled; getFailCount
     * returns it.
     */
    private int errorCode = 0;
    private TccEngineCallback messageSink = null;
    private String userAccount = null;
    private String sessionToken = null;
    /**
     * Only checked for being non-empty in canUseDynamicKey; the encryption itself uses
     * DynamicKey.getKey().
     */
    private byte[] dynamicKey = null;

    // 数据加密标识位
    // bit_0	表示请求是否加密，1表示加密，0表示不加密
    // bit_1	表示返回是否加密，1表示加密，0表示不加密
    private int cryptoFlags = 0x03;

    // 动态密钥是否开启
    private boolean dynamicKeyEnabled = false;


	/**
	 * The callback carries both the HTTP posts (sendData) and the progress messages, so it must be
	 * non-null before a sync runs.
	 */
	public TccSyncModel(final Context ctx, TccEngineCallback callback) {
		messageSink = callback;
	}


    /**
     * 同步总入口
     *
     */
	protected int runSync() {

		int syncResult;

		// Any Throwable escaping performSync becomes 4 if close() was called and 2 otherwise, so
		// syncTask returns a code instead of throwing.
		try {
			syncResult = performSync();
		} catch (Throwable t) {
			syncResult = this.cancelled
					? 4
					: 2;
		}

		return syncResult;
	}


	/**
	 * work内部同步逻辑处理
	 *
	 */
	protected int performSync() {
        // Stays 0 unless a step sets a code: 1 for missing credentials, 2 for local or engine
        // failures, 3 for post failures, 4 for cancellation.
        int res = 0;

        // 1.0, 重置状态
        resetState();

        // 2.0, 检查映射目录是否可用
        if (!DbMapPathUtil.ensureDbDir()) {
            // Returns before any engine is created, so there is nothing to end.
            return 2;
        }

        // 3.0 retrieve params
        final String loginSuid = this.sessionToken;
        final String loginAccount = this.userAccount;
		// Read from preferences on every run, defaulting to an empty string.
		final String serverHost =  PreferenceStore.getInstance().getString("BELNONOR_SERVER_URL", "");

        Logger.i("TccSyncModel", "serverHost is " + serverHost);

		final String imei = ImeiUtil.getImei();

		// Both values come from addData; without them the run ends with 1 before any engine is
		// created.
		if (TextUtils.isEmpty(loginSuid) || TextUtils.isEmpty(loginAccount)) {
			res = 1;
            return res;
        }

        // 4.0 decide to use dynamicKey or not
        RemoteSync remote = new RemoteSync();
        // Built up front but only used in dynamic-key mode, where it replaces the engine's post
        // URL.
        String syncUrl = DynamicKey.buildSyncUrl(loginAccount, imei, cryptoFlags);

        // 使用动态密钥时只保留 bit_0
        int untilCommitTag = cryptoFlags;
        // Example: cryptoFlags 0x03 with the dynamic key gives 0x01, which toCryptoFlags maps to
        // 0x0100; without it 0x03 stays and maps to 0x0110.
        if (isUsingDynamicKey()) {
            Logger.i("TccSyncModel", "work useDynamicKey");
            untilCommitTag &= 0x01;
        } else {
            Logger.i("TccSyncModel", "work use harcode Key");
        }


		// 4.1 登录初始化配置
		remote.setConfigure(serverHost, loginAccount, loginSuid, imei, this, 45600, toCryptoFlags(untilCommitTag));

		// 4.2 RemoteSync 添加同步资源
		for (int  i = 0; i < adapterTags.size(); i++) {
			final ITccSyncDbAdapter adapter = adapters.get(i);
			final String adapterTag = adapterTags.get(i);
			if (adapter != null) {
				final RemoteSync.SyncType syncType = adapter.getSyncType();
				if (syncType != null) {
					Logger.i("TccSyncModel", "work(), syncType:" + syncType.toInt());
					remote.addDataSource(syncType, adapter,
							adapterTag != null ? adapterTag : "");
				}
			}
		}

		// 5.0 rpc setting
        long t = -1;
        byte[] sendBuf = null;
        byte[] writeBackRecvBuf;
        Logger.i("TccSyncModel", "work(), loginAccount=" + loginAccount);
        // The loop runs only if start() returns 0; otherwise no round is posted and the result
        // comes from getLastError below.
        int statucRemoteSync = remote.start();

        // Counts rounds that reached the post step; read after the loop to pick result 1.
        int doCount = 0;
        // 6.0 statucRemoteSync 不为0或用户取消时退出循环
        do {
            // 是否需要退出
            if (0 != statucRemoteSync) {
                break;
            }
            if (this.cancelled) {
                break;
            }
            Logger.i("TccSyncModel", "work(), do,while entry/asyncnext leave time: " + Long.toString(System.currentTimeMillis()));
            doCount++;
            // Default target is the engine's own URL; dynamic-key mode replaces it below.
            String postUrl = remote.getPostUrl();

            try {
                // If this throws, nothing is posted for this round and the sync ends as failed.
                sendBuf = remote.GetPostBuf();
            } catch (Throwable e) {
                Logger.i("TccSyncModel", "work(), GetPostBuf e = " + e.toString());
                res = 2;
                break;
            }

            // 使用动态密钥时改用同步地址，按需加密请求
            if (isUsingDynamicKey()) {
                // In dynamic-key mode every round goes to syncUrl, but the body is encrypted only
                // when bit 0x2 of cryptoFlags is set.
                if ((cryptoFlags & 0x2) > 0) {
                    sendBuf = EncryptTool.encryptBytes(sendBuf, DynamicKey.getKey());
                }
                postUrl = syncUrl;
            }

            // 向Server端发送数据
            byte[] postRes = null;
            // Filled by sendData with the HTTP status; anything but 200 ends the run with 3.
            AtomicInteger postCode = new AtomicInteger();
            try {
                EventDelegate.onPostStart();
                postRes = messageSink.sendData(postUrl, sendBuf, postCode);
                // Reported as soon as sendData returns, before the status and body are checked.
                EventDelegate.onPostEnd(true);
                if (200 != postCode.get()) {
                    Logger.i("TccSyncModel", "work(), postRes=" + postCode);
                    res = 3;
                    break;
                }
                Logger.i("TccSyncModel", "work(), post leave time: " + Long.toString(System.currentTimeMillis()));

                // Counts the body as posted, which is the encrypted form when encryption applied.
                uploadBytes += sendBuf.length;
                Logger.i("TccSyncModel", "work(),POST UPLOAD TOTAL COUNT = " + Long.toString(uploadBytes));

                // Checked after the post but before the response is written back, so a cancelled
                // round's response is dropped.
                if (cancelled) {
                    break;
                }

                if (null == postRes) {
                    Logger.i("TccSyncModel", "work(), respBody == null");
                    res = 3;
                    break;
                }
                downloadBytes += postRes.length;
                Logger.i("TccSyncModel", "work(),POST DOWNLOAD TOTAL COUNT = " + Long.toString(downloadBytes));

            } catch (Exception exception) {
                Logger.e("TccSyncModel", "work(), Exception=" + exception.toString());
                res = 3;
                break;
            }


            // 5.3 writeBackRecvBuf：写回返回包
            t = System.currentTimeMillis();
            Logger.i("TccSyncModel", "work(),writeBackRecvBuf entry time: " + Long.toString(t));
            writeBackRecvBuf = postRes;

            // 对返回包解密
            if (isUsingDynamicKey() && (cryptoFlags & 0x2) > 0) {
                writeBackRecvBuf = EncryptTool.decryptBytes(postRes, DynamicKey.getKey());
            }

            try {
            remote.writeBackRecvBuf(writeBackRecvBuf);
            t = System.currentTimeMillis();
            Logger.i("TccSyncModel", "work(),writeBackRecvBuf leave time: " + Long.toString(t));


            // 5.4 asyncNext
            t = System.currentTimeMillis();
            Logger.i("TccSyncModel", "work(),asyncNext entry time: " + Long.toString(t));
            // next() returns the engine status; while it is 3, nextStep is called again without
            // posting, and any other non-zero value ends the loop at the top of the next round.
            statucRemoteSync = remote.next();
            Logger.i("TccSyncModel", "work(),statucRemoteSync: " + statucRemoteSync);

            while(3 == statucRemoteSync) {
                statucRemoteSync = remote.nextStep();
            }
            } catch (Throwable e) {
                Logger.e("TccSyncModel", "work(), Exception=" + e.toString());
                res = 2;
                break;
            }
        } while (true);
        t = System.currentTimeMillis();
        Logger.i("TccSyncModel", "work(),do,while leave time: " + Long.toString(t));


        // 6.0 try to get lastError
        if (this.cancelled) {
			res = 4;
        } else {
            int lastError = remote.getLastError();
            Logger.i("TccSyncModel", "work() lastError" + lastError);
            setErrorCode(lastError);

            // Example: a run that ended after its first round with lastError -32215 returns 1
            // whatever res was; a run whose loop set no code but whose engine reports a non-zero
            // error returns 2, while a 3 from a failed post is kept.
            if (1 == doCount && -32215 == lastError) {
                res = 1;
            } else if (0 == res && 0 != lastError) {
                res = 2;
				Logger.i("TccSyncModel", "work() lastError" + lastError);
            }
		}

        // 7.0 end and null the thread object
        long _endT = System.currentTimeMillis();
        // end() is reached on every path that created the engine, including failures and
        // cancellation.
        remote.end();
        long _endT1 = System.currentTimeMillis();

        // Cleared so a later close() does not interrupt this thread after the run has finished.
        workThread = null;

		// Re-checked after end(), so a close() arriving during end() still yields 4.
		if (this.cancelled) {
			res = 4;
		}

        Logger.i("TccSyncModel", "work(),end cost:" + Long.toString(_endT1 - _endT) + " res=" + res);
		return res;
    }


    /**
     * 按数据类型创建适配器并记录对应的映射标识
     *
	 */
	private void registerAdapter(final Context ctx,
                                final ITccSyncDbAdapter.DbAdapterType dataType,
                                final RemoteSync.SyncType opType,
                                final IDao dataAccessObj,
                                final List<String> filterFlags,
                                final boolean isBackup) {

		Logger.i("TccSyncModel", "addAdapter(), DbAdapterType=" + dataType.toInt() + " opType=" + opType.toInt());
		// Stays null for adapter types the switch does not handle.
		String dbMapTag = null;

        switch (dataType) {

            // 同步联系人
            case CONTACT: {
                // Contact, call log and black/white list use the plain factory and ignore
                // filterFlags and isBackup; both SMS kinds use the filtered one.
                adapters.add(SyncAdapterFactory.createAdapter(ctx, dataType, opType, dataAccessObj));
                // The map path is built from userAccount as it is at registration time, so addData
                // must run first for the path to reflect the account.
                dbMapTag = DbMapPathUtil.getContactMapPath(userAccount);
            } break;


            // 同步普通短信
            case SMS: {
                adapters.add(SyncAdapterFactory.createFilteredAdapter(ctx, dataType, opType, dataAccessObj,
                        filterFlags, isBackup));
                dbMapTag = DbMapPathUtil.getSmsMapPath(userAccount);
            } break;


            // 同步加密短信
            case SECSMS: {
                adapters.add(SyncAdapterFactory.createFilteredAdapter(ctx, dataType, opType, dataAccessObj,
                        filterFlags, isBackup));
                dbMapTag = DbMapPathUtil.getSecSmsMapPath(userAccount);
            } break;


            // 同步通话记录
            case CALLLOG: {
                adapters.add(SyncAdapterFactory.createAdapter(ctx, dataType, opType, dataAccessObj));
                dbMapTag = DbMapPathUtil.getCalllogMapPath(userAccount);
            } break;


            // 同步黑白名单
            case BWLIST: {
                adapters.add(SyncAdapterFactory.createAdapter(ctx, dataType, opType, dataAccessObj));
                dbMapTag = DbMapPathUtil.getBwlistMapPath(userAccount);
            } break;


            // Other types add no adapter; only the null tag below is appended.
            default: {
            } break;
		}

		// Appended on every call, whichever branch ran.
		adapterTags.add(dbMapTag);
	}


	@Override
	public void syncDb(final Context activity, final ITccSyncDbAdapter.DbAdapterType dataType, final RemoteSync.SyncType opType,
                    final IDao dataAccessObj) {
		// Unfiltered form: no filter flags and isBackup false.
		registerAdapter(activity, dataType, opType, dataAccessObj, null, false);
	}


	@Override
	public void syncDbFiltered(final Context activity, final ITccSyncDbAdapter.DbAdapterType dataType, final RemoteSync.SyncType opType,
                            final IDao dataAccessObj, List<String> filterFlags, boolean isBackup) {
		registerAdapter(activity, dataType, opType, dataAccessObj, filterFlags, isBackup);
	}

	@Override
	public int getAddCount() {
		// resetState leaves the add, update, delete and progress counters as they are, so they
		// accumulate over every run on this instance.
		return this.clientAdded;
	}

	@Override
	public int getUpdateCount() {
		return this.clientModified;
	}

	@Override
	public int getDeleteCount() {
		return clientDeleted;
	}

	@Override
	public int getServerAddCount() {
		return serverAdded;
	}

	@Override
	public int getServerUpdateCount() {
		return serverModified;
	}

	@Override
	public int getServerDeleteCount() {
		return serverDeleted;
	}

    public int getBackupIndex() {
        return backupIndex;
    }

	public int getRestoreIndex() {
		return restoreIndex;
	}

	// ---------------- RemoteSyncObserver -----------------------
	@Override
	public void handleESyncShDbClientAdd(final int param1, int param2) {
		// Client handlers add param2 to their counter, while the server handlers below add one per
		// call and ignore both parameters.
		this.clientAdded += param2;
		Logger.i("TccSyncModel", "handleESyncShDbClientAdd(), clientAddedNum=" + clientAdded + " param1=" + param1 + " param2=" + param2);
	}

	@Override
	public void handleESyncShDbClientMdf(final int param1, int param2) {
		this.clientModified += param2;
		Logger.i("TccSyncModel", "handleESyncShDbClientMdf() clientModifiedNum=" + clientModified
                + " param1=" + param1 + " param2=" + param2);
	}

	@Override
	public void handleESyncShDbClientDel(final int param1, int param2) {
		this.clientDeleted += param2;
		Logger.i("TccSyncModel", "handleESyncShDbClientDel() clientDeletedNum=" + clientDeleted
                + " param1=" + param1 + " param2=" + param2);
	}

	@Override
	public void handleESyncShDbServerAdd(final int param1, int param2) {
		this.serverAdded++;
		Logger.i("TccSyncModel", "handleESyncShDbServerAdd() serverAddedNum=" + serverAdded
                + " param1=" + param1 + " param2=" + param2);
	}

	@Override
	public void handleESyncShDbServerMdf(final int param1, int param2) {
		this.serverModified++;
		Logger.i("TccSyncModel", "handleESyncShDbServerMdf() serverModifiedNum=" + serverModified
                + " param1=" + param1 + " param2=" + param2);
	}

	@Override
	public void handleESyncShDbServerDel(final int param1, int param2) {
		this.serverDeleted++;
		Logger.i("TccSyncModel", "handleESyncShDbServerDel() serverDeletedNum=" + serverDeleted
                + " param1=" + param1 + " param2=" + param2);
	}

    @Override
    public void handleESyncShDbBeginScan(final int nType, int total) {
        // Stored as the total used by handleESyncProgressNotify in backup-style progress, then
        // forwarded as message 8201 with the type and total.
        this.beginTotal = total;
        Logger.d("TccSyncModel", "handleESyncShDbBeginScan()" + " param1=" + nType + " param2(total)=" + total);
        // 通知上层开始扫描
        sendMessage(8201, nType, total, 0, null);
    }

    @Override
    public void handleESyncShDbScanOkNotify(final int nType, int nIndex) {
        // Counts notifications and ignores nIndex, whereas handleESyncShDbServerActionNotify adds
        // nIndex to restoreIndex.
        this.backupIndex++;
        Logger.d("testIndex", "handleESyncShDbScanOkNotify()" + " param1=" + nType + " param2="
                + nIndex + " currentBackupIndex=" + backupIndex);
    }

	@Override
	public void handleESyncShDbServerNumOfChange(final int nType, int total) {
		this.serverTotal = total;
		Logger.d("TccSyncModel", "handleESyncShDbServerNumOfChange()" + " param1=" + nType + " param2(total)=" + total);
	}

	@Override
	public void handleESyncShDbServerActionNotify(final int nType, int nIndex) {
		this.restoreIndex += nIndex;
		Logger.d("testIndex", "handleESyncShDbServerActionNotify()" + " param1=" + nType + " param2="
                + nIndex + " currentRestoreIndex=" + restoreIndex);
	}

	@Override
	public void handleESyncShMapServerRefresh(final int nType, int nIndex) {
		// Only logs; no counter or message changes.
		Logger.i("TccSyncModel", "handleESyncShMapServerRefresh change to slow sync param1="
                + nType + " param2=" + nIndex);
	}

    @Override
    public void handleESyncProgressNotify(final int nType, int nIndex) {
        // Example: if the first adapter's sync type is 202 or 203, progress is backupIndex over
        // beginTotal; for any other type, or no adapters (id -1), it is restoreIndex over
        // serverTotal. Only adapters.get(0) decides.
        int syncTotalCount = beginTotal;
        int progressIndex = getBackupIndex();

        if (!isSpecialSyncType(((adapters != null && adapters.size() > 0) ? (adapters.get(0).getSyncType().toInt()) : (-1)))) {
            syncTotalCount = serverTotal;
            progressIndex = getRestoreIndex();
        }

        // 通知上层同步进度
        sendMessage(8195, nType, progressIndex, syncTotalCount, null);
    }


    /**
     * 同步类型是否为 202 或 203
     *
     */
    private boolean isSpecialSyncType(final int typeId) {
        if (202 == typeId || 203 == typeId) {
            return true;
        }
        return false;
    }

	@Override
	public void close() {
		// Reads the volatile field once so the null check and interrupt act on the same thread.
		final Thread worker = workThread;
		if (worker != null) {
			worker.interrupt();
		}
		this.cancelled = true;
		// Also sets the static flag in SyncAdapterFactory, which every instance shares; resetState
		// clears it when a run starts.
		setCancelFlag(true);
	}

	/**
	 * 设置取消同步标志
	 *
	 * @param isCancel
	 */
	private void setCancelFlag(boolean isCancel) {
		SyncAdapterFactory.cancelled = isCancel;
	}

	@Override
	public int syncTask() {
		return runSync();
	}

	private void sendMessage(int opcode, int param1, int param2, int param3, Object obj) {
		// 将消息封装成一个对象，然后传到上层去
		PMessage message = new PMessage();
		// Packs the opcode and three integer arguments into a PMessage and hands it to the
		// callback.
		message.msgId = opcode;
		message.arg1 = param1;
		message.arg2 = param2;
		message.arg3 = param3;
		message.obj1 = obj;
		messageSink.sendMessage(message);
	}

    @Override
    public void addData(final int type, final String session,
            final String token, final byte[] dynamicKey, int flags, boolean isMobileNet) {
        // Overwrites all session fields at once; performSync reads userAccount and sessionToken
        // and returns 1 if either is empty.
        this.userAccount = session;
        this.sessionToken = token;
        this.dynamicKey = dynamicKey;
        this.cryptoFlags = flags;
        this.setDynamicKeyEnabled(isMobileNet);
    }


    //
    //  把flags转为配置标志
    //	* bit_1 对应 0x0010
    //	* bit_0 对应 0x0100
    //
    private int toCryptoFlags(int in) {
        // Example: 0x03 becomes 0x0110, 0x02 becomes 0x0010, 0x01 becomes 0x0100 and 0x00 stays 0.
        int out = 0x00;
        if ((in & 0x2) > 0) {
            out |= 0x0010;
        }
        if ((in & 0x1) > 0) {
            out |= 0x0100;
        }
        return out;
    }


    @Override
    public int getFailCount() {
        // Returns the engine's last error code stored by performSync, not a count of failed items.
        return this.errorCode;
    }


    private boolean canUseDynamicKey() {
        String dynamicKeyVersion = DynamicKey.getKeyVersion();
        // Needs both the key bytes from addData and a non-empty key version from DynamicKey.
        if (null == dynamicKey || dynamicKey.length <= 0 || TextUtils.isEmpty(dynamicKeyVersion)) {
            Logger.i("TccSyncModel", "canUseDynamicKey no!");
            return false;
        } else {
            Logger.i("TccSyncModel", "canUseDynamicKey yes!");
            return true;
        }
    }


    public boolean isUsingDynamicKey() {
        if (!canUseDynamicKey()) {
            return false;
        }
        // True only when a usable key exists and addData enabled it.
        return dynamicKeyEnabled;
    }


    public void setDynamicKeyEnabled(boolean enable) {
        this.dynamicKeyEnabled = enable;
    }

    private void resetState() {
        // Clears the shared adapter cancel flag so a close() from an earlier run does not stop
        // this one's adapters.
        SyncAdapterFactory.cancelled = false;
        setErrorCode(0);
        // 记录当前线程，取消时用于中断
        workThread = Thread.currentThread();
        downloadBytes = 0;
        uploadBytes = 0;
    }

    private void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

}
