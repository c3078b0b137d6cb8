// Stand-in for com.tencent.qapmsdk.base.listener.IBaseListener of the QAPM performance SDK (not
// served by any registry): the listener a monitor plugin may be given.
package com.tencent.qapmsdk.base.listener;

public interface IBaseListener {
}
