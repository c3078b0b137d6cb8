/*
 * Static helpers that round requested sizes up to buckets of the form (2^i - 12) bytes, give an
 * int-count variant of that rounding, and binary-search the first size entries of an ascending int
 * array.
 */
package app.download;

class ArrayUtils
{
	static final int[]    EMPTY_INTS    = new int[0];
	static final long[]   EMPTY_LONGS   = new long[0];
	static final Object[] EMPTY_OBJECTS = new Object[0];

	/**
	 * 计算出Int数组的大小
	 */
	public static int idealIntArraySize(int requestedSize)
	{
		// Converts ints to bytes and back, e.g. 10 ints gives 40 bytes, which rounds up to 52, so
		// the result is 13 ints.
		return idealByteArraySize(requestedSize * 4) / 4;
	}

	/**
	 * 二分查找
	 */
	static int binarySearch(int[] array, int size, int value)
	{
		int lo = 0;
		int hi = size - 1;

		while ( lo <= hi )
		{
			final int mid = (lo + hi) >>> 1;
			final int midVal = array[mid];

			if 		( midVal < value ) lo = mid + 1;
			else if ( midVal > value ) hi = mid - 1;
			else return mid;
		}

		// Not found: ~lo is the bitwise complement of the insertion point and is always negative,
		// e.g. searching 5 in {1,4,9} ends with lo=2 and returns -3.
		return ~lo;
	}

	/**
	 * 返回不小于给定值的最小的 (2^i - 12)，i 取 4 到 31；都不满足时返回原值
	 */
	public static int idealByteArraySize(int requestedBytes)
	{
		for ( int i = 4; i < 32; i++ )
			if ( requestedBytes <= (1 << i) - 12 )
				return (1 << i) - 12;

		return requestedBytes;
	}
}
