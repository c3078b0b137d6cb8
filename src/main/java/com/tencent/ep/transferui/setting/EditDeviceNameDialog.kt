/*
 * Shows a bottom sheet for editing a name, prefilled with currentName, and passes the trimmed
 * result to onConfirm only when it differs. onCreate sizes the window and binds the views, and
 * onStart then plays the slide-in animation. Every close path (overlay tap, cancel, confirm, back
 * key) goes through the overridden dismiss, which plays the exit animation before the real
 * dismiss. The isAnimating flag stops a second close from starting while one is running.
 */
package com.tencent.ep.transferui.setting

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.tencent.ep.transferui.R
import kotlin.text.trim

/**
 * 编辑设备名称弹窗 (Bottom Sheet 风格)
 *
 * 标题行("取消" / "确定") + 输入框 + 清空按钮 + 进入/退出动画
 *
 * 持久化:由调用方通过 onConfirm 回调传入实际落盘逻辑。
 */
class EditDeviceNameDialog(
    context: Context,
    private val currentName: String,
    private val onConfirm: (String) -> Unit
) : Dialog(context, R.style.TransferUI_BottomSheetDialog) {

    /**
     * These views are bound in initViews during onCreate, so any use before onCreate throws.
     */
    private lateinit var overlay: View
    private lateinit var sheet: View
    private lateinit var etName: EditText
    private lateinit var btnClear: View
    private lateinit var btnCancel: TextView
    private lateinit var btnConfirm: TextView

    /**
     * True only while the exit animation runs; animateOut sets it and the overlay's end action
     * clears it.
     */
    private var isAnimating: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.transferui_dialog_edit_device_name)
        // The back key is handled by the onBackPressed override instead, so it also closes through
        // the animated dismiss.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        window?.apply {
            // A full-screen transparent window lets the overlay cover the whole screen, so taps
            // outside the sheet reach the overlay's click listener.
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setGravity(Gravity.BOTTOM)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // 让键盘弹出时 sheet 跟随上移
            setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            )
        }

        initViews()
        setupListeners()
    }

    override fun onStart() {
        super.onStart()
        animateIn()
    }

    /**
     * 进入动画: 先 hide 再在 post 内 animate, 避免 Dialog 未 measure 时 translationY=0
     *
     * 用 `sheet.height` 作为位移参考, 跟随内容实际高度动态适配。
     */
    private fun animateIn() {
        sheet.post {
            // Say the sheet measures 400 px: it starts 400 px below its resting place and slides
            // to 0 over 300 ms.
            sheet.translationY = sheet.height.toFloat()
            sheet.alpha = 0f
            overlay.alpha = 0f
            sheet.animate()
                .translationY(0f)
                .alpha(1f)
                .setDuration(300)
                .setInterpolator(DecelerateInterpolator())
                .start()
            overlay.animate()
                .alpha(1f)
                .setDuration(300)
                .start()
        }
    }

    private fun animateOut(onEnd: () -> Unit) {
        // Repeated taps during the 250 ms exit are ignored here.
        if (isAnimating) return
        isAnimating = true
        // 关闭前先收起键盘, 避免动画期间键盘残影闪烁
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(etName.windowToken, 0)
        sheet.animate()
            .translationY(sheet.height.toFloat())
            .setDuration(250)
            .setInterpolator(AccelerateInterpolator())
            .start()
        // The sheet animation has no end action; this overlay animation has the same duration and
        // carries the completion callback.
        overlay.animate()
            .alpha(0f)
            .setDuration(250)
            .withEndAction {
                // The flag is cleared before onEnd, so the guard in dismiss lets super.dismiss
                // run.
                isAnimating = false
                onEnd()
            }
            .start()
    }

    override fun dismiss() {
        // super.dismiss is reached only from the exit animation's end action, never directly.
        if (isAnimating) return
        animateOut { super.dismiss() }
    }

    override fun onBackPressed() {
        dismiss()
    }

    private fun initViews() {
        overlay = findViewById(R.id.edit_device_overlay)
        sheet = findViewById(R.id.edit_device_sheet)
        etName = findViewById(R.id.edit_device_et_name)
        btnClear = findViewById(R.id.edit_device_btn_clear)
        btnCancel = findViewById(R.id.edit_device_btn_cancel)
        btnConfirm = findViewById(R.id.edit_device_btn_confirm)

        // 预填当前昵称, 焦点自动到末尾, 键盘由 onCreate 的 SOFT_INPUT_STATE_VISIBLE 弹出
        etName.setText(currentName)
        // This puts the cursor after the last character, e.g. position 3 for "abc".
        etName.setSelection(currentName.length)
        etName.requestFocus()

        updateClearButtonVisibility()
    }

    private fun setupListeners() {
        overlay.setOnClickListener { dismiss() }
        btnCancel.setOnClickListener { dismiss() }
        btnConfirm.setOnClickListener {
            // "  Phone " becomes "Phone". If the field holds only spaces and currentName is not
            // empty, "" differs and is still passed to onConfirm.
            val newName = etName.text.toString().trim()
            // 仅当与原值不同才回调, 否则静默关闭 (相当于取消)
            if (newName != currentName) {
                // The callback runs before the exit animation starts.
                onConfirm(newName)
            }
            dismiss()
        }
        btnClear.setOnClickListener {
            // Clearing fires afterTextChanged, which hides this button.
            etName.text.clear()
            etName.requestFocus()
        }
        // 清空按钮仅在有内容时显示
        etName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateClearButtonVisibility()
            }
        })
    }

    private fun updateClearButtonVisibility() {
        btnClear.visibility = if (etName.text.isNotEmpty()) View.VISIBLE else View.GONE
    }
}
