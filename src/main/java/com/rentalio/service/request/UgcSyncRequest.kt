/*
 * The work happens in getJSONUGCSyncStatus, which builds the body, posts it on a queue created for
 * that one call and stops the queue in both the answer and the error listener. On success the same
 * data array that was sent goes to markUGCSynced with the server's syncDateTime, so only rows of
 * that page change. On an error, or an answer without syncDateTime, the database is left as it
 * was.
 */
package com.rentalio.service.request

import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.DiskBasedCache
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.StringRequest
import com.rentalio.epubreader.database.DatabaseManager
import com.rentalio.service.serviceconstant.ServiceConstant
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Sends one page of the user's unsynced UGC data (bookmarks) of a book to the server; once the server has
 * taken it, the page's rows are marked synced and the server's sync time is kept as the last sync.
 */
class UgcSyncRequest(
    private val activity: FragmentActivity, bookId: Long, private val bookVersion: String, userId: Long,
    private val userToken: String, flag: Boolean, lastSync: String, data: JSONArray
) {
    fun getJSONUGCSyncStatus(bookId: Long, userId: Long, flag: Boolean, lastSync: String, data: JSONArray) {
        // Example body: {"bookVersion":v,"lastSyncDateTime":lastSync,"ugcList":[...]}; bookVersion
        // comes from the constructor, the rest from this call.
        val body = JSONObject().put("bookVersion", bookVersion).put("lastSyncDateTime", lastSync).put("ugcList", data)
        // A fresh queue per call lets each listener stop exactly this call's queue.
        val queue = RequestQueue(DiskBasedCache(activity.cacheDir), BasicNetwork(HurlStack())).apply { start() }
        queue.add(object : StringRequest(Request.Method.POST, ServiceConstant.SERVICE_SERVER_ROOT + "ugc/" + userId + "/" + bookId,
            Response.Listener {
                queue.stop()
                try {
                    DatabaseManager.getInstance(activity).markUGCSynced(userId, bookId, data, JSONObject(it).getString("syncDateTime"))
                } catch (e: JSONException) {
                    Log.e(TAG, "UGC sync answer without syncDateTime: $it", e)
                }
            },
            Response.ErrorListener {
                queue.stop()
                Log.e(TAG, "UGC not synced", it)
            }) {
            // Only the user token is sent; unlike ServiceHandler there is no clientid header.
            override fun getHeaders(): MutableMap<String, String> = hashMapOf("usertoken" to userToken)

            override fun getBodyContentType() = "application/json; charset=utf-8"

            override fun getBody(): ByteArray = body.toString().toByteArray(Charsets.UTF_8)
        }.setShouldCache(false))
    }

    companion object {
        private const val TAG = "UgcSyncRequest"
    }
}
