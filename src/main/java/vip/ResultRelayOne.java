/*
 * Adapts a service callback to a ResponseListener, forwarding only retCode and the response and
 * dropping the other three values.
 */
package vip;

import com.qq.taf.jce.PrileLia;

import shark.SharkCallback;

final class ResultRelayOne implements SharkCallback {

    JceCaller.ResponseListener listener;

    @Override
    public void onFinish(int command, int subCommand, int retCode, int bizRetFlag, PrileLia response) {
        listener.onResult(retCode, response);
    }
}
