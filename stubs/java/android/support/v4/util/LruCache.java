package android.support.v4.util;

/**
 * Stand-in for the support library's v4 LruCache (outside code not served by any registry): a
 * thin subclass of the framework LruCache.
 */
public class LruCache<K, V> extends android.util.LruCache<K, V> {

    public LruCache(int maxSize) {
        super(maxSize);
    }
}
