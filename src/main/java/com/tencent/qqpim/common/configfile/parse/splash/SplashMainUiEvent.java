/*
 * Empty marker posted on EventBus when an inner-page URI is mainui.
 */
package com.tencent.qqpim.common.configfile.parse.splash;

public class SplashMainUiEvent {
}
