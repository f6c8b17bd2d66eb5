/*
 * Checks that reading positions reach the server through WorkManager. Leaving the book queues
 * SaveUGCWorker, which posts the last folio; a page-tracking payload is posted unchanged; and when
 * offline the work finishes without any post. Each test installs a fresh WorkManager built from
 * the app's own configuration and clears it afterwards.
 */
package com.rentalio.kitaboocloud.kitaboosdkrenderer

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.rentalio.kitaboocloud.KitabooApplication
import com.rentalio.epubreader.R
import com.rentalio.kitaboocloud.controller.UserController
import com.rentalio.kitaboocloud.kitaboosdkrenderer.BookScreen.idleUntil
import com.rentalio.kitaboocloud.kitaboosdkrenderer.BookScreen.server
import com.rentalio.kitaboocloud.kitaboosdkrenderer.BookScreen.text
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class SaveReadingPositionTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** WorkManager is one per process, made with the first app; each test has a new app, so a new one with its configuration. */
    @Before
    fun newProcess() {
        val config = (app as KitabooApplication).workManagerConfiguration
        // setDelegate makes WorkManager.getInstance return this instance for the rest of the test.
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, WorkManagerTaskExecutor(config.taskExecutor)))
    }

    @After
    fun endProcess() = WorkManagerImpl.setDelegate(null)

    /** Opens book 1001, seeks to 75 s (chapter 2, folio "3") and leaves the book. */
    private fun readAndLeave(beforeLeaving: () -> Unit = {}) {
        val screen = BookScreen.open(1001)
        idleUntil { BookScreen.player(screen.get())?.let { text(it, R.id.endTimeTextView) != "" } == true }
        val player = BookScreen.player(screen.get())!!
        // 75 s falls in chapter 2, as the counter check confirms; its folio is what the server
        // should receive as the last page.
        player.doProgressChange(75, true)
        assertEquals("Chapter 2 of 3", text(player, R.id.chapterOfTextView))
        // The hook runs after seeking and before leaving, so it can change state, such as the
        // network, before the save is queued.
        beforeLeaving()
        screen.get().finish()
        screen.pause().stop().destroy()
    }

    @Test
    fun leavingTheBookSavesTheFolioOfThePosition() {
        readAndLeave()
        // Passes once the server records folio "3" as user 42's last page of book 1001.
        idleUntil { server.lastPage("42", "1001") == "3" }
    }

    @Test
    fun pageTrackingSavesTheWholePayload() {
        BookScreen.serve()
        // The session is saved directly with version "7", which the tracking URL carries as
        // version=7.
        UserController.getInstance(app).saveSession("demo-token", 42, true, 1001, "7")
        val payload = """{"trackings":[{"bookID":1001,"lastPageFolio":"3","pageTracking":[{"folio":"3","time":12}]}]}"""
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.Builder(SaveUGCWorker::class.java)
            .setInputData(Data.Builder().putString("Trackingdata", payload).build()).build())
        // The body at index 2 must equal the payload exactly.
        idleUntil { server.stored().any { it[0] == "/tracking/42/1001?version=7" && it[2] == payload } }
    }

    @Test
    fun offlineNothingIsPosted() {
        // Counts the stored requests first, so that only new posts affect the result.
        val before = server.stored().size
        readAndLeave {
            val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        }
        val work = WorkManager.getInstance(app)
        // Waits until every SaveUGCWorker job has finished, then 1 s more, so a late post would
        // still change the count.
        idleUntil { work.getWorkInfosByTag(SaveUGCWorker::class.java.name).get().let { it.isNotEmpty() && it.all { info -> info.state.isFinished } } }
        BookScreen.idleFor(1000)
        assertEquals(before, server.stored().size)
    }
}
