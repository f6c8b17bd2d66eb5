/*
 * Modal dialog for an expired subscription that inflates its layout, makes web addresses in the
 * message tappable and ignores taps outside itself.
 */
package com.rentalio.kitaboocloud.kitaboosdkrenderer.customviews

import android.app.Dialog
import android.content.Context
import android.text.util.Linkify
import android.widget.Button
import android.widget.TextView
import com.rentalio.kitaboocloud.R

/**
 * Dialog shown when the subscription has expired
 *
 */
class SubscriptionExpiredDialog
/**
 * Constructor
 *
 * @param context
 */
(context: Context) : Dialog(context) {
    private val mCancelButton: Button
    private val mSubScriptionText: TextView

    init {
        setContentView(R.layout.subscription_expired_dialog)
        setCanceledOnTouchOutside(false)
        mCancelButton = findViewById(R.id.ok)
        mSubScriptionText = findViewById(R.id.subscription_message)
        // The message text taken from the layout is scanned once here, so text set on the view
        // afterwards would not gain links.
        Linkify.addLinks(mSubScriptionText, Linkify.WEB_URLS)
        mCancelButton.setOnClickListener {
            dismiss()
        }
    }
}
