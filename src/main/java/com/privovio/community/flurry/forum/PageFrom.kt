/*
 * Lists the source pages whose string values fill the forum events' from parameter.
 */
package com.privovio.community.flurry.forum

enum class PageFrom(val value: String) {
    FORUM("forum_page"),
    POST_DETAIL_PAGE("post_detail_page"),
}
