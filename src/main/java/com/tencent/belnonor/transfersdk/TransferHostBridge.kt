package com.tencent.belnonor.transfersdk

import android.app.Activity
import android.app.Application

import com.qq.taf.jce.PrileLia

/**
 * Transfer Host 桥接接口。
 * 
 * 宿主（host）必须实现此接口。
 * 接口方法分为以下几类：
 * - 协议请求：Shark 协议交互
 * - 埋点上报：事件追踪
 * - 权限申请：系统权限请求
 * - 账号体系：登录态、用户信息
 * - 运行时环境：判断前后台、环境
 * - 导航：跳转帮助页、反馈页
 */
interface TransferHostBridge {

    // ════════════════════════════════════════════════════════════
    // 协议、埋点、导航、权限与运行时方法
    // ════════════════════════════════════════════════════════════

    /**
     * 发送 Shark 协议请求。
     * @param cmd 协议命令号
     * @param req JCE 请求体
     * @param rsp JCE 响应体
     * @param callback 回调：(code, subCode, rsp)
     */
    fun sendShark(
        cmd: Int,
        req: PrileLia,
        rsp: PrileLia,
        callback: (code: Int, subCode: Int, PrileLia?) -> Unit
    )

    /**
     * 上报埋点事件。
     * @param eventCode 事件码
     * @param params 键值对参数
     */
    fun reportEvent(eventCode: String, params: MutableMap<String, String>)

    /**
     * 打开"更多"页面。默认空实现。
     * @param activity 当前 Activity（用于启动新 Activity）
     */
    fun openMorePage(activity: Activity) {}

    /**
     * 打开帮助与反馈页面。
     * @param activity 当前 Activity（用于启动新 Activity）
     */
    fun openHelpAndFeedback(activity: Activity)

    /**
     * 打开反馈提交页面（直接展示反馈输入页）。
     * @param activity 当前 Activity（用于启动新 Activity）
     */
    fun openDirectFeedback(activity: Activity)

    /**
     * 请求相机权限。
     * @param activity 当前 Activity（用于权限请求）
     * @param onResult 授权结果回调：true=已授权，false=被拒绝
     */
    fun requestCameraPermission(activity: Activity, onResult: (granted: Boolean) -> Unit)

    /**
     * 查询相机权限是否已授予（不触发系统申请弹窗）。
     */
    fun hasCameraPermission(): Boolean

    /**
     * 查询保活权限是否已授予。
     * @return true=已授予，false=未授予
     */
    fun hasKeepAlivePermission(): Boolean

    /**
     * 请求保活权限。
     * @param activity 当前 Activity（用于启动系统 Intent）
     */
    fun requestKeepAlivePermission(activity: Activity)

    /**
     * 关闭保活引导。默认空实现。
     */
    fun dismissKeepAliveGuide() {}

    /**
     * 查询"所有文件访问"权限是否已授予。
     * @return true=已获取，false=未获取
     */
    fun hasAllFilesAccessPermission(): Boolean

    /**
     * 请求"所有文件访问"权限。
     * @param activity 当前 Activity（用于启动系统 Intent）
     * @param onResult 授权结果回调：true=已授权，false=被拒绝
     */
    fun requestAllFilesAccessPermission(activity: Activity, onResult: (granted: Boolean) -> Unit)

    /**
     * 查询“媒体位置信息”权限是否已授权。
     * @return true=已授权，false=未授权
     */
    fun hasMediaLocationPermission(): Boolean

    /**
     * 请求“媒体位置信息”权限。
     * @param activity 当前 Activity（用于弹出系统权限对话框）
     * @param onResult 授权结果回调：true=已授权，false=被拒绝
     */
    fun requestMediaLocationPermission(activity: Activity, onResult: (granted: Boolean) -> Unit)

    /**
     * 应用当前是否处于后台。
     */
    fun isAppInBackground(): Boolean

    /**
     * 查询相册重复图片统计结果。
     * @param onResult 回调；默认实现回调 (0, 0)
     */
    fun requestDuplicatePhotoStats(onResult: (groupCount: Long, duplicateReleasableBytes: Int) -> Unit) {
        // By default this reports zero groups and zero releasable bytes, synchronously on the
        // caller's thread.
        onResult(0L, 0)
    }

    /**
     * 校验登录态。默认空实现。
     */
    fun verifyLoginState() {}

    // ════════════════════════════════════════════════════════════
    // 账号信息方法
    // ════════════════════════════════════════════════════════════

    /**
     * 获取当前 APP 的 Application 实例。
     */
    val application: Application

    /** 获取登录 Key */
    fun getLoginKey(): String

    /** 获取账号 ID */
    fun getAccountId(): String

    /** 获取账号类型 */
    fun getAccountType(): Int

    /** 获取 GUID */
    fun getGuid(): String

    /** 获取用户昵称 */
    fun getNickName(): String

    // ════════════════════════════════════════════════════════════
    // 运行时环境与登录方法
    // ════════════════════════════════════════════════════════════

    /**
     * 判断是否为正式环境。
     */
    val isReleaseEnv: Boolean

    /**
     * 用户是否已登录。
     */
    val isLoggedIn: Boolean

    /**
     * 启动登录页。
     * @param activity 当前 Activity
     * @param onResult 登录结果回调：true=登录成功，false=失败
     */
    fun launchLogin(activity: Activity, onResult: (Boolean) -> Unit)

    /**
     * 判断是否支持账号传输功能。
     * 默认 true。
     */
    val isTransferAccountSupported: Boolean get() = true
}
