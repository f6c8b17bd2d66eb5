/*
 * Only setDisplayedChild changes: with three children, an index of 3 or more shows child 0, while
 * lower indices, negative ones included, reach Robolectric's shadow unchanged.
 */
package com.rentalio.customui.gtranslator

import android.view.ViewGroup
import android.widget.ViewAnimator
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowViewAnimator

/**
 * Host set-up, named in robolectric.properties: Robolectric's ViewAnimator keeps an index past the last child;
 * the framework wraps it to 0.
 */
@Implements(ViewAnimator::class)
class FrameworkViewAnimator : ShadowViewAnimator() {
    @Implementation
    override fun setDisplayedChild(whichChild: Int) =
        super.setDisplayedChild(if (whichChild >= (realView as ViewGroup).childCount) 0 else whichChild)
}
