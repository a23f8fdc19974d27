/*
 * Runs the settings screen for a clock display. onCreate loads the saved config, hands it to the
 * preview surface, and then wires the switches, colour pickers and preset colour pairs. Each of
 * these controls changes the one shared clockConfig and sends it back to the preview. The config
 * is only written back in onPause, but the brightness choice goes straight into the "Config"
 * preferences. Tapping the preview opens the full-screen player, which reloads the saved config,
 * so it depends on this activity's onPause running before the player's onCreate.
 */
package com.symezo.app.ledscreen

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager

import com.symezo.app.ledscreen.models.ClockConfig
import com.symezo.app.ledscreen.models.Constant
import com.symezo.app.ledscreen.models.loadClockConfig
import com.sevenheaven.iosswitch.ShSwitchView

import io.github.pritavio.colorslider.ColorView

import kotlinx.android.synthetic.main.activity_clock.*

class ClockActivity : AppCompatActivity() {

    private var clockConfig = ClockConfig()

    // Holds six preset font colours; presetBgColors holds the matching background at the same
    // index, so the two arrays form pairs.
    private var presetFontColors = IntArray(6)
    private var presetBgColors = IntArray(6)

    private fun initColor() {
        presetFontColors[0] = resources.getColor(R.color.color1Font)
        presetFontColors[1] = resources.getColor(R.color.color2Font)
        presetFontColors[2] = resources.getColor(R.color.color3Font)
        presetFontColors[3] = resources.getColor(R.color.color4Font)
        presetFontColors[4] = resources.getColor(R.color.color5Font)
        presetFontColors[5] = resources.getColor(R.color.color6Font)

        // background colors are the font colors darkened to 20% brightness
        for (i in 0 until presetFontColors.size) {
            val hsv = FloatArray(3)
            Color.RGBToHSV(Color.red(presetFontColors[i]), Color.green(presetFontColors[i]), Color.blue(presetFontColors[i]), hsv)
            // Fixing the value keeps hue and saturation, so pure red in HSV (0°, 1, 1) becomes
            // (0°, 1, 0.2), a dark red.
            hsv[2] = 0.2f
            presetBgColors[i] = Color.HSVToColor(hsv)
        }
    }

    private fun initUI() {

        // random position
        randomPositionSwitch.isOn = clockConfig.randomPosition
        randomPositionSwitch.onSwitchStateChangeListener = ShSwitchView.OnSwitchStateChangeListener {
            clockConfig.randomPosition = it
            // Each listener changes the shared config and sends it again so the preview redraws;
            // nothing is stored until onPause.
            clockSurfaceView.setClockConfig(clockConfig)
        }

        // show second
        showSecondSh.isOn = clockConfig.showSecond
        showSecondSh.onSwitchStateChangeListener = ShSwitchView.OnSwitchStateChangeListener {
            clockConfig.showSecond = it
            clockSurfaceView.setClockConfig(clockConfig)
        }
        // show date
        showDateSh.isOn = clockConfig.showDate
        showDateSh.onSwitchStateChangeListener = ShSwitchView.OnSwitchStateChangeListener {
            clockConfig.showDate = it
            clockSurfaceView.setClockConfig(clockConfig)
        }

        // font color
        textColorView.color = clockConfig.textColor
        textColorView.onColorChanged = {
            clockConfig.textColor = it
            clockSurfaceView.setClockConfig(clockConfig)
            // A colour picked freely matches no preset pair, so no preset stays selected.
            for (i in 0 until presetColorContainer.childCount) (presetColorContainer.getChildAt(i) as ColorView).setSelectedWithNoAnimation(false)
        }

        // bg color
        bgColorView.color = clockConfig.bgColor
        bgColorView.onColorChanged = {
            clockConfig.bgColor = it
            clockSurfaceView.setClockConfig(clockConfig)
            for (i in 0 until presetColorContainer.childCount) (presetColorContainer.getChildAt(i) as ColorView).setSelectedWithNoAnimation(false)
        }

        // 预设颜色
        presetColorContainer.removeAllViews()
        var index = 0
        for (color in presetFontColors) {
            val view = LayoutInflater.from(this).inflate(R.layout.perset_color_view, presetColorContainer, false) as ColorView
            view.setColor(color)
            // A preset starts out selected only when both its font colour and its paired
            // background equal the loaded config.
            if (color == clockConfig.textColor && presetBgColors[index] == clockConfig.bgColor) {
                view.setSelectedWithNoAnimation(true);
            }
            presetColorContainer.addView(view)
            // Each click listener gets its own copy of the index; the captured var index would
            // read 6 in every click once the loop finishes.
            val clickIndex = index
            view.setOnClickListener {
                // Clicking a preset that is already selected does nothing.
                if (!it.isSelected) {
                    it.isSelected = true
                    clockConfig.textColor = presetFontColors[clickIndex]
                    clockConfig.bgColor = presetBgColors[clickIndex]
                    clockSurfaceView.setClockConfig(clockConfig)
                    textColorView.color = clockConfig.textColor
                    bgColorView.color = clockConfig.bgColor
                    // Deselects every other preset so that at most one stays selected.
                    for (i in 0 until presetColorContainer.childCount) {
                        if (presetColorContainer.getChildAt(i) != it && presetColorContainer.getChildAt(i).isSelected) {
                            presetColorContainer.getChildAt(i).isSelected = false
                        }
                    }
                }
            }
            index++
        }

        // 亮度
        val sp = getSharedPreferences("Config", Context.MODE_PRIVATE)
        val brightness = sp.getInt("brightness", Constant.BRIGHTNESS_MAX)
        // If the key is missing, the default is BRIGHTNESS_MAX. Any stored value other than
        // BRIGHTNESS_MAX checks the phone option.
        if (brightness == Constant.BRIGHTNESS_MAX) {
            brightnessRadioGroup.check(R.id.brightness_max)
        } else {
            brightnessRadioGroup.check(R.id.brightness_phone)
        }
        // One editor is reused for every later change, and each branch calls apply so the choice
        // is stored at once.
        val editor = sp.edit()
        brightnessRadioGroup.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.brightness_max -> {
                    editor.putInt("brightness", Constant.BRIGHTNESS_MAX)
                    editor.apply()
                }
                R.id.brightness_phone -> {
                    editor.putInt("brightness", Constant.BRIGHTNESS_PHONE)
                    editor.apply()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clock)

        // Replaces the default config before initUI reads it, so the controls start from the saved
        // values.
        clockConfig = loadClockConfig(this)
        clockSurfaceView.setClockConfig(clockConfig)
        clockSurfaceView.isClickable = true
        clockSurfaceView.setOnClickListener {
            startActivity(Intent(this@ClockActivity, ClockPlayActivity::class.java))
        }

        // Must run before initUI, which reads both preset arrays.
        initColor()
        initUI()
    }

    override fun onPause() {
        super.onPause()
        // The player activity reads the config from storage, so edits reach it only through this
        // save.
        clockConfig.save(this)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // change clock view width
            val wm = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val pt = Point()
            wm.defaultDisplay.getSize(pt)
            val height: Int = clockSurfaceView.height
            // Width is the long screen side divided by the short side, times the view height, so
            // the preview keeps a landscape ratio in either orientation; for example, 1920×1080
            // with height 300 gives about 533.
            val width = if (pt.x > pt.y) pt.x * 1.0f / (pt.y * 1.0f) * height else pt.y * 1.0f / (pt.x * 1.0f) * height
            val layoutParams = clockSurfaceView.layoutParams
            layoutParams.width = width.toInt()
            clockSurfaceView.layoutParams = layoutParams
            clockSurfaceView.visibility = View.VISIBLE
        }
    }
}
