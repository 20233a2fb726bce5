package com.privovio.laochien.utils

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * Vertical list layout of the forum pages.
 */
class CustomLinearLayoutManager(context: Context?) : LinearLayoutManager(context)
