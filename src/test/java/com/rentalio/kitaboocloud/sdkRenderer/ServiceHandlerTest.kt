package com.rentalio.kitaboocloud.sdkRenderer

import android.app.Application
import android.os.Looper
import com.android.volley.VolleyError
import com.rentalio.commons.KitabooSDK
import com.rentalio.service.Interface.IServiceResponse
import com.rentalio.service.Interface.IServiceResponseListener
import com.rentalio.service.exception.ServiceException
import com.rentalio.service.response.BookDownloadServiceResponse
import com.rentalio.stubserver.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ServiceHandlerTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var server: ContentServer
    private lateinit var handler: ServiceHandler

    /** Collects what reaches either pair of the listener. */
    private class Result : IServiceResponseListener {
        var done: IServiceResponse? = null
        var error: ServiceException? = null
        var success: Any? = null
        override fun requestCompleted(response: IServiceResponse) { done = response }
        override fun requestErrorOccured(exception: ServiceException) { error = exception }
        override fun onServiceResponseSuccess(response: Any?, tag: String?) { success = response }
        override fun onServiceResponseFailure(error: VolleyError?, tag: String?) { success = error }
        fun arrived() = done != null || error != null || success != null
    }

    @Before
    fun startServer() {
        server = ContentServer(0).start()
        KitabooSDK.setServiceUrl(server.baseUrl)
        KitabooSDK.setContentServiceUrl(server.baseUrl + "authcontent/")
        KitabooSDK.setDownloadUrlForOnline(server.baseUrl + "downloadurl/")
        handler = ServiceHandler(app, "client")
    }

    @After
    fun stopServer() = server.stop()

    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("no answer in 5 s", done())
    }

    private fun call(request: (Result) -> Unit) = Result().also { request(it); await(it::arrived) }

    @Test
    fun downloadUrlGivesBookUrlOrInvalidFields() {
        val ok = call { handler.fetchBookDownloadUrl(1001, "demo-token", it) }
        assertEquals(server.baseUrl + "content/1001?v=1", (ok.done as BookDownloadServiceResponse).bookURL)
        assertEquals(mapOf("usertoken" to 103), call { handler.fetchBookDownloadUrl(1001, "wrong", it) }.error!!.invalidFields)
        assertEquals(mapOf("bookId" to 4005), call { handler.fetchBookDownloadUrl(9999, "demo-token", it) }.error!!.invalidFields)
    }

    @Test
    fun authContentServerAuthorisesOnlyGoodToken() {
        assertTrue(call { handler.authContentServer(1001, "demo-token", it) }.done != null)
        assertEquals(mapOf("usertoken" to 103), call { handler.authContentServer(1001, "wrong", it) }.error!!.invalidFields)
    }

    @Test
    fun unreachableServerGivesMessageWithoutFields() {
        server.stop()
        val error = call { handler.authContentServer(1001, "demo-token", it) }.error!!
        assertTrue(error.invalidFields.isEmpty())
        assertTrue(error.message!!.isNotEmpty())
    }

    @Test
    fun trackingAndLastPageReachServer() {
        handler.sendBackgroundServiceOnBookClose(1001, 42, "3", "{\"trackings\":[]}")
        val last = call { handler.saveLastPageAccessed("demo-token", "5", 1001, it) }
        assertTrue((last.success as String).contains("\"userId\":\"42\""))
        await { server.stored().size == 2 }
        val tracking = server.stored().first { it[0].startsWith("/tracking") }
        assertEquals(listOf("/tracking/42/1001?version=3", "{\"trackings\":[]}"), listOf(tracking[0], tracking[2]))
        assertEquals("5", server.lastPage("42", "1001"))
    }
}
