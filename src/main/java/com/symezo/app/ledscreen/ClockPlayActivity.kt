/*
 * Shows the clock full screen. It applies the stored brightness setting through
 * TextScrollPlayActivity, then loads the saved clock config into its surface view.
 */
package com.symezo.app.ledscreen

import android.os.Bundle

import com.symezo.app.ledscreen.models.loadClockConfig

import kotlinx.android.synthetic.main.activity_clock_play.*

class ClockPlayActivity : BaseFullScreenActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clock_play)
        TextScrollPlayActivity.applyConfigBrightness(this)
        val clockConfig = loadClockConfig(this)
        clockSurfaceView.setClockConfig(clockConfig)
    }


}
