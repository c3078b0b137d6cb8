/*
 * Sends the phone's HTTPS traffic to one or more paired PCs. The traffic covers health probes,
 * parallel throughput benchmarks, resumable file uploads, backup batch and restore notifications,
 * restore downloads and restore directory listings. Each public call first goes through resolve(),
 * which reads the PC's config from PerDeviceTransferConfigStore and returns an Endpoint whose two
 * OkHttp clients are pinned to that PC's certificate fingerprint and cached per PC. urlOf() and
 * authRequest() then choose a host and add the authentication headers. Uploads share the
 * activeCalls and uploadCancelFlags maps, keyed by fileId, so the cancel methods can stop both the
 * calls and the streaming writers. Most outcomes are also sent to TransferReport as named events.
 */
package com.tencent.ep.transfer.https

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.SystemClock
import com.tencent.ep.transfer.TransferResult
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferEvents
import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transfer.util.hostAppVersion
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.util.Collections
import java.util.LinkedHashSet
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicLongArray
import java.util.concurrent.atomic.AtomicReference
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Dispatcher
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer
import okio.BufferedSink
import okio.BufferedSource
import org.json.JSONArray
import org.json.JSONObject

/**
 * The constructor is private, so the only way in is getInstance(), and one instance per process
 * owns the client cache, the in-flight maps and both executors. Construction initialises the
 * per-device store before migrating the legacy prefs, because the migration reads and writes that
 * store.
 */
class HttpsUploadManager private constructor(context: Context) {

    /**
     * Only the application context is kept, so the long-lived singleton does not hold an Activity.
     * It supplies the content resolver for URI uploads and the cache directory for restore
     * downloads.
     */
    internal val appContext: Context = context.applicationContext
    /**
     * These prefs hold only the legacy single-slot keys. migrateLegacySingleSlot() moves them into
     * the per-device store and clearDisk() empties them, so after construction they are normally
     * empty.
     */
    private val prefs: SharedPreferences =
        appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Read once at construction and sent as the X-App-Version header by authRequest() on every
     * authenticated request.
     */
    private val appVersion: String = hostAppVersion(appContext)

    // Dedicated dispatcher for benchmark streams.
    private val benchmarkDispatcher: Dispatcher = Dispatcher().apply {
        // Allows up to eight benchmark streams to run at once, to any host; further streams wait
        // in this dispatcher's queue instead of taking slots from the upload client's dispatcher.
        maxRequests = 8
        maxRequestsPerHost = 8
    }

    // Per-device HTTPS OkHttp clients, keyed by targetPcDeviceId. tls-pin is checked per-device
    // against the cert fingerprint currently held by [PerDeviceTransferConfigStore].

    private val clientCache = ConcurrentHashMap<String, ClientPair>()

    // Dedicated single-thread scheduler for overall health-check deadlines.
    private val healthDeadlineExecutor = Executors.newSingleThreadScheduledExecutor { r ->
        Thread(r, "https-health-deadline").apply { isDaemon = true }
    }

    // Dedicated single-thread scheduler for restore-complete retries (1s / 2s / 4s backoff).
    private val restoreRetryExecutor = Executors.newSingleThreadScheduledExecutor { r ->
        Thread(r, "https-restore-retry").apply { isDaemon = true }
    }

    // In-flight calls by fileId. Each entry stores (targetPcDeviceId, call) so
    // cancelUploadsFor(pcDeviceId) can abort all in-flight uploads when a device is removed.
    private val activeCalls = ConcurrentHashMap<String, Pair<String, Call>>()
    /**
     * Maps fileId to (owning pcDeviceId, cancel flag). The flag is read by the upload body's write
     * loop and by the retry loop in uploadContent, and it is set by the cancel methods. finish()
     * in uploadContent removes an entry only when it still holds its own flag instance, so a newer
     * upload registered under the same fileId keeps its entry.
     */
    internal val uploadCancelFlags = ConcurrentHashMap<String, Pair<String, AtomicBoolean>>()


    /**
     * Holds the latest benchmark snapshot per PC, as set by the caller. reportUploadResult()
     * attaches its speeds to every upload event for that PC and falls back to a default "pending"
     * snapshot when none is stored.
     */
    private val benchmarkReports = ConcurrentHashMap<String, BenchmarkReportSnapshot>()

    /**
     * The store must be initialised before the migration runs, because migrateLegacySingleSlot()
     * queries and writes it.
     */
    init {
        PerDeviceTransferConfigStore.init(appContext)
        migrateLegacySingleSlot()
    }

    // Retries for /restore/complete (5xx / IOException only), backing off 1s / 2s / 4s.
    private val restoreCompleteMaxRetries = 3

    // ---- Readiness queries ----

    /** True if any mobile-to-PC HTTPS backup target is configured. */
    fun hasAnyConfiguredDevice(): Boolean {
        // Returns false when the store has no devices; a device counts only if its stored config
        // passes isValid().
        return PerDeviceTransferConfigStore.allDeviceIds().any { id ->
            PerDeviceTransferConfigStore.forDevice(id)?.isValid() == true
        }
    }

    /** True if the specific PC is currently configured and valid for HTTPS backups. */
    fun isHttpBackupReady(deviceId: String): Boolean {
        // Blank ids are rejected without querying the store.
        if (deviceId.isBlank()) return false
        return PerDeviceTransferConfigStore.forDevice(deviceId)?.isValid() == true
    }

    /** Number of in-flight HTTPS calls tracked by fileId. */
    fun getActiveUploadCount(): Int = activeCalls.size

    // ---- Endpoint resolution ----

    /** Resolve the per-device endpoint (config + cached clients) for a target PC.
     *  Creates the OkHttp clients if the cached fingerprint no longer matches the cfg.
     *  Returns null if no usable config has been pushed for the device. */
    private fun resolve(pcDeviceId: String): Endpoint? {
        // A blank id, a missing config and an invalid config all return null. Callers treat null
        // as "not configured" and report and call back without sending anything.
        if (pcDeviceId.isBlank()) return null
        val cfg = PerDeviceTransferConfigStore.forDevice(pcDeviceId)
        if (cfg == null || !cfg.isValid()) {
            TransferLog.w(TAG, "resolve: no valid config for ${pcDeviceId.take(8)}")
            return null
        }
        // The non-null assertion relies on isValid() having just passed. The lowercased
        // fingerprint matches how ClientPair fingerprints are stored (buildClientPair receives
        // this same value), so a difference only in letter case does not rebuild the clients.
        val fp = cfg.certFingerprint!!.lowercase()
        val existing = clientCache[pcDeviceId]
        // Only the OkHttp clients are cached. Hosts, check code and device ids always come from
        // the config just read, so a reconfigure that keeps the same certificate reuses the
        // existing connections.
        if (existing != null && existing.certFingerprint == fp) {
            return Endpoint(cfg, existing.upload, existing.health)
        }
        // Build new pair (one for upload traffic, one for short-lived probes/health).
        val pair = try {
            // If building the TLS context or the clients throws, resolve() returns null, the same
            // result as an unconfigured device.
            buildClientPair(fp)
        } catch (e: Throwable) {
            TransferLog.e(TAG, "resolve: build client failed device=${pcDeviceId.take(8)}: ${e.message}", e)
            return null
        }
        // Two concurrent resolves for the same device may both build a pair; the later put wins,
        // and both pairs pin the same fingerprint.
        clientCache[pcDeviceId] = pair
        return Endpoint(cfg, pair.upload, pair.health)
    }

    // ---- Configuration ----

    @Synchronized
    fun configure(
        hosts: List<String>,
        httpsPort: Int,
        certFingerprint: String,
        checkCode: String,
        deviceId: String,
        targetPcDeviceId: String,
        deviceGuid: String = ""
    ) {
        // Blank entries are dropped first, so a host list made only of blanks counts as empty and
        // the call is rejected.
        val cleanHosts = hosts.filter { it.isNotBlank() }
        val fp = certFingerprint.lowercase()
        // When any required value is missing, the call does nothing at all and the existing stored
        // config for the device stays as it was.
        if (cleanHosts.isEmpty() || httpsPort <= 0 || fp.isBlank() || checkCode.isBlank() ||
            deviceId.isBlank() || targetPcDeviceId.isBlank()
        ) {
            TransferLog.w(TAG, "configure: invalid args for ${targetPcDeviceId.take(8)}, skip")
            return
        }

        val existing = PerDeviceTransferConfigStore.forDevice(targetPcDeviceId)
        val preserved = existing?.preferredHost?.takeIf { it in cleanHosts }

        val cfg = PerDeviceTransferConfig(
            targetPcDeviceId = targetPcDeviceId,
            hosts = cleanHosts,
            httpsPort = httpsPort,
            certFingerprint = fp,
            checkCode = checkCode,
            localDeviceId = deviceId,
            localDeviceGuid = deviceGuid,
            preferredHost = preserved,
        )
        // Replaces the whole stored config for this PC; fields not passed in, apart from the
        // preserved preferred host, are not carried over from the old config.
        PerDeviceTransferConfigStore.put(cfg)
        // Drop cached clients so they pick up the fresh cert pin on next resolve().
        clientCache.remove(targetPcDeviceId)
        // Only short prefixes of the ids, the fingerprint and the GUID are logged.
        TransferLog.i(TAG,
            "configured: device=${targetPcDeviceId.take(8)} hosts=$cleanHosts port=$httpsPort " +
                "certFP=${fp.take(16)}... localDeviceId=${deviceId.take(8)}... " +
                "localDeviceGuid=${deviceGuid.take(8)}... appVersion=$appVersion " +
                "preferredHost=$preserved"
        )
    }

    /**
     * Uploads are cancelled first, so in-flight work stops before the configs and clients it
     * depends on are dropped. Then the client cache, the per-device store and the legacy prefs are
     * cleared.
     */
    @Synchronized
    fun reset() {
        cancelAllUploads()
        clientCache.clear()
        PerDeviceTransferConfigStore.clear()
        clearDisk()
        TransferLog.i(TAG, "reset (all devices)")
    }

    /** Drop everything we know about [pcDeviceId] (HTTPS config + cached OkHttp
     *  client) and cancel its in-flight uploads. */
    @Synchronized
    fun resetDevice(pcDeviceId: String) {
        // A blank id is ignored. Otherwise the config is removed before the uploads are cancelled,
        // so any later resolve() for this PC returns null.
        if (pcDeviceId.isBlank()) return
        PerDeviceTransferConfigStore.remove(pcDeviceId)
        clientCache.remove(pcDeviceId)
        // Cancels only the calls and writers registered under this PC, so uploads to other PCs
        // keep running.
        cancelUploadsFor(pcDeviceId)
        TransferLog.i(TAG, "resetDevice: ${pcDeviceId.take(8)}")
    }

    /**
     * Record an observed peer IP as the preferred host for this device.
     *
     * If the host is not in the device's host list, it is merged in front so bestHost() can use it.
     * Does not update port/certFP/checkCode — those are HTTPS registration values.
     */
    @Synchronized
    fun hintPreferredHost(pcDeviceId: String, host: String?) {
        // A null or whitespace-only host returns early, before the device id is even checked.
        val trimmed = host?.trim()?.ifEmpty { null } ?: return
        if (pcDeviceId.isBlank()) return
        // Do NOT pollute cfg.hosts with virtual/unusable IPs.
        if (isVirtualOrUnusableIp(trimmed)) {
            TransferLog.d(TAG, "hintPreferredHost: ignore virtual/unusable $trimmed")
            return
        }
        // A hint for a device with no stored config is only logged, because the hint alone cannot
        // supply port, fingerprint or check code.
        val existing = PerDeviceTransferConfigStore.forDevice(pcDeviceId)
        if (existing != null) {
            // A hint equal to the current preferred host is a no-op and writes nothing to the
            // store.
            if (existing.preferredHost == trimmed) return
            val mergedHosts = if (trimmed in existing.hosts) {
                existing.hosts
            } else {
                (listOf(trimmed) + existing.hosts).distinct()
            }
            // Both the preferred host and the merged list are saved in one put, so bestHost() can
            // select the hinted host on the next request.
            PerDeviceTransferConfigStore.put(existing.copy(preferredHost = trimmed, hosts = mergedHosts))
            TransferLog.i(TAG,
                "hintPreferredHost: device=${pcDeviceId.take(8)} preferredHost=$trimmed" +
                    if (mergedHosts != existing.hosts) " mergedIntoHosts=$mergedHosts" else ""
            )
        } else {
            // No config yet — log but do not create a partial config.
            TransferLog.d(TAG, "hintPreferredHost: no config for ${pcDeviceId.take(8)}, ignore")
        }
    }

    /**
     * Hosts that are non-blank and not virtual/unusable addresses
     * (169.254.*, 127.*, 192.168.255.*, 192.168.56.*, 172.17.*).
     */
    private fun usableHosts(cfg: PerDeviceTransferConfig): List<String> {
        // Keeps the order of cfg.hosts, which decides the subnet and fallback choices in
        // bestHost() and orderedCandidateHosts().
        return cfg.hosts.filter { h ->
            h.isNotBlank() && !isVirtualOrUnusableIp(h)
        }
    }

    /**
     * Pick best host for HTTPS to [cfg].
     * Order: preferredHost → same LAN prefix (first two octets) → first usable host.
     * Never returns an empty string.
     */
    private fun bestHost(cfg: PerDeviceTransferConfig): String {
        // Picks one host per request in three steps. The first step checks the preferred host, the
        // second compares the first two octets with the phone's Wi-Fi address, and the third takes
        // the first usable host.
        val dev8 = cfg.targetPcDeviceId.take(8)
        val usable = usableHosts(cfg)
        // When every host is filtered out, bestHost() still returns something: the first non-blank
        // raw host, even a virtual one, or the loopback literal when the list has no non-blank
        // entry at all.
        if (usable.isEmpty()) {
            val fallback = cfg.hosts.firstOrNull { it.isNotBlank() } ?: "127.0.0.1"
            return fallback
        }
        // Priority 1: preferred host (from health check success or hintPreferredHost).
        val preferred = cfg.preferredHost?.takeIf { it in usable }
        if (preferred != null) {
            TransferLog.d(TAG, "bestHost: preferred $preferred device=$dev8")
            return preferred
        }
        // Priority 2: same LAN prefix (first two octets).
        val local = getLocalWifiIpv4()
        if (local != null) {
            val prefix = subnetPrefix(local)
            val sameSubnet = usable.firstOrNull { subnetPrefix(it) == prefix }
            if (sameSubnet != null) {
                TransferLog.d(TAG, "bestHost: same subnet $sameSubnet (local=$local) device=$dev8")
                return sameSubnet
            }
        }
        // Priority 3: first usable host.
        TransferLog.d(TAG, "bestHost: fallback ${usable.first()} device=$dev8")
        return usable.first()
    }

    /**
     * Ordered candidate list for health-check host failover.
     * preferred → same LAN-prefix → fallback.
     */
    private fun orderedCandidateHosts(cfg: PerDeviceTransferConfig): List<String> {
        // Unlike bestHost(), this returns an empty list when no usable host exists, and
        // checkHealth() then reports "no usable hosts".
        val usable = usableHosts(cfg)
        if (usable.isEmpty()) return emptyList()
        val seen = LinkedHashSet<String>()
        cfg.preferredHost?.takeIf { it in usable }?.let { seen.add(it) }
        val local = getLocalWifiIpv4()
        if (local != null) {
            val prefix = subnetPrefix(local)
            usable.filter { subnetPrefix(it) == prefix }.forEach { seen.add(it) }
        }
        usable.forEach { seen.add(it) }
        return seen.toList()
    }

    // ---- Helper URL builder ----

    private fun urlOf(endpoint: Endpoint, path: String): String {
        // bestHost() runs on every request, so a preferred host saved by a successful health check
        // changes the host used by the next request.
        return "https://${bestHost(endpoint.cfg)}:${endpoint.port}/$path"
    }

    /**
     * Every request except the health probes gets its URL from urlOf() and then its headers here.
     * The GUID header is added only when the config holds a non-blank GUID.
     */
    private fun authRequest(endpoint: Endpoint, url: String): Request.Builder {
        val builder = Request.Builder().url(url)
            .header("X-Check-Code", endpoint.cfg.checkCode)
            .header("X-Device-Id", endpoint.cfg.localDeviceId)
            .header("X-App-Version", appVersion)
        if (endpoint.cfg.localDeviceGuid.isNotBlank()) {
            builder.header("X-Mobile-Guid", endpoint.cfg.localDeviceGuid)
        }
        return builder
    }

    /**
     * The snapshot is only stored here; reportUploadResult() reads it later. Blank device ids are
     * ignored.
     */
    fun setBenchmarkReportSnapshot(pcDeviceId: String, snapshot: BenchmarkReportSnapshot) {
        if (pcDeviceId.isNotBlank()) benchmarkReports[pcDeviceId] = snapshot
    }

    /**
     * After removal, upload reports for this PC use the default pending snapshot.
     */
    fun clearBenchmarkReportSnapshot(pcDeviceId: String) {
        if (pcDeviceId.isNotBlank()) benchmarkReports.remove(pcDeviceId)
    }

    // ---- Public API: Health Check ----

    fun checkHealth(
        pcDeviceId: String,
        preferredHost: String? = null,
        purpose: String = "same_subnet_check",
        reportContext: HealthReportContext? = null,
        callback: (HealthResult) -> Unit
    ) {
        // All results go through the callback. The early failures below call back synchronously on
        // the caller's thread, while probe results arrive on OkHttp or scheduler threads.
        val endpoint = resolve(pcDeviceId)
        if (endpoint == null) {
            // Reported with reason "not_configured" and httpCode 0 before the callback runs.
            reportHealthCheck(false, 0, "not_configured", 0, purpose, reportContext)
            callback(HealthResult(false, error = "HTTPS not configured for device"))
            return
        }
        // An explicit preferredHost bypasses usableHosts(), so exactly that one host is probed
        // even if it would otherwise be filtered out.
        val hosts = if (preferredHost != null) listOf(preferredHost) else orderedCandidateHosts(endpoint.cfg)
        if (hosts.isEmpty()) {
            reportHealthCheck(false, 0, "network", 0, purpose, reportContext)
            callback(HealthResult(false, error = "no usable hosts"))
            return
        }
        TransferLog.i(TAG,
            "checkHealth: probing ${hosts.size} hosts in order=$hosts " +
                "device=${endpoint.pcDeviceId.take(8)} port=${endpoint.port}"
        )
        // One operation object is shared by the deadline task and the probe chain. Its completed
        // flag decides which of them delivers the single result.
        val operation = HealthProbeOperation()
        // The 20-second deadline covers the whole chain of probes, not a single host. When it
        // fires, it cancels the probe still in flight and reports "timeout".
        operation.timeoutFuture.set(
            healthDeadlineExecutor.schedule(Runnable {
                finishHealthOperation(
                    operation,
                    HealthResult(false, error = "timeout"),
                    purpose,
                    reportContext,
                    callback,
                    cancelActive = true
                )
            }, HEALTH_OVERALL_TIMEOUT_MS, TimeUnit.MILLISECONDS)
        )
        // If the operation has already completed, finishHealthOperation() found no future to
        // cancel. This step cancels the deadline that was just stored so it cannot stay pending.
        if (operation.completed.get()) {
            operation.timeoutFuture.getAndSet(null)?.cancel(false)
        }

        // Sequential probe: try hosts one at a time, stop at first success.
        // On success, the winning host is persisted as preferredHost.
        probeHostsSequentially(
            endpoint = endpoint,
            hosts = hosts,
            index = 0,
            lastError = null,
            operation = operation,
            callback = { result ->
                finishHealthOperation(operation, result, purpose, reportContext, callback)
            }
        )
    }

    /** Persist the winning host as preferred for this device. */
    @Synchronized
    private fun persistPreferredHost(pcDeviceId: String, host: String) {
        // Does nothing if the config has been removed since the probe started, and writes only
        // when the host actually changed.
        val cfg = PerDeviceTransferConfigStore.forDevice(pcDeviceId) ?: return
        if (cfg.preferredHost != host) {
            PerDeviceTransferConfigStore.put(cfg.copy(preferredHost = host))
        }
    }

    /** Sequential host probe: try candidates in order, stop at first success. */
    internal fun probeHostsSequentially(
        endpoint: Endpoint,
        hosts: List<String>,
        index: Int,
        lastError: String?,
        lastHttpCode: Int = 0,
        operation: HealthProbeOperation,
        callback: (HealthResult) -> Unit
    ) {
        // Stops quietly once the deadline or another path has completed the operation, so no
        // further hosts are probed.
        if (operation.completed.get()) return
        // When every host has failed, the result carries the most recent error message and the
        // most recent nonzero HTTP code seen along the chain.
        if (index >= hosts.size) {
            TransferLog.w(TAG,
                "checkHealth: all ${hosts.size} hosts failed device=${endpoint.pcDeviceId.take(8)}, last=$lastError"
            )
            callback(HealthResult(false, error = lastError ?: "all hosts unreachable", httpCode = lastHttpCode))
            return
        }

        val host = hosts[index]
        // The next host is probed from inside this callback on an OkHttp thread, so the hosts are
        // tried one after another and never in parallel.
        checkHealthOnce(endpoint, host, operation) { result ->
            if (operation.completed.get()) return@checkHealthOnce
            if (result.success) {
                // The host that answered is saved before the callback runs, so urlOf() uses it for
                // the next requests.
                persistPreferredHost(endpoint.pcDeviceId, host)
                TransferLog.i(TAG,
                    "checkHealth: OK via $host (tried ${index + 1}/${hosts.size}) " +
                        "device=${endpoint.pcDeviceId.take(8)}, preferredHost saved"
                )
                callback(result)
            } else {
                TransferLog.w(TAG,
                    "checkHealth: fail via $host (${index + 1}/${hosts.size}) " +
                        "device=${endpoint.pcDeviceId.take(8)}: ${result.error}"
                )
                // An empty error or a zero code keeps the earlier value. For example, host A
                // answering HTTP 503 and host B then failing with a network error ends with
                // httpCode 503 and B's error message.
                probeHostsSequentially(
                    endpoint, hosts, index + 1, result.error ?: lastError,
                    if (result.httpCode > 0) result.httpCode else lastHttpCode, operation, callback
                )
            }
        }
    }

    private fun checkHealthOnce(
        endpoint: Endpoint,
        host: String,
        operation: HealthProbeOperation,
        callback: (HealthResult) -> Unit
    ) {
        // The health client has 3-second phase timeouts and a 5-second call timeout, so one dead
        // host costs at most about 5 seconds of the 20-second overall deadline.
        val client = endpoint.healthClient

        // The URL is built from the given host and not from bestHost(), so each candidate is
        // tested directly.
        val url = "https://$host:${endpoint.port}/health"
        val body = RequestBody.create("application/json".toMediaTypeOrNull(), "{}")
        val request = authRequest(endpoint, url).post(body).build()

        TransferLog.i(TAG, "checkHealth -> $url")
        val call = client.newCall(request)
        // The call is recorded before it is enqueued so the deadline task can cancel it. The check
        // that follows covers a deadline that fired between creating the call and recording it.
        operation.activeCall.set(call)
        if (operation.completed.get()) {
            operation.activeCall.compareAndSet(call, null)
            call.cancel()
            return
        }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // compareAndSet clears the slot only if it still holds this call, so a newer
                // probe's entry is never erased.
                operation.activeCall.compareAndSet(call, null)
                if (operation.completed.get()) return
                TransferLog.w(TAG, "checkHealth failed on $host: ${e.message}")
                callback(HealthResult(false, error = e.message ?: "network"))
            }

            override fun onResponse(call: Call, response: Response) {
                operation.activeCall.compareAndSet(call, null)
                // A response that arrives after completion is closed and dropped, so the callback
                // is not run a second time.
                if (operation.completed.get()) {
                    response.close()
                    return
                }
                response.use {
                    // Any status other than 200 is a failure carrying the HTTP code, which lets
                    // the sequential probe move on to the next host.
                    if (it.code != 200) {
                        callback(HealthResult(false, httpCode = it.code, error = "HTTP ${it.code}"))
                        return
                    }
                    val json = try {
                        // A missing body is parsed as an empty object, which still counts as
                        // success with activeUploads and port equal to 0.
                        JSONObject(it.body?.string() ?: "{}")
                    } catch (e: Exception) {
                        TransferLog.w(TAG, "checkHealth invalid response on $host: ${e.message}")
                        callback(HealthResult(false, error = "invalid response"))
                        return
                    }
                    val active = json.optInt("activeUploads", 0)
                    val port = json.optInt("port", 0)
                    TransferLog.i(TAG, "checkHealth OK: activeUploads=$active port=$port")
                    // The answering host is included so the caller knows which address worked.
                    callback(HealthResult(true, activeUploads = active, port = port, host = host))
                }
            }
        })
    }

    /**
     * Returns null without calling the callback when the PC is not configured. Otherwise every
     * stream PUTs generated bytes to /benchmark, and the callback gets exactly one result.
     */
    fun startBenchmark(
        pcDeviceId: String,
        totalBytes: Long,
        streams: Int = 4,
        timeoutMs: Long = 5_000L,
        callback: (BenchmarkResult) -> Unit
    ): BenchmarkHandle? {
        val endpoint = resolve(pcDeviceId) ?: return null
        // A negative totalBytes becomes 0, a stream count below 1 becomes 1 and a timeout below 1
        // ms becomes 1 ms.
        val safeTotalBytes = totalBytes.coerceAtLeast(0L)
        val streamCount = streams.coerceAtLeast(1)
        val safeTimeoutMs = timeoutMs.coerceAtLeast(1L)
        val writtenBytes = AtomicLong(0L)
        val streamBytes = AtomicLongArray(streamCount)
        val calls = ConcurrentHashMap<Int, Call>()
        val cancelRequested = AtomicBoolean(false)
        val finished = AtomicBoolean(false)
        val succeededStreams = AtomicInteger(0)
        val streamSends = ConcurrentHashMap<Int, Long>()
        val startedAtMs = SystemClock.elapsedRealtime()
        // The pinned upload client is reused with the benchmark dispatcher. The call timeout is
        // the benchmark timeout plus one second, and connection retries are off so a failed stream
        // is not silently re-sent.
        val benchmarkClient = endpoint.uploadClient.newBuilder()
            .dispatcher(benchmarkDispatcher)
            .callTimeout(safeTimeoutMs + 1_000L, TimeUnit.MILLISECONDS)
            .retryOnConnectionFailure(false)
            .build()
        // The handle shares the byte counter, the call map and the cancel flag with the streams,
        // so the caller can read progress and stop all streams.
        val handle = BenchmarkHandle(startedAtMs, writtenBytes, calls, cancelRequested)
        val clientElapsedMs = { (SystemClock.elapsedRealtime() - startedAtMs).coerceAtLeast(0L) }
        // Delivers exactly one result; a failed stream cancels the remaining ones.
        val finish: (String?) -> Unit = { error ->
            if (finished.compareAndSet(false, true)) {
                // finished guards this block, so only the first caller, a failing stream or the
                // last succeeding one, computes and delivers the result.
                val elapsedMs = clientElapsedMs()
                // On success the speed is all bytes written across the streams divided by the
                // client's elapsed time; any error gives 0.0.
                val clientSpeedMBps =
                    if (error == null) aggregateClientBenchmarkSpeedMBps(writtenBytes.get(), elapsedMs) else 0.0
                // A failing stream cancels the others through the handle. Their own failures then
                // see cancelRequested and do not call finish again.
                if (error != null) handle.cancel()
                callback(
                    BenchmarkResult(
                        clientSpeedMBps,
                        elapsedSec = elapsedMs / 1000.0,
                        error = error,
                        timedOut = error != null && elapsedMs >= safeTimeoutMs
                    )
                )
            }
        }

        // The bytes are spread so the stream sizes differ by at most one. For example, 10 bytes
        // over 4 streams gives a base of 2 and a remainder of 2, so the streams get [3, 3, 2, 2].
        val baseBytesPerStream = safeTotalBytes / streamCount
        val remainder = safeTotalBytes % streamCount
        val bytesPerStream = LongArray(streamCount) { streamIndex ->
            baseBytesPerStream + if (streamIndex < remainder) 1L else 0L
        }
        val requests: List<Pair<Int, Call>> = (0 until streamCount).map { streamIndex ->
            val payloadBytes = bytesPerStream[streamIndex]
            // The payload is written at most once per stream. A second writeTo call writes
            // nothing, so writtenBytes counts each stream's bytes only once.
            val sentForStream = AtomicBoolean(false)
            val body = object : RequestBody() {
                override fun contentType(): MediaType? =
                    "application/octet-stream".toMediaTypeOrNull()

                override fun contentLength(): Long = payloadBytes

                override fun writeTo(sink: BufferedSink) {
                    if (payloadBytes <= 0L || cancelRequested.get() || !sentForStream.compareAndSet(false, true)) return
                    // The payload is the same 128 KiB zero-filled buffer written repeatedly; only
                    // the byte count matters to the benchmark.
                    val buffer = ByteArray(128 * 1024)
                    var remaining = payloadBytes
                    while (remaining > 0L && !cancelRequested.get()) {
                        // An interrupted writer thread throws instead of writing on, which ends
                        // the stream with a failure.
                        if (Thread.currentThread().isInterrupted) {
                            throw IOException("interrupted")
                        }
                        val chunk = minOf(buffer.size.toLong(), remaining).toInt()
                        sink.write(buffer, 0, chunk)
                        remaining -= chunk.toLong()
                        // Both counters grow after each write to the sink, so sentBytes() reflects
                        // bytes handed to OkHttp and not bytes acknowledged by the PC.
                        writtenBytes.addAndGet(chunk.toLong())
                        streamBytes.addAndGet(streamIndex, chunk.toLong())
                    }
                }
            }
            // urlOf() runs once per stream, so all streams normally hit the same bestHost(). The
            // stream index header lets the PC tell the parallel PUTs apart.
            val request = authRequest(endpoint, urlOf(endpoint, "benchmark"))
                .header("X-Benchmark-Stream", streamIndex.toString())
                .put(body)
                .build()
            val call = benchmarkClient.newCall(request)
            // Calls are registered before any is enqueued, so handle.cancel() can reach every
            // stream even while the others are still being set up.
            calls[streamIndex] = call
            streamIndex to call
        }
        TransferLog.i(
            TAG,
            "benchmark aggregate start device=${endpoint.pcDeviceId.take(8)} streams=$streamCount " +
                "totalBytes=$safeTotalBytes streamBytes=${bytesPerStream.joinToString()}"
        )
        requests.forEach { (streamIndex, call) ->
            val payloadBytes = bytesPerStream[streamIndex]
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // The call is removed first so a later cancel does not try to cancel a
                    // finished call.
                    calls.remove(streamIndex)
                    // After a cancel, failures do not call finish, so the result already
                    // delivered, if any, stays the only one.
                    if (cancelRequested.get()) return
                    streamSends[streamIndex] = streamBytes.get(streamIndex)
                    finish(e.message ?: "network")
                }

                override fun onResponse(call: Call, response: Response) {
                    calls.remove(streamIndex)
                    response.use {
                        // Any status other than 200 on one stream fails the whole benchmark.
                        if (response.code != 200) {
                            streamSends[streamIndex] = streamBytes.get(streamIndex)
                            finish("HTTP ${response.code}")
                            return
                        }
                        try {
                            // The body is read only so the response is fully consumed; its content
                            // is not used.
                            response.body?.string()
                            streamSends[streamIndex] = payloadBytes
                            // The counter is incremented atomically, so exactly the stream that
                            // brings the count up to streamCount delivers the success result.
                            if (isAggregateBenchmarkComplete(succeededStreams.incrementAndGet(), streamCount)) {
                                finish(null)
                            }
                        } catch (e: Throwable) {
                            finish("invalid benchmark response")
                        }
                    }
                }
            })
        }
        // The handle is returned after all streams are enqueued, so results may reach the callback
        // before the caller receives the handle.
        return handle
    }

    /**
     * Reports first and then calls back. A success is reported with httpCode 200, because success
     * results carry httpCode 0.
     */
    private fun emitHealthCheckResult(
        result: HealthResult,
        purpose: String,
        reportContext: HealthReportContext?,
        callback: (HealthResult) -> Unit
    ) {
        val normalizedReason = normalizeHealthReason(result.success, result.httpCode, result.error)
        reportHealthCheck(
            success = result.success,
            httpCode = if (result.success) 200 else result.httpCode,
            reason = normalizedReason,
            activeUploads = result.activeUploads,
            purpose = purpose,
            reportContext = reportContext
        )
        callback(result)
    }

    /**
     * Both the deadline task and the probe chain end here. The compareAndSet lets only the first
     * caller through, and any later caller returns without reporting.
     */
    internal fun finishHealthOperation(
        operation: HealthProbeOperation,
        result: HealthResult,
        purpose: String,
        reportContext: HealthReportContext?,
        callback: (HealthResult) -> Unit,
        cancelActive: Boolean = false
    ) {
        if (!operation.completed.compareAndSet(false, true)) return
        // The pending deadline is cancelled without interrupting the scheduler thread.
        operation.timeoutFuture.getAndSet(null)?.cancel(false)
        val activeCall = operation.activeCall.getAndSet(null)
        // Only the deadline path cancels the in-flight probe. A result from the probe chain means
        // that probe has already finished.
        if (cancelActive) activeCall?.cancel()
        emitHealthCheckResult(result, purpose, reportContext, callback)
    }

    // ---- Backup Manifest ----

    /** Fetch the list of keys the target PC already holds (POST /backup-manifest -> JSON array of strings). */
    fun fetchBackupManifest(
        pcDeviceId: String,
        callback: (TransferResult<List<String>>) -> Unit
    ) {
        // The manifest request uses the upload client, so it follows the longer read and write
        // timeouts and has no overall call timeout.
        val endpoint = resolve(pcDeviceId)
        if (endpoint == null) {
            // An unconfigured device is reported as "network" with zero duration before the
            // failure callback.
            reportManifestSync(false, 0, 0, "network", 0L)
            callback(TransferResult.failure(Exception("HTTPS not configured for device")))
            return
        }
        val url = urlOf(endpoint, "backup-manifest")
        val reqBody = RequestBody.create("application/json".toMediaTypeOrNull(), "{}")
        val request = authRequest(endpoint, url).post(reqBody).build()
        val startMs = SystemClock.elapsedRealtime()

        TransferLog.i(TAG, "backup-manifest -> $url device=${endpoint.pcDeviceId.take(8)}")
        endpoint.uploadClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                reportManifestSync(false, 0, 0, "network", SystemClock.elapsedRealtime() - startMs)
                callback(TransferResult.failure(e))
            }

            override fun onResponse(call: Call, response: Response) {
                response.use { resp ->
                    val durationMs = SystemClock.elapsedRealtime() - startMs
                    if (resp.code != 200) {
                        reportManifestSync(false, resp.code, 0, "http_error", durationMs)
                        callback(TransferResult.failure(Exception("HTTP ${resp.code}")))
                        return
                    }
                    try {
                        // A missing body parses as an empty array, which gives success with zero
                        // keys.
                        val arr = JSONArray(resp.body?.string() ?: "[]")
                        val keys = ArrayList<String>(arr.length())
                        // A malformed array or entry throws into the catch below, which reports
                        // "invalid_response" together with the HTTP code.
                        for (i in 0 until arr.length()) {
                            keys.add(arr.getString(i))
                        }
                        TransferLog.i(TAG, "backup-manifest OK: ${keys.size} keys device=${endpoint.pcDeviceId.take(8)}")
                        reportManifestSync(true, resp.code, keys.size, "", durationMs)
                        callback(TransferResult.success(keys))
                    } catch (e: Throwable) {
                        reportManifestSync(false, resp.code, 0, "invalid_response", durationMs)
                        // The cause is wrapped in a new Exception that keeps the original as its
                        // cause.
                        callback(TransferResult.failure(Exception(e.message, e)))
                    }
                }
            }
        })
    }

    // ---- Batch Lifecycle Notifications ----

    /**
     * Notify the target PC that a backup batch is about to start. Request failures are
     * reported back via [callback] with success=false.
     *
     * @param files Per-file manifest list (may be empty).
     * @param callback Called with BatchStartResult(success, diskFreeBytes, error, httpCode, wifiBand).
     */
    fun notifyBatchStart(
        pcDeviceId: String,
        backupId: String,
        totalFiles: Int,
        totalSize: Long,
        files: List<Map<String, Any?>>,
        mediaManifest: List<Map<String, Any?>>?,
        isManual: Boolean,
        callback: (BatchStartResult) -> Unit
    ) {
        // Failures are reported with disk free 0 and the error text as the reason before the
        // callback runs.
        val endpoint = resolve(pcDeviceId)
        if (endpoint == null) {
            reportBatchStart(false, 0, 0L, "HTTPS not configured for device")
            callback(BatchStartResult(false, error = "HTTPS not configured for device"))
            return
        }
        val url = urlOf(endpoint, "backup-batch/start")
        // Null values in the maps are sent as JSON null. The mediaManifest key is added only when
        // that list is non-null.
        val body = JSONObject()
            .put("backupId", backupId)
            .put("totalFiles", totalFiles)
            .put("totalSize", totalSize)
            .put("files", mapsToJsonArray(files))
            .put("isManual", isManual)
            .also { json -> mediaManifest?.let { json.put("mediaManifest", mapsToJsonArray(it)) } }
        val reqBody = RequestBody.create("application/json".toMediaTypeOrNull(), body.toString())
        val request = authRequest(endpoint, url).post(reqBody).build()

        TransferLog.i(TAG,
            "batchStart -> $url device=${endpoint.pcDeviceId.take(8)} backupId=$backupId " +
                "files=$totalFiles size=$totalSize isManual=$isManual"
        )
        endpoint.uploadClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                reportBatchStart(false, 0, 0L, e.message)
                callback(BatchStartResult(false, error = e.message))
            }
            override fun onResponse(call: Call, response: Response) {
                response.use { resp ->
                    if (resp.code != 200) {
                        reportBatchStart(false, resp.code, 0L, "HTTP ${resp.code}")
                        callback(
                            BatchStartResult(false, error = "HTTP ${resp.code}", httpCode = resp.code)
                        )
                        return
                    }
                    // A body that is not a JSON object fails with "invalid response", even though
                    // the status was 200.
                    val json = try {
                        JSONObject(resp.body?.string() ?: "{}")
                    } catch (e: Exception) {
                        reportBatchStart(false, resp.code, 0L, "invalid response")
                        callback(BatchStartResult(false, error = "invalid response", httpCode = resp.code))
                        return
                    }
                    // A missing disk-free value becomes 0, and a missing or blank wifiBand becomes
                    // "Unknown".
                    val diskFree = json.optLong("diskFreeBytes", 0L)
                    val wifiBand = json.optString("wifiBand", "").ifBlank { "Unknown" }
                    TransferLog.i(TAG, "batchStart OK: diskFree=$diskFree wifiBand=$wifiBand")
                    reportBatchStart(true, 200, diskFree, null)
                    callback(BatchStartResult(true, diskFreeBytes = diskFree, httpCode = 200, wifiBand = wifiBand))
                }
            }
        })
    }

    /** Notify PC that the batch is complete. */
    fun notifyBatchComplete(
        pcDeviceId: String,
        backupId: String,
        successFiles: Int,
        failedFiles: Int,
        totalBytes: Long,
        durationMs: Long,
        endedByMobileUser: Boolean = false,
        isManual: Boolean = true,
        callback: (Boolean, String?) -> Unit
    ) {
        // The outcome reaches the caller as (ok, error text), and the same outcome is reported as
        // a batch-complete event.
        val endpoint = resolve(pcDeviceId)
        if (endpoint == null) {
            reportBatchComplete(false, 0)
            callback(false, "HTTPS not configured for device")
            return
        }
        val url = urlOf(endpoint, "backup-batch/complete")
        val body = JSONObject()
            .put("backupId", backupId)
            .put("successFiles", successFiles)
            .put("failedFiles", failedFiles)
            .put("totalBytes", totalBytes)
            .put("durationMs", durationMs)
            .put("endedByMobileUser", endedByMobileUser)
            .put("isManual", isManual)
        val reqBody = RequestBody.create("application/json".toMediaTypeOrNull(), body.toString())
        val request = authRequest(endpoint, url).post(reqBody).build()

        TransferLog.i(TAG,
            "batchComplete -> $url device=${endpoint.pcDeviceId.take(8)} success=$successFiles " +
                "failed=$failedFiles bytes=$totalBytes endedByMobileUser=$endedByMobileUser isManual=$isManual"
        )
        endpoint.uploadClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                reportBatchComplete(false, 0)
                callback(false, e.message)
            }
            override fun onResponse(call: Call, response: Response) {
                response.use { resp ->
                    val ok = resp.code == 200
                    TransferLog.i(TAG, "batchComplete status=${resp.code}")
                    reportBatchComplete(ok, resp.code)
                    callback(ok, if (!ok) "HTTP ${resp.code}" else null)
                }
            }
        })
    }

    // ---- Restore Completion Notification ----

    /**
     * Notify the target PC that a restore task has finished with its real result.
     *
     * POST /restore/complete Body JSON:
     *   {restoreId, snapshotId, successFiles, failedFiles, totalBytes, durationMs, errorMessage}
     *
     * Delivery is retried up to [restoreCompleteMaxRetries] times with backoff at
     * 1s / 2s / 4s (only for 5xx / network errors).
     */
    fun notifyRestoreComplete(
        pcDeviceId: String,
        restoreId: String,
        snapshotId: String,
        successFiles: Int,
        failedFiles: Int,
        totalBytes: Long,
        durationMs: Long,
        errorMessage: String? = null,
        callback: (Boolean, String?) -> Unit = { _, _ -> }
    ) {
        // The report errorCode means: -2 not configured, -1 network failure after the last retry,
        // the HTTP status for a terminal response and 0 for success.
        val endpoint = resolve(pcDeviceId)
        if (endpoint == null) {
            reportRestoreComplete(false, -2, 0)
            callback(false, "HTTPS not configured for device")
            return
        }
        // The URL is fixed here, so every retry goes to the same host even if the preferred host
        // changes in between.
        val url = urlOf(endpoint, "restore/complete")
        val bodyJson = JSONObject()
            .put("restoreId", restoreId)
            .put("snapshotId", snapshotId)
            .put("successFiles", successFiles)
            .put("failedFiles", failedFiles)
            .put("totalBytes", totalBytes)
            .put("durationMs", durationMs)
            .put("errorMessage", errorMessage ?: "")
            .toString()
        // Only used as the dataSize dimension in the report; it counts UTF-8 bytes, not
        // characters.
        val payloadSize = bodyJson.toByteArray(Charsets.UTF_8).size

        TransferLog.i(TAG,
            "restore/complete -> $url device=${endpoint.pcDeviceId.take(8)} restoreId=$restoreId " +
                "success=$successFiles failed=$failedFiles bytes=$totalBytes error=${errorMessage ?: ""}"
        )

        // Attempt 0 runs immediately, and the retries go through restoreRetryExecutor.
        postRestoreCompleteWithRetry(
            ep = endpoint,
            url = url,
            payload = bodyJson,
            payloadSize = payloadSize,
            restoreId = restoreId,
            attempt = 0,
            callback = callback
        )
    }

    /**
     * Fire a restore-complete POST with retry on 5xx / network failures.
     * attempt 0 runs immediately, later attempts schedule via [restoreRetryExecutor]
     * with backoff 1000ms shl attempt. 4xx never retries.
     */
    private fun postRestoreCompleteWithRetry(
        ep: Endpoint,
        url: String,
        payload: String,
        payloadSize: Int,
        restoreId: String,
        attempt: Int,
        callback: (Boolean, String?) -> Unit
    ) {
        // A fresh request is built from the saved payload string on every attempt.
        val reqBody = RequestBody.create("application/json".toMediaTypeOrNull(), payload)
        val request = authRequest(ep, url).post(reqBody).build()
        ep.uploadClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // With three retries allowed, a network failure leads to at most four sends in
                // total (attempts 0 to 3) before giving up.
                if (attempt < restoreCompleteMaxRetries) {
                    scheduleRestoreCompleteRetry(ep, url, payload, payloadSize, restoreId, attempt, callback)
                } else {
                    TransferLog.w(TAG,
                        "restore/complete failed (giving up after ${attempt + 1}): " +
                            "restoreId=$restoreId ${e.message}"
                    )
                    reportRestoreComplete(false, -1, payloadSize)
                    callback(false, e.message)
                }
            }
            override fun onResponse(call: Call, response: Response) {
                response.use { resp ->
                    val status = resp.code
                    val ok = status == 200
                    TransferLog.i(TAG, "restore/complete status=$status restoreId=$restoreId attempt=${attempt + 1}")
                    when {
                        ok -> {
                            reportRestoreComplete(true, 0, payloadSize)
                            callback(true, null)
                        }
                        // Only 5xx responses are retried. Any other status other than 200,
                        // including 4xx and 3xx, ends the delivery at once.
                        status in 500..599 && attempt < restoreCompleteMaxRetries -> {
                            // 5xx: server error, retry.
                            scheduleRestoreCompleteRetry(ep, url, payload, payloadSize, restoreId, attempt, callback)
                        }
                        else -> {
                            // 4xx or final 5xx: terminal. No retry.
                            reportRestoreComplete(false, status, payloadSize)
                            callback(false, "HTTP $status")
                        }
                    }
                }
            }
        })
    }

    private fun scheduleRestoreCompleteRetry(
        ep: Endpoint,
        url: String,
        payload: String,
        payloadSize: Int,
        restoreId: String,
        attempt: Int,
        callback: (Boolean, String?) -> Unit
    ) {
        // The delay doubles with each attempt: attempt 0 waits 1000 ms, attempt 1 waits 2000 ms
        // and attempt 2 waits 4000 ms.
        val delayMs = 1_000L shl attempt
        TransferLog.w(TAG,
            "restore/complete retry #${attempt + 1} in ${delayMs}ms: restoreId=$restoreId"
        )
        // The single scheduler thread only waits out the delay; the request itself is enqueued on
        // the upload client's dispatcher.
        restoreRetryExecutor.schedule(Runnable {
            postRestoreCompleteWithRetry(ep, url, payload, payloadSize, restoreId, attempt + 1, callback)
        }, delayMs, TimeUnit.MILLISECONDS)
    }

    // ---- Public API: Upload ----

    fun uploadFile(
        pcDeviceId: String,
        localPath: String,
        fileId: String,
        fileName: String,
        fileSize: Long,
        fileHash: String?,
        transferId: String,
        relativePath: String?,
        livePhotoId: String?,
        isPairedVideo: Boolean,
        mtimeEpochSec: Long = 0L,
        onProgress: ((String, Long, Long) -> Unit)?,
        completion: (Boolean, Int, String?) -> Unit
    ) {
        // Same as uploadContent with no URI, so it can send only an existing local file and
        // otherwise fails with code -2.
        uploadContent(
            pcDeviceId, localPath, null, fileId, fileName, fileSize, fileHash,
            transferId, relativePath, livePhotoId, isPairedVideo, mtimeEpochSec, onProgress, completion
        )
    }

    /**
     * Stream-based upload that avoids materializing a full temp file on the mobile side.
     *
     * Sources:
     * - [localPath] for files already present locally (used when it exists)
     * - [localUri] for streaming from the original source URI otherwise
     */
    fun uploadContent(
        pcDeviceId: String,
        localPath: String?,
        localUri: Uri?,
        fileId: String,
        fileName: String,
        fileSize: Long,
        fileHash: String?,
        transferId: String,
        relativePath: String?,
        livePhotoId: String?,
        isPairedVideo: Boolean,
        mtimeEpochSec: Long = 0L,
        onProgress: ((String, Long, Long) -> Unit)?,
        completion: (Boolean, Int, String?) -> Unit
    ) {
        // The start time is taken once, so the reported duration covers every HEAD probe, retry
        // and backoff sleep.
        val uploadStartedAtMs = SystemClock.elapsedRealtime()
        val cancelFlag = AtomicBoolean(false)
        // The flag is registered before any network work, so cancelUpload() can stop the upload
        // even during the resume probe.
        uploadCancelFlags[fileId] = pcDeviceId to cancelFlag

        // Every exit path runs through this local function. It unregisters the flag, reports the
        // outcome and runs completion once.
        fun finish(success: Boolean, code: Int, err: String?, uploadedBytes: Long = 0L, retry: Int = 0) {
            if (uploadCancelFlags[fileId]?.second === cancelFlag) uploadCancelFlags.remove(fileId)
            // On success the upload reports the total size; otherwise it falls back to the given
            // size or the size on disk.
            val reportedSize = if (uploadedBytes > 0L) uploadedBytes else resolvedSizeOrZero(fileSize, localPath)
            reportUploadResult(success, code, err, reportedSize, uploadStartedAtMs, retry, pcDeviceId)
            completion(success, code, err)
        }

        val endpoint = resolve(pcDeviceId)
        if (endpoint == null) {
            // Completion codes from this flow: -1 not configured, -2 no source, -3 cancelled, -4
            // network failure, and otherwise the HTTP status.
            finish(false, -1, "HTTPS not configured for device")
            return
        }

        // A local path is used only if it names an existing regular file; otherwise the content
        // URI is streamed.
        val file = localPath?.takeIf { it.isNotBlank() }?.let { File(it) }
        val hasLocalPath = file?.let { it.exists() && it.isFile } == true
        if (!hasLocalPath && localUri == null) {
            finish(false, -2, "File not found")
            return
        }
        // The file's length replaces a non-positive fileSize only when a local file is used. With
        // only a URI, fileSize is used as given.
        val totalSize = if (fileSize <= 0L && hasLocalPath) file!!.length() else fileSize

        // Each attempt checks for cancellation, asks the PC for its staged byte count and PUTs the
        // rest. A retry therefore resumes from what the PC kept rather than starting again.
        fun attempt(retryCount: Int) {
            if (cancelFlag.get()) {
                finish(false, CODE_UPLOAD_CANCELLED, "cancelled", retry = retryCount)
                return
            }
            // Ask the PC how many bytes it already staged so the upload resumes with
            // X-Chunk-Offset instead of re-sending the whole file.
            queryUploadedBytes(endpoint, fileId) { resumeBytes ->
                if (cancelFlag.get()) {
                    finish(false, CODE_UPLOAD_CANCELLED, "cancelled", retry = retryCount)
                    return@queryUploadedBytes
                }
                putContentFromOffset(
                    endpoint, file, hasLocalPath, localUri,
                    fileId, fileName, totalSize, resumeBytes,
                    fileHash, transferId, relativePath, livePhotoId, isPairedVideo, mtimeEpochSec, cancelFlag,
                    onProgress
                ) { ok, code, err ->
                    val shouldRetry = !ok && isRetryableUploadFailure(code) &&
                        retryCount < MAX_UPLOAD_RETRIES && !cancelFlag.get()
                    // For example, a -4 failure waits 1000 ms and runs attempt(1), and a 503 then
                    // waits 2000 ms and runs attempt(2). If that also fails, retryCount 2 is no
                    // longer below 2, so finish reports the code with retry 2.
                    if (shouldRetry) {
                        val next = retryCount + 1
                        val delayMs = 1_000L shl retryCount
                        TransferLog.w(TAG,
                            "uploadFile retry #$next for $fileId: ${err ?: "HTTP $code"} backoff=${delayMs}ms"
                        )
                        // Back off on the OkHttp callback thread before the next attempt.
                        try {
                            // The sleep holds that OkHttp thread for up to 2 seconds.
                            Thread.sleep(delayMs)
                        } catch (e: InterruptedException) {
                            // The cancel check in attempt() decides whether to continue.
                        }
                        attempt(next)
                    } else {
                        // On success the reported size is totalSize, even though a resumed attempt
                        // sent only the remaining bytes.
                        finish(ok, code, err, if (ok) totalSize else 0L, retryCount)
                    }
                }
            }
        }

        attempt(0)
    }

    /** Prefer [fileSize]; fall back to on-disk size when the path exists. */
    internal fun resolvedSizeOrZero(fileSize: Long, localPath: String?): Long {
        // Returns 0 when neither the given size nor an existing path supplies a size.
        if (fileSize > 0L) return fileSize
        val path = localPath?.takeIf { it.isNotBlank() }
        if (path != null) {
            val resolved = File(path)
            if (resolved.exists()) return resolved.length()
        }
        return 0L
    }

    internal fun isRetryableUploadFailure(code: Int): Boolean {
        // Examples: -4 (network) is retried, -3 (cancelled) is not, 408 and 429 are retried, 404
        // is not and 500 is.
        return code != CODE_UPLOAD_CANCELLED && (code < 0 || code >= 500 || code == 408 || code == 429)
    }

    @Suppress("LongParameterList")
    internal fun putContentFromOffset(
        endpoint: Endpoint,
        file: File?,
        hasLocalPath: Boolean,
        localUri: Uri?,
        fileId: String,
        fileName: String,
        totalSize: Long,
        startOffset: Long,
        fileHash: String?,
        transferId: String,
        relativePath: String?,
        livePhotoId: String?,
        isPairedVideo: Boolean,
        mtimeEpochSec: Long,
        cancelFlag: AtomicBoolean,
        onProgress: ((String, Long, Long) -> Unit)?,
        completion: (Boolean, Int, String?) -> Unit
    ) {
        // The fileId is URI-encoded as a single path segment, and the same URL is used by the HEAD
        // probe in queryUploadedBytes.
        val url = urlOf(endpoint, "upload/" + Uri.encode(fileId))
        // A negative offset, such as -1 from a cancelled probe, becomes 0 and the whole file is
        // sent.
        val effectiveStartOffset = startOffset.coerceAtLeast(0L)
        // For example, a 10 MB total with a 4 MB offset sends 6 MB. An offset at or past the total
        // gives an empty body.
        val remainingLength = if (totalSize > effectiveStartOffset) totalSize - effectiveStartOffset else 0L
        // Streams the file or content URI from the resume offset; X-Chunk-Offset tells the PC
        // where the body starts.
        val streamBody = object : RequestBody() {
            override fun contentType(): MediaType? = "application/octet-stream".toMediaTypeOrNull()
            override fun contentLength(): Long = remainingLength
            override fun writeTo(sink: BufferedSink) {
                if (remainingLength <= 0L) return
                // A local file is read whenever one exists; the content URI is used only when
                // hasLocalPath is false.
                if (hasLocalPath && file != null) {
                    // The input stream is opened inside writeTo, so the source is opened and
                    // closed by each send of the body.
                    file.inputStream().use { inputStream ->
                        if (effectiveStartOffset > 0) {
                            var skipRemaining = effectiveStartOffset
                            while (skipRemaining > 0) {
                                // Cancellation during a long skip throws, which fails the call and
                                // maps it to the cancelled code.
                                if (cancelFlag.get()) {
                                    throw IOException("cancelled")
                                }
                                val skipped = inputStream.skip(skipRemaining)
                                if (skipped <= 0L) {
                                    // skip returned 0 → fall back to read() so the loop cannot spin.
                                    if (inputStream.read() < 0) {
                                        // A source shorter than the resume offset fails the
                                        // attempt with an IOException.
                                        throw IOException("EOF before startOffset")
                                    }
                                    skipRemaining -= 1L
                                } else {
                                    skipRemaining -= skipped
                                }
                            }
                        }
                        // The 64 KiB buffer is allocated per send; each read asks for at most the
                        // bytes still owed to the body.
                        val buf = ByteArray(64 * 1024)
                        // sent starts at the offset, so progress reports the absolute position.
                        // For example, a 4 MB offset followed by one 64 KiB read reports 4,194,304
                        // + 65,536 out of totalSize.
                        var sent = effectiveStartOffset
                        var remaining = remainingLength
                        while (remaining > 0 && !cancelFlag.get()) {
                            val toRead = minOf(buf.size.toLong(), remaining).toInt()
                            val read = inputStream.read(buf, 0, toRead)
                            // A source that ends early stops the loop without sending the rest of
                            // the declared length.
                            if (read <= 0) break
                            sink.write(buf, 0, read)
                            remaining -= read.toLong()
                            sent += read.toLong()
                            onProgress?.invoke(fileId, sent, totalSize)
                        }
                    }
                } else {
                    // Same skip and copy steps as the file branch, reading through the content
                    // resolver. If the resolver returns null, the body throws "Cannot open uri".
                    appContext.contentResolver.openInputStream(localUri!!)?.use { inputStream ->
                        if (effectiveStartOffset > 0) {
                            var skipRemaining = effectiveStartOffset
                            while (skipRemaining > 0) {
                                if (cancelFlag.get()) {
                                    throw IOException("cancelled")
                                }
                                val skipped = inputStream.skip(skipRemaining)
                                if (skipped <= 0L) {
                                    if (inputStream.read() < 0) {
                                        throw IOException("EOF before startOffset")
                                    }
                                    skipRemaining -= 1L
                                } else {
                                    skipRemaining -= skipped
                                }
                            }
                        }
                        val buf = ByteArray(64 * 1024)
                        var sent = effectiveStartOffset
                        var remaining = remainingLength
                        while (remaining > 0 && !cancelFlag.get()) {
                            val toRead = minOf(buf.size.toLong(), remaining).toInt()
                            val read = inputStream.read(buf, 0, toRead)
                            if (read <= 0) break
                            sink.write(buf, 0, read)
                            remaining -= read.toLong()
                            sent += read.toLong()
                            onProgress?.invoke(fileId, sent, totalSize)
                        }
                    } ?: throw IOException("Cannot open uri")
                }
            }
        }

        // The file name and path are percent-encoded because OkHttp accepts only ASCII header
        // values. X-Chunk-Offset tells the PC where this body starts within the file.
        val builder = authRequest(endpoint, url)
            .put(streamBody)
            .header("Content-Type", "application/octet-stream")
            .header("X-File-Name", urlEncode(fileName))
            .header("X-File-Size", totalSize.toString())
            .header("X-Transfer-Id", transferId)
            .header("X-Chunk-Offset", effectiveStartOffset.toString())

        // The optional headers are sent only when set. X-Paired-Video goes out only together with
        // a live-photo id, and the mtime only when it is positive.
        if (!fileHash.isNullOrBlank()) builder.header("X-File-Hash", fileHash)
        if (!relativePath.isNullOrBlank()) builder.header("X-File-Path", urlEncode(relativePath))
        if (!livePhotoId.isNullOrBlank()) {
            builder.header("X-Live-Photo-Id", livePhotoId)
            builder.header("X-Paired-Video", if (isPairedVideo) "1" else "0")
        }
        if (mtimeEpochSec > 0L) {
            builder.header("X-File-Mtime", mtimeEpochSec.toString())
        }

        val call = endpoint.uploadClient.newCall(builder.build())
        // This entry replaces the HEAD probe's entry for the same fileId, so cancelUpload() now
        // aborts the PUT.
        activeCalls[fileId] = endpoint.pcDeviceId to call

        TransferLog.i(TAG,
            "upload start: device=${endpoint.pcDeviceId.take(8)} fileId=$fileId name=$fileName " +
                "size=$totalSize offset=$effectiveStartOffset remaining=$remainingLength " +
                "via=${if (hasLocalPath) "file" else "uri"} -> $url"
        )

        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // The entry is removed only if it still holds this call, so a stale callback
                // cannot unregister a newer attempt.
                if (activeCalls[fileId]?.second === call) activeCalls.remove(fileId)
                // A cancel through the call or the flag maps to -3, which is not retried. Any
                // other I/O failure maps to -4, which is retried.
                if (call.isCanceled() || cancelFlag.get()) {
                    completion(false, CODE_UPLOAD_CANCELLED, "cancelled")
                } else {
                    TransferLog.w(TAG, "upload failed: $fileId ${e.message}")
                    completion(false, -4, e.message)
                }
            }
            override fun onResponse(call: Call, response: Response) {
                if (activeCalls[fileId]?.second === call) activeCalls.remove(fileId)
                response.use { resp: Response ->
                    if (resp.code in 200..299) {
                        TransferLog.i(TAG, "upload OK: $fileId status=${resp.code} offset=$effectiveStartOffset")
                        completion(true, resp.code, null)
                    } else {
                        // On failure the body is read only to log it; completion receives just
                        // "HTTP <code>".
                        val bodyStr = resp.body?.string()
                        TransferLog.w(TAG, "upload HTTP ${resp.code}: $fileId body=$bodyStr")
                        completion(false, resp.code, "HTTP ${resp.code}")
                    }
                }
            }
        })
    }

    /** HEAD probe to learn how many bytes PC has staged for this fileId (X-Bytes-Received).
     *  Reports 0 when the device is not configured, the header is missing or the network
     *  fails, and -1 when the probe was cancelled. */
    fun queryUploadedBytes(pcDeviceId: String, fileId: String, callback: (Long) -> Unit) {
        // An unconfigured device gives 0, so an upload started by the caller would send from the
        // beginning.
        val endpoint = resolve(pcDeviceId)
        if (endpoint == null) {
            callback(0L)
            return
        }
        queryUploadedBytes(endpoint, fileId, callback)
    }

    /**
     * The probe is registered in activeCalls under the fileId, so a cancel during the probe aborts
     * it and makes the callback return -1.
     */
    internal fun queryUploadedBytes(endpoint: Endpoint, fileId: String, callback: (Long) -> Unit) {
        val url = urlOf(endpoint, "upload/" + Uri.encode(fileId))
        val request = authRequest(endpoint, url).head().build()
        val call = endpoint.uploadClient.newCall(request)
        activeCalls[fileId] = endpoint.pcDeviceId to call
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                if (activeCalls[fileId]?.second === call) activeCalls.remove(fileId)
                if (call.isCanceled()) {
                    TransferLog.d(TAG, "HEAD resume probe cancelled: $fileId")
                    reportHeadProbe(false, -1L)
                    callback(-1L)
                } else {
                    TransferLog.d(TAG, "HEAD resume probe failed: $fileId ${e.message}")
                    reportHeadProbe(false, 0L)
                    callback(0L)
                }
            }
            override fun onResponse(call: Call, response: Response) {
                if (activeCalls[fileId]?.second === call) activeCalls.remove(fileId)
                response.use { resp: Response ->
                    val received = resp.header("X-Bytes-Received")?.toLongOrNull() ?: 0L
                    val success = resp.code in 200..299
                    reportHeadProbe(success, received)
                    callback(received)
                }
            }
        })
    }

    fun cancelUpload(fileId: String) {
        // The flag is set before the call is cancelled, so the failure callback and the retry loop
        // see the cancellation and report -3 instead of a retryable -4.
        uploadCancelFlags.remove(fileId)?.second?.set(true)
        activeCalls.remove(fileId)?.second?.cancel()
    }

    fun cancelAllUploads() {
        // The values are copied and the maps cleared before any flag or call is touched, and the
        // flags are set before the calls are cancelled, in the same order as cancelUpload().
        val flags = ArrayList(uploadCancelFlags.values).map { it.second }
        uploadCancelFlags.clear()
        flags.forEach { it.set(true) }

        val calls = ArrayList(activeCalls.values).map { it.second }
        activeCalls.clear()
        calls.forEach { it.cancel() }
        TransferLog.i(TAG, "all uploads cancelled: calls=${calls.size} writers=${flags.size}")
    }

    /** Cancel all in-flight calls and part writers belonging to a single
     *  target PC. Used when a device is removed. */
    fun cancelUploadsFor(pcDeviceId: String) {
        if (pcDeviceId.isBlank()) return
        // Only entries whose owner matches pcDeviceId are affected, so uploads to other PCs keep
        // running.
        val ownedFlags = uploadCancelFlags.entries
            .filter { (_, it) -> it.first == pcDeviceId }
        for ((k, v) in ownedFlags) {
            uploadCancelFlags.remove(k)
            v.second.set(true)
        }
        val ownedCalls = activeCalls.entries
            .filter { (_, it) -> it.first == pcDeviceId }
        // The log line is skipped when this PC owned nothing.
        if (ownedCalls.isEmpty() && ownedFlags.isEmpty()) return
        for ((k, v) in ownedCalls) {
            activeCalls.remove(k)
            v.second.cancel()
        }
        TransferLog.i(TAG,
            "cancelUploadsFor ${pcDeviceId.take(8)}: ${ownedCalls.size} calls cancelled, " +
                "${ownedFlags.size} writers stopped"
        )
    }

    // ---- Public API: Download (Restore) ----

    /**
     * Download a single file from the target PC for restore.
     *
     * Steps:
     * 1. POST `/restore/download {snapshotId, filePath}` -> HTTP body = raw file bytes
     * 2. Parse `X-File-Name` / `X-File-Size` / `X-File-Mtime` response headers
     * 3. Stream body to a temp file under context.cacheDir
     * 4. Callback with RestoreDownloadResult
     *
     * @param pcDeviceId Target PC device ID for multi-device routing
     * @param filePath  Relative file path within the backup manifest (used as-is for the wire)
     * @param callback  Called with the downloaded file result or error
     */
    fun downloadRestoreFile(
        pcDeviceId: String,
        snapshotId: String,
        filePath: String,
        callback: (TransferResult<RestoreDownloadResult>) -> Unit
    ) {
        // An unconfigured device fails through the callback without sending a restore-download
        // report.
        val endpoint = resolve(pcDeviceId)
            ?: run { callback(TransferResult.failure(Exception("HTTPS not configured for device"))); return }

        val url = urlOf(endpoint, "restore/download")
        val json = JSONObject()
            .put("snapshotId", snapshotId)
            .put("filePath", filePath)
        val reqBody = RequestBody.create("application/json".toMediaTypeOrNull(), json.toString())
        val request = authRequest(endpoint, url).post(reqBody).build()

        TransferLog.i(TAG, "restore/download -> $url device=${endpoint.pcDeviceId.take(8)} filePath=$filePath")
        endpoint.uploadClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                TransferLog.w(TAG, "restore/download failed: $filePath ${e.message}")
                reportRestoreDownload(false, 0, 0L, e.message)
                callback(TransferResult.failure(e))
            }
            override fun onResponse(call: Call, response: Response) {
                response.use { resp ->
                    if (resp.code != 200) {
                        val errBody = resp.body?.string()
                        TransferLog.w(TAG, "restore/download HTTP ${resp.code}: $filePath body=$errBody")
                        reportRestoreDownload(false, resp.code, 0L, "HTTP ${resp.code}")
                        callback(TransferResult.failure(Exception("HTTP ${resp.code}")))
                        return
                    }
                    try {
                        // A missing name header becomes an empty string, which the code below
                        // replaces with the last segment of filePath.
                        val fileName = resp.header("X-File-Name")?.let { urlDecode(it) } ?: ""
                        // A missing or non-numeric size becomes -1, which turns off the size check
                        // below.
                        val fileSize = resp.header("X-File-Size")?.toLongOrNull() ?: -1L
                        val mtime = MtimeProtocol.parse(resp.header("X-File-Mtime"))

                        // Stream the body into a temp file under the cache dir.
                        val tmpFile = File.createTempFile("restore_", ".tmp", appContext.cacheDir)
                        try {
                            val source: BufferedSource = resp.body?.source()
                                ?: throw IOException("empty response body")
                            FileOutputStream(tmpFile).use { out ->
                                val buf = Buffer()
                                // Copies in reads of up to 64 KiB until the source returns -1 at
                                // the end of the body.
                                while (source.read(buf, 65536L) != -1L) {
                                    out.write(buf.readByteArray())
                                }
                            }
                        } catch (e: Exception) {
                            // Drop the partial temp file before reporting the failure.
                            try {
                                tmpFile.delete()
                            } catch (ignored: Exception) {
                            }
                            // Rethrown to the outer catch, which reports the failure with httpCode
                            // 200, because the PC did answer 200.
                            throw e
                        }
                        val actualSize = tmpFile.length()
                        // A size mismatch is only logged; the download still succeeds with the
                        // real size on disk.
                        if (fileSize >= 0 && fileSize != actualSize) {
                            TransferLog.w(TAG,
                                "restore/download size mismatch header=$fileSize actual=$actualSize file=$filePath"
                            )
                        }
                        // For example, filePath "DCIM/a.jpg" with no name header gives "a.jpg".
                        val resolvedName = fileName.ifBlank { filePath.substringAfterLast('/') }
                        TransferLog.i(TAG,
                            "restore/download OK: $filePath -> ${tmpFile.absolutePath} size=$actualSize mtime=$mtime"
                        )
                        reportRestoreDownload(true, 200, actualSize, null)
                        callback(TransferResult.success(
                            RestoreDownloadResult(tmpFile, actualSize, resolvedName, mtime)
                        ))
                    } catch (e: Exception) {
                        TransferLog.e(TAG, "restore/download parse failed: $filePath ${e.message}", e)
                        reportRestoreDownload(false, 200, 0L, e.message)
                        callback(TransferResult.failure(e))
                    }
                }
            }
        })
    }

    /**
     * List directory entries on the target PC for restore browse.
     *
     * POST /restore/list `{snapshotId, dirPath}` -> `{entries:[{name,type,size,mtime}]}`.
     * type is "file" or "dir". dirPath is workDir-relative ("" for root).
     */
    fun listRestoreFiles(
        pcDeviceId: String,
        snapshotId: String,
        dirPath: String,
        callback: (TransferResult<List<RestoreListEntry>>) -> Unit
    ) {
        // An unconfigured device fails through the callback without sending a restore-list report.
        val endpoint = resolve(pcDeviceId)
            ?: run { callback(TransferResult.failure(Exception("HTTPS not configured for device"))); return }

        val url = urlOf(endpoint, "restore/list")
        val json = JSONObject()
            .put("snapshotId", snapshotId)
            .put("dirPath", dirPath)
        val reqBody = RequestBody.create("application/json".toMediaTypeOrNull(), json.toString())
        val request = authRequest(endpoint, url).post(reqBody).build()

        TransferLog.i(TAG, "restore/list -> $url device=${endpoint.pcDeviceId.take(8)} dirPath=$dirPath")
        endpoint.uploadClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                TransferLog.w(TAG, "restore/list failed: $dirPath ${e.message}")
                reportRestoreList(false, 0, 0, e.message)
                callback(TransferResult.failure(e))
            }

            override fun onResponse(call: Call, response: Response) {
                response.use { resp ->
                    if (resp.code != 200) {
                        val errBody = resp.body?.string()
                        TransferLog.w(TAG, "restore/list HTTP ${resp.code}: $dirPath body=$errBody")
                        reportRestoreList(false, resp.code, 0, "HTTP ${resp.code}")
                        callback(TransferResult.failure(Exception("HTTP ${resp.code}")))
                        return
                    }
                    try {
                        val body = resp.body?.string() ?: "{}"
                        val root = JSONObject(body)
                        // A missing entries array gives an empty list and counts as success.
                        val arr: JSONArray = root.optJSONArray("entries") ?: JSONArray()
                        val list = ArrayList<RestoreListEntry>(arr.length())
                        for (i in 0 until arr.length()) {
                            // An entry that is not a JSON object throws, which fails the whole
                            // listing.
                            val item = arr.getJSONObject(i)
                            val name = item.optString("name", "")
                            // Entries without a name are skipped and are not counted in
                            // entryCount.
                            if (name.isEmpty()) continue
                            val type = item.optString("type", "file")
                            // An explicit isFile flag takes precedence over the type field.
                            val isFile = if (item.has("isFile")) item.optBoolean("isFile", true) else (type != "dir")
                            // A non-blank path from the server is used as given. Otherwise the
                            // root gives just the name, and "DCIM" with "a.jpg" gives
                            // "DCIM/a.jpg".
                            val relPath = when {
                                item.has("path") && !item.optString("path").isBlank() -> item.optString("path")
                                dirPath.isEmpty() -> name
                                else -> "$dirPath/$name"
                            }
                            list.add(RestoreListEntry(
                                name = name,
                                path = relPath,
                                size = item.optLong("size", 0L),
                                isFile = isFile,
                                modTime = MtimeProtocol.sanitize(item.optLong("mtime", 0L))
                            ))
                        }
                        TransferLog.i(TAG, "restore/list OK: $dirPath -> ${list.size} entries")
                        reportRestoreList(true, 200, list.size, null)
                        callback(TransferResult.success(list))
                    } catch (e: Exception) {
                        TransferLog.e(TAG, "restore/list parse failed: $dirPath ${e.message}", e)
                        reportRestoreList(false, 200, 0, e.message)
                        callback(TransferResult.failure(e))
                    }
                }
            }
        })
    }

    // ---- TLS ----

    private fun buildClientPair(expectedFp: String): ClientPair {
        // Both clients share one TLS context whose only trust manager is the fingerprint check, so
        // the platform's CA store is not consulted.
        val tm = fingerprintTrustManager(expectedFp)
        // The null key managers mean no client certificate is offered.
        val ssl = SSLContext.getInstance("TLS").apply {
            init(null, arrayOf<TrustManager>(tm), null)
        }
        val socketFactory = ssl.socketFactory
        // Hostname checks are skipped; the server certificate is pinned by fingerprint.
        val hostnameVerifier = HostnameVerifier { _, _ -> true }
        // The upload client allows 3 seconds to connect and 15 seconds between reads or writes, so
        // a stalled transfer fails after 15 seconds even though the call has no overall limit.
        val upload = OkHttpClient.Builder()
            .sslSocketFactory(socketFactory, tm)
            .hostnameVerifier(hostnameVerifier)
            .connectTimeout(3, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .callTimeout(0, TimeUnit.SECONDS) // uploads are long-lived; no overall call timeout
            .retryOnConnectionFailure(true)
            .build()
        // The health client uses 3-second phase timeouts and a 5-second cap on the whole call,
        // which keeps each probe short.
        val health = OkHttpClient.Builder()
            .sslSocketFactory(socketFactory, tm)
            .hostnameVerifier(hostnameVerifier)
            .connectTimeout(3, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .writeTimeout(3, TimeUnit.SECONDS)
            .callTimeout(5, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
        return ClientPair(expectedFp, upload, health)
    }

    private fun fingerprintTrustManager(expectedFp: String): X509TrustManager {
        return object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<out X509Certificate>, authType: String) {
                // This manager only verifies servers.
                throw UnsupportedOperationException("client auth not supported")
            }

            /**
             * Runs during every TLS handshake made by these clients. Each outcome, whether no
             * certificate, mismatch or match, is reported before the handshake fails or continues.
             */
            override fun checkServerTrusted(chain: Array<out X509Certificate>, authType: String) {
                if (chain.isEmpty()) {
                    reportTlsPin("no_cert", expectedFp, "")
                    throw CertificateException("empty cert chain")
                }
                // Take the leaf cert's SHA-256 DER fingerprint and compare with the configured value.
                val cert = chain[0]
                val der = cert.encoded
                val digest = MessageDigest.getInstance("SHA-256").digest(der)
                // The digest is rendered as lowercase hex, 64 characters for SHA-256, to compare
                // with the lowercased configured fingerprint.
                val got = digest.joinToString("") { "%02x".format(it) }
                if (got != expectedFp.lowercase()) {
                    TransferLog.e(TAG, "TLS fingerprint MISMATCH expected=$expectedFp got=$got")
                    reportTlsPin("mismatch", expectedFp, got)
                    throw CertificateException("certificate fingerprint mismatch")
                }
                TransferLog.d(TAG, "TLS fingerprint MATCH")
                reportTlsPin("match", expectedFp, got)
            }

            /**
             * Returns no accepted issuers, which matches trusting nothing beyond the pinned leaf.
             */
            override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
        }
    }

    // ---- Persistence ----

    private fun migrateLegacySingleSlot() {
        // With no legacy device id there is nothing to migrate, so the leftover prefs are just
        // cleared.
        val legacyDeviceId = prefs.getString(KEY_TARGET_PC_DEVICE_ID, null).orEmpty()
        if (legacyDeviceId.isBlank()) {
            clearDisk()
            return
        }
        // Legacy hosts were stored as one comma-separated string; the entries are trimmed and
        // empty ones dropped.
        val hosts = prefs.getString(KEY_HOSTS, null)?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }.orEmpty()
        val port = prefs.getInt(KEY_PORT, 0)
        val certFp = prefs.getString(KEY_CERT_FP, null).orEmpty().lowercase()
        val checkCode = prefs.getString(KEY_CHECK_CODE, null).orEmpty()
        val localId = prefs.getString(KEY_DEVICE_ID, null).orEmpty()
        // The legacy preferred host is kept only if it appears in the migrated host list.
        val preferred = prefs.getString(KEY_PREFERRED_HOST, null)?.trim()?.takeIf { it.isNotEmpty() && it in hosts }

        // Only migrate if there is no per-device config for that PC yet.
        if (PerDeviceTransferConfigStore.forDevice(legacyDeviceId) == null) {
            // The migrated values are written without checking that they pass isValid(), so an
            // incomplete legacy slot is stored as is and resolve() rejects it later.
            val migrated = PerDeviceTransferConfig(
                targetPcDeviceId = legacyDeviceId,
                hosts = hosts,
                httpsPort = port,
                certFingerprint = certFp,
                checkCode = checkCode,
                localDeviceId = localId,
                preferredHost = preferred,
            )
            PerDeviceTransferConfigStore.put(migrated)
            TransferLog.i(TAG, "migrated legacy single-slot config -> per-device store: ${legacyDeviceId.take(8)}")
        }
        // The prefs are cleared whether or not a config was migrated, so the migration runs at
        // most once per stored slot.
        clearDisk()
    }

    private fun clearDisk() {
        // apply() writes asynchronously; the in-memory prefs are empty at once.
        prefs.edit().clear().apply()
    }

    // ---- Helpers ----

    internal fun reportUploadResult(
        success: Boolean,
        code: Int,
        err: String?,
        fileSize: Long,
        uploadStartedAtMs: Long,
        retryCount: Int,
        pcDeviceId: String,
    ) {
        // The duration runs from the first attempt to the report, and the speed is 0 unless the
        // upload succeeded with a positive size and duration.
        val durationMs = (SystemClock.elapsedRealtime() - uploadStartedAtMs).coerceAtLeast(0L)
        val fileSpeedMBps = fileSpeedMBps(success, fileSize, durationMs)
        // When no benchmark snapshot exists for the PC, the default values are reported: client
        // 0.0, server -1.0 and status "pending".
        val bench = benchmarkReports[pcDeviceId] ?: BenchmarkReportSnapshot()
        // The result is chosen in order: success, then -3 as "cancel", then other negative codes
        // as "network_error", and anything else as "http_error".
        val result = when {
            success -> "success"
            code == CODE_UPLOAD_CANCELLED -> "cancel"
            code < 0 -> "network_error"
            else -> "http_error"
        }
        TransferReport.report(
            "tf_proto_https_upload_result",
            mapOf(
                "dimension" to TransferEvents.dimOf(
                    "result" to result,
                    "httpCode" to if (code > 0) code else 0,
                    "nsErrorCode" to if (code < 0) code else 0,
                    "fileSize" to fileSize,
                    "duration_ms" to durationMs,
                    "retry" to retryCount.coerceAtLeast(0),
                    "benchMBps" to String.format(Locale.US, "%.4f", bench.clientSpeedMBps),
                    "benchServerMBps" to String.format(Locale.US, "%.4f", bench.serverSpeedMBps),
                    "benchStatus" to bench.status,
                    "fileSpeedMBps" to String.format(Locale.US, "%.4f", fileSpeedMBps)
                )
            )
        )
    }

    /**
     * The trigger, first-time and device-type dimensions are added only for the
     * "pre_backup_connectivity" purpose, and only when a context was given.
     */
    private fun reportHealthCheck(
        success: Boolean,
        httpCode: Int,
        reason: String?,
        activeUploads: Int,
        purpose: String,
        reportContext: HealthReportContext?
    ) {
        val items = arrayListOf<Pair<String, Any>>(
            "result" to if (success) "success" else "fail",
            "httpCode" to httpCode,
            "reason" to (reason ?: ""),
            "activeUploads" to activeUploads,
            "purpose" to purpose
        )
        if (purpose == "pre_backup_connectivity" && reportContext != null) {
            items.add("trigger" to reportContext.trigger)
            items.add("isFirst" to reportContext.isFirst)
            items.add("deviceType" to reportContext.deviceType)
        }
        TransferReport.report(
            "tf_proto_https_health_check_result",
            mapOf("dimension" to TransferEvents.dimOf(*items.toTypedArray()))
        )
    }

    /**
     * The rules are checked in order and the first match wins. For example, "HTTP 503" with code
     * 503 gives "http_5xx", "timeout" with code 0 gives "network", and a message containing
     * "Canceled" gives "cancel".
     */
    private fun normalizeHealthReason(success: Boolean, httpCode: Int, raw: String?): String {
        if (success) return ""
        val text = raw.orEmpty()
        return when {
            text.contains("not configured", ignoreCase = true) ||
                text.contains("HTTPS not configured", ignoreCase = true) -> "not_configured"
            text.contains("no usable hosts", ignoreCase = true) ||
                text.contains("all hosts unreachable", ignoreCase = true) -> "network"
            httpCode in 400..499 -> "http_4xx"
            httpCode in 500..599 -> "http_5xx"
            // Recovers a status from text such as "HTTP 404" when httpCode was not set; text that
            // does not parse becomes "network".
            text.startsWith("HTTP ") -> {
                val code = text.removePrefix("HTTP ").trim().toIntOrNull() ?: 0
                if (code in 400..499) {
                    "http_4xx"
                } else if (code in 500..599) {
                    "http_5xx"
                } else {
                    "network"
                }
            }
            text.contains("cancel", ignoreCase = true) -> "cancel"
            // Any remaining failure without an HTTP code counts as a network problem.
            httpCode == 0 -> "network"
            else -> "unknown"
        }
    }

    /**
     * Records the batch-start outcome, carrying the disk free space the PC returned (0 on
     * failure).
     */
    private fun reportBatchStart(success: Boolean, httpCode: Int, diskFreeBytes: Long, reason: String?) {
        TransferReport.report(
            "tf_proto_https_batch_start_result",
            mapOf(
                "dimension" to TransferEvents.dimOf(
                    "result" to if (success) "success" else "fail",
                    "httpCode" to httpCode,
                    "diskFreeBytes" to diskFreeBytes,
                    "reason" to (reason ?: "")
                )
            )
        )
    }

    /**
     * Records only whether the batch-complete call got status 200, plus the code (0 for a network
     * failure).
     */
    private fun reportBatchComplete(success: Boolean, httpCode: Int) {
        TransferReport.report(
            "tf_proto_https_batch_complete_result",
            mapOf(
                "dimension" to TransferEvents.dimOf(
                    "result" to if (success) "success" else "fail",
                    "httpCode" to httpCode
                )
            )
        )
    }

    /**
     * Sent under a different event name than the other reports. errorCode follows the mapping
     * described in notifyRestoreComplete.
     */
    private fun reportRestoreComplete(success: Boolean, errorCode: Int, dataSize: Int) {
        TransferReport.report(
            "tf_proto_rtc_send_result",
            mapOf(
                "dimension" to TransferEvents.dimOf(
                    "result" to if (success) "success" else "fail",
                    "msg" to "restore_complete",
                    "replyCommand" to "unknown",
                    "errorCode" to errorCode,
                    "dataSize" to dataSize
                )
            )
        )
    }

    /**
     * fileSize is the size actually written to the temp file on success and 0 on failure.
     */
    private fun reportRestoreDownload(success: Boolean, httpCode: Int, fileSize: Long, reason: String?) {
        TransferReport.report(
            "tf_proto_https_restore_download_result",
            mapOf(
                "dimension" to TransferEvents.dimOf(
                    "result" to if (success) "success" else "fail",
                    "httpCode" to httpCode,
                    "fileSize" to fileSize,
                    "reason" to (reason ?: "")
                )
            )
        )
    }

    /**
     * entryCount counts only the entries kept, so skipped nameless ones are excluded.
     */
    private fun reportRestoreList(success: Boolean, httpCode: Int, entryCount: Int, reason: String?) {
        TransferReport.report(
            "tf_proto_https_restore_list_result",
            mapOf(
                "dimension" to TransferEvents.dimOf(
                    "result" to if (success) "success" else "fail",
                    "httpCode" to httpCode,
                    "entryCount" to entryCount,
                    "reason" to (reason ?: "")
                )
            )
        )
    }

    /**
     * bytesReceived is the staged count from the PC: -1 when the probe was cancelled and 0 when it
     * failed or the header was missing.
     */
    private fun reportHeadProbe(success: Boolean, bytesReceived: Long) {
        TransferReport.report(
            "tf_proto_https_head_probe_result",
            mapOf(
                "dimension" to TransferEvents.dimOf(
                    "result" to if (success) "success" else "fail",
                    "bytesReceived" to bytesReceived
                )
            )
        )
    }

    /**
     * Only the first 16 hex characters of each fingerprint are reported.
     */
    private fun reportTlsPin(result: String, expected: String, got: String) {
        TransferReport.report(
            "tf_proto_https_tls_pin_result",
            mapOf(
                "dimension" to TransferEvents.dimOf(
                    "result" to result,
                    "expected" to expected.take(16),
                    "got" to got.take(16)
                )
            )
        )
    }

    /**
     * The duration is clamped at 0 so a clock anomaly never reports a negative time.
     */
    private fun reportManifestSync(
        success: Boolean,
        httpCode: Int,
        keyCount: Int,
        reason: String,
        durationMs: Long
    ) {
        TransferReport.report(
            "tf_proto_https_manifest_sync_result",
            mapOf(
                "dimension" to TransferEvents.dimOf(
                    "result" to if (success) "success" else "fail",
                    "httpCode" to httpCode,
                    "keyCount" to keyCount,
                    "reason" to reason,
                    "duration_ms" to durationMs.coerceAtLeast(0L)
                )
            )
        )
    }

    /**
     * Null map values become JSONObject.NULL, so the key is still sent with a JSON null value
     * instead of being dropped.
     */
    private fun mapsToJsonArray(list: List<Map<String, Any?>>): JSONArray {
        val arr = JSONArray()
        for (map in list) {
            val obj = JSONObject()
            for ((k, v) in map) obj.put(k, v ?: JSONObject.NULL)
            arr.put(obj)
        }
        return arr
    }

    private fun urlEncode(value: String): String {
        return try {
            // Form encoding turns spaces into '+', which is replaced with %20. For example, "my
            // photo.jpg" becomes "my%20photo.jpg"; if encoding throws, the raw value is sent.
            URLEncoder.encode(value, "UTF-8")
                .replace("+", "%20")
        } catch (e: Exception) {
            value
        }
    }

    private fun urlDecode(value: String): String {
        return try {
            // Also turns '+' into a space; if decoding throws, the raw header value is used.
            URLDecoder.decode(value, "UTF-8")
        } catch (e: Exception) {
            value
        }
    }

    private fun getLocalWifiIpv4(): String? {
        // Only wlan*, eth* and en0 interfaces are considered; first non-loopback IPv4 wins.
        try {
            // Any exception while listing interfaces is swallowed and the method returns null, so
            // bestHost() and orderedCandidateHosts() skip the subnet step.
            for (nif in Collections.list(NetworkInterface.getNetworkInterfaces())) {
                val name = nif.name ?: continue
                if (!(name.startsWith("wlan") || name.startsWith("eth") || name == "en0")) continue
                for (addr in Collections.list(nif.inetAddresses)) {
                    if (addr.isLoopbackAddress) continue
                    if (addr is Inet4Address) return addr.hostAddress
                }
            }
        } catch (e: Exception) {}
        return null
    }

    private fun subnetPrefix(ip: String): String {
        val parts = ip.split(".")
        return if (parts.size >= 2) "${parts[0]}.${parts[1]}" else ip
    }

    private fun isVirtualOrUnusableIp(ip: String): Boolean {
        // A plain string-prefix check on the dotted text; hostnames and IPv6 literals never match,
        // so they always count as usable.
        return ip.startsWith("169.254.") ||
            ip.startsWith("127.") ||
            ip.startsWith("192.168.255.") ||
            ip.startsWith("192.168.56.") ||
            ip.startsWith("172.17.")
    }

    // ---- Inner types ----

    private class ClientPair(
        val certFingerprint: String,
        val upload: OkHttpClient,
        val health: OkHttpClient
    )

    /**
     * Binds the config read at resolve time to the PC's cached clients. A retry that keeps this
     * object keeps its check code and port even if the PC is reconfigured in between.
     */
    internal class Endpoint(
        val cfg: PerDeviceTransferConfig,
        val uploadClient: OkHttpClient,
        val healthClient: OkHttpClient
    ) {
        val pcDeviceId: String get() = cfg.targetPcDeviceId
        val port: Int get() = cfg.httpsPort
    }

    /**
     * Shared state for one checkHealth run. completed picks the single result, activeCall lets the
     * deadline cancel the current probe, and timeoutFuture lets the winner cancel the deadline.
     */
    internal class HealthProbeOperation {
        val completed = AtomicBoolean(false)
        val activeCall = AtomicReference<Call?>()
        val timeoutFuture = AtomicReference<ScheduledFuture<*>?>()
    }

    /**
     * httpCode stays 0 when no HTTP response was received, for example on a network error or a
     * timeout.
     */
    data class HealthResult(
        val success: Boolean,
        val activeUploads: Int = 0,
        val port: Int = 0,
        val error: String? = null,
        val host: String? = null,
        val httpCode: Int = 0
    )

    /**
     * Reported only when checkHealth is called with the purpose "pre_backup_connectivity".
     */
    data class HealthReportContext(
        val trigger: String,
        val isFirst: String,
        val deviceType: String = "android"
    )

    /**
     * startBenchmark() never sets serverSpeedMBps, so it stays at the default -1.0.
     */
    data class BenchmarkResult(
        val clientSpeedMBps: Double,
        val serverSpeedMBps: Double = -1.0,
        val elapsedSec: Double,
        val error: String? = null,
        val timedOut: Boolean = false
    ) {
        /**
         * A result without an error still fails when no bytes were written. For example,
         * totalBytes 0 gives a speed of 0.0 and so success is false.
         */
        val success: Boolean get() = error == null && clientSpeedMBps > 0.0
    }

    /**
     * One stream's byte count and duration, as consumed by aggregateServerBenchmarkSpeedMBps().
     */
    data class BenchmarkServerSample(
        val totalBytes: Long,
        val elapsedSec: Double
    )

    /**
     * The defaults are what reportUploadResult() reports when no benchmark was recorded for the
     * PC.
     */
    data class BenchmarkReportSnapshot(
        val clientSpeedMBps: Double = 0.0,
        val serverSpeedMBps: Double = -1.0,
        val status: String = "pending"
    )

    class BenchmarkHandle internal constructor(
        internal val startedAtMs: Long,
        private val writtenBytes: AtomicLong,
        private val calls: ConcurrentHashMap<Int, Call>,
        private val cancelRequested: AtomicBoolean
    ) {
        /**
         * Counts bytes handed to the OkHttp sinks across all streams, which can run ahead of what
         * the PC has received.
         */
        fun sentBytes(): Long = writtenBytes.get()

        fun elapsedMs(): Long {
            return (SystemClock.elapsedRealtime() - startedAtMs).coerceAtLeast(0L)
        }

        /**
         * The flag is set first so the writers stop between chunks; the calls are then copied,
         * cleared and cancelled. Stream failures after this do not call the benchmark's finish.
         */
        fun cancel() {
            cancelRequested.set(true)
            val activeCalls = calls.values.toList()
            calls.clear()
            activeCalls.forEach { it.cancel() }
        }
    }

    /**
     * On failure diskFreeBytes stays 0 and wifiBand "Unknown"; httpCode is 0 when no response
     * arrived.
     */
    data class BatchStartResult(
        val success: Boolean,
        val diskFreeBytes: Long = 0L,
        val error: String? = null,
        val httpCode: Int = 0,
        val wifiBand: String = "Unknown"
    )

    /**
     * tempFile lives in the cache directory and belongs to the caller; fileSize is the size
     * measured on disk.
     */
    data class RestoreDownloadResult(
        val tempFile: File,
        val fileSize: Long,
        val fileName: String,
        val mtime: Long = 0L
    )

    /**
     * path is relative to the restore root, as built in listRestoreFiles().
     */
    data class RestoreListEntry(
        val name: String,
        val path: String,
        val size: Long,
        val isFile: Boolean,
        val modTime: Long
    )

    companion object {
        private const val TAG = "HttpsUploadManager"
        /**
         * Names the prefs file that holds only the legacy single-slot keys, which are migrated and
         * then cleared.
         */
        private const val PREFS = "mqq_https_upload"
        private const val KEY_HOSTS = "hosts"
        private const val KEY_PORT = "port"
        private const val KEY_CERT_FP = "cert_fp"
        private const val KEY_CHECK_CODE = "check_code"
        private const val KEY_DEVICE_ID = "device_id"
        private const val KEY_PREFERRED_HOST = "preferred_host"
        private const val KEY_TARGET_PC_DEVICE_ID = "target_pc_device_id"

        // In-place retries for transient upload failures (network, 5xx, 408, 429).
        // Other 4xx responses stay terminal.
        private const val MAX_UPLOAD_RETRIES = 2 // 2 retries + 1 initial = 3 attempts total
        /**
         * A completion code that never triggers a retry and is reported as "cancel".
         */
        private const val CODE_UPLOAD_CANCELLED = -3

        /**
         * The limit covers all probes of one health check together; each probe also has the health
         * client's 5-second call timeout.
         */
        private const val HEALTH_OVERALL_TIMEOUT_MS = 20_000L

        /**
         * The result is in MiB per second. For example, 20 MiB in 4000 ms gives 5.0; zero bytes or
         * zero time gives 0.0.
         */
        internal fun aggregateClientBenchmarkSpeedMBps(totalBytes: Long, elapsedMs: Long): Double {
            if (totalBytes <= 0L || elapsedMs <= 0L) return 0.0
            return totalBytes.toDouble() / 1024.0 / 1024.0 / (elapsedMs / 1000.0)
        }

        /**
         * Returns -1.0 unless there is exactly one finite, positive sample per expected stream.
         * The duration is the slower of the slowest stream and the client's elapsed time. For
         * example, samples of 10 MiB in 2 s and 10 MiB in 4 s with 5 s on the client give 20 / 5 =
         * 4.0.
         */
        internal fun aggregateServerBenchmarkSpeedMBps(
            samples: Collection<BenchmarkServerSample>,
            expectedStreams: Int,
            clientElapsedSec: Double = 0.0
        ): Double {
            if (expectedStreams <= 0 || samples.size != expectedStreams) return -1.0
            if (!samples.all { it.totalBytes > 0L && it.elapsedSec > 0.0 && !it.elapsedSec.isNaN() && !it.elapsedSec.isInfinite() }) {
                return -1.0
            }
            val totalBytes = samples.sumOf { it.totalBytes }
            val slowestElapsedSec = samples.maxOfOrNull { it.elapsedSec } ?: return -1.0
            val durationSec = if (clientElapsedSec > 0.0 && !clientElapsedSec.isNaN() && !clientElapsedSec.isInfinite()) {
                maxOf(slowestElapsedSec, clientElapsedSec)
            } else {
                slowestElapsedSec
            }
            return totalBytes.toDouble() / 1024.0 / 1024.0 / durationSec
        }

        /**
         * True only at an exact match, so a call with a count beyond the expected number of
         * streams returns false.
         */
        internal fun isAggregateBenchmarkComplete(succeededStreams: Int, expectedStreams: Int): Boolean {
            return expectedStreams > 0 && succeededStreams == expectedStreams
        }

        /**
         * Uses the same MiB-per-second formula as the benchmark, and 0.0 for failed uploads or
         * non-positive inputs.
         */
        internal fun fileSpeedMBps(success: Boolean, fileSize: Long, durationMs: Long): Double {
            if (!success || fileSize <= 0L || durationMs <= 0L) return 0.0
            return fileSize.toDouble() / 1024.0 / 1024.0 / (durationMs / 1000.0)
        }

        @Volatile private var instance: HttpsUploadManager? = null

        @JvmStatic
        fun getInstance(context: Context): HttpsUploadManager {
            // Double-checked locking: the unlocked read serves the common case, and the second
            // check inside the lock stops two threads from each building an instance.
            return instance ?: synchronized(this) {
                instance ?: HttpsUploadManager(context.applicationContext).also { instance = it }
            }
        }
    }
}
