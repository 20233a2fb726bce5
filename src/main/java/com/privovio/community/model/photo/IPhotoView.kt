/*
 * Click callback that opens a photo's detail, given a (position, url) pair.
 */
package com.privovio.community.model.photo

interface IPhotoView {
    fun clickToDetail(data: Pair<Int, String>)
}
