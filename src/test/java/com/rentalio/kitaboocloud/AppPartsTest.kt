/*
 * Tests small app pieces inside Robolectric activities: the subscription-expired dialog, the two
 * error-code mappers, the book and language selection adapters, the font spinner adapter, and
 * BaseViewStubFragment's late inflation and progress state. List tests mount the RecyclerView and
 * force a 480 by 800 layout through show(), because a RecyclerView creates and binds its rows only
 * while it is laid out. Calling show() again after a click rebinds the rows, so their checked
 * states reflect what the adapter now holds.
 */
package com.rentalio.kitaboocloud

import android.graphics.Typeface
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rentalio.kitaboocloud.adapters.SelectBookAdapter
import com.rentalio.kitaboocloud.bookshelf.BaseViewStubFragment
import com.rentalio.kitaboocloud.bookshelf_5_0.profile_setting.LanguageModel
import com.rentalio.kitaboocloud.bookshelf_5_0.profile_setting.SelectLanguageAdapter
import com.rentalio.kitaboocloud.common.ErrorMSG_fromCode
import com.rentalio.kitaboocloud.common.NavneetErrorMSG_fromCode
import com.rentalio.kitaboocloud.dialogs.callBackListener
import com.rentalio.kitaboocloud.kitaboosdkrenderer.customviews.SpinnerAdapter
import com.rentalio.kitaboocloud.kitaboosdkrenderer.customviews.SubscriptionExpiredDialog
import com.rentalio.services.kitaboo.response.Booklist
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppPartsTest {
    /**
     * setup() returns a created, started and resumed activity.
     */
    private fun activity() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    // Shows the list in an activity and lays it out, as a screen would.
    private fun show(activity: AppCompatActivity, list: ViewGroup): ViewGroup {
        activity.setContentView(list)
        // Runs posted work, such as adapter updates, before the forced measure and layout.
        shadowOf(Looper.getMainLooper()).idle()
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        return list
    }

    @Test
    fun subscriptionDialogLinksAddressAndOkCloses() {
        // The message must start with the expiry text and hold exactly one link; the OK button
        // dismisses the dialog.
        val dialog = SubscriptionExpiredDialog(activity())
        dialog.show()
        val message = dialog.findViewById<TextView>(R.id.subscription_message)
        assertTrue(message.text.startsWith("Your subscription has expired"))
        assertEquals(listOf("https://example.com/subscribe"), message.urls.map { it.url })
        dialog.findViewById<Button>(R.id.ok).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun errorCodesGiveTheirTexts() {
        val ctx = activity()
        assertEquals("Your account is locked. Please contact your administrator.",
            ErrorMSG_fromCode.getMessageFromCode(ctx, "1008"))
        // Each listed code gives text from both mappers. The second mapper has its own text for
        // 1005 and maps 4005 to the SERVICE_Failed string, while an unknown code and an empty code
        // give null.
        for (code in listOf("1005", "1006", "1007", "1008", "1009", "1010", "4005")) {
            assertTrue(code, ErrorMSG_fromCode.getMessageFromCode(ctx, code)!!.isNotEmpty())
            assertTrue(code, NavneetErrorMSG_fromCode.getMessageFromCode(ctx, code)!!.isNotEmpty())
        }
        assertEquals("You have already redeemed this access code.", NavneetErrorMSG_fromCode.getMessageFromCode(ctx, "1005"))
        assertEquals(ctx.getString(R.string.SERVICE_Failed), NavneetErrorMSG_fromCode.getMessageFromCode(ctx, "4005"))
        assertNull(ErrorMSG_fromCode.getMessageFromCode(ctx, "103"))
        assertNull(NavneetErrorMSG_fromCode.getMessageFromCode(ctx, ""))
    }

    @Test
    fun bookListChecksOneRowAndReportsIsbn() {
        val activity = activity()
        val picked = ArrayList<String>()
        val books = listOf(Booklist("111", "First"), Booklist("222", "Second"), Booklist("333", "Third"))
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        list.adapter = SelectBookAdapter(activity, books, object : callBackListener {
            override fun onBookSelected(isbn: String) { picked.add(isbn) }
        })
        show(activity, list)
        // Rows are read from the RecyclerView's current children, which exist only after show()
        // has laid them out.
        val radio = { i: Int -> list.getChildAt(i).findViewById<RadioButton>(R.id.check_radio_button) }
        assertEquals(listOf("First", "Second", "Third"),
            (0..2).map { list.getChildAt(it).findViewById<TextView>(R.id.book_title).text.toString() })
        // Clicking row 0 and then row 2 leaves only row 2 checked, while each click reports its
        // row's ISBN in order.
        radio(0).performClick()
        show(activity, list)
        radio(2).performClick()
        show(activity, list)
        assertEquals(listOf(false, false, true), (0..2).map { radio(it).isChecked })
        assertEquals(listOf("111", "333"), picked)
    }

    @Test
    fun languageListChecksGivenRowAndReportsTap() {
        val activity = activity()
        val langs = arrayListOf(LanguageModel("English"), LanguageModel("French"), LanguageModel("German"))
        // The last argument preselects index 1, French, as the checks below show.
        val adapter = SelectLanguageAdapter(activity, langs, 1)
        var tapped: Pair<Int, LanguageModel>? = null
        adapter.setOnLanguageClick(object : SelectLanguageAdapter.LangClickListener {
            override fun onLangClick(position: Int, langModel: LanguageModel) { tapped = position to langModel }
        })
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        show(activity, list)
        val row = { i: Int -> list.getChildAt(i) }
        assertEquals(listOf(false, true, false),
            (0..2).map { row(it).findViewById<RadioButton>(R.id.countryCodeSelectedRadioButton).isChecked })
        assertEquals("German", row(2).findViewById<TextView>(R.id.langTitleTextView).text.toString())
        // A tap on the whole row, not only its radio button, reports the position and the model.
        row(2).performClick()
        assertEquals(2 to langs[2], tapped)
    }

    @Test
    fun spinnerShowsClosedItemInFont() {
        val activity = activity()
        val font = Typeface.create(Typeface.SERIF, Typeface.BOLD)
        val spinner = Spinner(activity)
        // The font is applied to the closed spinner's view; selection 1 shows Large.
        spinner.adapter = SpinnerAdapter(activity, android.R.layout.simple_spinner_item, font, arrayOf("Small", "Large"))
        spinner.setSelection(1)
        show(activity, spinner)
        val shown = spinner.selectedView as TextView
        assertEquals("Large", shown.text.toString())
        assertEquals(font, shown.typeface)
    }

    /**
     * Counts inflations; simple_list_item_1 is a single TextView with id text1, which the callback
     * fills.
     */
    class StubFragment : BaseViewStubFragment() {
        var inflated = 0
        override val viewStubLayoutResource = android.R.layout.simple_list_item_1
        override fun onCreateViewAfterViewStubInflated(inflatedView: View, savedInstanceState: Bundle?) {
            (inflatedView as TextView).text = "loaded"
            inflated++
        }
    }

    @Test
    fun viewStubFragmentInflatesOnceWhenResumed() {
        // The activity is only created and started, so the stub is not inflated yet and the
        // progress bar shows.
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).create().start()
        val activity = controller.get()
        val fragment = StubFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // The base fragment's own layout holds inflateProgressbar, which stays visible until the
        // stub is inflated.
        val progress = fragment.requireView().findViewById<View>(R.id.inflateProgressbar)
        assertEquals(View.VISIBLE, progress.visibility)
        assertEquals(0, fragment.inflated)
        // The first resume inflates; a later pause and resume does not, so the count stays 1.
        controller.resume()
        controller.pause().resume()
        assertEquals(1, fragment.inflated)
        assertEquals(View.GONE, progress.visibility)
        assertEquals("loaded", (activity.findViewById<TextView>(android.R.id.text1)).text)
        // Masks the activity window's flags to FLAG_NOT_TOUCHABLE: showing progress blocks
        // touches, and hiding it lets them through again.
        val flags = { activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE }
        fragment.setProgressBar(true)
        assertEquals(View.VISIBLE, progress.visibility)
        assertEquals(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, flags())
        fragment.setProgressBar(false)
        assertEquals(View.GONE, progress.visibility)
        assertEquals(0, flags())
    }
}
