/*
 * Kinds of new post; NORMAL is the only one defined.
 */
package com.privovio.community.variable.newpost

enum class NewPostType {
    NORMAL
}
