/*
 * Draws a camera-scan overlay: a dimmed mask over the whole view with a rounded square cut out of
 * it, a thin border around that square, four rounded corner brackets and a horizontal gradient bar
 * that sweeps down the square. onSizeChanged works out the square's rectangle and the bar's
 * shader, and onDraw reads that shared rectangle together with scanLinePosition. A ValueAnimator
 * started on attach and cancelled on detach updates scanLinePosition and calls invalidate on every
 * frame, so the whole overlay is redrawn at the animation's frame rate. getScanFrameRect hands out
 * this same RectF instance, so changes made to it show up in the next draw.
 */
package com.tencent.ep.scanner.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * 扫码覆盖层视图
 * 
 * 绘制内容：
 * - 半透明遮罩
 * - 水平居中的扫码框
 * - 扫码框四角的高亮角标
 * - 扫码线动画
 * 
 * ⚠️ 坐标计算规则：
 * - 扫码框水平居中显示
 * - 扫码框顶部位于视图高度的 20% 处
 * - 扫码框为边长 260dp 的正方形
 */
class ScanOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // 扫码框边长（px）
    private val scanFrameSize = getDp(260f)

    // 扫码框圆角半径
    private val cornerRadius = getDp(7f)
    
    // 四角高亮线长度
    private val cornerLength = getDp(21.5f)
    
    // 四角高亮线宽度
    private val cornerWidth = getDp(4f)
    
    // 圆角弧度
    private val cornerArcRadius = getDp(7f)
    
    // 遮罩画笔
    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#80000000")
        style = Paint.Style.FILL
    }
    
    // 清除画笔（用于挖空）
    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.TRANSPARENT
        // CLEAR sets the pixels it covers to zero regardless of the paint color, so this paint
        // only removes what is already in the target.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }
    
    // 边框画笔
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#40FFFFFF")
        style = Paint.Style.STROKE
        strokeWidth = getDp(1f)
    }
    
    // 四角高亮画笔
    private val cornerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#4B6AFF")
        style = Paint.Style.STROKE
        strokeWidth = cornerWidth
        // Round caps extend each bracket end by half the stroke width beyond the path's endpoints.
        strokeCap = Paint.Cap.ROUND
    }
    
    // 扫码线画笔
    private val scanLinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }
    
    // 扫码框矩形
    private val scanFrameRect = RectF()
    
    // 四角路径
    private val cornerPath = Path()
    
    // 扫码线位置（0 ~ 1）
    private var scanLinePosition = 0f
    
    // 扫码线动画
    private var scanAnimator: ValueAnimator? = null

    /**
     * 获取扫码框矩形
     */
    fun getScanFrameRect(): RectF = scanFrameRect
    
    /**
     * dp 转 px
     */
    private fun getDp(dp: Float): Float =
        dp * context.resources.displayMetrics.density

    /**
     * dp 转 px
     */
    private fun getDp(dp: Int): Float =
        dp * context.resources.displayMetrics.density


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        
        // 计算扫码框位置（水平居中，顶部位于高度的 20% 处）
        val left = (w - scanFrameSize) / 2
        // For example, a 1080×1920 view at density 3 has a 780px frame, so left = (1080 - 780) / 2
        // = 150 and top = 384, giving the rect 150,384 to 930,1164. If the view is narrower than
        // the frame, left becomes negative and the square runs past both side edges.
        val top = h * 0.2f
        // The shader below is built from this rect's left and right edges, so the rect must be set
        // first. The gradient varies along x only and peaks halfway across the frame.
        scanFrameRect.set(left, top, left + scanFrameSize, top + scanFrameSize)
        
        // 初始化扫码线渐变
        scanLinePaint.shader = LinearGradient(
            scanFrameRect.left, 0f,
            scanFrameRect.right, 0f,
            intArrayOf(Color.TRANSPARENT, Color.parseColor("#4B6AFF"), Color.TRANSPARENT),
            floatArrayOf(0f, 0.5f, 1f),
            Shader.TileMode.CLAMP
        )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startScanAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopScanAnimation()
    }
    
    /**
     * 开始扫码线动画
     */
    private fun startScanAnimation() {
        // Cancelling first means that attaching again never leaves two animators writing
        // scanLinePosition.
        scanAnimator?.cancel()
        scanAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            // One linear sweep from top to bottom takes 2500 ms and then jumps back to the top,
            // with no reverse pass.
            duration = 2500
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            interpolator = LinearInterpolator()
            addUpdateListener { animator ->
                scanLinePosition = animator.animatedValue as Float
                // The listener only stores the 0..1 fraction and requests a redraw; drawScanLine
                // turns that fraction into a y position.
                invalidate()
            }
            start()
        }
    }
    
    /**
     * 停止扫码线动画
     */
    private fun stopScanAnimation() {
        scanAnimator?.cancel()
        scanAnimator = null
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        
        // 1. 绘制半透明遮罩
        val saveCount = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        // Because the mask is drawn into the offscreen layer opened just above, the CLEAR round
        // rect clears only the mask and not the content beneath the view. restoreToCount then
        // composites the mask, with its hole, onto the canvas.
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), maskPaint)
        
        // 挖空扫码框区域
        canvas.drawRoundRect(
            scanFrameRect, 
            cornerRadius, 
            cornerRadius, 
            clearPaint
        )
        canvas.restoreToCount(saveCount)
        
        // 2. 绘制扫码框边框
        canvas.drawRoundRect(
            scanFrameRect, 
            cornerRadius, 
            cornerRadius, 
            borderPaint
        )
        
        // 3. 绘制四角高亮线
        drawCorners(canvas)

        // 4. 绘制扫码线
        drawScanLine(canvas)
    }
    
    /**
     * 绘制扫码框四角高亮线
     */
    private fun drawCorners(canvas: Canvas) {
        val left = scanFrameRect.left
        val top = scanFrameRect.top
        val right = scanFrameRect.right
        val bottom = scanFrameRect.bottom
        val arc = cornerArcRadius
        
        // 左上角
        cornerPath.reset()
        // Each corner path starts cornerLength along one edge and runs to within arc of the
        // corner. It bends through a quadratic curve that uses the corner point as its control,
        // then ends cornerLength along the other edge.
        cornerPath.moveTo(left, top + cornerLength)
        cornerPath.lineTo(left, top + arc)
        cornerPath.quadTo(left, top, left + arc, top)
        cornerPath.lineTo(left + cornerLength, top)
        canvas.drawPath(cornerPath, cornerPaint)
        
        // 右上角
        cornerPath.reset()
        cornerPath.moveTo(right - cornerLength, top)
        cornerPath.lineTo(right - arc, top)
        cornerPath.quadTo(right, top, right, top + arc)
        cornerPath.lineTo(right, top + cornerLength)
        canvas.drawPath(cornerPath, cornerPaint)
        
        // 左下角
        cornerPath.reset()
        cornerPath.moveTo(left, bottom - cornerLength)
        cornerPath.lineTo(left, bottom - arc)
        cornerPath.quadTo(left, bottom, left + arc, bottom)
        cornerPath.lineTo(left + cornerLength, bottom)
        canvas.drawPath(cornerPath, cornerPaint)
        
        // 右下角
        cornerPath.reset()
        cornerPath.moveTo(right - cornerLength, bottom)
        cornerPath.lineTo(right - arc, bottom)
        cornerPath.quadTo(right, bottom, right, bottom - arc)
        cornerPath.lineTo(right, bottom - cornerLength)
        canvas.drawPath(cornerPath, cornerPaint)
    }
    
    /**
     * 绘制扫码线
     */
    private fun drawScanLine(canvas: Canvas) {
        // At position 0.5 with the 780px frame at top 384, lineY = 384 + 390 = 774. At density 3
        // the 9px bar is centred on that value and inset 30px from each side.
        val lineY = scanFrameRect.top + scanFrameRect.height() * scanLinePosition
        val lineHeight = getDp(3f)
        
        canvas.drawRect(
            scanFrameRect.left + getDp(10),
            lineY - lineHeight / 2,
            scanFrameRect.right - getDp(10),
            lineY + lineHeight / 2,
            scanLinePaint
        )
    }
}
