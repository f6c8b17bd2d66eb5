/*
 * Delays inflating a subclass's layout. It first inflates a shell that holds a ViewStub and a
 * progress bar, then inflates the stub into viewStubLayoutResource when the fragment resumes, or
 * already in onCreateView if it was still marked visible. The visible and hasInflated flags limit
 * this to once per view, and onDestroyView and onDetach clear hasInflated so the next view
 * inflates again. Subclasses receive the inflated layout and the saved state in
 * onCreateViewAfterViewStubInflated. setProgressBar shows the spinner and blocks touches.
 */
package com.rentalio.kitaboocloud.bookshelf

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.rentalio.kitaboocloud.R

abstract class BaseViewStubFragment : Fragment() {
    private var mViewStub: ViewStub? = null
    private var mProgressBar: ProgressBar? = null
    private var mSavedInstanceState: Bundle? = null
    private var visible = false
    private var hasInflated = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val cloudBookShelfRootView =
            inflater.inflate(R.layout.fragment_viewstub, container, false)

        mViewStub = cloudBookShelfRootView.findViewById(R.id.fragmentViewStub)
        mProgressBar = cloudBookShelfRootView.findViewById(R.id.inflateProgressbar)
        // The layout resource has to be set before inflate() runs, which happens either below or
        // in onResume.
        mViewStub!!.layoutResource = viewStubLayoutResource
        // The saved state is kept so that onResume can hand it to the subclass when the inflation
        // happens later.
        mSavedInstanceState = savedInstanceState

        // Inflate the stub right away only if the fragment is already visible
        if (visible && !hasInflated) {
            val originalViewContainerWithViewStub = mViewStub!!.inflate()
            onCreateViewAfterViewStubInflated(
                originalViewContainerWithViewStub, mSavedInstanceState
            )
            // The non-null root view is passed here, so the progress bar is hidden once the real
            // layout exists.
            afterViewStubInflated(cloudBookShelfRootView)
        }
        return cloudBookShelfRootView
    }

    protected fun afterViewStubInflated(originalViewContainerWithViewStub: View?) {
        // This is set even when the argument is null, so a null view still stops any further
        // inflation. The only difference is that the spinner stays on screen.
        hasInflated = true
        if (originalViewContainerWithViewStub != null) {
            mProgressBar?.visibility = View.GONE
        }
    }

    protected abstract val viewStubLayoutResource: Int
    protected abstract fun onCreateViewAfterViewStubInflated(
        inflatedView: View, savedInstanceState: Bundle?
    )

    override fun onResume() {
        super.onResume()
        visible = true
        // mViewStub is set only after onCreateView has run, and hasInflated keeps the same stub
        // from being inflated a second time.
        if (mViewStub != null && !hasInflated) {
            val originalViewContainerWithViewStub = mViewStub!!.inflate()
            onCreateViewAfterViewStubInflated(
                originalViewContainerWithViewStub, mSavedInstanceState
            )
            // `view` is the root that onCreateView returned, so it is non-null here and the
            // progress bar is hidden.
            afterViewStubInflated(view)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The next onCreateView builds a new stub, and this reset lets that stub be inflated.
        hasInflated = false
    }

    override fun onPause() {
        super.onPause()
        visible = false
    }

    override fun onDetach() {
        super.onDetach()
        hasInflated = false
    }

    fun setProgressBar(showProgressBar: Boolean) {
        if (showProgressBar) {
            mProgressBar?.visibility = View.VISIBLE
            // FLAG_NOT_TOUCHABLE stops the window from receiving touches. Every call with true
            // needs a later call with false, or input stays blocked.
            activity?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )
        } else {
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            mProgressBar?.visibility = View.GONE
        }
    }
}
