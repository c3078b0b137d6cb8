/*
 * Shows a device list as cards that combine each live DeviceInfo with backup details cached per
 * device ID. submitList stores the list and starts a background refresh for each device. Each
 * refresh reads the persisted card record, the pending count and the server manifest count into
 * concurrent maps, then posts a partial repaint. Backup and restore state listeners, registered in
 * init, also post partial repaints. Binding fetches the device again, turns the cached values into
 * a DeviceCardState through DeviceStateResolver and lets the holder draw it. release must be
 * called to unregister the listeners.
 */
package com.tencent.ep.transferui.devices

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tencent.ep.transfer.https.HttpsUploadManager
import com.tencent.ep.transfer.signaling.DeviceInfo
import com.tencent.ep.transferui.R
import com.tencent.ep.transferui.RemoteTransferImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps a plain list of devices for positions, plus four maps keyed by deviceId that are written
 * from IO coroutines and read during binding.
 */
class DeviceAdapter(private val context: Context) : RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder>() {

    /**
     * Both click callbacks get the DeviceInfo captured at the last full bind of that row.
     */
    var onItemClick: ((DeviceInfo) -> Unit)? = null
    var onItemLongClick: ((DeviceInfo) -> Unit)? = null

    private val devices = mutableListOf<DeviceInfo>()
    /**
     * Snapshot count per device; resolveFor reads a missing entry as 0.
     */
    private val backedUpCounts: MutableMap<String, Int> = ConcurrentHashMap()
    private val lastBackupTimeMs: MutableMap<String, Long> = ConcurrentHashMap()
    /**
     * Only SUCCESS is ever stored here; any other persisted kind removes the entry.
     */
    private val persistKinds: MutableMap<String, DeviceCardStateStore.Kind> = ConcurrentHashMap()
    /**
     * Pending count, computed once per interruption; a missing entry reaches the resolver as null.
     */
    private val remainingCounts: MutableMap<String, Int> = ConcurrentHashMap()

    // 卡片动作点击（切换 / 继续 / 重试 / 查看），由外层决定具体动作
    var onActionClick: ((DeviceInfo, DeviceCardAction) -> Unit)? = null

    /**
     * In-progress state (neither complete nor interrupted) only repaints the row. No state:
     * terminal is false but wasTerminalLikely is true, so refresh with forceManifest true.
     * Complete: refresh with forceManifest true. Interrupted: drop the cached pending count and
     * refresh with forceManifest false, so the count is computed again.
     */
    private val backupStateListener: (String) -> Unit = { deviceId ->
        val pos = devices.indexOfFirst { it.deviceId == deviceId }
        if (pos >= 0) notifyItemChanged(pos, PAYLOAD_CONNECTION_STATUS)

        // 中断时清掉剩余数缓存，下次刷新重新计算
        val info = BackupStateCenter.get(deviceId)
        if (info?.isInterrupted == true) {
            remainingCounts.remove(deviceId)
        }
        // 仅在无状态、完成或中断时重拉卡片元数据；无状态或完成时强制拉 manifest
        val terminal = info?.isComplete == true || info?.isInterrupted == true
        val wasTerminalLikely = info == null || info.isComplete
        if (terminal || wasTerminalLikely) {
            refreshCardExtras(deviceId, forceManifest = info == null || info.isComplete)
        }
    }

    /**
     * Restore changes only repaint the row; no cached data depends on restore state.
     */
    private val restoreStateListener: (String) -> Unit = { deviceId ->
        val pos = devices.indexOfFirst { it.deviceId == deviceId }
        if (pos >= 0) notifyItemChanged(pos, PAYLOAD_CONNECTION_STATUS)
    }

    /**
     * The shared centers hold these listeners, and through them this adapter, until release is
     * called.
     */
    init {
        // 绑定 Context 并注册备份 / 恢复状态监听
        BackupStateCenter.attachContext(context)
        DeviceLastOnlineTracker.attachContext(context)
        DeviceCardStateStore.init(context)
        BackupStateCenter.addListener(backupStateListener)
        RestoreStateCenter.addListener(restoreStateListener)
    }

    fun release() {
        BackupStateCenter.removeListener(backupStateListener)
        RestoreStateCenter.removeListener(restoreStateListener)
    }

    /**
     * Repaints everything first with whatever is cached, then fills the gaps asynchronously.
     */
    fun submitList(newDevices: List<DeviceInfo>) {
        devices.clear()
        devices.addAll(newDevices)
        notifyDataSetChanged()
        refreshAllCardExtras()
    }

    /**
     * 异步刷新所有卡片的 snapshot 数 + 最近备份时间 + 剩余待备份 + 持久化态
     */
    private fun refreshAllCardExtras() {
        for (d in devices) {
            refreshCardExtras(d.deviceId, forceManifest = false)
        }
    }

    /**
     * Runs all steps one after another in one IO coroutine, so the row is repainted once with the
     * combined result.
     */
    private fun refreshCardExtras(deviceId: String, forceManifest: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            // 1) 持久层：最近备份时间 + 状态 kind（仅 SUCCESS 时纳入显示）
            val rec = DeviceCardStateStore.get(context, deviceId)
            if (rec != null) {
                // A non-SUCCESS record still supplies the last backup time but no persisted kind.
                if (rec.kind == DeviceCardStateStore.Kind.SUCCESS) {
                    persistKinds[deviceId] = rec.kind
                } else {
                    persistKinds.remove(deviceId)
                }
                lastBackupTimeMs[deviceId] = rec.lastBackupTimeMs
                // A stored count of 0 never overwrites a count already fetched from the manifest.
                if (rec.backedUpCount > 0) {
                    backedUpCounts[deviceId] = rec.backedUpCount
                }
            } else {
                persistKinds.remove(deviceId)
            }

            // 2) 剩余待备份：仅 INTERRUPTED 拉一次
            val info = BackupStateCenter.get(deviceId)
            // The containsKey check limits the computation to once per interruption. A failure
            // leaves the key absent, so the next refresh tries again.
            if (info?.isInterrupted == true && !remainingCounts.containsKey(deviceId)) {
                try {
                    val remaining = BackupPendingCounter.computePendingCount(context, deviceId)
                    remainingCounts[deviceId] = remaining
                } catch (_: Exception) {
                    // 失败忽略，下次刷新再试
                }
            }

            // 3) snapshot 总数：HTTP 通 + (没缓存 / 强制刷新 / 状态为备份完成) 再拉一次真实 manifest
            val httpClient = HttpsUploadManager.getInstance(context.applicationContext)
            // When HTTP backup isn't ready, the snapshot count stays as whatever the persisted
            // record left.
            if (httpClient.isHttpBackupReady(deviceId)) {
                // Example: no forced refresh, count already cached, persisted kind not SUCCESS
                // gives no fetch. If any of the three holds, the manifest is fetched.
                val needManifest = forceManifest
                        || !backedUpCounts.containsKey(deviceId)
                        || persistKinds[deviceId] == DeviceCardStateStore.Kind.SUCCESS
                if (needManifest) {
                    val realCount = try {
                        BackupPendingCounter.fetchManifestCount(context, deviceId)
                    } catch (_: Exception) { null }
                    // A failed fetch yields null and leaves both the cache and the store
                    // unchanged.
                    if (realCount != null) {
                        backedUpCounts[deviceId] = realCount
                        DeviceCardStateStore.updateBackedUpCount(context, deviceId, realCount)
                    }
                }
            }

            // 4) 全部就绪后一次性 notify
            withContext(Dispatchers.Main) {
                // The position is looked up again on the main thread because the list may have
                // changed while the coroutine ran; a device no longer listed gets no repaint.
                val pos = devices.indexOfFirst { it.deviceId == deviceId }
                if (pos >= 0) {
                    notifyItemChanged(pos, PAYLOAD_SNAPSHOT_COUNT)
                }
            }
        }
    }

    /**
     * Replaces each device with its current copy from RemoteTransferImpl.me and drops any device
     * whose lookup returns null or throws. Without me the list stays unchanged but is still fully
     * repainted.
     */
    fun refreshDeviceInfos() {
        val me = RemoteTransferImpl.me
        if (me != null) {
            val iterator = devices.listIterator()
            while (iterator.hasNext()) {
                val old = iterator.next()
                val fresh = try { me.getDevice(old.deviceId) } catch (_: Exception) { null }
                if (fresh != null) {
                    iterator.set(fresh)
                } else {
                    iterator.remove()
                }
            }
        }
        notifyDataSetChanged()
    }

    fun onChannelDisconnected(deviceId: String) {
        BackupStateCenter.onChannelDisconnected(deviceId)
    }

    /**
     * Wipes every layer for the device: both state centers, the persisted record, the four local
     * maps and the last-online tracker. It posts no repaint itself.
     */
    fun clearBackupState(deviceId: String) {
        BackupStateCenter.clear(deviceId)
        RestoreStateCenter.clear(deviceId)
        DeviceCardStateStore.clear(context, deviceId)
        backedUpCounts.remove(deviceId)
        lastBackupTimeMs.remove(deviceId)
        persistKinds.remove(deviceId)
        remainingCounts.remove(deviceId)
        DeviceLastOnlineTracker.clear(deviceId)
    }

    /**
     * 清掉剩余待备份缓存，并强制重拉 manifest 刷新 snapshot 数。
     */
    internal fun updateSnapshotCount(deviceId: String) {
        // Dropping the pending count first lets step 2 of the refresh compute it again when the
        // device is still interrupted.
        remainingCounts.remove(deviceId)
        refreshCardExtras(deviceId, forceManifest = true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.transferui_item_device, parent, false)
        return DeviceViewHolder(view)
    }

    /**
     * Writes the newer object back into the list so later lookups by position see it; a lookup
     * that fails falls back to the cached copy.
     */
    private fun getFreshDevice(position: Int): DeviceInfo {
        val cached = devices[position]
        val fresh = try { RemoteTransferImpl.me?.getDevice(cached.deviceId) } catch (_: Exception) { null }
        if (fresh != null && fresh !== cached) devices[position] = fresh
        return fresh ?: cached
    }

    /**
     * Missing counts and times default to 0, while the pending count and persisted kind stay null.
     */
    private fun resolveFor(device: DeviceInfo): DeviceCardState =
        DeviceStateResolver.resolveCard(
            device,
            backupCount = backedUpCounts[device.deviceId] ?: 0,
            lastBackupTimeMs = lastBackupTimeMs[device.deviceId] ?: 0L,
            remainingCount = remainingCounts[device.deviceId],
            persistKind = persistKinds[device.deviceId]
        )

    /**
     * Full bind: name, status and all three click listeners.
     */
    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        val device = getFreshDevice(position)
        holder.bind(device, resolveFor(device))

        holder.itemView.setOnClickListener {
            onItemClick?.invoke(device)
        }
        holder.itemView.setOnLongClickListener {
            onItemLongClick?.invoke(device)
            true
        }
        holder.btnDeviceAction.setOnClickListener {
            // The action is read when the button is clicked, so a partial repaint that changes
            // currentAction takes effect without binding the listener again.
            val action = holder.currentAction
            if (action != DeviceCardAction.NONE) {
                onActionClick?.invoke(device, action)
            }
        }
    }

    /**
     * Any non-empty payload list, of either kind, updates only the status. The name and click
     * listeners keep their values from the last full bind.
     */
    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            val device = getFreshDevice(position)
            holder.updateStatus(device, resolveFor(device))
        }
    }

    override fun getItemCount(): Int = devices.size

    /**
     * Caches the card's views once so updateStatus can redraw them on every repaint.
     */
    class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvPcName: TextView = itemView.findViewById(R.id.tv_pc_name)
        private val vStatusDot: View = itemView.findViewById(R.id.v_status_dot)
        private val tvBackupStatus: TextView = itemView.findViewById(R.id.tv_backup_status)
        private val layoutStatusTag: LinearLayout = itemView.findViewById(R.id.layout_status_tag)
        private val vDivider: View = itemView.findViewById(R.id.v_divider)
        private val layoutLastBackup: RelativeLayout = itemView.findViewById(R.id.layout_last_backup)
        private val tvLastBackup: TextView = itemView.findViewById(R.id.tv_last_backup)
        private val layoutDeviceAvatar: View = itemView.findViewById(R.id.layout_device_avatar)
        private val ivDeviceIcon: ImageView = itemView.findViewById(R.id.iv_device_icon)
        internal val btnDeviceAction: TextView = itemView.findViewById(R.id.btn_device_action)

        /**
         * Only updateStatus sets this; the adapter's button listener reads it.
         */
        internal var currentAction: DeviceCardAction = DeviceCardAction.NONE
            private set

        fun bind(device: DeviceInfo, state: DeviceCardState) {
            tvPcName.text = device.deviceName
            updateStatus(device, state)
        }

        /**
         * Redraws every status element from the resolved state, so a partial repaint leaves no
         * stale value behind.
         */
        fun updateStatus(device: DeviceInfo, state: DeviceCardState) {
            tvBackupStatus.text = state.text
            tvBackupStatus.setTextColor(state.color)
            layoutStatusTag.setBackgroundResource(state.tagBgRes)
            (vStatusDot.background as? GradientDrawable)?.setColor(state.color)

            // The same onlineLook flag picks both the avatar background and the icon variant.
            val isOnline = state.onlineLook
            if (isOnline) {
                layoutDeviceAvatar.setBackgroundResource(R.drawable.transferui_bg_device_avatar_blue)
            } else {
                layoutDeviceAvatar.setBackgroundResource(R.drawable.transferui_bg_device_avatar_gray)
            }
            ivDeviceIcon.setImageResource(PcIconResolver.iconFor(device, isOnline))

            // The divider and bottom line are shown on every card; only their text changes.
            vDivider.visibility = View.VISIBLE
            layoutLastBackup.visibility = View.VISIBLE
            tvLastBackup.visibility = View.VISIBLE
            tvLastBackup.text = state.bottomText

            // 动作按钮
            currentAction = state.action
            // Each action except NONE shows the button with its own label; NONE hides it, and
            // clicks are then ignored.
            when (state.action) {
                DeviceCardAction.RETRY -> {
                    btnDeviceAction.visibility = View.VISIBLE
                    btnDeviceAction.text = "重试"
                }
                DeviceCardAction.SWITCH_WIFI -> {
                    btnDeviceAction.visibility = View.VISIBLE
                    btnDeviceAction.text = "切换"
                }
                DeviceCardAction.CONTINUE -> {
                    btnDeviceAction.visibility = View.VISIBLE
                    btnDeviceAction.text = "继续"
                }
                DeviceCardAction.VIEW -> {
                    btnDeviceAction.visibility = View.VISIBLE
                    btnDeviceAction.text = "查看"
                }
                DeviceCardAction.NONE -> {
                    btnDeviceAction.visibility = View.GONE
                }
            }

            // 按钮常态：始终深色
            if (btnDeviceAction.visibility == View.VISIBLE) {
                btnDeviceAction.setTextColor(Color.parseColor("#333333"))
            }
        }
    }

    /**
     * Both payload keys take the same partial path in onBindViewHolder, which checks only whether
     * the payload list is empty.
     */
    companion object {
        private const val PAYLOAD_CONNECTION_STATUS = "connection_status"
        private const val PAYLOAD_SNAPSHOT_COUNT = "snapshot_count"
    }
}
