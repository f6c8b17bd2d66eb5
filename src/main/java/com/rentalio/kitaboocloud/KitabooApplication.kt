/*
 * This runs once per process, before any activity. The SDK gets the client id and the theme file,
 * then the host details, then the three service URLs, all built from one base.
 */
package com.rentalio.kitaboocloud

import android.app.Application
import androidx.work.Configuration
import com.rentalio.commons.KitabooHostUrl
import com.rentalio.commons.KitabooSDK
import com.rentalio.commons.KitabooSDKModel

/**
 * The app's start: sets up the SDK (client id, theme, service URLs) and WorkManager. The service
 * URLs point at the host that the system property "content.server" names, else at the SDK's
 * production host (both this machine's content server).
 */
class KitabooApplication : Application(), Configuration.Provider {
    override fun onCreate() {
        super.onCreate()
        val clientId = getString(R.string.clientid)
        KitabooSDK.initializeSDK(this, clientId)
        KitabooSDK.setTheme("theme.json")
        KitabooSDKModel.getInstance().setHostDetails(KitabooHostUrl.SDK_PROD_URL, clientId)
        val server = System.getProperty("content.server", KitabooSDKModel.getInstance().baseHostURL)
        KitabooSDK.setServiceUrl(server)
        // Plain concatenation, so the base must end with a slash; e.g. a base ending in srv/ gives
        // srv/authcontent/.
        KitabooSDK.setContentServiceUrl(server + "authcontent/")
        KitabooSDK.setDownloadUrlForOnline(server + "downloadurl/")
    }

    /**
     * WorkManager takes its default configuration from here, on demand.
     */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()
}
