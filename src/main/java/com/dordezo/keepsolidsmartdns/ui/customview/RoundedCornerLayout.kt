/*
 * Clips its own background and children to rounded corners. The clipping is done in software on
 * each draw. Children are first drawn into an offscreen bitmap. A mask that is opaque only in the
 * four corner areas then wipes those pixels, and the result is copied to the real canvas. The
 * radius comes once from a dimension resource. Two full-size bitmaps are allocated per frame.
 */
package com.dordezo.keepsolidsmartdns.ui.customview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import com.dordezo.keepsolidsmartdns.R

class RoundedCornerLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : FrameLayout(context, attrs) {

    private lateinit var maskPaint: Paint
    private lateinit var clearPaint: Paint
    private var cornerRadius: Float = 0f

    init {
        initPaints(context, attrs, 0)
    }

    /**
     * Builds an alpha-only bitmap that is opaque outside the rounded rectangle and transparent
     * inside it.
     */
    fun createCornerMask(width: Int, height: Int): Bitmap {
        val mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8)
        val canvas = Canvas(mask)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0xffffffff.toInt()
        }

        // Fills the whole mask opaque first; ALPHA_8 keeps only the alpha of the white paint.
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)

        paint.apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }
        val rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        // CLEAR erases the rounded rectangle, so only the areas outside the arcs keep alpha. With
        // a 16px radius on a 100x50 view, pixel (0,0) stays opaque and (50,25) becomes
        // transparent.
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)

        return mask
    }

    fun initPaints(context: Context, attrs: AttributeSet, defStyle: Int) {
        // Uses the same pixel radius for x and y on all four corners.
        cornerRadius = resources.getDimensionPixelSize(R.dimen.dns_ip_corner_radius).toFloat()

        maskPaint = Paint(Paint.ANTI_ALIAS_FLAG)

        clearPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }

        // Without this, a ViewGroup may be drawn through dispatchDraw alone, bypassing the draw
        // override below.
        setWillNotDraw(false)
    }

    override fun draw(canvas: Canvas) {
        // Bitmap.createBitmap rejects zero sizes, so nothing is drawn before layout gives the view
        // a size.
        if (width > 0 && height > 0) {
            val sourceBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val sourceCanvas = Canvas(sourceBitmap)
            super.draw(sourceCanvas)
            // clearPaint's CLEAR mode wipes source pixels wherever the mask has alpha, cutting out
            // the corners.
            sourceCanvas.drawBitmap(createCornerMask(width, height), 0f, 0f, clearPaint)
            canvas.drawBitmap(sourceBitmap, 0f, 0f, maskPaint)
        }
    }
}
