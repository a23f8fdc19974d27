/*
 * Compound settings row with a text label and a switch, inflated from a layout and set up from XML
 * attributes. The listener, title and isOn properties delegate to the child views, so their state
 * is held there rather than in fields.
 */
package com.symezo.app.ledscreen.views.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import com.symezo.app.ledscreen.R
import com.sevenheaven.iosswitch.ShSwitchView

open class SwitchRow @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Both get and set forward to the switch's own listener, so assigning here replaces any
     * listener already set on the switch.
     */
    var onSwitchStateChangeListener: ShSwitchView.OnSwitchStateChangeListener
        get() = findViewById<ShSwitchView>(R.id.switchBtn).onSwitchStateChangeListener
        set(value) {
            findViewById<ShSwitchView>(R.id.switchBtn).onSwitchStateChangeListener = value
        }
    var title: String
        get() = findViewById<TextView>(R.id.textView).text.toString()
        set(value) {
            findViewById<TextView>(R.id.textView).text = value
        }
    var isOn: Boolean
        get() = findViewById<ShSwitchView>(R.id.switchBtn).isOn
        set(value) {
            findViewById<ShSwitchView>(R.id.switchBtn).isOn = value
        }

    init {
        // Must run before the title and isOn setters, which look up the inflated children by id.
        LayoutInflater.from(context).inflate(R.layout.row_switch, this, true)
        val array = context.obtainStyledAttributes(attrs, R.styleable.SwitchRow)
        // The !! throws if switchTitle is absent from the XML attributes.
        title = array.getString(R.styleable.SwitchRow_switchTitle)!!
        // Starts off when switchOn is not given.
        isOn = array.getBoolean(R.styleable.SwitchRow_switchOn, false)
        array.recycle()
    }
}
