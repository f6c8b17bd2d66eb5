/*
 * Runs as a WorkManager background job that reads a JSON tracking payload from the worker's input
 * data and, when the device is online, sends it to the service through ServiceHandler. The first
 * entry of the payload's trackings array decides which call is made: a non-empty pageTracking
 * array sends the whole payload as a book-close sync, and otherwise a lastPageFolio value is saved
 * on its own.
 */
package com.rentalio.kitaboocloud.kitaboosdkrenderer

import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.android.volley.VolleyError
import com.rentalio.kitaboo.constants.utils.Utils
import com.rentalio.kitaboocloud.R
import com.rentalio.kitaboocloud.controller.UserController
import com.rentalio.kitaboocloud.sdkRenderer.ServiceHandler
import com.rentalio.service.Interface.IServiceResponseListener
import org.json.JSONException
import org.json.JSONObject

class SaveUGCWorker(private val context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    /**
     * Reports success once the request is handed off, and JSONException is caught inside, so a
     * malformed payload also ends in success rather than a retry.
     */
    override fun doWork(): Result {
        sendKitabooServiceRequest(context)
        return Result.success()
    }

    private fun sendKitabooServiceRequest(mContext: Context) {

        // When offline, nothing is sent and the job still succeeds, so this payload is not sent
        // again.
        if (Utils.isOnline(mContext)) {
            val selectedBook = UserController.getInstance(mContext).selectedBook
            val handler = ServiceHandler(mContext, mContext.getResources().getString(R.string.clientid))
            val saveTrackingData = inputData.getString("Trackingdata")

            var postTrackingObject: JSONObject

            try {
                postTrackingObject = JSONObject(saveTrackingData)
                Log.e("TAG", "Tracking data : $saveTrackingData")
                // Only the first element of trackings is inspected; for example
                // {"trackings":[{"lastPageFolio":"12","bookID":5}]} has no pageTracking, so folio
                // "12" is saved for book 5.
                postTrackingObject = postTrackingObject.getJSONArray("trackings").get(0) as JSONObject
                if (postTrackingObject.has("pageTracking") && postTrackingObject.getJSONArray("pageTracking").length() > 0) {
                    Log.e("TAG", "FetchBookLastVisitedFolioResponse set-save:  NoOfPage :" + postTrackingObject.optString("lastPageFolio"))
                    // The raw input string is sent, not the extracted object, together with the
                    // selected book's ID and version and the current user's ID.
                    handler.sendBackgroundServiceOnBookClose(selectedBook.bookID, UserController.getInstance(mContext).userVO.userID, selectedBook.updatedBookVersion, saveTrackingData)
                } else if (postTrackingObject.has("lastPageFolio")) {
                    var saveLastpageFolio: Any

                    try {
                        saveLastpageFolio = postTrackingObject.getString("lastPageFolio")
                    } catch (e: Exception) {
                        saveLastpageFolio = JSONObject("{ lastPageFolio :" + postTrackingObject.getString("lastPageFolio") + "}")
                    }

                    handler.saveLastPageAccessed(UserController.getInstance(mContext).userVO.getToken(), com.rentalio.epubreader.Utility.Utils.escapeString(saveLastpageFolio.toString()), postTrackingObject.getLong("bookID"), object : IServiceResponseListener {
                        override fun onServiceResponseSuccess(response: Any?, tag: String?) {
                        }

                        override fun onServiceResponseFailure(error: VolleyError?, tag: String?) {
                        }
                    })

                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
    }

}
