/*
 * Exposes scroll positions through a relay that replays the latest value to new subscribers.
 */
package com.privovio.laochien.utils

import com.jakewharton.rxrelay2.BehaviorRelay

interface IDeliverScrollPosition {
    val scrollPositionRelay: BehaviorRelay<ScrollPosition>
}
