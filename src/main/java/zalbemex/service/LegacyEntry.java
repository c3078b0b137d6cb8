/*
 * Deprecated subclass whose constructor hands handle and name straight to f_2.
 */
package zalbemex.service;

import comforclean.pelmelix.common.f_2;

public class LegacyEntry extends f_2 {
    @Deprecated
    public LegacyEntry(long handle, String name) {
        super(handle, name);
    }
}
