/*
 * Compound view that wraps a spinner inflated from a layout. Its options come either from a
 * string-array resource named in XML attributes, or from the options property at runtime.
 * Assigning options replaces the spinner's adapter, and the listener is passed straight to the
 * spinner. The optionIndex block only selects an item when an adapter already exists, so options
 * should be set before optionIndex.
 */
package com.privovio.laochien.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.constraintlayout.widget.ConstraintLayout
import com.privovio.laochien.R
import kotlinx.android.synthetic.main.selector.view.*
import unnamed.observing

class Selector @JvmOverloads constructor(context: Context,
                                         attrs: AttributeSet? = null, defStyle: Int = 0)
    : ConstraintLayout(context, attrs, defStyle) {

    var options: ArrayList<String>? by observing(null) {
        if (options != null) setData(options!!)
    }

    var optionIndex: Int? by observing(null) {
        if (optionIndex != null && spinner_name.adapter != null) {
            spinner_name.setSelection(optionIndex!!)
        }
    }

    var onItemSelectedListener: AdapterView.OnItemSelectedListener? by observing(null) {
        spinner_name.onItemSelectedListener = onItemSelectedListener
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.selector, this, true) // 添加xml的view

        attrs?.let {
            val a = context.obtainStyledAttributes(attrs, R.styleable.Selector, 0, 0)
            // Index 0 of the styleable is read as a resource id. A value of 0 means the attribute
            // is absent, so no adapter is built.
            val optionArr = a.getResourceId(0, 0)
            if (optionArr != 0) setData(optionArr)
            a.recycle()
        }
    }

    private fun setData(optionArr: Int) {
        val adapter = ArrayAdapter.createFromResource(context,
                optionArr, R.layout.textview_spinner)

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner_name.adapter = adapter
    }

    /**
     * This matches the resource overload except for where the strings come from.
     */
    private fun setData(options: ArrayList<String>) {
        val adapter = ArrayAdapter(context,
                R.layout.textview_spinner, options)

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner_name.adapter = adapter
    }
}
