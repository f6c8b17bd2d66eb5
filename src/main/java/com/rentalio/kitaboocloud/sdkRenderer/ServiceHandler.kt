/*
 * Every call goes through send, which queues a Volley StringRequest on this handler's single queue
 * with a clientid header, a usertoken header when a token is given, and an optional body. The
 * public methods differ in URL and in how they report: two use
 * requestCompleted/requestErrorOccured, with toServiceException building the error; the last-page
 * call passes the raw string or VolleyError with a tag; tracking only logs. ServiceConstant roots
 * are read as each URL is built, so they must be set before the first call.
 */
package com.rentalio.kitaboocloud.sdkRenderer

import android.content.Context
import android.net.Uri
import android.util.Log
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.DiskBasedCache
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.StringRequest
import com.rentalio.service.Interface.IServiceResponse
import com.rentalio.service.Interface.IServiceResponseListener
import com.rentalio.service.exception.ServiceException
import com.rentalio.service.response.BookDownloadServiceResponse
import com.rentalio.service.serviceconstant.ServiceConstant
import org.json.JSONException
import org.json.JSONObject
import java.nio.charset.Charset

/** The app's calls to the content server (roots in ServiceConstant); answers arrive on the main thread. */
class ServiceHandler(ctx: Context, private val clientId: String) {
    /**
     * The queue is started once here; every request opts out of caching, so answers never come
     * from the disk cache and each call reaches the server.
     */
    private val queue = RequestQueue(DiskBasedCache(ctx.cacheDir), BasicNetwork(HurlStack())).apply { start() }

    fun fetchBookDownloadUrl(bookId: Long, token: String, listener: IServiceResponseListener) {
        // The book id is appended with no separator, so the root must end where the id belongs.
        send(Request.Method.GET, ServiceConstant.SERVICE_GET_MEDIA_URL_ROOT + bookId, token, null, {
            try {
                // optString gives an empty bookURL when the field is missing, so such an answer
                // still completes; only a body that isn't a JSON object takes the error path.
                listener.requestCompleted(BookDownloadServiceResponse(JSONObject(it).optString("bookURL")))
            } catch (e: JSONException) {
                listener.requestErrorOccured(ServiceException(e.message, HashMap()))
            }
        }, { listener.requestErrorOccured(toServiceException(it)) })
    }

    fun authContentServer(bookId: Long, token: String, listener: IServiceResponseListener) {
        // The answer body is ignored; success carries an empty IServiceResponse, so a listener
        // learns only that the server accepted the call.
        send(Request.Method.GET, ServiceConstant.SERVICE_AUTH_CONTENT_ROOT + bookId, token, null,
            { listener.requestCompleted(object : IServiceResponse {}) },
            { listener.requestErrorOccured(toServiceException(it)) })
    }

    /** Loads a text file of the book, such as toc.json. */
    fun fetchFile(url: String, onLoaded: (String) -> Unit, onError: (Exception) -> Unit) {
        send(Request.Method.GET, url, null, null, onLoaded, onError)
    }

    fun sendBackgroundServiceOnBookClose(bookId: Long, userId: Long, bookVersion: String, trackingJson: String?) {
        // The version is URL-encoded for the query string; a null trackingJson posts no body, and
        // no user token is sent.
        send(Request.Method.POST, ServiceConstant.SERVICE_SERVER_ROOT + "tracking/" + userId + "/" + bookId +
                "?version=" + Uri.encode(bookVersion), null, trackingJson,
            { Log.d(TAG, "tracking saved: $it") }, { Log.e(TAG, "tracking not saved", it) })
    }

    fun saveLastPageAccessed(token: String, folio: String, bookId: Long, l: IServiceResponseListener) {
        send(Request.Method.POST, ServiceConstant.SERVICE_SERVER_ROOT + "lastpage/" + bookId, token, folio,
            { l.onServiceResponseSuccess(it, LAST_PAGE_TAG) }, { l.onServiceResponseFailure(it, LAST_PAGE_TAG) })
    }

    private fun send(method: Int, url: String, token: String?, body: String?, onLoaded: (String) -> Unit, onError: (VolleyError) -> Unit) {
        queue.add(object : StringRequest(method, url, Response.Listener { onLoaded(it) }, Response.ErrorListener { onError(it) }) {
            override fun getHeaders(): MutableMap<String, String> =
                hashMapOf("clientid" to clientId).apply { if (token != null) put("usertoken", token) }

            override fun getBodyContentType() = "application/json; charset=utf-8"

            override fun getBody(): ByteArray? = body?.toByteArray(Charsets.UTF_8)

            // Decodes with the charset from Content-Type, or UTF-8 when none is given, and returns
            // no cache entry.
            override fun parseNetworkResponse(response: NetworkResponse): Response<String> = Response.success(
                String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8"))), null)
        }.setShouldCache(false))
    }

    /** An error answer's {"invalidFields":{field:code}} gives the fields; a call with no answer gives none. */
    private fun toServiceException(error: VolleyError): ServiceException {
        val fields = HashMap<String, Int>()
        // networkResponse is null when no HTTP answer came, such as on a timeout, so the fields
        // stay empty.
        val data = error.networkResponse?.data
        if (data != null) {
            try {
                val invalid = JSONObject(String(data, Charsets.UTF_8)).getJSONObject("invalidFields")
                // Example: {"invalidFields":{"isbn":3}} gives fields {isbn=3}; a non-integer code
                // throws midway and keeps the keys already copied.
                invalid.keys().forEach { fields[it] = invalid.getInt(it) }
            } catch (e: JSONException) {
                Log.e(TAG, "error answer without invalidFields", e)
            }
        }
        // Uses toString when the error carries no message.
        return ServiceException(error.message ?: error.toString(), fields)
    }

    companion object {
        private const val TAG = "ServiceHandler"
        private const val LAST_PAGE_TAG = "saveLastPageAccessed"
    }
}
