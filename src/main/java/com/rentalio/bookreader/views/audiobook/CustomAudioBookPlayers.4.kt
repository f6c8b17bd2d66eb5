package com.rentalio.bookreader.views.audiobook

import core.utils.device.info.DeviceInfo

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rentalio.bookreader.views.audiobook.adapter.NarrationSpeedAdapter
import com.rentalio.bookreader.views.audiobook.controllers.HDNarrationSpeedController
import com.rentalio.bookreader.views.audiobook.theme.AudioVideoBookThemeVo
import com.rentalio.commons.sdkDatamodel.SDKManager
import com.rentalio.epubreader.R
import com.rentalio.exoplayer3.Player

public class CustomAudioBookPlayers : RelativeLayout, View.OnClickListener,
    Player.EventListener {

    lateinit var mContext:Context
    lateinit var audioVideoBookTheme: AudioVideoBookThemeVo

    /**
     * Index into the narration speed list that marks the selected row. It starts at 2 and changes
     * only when Apply is pressed.
     */
    private var speedPosition: Int = 2

    private fun navigateToSpeedUpPopUp() {

        val speedDialog = Dialog(mContext, R.style.Theme_Dialog)
        speedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val speedSelectorDialog = if (DeviceInfo.isPhone(mContext)) {
            View.inflate(mContext, R.layout.audio_speed_pop_up_layout, null)
        } else {
            View.inflate(mContext, R.layout.audio_speed_pop_up_layout, null)
        }

        val isd = ColorDrawable(Color.TRANSPARENT)
        // The 20-pixel transparent inset leaves a margin between the dialog content and the screen
        // edges.
        val inset = InsetDrawable(isd, 20)
        speedDialog.window?.setBackgroundDrawable(inset)
        speedDialog.setContentView(speedSelectorDialog)
        speedDialog.setCanceledOnTouchOutside(true)

        val speedTitleLabel: TextView = speedSelectorDialog.findViewById<TextView>(R.id.speedTitleTextView)
        speedTitleLabel.let {
            setTextDirection(it)
            val popupCustomProperties = audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup
            // Color.parseColor throws IllegalArgumentException if the theme colour string is
            // malformed, and the same holds for every theme colour below.
            it.setTextColor(Color.parseColor(popupCustomProperties.titleTextColor))
        }
        val rvSelectSpeed =
            speedSelectorDialog.findViewById<RecyclerView>(R.id.speedRecyclerView)

        // Arabic ("ar") and "hb" both lay out the list right to left, matched case-insensitively.
        // Every other language is left to right.
        if (SDKManager.getInstance().selectedLanguage.equals("ar", true)) {
            rvSelectSpeed.layoutDirection = LAYOUT_DIRECTION_RTL

        } else if (SDKManager.getInstance().selectedLanguage.equals("hb", true)) {
            rvSelectSpeed.layoutDirection = LAYOUT_DIRECTION_RTL

        } else
            rvSelectSpeed.layoutDirection  =  LAYOUT_DIRECTION_LTR



        val btnCancelSpeed =
            speedSelectorDialog.findViewById<Button>(R.id.cancelSpeedButton)
        btnCancelSpeed.contentDescription =  mContext.resources.getString(R.string.cancel_talk_back)


        val popupCustomProperties = audioVideoBookTheme.audioVideoBookPlayer.allPopups
        val cancel = popupCustomProperties.popup.actionButton.cancel
        btnCancelSpeed.setTextColor(Color.parseColor(cancel.textColor))
        btnCancelSpeed.setBackgroundResource(R.drawable.roundedwhitebuttons)
        // The cast holds only while the button's background resource is a shape drawable; any
        // other drawable type throws ClassCastException here.
        val cancelSpeedDrawable = btnCancelSpeed.background as GradientDrawable
        cancelSpeedDrawable.setStroke(3, Color.parseColor(cancel.borderColor))

        val btnApplySpeed = speedSelectorDialog.findViewById<Button>(R.id.applySpeedButton)
        btnApplySpeed.contentDescription =  mContext.resources.getString(R.string.apply_talk_back)

        val main = popupCustomProperties.popup.actionButton.main
        btnApplySpeed.setTextColor(Color.parseColor(main.textColor))
        btnApplySpeed.setBackgroundColor(Color.parseColor(main.background))
        btnApplySpeed.setBackgroundResource(R.drawable.blue_rounded_square)
        // Retrieve the applyShareDrawable background
        val applyShareDrawable = btnApplySpeed.background as GradientDrawable
        // The fill colour is set on the shape drawable so the rounded corners stay in the themed
        // colour.
        applyShareDrawable.setColor(Color.parseColor(main.background))


        val layoutManager = LinearLayoutManager(mContext)
        rvSelectSpeed.layoutManager = layoutManager
        val list = HDNarrationSpeedController.getAudioNarrationSpeedList(mContext)
        val speedPopupCustomProperties = audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup
        val adapter = NarrationSpeedAdapter(this, list, speedPosition, speedPopupCustomProperties)
        rvSelectSpeed.adapter = adapter

        adapter.setOnSpeedClick(object : NarrationSpeedAdapter.SetOnSpeedSelectListener {
            override fun onItemClick(itemPos: Int) {
                // Redraws every row so that only the tapped speed shows as selected. Nothing is
                // applied until Apply.
                adapter.notifyDataSetChanged()
            }
        })

        btnCancelSpeed.setOnClickListener(object : OnClickListener {
            override fun onClick(p0: View?) {
                speedDialog.dismiss()
            }
        })
        btnApplySpeed.setOnClickListener(object : OnClickListener {
            override fun onClick(p0: View?) {
                // Only Apply copies the adapter's choice back, so Cancel or an outside tap keeps
                // the last applied speed, and the next popup opens on it.
                speedPosition = adapter.speedPosition
                HDNarrationSpeedController.applySpeed(speedPosition)
                speedDialog.dismiss()
            }
        })
        speedDialog.setCanceledOnTouchOutside(true)
        val wmlp = speedDialog.getWindow()!!.getAttributes()
        // The dialog is anchored to the bottom of the screen, and this is set before show() so the
        // first layout uses it.
        wmlp.gravity = Gravity.BOTTOM

        if (SDKManager.getInstance().selectedLanguage.equals("ar", true)) {
            val layoutDirection = LAYOUT_DIRECTION_RTL
            // Direction is set on the decor view before show() so that the whole dialog, buttons
            // included, is mirrored for right-to-left languages.
            speedDialog.window?.decorView?.setLayoutDirection(layoutDirection);
            speedDialog.show();

        } else if (SDKManager.getInstance().selectedLanguage.equals("hb", true)) {
            val layoutDirection = LAYOUT_DIRECTION_RTL
            speedDialog.window?.decorView?.setLayoutDirection(layoutDirection);
            speedDialog.show();

        }else {
            val layoutDirection = LAYOUT_DIRECTION_LTR
            speedDialog.window?.decorView?.setLayoutDirection(layoutDirection);
            speedDialog.show();
        }


    }


}
