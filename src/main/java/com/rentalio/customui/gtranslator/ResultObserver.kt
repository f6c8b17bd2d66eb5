/*
 * Shows translation outcomes in the dialog: an error goes onto the source field, a non-empty
 * result fills the target field, and either one enables the target spinner again.
 */
package com.rentalio.customui.gtranslator

import android.util.Log
import android.widget.EditText
import android.widget.Spinner

import androidx.lifecycle.Observer

internal class ResultObserver(private val spinner: Spinner, val text : EditText, val resultText : EditText) :
    Observer<TranslateViewModel.ResultOrError?> {
    /**
     * An empty result changes nothing, so the progress text and the disabled spinner stay as they
     * were.
     */
    override fun onChanged(resultOrError: TranslateViewModel.ResultOrError?) {
        if(resultOrError!!.error != null) {
            spinner.isEnabled = true
            text.error = resultOrError.error!!.localizedMessage
        } else {
            Log.e("targetEditText2",resultOrError.result)
            if(resultOrError.result!="") {
                spinner.isEnabled = true
                resultText.setText(resultOrError.result)
            }
        }
    }
}
