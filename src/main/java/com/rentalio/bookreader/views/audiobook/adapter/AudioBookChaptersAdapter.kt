/*
 * Lists either the audio book's chapters or the video book's parts, chosen once by isAudio, and
 * marks the current row. The host pushes the current row and play state through setChapterPosition
 * and setPlaying, and a tap goes to the registered AudioChaptersClick. Neither setter refreshes
 * the list, so the caller must notify the adapter after changing either value. Icons use the
 * shared typeface from HDAudioTOCController, and colours come from the Sidepanel theme.
 */
package com.rentalio.bookreader.views.audiobook.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.rentalio.bookreader.views.audiobook.controllers.HDAudioTOCController
import com.rentalio.bookreader.views.audiobook.model.Content
import com.rentalio.bookreader.views.audiobook.model.TocItem
import com.rentalio.bookreader.views.audiobook.theme.Sidepanel
import com.rentalio.commons.Constants.PlayerUIConstants
import com.rentalio.epubreader.R

/**
 * Chapters of an audio book (TOC items) or parts of a video book (contents). The playing row shows
 * a pause glyph while playing and a play glyph while paused.
 */
class AudioBookChaptersAdapter(
    val activity: FragmentActivity,
    private var chapterPosition: Int,
    private var isPlaying: Boolean,
    val theme: Sidepanel,
    val isAudio: Boolean,
    private val audioChapters: List<TocItem>,
    private val videoChapters: List<Content>,
    val contentServerUrls: String?
) : RecyclerView.Adapter<AudioBookChaptersAdapter.ViewHolder>() {

    /**
     * For an audio book the video list stays empty, so with isAudio false this adapter shows no
     * rows.
     */
    constructor(activity: FragmentActivity, position: Int, playing: Boolean, theme: Sidepanel, isAudio: Boolean, audioChapterData: List<TocItem>) :
            this(activity, position, playing, theme, isAudio, audioChapterData, emptyList(), null)

    /**
     * For a video book the audio list stays empty, so isAudio must be false or no rows are shown.
     */
    constructor(activity: FragmentActivity, position: Int, playing: Boolean, theme: Sidepanel, isAudio: Boolean, videoChapterData: List<Content>, contentServerUrls: String?) :
            this(activity, position, playing, theme, isAudio, emptyList(), videoChapterData, contentServerUrls)

    /**
     * setChaptersClick must be called before any row is tapped, because reading an unset lateinit
     * property throws.
     */
    private lateinit var chaptersClick: AudioChaptersClick

    /** The row that was playing before the last tap; it is read by the tap's callback. */
    var selectedPosition = -1
        private set

    fun setChaptersClick(click: AudioChaptersClick) {
        chaptersClick = click
    }

    fun setChapterPosition(position: Int) {
        chapterPosition = position
    }

    fun setPlaying(playing: Boolean) {
        isPlaying = playing
    }

    /**
     * Only the list that isAudio picks counts; the other list is never read.
     */
    override fun getItemCount() = if (isAudio) audioChapters.size else videoChapters.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.audio_chapter_row, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val title = holder.itemView.findViewById<TextView>(R.id.chapterTitleTextView)
        val play = holder.itemView.findViewById<TextView>(R.id.chapterPlayTextView)
        title.text = if (isAudio) audioChapters[position].name else videoChapters[position].title
        // Theme colours are parsed on every bind, so a malformed colour string throws
        // IllegalArgumentException here.
        title.setTextColor(Color.parseColor(theme.titleColor))
        play.typeface = HDAudioTOCController.typeface
        play.setTextColor(Color.parseColor(theme.timeColor))
        // Only the current row shows its icon. INVISIBLE rather than GONE keeps the icon's space,
        // so titles line up on every row.
        play.visibility = if (position == chapterPosition) View.VISIBLE else View.INVISIBLE
        // The glyph follows the play state. For example, with chapterPosition 3 and isPlaying
        // true, row 3 shows the pause glyph and every other row hides its icon.
        play.text = if (isPlaying) PlayerUIConstants.DOWNLOAD_PAUSE_IC_TEXT else PlayerUIConstants.ONLINE_VIDIEO_PLAY_IC_TEXT
        holder.itemView.setOnClickListener {
            // Read when the tap happens rather than taken from the bound position, because rows
            // may have moved since binding.
            val row = holder.adapterPosition
            // During the callback selectedPosition still holds the row that was current before the
            // tap, so the listener can compare it with the tapped row. Once the callback returns,
            // it holds the tapped row.
            selectedPosition = chapterPosition
            if (isAudio) chaptersClick.onAudioChapterClick(row, audioChapters[row])
            else chaptersClick.onVideoChapterClick(row, videoChapters[row])
            selectedPosition = row
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface AudioChaptersClick {
        fun onAudioChapterClick(position: Int, content: TocItem)
        fun onVideoChapterClick(position: Int, content: Content)
    }
}
