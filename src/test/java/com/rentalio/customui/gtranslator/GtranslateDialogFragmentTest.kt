/*
 * Each test opens GtranslateDialogFragment over HostActivity's anchor through open(). That helper
 * gives the dialog a theme and the highlighted text, shows it, and then advances the main looper
 * so posted language identification and translation finish before any check. The other helpers
 * read dialog views and the TranslateViewModel from the fragment's own store. They also check
 * whether the fragment is still attached under its tag, which is how a test knows the dialog
 * closed.
 */
package com.rentalio.customui.gtranslator

import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.speech.tts.TextToSpeech
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.rentalio.customui.playerTheme.ThemeUserSettingVo
import com.rentalio.epubreader.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class GtranslateDialogFragmentTest {
    class HostActivity : AppCompatActivity() {
        lateinit var anchor: TextView
        override fun onCreate(savedInstanceState: Bundle?) {
            // The AppCompat theme must be set before super.onCreate, as AppCompatActivity
            // requires; the anchor sits 200 px down, so the dialog's position under it is not
            // zero.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
            super.onCreate(savedInstanceState)
            anchor = TextView(this).apply { text = "A page with highlighted text" }
            setContentView(FrameLayout(this).apply {
                addView(anchor, FrameLayout.LayoutParams(400, 80).apply { topMargin = 200 })
            })
        }
    }

    private val screen = Robolectric.buildActivity(HostActivity::class.java).setup()
    private val activity = screen.get()
    private lateinit var fragment: GtranslateDialogFragment

    /**
     * Runs main-looper tasks due within 100 ms; work posted with a longer delay would not run
     * before the checks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun open(text: String) {
        fragment = GtranslateDialogFragment.newInstance("translate", activity.anchor, true)
        fragment.setThemeColor(ThemeUserSettingVo())
        fragment.setHighlightedText(text)
        fragment.show(activity.supportFragmentManager, "translate")
        idle()
    }

    private fun <T : View> view(id: Int): T = fragment.requireView().findViewById(id)
    /**
     * Reads the model from the fragment's own store; the checks expect the dialog to keep its
     * model there.
     */
    private fun viewModel() = ViewModelProvider(fragment)[TranslateViewModel::class.java]
    private fun isOpen() = activity.supportFragmentManager.findFragmentByTag("translate") != null

    private fun swipe(id: Int, fromY: Float, toY: Float) {
        val t = SystemClock.uptimeMillis()
        val v = view<View>(id)
        // A down, a move to the midpoint and an up 40 ms later, all at x 50; 600 to 200 is a 400
        // px upward swipe with the move at 400.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50f, fromY, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50f, (fromY + toY) / 2, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50f, toY, 0))
        idle()
    }

    @Test
    fun opensUnderAnchorWithTextAndIdentifiesEnglish() {
        val text = "The weather is lovely today and we are going for a walk in the park."
        open(text)
        val location = IntArray(2).also { activity.anchor.getLocationOnScreen(it) }
        // The window's y equals the anchor's screen top plus its height, so the dialog starts
        // right under it.
        assertEquals(location[1] + activity.anchor.measuredHeight, fragment.requireDialog().window!!.attributes.y)
        assertEquals(text, view<EditText>(R.id.fromEt).text.toString())
        assertEquals("en", viewModel().sourceLang.value!!.code)
        assertEquals("English", view<TextView>(R.id.fromlang).text.toString())
    }

    @Test
    fun identifiesFrenchAndShowsTranslationIntoChosenLanguage() {
        open("Le livre est sur la table de la cuisine et le chat dort.")
        assertEquals("fr", viewModel().sourceLang.value!!.code)
        val target = view<Spinner>(R.id.targetLangSelector)
        val toEt = view<EditText>(R.id.toEt)
        // The first translation arrived during open(); after Spanish is chosen, idle() lets the
        // new one arrive.
        assertEquals("the book is on la table de la cuisine et the cat dort.", toEt.text.toString())
        target.setSelection(viewModel().availableLanguages.indexOf(TranslateViewModel.Language("es")))
        idle()
        assertEquals("el libro está en la mesa de la cuisine et el gato dort.", toEt.text.toString())
        assertEquals("Spanish", view<TextView>(R.id.tolang).text.toString())
        assertTrue(target.isEnabled)
    }

    @Test
    fun textOfNoLanguageOffersAllLanguages() {
        open("1234 !!")
        // Text with no language leaves sourceLang null; the label shows the placeholder, and the
        // source spinner offers every available language.
        assertNull(viewModel().sourceLang.value)
        assertEquals("Select Langauge", view<TextView>(R.id.fromlang).text.toString())
        assertEquals(viewModel().availableLanguages.size, view<Spinner>(R.id.sourceLangSelector).adapter.count)
    }

    @Test
    fun swipeUpExpandsSwipeDownCollapsesThenCloses() {
        open("The weather is lovely today and we are going for a walk in the park.")
        val window = fragment.requireDialog().window!!
        // half is the height right after opening; an upward swipe makes it MATCH_PARENT, a
        // downward one restores half, and a downward swipe at half closes the dialog.
        val half = window.attributes.height
        swipe(R.id.swipe_layout, 600f, 200f)
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, window.attributes.height)
        swipe(R.id.swipe_layout, 200f, 600f)
        assertEquals(half, window.attributes.height)
        assertTrue(isOpen())
        swipe(R.id.swipe_layout, 200f, 600f)
        assertFalse(isOpen())
    }

    @Test
    fun closeButtonAndBackKeyClose() {
        open("The weather is lovely today.")
        view<View>(R.id.iv_close).performClick()
        idle()
        assertFalse(isOpen())
        open("The weather is lovely today.")
        screen.pause().stop().restart().start().resume() // the app goes to the background and back
        idle()
        val dialog = fragment.requireDialog()
        // Back is sent as a down/up pair because a Dialog acts on back only at the key-up of a key
        // it saw go down.
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idle()
        assertFalse(isOpen())
    }

    @Test
    fun sourceSpeakerSpeaksSourceTextAndDimsButtonWhileSpeaking() {
        val text = "Le livre est sur la table de la cuisine et le chat dort."
        open(text)
        val speaker = view<TextView>(R.id.fromspeech)
        // A click disables and dims the speaker before the engine is ready; the init callback with
        // SUCCESS then makes it speak the source text in the identified language's locale.
        speaker.performClick()
        assertFalse(speaker.isEnabled)
        assertEquals(0.5f, speaker.alpha)
        val engine = ShadowTextToSpeech.getLastTextToSpeechInstance()
        val tts = shadowOf(engine)
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        assertEquals(text, tts.lastSpokenText)
        assertEquals(Locale("fr"), tts.currentLanguage)
        // Idling delivers the end of speech, which re-enables the button at full alpha.
        idle()
        assertTrue(speaker.isEnabled)
        assertEquals(1f, speaker.alpha)

        // With empty source text a click starts nothing: no new engine is made and the button
        // stays enabled at full alpha.
        view<EditText>(R.id.fromEt).setText("")
        speaker.performClick()
        idle()
        assertSame(engine, ShadowTextToSpeech.getLastTextToSpeechInstance())
        assertTrue(speaker.isEnabled)
        assertEquals(1f, speaker.alpha)
    }
}
