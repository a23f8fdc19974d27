/*
 * Draws a full-screen clock, with an optional date, on a SurfaceView. Two threads call draw(): a
 * HandlerThread redraws once per message, sent when the config or surface changes, and a
 * DrawThread started in surfaceCreated redraws every second until surfaceDestroyed clears its
 * flag. draw() synchronizes on the holder so only one thread holds the canvas at a time. Nothing
 * is painted until setClockConfig supplies a config, which also picks the time format.
 */
package com.symezo.app.ledscreen.views

import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.symezo.app.ledscreen.R
import com.symezo.app.ledscreen.models.ClockConfig
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.Random

class ClockSurfaceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : SurfaceView(context, attrs, defStyleAttr), SurfaceHolder.Callback {
    /**
     * While this is null, draw() still locks and posts the canvas but paints nothing.
     */
    private var clockConfig: ClockConfig? = null
    private val paint = Paint()
    private var drawThread: DrawThread? = null
    private val handlerThread = HandlerThread("draw clock")
    private var drawHandler: Handler? = null
    private var timeFormat: SimpleDateFormat? = null
    /**
     * Counts draws that got a canvas; at CHANG_POSITION_COUNT a new random offset is chosen and
     * the count restarts.
     */
    private var needChangePositionCount = 0
    private val CHANG_POSITION_COUNT = 30
    /**
     * Flipped on every configured draw so the colon in the "HH mm" format blinks once per second.
     */
    private var showDot = false
    private var translateX = 0f
    private var translateY = 0f

    init {
        holder.addCallback(this)
        paint.isDither = true
        paint.isAntiAlias = true
        handlerThread.start()
        // Any message triggers one immediate draw on the background looper, outside the one-second
        // cycle.
        drawHandler = object : Handler(handlerThread.looper) {
            override fun handleMessage(msg: Message?) {
                draw()
            }
        }
    }

    /**
     * Without seconds the format leaves a space between hours and minutes, where draw() overlays a
     * blinking colon. A null config clears clockConfig but keeps the old format.
     */
    fun setClockConfig(config: ClockConfig?) {
        config?.run {
            timeFormat = if (config.showSecond) {
                SimpleDateFormat("HH:mm:ss", Locale.US)
            } else SimpleDateFormat("HH mm", Locale.US)
        }
        this.clockConfig = config
        drawHandler?.sendEmptyMessage(0)
    }

    fun getClockConfig(): ClockConfig? = this.clockConfig

    fun draw() {
        synchronized(holder) {
            // lockCanvas returns null while the surface is not ready, and then the whole draw is
            // skipped.
            val c = holder.lockCanvas()
            c?.run {
                needChangePositionCount++
                clockConfig?.run {
                    paint.apply {
                        // With a height of 1000 px the text is 400 px when seconds are shown
                        // (eight characters) and 500 px otherwise (five).
                        textSize = this@ClockSurfaceView.height * if (showSecond) 0.4f else 0.5f
                        color = textColor
                        style = Paint.Style.FILL_AND_STROKE
                        textAlign = Paint.Align.CENTER
                    }
                    drawColor(bgColor)
                    save()
                    // periodically move the clock to a random offset
                    if (needChangePositionCount >= CHANG_POSITION_COUNT) {
                        needChangePositionCount = 0
                        val random = Random()
                        // The offset stays within ±10% of the width and ±14% of the height. For
                        // example, a width of 1000, nextFloat 0.5 and a false coin give −50.
                        translateX = this@ClockSurfaceView.width * 0.1f * random.nextFloat() * if (random.nextBoolean()) 1 else -1
                        translateY = this@ClockSurfaceView.height * 0.14f * random.nextFloat() * if (random.nextBoolean()) 1 else -1
                    }
                    // Offsets are still recomputed when randomPosition is off; they are only
                    // applied when it is on.
                    if (randomPosition) {
                        translate(translateX, translateY)
                    }
                    val date = Calendar.getInstance().time
                    // The !! relies on setClockConfig having set timeFormat whenever clockConfig
                    // is non-null.
                    val time = timeFormat!!.format(date)
                    val rect = Rect()
                    paint.getTextBounds(time, 0, time.length, rect)
                    val timeCenterHeight = if (showDate) {
                        this@ClockSurfaceView.height * 0.45f
                    } else this@ClockSurfaceView.height * 0.5f
                    // exactCenterY is negative for text above the baseline, so subtracting it
                    // centres the glyphs on timeCenterHeight. With a height of 1000 and the date
                    // shown, the centre is 450, and bounds from −300 to 0 give a baseline at 600.
                    drawText(time, this@ClockSurfaceView.width.toFloat() / 2, timeCenterHeight - rect.exactCenterY(), paint)
                    if (!showSecond) {
                        if (showDot) drawText(":", this@ClockSurfaceView
                                .width / 2f, timeCenterHeight - rect.exactCenterY(), paint)
                    }
                    if (showDate) {
                        // The same Date is passed three times, once for each argument the format
                        // resource consumes.
                        val dateText = String.format(Locale.getDefault(),
                                resources.getString(R.string.format_date_no_year),
                                date, date, date)
                        paint.textSize = this@ClockSurfaceView.height * 0.1f
                        paint.getTextBounds(dateText, 0, dateText.length, rect)
                        drawText(dateText, this@ClockSurfaceView.width / 2f, this@ClockSurfaceView.height * 0.8f - rect.exactCenterY(), paint)
                    }
                    showDot = if (showDot) false else true

                    // Undoes the translate so the next frame starts from an unshifted canvas.
                    restore()
                }
                holder.unlockCanvasAndPost(c)
            }
        }
    }

    /**
     * Redraws once a second. Clearing runing takes effect only after the current sleep ends.
     */
    inner class DrawThread : Thread() {
        var runing = true
        override fun run() {
            while (runing) {
                draw()
                sleep(1000)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops pending redraw requests and stops the looper, so the handler cannot draw after
        // detach.
        drawHandler?.removeCallbacksAndMessages(null)
        handlerThread.quit()
    }


    override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
        drawHandler?.sendEmptyMessage(0)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder?) {
        // Only clears the flag; the loop exits after its current sleep.
        drawThread?.run { runing = false }
    }

    override fun surfaceCreated(holder: SurfaceHolder?) {
        // A new thread is started each time the surface is created.
        drawThread = DrawThread()
        drawThread?.start()
    }

}
