/*
 * Holds the clock's display settings and persists them in the private "ClockConfig" shared
 * preferences. save writes all five fields under fixed keys, and loadClockConfig reads them back
 * under the same keys, so the two must stay in step.
 */
package com.symezo.app.ledscreen.models

import android.content.Context
import android.graphics.Color
import com.symezo.app.ledscreen.R

data class ClockConfig(
    var textColor: Int = 0,
    var bgColor: Int = 0,
    var showSecond: Boolean = false,
    var showDate: Boolean = true,
    var randomPosition: Boolean = true
) {
    /**
     * apply() commits to memory at once and writes to disk in the background, so a loadClockConfig
     * right after save already sees the new values.
     */
    fun save(context: Context) {
        context.getSharedPreferences("ClockConfig", Context.MODE_PRIVATE).edit().apply {
            putInt("textColor", textColor)
            putInt("bgColor", bgColor)
            putBoolean("showSecond", showSecond)
            putBoolean("showDate", showDate)
            putBoolean("randomPosition", randomPosition)
            apply()
        }
    }
}

/**
 * Defaults here differ from the constructor's: an unsaved text colour falls back to colorPrimary
 * and the background to opaque black.
 */
fun loadClockConfig(context: Context): ClockConfig {
    return context.getSharedPreferences("ClockConfig", Context.MODE_PRIVATE).let {
        ClockConfig().apply {
            // Each key here must match the one written in save, or that setting silently falls
            // back to its default.
            textColor = it.getInt("textColor", context.resources.getColor(R.color.colorPrimary))
            bgColor = it.getInt("bgColor", Color.BLACK)
            showSecond = it.getBoolean("showSecond", false)
            showDate = it.getBoolean("showDate", true)
            randomPosition = it.getBoolean("randomPosition", true)
        }
    }
}
