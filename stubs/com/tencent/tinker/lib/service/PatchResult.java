// Stand-in for com.tencent.tinker.lib.service.PatchResult of Tinker (hot patching; not served by
// any registry): the outcome of a patch attempt.
package com.tencent.tinker.lib.service;

import java.io.Serializable;

public class PatchResult implements Serializable {

    public boolean isSuccess;

    @Override
    public String toString() {
        return "PatchResult{isSuccess=" + isSuccess + "}";
    }
}
