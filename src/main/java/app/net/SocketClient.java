package app.net;

import executor.BackgroundExecutor;
import com.tencent.wscl.wslib.platform.StringUtil;
import com.tencent.wscl.wslib.platform.FileLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import sdk.transfer.callback.TaskHandle;
import sdk.transfer.listener.TransferCallback;

/**
 * TCP client for length-prefixed frames: a 4-byte body length, then the body. The receive loop
 * runs on a background executor, and the send loop runs on whichever thread calls runSendLoop.
 */
public class SocketClient
{
	private Socket socket = null;
	private InputStream input = null;
	private OutputStream output = null;
	private DataInputStream dataInput = null;
	private DataOutputStream dataOutput = null;
	/**
	 * Starts true, so the loops see a stopped client until connect clears it. It is volatile
	 * because stop writes it while the loop threads read it.
	 */
	private volatile boolean stopped = true;

	private SocketListener listener = null;
	BlockingQueue<TaskHandle> sendQueue = null;
	private long bytesReceived = 0;
	private long bytesSent = 0;
	private String host;

	public SocketClient(SocketListener listener, BlockingQueue<TaskHandle> queue)
	{
		this.listener = listener;
		this.sendQueue = queue;
	}

	/**
	 * Resets both counters and clears the stopped flag before resolving, so a failed resolve still
	 * leaves the client marked running. Returns false only when the host does not resolve; connect
	 * errors and timeouts throw instead.
	 */
	public boolean connect(String hostname, int port, int connTimeOutSec) throws UnknownHostException, IOException
	{
		InetAddress addr = null;

		setBytesReceived(0);
		setBytesSent(0);

		setStopped(false);

		try
		{
			addr = InetAddress.getByName(hostname);
		}
		catch (UnknownHostException e)
		{
			FileLog.logError("DhwSocket", "connect UnknownHostException e:" + e.toString());
			addr = null;
		}

		if (addr == null)
		{
			return false;
		}

		String dstName = addr.getHostAddress();

		InetSocketAddress sa = new InetSocketAddress(dstName, port);

		// Negative seconds fall back to 15, so 10 gives 10000 ms and -1 gives 15000 ms. A value of
		// 0 stays 0, which Socket.connect treats as no timeout.
		int connTimeOut = (connTimeOutSec >= 0 ? connTimeOutSec : 15) * 1000;

		this.socket = new Socket();
		this.socket.setKeepAlive(true);
		// A zero read timeout makes readInt in the receive loop block until data arrives or the
		// socket closes. Detecting idleness is left to the listener.
		this.socket.setSoTimeout(0);
		this.socket.connect(sa, connTimeOut);

		// The listener hears about the connect before the isConnected check runs.
		listener.onConnected(hostname, dstName, port);

		boolean isConnOk = this.socket.isConnected();

		// The streams are opened only on this branch, and both loops depend on dataInput and
		// dataOutput set here.
		if (isConnOk)
		{
			input = this.socket.getInputStream();
			output = this.socket.getOutputStream();
			dataInput = new DataInputStream(input);
			dataOutput = new DataOutputStream(output);

			FileLog.logInfo("DhwSocket",
					"connect ok" + " dstName=" + hostname + " dstPort=" + port + " connTimeOut:" + connTimeOut);

			int sendBuf = this.socket.getSendBufferSize();
			int recvBuff = this.socket.getReceiveBufferSize();
			boolean isTcpNodelay = this.socket.getTcpNoDelay();
			boolean isKeepAlive = this.socket.getKeepAlive();

			FileLog.logVerbose("DhwSocket",
					"socket buf" + " sendBuf:" + sendBuf + " recvBuff:" + recvBuff + " isTcpNodelay:" + isTcpNodelay + " isKeepAlive:" + isKeepAlive);
		}
		else
		{
			FileLog.logInfo("DhwSocket",
					"connect failed" + " dstName=" + hostname + " dstPort=" + port + " connTimeOut:" + connTimeOut);
		}

		return isConnOk;

	}

	/**
	 * Starts only the receive loop. The send loop has to be run separately through runSendLoop.
	 */
	public void start()
	{
		startRecvLoop();
	}

	/**
	 * Blocks the caller until the send loop ends. onSendLoopEnd fires even if the loop threw, and
	 * the error text is kept through setHost.
	 */
	public void runSendLoop()
	{		
		listener.onSendLoopBegin();
		try
		{
			sendLoop2();
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			setHost("beginListenSendQueue() t = " + t.toString());
		}

		listener.onSendLoopEnd();
	}

	private void startRecvLoop()
	{
		BackgroundExecutor.getInstance().execute(new Runnable()
		{

			public void run()
			{
				listener.onRecvLoopBegin();
				recvLoop2();
				listener.onRecvLoopEnd();
			}
		});
	}

	/**
	 * Exits when stopped, when the socket is gone, on a length outside 1..204800, or on any read
	 * error. Each frame is read whole before the listener sees it.
	 */
	private void recvLoop2()
	{
		for (;;)
		{
			if (!isStopped())
			{
				if (!isConnected())
				{
					FileLog.logError("DhwSocket", "recvLoop socket not available");
					break;
				}
			}
			else
			{
				break;
			}
			try
			{
				FileLog.logInfo("DhwSocket", "recvLoop() readInt begin");
				int size = dataInput.readInt();
				FileLog.logInfo("DhwSocket", "recvLoop() size: " + size);
				// Accepts bodies of 1 to 204800 bytes (200 KiB). A zero, negative or larger length
				// reports close code 769 and ends the loop without reading a body.
				if (size > 0 && size <= 204800)
				{
					addBytesReceived(size);
					// A short read returns null, which handleRecvData2 logs and drops before the
					// loop reads the next length.
					byte[] respData = readFully(dataInput, 0, size, null);
					handleRecvData2(respData);
				}
				else
				{
					listener.onCloseCode(769);
					break;
				}
			}
			catch (SocketException e)
			{
				StackTraceElement[] allTrace = e.getStackTrace();
				if (allTrace != null)
				{
					StringBuilder sb = new StringBuilder();

					for (StackTraceElement ste : allTrace)
					{
						if (ste != null)
						{
							sb.append(ste.toString());
							sb.append("\n");
						}
					}
					FileLog.logError("DhwSocket", sb.toString());
				}

				FileLog.logInfo("DhwSocket", "recvLoop() SocketException" + e.toString());
				setHost("recvLoop() SocketException e = " + e.toString());
				break;
			}
			catch (Throwable t)
			{
				FileLog.logError("DhwSocket", "recvLoop() Throwable t = " + t.toString());
				setHost("recvLoop() Throwable t = " + t.toString());
				break;
			}
		}
	}

	/**
	 * Each poll waits up to 60 seconds, so an idle connection wakes once a minute to recheck the
	 * socket. The stop flag is checked only after each poll or write.
	 */
	private void sendLoop2()
	{
		TaskHandle handle = null;

		for (;;)
		{
			if (!isConnected())
			{
				FileLog.logError("DhwSocket", "sendLoop socket not available");
				break;
			}
			try
			{
				SendTask task = null;
				if ((sendQueue == null) || ((handle = sendQueue.poll(60, TimeUnit.SECONDS)) == null))
				{
					task = null;
				}
				else
				{
					// Every task is cast to SendTask. Any other Task type throws
					// ClassCastException, which neither catch below handles, so the exception ends
					// the loop through runSendLoop's catch.
					task = (SendTask) handle.getTask();
				}

				if (task == null)
				{
					FileLog.logVerbose("DhwSocket", "beginListenSendQueue task == null");
				}
				else
				{
					byte[] reqData = task.getPayload();
					if (reqData != null)
					{
						// The frame is the body length in 4 bytes, then the body. For example, a
						// 10-byte body goes out as 14 bytes with 10 in the prefix. The prefix must
						// match the big-endian readInt on the receiving side.
						byte[] sendData = new byte[reqData.length + 4];
						Arrays.fill(sendData, (byte) 0);
						System.arraycopy(StringUtil.intToBytes(reqData.length), 0, sendData, 0, 4);
						System.arraycopy(reqData, 0, sendData, 4, reqData.length);

						if(!isConnected()){
							FileLog.logInfo("jdoe", "write check : Socket unAvailable");
						}else{
							FileLog.logInfo("jdoe", "write check : Socket Available");
						}							
						dataOutput.write(sendData);
						dataOutput.flush();
						long to = sendData.length;
						addBytesSent(to);
						// Both callbacks get the framed size and the body size, and onSent fires
						// before onSendFinished.
						listener.onSent((int) to, reqData.length, reqData, handle);
						listener.onSendFinished((int) to, reqData.length, reqData, handle);
					}
				}

				if (isStopped())
				{
					break;
				}
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
				setHost("sendLoop() InterruptedException e = " + e.toString());
				break;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				FileLog.logError("DhwSocket", "sendLoop() IOException e = " + e.toString());
				setHost("sendLoop() IOException e = " + e.toString());
				break;
			}
		}
	}

	/**
	 * Listener exceptions are logged and swallowed so that one bad frame does not end the receive
	 * loop.
	 */
	private void handleRecvData2(byte[] respData)
	{
		if (respData == null)
		{
			FileLog.logInfo("DhwSocket", "recvLoop(), handleRecvData respData == null");
			return;
		}
		try
		{
			FileLog.logVerbose("DhwSocket", "handleRecvData(), respData body len:" + respData.length);
			listener.onRecvData(respData.length, respData);
		}
		catch (Throwable t)
		{
			FileLog.logInfo("DhwSocket", "recv() handleData() Throwable" + t.toString());
		}
	}

	/**
	 * Returns 0 whenever there is no connected, open socket.
	 */
	public int getLocalPort()
	{
		return (socket == null || !socket.isConnected() || socket.isClosed()) ? 0 : socket.getLocalPort();
	}

	/**
	 * Fills a new array of exactly len bytes, or returns null if the stream ends first. Callers
	 * pass off 0 because the buffer holds only len bytes. Progress goes to callback after each
	 * chunk and once more at end of stream.
	 */
	protected byte[] readFully(InputStream in, int off, int len, TransferCallback callback) throws IOException
	{

		int actualSize = 0;

		byte[] result = new byte[len];
		Arrays.fill(result, (byte) 0);

		for (; actualSize < len;)
		{
			int readBytes = in.read(result, off, len - actualSize);
			if (readBytes < 0)
			{
				if (callback != null)
				{
					callback.onProgress(actualSize, len);
				}
				break;
			}

			actualSize += readBytes;
			off += readBytes;
			if (callback != null)
			{
				callback.onProgress(actualSize, len);
			}

			if (actualSize == len)
			{
				break;
			}

		}

		if (actualSize != len)
		{
			FileLog.logError("DhwSocket", "recv actualSize != packSize");
			result = null;
		}

		return result;
	}

	/**
	 * Sets the stop flag before clearing the queue and closing, so both loops leave at their next
	 * check. Returns false if closing throws.
	 */
	public boolean stop()
	{
		boolean ret = false;

		try
		{
			setStopped(true);

			if (sendQueue != null)
			{
				// Because the queue is cleared first, drainSendQueue finds it empty and waits only
				// one 130 ms round.
				sendQueue.clear();
			}

			ret = closeResources();

		}
		catch (Throwable t)
		{
			return false;
		}

		if (!ret)
		{
			return false;
		}

		return true;
	}

	/**
	 * Returns true without touching anything when the socket is null or already closed, so a
	 * second stop does no work. Otherwise it closes both streams, then shuts down and closes the
	 * socket.
	 */
	private boolean closeResources() throws IOException
	{
		boolean ret = false;
		if (isSocketClosed())
		{
			return true;
		}

		drainSendQueue();
		FileLog.logVerbose("DhwSocket", "request stopSocket !!!!");

		if (input != null)
		{
			input.close();
		}
		if (output != null)
		{
			output.close();
		}

		if (socket != null)
		{
			if (!socket.isClosed())
			{
				socket.shutdownOutput();
				socket.shutdownInput();
			}
			socket.close();
		}

		ret = true;

		return ret;
	}

	private boolean isSocketClosed()
	{
		boolean ret = (socket == null || socket.isClosed());

		return ret;
	}

	public boolean isConnected()
	{
		if (socket == null || isSocketClosed() || !socket.isConnected())
		{
			return false;
		}

		return true;
	}

	/**
	 * Logs on every call, and the receive loop calls this once per frame.
	 */
	public boolean isStopped()
	{
		FileLog.logVerbose("DhwSocket", "isStopped:" + this.stopped);
		return this.stopped;
	}

	private void setStopped(boolean stopped)
	{
		this.stopped = stopped;
		FileLog.logVerbose("DhwSocket", "setStopped:" + this.stopped);
	}

	public long getBytesReceived()
	{
		return bytesReceived;
	}

	private void setBytesReceived(long bytesReceived)
	{
		this.bytesReceived = bytesReceived;
	}

	public long getBytesSent()
	{
		return bytesSent;
	}

	private void setBytesSent(long bytesSent)
	{
		this.bytesSent = bytesSent;
	}

	private void addBytesReceived(long to)
	{
		if (to <= 0)
		{
			return;
		}
		this.setBytesReceived(this.getBytesReceived() + to);
	}

	private void addBytesSent(long to2)
	{
		if (to2 <= 0)
		{
			return;
		}
		this.setBytesSent(this.getBytesSent() + to2);
	}

	/**
	 * Always sleeps at least once and waits at most 5 rounds of 130 ms, about 650 ms, for the
	 * queue to empty. An interrupt only cuts one sleep short.
	 */
	private void drainSendQueue()
	{
		if (sendQueue == null)
		{
			FileLog.logError("DhwSocket", "prepareForClose mSendQueue = null");
			return;
		}
		int maxLoop = 5;
		do
		{
			FileLog.logError("DhwSocket", "client prepareForClose size:" + sendQueue.size());
			try
			{
				Thread.sleep(130L);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}

			if (--maxLoop <= 0)
			{
				break;
			}

		}
		while (!sendQueue.isEmpty());
	}

	public String getHost()
	{
		return host;
	}

	/**
	 * Holds the last error text set by the loops, not a host name. SocketConnection forwards it in
	 * its close message.
	 */
	public void setHost(String host)
	{
		this.host = host;
	}

}
