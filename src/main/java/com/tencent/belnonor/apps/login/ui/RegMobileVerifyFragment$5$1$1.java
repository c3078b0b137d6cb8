/*
 * Handles the result of a mobile registration attempt: onSuccess only logs, while onFailure logs
 * the error code, adds one to the retry counter kept on the enclosing RegMobileVerifyFragment$5$1
 * and calls its register() again, until the counter reaches three, when it resets the counter to
 * zero and stops.
 */
package com.tencent.belnonor.apps.login.ui;

import com.tencent.wscl.wslib.platform.Logger;

import login.RegisterListener;

class RegMobileVerifyFragment$5$1$1
  implements RegisterListener
{
  final RegMobileVerifyFragment$5$1 this$2;
  
  RegMobileVerifyFragment$5$1$1(RegMobileVerifyFragment$5$1 parent)
  {
    this.this$2 = parent;
  }
  
  private String TAG = "registerMobile";
  
  @Override
  public void onSuccess()
  {
    Logger.i(this.TAG, "onRegSuccess");
  }
  
  @Override
  public void onFailure(int errCode)
  {
    Logger.i(this.TAG, "onRegFailure:" + errCode);
    // give up after three failed attempts
    this.this$2.retryCount += 1;
    if (3 <= this.this$2.retryCount)
    {
      this.this$2.retryCount = 0;
      return;
    }
    this.this$2.register();
  }
}
