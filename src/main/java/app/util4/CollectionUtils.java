/*
 * Null-tolerant checks for collections, arrays and maps: a null argument counts as size 0 or as
 * empty, so callers can skip their own null check before size, length or isEmpty.
 */
package app.util4;

import java.util.Collection;
import java.util.Map;

/**
 * @brief CollectionUtils
 */
public final class CollectionUtils {
    /**
     * 集合大小
     */
	public static int collectionSize(Collection<?> collection) {
		if (collection == null) {
			return 0;
		}

		return collection.size();
	}

    /**
     * collection是否为空
     */
	public static <D> boolean isCollectionEmpty(Collection<D> collection) {
		return (collection == null) || collection.isEmpty();
	}

    /**
     * 数组是否为空
     */
	public static <D> boolean isArrayEmpty(D[] array) {
		return (array == null) || (array.length == 0);
	}

    /**
     * map是否为空
     */
	public static <D, R> boolean isMapEmpty(Map<D, R> source) {
		return (source == null) || source.isEmpty();
	}
    
}
