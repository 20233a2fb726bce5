// Stand-in for android-image-cropper's CropImageView: the crop options the callers pass.
package com.theartofdev.edmodo.cropper

class CropImageView {
    enum class CropShape { RECTANGLE, OVAL }

    enum class Guidelines { OFF, ON }
}
