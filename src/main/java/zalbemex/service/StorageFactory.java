/*
 * Factory returning a ContentStore or PrefsStore for a namespace string.
 */
package zalbemex.service;

/**
 * storage factory.
 */
public interface StorageFactory {
    ContentStore getStore(String namespace);
    PrefsStore getPrefs(String namespace);
}
