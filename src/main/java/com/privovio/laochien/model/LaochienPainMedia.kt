/*
 * Pairs a MediaByAppId with a click flag that starts false.
 */
package com.privovio.laochien.model

import android.liqi.com.library.cmoney.client.model.MediaByAppId

class LaochienPainMedia(val media: MediaByAppId) {
    var isClicked = false
}
