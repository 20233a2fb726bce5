/*
 * Callbacks telling where a chart drag ended and whether the highlight was cleared.
 */
package com.privovio.laochien.chart

interface OnGestureEventListener {

    fun onScrollMiddle()

    fun onScrollLeftEnd()

    fun onScrollRightEnd()

    fun onCancelHighlight()
}
