package app.net;

import app.messages.Bundle2;
import app.messages.ConfigMessage;

import app.callback3.TimeoutListener;
import app.device.ConfigFacade;
import com.qq.taf.jce.JceInputStream;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.concurrent.BlockingQueue;

import sdk.transfer.callback.TaskHandle;
import sdk.transfer.listener.TransferCallback;

/**
 * Passes SocketClient events on to a TransferCallback and closes the connection after 45 silent
 * seconds. After the first close, callback is null, so later closes only stop the timer.
 */
public class SocketConnection
		implements TimeoutListener, SocketListener
{
	private SecondTimer silentTimer = null;
	private SocketClient socketClient = null;

	private TransferCallback callback = null;

	private boolean canceled = false;

	/* package */ SocketConnection(TransferCallback callback, BlockingQueue<TaskHandle> quene)
	{
		this.callback = callback;
		this.socketClient = new SocketClient(this, quene);
	}

	public boolean connect(String host, int port, int connTimeOutSec) throws UnknownHostException, IOException
	{
		// Clears an earlier cancel so that a reconnect reports its close again.
		setCanceled(false);
		return this.socketClient.connect(host, port, connTimeOutSec);
	}

	/* package */ void startWorkers()
	{
		// The receive loop goes to the executor first. The send loop then blocks this thread until
		// it ends.
		this.socketClient.start();
		this.socketClient.runSendLoop();
	}

	public void cancel()
	{
		FileLog.logVerbose("DhwSocketConnection", "request cancel");
		// Set before closing so that doCloseConnection skips the close message to the callback.
		setCanceled(true);
		doCloseConnection(512);
	}

	@Override
	public void onRecvLoopBegin()
	{
		FileLog.logVerbose("DhwSocketConnection", "onRecvLoopBegin**");
		// The silence timer starts with the receive loop, not at connect.
		startSilentTimer();
	}

	@Override
	public void onSendLoopBegin()
	{
		FileLog.logVerbose("DhwSocketConnection", "onSendLoopBegin--");
	}

	@Override
	public void onTimeout(int timerType)
	{
		FileLog.logError("DhwSocketConnection", "Silent time out stop");
		doCloseConnection(513);
	}

	@Override
	public void onSent(int packSize, int bodySize, byte[] body, TaskHandle handle)
	{
		logPacket(body);
		resetSilentTimer();
	}

	@Override
	public void onSendFinished(int packSize, int bodySize, byte[] body, TaskHandle handle)
	{
		resetSilentTimer();

		if (callback != null)
		{
			callback.onData(packSize, bodySize, body, handle);
		}
	}

	@Override
	public void onRecvData(int bodyLen, byte[] body)
	{
		logPacket(body);

		resetSilentTimer();

		if (callback != null)
		{
			callback.onResult(bodyLen, body);
		}
	}

	@Override
	public void onRecvLoopEnd()
	{
		FileLog.logVerbose("DhwSocketConnection", "onRecvLoopEnd**");
		// Whichever loop ends first closes the connection, which stops the other loop. The second
		// close finds callback null and sends nothing.
		doCloseConnection(515);
	}

	@Override
	public void onSendLoopEnd()
	{
		FileLog.logVerbose("DhwSocketConnection", "onSendLoopEnd--");
		doCloseConnection(514);
	}

	public boolean isSocketStopped()
	{
		if (socketClient == null)
		{
			return false;
		}

		return socketClient.isStopped();
	}

	/**
	 * Stops the socket and, unless canceled, sends message 4100 carrying retCode and the last
	 * error text. The codes are 512 for cancel, 513 for timeout, 514 for the send loop and 515 for
	 * the receive loop. The lock and the nulled callback mean only the first caller sends the
	 * message.
	 */
	private void doCloseConnection(int retCode)
	{
		FileLog.logVerbose("DhwSocketConnection", "doCloseConnection");
		String host = null;
		synchronized (this)
		{
			if (callback != null)
			{
				if (socketClient != null)
				{
					socketClient.stop();
					host = socketClient.getHost();
				}

				if (!isCanceled())
				{
					FileLog.logVerbose("DhwSocketConnection", "doCloseConnection notify");
					callback.onMessage(PMessage.obtainMsg(4100, retCode, 0, -1, null, host));
				}

				callback = null;
			}
		}

		stopSilentTimer();
	}

	private void startSilentTimer()
	{
		FileLog.logVerbose("DhwSocketConnection", "startSilentTimer");
		if (silentTimer == null)
		{
			silentTimer = new SecondTimer(this);
		}
		// Set to 45 seconds. Every send or receive restarts it through resetSilentTimer.
		silentTimer.start(45);
	}

	private void resetSilentTimer()
	{
		if (silentTimer != null)
		{
			silentTimer.restart(45);
		}
	}

	private void stopSilentTimer()
	{
		if (silentTimer != null)
		{
			silentTimer.stop();
		}
	}

	public long getBytesSent()
	{
		if (socketClient != null)
		{
			return socketClient.getBytesSent();
		}

		return 0;
	}

	public long getBytesReceived()
	{
		if (this.socketClient != null)
		{
			return socketClient.getBytesReceived();
		}

		return 0;
	}

	private void logPacket(byte[] dataRequire)
	{

		// Runs only when package logging is enabled. It decrypts the body with the default key and
		// logs command, sequence number, data type and length, and a body that does not decrypt is
		// skipped.
		boolean canUse = ConfigFacade.isDebugSwitch();

		if (!canUse)
		{
			return;
		}

		byte[] payloadBuffBeforeDes = EncryptTool.decryptBytesWithDefaultKey(dataRequire);

		if (payloadBuffBeforeDes != null)
		{
			JceInputStream input = new JceInputStream(payloadBuffBeforeDes);
			Bundle2 commandPack = new Bundle2();
			commandPack.readFrom(input);
			ConfigMessage commandPackHeader = commandPack.config;
			int localPort = 0;
			if (socketClient != null)
			{
				localPort = socketClient.getLocalPort();
			}
			FileLog.logInfo("PACKAGE", "PackageLog()  cmd = " + commandPackHeader.revision
					+ " seqno = " + commandPackHeader.versionCode + " dataType = " + commandPackHeader.retries
					+ " bytes lenth = " + payloadBuffBeforeDes.length + " localPort:" + localPort);

		}

	}

	private boolean isCanceled()
	{
		return this.canceled;
	}

	private void setCanceled(boolean canceled)
	{
		this.canceled = canceled;
	}

	@Override
	public void onConnected(String hostname, String dstName,
			int port)
	{
		this.callback.onFinish(hostname, dstName, port);
	}

	@Override
	public void onCloseCode(int ret)
	{
		this.callback.onStart(ret);
	}
}
