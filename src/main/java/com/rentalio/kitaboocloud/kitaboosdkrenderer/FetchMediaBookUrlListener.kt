/*
 * Receives the result of a book-URL request for an AudioBookActivity and prepares audio playback.
 * On success it strips the query from the returned URL and derives the HLS playlist, time-index
 * and TOC URLs. It stores the base as the content server URL in the activity and in
 * HDKitabooAudioBookController, then calls fetchTocAndTimeIndex, either at once or after
 * authContentServer succeeds. A failure of either request clears the progress bar and shows a
 * toast or a session-expired alert. The isAudio flag is only passed through.
 */
package com.rentalio.kitaboocloud.kitaboosdkrenderer

import android.text.TextUtils
import android.view.Gravity
import android.widget.Toast

import com.rentalio.bookreader.views.audiobook.controllers.HDKitabooAudioBookController
import com.rentalio.kitaboo.constants.Constants
import com.rentalio.kitaboo.constants.dialog.DialogUtils
import com.rentalio.kitaboo.constants.utils.Utils
import com.rentalio.kitaboocloud.R
import com.rentalio.kitaboocloud.controller.UserController
import com.rentalio.service.Interface.IServiceResponse
import com.rentalio.service.Interface.IServiceResponseListener
import com.rentalio.service.exception.ServiceException
import com.rentalio.service.response.BookDownloadServiceResponse

internal class FetchMediaBookUrlListener(private var activity: AudioBookActivity, private var isAudio: Boolean): IServiceResponseListener {

    /**
     * Hides the progress bar and reports onApiError first, so the screen is reset even when the
     * message handling below throws.
     */
    override fun requestErrorOccured(response: ServiceException) {

        try {
            activity.updateProgressBar(false)
            activity.onApiError()
            if (response.getInvalidFields() != null && !response.getInvalidFields().isEmpty()) {
                val map = response.getInvalidFields()
                // Only the first entry of the invalid-fields map is used. With several entries,
                // the map's iteration order picks the code.
                val entry = map.entries.iterator().next()
                val userVO = UserController.getInstance(activity.applicationContext).userSettings
                // Code 103 shows the session-expired alert only when auto log-off is on. Otherwise
                // 103 and 911 stay silent, and every other code shows a long toast. A null value
                // throws into the catch.
                if (userVO.isAutoLogOffEnabled && entry.value == 103) {
                    activity.showSessionExpiredAlert()
                } else if (entry.value != 103 && entry.value != 911) {
                    DialogUtils.displayToast(activity.applicationContext, Utils.getMessageForError(activity.applicationContext, entry.value), Toast.LENGTH_LONG, Gravity.CENTER)
                }
            } else {
                // With no invalid fields, the exception's own message is shown briefly instead.
                DialogUtils.displayToast(activity.applicationContext, response.message, Toast.LENGTH_SHORT, Gravity.CENTER)
            }
        } catch (e: Exception) {
            if (Constants.IS_DEBUG_ENABLED) {
                e.printStackTrace()
            }
        }
    }

    override fun requestCompleted(response: IServiceResponse) {
       // The cast is outside any try, so a response of another type throws ClassCastException out
       // of this callback.
       val objserviceresponse = response as BookDownloadServiceResponse
        // A null or empty URL stops here with a toast, leaving mAudioUrl and contentServerUrl
        // untouched.
        if (TextUtils.isEmpty(objserviceresponse.bookURL)) {
            Toast.makeText(activity.applicationContext, "Error loading book", Toast.LENGTH_SHORT).show()
            activity.updateProgressBar(false)
        } else {

            // Drops any query string: a/b/42?x=1 becomes a/b/42, and a URL without '?' is kept
            // whole. The trimmed value is also written back into the response.
            val temp = objserviceresponse.bookURL.split("?")
            objserviceresponse.bookURL = temp[0]

            activity.mAudioUrl = objserviceresponse.bookURL + "/index.m3u8"
            val timeIndexFileUrl = objserviceresponse.bookURL + "/time-index.json"
            val tocFileUrl = objserviceresponse.bookURL + "/toc.json"

            activity.contentServerUrl = objserviceresponse.bookURL
            HDKitabooAudioBookController.setContentServerUrl(activity.contentServerUrl)

            // When the isPerfomanceEnabled flag is false, the content server is first authorised
            // with the book id and the user's token; for example, a/b/42 gives 42. A non-numeric
            // last segment throws NumberFormatException, which nothing here catches.
            if (activity.resources.getBoolean(R.bool.isPerfomanceEnabled)) {
                activity.fetchTocAndTimeIndex(isAudio,tocFileUrl, timeIndexFileUrl, true)

            } else {
                // The book id is the last path segment of the content server URL
                val bookId = activity.contentServerUrl!!.substring(activity.contentServerUrl!!.lastIndexOf("/") + 1).toLong()
                val serviceHandler = activity.mServicehandler
                val userVO = UserController.getInstance(activity.applicationContext).userVO
                // The TOC and time index are fetched only after authorisation succeeds.
                serviceHandler.authContentServer(bookId, userVO.token, object : IServiceResponseListener {
                    override fun requestCompleted(response: IServiceResponse) {
                        activity.fetchTocAndTimeIndex(isAudio, tocFileUrl, timeIndexFileUrl, true)
                    }

                    override fun requestErrorOccured(serviceException: ServiceException) {
                        activity.onApiError()
                        activity.updateProgressBar(false)

                        try {
                            // Same handling as the outer requestErrorOccured, but the map value is
                            // converted with toInt() before comparing. A null settings object
                            // throws at !! and lands in the catch.
                            if (serviceException.invalidFields != null && !serviceException.invalidFields.isEmpty()) {
                                val item = serviceException.invalidFields.entries.iterator().next()
                                val user = UserController.getInstance(activity.applicationContext).userSettings!!
                                if (user.isAutoLogOffEnabled && item.value.toInt() == 103) {
                                    activity.showSessionExpiredAlert()
                                } else if (item.value.toInt() != 103 && item.value.toInt() != 911) {
                                    DialogUtils.displayToast(activity.applicationContext, Utils.getMessageForError(activity.applicationContext, item.value.toInt()), Toast.LENGTH_LONG, Gravity.CENTER)
                                }
                            } else {
                                DialogUtils.displayToast(activity.applicationContext, serviceException.message, Toast.LENGTH_SHORT, Gravity.CENTER)
                            }
                        } catch (ex: Exception) {
                            if (Constants.IS_DEBUG_ENABLED) {
                                ex.printStackTrace()
                            }
                        }
                    }

                })
            }


        }
    }
}
