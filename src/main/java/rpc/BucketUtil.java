/*
 * Buckets an int by its remainder mod 100, so 12345 lands in 45; a negative input gives a negative
 * bucket.
 */
package rpc;

public class BucketUtil {
    public static final int toBucket(int phone) {
        return phone % 100;
    }
}
