/*
 * Keeps returned byte arrays for reuse under a total byte budget, tracking each array in two
 * lists: one in return order for eviction and one sorted by length for lookup. getBuffer hands out
 * a cached array of exactly the requested length or allocates a new one. returnBuffer adds the
 * array to both lists, then trim evicts the oldest returned arrays until the total is within
 * sizeLimit. The public methods and trim are synchronized on the pool.
 */
package app.download;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 维护一个内存中byte数组的池
 * <p/>
 * ByteArrayPool是一个存储byte数组的池。存储池是按照字节数组大小进行分配的。
 * Pool中的字节数量是有一个制定的上限。如果Pool中超出这个上限，最近最少使用的字节数组被清除。
 *
 */
public class ByteArrayPool
{
	/** 用来排序字节数组数据 */
	protected static final Comparator<byte[]> BY_SIZE_COMPARATOR = new Comparator<byte[]>()
	{
		@Override
		public int compare(byte[] lhs, byte[] rhs)
		{
			// Array lengths are non-negative, so this difference cannot overflow.
			return lhs.length - rhs.length;
		}
	};

	/**
	 * 按加入顺序排列的缓存字节数组列表
	 */
	private final ArrayList<byte[]> recentBuffers = new ArrayList<byte[]>();

	/**
	 * 在缓存池中按照缓存数组大小排序后的列表
	 */
	private final ArrayList<byte[]> sizeSortedBuffers = new ArrayList<byte[]>(64);

	/**
	 * 总的字节数组大小
	 */
	private int currentSize = 0;

	/**
	 * 最大的字节数组大小
	 */
	private final int sizeLimit;

	boolean disabled = false;

	public ByteArrayPool(int sizeLimit)
	{
		this.sizeLimit = sizeLimit;
	}

	/**
	 * 返回一个新的具有指定大小的缓存数组。因为缓存池的性能的特殊性 返回的字节数组不能保证被置0。
	 */
	public synchronized byte[] getBuffer(int len)
	{
		for ( int i = 0, size = sizeSortedBuffers.size(); i < size; i++ )
		{
			byte[] buf = sizeSortedBuffers.get(i);
			// Only an exact length match is reused; a longer cached array is never handed out in
			// its place.
			if ( buf.length == len )
			{
				currentSize -= buf.length;
				// 因为退出了for循环，所以才可以直接删除
				sizeSortedBuffers.remove(i);
				// ArrayList.remove(Object) uses equals, which for arrays is identity, so this
				// removes exactly this array.
				recentBuffers.remove(buf);

				return buf;
			}
		}

		// 没有拿到缓存字节数组，只能重新开辟
		return new byte[len];
	}

	/**
	 * 返回一个新的缓存字节数组到缓存池中
	 *
	 * @param buf
	 *            字节数组
	 */
	public synchronized void returnBuffer(byte[] buf)
	{
		if ( buf == null || buf.length > sizeLimit )
			// 如果要返回到缓存池中的字节数组大小超过池的大小，那么就不存到池中了
			return;

		// 添加到列表末尾
		recentBuffers.add(buf);
		// A negative result encodes -(insertion point) - 1, e.g. -3 becomes index 2; on an equal
		// length the found index is used, so the list stays sorted.
		int pos = Collections.binarySearch(sizeSortedBuffers, buf, BY_SIZE_COMPARATOR);
		if ( pos < 0 )
			pos = -pos - 1;

		// 按照大小在池中重新排序
		sizeSortedBuffers.add(pos, buf);
		currentSize += buf.length;
		trim();
	}

	/**
	 * 剔除多余的缓存数据
	 */
	private synchronized void trim()
	{
		while ( currentSize > sizeLimit )
		{
			// Evicts in return order, oldest first; the just-added array cannot be evicted while
			// older ones remain, and it alone fits because longer arrays were rejected.
			byte[] buf = recentBuffers.remove(0);
			sizeSortedBuffers.remove(buf);
			currentSize -= buf.length;
		}
	}
}
