/*
 * Receives the verify code requested by RegMobileVerifyFragment.requestActivationCode, along with
 * the full phone number and secret captured at construction. onResult gives the fragment a
 * LoginManager if it has none, queues a RegMobileVerifyFragment$5$1 with the code on the
 * background executor, then posts a RegMobileVerifyFragment$5$2 to the UI thread if the activity
 * still exists and is not finishing.
 */
package com.tencent.belnonor.apps.login.ui;

import executor.BackgroundExecutor;

import com.tencent.wscl.wslib.platform.Logger;

import login.LoginManager;

import verify.VerifyCodeCallback;

class RegMobileVerifyFragment$5
  implements VerifyCodeCallback
{
  final RegMobileVerifyFragment fragment;
  final String val$a;
  final String val$b;
  
  RegMobileVerifyFragment$5(RegMobileVerifyFragment fragment, String fullPhone, String secret)
  {
    this.fragment = fragment;
    this.val$a = fullPhone;
    this.val$b = secret;
  }
  
  @Override
  public void onResult(final String vCode)
  {
    if (null == this.fragment.registerHelper) {
      this.fragment.registerHelper = new LoginManager();
    }
    Logger.i(RegMobileVerifyFragment.TAG, "getActivationCode Thread:" + Thread.currentThread().getId() + ", " + Thread.currentThread().getName());
    // The background task is queued before the activity checks, so it runs even when the screen is
    // gone; only the UI step is skipped.
    BackgroundExecutor.getInstance().execute(new RegMobileVerifyFragment$5$1(this, vCode));
    if (this.fragment.getActivity() == null) {
      return;
    }
    if (this.fragment.getActivity().isFinishing()) {
      return;
    }
    this.fragment.getActivity().runOnUiThread(new RegMobileVerifyFragment$5$2(this));
  }
}
