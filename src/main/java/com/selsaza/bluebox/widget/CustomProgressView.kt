/*
 * Draws a progress bar with red "|value" text markers placed along its width in proportion to each
 * marker value over max. setData replaces the markers and requests a redraw, and onDraw paints the
 * normal bar before the markers.
 */
package com.selsaza.bluebox.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.ProgressBar

import org.jetbrains.anko.dip

/**
 * 带有端点标识的自定义ProgressView
 */
class CustomProgressView : ProgressBar {

    // 端点标识集合
    private val list: MutableList<Int> = mutableListOf()

    private val paint by lazy {
        Paint().apply {
            textSize = context.dip(7).toFloat()
            color = Color.RED
        }
    }

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setData(newList: List<Int>) {
        list.clear()
        list.addAll(newList)
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Skipping when max is zero or negative avoids dividing by it in the marker position
        // ratio.
        if (max <= 0) return

        // For example, with width 400 and max 100, marker 25 draws at x = 400 * 0.25 = 100, about
        // 3 dip below the vertical centre.
        list.forEach {
            // 前置竖直线
            canvas?.drawText("|${it}", width * (it.toFloat() / max), height / 2f + context.dip(3), paint)
        }
    }


}
