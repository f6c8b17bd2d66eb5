// Stand-in for the kotlin-android-extensions synthetic views of layout audio_speed_row (that compiler
// plugin does not load in this build): each property is a findViewById on the row view.
package kotlinx.android.synthetic.main.audio_speed_row.view

import android.view.View
import android.widget.TextView
import com.rentalio.epubreader.R

val View.relative_audio_speed_row: View get() = findViewById(R.id.relative_audio_speed_row)
val View.audioSpeedTextView: TextView get() = findViewById(R.id.audioSpeedTextView)
val View.selectedSpeedTextView: TextView get() = findViewById(R.id.selectedSpeedTextView)
