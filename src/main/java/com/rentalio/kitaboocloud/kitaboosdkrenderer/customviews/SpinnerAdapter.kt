/*
 * Array adapter for spinners that applies a single given Typeface to each item shown in the closed
 * spinner.
 */
package com.rentalio.kitaboocloud.kitaboosdkrenderer.customviews

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

/**
 * Customized spinner adapter class
 */
class SpinnerAdapter
/**
 * Constructor
 *
 * @param context
 * @param resource
 * @param font
 * @param items
 */
(context: Context, resource: Int, private val font: Typeface, items: Array<String>) : ArrayAdapter<String>(context, resource, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The cast throws ClassCastException unless the layout resource's root view is a TextView,
        // and dropdown rows keep their default font because getDropDownView is inherited.
        val textView = super.getView(position, convertView, parent) as TextView
        textView.typeface = font
        return textView
    }
}
