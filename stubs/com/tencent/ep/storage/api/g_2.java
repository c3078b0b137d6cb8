// Stand-in for com.tencent.ep.storage.api.g_2 of the storage SDK (obfuscated name; not in the tree,
// no registry serves it): the storage service interface the app binds to h_2 and looks up through
// its service locator.
package com.tencent.ep.storage.api;

public interface g_2 {

    /**
     * Registers database dbName under name at the given version with its schema callbacks. What
     * the SDK does with option is not known here; the stand-in opens every database the same way,
     * in this process.
     */
    void a(boolean option, String name, String dbName, int version, e_2 creator);

    /** The database registered under name, or null when none is. */
    c_2 a(String name);

    /** The key-value store of that name. */
    d_2 b(String name);
}
