/*
 * Wraps a Blog with its notes content URL, a click flag and display tags that are computed once,
 * when the object is built.
 */
package com.privovio.laochien.model

import android.liqi.com.library.cmoney.client.model.Blog

class LaochienBlog(val blog: Blog) {
    val contentUrl: String by lazy {
        "https://www.stocknotes.example/notes/onlynotecontent.aspx?nid=${blog.id}"
    }

    val tagContainer = mutableSetOf<Tag>()

    var isClicked = false

    enum class Tag {
        VIP,
        LAOCHIEN
    }

    /**
     * Tags are added only here: a price above zero adds VIP, and either of the two co-author
     * strings adds LAOCHIEN.
     */
    init {
        if (blog.price > 0) {
            tagContainer.add(Tag.VIP)
        }
        if (blog.coAuthor == "老簡文章" || blog.coAuthor == "老簡") {
            tagContainer.add(Tag.LAOCHIEN)
        }
    }

    /**
     * Puts the access token into the login URL and sets contentUrl as the redirect.
     */
    fun createVIPUrl(accessToken: String): String {
        return "https://www.stocknotes.example/datasite/Ashx/AccessTokenLogin/AccessTokenLogin.ashx?action=login&accesstoken=" +
                "$accessToken&redirect=$contentUrl"
    }
}
