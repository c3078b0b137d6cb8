package com.tencent.turingmm.sdk;

/**
 * Holds no members.
 */
class ClientExtraInfo$1 {
}
