// Stand-in for com.tencent.turingfd.sdk.base.mm.ITuringCallback of the Turing device-ID SDK (not
// served by any registry): the host's callback kept in the SDK's config (TuringFdConfig). Nothing
// in the app calls into it.
package com.tencent.turingfd.sdk.base.mm;

public interface ITuringCallback {
}
