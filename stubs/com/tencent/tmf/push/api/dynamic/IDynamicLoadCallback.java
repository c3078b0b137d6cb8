// Stand-in for com.tencent.tmf.push.api.dynamic.IDynamicLoadCallback of the TMF push SDK (not
// served by any registry): told how loading the manufacturer push module went.
package com.tencent.tmf.push.api.dynamic;

public interface IDynamicLoadCallback {

    void onResult(int resultCode);
}
