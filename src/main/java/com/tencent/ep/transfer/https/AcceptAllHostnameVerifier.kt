/*
 * Singleton HostnameVerifier whose verify returns true for every hostname and session, null
 * arguments included.
 */
package com.tencent.ep.transfer.https

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSession

internal object AcceptAllHostnameVerifier : HostnameVerifier {
    override fun verify(hostname: String?, session: SSLSession?): Boolean = true
}
