/*
 * Declares no members of its own, so it logs exactly as its parent logger does.
 */
package com.tencent.transferqqpim.sdk.utils.log;

import com.tencent.wscl.wslib.platform.Logger;

public class Plog extends Logger {
}
