/*
 * Shows a book's chapter list in a vertical RecyclerView and turns row taps into play or pause
 * requests for the chosen chapter. The list's views are looked up and its adapter is built in
 * onActivityCreated, from audio or video chapter data depending on
 * HDKitabooAudioBookController.isAudio. A tap first moves the adapter's highlighted row and then
 * calls HDAudioTOCController with a one-based chapter number. Outside code reports playback
 * changes through updateList, which does nothing until the adapter exists.
 */
package com.rentalio.bookreader.views.audiobook.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rentalio.bookreader.views.audiobook.adapter.AudioBookChaptersAdapter
import com.rentalio.bookreader.views.audiobook.controllers.HDAudioTOCController
import com.rentalio.bookreader.views.audiobook.controllers.HDKitabooAudioBookController
import com.rentalio.bookreader.views.audiobook.model.Content
import com.rentalio.bookreader.views.audiobook.model.TocItem
import com.rentalio.commons.sdkDatamodel.SDKManager
import com.rentalio.epubreader.R

class AudioChaptersFragment : Fragment() {
    /**
     * Assigned only in onActivityCreated, which is why updateList checks isInitialized before
     * using it.
     */
    private lateinit var chaptersAdapter: AudioBookChaptersAdapter
    /**
     * -1 marks that no chapter is playing; this value and isAudioPlaying are handed to the adapter
     * only when it is built.
     */
    private var playingChapterPosition = -1
    private var isAudioPlaying = false

    fun newInstance (): AudioChaptersFragment {
        return AudioChaptersFragment()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // requireView throws unless onCreateView has already returned a view, so these lookups
        // belong in this later callback.
        val rvChapter: RecyclerView =  requireView().findViewById(R.id.chaptersRecyclerView)
        rvChapter.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)

        // Mirror the list for right-to-left languages
        if (SDKManager.getInstance().selectedLanguage.equals("ar", true) || SDKManager.getInstance().selectedLanguage.equals("hb", true))
            // The language codes are compared ignoring case, so "AR" also flips the list; the else
            // branch sets 0 so the list is not left mirrored.
            requireView().findViewById<RecyclerView>(R.id.chaptersRecyclerView).rotationY = 180f
        else
            requireView().findViewById<RecyclerView>(R.id.chaptersRecyclerView).rotationY = 0f

        // The video branch also passes contentServerUrls, which the audio branch leaves out.
        chaptersAdapter = if (HDKitabooAudioBookController.isAudio)
            AudioBookChaptersAdapter(requireActivity(), playingChapterPosition, isAudioPlaying, HDAudioTOCController.theme, HDKitabooAudioBookController.isAudio, HDAudioTOCController.audioChapterData)
        else
            AudioBookChaptersAdapter(requireActivity(), playingChapterPosition, isAudioPlaying, HDAudioTOCController.theme, HDKitabooAudioBookController.isAudio, HDAudioTOCController.videoChapterData, HDKitabooAudioBookController.contentServerUrls)

        rvChapter.adapter = chaptersAdapter

        chaptersAdapter.setChaptersClick(object : AudioBookChaptersAdapter.AudioChaptersClick {
            override fun onAudioChapterClick(position: Int, content: TocItem) {
                playingChapterPosition = position
                chaptersAdapter.setChapterPosition(playingChapterPosition)
                chaptersAdapter.notifyDataSetChanged()

                // The flag is true only when the adapter's selectedPosition, read after
                // setChapterPosition has run, equals the tapped row; tapping row 2 sends chapter
                // number 3.
                if (chaptersAdapter.selectedPosition == position) HDAudioTOCController.playPause(content, position+1, true)
                else HDAudioTOCController.playPause(content, position+1, false)

            }

            // Follows the same steps as the audio callback but takes a Content item and calls
            // playPauseVideoFromToC.
            override fun onVideoChapterClick(position: Int, content: Content) {
                playingChapterPosition = position
                chaptersAdapter.setChapterPosition(playingChapterPosition)
                chaptersAdapter.notifyDataSetChanged()

                if (chaptersAdapter.selectedPosition == position) HDAudioTOCController.playPauseVideoFromToC(content, position+1, true)
                else HDAudioTOCController.playPauseVideoFromToC(content, position+1, false)
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.audio_book_chapter, container, false)
    }

    /**
     * Sets both the row and the playing state, then redraws every row.
     */
    fun updateList(position: Int, isPlaying: Boolean) {
        if (::chaptersAdapter.isInitialized) {
            chaptersAdapter.setChapterPosition(position)
            chaptersAdapter.setPlaying(isPlaying)
            chaptersAdapter.notifyDataSetChanged()
        }
    }

}
