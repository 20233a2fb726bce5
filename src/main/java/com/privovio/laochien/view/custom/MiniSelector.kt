/*
 * A compact spinner whose options come from an array resource, given either by the XML attribute
 * read during init or by setting optionsResId. Both paths end in setData, which builds the
 * adapter. optionIndex only moves the selection when an adapter exists, so set it after the
 * options. The listener property forwards straight to the inner spinner.
 */
package com.privovio.laochien.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.constraintlayout.widget.ConstraintLayout
import com.privovio.laochien.R
import unnamed.observing

class MiniSelector @JvmOverloads constructor(context: Context,
                                             attrs: AttributeSet? = null,
                                             defStyle: Int = 0)
    : ConstraintLayout(context, attrs, defStyle) {

    var optionsResId: Int? by observing(null as Int?) {
        // A null resource id leaves the current adapter in place.
        setData(optionsResId ?: return@observing)
    }

    var optionIndex: Int? by observing(null as Int?) {
        // Without an adapter there is nothing to select, so the index is ignored here rather than
        // kept for later.
        if (optionIndex != null && findViewById<Spinner>(R.id.spinner_name).adapter != null) {
            findViewById<Spinner>(R.id.spinner_name).setSelection(optionIndex ?: 0)
        }
    }

    var onItemSelectedListener: AdapterView.OnItemSelectedListener? by observing(null) {
        val spinner = findViewById<Spinner>(R.id.spinner_name)
        spinner.onItemSelectedListener = onItemSelectedListener
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.mini_selector, this, true)

        attrs?.let {
            val typedArray = context.obtainStyledAttributes(
                    it,
                    R.styleable.MiniSelector,
                    0,
                    0
            )

            // Index 0 is the first MiniSelector attribute. If it is absent, the result is 0 and
            // setData is skipped.
            val resId = typedArray.getResourceId(0, 0)
            if (resId != 0) {
                setData(resId)
            }

            typedArray.recycle()
        }
    }

    private fun setData(resId: Int) {
        // The closed spinner shows items with textview_spinner, while the open list uses the
        // platform dropdown item layout.
        val adapter = ArrayAdapter.createFromResource(context,
                resId,
                R.layout.textview_spinner)

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        val spinner = findViewById<Spinner>(R.id.spinner_name)
        // Replacing the adapter does not apply optionIndex again.
        spinner.adapter = adapter
    }
}
