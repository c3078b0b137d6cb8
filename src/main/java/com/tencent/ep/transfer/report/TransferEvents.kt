/*
 * Holds the fixed event names, result values, dimension keys and funnel source and reason strings
 * used in transfer reporting, plus helpers that turn raw inputs into those strings. The normalize
 * functions map free-form sources, error messages and end reasons onto small fixed sets. Each one
 * checks its patterns in a set order, so the first match decides. The format helpers turn byte
 * counts and durations into decimal strings with Locale.US, so the decimal separator is always a
 * dot. dimOf joins key-value pairs into one dimension value, and none of the helpers reads or
 * writes shared state.
 */
package com.tencent.ep.transfer.report

import java.util.Locale

object TransferEvents {

    // ====== 连接建立 ======
    const val SCAN_SHOW = "tf_scan_show"
    const val SCAN_CAMERA_OPEN = "tf_scan_camera_open"
    const val SCAN_VALID_QR_SUCCESS = "tf_scan_valid_qr_success"
    const val WEBRTC_FAIL = "tf_webrtc_fail"
    const val PAIRING_SHOW = "tf_pairing_show"
    const val PAIRING_SUCCESS_SHOW = "tf_pairing_success_show"
    const val PAIRING_FAIL_SHOW = "tf_pairing_fail_show"
    const val PAIRING_CANCEL_CLICK = "tf_pairing_cancel_click"
    const val CONNECTED_PAGE_SHOW = "tf_connected_page_show"
    const val DISCONNECTED_PAGE_SHOW = "tf_disconnected_page_show"
    const val NO_QRCODE_CLICK = "tf_no_qrcode_click"
    const val TRY_NOW_CLICK = "tf_try_now_click"
    const val SCAN_FAQ_SHOW = "tf_scan_faq_show"
    const val SCAN_FAQ_CLICK = "tf_scan_faq_click"
    const val SCAN_FAQ_CONTACT_CLICK = "tf_scan_faq_contact_click"

    // ====== 首页 / 扫码 / 连接 ======
    const val HOME_SCAN_CLICK_NEW = "tf_home_scan_click_new"
    const val SCAN_SHOW_NEW = "tf_scan_show_new"
    const val SCAN_SUCCESS = "tf_scan_success"
    const val SCAN_CONTINUE_PAIRING = "tf_scan_continue_pairing"
    const val CONNECT_SUCCESS_SHOW_NEW = "tf_connect_success_show_new"
    const val PAIR_START_NEW = "tf_pair_start_new"
    const val PAIR_SUCCESS_NEW = "tf_pair_success_new"
    const val PAIR_FAIL_NEW = "tf_pair_fail_new"
    const val FUNNEL_CLICK_NEW = "tf_funnel_click_new"

    // ====== 传输 ======
    const val TRANSFER_START = "tf_transfer_start"
    const val TRANSFER_SUCCESS_PAGE_SHOW = "tf_transfer_success_page_show"
    const val TRANSFER_FAIL_PAGE_SHOW = "tf_transfer_fail_page_show"
    const val START_CLICK_NEW = "tf_start_click_new"
    const val TRANSFERRING_SHOW_NEW = "tf_transferring_show_new"
    const val TRANSFERRING_STOP_CLICK = "tf_transferring_stop_click"
    const val TRANSFERRING_STOP_CONFIRM_CLICK = "tf_transferring_stop_confirm_click"
    const val TRANSFERRING_PAGE_SHOW = "tf_transferring_page_show"
    const val TRANSFER_SUCCESS_REUPLOAD_CLICK = "tf_transfer_success_reupload_click"
    const val TRANS_START_NEW = "tf_trans_start_new"

    // ====== 结果 ======
    /** 完成展示 */
    const val DONE_SHOW_NEW = "tf_done_show_new"
    /** 全部成功结算 */
    const val TRANS_ALL_SUCCESS_NEW = "tf_trans_all_success_new"
    /** 部分成功结算 */
    const val TRANS_PART_SUCCESS_NEW = "tf_trans_part_success_new"
    /** 失败结算 */
    const val TRANS_FAIL_NEW = "tf_trans_fail_new"
    /** 传输中退后台 */
    const val TRANS_BACKGROUND_NEW = "tf_trans_background_new"

    // ====== 辅助 / 后续 ======
    const val COPY_DOWNLOAD_URL_CLICK = "tf_copy_download_url_click"
    const val COPY_LINK_CLICK_NEW = "tf_copy_link_click_new"
    const val SHARE_DOWNLOAD_URL_CLICK = "tf_share_download_url_click"
    // ====== 空间清理 / 升级 / 引导 ======
    /** 空间不足引导入口 */
    const val FREE_SPACE_ENTRANCE = "tf_free_space_entrance"
    /** 空间不足引导页曝光 */
    const val FREE_SPACE_SHOW = "tf_free_space_show"
    /** 空间不足引导页进入点击 */
    const val FREE_SPACE_ENTER_CLICK = "tf_free_space_enter_click"
    /** 空间不足引导页释放空间 */
    const val FREE_SPACE_RELEASE_CLICK = "tf_free_space_release_click"
    /** 删除已备份照片点击 */
    const val FREE_SPACE_DELETE_BACKEDUP_CLICK = "tf_free_space_delete_backedup_click"
    /** 清理提示卡曝光 */
    const val CLEANUP_CARD_SHOW = "tf_cleanup_card_show"
    /** 清理提示卡点击 */
    const val CLEANUP_CARD_CLICK = "tf_cleanup_card_click"
    /** 升级提示曝光 */
    const val UPGRADE_TIPS_SHOW_NEW = "tf_upgrade_tips_show_new"
    /** 升级提示点击下载 */
    const val UPGRADE_TIPS_DOWNLOAD_CLICK_NEW = "tf_upgrade_tips_download_click_new"
    /** 引导安装 PC 端 */
    const val GUIDE_INSTALL_PC_SHOW = "tf_guide_install_pc_show"
    const val GUIDE_INSTALL_PC_COPY_LINK_CLICK = "tf_guide_install_pc_copy_link_click"
    const val GUIDE_INSTALL_PC_SHARE_FILEHELPER_CLICK = "tf_guide_install_pc_share_filehelper_click"

    // ====== 备份 / 设备 / 设置 ======
    const val AUTO_BACKUP_NEW_PHOTO_DETECTED = "tf_auto_backup_new_photo_detected"
    const val BACKUP_START = "tf_backup_start"
    const val BACKUP_PROGRESS = "tf_backup_progress"
    const val BACKUP_COMPLETE = "tf_backup_complete"
    const val BACKUP_FAIL = "tf_backup_fail"
    const val RESTORE_RESULT = "tf_restore_result"
    const val INTEGRITY_RESULT = "tf_integrity_result"
    const val REPO_OPEN_RESULT = "tf_repo_open_result"
    const val DEVICE_CONNECT_RESULT = "tf_device_connect_result"
    const val DEVICE_DISCONNECTED = "tf_device_disconnected"
    const val DEVICE_OFFLINE = "tf_device_offline"
    const val DEVICE_DETAIL_SHOW = "tf_device_detail_show"
    const val DEVICE_DETAIL_AUTO_BACKUP_TOGGLE = "tf_device_detail_auto_backup_toggle"
    const val DEVICE_DETAIL_BACKUP_NOW_CLICK = "tf_device_detail_backup_now_click"
    const val DEVICE_DETAIL_ENABLE_AUTO_BACKUP_CLICK = "tf_device_detail_enable_auto_backup_click"
    const val DEVICE_DETAIL_REMOVE_CLICK = "tf_device_detail_remove_click"
    const val DEVICE_DETAIL_REMOVE_CONFIRM_CLICK = "tf_device_detail_remove_confirm_click"
    const val SERVER_CONNECTED = "tf_server_connected"
    const val SERVER_DISCONNECTED = "tf_server_disconnected"
    const val SETTINGS_SHOW = "tf_settings_show"
    const val SETTINGS_NOTIFY_ON_COMPLETE_CLICK = "tf_settings_notify_on_complete_click"
    const val KEEP_ALIVE_PROMPT_SHOW = "tf_keep_alive_prompt_show"
    const val KEEP_ALIVE_PROMPT_CLICK = "tf_keep_alive_prompt_click"
    const val KEEP_ALIVE_RESULT = "tf_keep_alive_result"

    // ====== 健康检查用途 ======
    const val HEALTH_PURPOSE_HEARTBEAT = "backup_heartbeat"
    const val HEALTH_PURPOSE_POST_PAIRING = "post_pairing_verify"
    const val HEALTH_PURPOSE_PRE_BACKUP = "pre_backup_connectivity"
    const val HEALTH_PURPOSE_SAME_SUBNET = "same_subnet_check"

    // ====== 长链（tf_proto_wss_*）======
    const val PROTO_WSS_REGISTER_RESULT = "tf_proto_wss_register_result"
    const val PROTO_WSS_CONNECT_RESULT = "tf_proto_wss_connect_result"
    const val PROTO_WSS_RECONNECT_ATTEMPT = "tf_proto_wss_reconnect_attempt"
    const val PROTO_WSS_DISCONNECT_REASON = "tf_proto_wss_disconnect_reason"
    const val PROTO_WSS_BIND_PC_RESULT = "tf_proto_wss_bind_pc_result"
    const val PROTO_WSS_REQUEST_CONNECTION_RESULT = "tf_proto_wss_request_connection_result"
    const val PROTO_WSS_QUERY_BINDINGS_RESULT = "tf_proto_wss_query_bindings_result"
    const val PROTO_WSS_MODIFY_CONFIG_RESULT = "tf_proto_wss_modify_config_result"
    const val PROTO_WSS_CONFIG_UPDATE_RECEIVED = "tf_proto_wss_config_update_received"

    // ====== RTC（tf_proto_rtc_*）======
    const val PROTO_RTC_CONNECTION_REQUEST_RECEIVED = "tf_proto_rtc_connection_request_received"
    const val PROTO_RTC_ACCEPT_RESULT = "tf_proto_rtc_accept_result"
    const val PROTO_RTC_REJECT = "tf_proto_rtc_reject"
    const val PROTO_RTC_CONNECTION_STATE_CHANGE = "tf_proto_rtc_connection_state_change"
    const val PROTO_RTC_MESSAGE_RECEIVED = "tf_proto_rtc_message_received"
    const val PROTO_RTC_SEND_RESULT = "tf_proto_rtc_send_result"

    // ====== HTTPS 上传（tf_proto_https_*）======
    const val PROTO_HTTPS_TLS_PIN_RESULT = "tf_proto_https_tls_pin_result"
    const val PROTO_HTTPS_HEAD_PROBE_RESULT = "tf_proto_https_head_probe_result"
    const val PROTO_HTTPS_UPLOAD_RESULT = "tf_proto_https_upload_result"
    const val PROTO_HTTPS_BATCH_START_RESULT = "tf_proto_https_batch_start_result"
    const val PROTO_HTTPS_UPLOAD_SPEED_QUALITY = "tf_proto_https_upload_speed_quality"
    const val PROTO_HTTPS_BATCH_COMPLETE_RESULT = "tf_proto_https_batch_complete_result"
    const val PROTO_HTTPS_HEALTH_CHECK_RESULT = "tf_proto_https_health_check_result"
    const val PROTO_HTTPS_UPLOAD_BATCH_SUMMARY = "tf_proto_https_upload_batch_summary"

    // ====== 照片恢复（tf_proto_https_restore_*）======
    const val PROTO_HTTPS_MANIFEST_SYNC_RESULT = "tf_proto_https_manifest_sync_result"
    const val PROTO_HTTPS_RESTORE_LIST_RESULT = "tf_proto_https_restore_list_result"
    const val PROTO_HTTPS_RESTORE_DOWNLOAD_RESULT = "tf_proto_https_restore_download_result"

    // ====== 标准结果枚举（result 字段） ======
    const val RESULT_SUCCESS = "success"
    const val RESULT_FAIL = "fail"
    const val RESULT_SKIP = "skip"

    // ====== 标准维度字段（dimension=k1=v1;k2=v2）======
    const val KEY_DEVICE_ID = "device_id"
    const val KEY_REASON = "reason"
    const val KEY_MESSAGE = "msg"
    const val KEY_RESULT = "result"
    const val KEY_DIMENSION = "dimension"
    const val KEY_STAGE = "stage"

    // ====== 漏斗 source（三口径 + legacy）======
    const val SOURCE_HOME_SCAN = "home_scan"
    const val SOURCE_GUIDE_SCAN = "guide_scan"
    const val SOURCE_DEVICE_LIST = "device_list"
    /**
     * Not one of the three normalized sources: normalizeScanSource replaces it with
     * SOURCE_DEVICE_LIST.
     */
    const val SOURCE_ADD_DEVICE = "add_device"

    // ====== 漏斗 reason（Failure 四分类）======
    const val FUNNEL_REASON_USER_END = "user_end"
    const val FUNNEL_REASON_MEDIA_READ = "media_read"
    const val FUNNEL_REASON_NETWORK = "network"
    const val FUNNEL_REASON_OTHER = "other"

    // ====== 统一 sub_reason 枚举 ======
    const val SUB_PC_PUT_CONN_RESET = "pc_https.put_conn_reset"
    const val SUB_PC_PUT_HTTP_4XX = "pc_https.put_http_4xx"
    const val SUB_PC_PUT_HTTP_5XX = "pc_https.put_http_5xx"
    const val SUB_PC_PUT_TIMEOUT = "pc_https.put_timeout"
    const val SUB_PC_DISK_FULL = "pc_https.disk_full"
    const val SUB_PC_AUTH_FAIL = "pc_https.auth_fail"
    const val SUB_PC_HEALTH_ABORT = "pc_https.health_abort"
    const val SUB_PC_BATCH_START_FAIL = "pc_https.batch_start_fail"
    const val SUB_PC_BATCH_COMPLETE_FAIL = "pc_https.batch_complete_fail"
    const val SUB_PC_OTHER = "pc_https.other"
    const val SUB_NETWORK_LOST = "mobile_env.network_lost"
    const val SUB_NETWORK_CHANGED = "mobile_env.network_changed"
    /**
     * Uses the network. prefix rather than mobile_env., yet normalizeFunnelReason still puts it in
     * the network bucket.
     */
    const val SUB_NETWORK_UNKNOWN = "network.unknown"

    /**
     * 将扫码入口 source 值归一到三口径。
     *  add_device -> device_list；空白 -> home_scan；其他值透传。
     */
    @JvmStatic
    fun normalizeScanSource(raw: String?): String {
        // Null becomes empty here, so the blank check below covers null, empty and whitespace-only
        // input alike, e.g. "  " gives home_scan.
        val source = raw ?: ""
        return when {
            source.isBlank() -> SOURCE_HOME_SCAN
            // The comparison is exact and case-sensitive, so "Add_Device" is passed through
            // unchanged rather than mapped to device_list.
            source == SOURCE_ADD_DEVICE -> SOURCE_DEVICE_LIST
            else -> source
        }
    }

    /**
     * 把 key-value 质量字段拼成 dimension 字段 `k1=v1;k2=v2`。
     * 空值按空串处理。
     */
    @JvmStatic
    fun dimOf(vararg pairs: Pair<String, Any?>): String =
        pairs.joinToString(";") { "${it.first}=${it.second?.toString() ?: ""}" }

    /**
     * 把字节数格式化为 MB（保留 2 位小数）。
     * 例：1048576 -> "1.00"
     */
    @JvmStatic
    fun formatMB(bytes: Long): String =
        String.format(Locale.US, "%.2f", bytes / 1024.0 / 1024.0)

    /**
     * 根据字节数和耗时（毫秒）计算 MBps。
     * durationMs 或 bytes <= 0 时返回 "0.00"，防止除零。
     */
    @JvmStatic
    fun formatMBps(bytes: Long, durationMs: Long): String {
        if (durationMs <= 0L || bytes <= 0L) return "0.00"
        // Bytes become MB and milliseconds become seconds before dividing, e.g. 5242880 bytes over
        // 2000 ms is 5 MB / 2 s, which gives "2.50".
        val mbps = (bytes / 1024.0 / 1024.0) / (durationMs / 1000.0)
        return String.format(Locale.US, "%.2f", mbps)
    }

    /**
     * Converts milliseconds to seconds with two decimals, e.g. 1500 gives "1.50". Zero or negative
     * input gives "0" with no decimals, unlike formatMBps, which gives "0.00".
     */
    @JvmStatic
    fun durationSec(durationMs: Long): String =
        if (durationMs <= 0L) "0" else String.format(Locale.US, "%.2f", durationMs / 1000.0)

    /**
     * Maps a free-form pairing error onto timeout, network, reject, qr_invalid, pc_offline or
     * unknown by substring search. Null or empty input matches nothing and gives unknown.
     */
    @JvmStatic
    fun normalizePairFailReason(raw: String?): String {
        val msg = raw.orEmpty()
        // Lowercasing with Locale.US lets the ASCII keywords match any letter case; the Chinese
        // keywords are unaffected by it.
        val lower = msg.lowercase(Locale.US)
        return when {
            // Branches are tried top to bottom and the first hit wins. For example, "network
            // timeout" gives timeout, and "device offline, request denied" gives reject, because
            // reject is checked before pc_offline.
            lower.contains("timeout") || lower.contains("超时") -> "timeout"
            // Substring matching means "disconnected" also lands here, as does any message that
            // merely mentions network.
            lower.contains("network") || lower.contains("网络") || lower.contains("unreachable") || lower.contains("disconnect") -> "network"
            lower.contains("reject") || lower.contains("拒绝") || lower.contains("denied") -> "reject"
            // "qr" matches anywhere those two letters appear together in the lowercased message,
            // not only as a separate word.
            lower.contains("qr") || lower.contains("invalid") || lower.contains("二维码") || lower.contains("malformed") -> "qr_invalid"
            // This branch is reached only when no earlier keyword matched, so "offline timeout"
            // counts as timeout. "4008" is matched as plain text inside the message.
            lower.contains("offline") || lower.contains("离线") || lower.contains("4008") || lower.contains("not online") -> "pc_offline"
            else -> "unknown"
        }
    }

    /**
     * Exact match on the end reason: "disconnect" gives network and "cancel" gives user_cancel.
     * Null and every other value give other.
     */
    @JvmStatic
    fun normalizePartSuccessReason(endReason: String?): String = when (endReason) {
        "disconnect" -> "network"
        "cancel" -> "user_cancel"
        else -> "other"
    }

    /**
     * 归一化为 "用户主动结束" / "媒体读失败" / "网络断" / "其它"。
     * user_end：用户主动结束，或 endReason=cancel；
     * media_read：本地媒体打不开（errorMsg 含 "cannot open" 等）；
     * network：网络丢失/变化 / PC HTTPS put 连接重置、超时、5xx / 健康检查中止 / 断连；
     * other：其它无法归类的失败。
     */
    @JvmStatic
    fun normalizeFunnelReason(
        isUserEnd: Boolean,
        subReason: String?,
        errorMsg: String?,
        endReason: String?
    ): String {
        // A user end overrides every sub reason and message. For example, isUserEnd=false with
        // endReason="cancel" and subReason=SUB_NETWORK_LOST still gives user_end.
        if (isUserEnd || endReason == "cancel") {
            return FUNNEL_REASON_USER_END
        }
        // The when has no else branch, so a null, empty or unlisted sub reason falls through to
        // the message and end-reason checks below.
        when (subReason.orEmpty()) {
            SUB_NETWORK_LOST -> return FUNNEL_REASON_NETWORK
            SUB_PC_PUT_CONN_RESET -> return FUNNEL_REASON_NETWORK
            SUB_PC_PUT_TIMEOUT -> return FUNNEL_REASON_NETWORK
            SUB_PC_PUT_HTTP_5XX -> return FUNNEL_REASON_NETWORK
            SUB_PC_HEALTH_ABORT -> return FUNNEL_REASON_NETWORK
            SUB_NETWORK_CHANGED -> return FUNNEL_REASON_NETWORK
            SUB_NETWORK_UNKNOWN -> return FUNNEL_REASON_NETWORK
            // A listed sub reason settles the result before errorMsg is read. For example,
            // SUB_PC_DISK_FULL gives other even if the message says "cannot open".
            SUB_PC_DISK_FULL -> return FUNNEL_REASON_OTHER
            SUB_PC_PUT_HTTP_4XX -> return FUNNEL_REASON_OTHER
            SUB_PC_AUTH_FAIL -> return FUNNEL_REASON_OTHER
            SUB_PC_BATCH_START_FAIL -> return FUNNEL_REASON_OTHER
            SUB_PC_BATCH_COMPLETE_FAIL -> return FUNNEL_REASON_OTHER
            SUB_PC_OTHER -> return FUNNEL_REASON_OTHER
        }
        val msg = errorMsg.orEmpty()
        // These are case-insensitive substring checks, e.g. "java.io.FileNotFoundException: ..."
        // contains FileNotFound and gives media_read.
        if (msg.contains("cannot open", ignoreCase = true) ||
            msg.contains("open uri", ignoreCase = true) ||
            msg.contains("FileNotFound", ignoreCase = true)
        ) {
            return FUNNEL_REASON_MEDIA_READ
        }
        // The end reason is consulted last. With no sub reason, an empty message and
        // endReason="disconnect" the result is network, while SUB_PC_PUT_HTTP_4XX with the same
        // end reason gives other.
        if (endReason == "disconnect") return FUNNEL_REASON_NETWORK
        return FUNNEL_REASON_OTHER
    }

}
