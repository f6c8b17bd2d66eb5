/*
 * Shows an audiobook's bookmarks in a vertical RecyclerView, using the list and popup theme
 * supplied by HDAudioTOCController. Tapping a row either plays that bookmark through the
 * controller or opens a bottom dialog asking to delete it. Confirming the delete marks the
 * bookmark with mode "D" and writes it to the local database. It then sends the user's stored UGC
 * data to the server in pages and tells the controller to drop the bookmark. When the selected
 * language is "ar" or "hb", the list is mirrored, text runs right to left, and times use
 * Arabic-Indic digits. onActivityCreated must run before the dialog or the adapter are used,
 * because it fills the lateinit fields they read.
 */
package com.rentalio.bookreader.views.audiobook.views

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rentalio.bookreader.views.audiobook.adapter.AudioBookMarksAdapter
import com.rentalio.bookreader.views.audiobook.controllers.HDAudioTOCController
import com.rentalio.bookreader.views.audiobook.controllers.HDKitabooAudioBookController
import com.rentalio.bookreader.views.audiobook.theme.AllPopups
import com.rentalio.commons.sdkDatamodel.SDKManager
import com.rentalio.customui.datamodel.BookMarkVO
import com.rentalio.epubreader.R
import com.rentalio.epubreader.database.DatabaseManager
import com.google.android.exoplayer2.util.Log
import com.rentalio.service.request.UgcSyncRequest

import java.util.Formatter
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException

public class AudioBookMarkFragment : Fragment() {

    /**
     * Created in onActivityCreated; updateBookMarks checks isInitialized because it may be called
     * before the adapter exists.
     */
    private lateinit var bookMarkAdapter: AudioBookMarksAdapter
    private lateinit var bookMarkList: ArrayList<BookMarkVO>
    /**
     * Page size passed to getUGCDataPagenated; nothing in this class changes it from 3.
     */
    private var chunkSize: Int = 3
    /**
     * Read by showDeleteBookMarkPopUp for every colour, so the popup cannot open before
     * onActivityCreated has set it.
     */
    private lateinit var allPopupsTheme: AllPopups

    // Sends the stored UGC data page by page, chunkSize entries per page
    @Throws(JSONException::class)
    private fun syncUGCData() {
        var bookID: Long = HDKitabooAudioBookController.getBookID()
        val userID: Long = HDKitabooAudioBookController.getUserId()
        val bookVersion: String = HDKitabooAudioBookController.getBookVersions()
        val userToken: String = HDKitabooAudioBookController.getUserToken()
        Log.e("bookid" , "" + bookID)
        // Every page request below uses this one timestamp, taken once before the loop.
        val lastServerSync = getLastSyncedDateTime(bookID, userID)
        val ugcDataPagenated: ArrayList<JSONArray> =
            DatabaseManager.getInstance(requireActivity())
                .getUGCDataPagenated(userID, bookID, chunkSize)
        // One UgcSyncRequest per page; if the database returns no pages, nothing is sent. Each
        // page goes into both the constructor and getJSONUGCSyncStatus.
        for (i in 0..ugcDataPagenated.size - 1) {
            val ugcSyncRequest = UgcSyncRequest(
                requireActivity(),
                bookID,
                bookVersion,
                userID,
                userToken,
                false, lastServerSync,
                ugcDataPagenated[i]
            )
            ugcSyncRequest.getJSONUGCSyncStatus(
                bookID,
                userID,
                false,
                lastServerSync,
               ugcDataPagenated[i]
            )
        }
    }


     private fun getLastSyncedDateTime(bookid: Long, userid: Long): String
    {

        val dateTime =
            DatabaseManager.getInstance(activity).getLastSyncedDateTime(userid, bookid)

        // Null, or a value of length 0 or 1, counts as never synced and falls back to a fixed
        // earliest timestamp.
        return if (dateTime == null || dateTime.length<=1) {
            "1970-01-01 00:00:01"

        } else dateTime

    }


    // Replaces Western digits with Arabic-Indic digits for Arabic and Hebrew
    fun convertString (string: String) : String{

        // The digits are replaced one by one, so "12:05" becomes "١٢:٠٥". Because the replacement
        // characters are not ASCII digits, a later replace never rewrites an earlier result.
        if (SDKManager.getInstance().selectedLanguage.equals("ar" , ignoreCase = true) || SDKManager.getInstance().selectedLanguage.equals("hb" , ignoreCase = true)) {
            return string.replace("1", "١")
                .replace("2", "٢").replace("3", "٣").replace("4", "٤").replace("5", "٥")
                .replace("6", "٦").replace("7", "٧").replace("8", "٨").replace("9", "٩")
                .replace("0", "٠")
        }
        return string
    }



    /**
     * Declared as a member rather than in a companion object, so it needs an existing instance;
     * the returned fragment has no arguments.
     */
    public fun newInstance(): AudioBookMarkFragment {

        return AudioBookMarkFragment()
    }


    /**
     * Runs after onCreateView, so requireView() already returns the inflated layout here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        bookMarkList = HDAudioTOCController.getBookMArkData()
        allPopupsTheme = HDAudioTOCController.getAllPopUpTheme()
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.chaptersRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        // Rotating the RecyclerView 180° around its Y axis mirrors the list horizontally for
        // right-to-left languages.
        if (SDKManager.getInstance().selectedLanguage.equals("ar" , ignoreCase = true) || SDKManager.getInstance().selectedLanguage.equals("hb" , ignoreCase = true)) {
            requireView().findViewById<RecyclerView>(R.id.chaptersRecyclerView).setRotationY(180.0f)
        }
        else{
            requireView().findViewById<RecyclerView>(R.id.chaptersRecyclerView).setRotationY(0.0f)
        }
        bookMarkAdapter =
            AudioBookMarksAdapter(requireActivity(), bookMarkList, HDAudioTOCController.getTheme())
        requireView().findViewById<RecyclerView>(R.id.chaptersRecyclerView).setAdapter(bookMarkAdapter)
        // The delete callback opens the confirmation dialog; the play callback goes straight to
        // the controller with no dialog.
        bookMarkAdapter.setBookMarkDeleteClick(object : AudioBookMarksAdapter.AudioBookMarkClick {
            override fun onBookMarkDeleteClick(position: Int, bookMark: BookMarkVO) {
                showDeleteBookMarkPopUp(position, bookMark)

            }

            override fun playBookMark(position: Int, bookMark: BookMarkVO) {
                HDAudioTOCController.playBookMark(bookMark)

            }

        })

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view: View = inflater.inflate(R.layout.audio_book_chapter, container, false)
        return view

    }


    fun setTextDirection(textView: TextView) {
        if (SDKManager.getInstance().selectedLanguage.equals("ar" , ignoreCase = true) || SDKManager.getInstance().selectedLanguage.equals("hb" , ignoreCase = true)) {

            textView.textDirection = View.TEXT_DIRECTION_ANY_RTL
            textView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
            // For right-to-left text, Gravity.END places it on the right edge.
            textView.gravity = Gravity.END
        } else {
            textView.textDirection = View.TEXT_DIRECTION_LTR
            textView.gravity = Gravity.START
        }
    }



    fun showDeleteBookMarkPopUp(position: Int, b: BookMarkVO) {
        // The dialog inflates its own layout and takes all its colours from allPopupsTheme, which
        // must already be set.
        val dialog: Dialog = Dialog(requireActivity(), R.style.Theme_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        @SuppressLint("InflateParams") val view: View = LayoutInflater.from(
            activity
        ).inflate(R.layout.delete_bookmark_dialog_layout, null, false)
        // Adds a transparent border of 20 pixels on every side between the window edge and the
        // content.
        val inset = 20
        val d = ColorDrawable(Color.TRANSPARENT)
        val insetDrawable = InsetDrawable(d, inset)
        dialog.window?.setBackgroundDrawable(insetDrawable)
        dialog.setContentView(view)
        dialog.setCanceledOnTouchOutside(true)

        val bookMarkLayout: View = view.findViewById(R.id.deleteBookMarkLayout)
        bookMarkLayout.setBackgroundColor(
            Color.parseColor(
                allPopupsTheme.popup.background
            )
        )
        view.findViewById<TextView>(R.id.bookMarkTextView).setTextColor(
            Color.parseColor(
                allPopupsTheme.popup.titleTextColor
            )
        )
        val deleteTexts: Button = view.findViewById(R.id.deleteBookMarkButton)
        deleteTexts.setTextColor(Color.parseColor(allPopupsTheme.popup.deleteButton.textColor))
        deleteTexts.setBackgroundResource(R.drawable.red_rounded_square)
        // The cast only succeeds if red_rounded_square produces a GradientDrawable; any other
        // drawable type throws ClassCastException.
        var shape: GradientDrawable = deleteTexts.getBackground() as GradientDrawable
        shape.setColor(Color.parseColor(allPopupsTheme.popup.deleteButton.getBackground()))

        val deleteTextCancel: Button = view.findViewById(R.id.deleteCancelButton)
        deleteTextCancel.setTextColor(Color.parseColor(allPopupsTheme.popup.actionButton.cancel.textColor))
        deleteTextCancel.setBackgroundResource(R.drawable.roundedwhitebuttons)
        shape = deleteTextCancel.getBackground() as GradientDrawable
        // Draws a 3-pixel border in the theme's cancel border colour around the white rounded
        // button.
        shape.setStroke(3, Color.parseColor(allPopupsTheme.popup.actionButton.cancel.borderColor))

        val bookMarkLabelView: TextView = view.findViewById(R.id.bookMarkTextView)
        setTextDirection(bookMarkLabelView)
        val bookMarkTitleView: TextView = view.findViewById(R.id.audioBookMarkTextView)
        setTextDirection(bookMarkTitleView)

        val bookMarkDurationView: TextView = view.findViewById(R.id.audioBookMarkDurationTextView)
        bookMarkTitleView.setText(b.getBookmarkTitle())
        // The screen-reader label is the localized delete text followed directly by the bookmark
        // title.
        deleteTexts.setContentDescription(getResources().getString(R.string.delete_book_bookshelf_talk_back) + bookMarkTitleView.getText())
        deleteTextCancel.setContentDescription(getResources().getString(R.string.cancel_talk_back))
        // getCurrentTime is multiplied by 1000 before stringForTime divides by 1000 again, so a
        // value of 125 is shown as "02:05".
        bookMarkDurationView.setText(stringForTime(b.getCurrentTime() * 1000))
        bookMarkDurationView.setTextColor(Color.parseColor(allPopupsTheme.popup.titleTextColor))
        bookMarkTitleView.setTextColor(Color.parseColor(allPopupsTheme.popup.titleTextColor))
        deleteTexts.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                run {
                    // The mode is set before the database call, so the record written carries the
                    // delete mode.
                    b.setMode("D")
                    bookMarkAdapter.notifyDataSetChanged()
                    DatabaseManager.getInstance(activity)
                        .deleteORUpdateUGCData(
                            b,
                            HDKitabooAudioBookController.getUserId(),
                            HDKitabooAudioBookController.getBookID()
                        )
                    // Runs after the database write, so the data being synced already includes
                    // this deletion.
                    syncUGCData()

                    Log.e("local id" , "" + b.getLocalID())
                    bookMarkAdapter.notifyDataSetChanged()
                }
                dialog.dismiss()
                // Removing the bookmark from the controller comes after dismiss, once the local
                // and server updates have been started.
                HDAudioTOCController.deleteBookMark(b)
            }
        })
        deleteTextCancel.setOnClickListener { dialog.dismiss() }

        var wlp = dialog.window?.attributes
        // The !! throws if the dialog has no window; otherwise the dialog is anchored to the
        // bottom of the screen.
        wlp!!.gravity  = Gravity.BOTTOM
        if (SDKManager.getInstance().selectedLanguage.equals("ar" , ignoreCase = true) || SDKManager.getInstance().selectedLanguage.equals("hb" , ignoreCase = true)) {
            // Right-to-left for the same languages as the other checks in this class.
            dialog.window?.decorView?.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);}
        else{
            dialog.window?.decorView?.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        dialog.show()

    }

    /**
     * For example, 3,725,000 ms gives 3725 seconds, which is 1 hour, 2 minutes and 5 seconds,
     * shown as "1:02:05". Durations under an hour use zero-padded "MM:SS". Seconds are truncated,
     * and the result passes through convertString.
     */
    fun stringForTime(timeMs: Int): String {
        val mFormatBuilder = StringBuilder()
        // Numbers are formatted with the device's default locale before any digit conversion.
        val mFormatter = Formatter(mFormatBuilder, Locale.getDefault())
        val totalSeconds = timeMs / 1000
        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60 % 60
        val hours = totalSeconds / 3600
        mFormatBuilder.setLength(0)
        return if (hours > 0) {
            convertString(mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString())

        } else {

            convertString(mFormatter.format("%02d:%02d", minutes, seconds).toString())
        }
    }

    /**
     * Re-reads the list from the controller. If the adapter does not exist yet, only the field
     * changes; onActivityCreated will read the list again anyway.
     */
    fun updateBookMarks(){
        bookMarkList = HDAudioTOCController.getBookMArkData()
        if(::bookMarkAdapter.isInitialized)
            bookMarkAdapter.updateBookMark(bookMarkList)

    }

}
