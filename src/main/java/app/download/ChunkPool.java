/*
 * Recycles RequestInfo objects on a first-in first-out free list: recycle clears a chunk's fields
 * and appends it, trimming the list to maxSize, and obtain takes the oldest free chunk or creates
 * a new one.
 */
package app.download;

import download.model.RequestInfo;

import java.util.ArrayList;

public class ChunkPool
{
	private final int maxSize;

	private final ArrayList<RequestInfo> freeChunks = new ArrayList<RequestInfo>();
	private int size = 0;

	public ChunkPool(int maxSize)
	{
		this.maxSize = maxSize;
	}

	public synchronized RequestInfo obtain()
	{
		if (freeChunks.size() > 0)
		{
			// 因为freeChunks在后面添加新的，所以从头部取出
			RequestInfo chunk = freeChunks.get(0);
			size--;
			freeChunks.remove(chunk);
			return chunk;
		}
		else
		{
			return new RequestInfo();
		}
	}

	public synchronized void recycle(RequestInfo chunk)
	{
		if (chunk == null || size > maxSize)
			return;

		// Clears data, flags, URL, type and size so a reused chunk carries nothing from its
		// previous use.
		chunk.data = null;
		chunk.finished = false;
		chunk.url = null;
		chunk.type = 0;
		chunk.size = 0;

		freeChunks.add(chunk);
		size++;
		trim();
	}

	private synchronized void trim()
	{
		RequestInfo chunk;
		while (size > maxSize)
		{
			// 因为freeChunks在后面添加新的，所以从头部删除
			chunk = freeChunks.remove(0);
			freeChunks.remove(chunk);
			size--;
		}
	}
}
