package com.rentalio.kitaboocloud.kitaboosdkrenderer.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** The app's action bar view. */
class CustomKitabooActionbar(context: Context, attrs: AttributeSet? = null) : View(context, attrs)
