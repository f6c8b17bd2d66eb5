/*
 * Shows a translation dialog that opens just below an anchor view, hosting a CustomGTLayout as the
 * first child of a ViewFlipper, with a source and a target language spinner wired to a
 * TranslateViewModel. The caller must call newInstance, setThemeColor and setHighlightedText
 * before the dialog starts: onCreateView reads the static anchor to place the window, and the
 * first onStart sizes the window to half height through setLayout. setLayout builds the translate
 * layout only once, and the first onStart then posts the highlighted text as the view model's
 * source text. Vertical swipes on most of the dialog, or taps on the arrow icon, switch between
 * expandToFullScreen and restoreHalfScreen, and the shared expanded flag records which one ran
 * last. Text-to-speech is paused on every pause, cancel, dismiss, view teardown and configuration
 * change.
 */
package com.rentalio.customui.gtranslator

import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.rentalio.commons.utils.Utils
import com.rentalio.bookreader.utils.Typefaces
import com.rentalio.customui.playerTheme.ThemeUserSettingVo
import com.rentalio.epubreader.R

import java.util.ArrayList

/**
 * Implements OnlanguageIdentifyListener because it passes itself to CustomGTLayout, which reports
 * the detected source language back through onLanguageIdentify.
 */
class GtranslateDialogFragment : DialogFragment(), CustomGTLayout.OnlanguageIdentifyListener {

    /**
     * Assigned at the end of onCreateView, so onStart and onLanguageIdentify can only run after
     * that point without throwing.
     */
    private lateinit var viewModel: TranslateViewModel
    private var viewFlipper: ViewFlipper? = null
    private lateinit var adapterSource: CustomArrayAdapter
    /**
     * Stays null until setLayout first runs, which is why every pauseTTS call goes through a safe
     * call.
     */
    private var translateLayout: CustomGTLayout? = null
    /**
     * Holds the last position picked in either spinner; both selection listeners write it, and it
     * is passed to the CustomGTLayout constructor and to its lastPosition.
     */
    private var lastPosition: Int = 0
    /**
     * Screen height in pixels, read again from the display metrics by setLayout,
     * expandToFullScreen and restoreHalfScreen before they compute sizes.
     */
    var screenHeight: Int = 0

    fun setListener(listener: gTranslateitemClickListner?) {
    }

    private var themeSettings: ThemeUserSettingVo? = null
    var parent: View? = null
    /**
     * Layout params of contentView's parent, set by setLayout and restoreHalfScreen;
     * expandToFullScreen dereferences it, so one of those must have run first.
     */
    var params: FrameLayout.LayoutParams? = null
    private var viewParams: WindowManager.LayoutParams? = null
    private var typeface: Typeface? = null
    private var swipeText: TextView? = null
    private var swipeUpImageView: ImageView? = null
    private var closeImageView: ImageView? = null
    private var swipeLayout: LinearLayout? = null
    var contentView: View? = null
    /**
     * True after expandToFullScreen and false after setLayout or restoreHalfScreen; it picks the
     * arrow icon and decides whether a downward swipe shrinks the dialog or dismisses it.
     */
    private var expanded = false
    /**
     * Seeds the CustomGTLayout, the source EditText and viewModel.sourceText, so
     * setHighlightedText must be called before the dialog starts.
     */
    private var highlightedText: String = ""


    private fun getLastPosition(): Int {
        return lastPosition
    }

    /**
     * Shows the down arrow while expanded and the up arrow otherwise, and every caller passes the
     * flag as it stands after a resize.
     */
    private fun updateSwipeIcon(isExpanded: Boolean) {
        if (isExpanded) {
            requireView().findViewById<AppCompatImageView>(R.id.iv_swipe_up)
                .setImageResource(R.drawable.ic_down)
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.iv_swipe_up)
                .setImageResource(R.drawable.ic_up)
        }
    }

    /**
     * Requires setThemeColor to have been called with a non-null value because of the !!; the
     * layout goes in at index 0, so openMainScreen and update always return to it.
     */
    private fun setupTranslateLayout() {
        translateLayout =
            CustomGTLayout(requireActivity(), false, themeSettings!!, highlightedText, this, getLastPosition())
        // The translate layout gets the same swipe handling as the dialog chrome, so swipes over
        // the text area also resize the dialog.
        translateLayout!!.setOnTouchListener(object : OnDialogSwipeListener(context) {

            override fun onSwipeTop() {
                expandToFullScreen()
                updateSwipeIcon(expanded)
            }

            override fun onSwipeBottom() {
                restoreHalfScreen(expanded)
                updateSwipeIcon(expanded)
            }


            // Returns the gesture detector's result, so touches it does not consume still reach
            // the view underneath.
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                return gestureDetector.onTouchEvent(event)
            }
        })
        viewFlipper!!.addView(translateLayout, 0)
        setupLanguageSelectors(translateLayout!!);
    }


    interface gTranslateitemClickListner

    fun refreshMyDataNoteFragment() {
    }


    /**
     * Reapplies the fullscreen flag once the dialog's window exists alongside the activity.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (dialog != null)
            dialog!!.window!!.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
    }

    /**
     * Cancelling by back key or an outside touch stops any speech in progress.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        translateLayout?.pauseTTS()

    }

    /**
     * Pauses speech and closes the dialog rather than recomputing sizes for the new configuration;
     * the state-loss variant avoids an exception if state was already saved.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        translateLayout?.pauseTTS()
        dismissAllowingStateLoss()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    /**
     * Throws if mAnchor is null, because it reads the anchor's position to place the window;
     * newInstance is where the anchor gets set.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        contentView = inflater.inflate(R.layout.gt_mainscreen, container, false)
        val parentLayout: LinearLayout? = contentView?.findViewById(R.id.parent_layout_my_data)
        viewFlipper = contentView?.findViewById<View>(R.id.viewFlipper) as ViewFlipper
        swipeText = contentView?.findViewById<View>(R.id.swipe_hint_text) as TextView
        swipeUpImageView = contentView?.findViewById<View>(R.id.iv_swipe_up) as ImageView
        closeImageView = contentView?.findViewById<View>(R.id.iv_close) as ImageView
        swipeLayout = contentView?.findViewById<View>(R.id.swipe_layout) as LinearLayout

        // Uses the configured font path when it is non-empty and a bundled default font file
        // otherwise; the typeface is passed to both spinner adapters.
        val fontFilePath = Utils.getFontFilePath()
        typeface = if (fontFilePath != null && fontFilePath.isNotEmpty()) {
            Typefaces.get(context, fontFilePath)
        } else {
            Typefaces.get(context, "kitabooread.ttf")
        }

        swipeLayout!!.visibility = View.VISIBLE
        swipeText!!.isAllCaps = false

        closeImageView!!.setOnClickListener {
            translateLayout?.pauseTTS()
            onDismiss(requireDialog())
        }

        // When expanded, the flag passed to restoreHalfScreen is true, so a tap shrinks the dialog
        // and never dismisses it.
        swipeUpImageView!!.setOnClickListener {
            if (expanded) {
                restoreHalfScreen(expanded)
                updateSwipeIcon(expanded)

            } else {
                expandToFullScreen()
                updateSwipeIcon(expanded)
            }
        }

        // The same swipe handler goes on the parent layout, the hint text and the swipe bar, so a
        // vertical swipe anywhere in the top area resizes the dialog.
        parentLayout!!.setOnTouchListener(object : OnDialogSwipeListener(context) {

            override fun onSwipeTop() {
                expandToFullScreen()
                updateSwipeIcon(expanded)
            }

            override fun onSwipeBottom() {
                restoreHalfScreen(expanded)
                updateSwipeIcon(expanded)
            }

            override fun onTouch(view: View, event: MotionEvent): Boolean {
                return gestureDetector.onTouchEvent(event)
            }
        })

        swipeText!!.setOnTouchListener(object : OnDialogSwipeListener(context) {

            override fun onSwipeTop() {
                expandToFullScreen()
                updateSwipeIcon(expanded)
            }

            override fun onSwipeBottom() {
                restoreHalfScreen(expanded)
                updateSwipeIcon(expanded)
            }

            override fun onTouch(view: View, event: MotionEvent): Boolean {
                return gestureDetector.onTouchEvent(event)
            }
        })

        swipeLayout!!.setOnTouchListener(object : OnDialogSwipeListener(context) {

            override fun onSwipeTop() {
                expandToFullScreen()
                updateSwipeIcon(expanded)
            }

            override fun onSwipeBottom() {
                restoreHalfScreen(expanded)
                updateSwipeIcon(expanded)
            }

            override fun onTouch(view: View, event: MotionEvent): Boolean {
                return gestureDetector.onTouchEvent(event)
            }
        })

        contentView?.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // The title feature must be requested before the content view is attached, which is why
        // this runs here rather than in onStart.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)

        dialog!!.window!!.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // With dimming cleared, and dimAmount set to 0 in onStart, the screen behind stays fully
        // visible.
        dialog!!.window!!.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        // For example, an anchor at screen y = 300 with measured height 50 puts the dialog's top
        // at y = 350, with x fixed at 10.
        val location = IntArray(2)
        mAnchor!!.getLocationOnScreen(location)

        val x = location[0]
        val y = location[1]
        val width = mAnchor!!.measuredWidth
        val height = mAnchor!!.measuredHeight

        positionDialog(x, y, width, height)

        // Scoping to this fragment makes the provider call in setupLanguageSelectors return this
        // same instance.
        viewModel = ViewModelProvider(this)[TranslateViewModel::class.java]

        return contentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        translateLayout?.pauseTTS()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        translateLayout?.pauseTTS()
    }

    /**
     * An empty language fills the source spinner with the full list, including the placeholder row
     * once setupLanguageSelectors has added it. Otherwise the spinner shows only
     * viewModel.sourceLang, which must be non-null. In both cases the first row is selected
     * without animation.
     */
    override fun onLanguageIdentify(language: String) {
        adapterSource = if (language.isEmpty()) {
            CustomArrayAdapter(
                requireContext(),
                typeface,
                R.layout.spinadaptitem,
                viewModel.availableLanguages as ArrayList<TranslateViewModel.Language>
            )
        } else {
            CustomArrayAdapter(
                requireContext(),
                typeface,
                R.layout.spinadaptitem,
                arrayListOf(viewModel.sourceLang.value!!)
            )
        }

        val sourceSpinner: Spinner = requireView().findViewById(R.id.sourceLangSelector)
        sourceSpinner.adapter = adapterSource
        requireView().findViewById<Spinner>(R.id.sourceLangSelector).setSelection(0, false);
    }

    override fun onPause() {
        super.onPause()
        translateLayout?.pauseTTS()
    }

    /**
     * Only ACTION_UP is handled, so one back press acts once: it returns to the main screen if a
     * second flipper child exists, or closes the dialog otherwise.
     */
    override fun onResume() {
        super.onResume()
        translateLayout?.pauseTTS()
        dialog!!.setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, keyEvent ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (keyEvent.action == KeyEvent.ACTION_UP) {
                    if (viewFlipper!!.childCount > 1) {
                        openMainScreen()
                    } else {
                        dismiss()
                    }
                    return@OnKeyListener true
                }
            }
            false
        })
    }

    /**
     * Clears dimming, and when a display is available calls setLayout, which sets the collapsed
     * size and builds the translate layout the first time. It then hands the view model to the
     * layout and posts the highlighted text.
     */
    override fun onStart() {
        super.onStart()

        if (dialog != null) {
            val window = dialog!!.window

            val windowParams = window!!.attributes
            windowParams.dimAmount = 0.0f
            window.attributes = windowParams

            if (requireActivity().windowManager.defaultDisplay != null) {
                setLayout()
            }
        }
        val width = swipeText!!.width
        val height = swipeText!!.height
        // Chooses the overlay window type by API level, with TYPE_APPLICATION_OVERLAY from Android
        // O onward.
        val layoutParamType =
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_SYSTEM_ERROR else WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        viewParams = WindowManager.LayoutParams(
            width,
            height,
            layoutParamType,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        )

        translateLayout?.setViewmodel(viewModel)
        // postValue delivers on the main thread after this method returns, so the layout already
        // has the view model when the text arrives.
        viewModel.sourceText.postValue(highlightedText)
    }

    /**
     * Returns to the translate layout at index 0 and drops the second child if there is one, so
     * the flipper never holds more than two views here.
     */
    fun openMainScreen() {
        viewFlipper!!.displayedChild = 0
        if (viewFlipper!!.childCount > 1) {
            viewFlipper!!.removeViewAt(1)
        }
    }

    fun setHighlightedText(mHighlightedText: String) {
        highlightedText = mHighlightedText
    }

    /**
     * Resets to the collapsed size using integer division. With a screen height of 2000, a
     * landscape phone gets 1000 + 500 = 1500 px and 100 px side margins; every other case gets
     * 1000 px and 40 px margins.
     */
    fun setLayout() {
        expanded = false
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The parent is the container the dialog places contentView in; its params are edited and
        // then set back on it so the new size takes effect.
        parent = contentView!!.parent as View
        parent!!.fitsSystemWindows = true
        params = (contentView!!.parent as View).layoutParams as FrameLayout.LayoutParams
        contentView!!.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )

        val displaymetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displaymetrics)
        screenHeight = displaymetrics.heightPixels

        if (isMobile && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dialog!!.window!!
                .setLayout(WindowManager.LayoutParams.MATCH_PARENT, (screenHeight / 2) + screenHeight / 4)
            params!!.height = screenHeight / 2 + screenHeight / 4
            params!!.leftMargin = 100
            params!!.rightMargin = 100
        } else {
            dialog!!.window!!
                .setLayout(WindowManager.LayoutParams.MATCH_PARENT, screenHeight / 2)
            params!!.height = screenHeight / 2
            params!!.leftMargin = 40
            params!!.rightMargin = 40
        }
        parent!!.layoutParams = params
        parent!!.setBackgroundColor(resources.getColor(R.color.transparent))
        // onStart runs again when the app returns to the front; the layout is built only once.
        if (translateLayout == null) setupTranslateLayout()
    }

    var mCloseImageView: ImageView?
        get() = closeImageView
        set(_closeImageView) {
            closeImageView = _closeImageView
        }


    var mSwipeLayout: LinearLayout?
        get() = swipeLayout
        set(_swipeLayout) {
            swipeLayout = _swipeLayout
        }


    var mSwipeText: TextView?
        get() = swipeText
        set(_swipeTextView) {
            swipeText = _swipeTextView
        }

    var mSwipeUpImageView: ImageView?
        get() = swipeUpImageView
        set(_swipeUpImageViewView) {
            swipeUpImageView = _swipeUpImageViewView
        }

    fun setThemeColor(themeColor: ThemeUserSettingVo?) {
        themeSettings = themeColor
    }


    var view_params: WindowManager.LayoutParams?
        get() = viewParams
        set(_viewParams) {
            viewParams = _viewParams
        }

    /**
     * Does the same as openMainScreen, but removes the second child before switching the displayed
     * child.
     */
    fun update() {
        if (viewFlipper!!.childCount > 1) {
            viewFlipper!!.removeViewAt(1)
        }
        viewFlipper!!.displayedChild = 0
    }

    /**
     * These fields are shared by every instance, and each newInstance call overwrites them for the
     * next dialog created.
     */
    companion object {
        var isMobile = false
        var mAnchor: View? = null
        var _anchor: View? = null

        /**
         * Create a new instance of [GtranslateDialogFragment].
         *
         * @return A new instance of fragment [GtranslateDialogFragment].
         */
        @JvmStatic
        fun newInstance(
            tool: String,
            anchor: View?,
            ismobile: Boolean
        ): GtranslateDialogFragment {
            // The anchor view goes into a static field because a View cannot be put in a Bundle;
            // onCreateView reads it later.
            mAnchor = anchor
            isMobile = ismobile
            val fragment = GtranslateDialogFragment()
            val args = Bundle()
            args.putString("data", tool)
            args.putBoolean("ismobile", ismobile)
            fragment.arguments = args
            return fragment
        }
    }

    private fun setLastPosition(position: Int) {
        lastPosition = position
    }


    /**
     * Only the anchor's bottom edge is used. Gravity TOP|LEFT makes x and y offsets from the
     * top-left corner, and ADJUST_RESIZE shrinks the window when the keyboard opens.
     */
    private fun positionDialog(xpos: Int, ypos: Int, width: Int, height: Int) {
        val anchorRectangle = Rect(xpos, ypos, xpos + width, ypos + height)
        val dialogLayoutParams = dialog!!.window!!.attributes
        dialogLayoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        dialogLayoutParams.x = 10
        dialogLayoutParams.y = anchorRectangle.bottom
        dialogLayoutParams.gravity = Gravity.TOP or Gravity.LEFT
        dialog!!.window!!.attributes = dialogLayoutParams
    }

    /**
     * Applies a full-height size using the old screenHeight, then reads the metrics again and
     * sizes by device type. On a non-mobile screen of 1200 px, the height is 600 + 200 = 800, the
     * bottom margin is 171 and the window is centred with y = 100.
     */
    private fun expandToFullScreen() {
        expanded = true
        dialog!!.window!!
            .setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                screenHeight
            )
        params!!.height = screenHeight
        params!!.leftMargin = 0
        params!!.rightMargin = 0

        val displaymetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displaymetrics)
        screenHeight = displaymetrics.heightPixels;

        if (isMobile) {
            dialog!!.window!!
                .setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            params!!.height = screenHeight
        } else {
            dialog!!.window!!
                .setLayout(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT
                )

            params!!.height = screenHeight / 2 + screenHeight / 6
            dialog!!.window!!.setGravity(Gravity.CENTER)
            params!!.bottomMargin = screenHeight / 7
            params!!.leftMargin = 60
            params!!.rightMargin = 60
            dialog!!.window!!.attributes = dialog!!.window!!.attributes.apply { y = 100 }
        }
        parent!!.layoutParams = params
        swipeLayout!!.visibility = View.VISIBLE
        parent!!.layoutParams = params
    }

    /**
     * If the dialog is collapsed, a downward swipe closes it. If it is expanded, the dialog goes
     * back to the setLayout sizes, pinned to the bottom with y = 0.
     */
    private fun restoreHalfScreen(expanded: Boolean) {
        if (expanded) {
            this.expanded = false
            parent = contentView!!.parent as View
            parent!!.fitsSystemWindows = true
            params =
                (contentView!!.parent as View).layoutParams as FrameLayout.LayoutParams

            contentView!!.measure(
                View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED
            )

            val displaymetrics = DisplayMetrics()
            requireActivity().windowManager.defaultDisplay.getMetrics(displaymetrics)
            screenHeight = displaymetrics.heightPixels

            // The same split as setLayout is used, so 2000 px gives 1500 in landscape on a phone
            // and 1000 otherwise.
            if (isMobile && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                dialog!!.window!!
                    .setLayout(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        screenHeight / 2 + screenHeight / 4
                    )
                params!!.height = screenHeight / 2 + screenHeight / 4
                params!!.leftMargin = 100
                params!!.rightMargin = 100
            } else {
                dialog!!.window!!
                    .setLayout(
                        WindowManager.LayoutParams.MATCH_PARENT, screenHeight / 2
                    )
                params!!.height = screenHeight / 2
                params!!.leftMargin = 40
                params!!.rightMargin = 40
                params!!.bottomMargin = 0
            }

            dialog!!.window!!.setGravity(Gravity.BOTTOM)
            swipeLayout!!.visibility = View.VISIBLE
            parent!!.layoutParams = params
            dialog!!.window!!.attributes = dialog!!.window!!.attributes.apply { y = 0 }
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        } else {
            dismiss()
        }
    }

    /**
     * Attaches swipe handling to the language rows, seeds both text fields, ensures a placeholder
     * first entry, then builds the target adapter, picks a default, and wires the selection
     * listeners and observers.
     */
    private fun setupLanguageSelectors(layout: CustomGTLayout) {
        val frommTextLayout = requireView().findViewById<RelativeLayout>(R.id.from)
        frommTextLayout.setOnTouchListener(object : OnDialogSwipeListener(context) {
            override fun onSwipeTop() {
                expandToFullScreen()
                updateSwipeIcon(expanded)
            }

            override fun onSwipeBottom() {
                restoreHalfScreen(expanded)
                updateSwipeIcon(expanded)
            }

            override fun onTouch(view: View, event: MotionEvent): Boolean {
                return gestureDetector.onTouchEvent(event)
            }
        })

        val target = requireView().findViewById<RelativeLayout>(R.id.toParent)
        target.setOnTouchListener(object : OnDialogSwipeListener(context) {
            override fun onSwipeTop() {
                expandToFullScreen()
                updateSwipeIcon(expanded)
            }

            override fun onSwipeBottom() {
                restoreHalfScreen(expanded)
                updateSwipeIcon(expanded)
            }

            override fun onTouch(view: View, event: MotionEvent): Boolean {
                return gestureDetector.onTouchEvent(event)
            }
        })

        val sourceTextEditText = requireView().findViewById<EditText>(R.id.fromEt)
        sourceTextEditText.setText(highlightedText)
        val targetEditText = requireView().findViewById<EditText>(R.id.toEt)
        // The target field shows the progress string until ResultObserver writes a result.
        targetEditText.setText(R.string.translate_progress)
        Log.e("targetEditText1", targetEditText.text.toString())
        val sourceSpinner: Spinner = requireView().findViewById(R.id.sourceLangSelector)
        val targetSpinner: Spinner = requireView().findViewById(R.id.targetLangSelector)
        val viewModel = ViewModelProvider(this)[TranslateViewModel::class.java]

        // The contains check keeps the placeholder from being inserted again on repeated setups.
        // The cast requires availableLanguages to be an ArrayList.
        viewModel.availableLanguages.contains(
            TranslateViewModel.Language("Select-Select")
        ).let { isContain ->
            if (!isContain) {
                (viewModel.availableLanguages as ArrayList<TranslateViewModel.Language>)
                    .add(0, TranslateViewModel.Language("Select-Select"))
            }
        }

        val adapterTarget: CustomArrayAdapter = CustomArrayAdapter(
            requireContext(),
            typeface,
            R.layout.spinadaptitem,
            viewModel.availableLanguages as ArrayList<TranslateViewModel.Language>
        )
        targetSpinner.adapter = adapterTarget

        // Preselects the configured default target language when that string is non-empty;
        // otherwise the placeholder at position 0 is selected.
        if (resources.getString(R.string.default_language) != null) {
            if (resources.getString(R.string.default_language).length > 0) {
                targetSpinner.setSelection(
                    adapterTarget.getPosition(
                        TranslateViewModel.Language(
                            resources.getString(R.string.default_language)
                        )
                    )
                )
            } else {
                targetSpinner.setSelection(0)
            }
        } else {
            targetSpinner.setSelection(0)
        }

        // Records the position in the adapter, the fragment and the layout. Only non-placeholder
        // positions pass a language name and code to the layout and become targetLang, while every
        // selection resets the target field and disables the spinner.
        targetSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                adapterTarget.setLastPosition(position)
                setLastPosition(position)
                translateLayout?.lastPosition = getLastPosition()

                if (adapterTarget != null &&
                    adapterTarget.getItem(position) != null &&
                    position != 0
                ) {
                    if (translateLayout != null) {
                        // Update the target language in the custom UI
                        translateLayout!!.setLanguage(adapterTarget.getItem(position).toString())
                    }
                    if (translateLayout != null) {
                        translateLayout!!.setTTSToLanguage(adapterTarget.getItem(position)!!.code)
                    }
                    // updateTargetLanguage disables the target spinner, and ResultObserver enables
                    // it again once a result or error arrives.
                    updateTargetLanguage(targetEditText, position)
                } else {
                    updateTargetLanguage(targetEditText, position)
                }

                if (position != 0) {
                    viewModel.targetLang.value = adapterTarget.getItem(position)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        sourceSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                adapterSource.setLastPosition(position)
                setLastPosition(position)
                translateLayout?.lastPosition = getLastPosition()
                if (adapterSource.getItem(position) != null) {
                    // "und" is the undetermined-language code and "Select-Select" the placeholder
                    // row, so neither is ever passed to the layout or to TTS.
                    if (adapterSource.getItem(position)?.code !in listOf("und", "Select-Select")) {
                        if (translateLayout != null) {
                            // Update the source language in the custom UI
                            translateLayout!!.setSourceLanguage(adapterSource.getItem(position).toString())
                        }
                        if (translateLayout != null) {
                            translateLayout!!.setTTSFromLanguage(adapterSource.getItem(position)!!.code)
                        }
                    }
                }

                // Position 0 is never written to sourceLang; when the adapter holds only the
                // identified language, that row is already viewModel.sourceLang.
                if (position != 0) {
                    viewModel.sourceLang.value = adapterSource.getItem(position)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // Attaches observers to the LiveData fields in `viewModel`.
        viewModel.translatedText.observe(viewLifecycleOwner, ResultObserver(
            targetSpinner, sourceTextEditText, targetEditText)
        )
        viewModel.availableModels.observe(
            viewLifecycleOwner,
            object : Observer<List<String?>?> {
                override fun onChanged(availableModels: List<String?>?) {
                    requireContext().getString(
                        R.string.downloaded_models_label,
                        availableModels
                    )
                    availableModels!!.contains(
                        adapterTarget.getItem(targetSpinner.selectedItemPosition)!!.code
                    )
                }
            })

    }

    /**
     * Position 0 clears the target field and any other position shows the progress string; in both
     * cases the spinner stays disabled until ResultObserver receives a value.
     */
    private fun updateTargetLanguage(targetEditText: EditText, position: Int)
    {
        if(position==0)
        {
            targetEditText.setText("")
            Log.e("targetEditText3",targetEditText.text.toString())
        } else {
            targetEditText.setText(R.string.translate_progress)
            Log.e("targetEditText4",targetEditText.text.toString())
        }
        val targetLangSelector = requireView().findViewById<Spinner>(R.id.targetLangSelector)
        targetLangSelector.isEnabled = false
    }
}
