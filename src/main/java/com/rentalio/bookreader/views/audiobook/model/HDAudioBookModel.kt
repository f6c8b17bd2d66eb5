/*
 * Carries an audio book's chapter list across a Parcel by writing the count, then each chapter's
 * name and url in order.
 */
package com.rentalio.bookreader.views.audiobook.model

import android.os.Parcel
import android.os.Parcelable

/** An audio book's table of contents, from its toc.json. */
class HDAudioBookModel(val toc: List<TocItem>) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(toc.size)
        toc.forEach { dest.writeString(it.name); dest.writeString(it.url) }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<HDAudioBookModel> {
        /**
         * Reads the count first, then name before url for each item, matching writeToParcel; a
         * null string throws at the !! operator.
         */
        override fun createFromParcel(source: Parcel) =
            HDAudioBookModel(List(source.readInt()) { TocItem(source.readString()!!, source.readString()!!) })

        override fun newArray(size: Int) = arrayOfNulls<HDAudioBookModel>(size)
    }
}

/** A chapter of an audio book; url ends with "=<start seconds>". */
class TocItem(val name: String, val url: String)
