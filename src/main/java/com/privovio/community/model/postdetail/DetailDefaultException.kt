package com.privovio.community.model.postdetail

/**
 * There is no detail to work on yet; the view model does not show this as an error.
 */
class DetailDefaultException : Exception("No post detail cached.")
