package com.rentalio.kitaboocloud.kitaboosdkrenderer

import android.content.ComponentName
import android.content.Intent
import com.rentalio.bookreader.views.audiobook.services.AudioBookService
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.rentalio.bookreader.views.audiobook.CustomAudioBookPlayers
import com.rentalio.epubreader.R
import android.widget.TextView
import com.rentalio.kitaboocloud.controller.UserController
import com.rentalio.stubserver.ContentServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import java.io.File
import java.net.URI
import java.time.Duration

/** Test helper: the stub content server on the port of the app's "content.server" (else 8765) and the book screen run as a user would. */
object BookScreen {
    val server: ContentServer by lazy { ContentServer(URI(System.getProperty("content.server", "http://127.0.0.1:8765/")).port, File("stubs/server/books")).start() }

    lateinit var service: AudioBookService

    /** Opens a book on the screen, as the user of the given session, with decoders a device would have. */
    fun open(bookId: Long, isAudio: Boolean = true, token: String = "demo-token", autoLogOff: Boolean = true): ActivityController<AudioBookActivity> {
        server
        for (mime in listOf(MediaFormat.MIMETYPE_AUDIO_AAC, MediaFormat.MIMETYPE_VIDEO_AVC)) {
            val format = MediaFormat().apply { setString(MediaFormat.KEY_MIME, mime) }
            val caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                .apply { if (mime.startsWith("video")) setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)) }.build()
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("fake.$mime").setCapabilities(caps).build())
            ShadowMediaCodec.addDecoder("fake.$mime", ShadowMediaCodec.CodecConfig(65536, 65536) { input, output -> output.put(input) })
        }
        // As Android would: the player's service exists, binds, and gets the start commands (see idleUntil)
        val app = RuntimeEnvironment.getApplication()
        service = Robolectric.buildService(AudioBookService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, AudioBookService::class.java), service.onBind(null))
        UserController.getInstance(RuntimeEnvironment.getApplication()).saveSession(token, 42, autoLogOff, bookId, "1")
        val intent = Intent(RuntimeEnvironment.getApplication(), AudioBookActivity::class.java)
            .putExtra("bookId", bookId).putExtra("isAudio", isAudio)
        return Robolectric.buildActivity(AudioBookActivity::class.java, intent).setup()
    }

    /** Lets the fake clock and the real threads run until the condition holds (at most 20 s). */
    fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedService?.let { service.onStartCommand(it, 0, 1) }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
    }

    fun idleFor(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(2)
        }
    }

    /** The player view once the book is open, else null. */
    fun player(activity: AudioBookActivity): CustomAudioBookPlayers? =
        activity.findViewById<ViewGroup>(com.rentalio.kitaboocloud.R.id.playerContainer).getChildAt(0) as CustomAudioBookPlayers?

    /** Opens the book and waits until the player has loaded its media. */
    fun openReady(bookId: Long, isAudio: Boolean = true): Pair<AudioBookActivity, CustomAudioBookPlayers> {
        val activity = open(bookId, isAudio).get()
        idleUntil { player(activity)?.let { text(it, if (isAudio) R.id.endTimeTextView else R.id.videoEndTime) != "" } == true }
        return activity to player(activity)!!
    }

    fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()
}
