/*
 * Declares a request method that takes an int and a CSGroupRecord and yields an SCResult, plus an
 * int-coded onError.
 */
package com.tencent.turingmm.sdk;

import com.tencent.turingmm.core.protocol.CSGroupRecord;
import com.tencent.turingmm.core.protocol.SCResult;

public interface ISharkDataUploader {
    SCResult request(int i, CSGroupRecord cSGroupRecord);

    void onError(int i);
}
