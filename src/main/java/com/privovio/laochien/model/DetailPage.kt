/*
 * Lists the detail page kinds; names are lowercase, so name() returns them exactly as written.
 */
package com.privovio.laochien.model

enum class DetailPage{
    trend,
    dayK,
    weekK,
    news,
    forum,
    monthlyRevenue,
    dividend,
    pbr,
    eps,
    basic
}
