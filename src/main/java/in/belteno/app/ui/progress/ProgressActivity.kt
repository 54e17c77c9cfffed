/*
 * Shows the activity_progress layout and holds no state or logic of its own.
 */
package `in`.belteno.app.ui.progress

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import `in`.belteno.app.R

class ProgressActivity : AppCompatActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_progress)
  }
}
