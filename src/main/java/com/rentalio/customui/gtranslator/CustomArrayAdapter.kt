/*
 * Adapts a list of TranslateViewModel.Language entries for a drop-down, labeling each row with the
 * text after the first dash of its toString, or the whole string when there is no dash. getView
 * inflates a new label view on every call, while getDropDownView reuses or inflates rows and
 * passes them through styleItemView, which highlights only the row at lastPosition. Callers move
 * that highlight with setLastPosition.
 */
package com.rentalio.customui.gtranslator

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckedTextView
import android.widget.TextView

import com.rentalio.epubreader.R

class CustomArrayAdapter(
    context: Context,
    typeFace: Typeface?,
    resource: Int,
    items: ArrayList<TranslateViewModel.Language>
    ) : ArrayAdapter<TranslateViewModel.Language?>(context, resource, items as List<TranslateViewModel.Language?>) {
    var items: ArrayList<TranslateViewModel.Language> = items
    val inflater: LayoutInflater = LayoutInflater.from(context)
    private val typeface: Typeface? = typeFace
    /**
     * Assigned by getView right before setLabelText reads it, so reading it before any getView
     * call throws.
     */
    private lateinit var tvLable: TextView
    /**
     * Starts at 0, so the first row is highlighted until setLastPosition changes it.
     */
    private var lastPosition = 0

    // Highlights the row at lastPosition and resets the style of all other rows.
    private fun styleItemView(
        i: Int,
        view: View?,
        group: ViewGroup
    ): View {
        var v = view
        // Inflated with attachToRoot false because the parent list attaches the returned row
        // itself.
        if (v == null) v =  LayoutInflater.from(context).inflate(R.layout.spinadaptitem, group, false)

        // The row layout must hold a CheckedTextView at child 0 and a TextView at child 1, or
        // these casts throw.
        val group1 = v as ViewGroup
        (group1.getChildAt(1) as TextView).typeface = typeface

        if (i == lastPosition) {
            v.setBackgroundColor(Color.GRAY)
            (group1.getChildAt(0) as CheckedTextView).setBackgroundColor(Color.GRAY)
            (group1.getChildAt(0) as CheckedTextView).setTextColor(Color.BLACK)
            (group1.getChildAt(0) as CheckedTextView).textSize = 18f
            (group1.getChildAt(0) as CheckedTextView).isChecked = true
            (group1.getChildAt(0) as CheckedTextView).isSelected = true
            (group1.getChildAt(1) as TextView).visibility = View.VISIBLE
        } else {
            // Restyling here matters because a recycled view may still show the highlight from an
            // earlier position.
            v.setBackgroundColor(Color.WHITE)
            (group1.getChildAt(0) as CheckedTextView).setBackgroundColor(Color.WHITE)
            (group1.getChildAt(0) as CheckedTextView).textSize = 12f
            (group1.getChildAt(1) as TextView).visibility = View.INVISIBLE
            (group1.getChildAt(0) as CheckedTextView).isChecked = false
            (group1.getChildAt(0) as CheckedTextView).isSelected = false
        }
        return v
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val v = styleItemView(position, convertView, parent)
        val language = getItem(position)!!
        // Splits on every dash and shows the trimmed second piece, so "ab - Cd" shows "Cd" and
        // "a-b-c" shows "b".
        if (language.toString().split("-").size > 1) {
           ((v as ViewGroup).getChildAt(0) as TextView).text = language.toString().split("-")[1].trim()
        } else {
            ((v as ViewGroup).getChildAt(0) as TextView).text = language.toString()
        }
        return v
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val v: View
        // convertView is ignored, so each call inflates a new row without the styling from
        // styleItemView.
        v = LayoutInflater.from(context).inflate(R.layout.spinadaptitem, parent, false)
        tvLable = v.findViewById<View>(R.id.text1) as CheckedTextView

        setLabelText(items[position].toString())
        return v
    }

    /**
     * Only stores the index; the highlight moves when rows are next built by getDropDownView.
     */
    fun setLastPosition(position: Int) {
        lastPosition = position
    }

    // Shows the part after the dash when there is one, otherwise the whole text.
    private fun setLabelText(value: String) {
        if (value.split("-").size > 1) {
            tvLable.text = value.split("-")[1].trim()
        } else {
            tvLable.text = value
        }
    }

}
