/*
 * Shows one entry's name and key in two text views, taken from intent extras. createIntent writes
 * those extras under private keys that onCreate reads back, so an intent built any other way shows
 * only the fallback values.
 */
package com.privovio.cunstomgroup.page.singledata

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.privovio.cunstomgroup.R

class DefaultSingleDataActivity : AppCompatActivity() {

    companion object {
        private const val TARGET_KEY_KEY = "target_key_key"
        private const val TARGET_NAME_KEY = "target_name_key"

        @JvmStatic
        fun createIntent(context: Context, key: String, name: String): Intent {
            return Intent(context, DefaultSingleDataActivity::class.java).apply {
                putExtra(TARGET_KEY_KEY, key)
                putExtra(TARGET_NAME_KEY, name)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_default_single_data)

        intent?.let { intent ->
            val name = intent.getStringExtra(TARGET_NAME_KEY) ?: "-"
            val key = intent.getStringExtra(TARGET_KEY_KEY) ?: "key"
            findViewById<TextView>(R.id.target_name_textView).text = name
            findViewById<TextView>(R.id.target_key_textView).text = key
        }
    }
}
