/*
 * Wraps an integer error code at required tag 0 together with an optional SCDecision at tag 1,
 * which writeTo emits only when it is non-null.
 */
package com.tencent.turingmm.core.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class SCResult extends PrileLia {

    static SCDecision cacheScDecision;
    public int errorCode;
    public SCDecision scDecision;

    public SCResult() {
        this.errorCode = 0;
        this.scDecision = null;
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.errorCode, 0);
        if (this.scDecision != null) {
            jceOutputStream.write(this.scDecision, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.errorCode = jceInputStream.read(this.errorCode, 0, true);
        // This shared template only tells the decoder which struct type tag 1 holds.
        if (cacheScDecision == null) {
            cacheScDecision = new SCDecision();
        }
        this.scDecision = (SCDecision) jceInputStream.read(cacheScDecision, 1, false);
    }
}
