/*
 * Compound settings row with a color swatch and a title, both set from XML attributes. Tapping the
 * swatch opens a color picker dialog. The color and title properties read and write the child
 * views directly, so their state lives only in those views. A pick from the dialog updates the
 * swatch first and then calls onColorChanged.
 */
package com.symezo.app.ledscreen.views.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import com.symezo.app.ledscreen.Constants
import com.symezo.app.ledscreen.R

import io.github.pritavio.colorslider.ColorPickerDialog
import io.github.pritavio.colorslider.ColorView

open class ColorSelectionRow @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Called with the picked color only after a dialog pick. Setting color in code does not call
     * it. The default does nothing.
     */
    var onColorChanged: (Int) -> Unit = {}

    var color: Int
        get() = findViewById<ColorView>(R.id.colorView).color
        set(value) {
            findViewById<ColorView>(R.id.colorView).color = value
        }
    var title: String
        get() = findViewById<TextView>(R.id.titleView).text.toString()
        set(value) {
            findViewById<TextView>(R.id.titleView).text = value
        }

    init {
        // Must run before the color and title setters, which find child views by id. Passing true
        // attaches the inflated views to this row.
        LayoutInflater.from(context).inflate(R.layout.row_color_selection, this, true)
        findViewById<ColorView>(R.id.colorView).setSelectedWithNoAnimation(true)
        val array = context.obtainStyledAttributes(attrs, R.styleable.ColorSelectionRow)
        // Falls back to the colorPrimary resource when rowColor is absent.
        color = array.getColor(R.styleable.ColorSelectionRow_rowColor, resources.getColor(R.color.colorPrimary))
        // The !! throws if rowTitle is missing, so every XML use of this row must set it.
        title = array.getString(R.styleable.ColorSelectionRow_rowTitle)!!
        array.recycle()
        findViewById<ColorView>(R.id.colorView).setOnClickListener {
            val builder = ColorPickerDialog.Builder(context)
            builder.setColor(color)
            // The lambda parameter shadows the color property, so the property is set through the
            // qualified this.
            builder.setOnColorChangedListener { color ->
                this@ColorSelectionRow.color = color
                onColorChanged.invoke(color)
            }
            builder.setBackgroundColor(ContextCompat.getColor(context, R.color.dialogBgColor))
            builder.setPresetColors(Constants.colors)
            builder.create().show()
        }
    }
}
