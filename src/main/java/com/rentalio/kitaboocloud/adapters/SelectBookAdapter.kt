/*
 * Shows each book as a row with its title and a radio button, and allows only one book to be
 * selected at a time. A tap on the radio button stores that row's position, sends the book's ISBN
 * to the callback listener, and then rebinds every row, so onBindViewHolder checks only the stored
 * row. Taps on the row layout also reach onClick, but they do nothing there.
 */
package com.rentalio.kitaboocloud.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rentalio.kitaboocloud.R
import com.rentalio.kitaboocloud.dialogs.callBackListener
import com.rentalio.services.kitaboo.response.Booklist

class SelectBookAdapter(
    private val _context: Context, private val booklist: List<Booklist>,
    private val mClickListener: callBackListener
) :
    RecyclerView.Adapter<SelectBookAdapter.StudentListHolder>() {
    /**
     * A value of -1 matches no row, so no radio button is checked until the first selection.
     */
    private var lastSelectedPosition = -1

    inner class StudentListHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        var mBookTitle: TextView
        var mRadioButton: RadioButton
        var mItemLayout: RelativeLayout

        var lastCheckedRB: RadioButton? = null
        override fun onClick(v: View?) {
            if (v == mRadioButton) {
                lastSelectedPosition = getAdapterPosition()
                mClickListener.onBookSelected(booklist[getAdapterPosition()].getISBN())
                // The full refresh rebinds all rows, which clears the old check. For example,
                // selecting row 2 after row 0 leaves only row 2 checked.
                notifyDataSetChanged()
            }
        }

        init {
            mRadioButton = itemView.findViewById(R.id.check_radio_button)
            mBookTitle = itemView.findViewById(R.id.book_title)
            mItemLayout = itemView.findViewById(R.id.item_layout)
            mItemLayout.setOnClickListener(this)
            mRadioButton.setOnClickListener(this)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StudentListHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.select_book_layout, parent, false)
        return StudentListHolder(view)
    }

    override fun onBindViewHolder(
        holder: StudentListHolder,
        @SuppressLint("RecyclerView") position: Int
    ) {
        holder.mBookTitle.text = booklist[position].title
        // The checked state is taken from lastSelectedPosition and not kept on the button, so a
        // recycled holder cannot carry a stale check into another row.
        holder.mRadioButton.isChecked = lastSelectedPosition == position
    }

    override fun getItemCount(): Int {
        return booklist.size
    }
}
