/*
 * onCreate copies the session and book into fields of HDKitabooAudioBookController and asks
 * ServiceHandler for the book's download URL. fetchTocAndTimeIndex then loads the TOC and the time
 * index one after the other and hands both to openBook, which builds the player. Until openBook
 * finishes there is no player, the buttons are off and the spinner shows, so every lifecycle and
 * key handler checks isInitialized first.
 */
package com.rentalio.kitaboocloud.kitaboosdkrenderer

import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.rentalio.bookreader.utils.Typefaces
import com.rentalio.bookreader.views.audiobook.CustomAudioBookPlayers
import com.rentalio.bookreader.views.audiobook.controllers.HDAudioTOCController
import com.rentalio.bookreader.views.audiobook.controllers.HDKitabooAudioBookController
import com.rentalio.bookreader.views.audiobook.model.Content
import com.rentalio.bookreader.views.audiobook.model.FolioTime
import com.rentalio.bookreader.views.audiobook.model.FolioTimeIndex
import com.rentalio.bookreader.views.audiobook.model.HDAudioBookModel
import com.rentalio.bookreader.views.audiobook.model.HDVideoBookModel
import com.rentalio.bookreader.views.audiobook.model.TocItem
import com.rentalio.bookreader.views.audiobook.views.AudioBookMarkFragment
import com.rentalio.bookreader.views.audiobook.views.AudioChaptersFragment
import com.rentalio.commons.KitabooSDK
import com.rentalio.kitaboocloud.R
import com.rentalio.kitaboocloud.controller.UserController
import com.rentalio.kitaboocloud.kitaboosdkrenderer.sdkUtils.NetworkChangeReceiver
import com.rentalio.kitaboocloud.sdkRenderer.ServiceHandler
import org.json.JSONArray
import org.json.JSONObject

/**
 * The app's book screen: opens the book given by the intent extras "bookId" and "isAudio" (else
 * the user's selected audio book) from the content server, shows the player with its chapters and
 * bookmarks lists and a sleep timer button, and passes its lifecycle on to the player.
 */
class AudioBookActivity : AppCompatActivity(), HDKitabooAudioBookController.Host,
    HDKitabooAudioBookController.OnSleepTimerSetListener {
    lateinit var customAudioBookPlayer: CustomAudioBookPlayers
    lateinit var mNetworkReceiver: NetworkChangeReceiver
    /**
     * openBook reads this, so openBook throws UninitializedPropertyAccessException unless it was
     * assigned before the book opens.
     */
    lateinit var mAudioUrl: String
    lateinit var mServicehandler: ServiceHandler
    /**
     * Prefix of the thumbnail URL; if it is still null when openBook runs, the URL becomes
     * null/thumbnail.png.
     */
    var contentServerUrl: String? = null
    private var bookId = 0L
    private var isAudio = true
    /**
     * Kept because openBook runs only after two network replies and restores playback from it;
     * null on a fresh start.
     */
    private var savedState: Bundle? = null
    /** Video full screen, as the player reports it; kept across the re-creation its orientation change causes. */
    private var zoomed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_book)
        savedState = savedInstanceState
        val user = UserController.getInstance(this)
        // Without a bookId extra the saved selected book is opened; without isAudio the book
        // counts as audio.
        bookId = intent.getLongExtra("bookId", user.selectedBook.bookID)
        isAudio = intent.getBooleanExtra("isAudio", true)
        // These are held on the controller class, not on this activity, so they outlive the
        // activity and keep their values until set again.
        HDKitabooAudioBookController.userId = user.userVO.userID
        HDKitabooAudioBookController.bookID = bookId
        HDKitabooAudioBookController.bookVersion = user.selectedBook.updatedBookVersion
        HDKitabooAudioBookController.userToken = user.userVO.token
        HDKitabooAudioBookController.isAudio = isAudio
        mServicehandler = ServiceHandler(this, getString(R.string.clientid))
        mNetworkReceiver = NetworkChangeReceiver(this) {
            if (::customAudioBookPlayer.isInitialized) customAudioBookPlayer.retryPlaying()
        }
        // Paired with the unregister at the start of onDestroy, so every re-creation registers
        // exactly one receiver.
        registerReceiver(mNetworkReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        // There is no guard here because setControlsEnabled(false) keeps this button off until
        // openBook has built the player.
        findViewById<Button>(R.id.sleepTimerButton).setOnClickListener { customAudioBookPlayer.onSleepTimerClicked(this) }
        findViewById<Button>(R.id.chaptersButton).setOnClickListener { showList(AudioChaptersFragment()) }
        findViewById<Button>(R.id.bookmarksButton).setOnClickListener { showList(AudioBookMarkFragment()) }
        // Controls stay off and the spinner shows until openBook succeeds; on failure onApiError
        // keeps them off.
        setControlsEnabled(false)
        updateProgressBar(true)
        mServicehandler.fetchBookDownloadUrl(bookId, user.userVO.token, FetchMediaBookUrlListener(this, isAudio))
    }

    fun updateProgressBar(show: Boolean) {
        findViewById<View>(R.id.loadingProgressBar).visibility = if (show) View.VISIBLE else View.GONE
    }

    /** No book could be opened: nothing on this screen can be used. */
    fun onApiError() = setControlsEnabled(false)

    fun showSessionExpiredAlert() {
        AlertDialog.Builder(this).setMessage(R.string.session_expired).setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ -> finish() }.show()
    }

    /** Reads the book's TOC and time index, then opens it in the player. */
    fun fetchTocAndTimeIndex(isAudio: Boolean, tocUrl: String, timeIndexUrl: String, flag: Boolean) {
        // Shared by both fetches: either failure hides the spinner, keeps the controls off and
        // shows the exception's message.
        val onError = { e: Exception ->
            updateProgressBar(false)
            onApiError()
            Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show()
        }
        // Nested so the time index is requested only after the TOC arrives; both replies are
        // parsed as JSON only then.
        mServicehandler.fetchFile(tocUrl, { toc ->
            mServicehandler.fetchFile(timeIndexUrl, { index -> openBook(isAudio, JSONObject(toc), JSONObject(index)) }, onError)
        }, onError)
    }

    private fun openBook(isAudio: Boolean, toc: JSONObject, timeIndex: JSONObject) {
        val theme = KitabooSDK.getThemeUserSettingVo()
        // A missing font makes !! throw NullPointerException before any view is built.
        val typeface = Typefaces.get(this, getString(R.string.kitaboo_font_file_name))!!
        // Each folioTimeIndex entry is a chapter with chapterTitle and a content array of folio
        // and time pairs, all read as strings.
        val folios = objects(timeIndex.getJSONArray("folioTimeIndex")).map { chapter ->
            FolioTimeIndex(chapter.getString("chapterTitle"),
                objects(chapter.getJSONArray("content")).map { FolioTime(it.getString("folio"), it.getString("time")) })
        }
        HDAudioTOCController.theme = theme.sidepanel
        HDAudioTOCController.allPopUpTheme = theme.allPopups
        HDAudioTOCController.typeface = typeface
        customAudioBookPlayer = CustomAudioBookPlayers(this, theme.audioVideoBookTheme, isAudio, typeface)
        findViewById<FrameLayout>(R.id.playerContainer).addView(customAudioBookPlayer)
        HDKitabooAudioBookController.register(customAudioBookPlayer, this)
        val state = savedState
        // On a fresh start, position is 0, playing 0 and speed -1. After a re-creation they come
        // from onSaveInstanceState, with the Long position narrowed to Int.
        val position = state?.getLong("position")?.toInt() ?: 0
        val playing = if (state?.getBoolean("playing") == true) 1 else 0
        val speed = state?.getInt("speed") ?: -1
        val thumbnail = "$contentServerUrl/thumbnail.png"
        if (isAudio) {
            // Audio TOC entries have name and url; a video TOC instead has a content array of
            // title and seek_time.
            val model = HDAudioBookModel(objects(toc.getJSONArray("toc")).map { TocItem(it.getString("name"), it.getString("url")) })
            HDAudioTOCController.audioChapterData = model.toc
            customAudioBookPlayer.initAudio(bookId, true, position, mAudioUrl, thumbnail, playing, speed, true,
                ArrayList(), model, folios, typeface)
        } else {
            val model = HDVideoBookModel(objects(toc.getJSONArray("content")).map { Content(it.getString("title"), it.getString("seek_time")) })
            HDAudioTOCController.videoChapterData = model.content
            // A saved full screen comes back as 1, so a rotation while in full screen reopens the
            // video in full screen.
            customAudioBookPlayer.initVideo(true, true, 0, bookId, true, position, mAudioUrl, thumbnail, playing, speed,
                if (state?.getBoolean("fullScreen") == true) 1 else 0, false, ArrayList(), model, folios, typeface)
            customAudioBookPlayer.setFullScreenIcon()
        }
        // This runs only after a re-creation, with the saved playing flag and the same speed and
        // position.
        state?.let { customAudioBookPlayer.onRestoreInstanceState(it.getBoolean("playing"), speed, position) }
        updateProgressBar(false)
        setControlsEnabled(true)
    }

    /**
     * Lists the array's objects in order; an element that is not an object throws JSONException.
     */
    private fun objects(array: JSONArray) = (0 until array.length()).map { array.getJSONObject(it) }

    private fun setControlsEnabled(enabled: Boolean) {
        for (id in intArrayOf(R.id.sleepTimerButton, R.id.chaptersButton, R.id.bookmarksButton))
            findViewById<Button>(id).isEnabled = enabled
    }

    private fun showList(fragment: Fragment) {
        // commitNow attaches the fragment synchronously, before it is handed to the player.
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment).commitNow()
        customAudioBookPlayer.setCurrentFragmentData(fragment)
    }

    override fun onResume() {
        super.onResume()
        if (::customAudioBookPlayer.isInitialized) customAudioBookPlayer.onResume()
    }

    override fun onStop() {
        super.onStop()
        if (::customAudioBookPlayer.isInitialized) customAudioBookPlayer.onStopCalled()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Nothing is saved before openBook, so a rotation during loading restarts playback from 0.
        if (::customAudioBookPlayer.isInitialized) {
            outState.putBoolean("playing", customAudioBookPlayer.getPlaying())
            outState.putInt("speed", customAudioBookPlayer.getSpeed())
            outState.putLong("position", customAudioBookPlayer.getCurrentPosition())
            outState.putBoolean("fullScreen", zoomed)
        }
    }

    override fun onDestroy() {
        unregisterReceiver(mNetworkReceiver)
        // A rotation re-creates the activity, so the position is saved only when the screen really
        // goes away; the player is told which case it is.
        if (::customAudioBookPlayer.isInitialized && !isChangingConfigurations) saveReadingPosition()
        if (::customAudioBookPlayer.isInitialized) customAudioBookPlayer.onDestroyCalled(isChangingConfigurations)
        super.onDestroy()
    }

    /** The user leaves the book: SaveUGCWorker saves the folio of the current position on the server. */
    private fun saveReadingPosition() {
        // E.g. a position of 125500 gives 125 after integer division, and that value is looked up
        // by fetchFolioFromTime.
        val folio = customAudioBookPlayer.fetchFolioFromTime((customAudioBookPlayer.getCurrentPosition() / 1000).toInt())
        // The worker receives one JSON string under Trackingdata: a trackings array with a single
        // bookID and lastPageFolio entry.
        val tracking = JSONObject().put("trackings", JSONArray().put(JSONObject().put("bookID", bookId).put("lastPageFolio", folio)))
        WorkManager.getInstance(this).enqueue(OneTimeWorkRequest.Builder(SaveUGCWorker::class.java)
            .setInputData(Data.Builder().putString("Trackingdata", tracking.toString()).build()).build())
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only volume keys are taken over, and only once the player exists; everything else takes
        // the default path.
        if (!::customAudioBookPlayer.isInitialized || (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP))
            return super.onKeyDown(keyCode, event)
        // The player's AudioManager is preferred; the system service is used when it is null.
        val audioManager = customAudioBookPlayer.mAudioManager ?: getSystemService(AUDIO_SERVICE) as AudioManager
        val down = keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
        // Flag 0 changes the music stream without showing the system volume panel.
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, if (down) AudioManager.ADJUST_LOWER else AudioManager.ADJUST_RAISE, 0)
        if (down) customAudioBookPlayer.onVolumeDown(audioManager) else customAudioBookPlayer.onVolumeUp()
        // Returning true consumes the key, so the system does not change the volume a second time.
        return true
    }

    override fun timeInMillis(millisLeft: Long) {
        // Time left above 0 updates the countdown; 0 or less ends the sleep timer.
        if (millisLeft > 0) customAudioBookPlayer.onTimeElapsed(millisLeft) else customAudioBookPlayer.sleepTimeFinished()
    }

    override fun isTimeSet(set: Boolean) {
        findViewById<Button>(R.id.sleepTimerButton).isSelected = set
    }

    override fun onSleepTimeSetError() =
        Toast.makeText(this, R.string.sleep_timer_error, Toast.LENGTH_SHORT).show()

    override fun backButtonPressed() = finish()

    override fun setLandScapeMode() {
        // Sensor landscape follows the device between both landscape sides, while setLandReqMode
        // fixes one side.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

    override fun setLandReqMode() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    override fun setPortMode() {
        // Leaving full screen clears zoomed, so a later save does not reopen full screen.
        zoomed = false
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun setLandHalfMode() {
        zoomed = false
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    override fun setZoomInOutStatus(zoomed: Boolean) {
        this.zoomed = zoomed
        customAudioBookPlayer.setFullScreenValue(zoomed)
    }

    override fun updateMediaAspectRatio(height: Int, width: Int) {
        findViewById<FrameLayout>(R.id.playerContainer).minimumHeight = height
    }

    override fun playNextVideo() = customAudioBookPlayer.nextChapter()

    override fun playPreviousVideo() = customAudioBookPlayer.previousChapter()
}
