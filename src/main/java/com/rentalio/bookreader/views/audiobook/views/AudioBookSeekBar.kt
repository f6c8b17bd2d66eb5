/*
 * Draws the normal seek bar, then a short bar for each bookmark, placed by its time on the same
 * scale as the progress.
 */
package com.rentalio.bookreader.views.audiobook.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar
import com.rentalio.customui.datamodel.BookMarkVO

/** The player's seek bar (whole seconds) with a tick mark at each bookmark's time. */
class AudioBookSeekBar(context: Context, attrs: AttributeSet?) : AppCompatSeekBar(context, attrs) {
    private val tickPaint = Paint().apply { color = Color.parseColor("#F9AB00") }
    private var tickTimes: List<Int> = emptyList()

    fun setTickMarkCount(bookMarks: ArrayList<BookMarkVO>?) {
        // A null list clears all ticks, and invalidate makes the change show on the next draw.
        tickTimes = bookMarks?.map { it.currentTime } ?: emptyList()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // While max is 0 or less there is no scale to place ticks on.
        if (max <= 0) return
        val track = width - paddingLeft - paddingRight
        for (time in tickTimes) {
            // Times past max are drawn at the end of the track. For example, with a 400 px track,
            // 16 px left padding, max 600 and time 150, x = 16 + 400 * 150 / 600 = 116.
            val x = paddingLeft + track * time.coerceAtMost(max) / max.toFloat()
            canvas.drawRect(x - 2, height / 2f - 8, x + 2, height / 2f + 8, tickPaint)
        }
    }
}
