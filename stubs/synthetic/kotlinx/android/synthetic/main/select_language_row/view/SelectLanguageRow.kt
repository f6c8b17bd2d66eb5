// Stand-in for the kotlin-android-extensions synthetic views of layout select_language_row (that compiler
// plugin does not load in this build): each property is a findViewById on the row view.
package kotlinx.android.synthetic.main.select_language_row.view

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.rentalio.kitaboocloud.R

val View.countryCodeSelectedRadioButton: RadioButton get() = findViewById(R.id.countryCodeSelectedRadioButton)
val View.langTitleTextView: TextView get() = findViewById(R.id.langTitleTextView)
