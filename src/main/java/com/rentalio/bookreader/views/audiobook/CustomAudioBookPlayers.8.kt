package com.rentalio.bookreader.views.audiobook

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.NumberPicker
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rentalio.bookreader.views.audiobook.adapter.SleepTimerAdapter
import com.rentalio.bookreader.views.audiobook.controllers.HDKitabooAudioBookController
import com.rentalio.bookreader.views.audiobook.controllers.HDNarrationSpeedController
import com.rentalio.bookreader.views.audiobook.model.AudioSleepTimerModel
import com.rentalio.bookreader.views.audiobook.theme.AudioVideoBookThemeVo
import com.rentalio.commons.sdkDatamodel.SDKManager
import com.rentalio.commons.utils.Utils
import com.rentalio.epubreader.R
import com.rentalio.exoplayer3.Player
import com.rentalio.exoplayer3.SimpleExoPlayer
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import app.common.device.util.DeviceUtils

class CustomAudioBookPlayers(context: Context) : RelativeLayout(context), View.OnClickListener,
    Player.EventListener {


	lateinit var mContext: Context
	private lateinit var sleepTimeModel: AudioSleepTimerModel

	lateinit var audioVideoBookTheme: AudioVideoBookThemeVo

	private var simpleExoPlayer: SimpleExoPlayer? = null


	private var selectedMode = 0
	private var defaultTimerSelectedPosition = 0
	private var speedPosition = 2

	/**
	 * Builds the sleep timer dialog with a mobile or tablet layout and themes it from
	 * audioVideoBookTheme. Results go through sleepTimerSetListener.
	 */
	private fun openSleepTimer(sleepTimerSetListener: HDKitabooAudioBookController.OnSleepTimerSetListener) {
		var timerDialog: Dialog
		val timer_bookmark_popup: View
		timerDialog = Dialog(mContext, R.style.Theme_Dialog)
		timerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

		if (DeviceUtils.isMobile(mContext)) {
			timer_bookmark_popup = View.inflate(mContext, R.layout.audio_timer_pop_up_layout_mobile, null)
		} else {
			// tablets use their own dialog theme
			timerDialog = Dialog(mContext, R.style.Theme_timer_Dialog_tab)
			timer_bookmark_popup = View.inflate(mContext, R.layout.audio_timer_pop_up_layout_tab, null)
		}
		// A transparent background inset by 20 pixels lets the popup layout draw its own shape
		// with a margin around it.
		timerDialog.window?.setBackgroundDrawable(InsetDrawable(ColorDrawable(Color.TRANSPARENT), 20))
		timerDialog.setContentView(timer_bookmark_popup)

		timerDialog.setCanceledOnTouchOutside(true)

		var tvTimer = timer_bookmark_popup.findViewById<TextView>(R.id.tvTimer)
		setTextDirection(tvTimer)
		tvTimer.setTextColor(
			Color.parseColor(
				audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.titleTextColor
			)
		)


		var clCustomTimer = timer_bookmark_popup.findViewById<ConstraintLayout>(R.id.clCustomTimer)
		// The "ar" and "hb" languages lay the custom timer out right to left. Every other language
		// uses left to right.
		if (SDKManager.getInstance().selectedLanguage.equals("ar", ignoreCase = true)) {
			clCustomTimer.layoutDirection = View.LAYOUT_DIRECTION_RTL
		} else if (SDKManager.getInstance().getSelectedLanguage()
				.equals("hb", ignoreCase = true)
		) {
			clCustomTimer.layoutDirection = View.LAYOUT_DIRECTION_RTL
		} else {
			clCustomTimer.layoutDirection = View.LAYOUT_DIRECTION_LTR
		}

		var nbpHours = timer_bookmark_popup.findViewById<NumberPicker>(R.id.npHours)
		var npMinutes = timer_bookmark_popup.findViewById<NumberPicker>(R.id.npMinutes)
		// Hours run from 0 to 24 and minutes from 0 to 60, both inclusive.
		nbpHours.maxValue = 24
		nbpHours.minValue = 0
		npMinutes.maxValue = 60
		npMinutes.minValue = 0

		val timerListView = timer_bookmark_popup.findViewById<RecyclerView>(R.id.rvTimer)
		if (SDKManager.getInstance().selectedLanguage.equals("ar", ignoreCase = true)) {
			timerListView.layoutDirection= View.LAYOUT_DIRECTION_RTL
		} else if (SDKManager.getInstance().getSelectedLanguage()
				.equals("hb", ignoreCase = true)
		) {
			timerListView.layoutDirection= View.LAYOUT_DIRECTION_RTL
		} else {
			timerListView.layoutDirection= View.LAYOUT_DIRECTION_LTR
		}
		val cancelTimerButton = timer_bookmark_popup.findViewById<Button>(R.id.cancelTimerButton)
		cancelTimerButton.contentDescription = mContext.resources.getString(R.string.cancel_talk_back)

		cancelTimerButton.setTextColor(
			Color.parseColor(
				audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.cancel.textColor
			)
		)
		cancelTimerButton.setBackgroundResource(R.drawable.roundedwhitebuttons)
		// The cast holds only while roundedwhitebuttons inflates to a shape drawable. Any other
		// drawable type throws ClassCastException.
		val bgShape: GradientDrawable = cancelTimerButton.background as GradientDrawable
		bgShape.setStroke(
			3, Color.parseColor(
				audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.cancel.borderColor
			)
		)
		val applyTimerButton = timer_bookmark_popup.findViewById<Button>(R.id.applyTimerButton)
		applyTimerButton.contentDescription = mContext.resources.getString(R.string.apply_talk_back)
		applyTimerButton.setTextColor(
			Color.parseColor(
				audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.textColor
			)
		)
		applyTimerButton.setBackgroundColor(
			Color.parseColor(
				audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.background
			)
		)
		applyTimerButton.setBackgroundResource(R.drawable.blue_rounded_square)
		// As with the cancel button, blue_rounded_square must be a shape so its fill can take the
		// theme color.
		val bgShape1: GradientDrawable = applyTimerButton.background as GradientDrawable
		bgShape1.setColor(
			Color.parseColor(
				audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.background
			)
		)
		timerListView.layoutManager = LinearLayoutManager(mContext)
		val options = HDNarrationSpeedController.getSleepTimerModeList(mContext)

		val timerAdapter = SleepTimerAdapter(
			this,
			options,
			defaultTimerSelectedPosition,
			audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup
		)
		timerListView.adapter = timerAdapter
		// Restores the last saved mode index from preferences, defaulting to the first mode.
		timerAdapter.selected = (Utils.getSharedPreferenceIntValue(
			mContext,
			"position",
			"position",
			0
		))
		timerAdapter.setListener(object : SleepTimerAdapter.OnTimerModeClickListener {
			override fun onTimerSelected(
				position: Int,
				audioSleepTimerModel: AudioSleepTimerModel
			) {
				sleepTimeModel = audioSleepTimerModel
				timerAdapter.timePosition = position
				selectedMode = position
				timerAdapter.notifyDataSetChanged()
				// the last mode in the list opens the custom timer picker
				if (audioSleepTimerModel.mode == HDNarrationSpeedController.getSleepTimerModeList(
						mContext
					)[HDNarrationSpeedController.getSleepTimerModeList(
						mContext
					).size - 1].mode
				) {
					// The custom picker takes the place of this dialog, so this one is dismissed
					// straight after.
					openCustomTimerPopUp(sleepTimerSetListener)
					timerDialog.dismiss()
				}
			}

		})

		cancelTimerButton.setOnClickListener(object : OnClickListener {
			override fun onClick(v: View?) {

				if (Utils.getSharedPreferenceIntValue(
						mContext,
						"position",
						"position",
						0
					) == 0
				) {
					Utils.insertSharedPrefernceIntValues(
						mContext,
						"position",
						"position",
						0
					)
				}
				HDNarrationSpeedController.cancelSpeed()
				timerDialog.dismiss()
			}

		})
		val count = Ref.BooleanRef()
		count.element = false
		// Sets the flag when a touch on the apply button is cancelled. Returning false lets click
		// handling run as usual.
		applyTimerButton.setOnTouchListener(object : View.OnTouchListener {
			override fun onTouch(v: View?, event: MotionEvent?): Boolean {
				@Suppress("DEPRECATION")
				when (event!!.action) {
					MotionEvent.ACTION_CANCEL -> {count.element = true}
				}
				return  false
			}

		})

		applyTimerButton.setOnClickListener(object : OnClickListener {
			override fun onClick(v: View?) {

				// Requires the player to be set, since !! throws otherwise.
				val duration: Long = simpleExoPlayer!!.duration

				// Formats milliseconds as hh:mm:ss by subtracting the whole hours and minutes
				// already counted. 3,725,000 ms gives 1 h, 62 − 60 = 2 min and 3,725 − 3,720 = 5
				// s, so "01:02:05".
				var format = String.format(
					"%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(duration),
					TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(
						TimeUnit.MILLISECONDS.toHours(duration)
					),
					TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(
						TimeUnit.MILLISECONDS.toMinutes(
							duration
						)
					)
				)

				val playerPobsition: Long = simpleExoPlayer!!.currentPosition
				var formatPlayerPosition = String.format(
					"%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(playerPobsition),
					TimeUnit.MILLISECONDS.toMinutes(playerPobsition) - TimeUnit.HOURS.toMinutes(
						TimeUnit.MILLISECONDS.toHours(playerPobsition)
					),
					TimeUnit.MILLISECONDS.toSeconds(playerPobsition) - TimeUnit.MINUTES.toSeconds(
						TimeUnit.MILLISECONDS.toMinutes(
							playerPobsition
						)
					)
				)
				// The timer is applied only when the position, cut to whole seconds, differs from
				// the duration, that is, when playback has not reached the end.
				if (format != formatPlayerPosition) {

						// The chosen mode index is saved and then read back, so it must be a valid
						// index into the mode list or the lookup below throws.
						Utils.insertSharedPrefernceIntValues(mContext,
							"position",
							"position",
							selectedMode
						)


					sleepTimeModel = HDNarrationSpeedController.getSleepTimerModeList(
						mContext
					)[Utils.getSharedPreferenceIntValue(
						mContext,
						"position",
						"position",
						0
					)]
					sleepTimerSetListener.isTimeSet(true);
					setSleepTimer(sleepTimeModel, sleepTimerSetListener)
					speedPosition = timerAdapter.timePosition;
					timerDialog.dismiss()
				} else {
					// At the end of the track, an error is reported only if an earlier touch on
					// the apply button was cancelled. The dialog closes either way.
					if (count.element)
							sleepTimerSetListener.onSleepTimeSetError()
					timerDialog.dismiss()
				}
			}

		})

		timerDialog.setCanceledOnTouchOutside(true)
		val window: Window? = timerDialog.window
		val lp = window!!.attributes
		lp.gravity = Gravity.BOTTOM
		// The layout direction is set on the decor view before show, so the whole dialog opens in
		// that direction.
		if (SDKManager.getInstance().selectedLanguage.equals("ar", ignoreCase = true)) {
			timerDialog.window?.decorView?.layoutDirection= View.LAYOUT_DIRECTION_RTL
			timerDialog.show()
		} else if (SDKManager.getInstance().getSelectedLanguage()
				.equals("hb", ignoreCase = true)
		) {
			timerDialog.window?.decorView?.layoutDirection= View.LAYOUT_DIRECTION_RTL
			timerDialog.show()
		} else {
			timerDialog.window?.decorView?.layoutDirection= View.LAYOUT_DIRECTION_LTR
			timerDialog.show()
		}
	}

}
