/*
 * Links chunk producers to DataWriteThread through a LinkedBlockingQueue of pending chunks, plus a
 * byte-array pool and a chunk pool. init must run before any obtain or recycle call. Because both
 * pools are static, a later init on any instance replaces them for every instance.
 */
package app.download;

import download.model.RequestInfo;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class IoBufferManager
{
	private static ByteArrayPool byteArrayPool;
	private static ChunkPool chunkPool;
	private Queue<RequestInfo> pendingChunks;

	public IoBufferManager()
	{
		pendingChunks = new LinkedBlockingQueue<RequestInfo>();
	}

	public void init(int bufferSize)
	{
		byteArrayPool = new ByteArrayPool(bufferSize);
		// The chunk pool holds one chunk per 8 KiB of budget, e.g. init(1048576) allows 1 MiB of
		// cached buffers and 128 cached chunks.
		chunkPool = new ChunkPool(bufferSize / 8 / 1024);
	}

	public int pendingSize()
	{
		return pendingChunks.size();
	}

	public void clearPending()
	{
		pendingChunks.clear();
	}

	public void enqueue(RequestInfo info)
	{
		pendingChunks.add(info);
	}

	public RequestInfo dequeue()
	{
		// poll returns null on an empty queue instead of blocking; DataWriteThread relies on this
		// to decide when to wait.
		return pendingChunks.poll();
	}

	public byte[] obtainBuffer(int size)
	{
		return byteArrayPool.getBuffer(size);
	}

	public void recycleBuffer(byte[] buffer)
	{
		byteArrayPool.returnBuffer(buffer);
	}

	public RequestInfo obtainChunk()
	{
		return chunkPool.obtain();
	}

	public void recycleChunk(RequestInfo chunk)
	{
		chunkPool.recycle(chunk);
	}
}
