/*
 * Exercises the SDK's singletons, KitabooSDK, KitabooSDKModel and SDKManager, inside Robolectric's
 * application. Because these keep state across tests, some tests clear KitabooSDKModel's private
 * static instance field by reflection to force a new model, and each test checks only the values
 * it sets itself. The audio test writes a small SMIL file and reads the parser's results back from
 * SDKManager.
 */
package com.rentalio.commons

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.rentalio.commons.Constants.Constants
import com.rentalio.commons.Constants.HostUrls
import com.rentalio.commons.sdkDatamodel.SDKManager
import com.rentalio.epubreader.Parsers.AudioSyncParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class KitabooSDKTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun initializeSdkCreatesRootFolderSetsBookPathAndRegistersModel() {
        // Without this reset, a model left by another test could keep its own client id and
        // settings.
        KitabooSDKModel::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // The folder name must be set before initializeSDK, which creates the folder under the
        // app's external files directory, as the checks below expect.
        KitabooSDK.setRootFolder("Books")
        KitabooSDK.initializeSDK(app, "client")
        KitabooSDKModel.getInstance().setUserID(7)
        assertEquals("client", KitabooSDKModel.getInstance().clientID)
        val root = File(app.getExternalFilesDir("").toString() + "/Books")
        assertTrue(root.isDirectory)
        assertEquals(root.path, Constants.ALLBOOKROOTPATH)
    }

    @Test
    fun setThemeParsesThemeFileIntoModel() {
        KitabooSDK.initializeSDK(app, "client")
        KitabooSDK.setTheme("theme.json")
        // The nested checks show the parsed tree is filled to its deepest levels, and setTheme
        // leaves the client id as it was.
        val theme = KitabooSDKModel.getInstance().themeUserSettingVo
        assertEquals("#1E88E5", theme.audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.sliderColor)
        assertEquals("#D93025", theme.allPopups.popup.deleteButton.background)
        assertEquals("#5F6368", theme.sidepanel.timeColor)
        assertEquals("client", KitabooSDKModel.getInstance().clientID)
    }

    @Test
    fun userIdAndTokenSurviveNewModel() {
        KitabooSDKModel.getInstance().registerApplicationContext(app)
        KitabooSDKModel.getInstance().setUserID(42)
        KitabooSDKModel.getInstance().setUserToken("token-1")
        // Clearing the singleton between setting and reading shows the user id is stored beyond
        // the instance and read back once a context is registered; a null token then reads back as
        // null.
        KitabooSDKModel::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val model = KitabooSDKModel.getInstance()
        model.registerApplicationContext(app)
        assertEquals(42L, model.userID)
        model.setUserToken(null)
        assertEquals(null, model.userToken)
    }

    @Test
    fun setHostDetailsPicksHostPerRequestType() {
        val model = KitabooSDKModel.getInstance()
        model.setHostDetails(KitabooHostUrl.SDK_PROD_URL, "a")
        assertEquals(HostUrls.PROD_URL, model.baseHostURL)
        model.setHostDetails(KitabooHostUrl.SDK_QC_URL, "b")
        assertEquals(HostUrls.QC_URL, model.baseHostURL)
        // PROD and then UNITQC: the last call decides, and UNITQC maps to the same QC host; each
        // call also replaces the client id.
        model.setHostDetails(KitabooHostUrl.SDK_PROD_URL, "c")
        model.setHostDetails(KitabooHostUrl.SDK_UNITQC_URL, "d")
        assertEquals(HostUrls.QC_URL, model.baseHostURL)
        assertEquals("d", model.clientID)
    }

    @Test
    fun audioSyncParserGroupsClipsBySource() {
        val smil = File.createTempFile("book", ".smil")
        val par = { id: String, w: String, src: String, b: String, e: String ->
            "<par id=\"$id\"><text src=\"ch1.xhtml#$w\"/><audio src=\"../audio/$src\" clipBegin=\"$b\" clipEnd=\"$e\"/></par>"
        }
        // Sources run a, a, b, c, b, so b returns after c; clip times become float end points,
        // such as clipEnd "1.5" giving 1.5f.
        smil.writeText("<smil><body><seq>" + par("p1", "w1", "a.mp3", "0", "1.5") + par("p2", "w2", "a.mp3", "1.5", "2") +
            par("p3", "w3", "b.mp3", "0", "1") + par("p4", "w4", "c.mp3", "0", "1") + par("p5", "w5", "b.mp3", "1", "3") +
            "</seq></body></smil>")
        val last = AudioSyncParser().parseFile(smil.path)
        val sdk = SDKManager.getInstance()
        assertEquals("p5", last!!.id)
        assertEquals(listOf("w1", "w2", "w3", "w4", "w5"), sdk.audioSyncWordInfosList.map { it.wordId })
        assertEquals(1.5f, sdk.audioSyncWordInfosList[0].endPoint)
        assertEquals("ch1.xhtml", sdk.audioVOS[0]!!.chapSrc)
        // Expected paths drop the leading "../" and use File.separator; the list gains an entry on
        // each change of source, so b appears twice.
        val (a, b, c) = listOf("a", "b", "c").map { "audio" + File.separator + it + ".mp3" }
        assertEquals(listOf(a, b, c, b), sdk.allaudioSrcList)
        // each clip once in its source's list; the returning source replaced its earlier list
        assertEquals(listOf("w1", "w2"), sdk.audioSyncSrcMap[a]!!.map { it.wordId })
        assertEquals(listOf("w5"), sdk.audioSyncSrcMap[b]!!.map { it.wordId })
        assertEquals(listOf("w4"), sdk.audioSyncSrcMap[c]!!.map { it.wordId })
    }
}
