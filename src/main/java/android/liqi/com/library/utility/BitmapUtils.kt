/*
 * Loads, downsizes and saves images, writing results as JPEG temp files and mostly returning their
 * paths. The public functions are extensions on BitmapUtils' empty companion, so they are called
 * as BitmapUtils.getBitmap and so on. Compression reads only the file's bounds first, gets a
 * subsample factor from calculateSampleSize, decodes the reduced bitmap, then scales it exactly
 * and writes it through createScaledBitmap and writeToFile.
 */
package android.liqi.com.library.utility

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.widget.ImageView.ScaleType

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Date

class BitmapUtils {
    companion object
}

/**
 * Decodes the whole file as ARGB_8888; any exception, such as a missing file, is printed and
 * yields null.
 */
fun BitmapUtils.Companion.getBitmap(path: String): Bitmap? {
    return try {
        val f = File(path)
        val options = BitmapFactory.Options()
        options.inPreferredConfig = Bitmap.Config.ARGB_8888
        FileInputStream(f).use { BitmapFactory.decodeStream(it, null, options) }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

fun BitmapUtils.Companion.getResizedImageFrom(image: Bitmap, maxSize: Int): String {

    // Fits the longer side to maxSize and keeps the aspect ratio: 400×200 with maxSize 100 gives
    // ratio 2 and 100×50, 200×400 gives 50×100, and a square takes the else branch and stays
    // 100×100.
    val ratio: Float = image.width.toFloat() / image.height.toFloat()

    var width = maxSize
    var height = maxSize

    if (ratio > 1) {
        height = (width / ratio).toInt()
    } else {
        width = (height * ratio).toInt()
    }

    return createScaledBitmap(image, width, height)
}

fun BitmapUtils.Companion.getCompressedImage(pathName: String, scalingLogic: ScaleType, targetWidth: Double?, targetHeight: Double?): String {
    val options = BitmapFactory.Options().apply {
        inJustDecodeBounds = true
    }
    BitmapFactory.decodeFile(pathName, options)

    options.inJustDecodeBounds = false
    // A null target becomes 1000·w/h for the width and 1000·h/w for the height, so a 2000×1000
    // source gets 2000×500.
    val dstWidth = targetWidth ?: options.outWidth.toDouble() / (options.outWidth * options.outHeight) * 1000 * options.outWidth
    val dstHeight = targetHeight ?: options.outHeight.toDouble() / (options.outWidth * options.outHeight) * 1000 * options.outHeight

    // The subsample factor lets the second decode allocate only reduced pixels before the exact
    // scale to dstWidth by dstHeight.
    options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, dstWidth.toInt(), dstHeight.toInt(), scalingLogic)
    val unscaledBitmap = BitmapFactory.decodeFile(pathName, options)

    return createScaledBitmap(unscaledBitmap, dstWidth.toInt(), dstHeight.toInt())
}

/**
 * Returns the Bitmap itself rather than a file path; files at or under upLoadLimitSize are decoded
 * at full size without the sampling options.
 */
fun BitmapUtils.Companion.getCompressedUploadSizeImage(pathName: String, scalingLogic: ScaleType): Bitmap {
    val options = BitmapFactory.Options().apply {
        inJustDecodeBounds = true
    }
    BitmapFactory.decodeFile(pathName, options);

    options.inJustDecodeBounds = false
    val fileSize = File(pathName).length()

    val limitSize = upLoadLimitSize

    val dstWidth = options.outWidth.toDouble()
    val dstHeight = options.outHeight.toDouble()

    // 圖片太大，就要壓縮，目前圖片壓縮成限制的百分比
    if (fileSize > limitSize) {
        // The byte ratio is applied to each side: a 3145728-byte 4000×3000 file against the
        // 1572864-byte limit gets scale 0.5 and a 2000×1500 target.
        val scale = limitSize / fileSize.toDouble()
        options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, (dstWidth * scale).toInt(), (dstHeight * scale).toInt(), scalingLogic)
        val unscaledBitmap = BitmapFactory.decodeFile(pathName, options)

        return Bitmap.createScaledBitmap(unscaledBitmap, (dstWidth * scale).toInt(), (dstHeight * scale).toInt(), true)
    }

    return BitmapFactory.decodeFile(pathName)
}

fun BitmapUtils.Companion.getFilePath(bitmap: Bitmap): String {
    // 存圖片到 disk
    return writeToFile(bitmap)
}

private fun createScaledBitmap(unscaledBitmap: Bitmap, dstWidth: Int, dstHeight: Int): String {

    val scaledBitmap = Bitmap.createScaledBitmap(unscaledBitmap, dstWidth, dstHeight, true)

    return writeToFile(scaledBitmap)
}

/**
 * The name prefix defaults to the current epoch milliseconds; the file goes to the default temp
 * directory at JPEG quality 100, and nothing here deletes it.
 */
private fun writeToFile(scaledBitmap: Bitmap, fileName: String? = null): String {

    val tempFile = File.createTempFile(fileName ?: Date().time.toString(), ".jpg")
    val bytes = ByteArrayOutputStream()

    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes)

    FileOutputStream(tempFile).use { fo ->
        fo.write(bytes.toByteArray())
        fo.flush()
    }

    return tempFile.absolutePath
}

/**
 * Chooses which side to divide by comparing aspect ratios, with integer division: a 4000×3000
 * source and a 1000×500 target give 6 for FIT_CENTER (heights) and 4 for any other ScaleType
 * (widths).
 */
private fun calculateSampleSize(srcWidth: Int, srcHeight: Int, dstWidth: Int, dstHeight: Int, scalingLogic: ScaleType): Int {
    return if (scalingLogic == ScaleType.FIT_CENTER) {
        if (srcWidth.toFloat() / srcHeight > dstWidth.toFloat() / dstHeight) {
            srcWidth / dstWidth
        } else {
            srcHeight / dstHeight
        }
    } else {
        if (srcWidth.toFloat() / srcHeight > dstWidth.toFloat() / dstHeight) {
            srcHeight / dstHeight
        } else {
            srcWidth / dstWidth
        }
    }
}

/**
 * For CENTER_CROP returns the centred part of the source with the target's ratio, e.g. 400×200
 * into 100×100 gives Rect(100, 0, 300, 200); other types use the whole source.
 */
private fun calculateSrcRect(srcWidth: Int, srcHeight: Int, dstWidth: Int, dstHeight: Int, scalingLogic: ScaleType): Rect {
    return if (scalingLogic == ScaleType.CENTER_CROP) {
        val srcRatio = srcWidth.toFloat() / srcHeight.toFloat()
        val dstRatio = dstWidth.toFloat() / dstHeight.toFloat()

        if (srcRatio > dstRatio) {
            val srcRectWidth = (srcHeight.toFloat() * dstRatio).toInt()
            val srcRectLeft = (srcWidth - srcRectWidth) / 2
            Rect(srcRectLeft, 0, srcRectLeft + srcRectWidth, srcHeight)
        } else {
            val srcRectHeight = (srcWidth.toFloat() / dstRatio).toInt()
            val scrRectTop = (srcHeight - srcRectHeight) / 2
            Rect(0, scrRectTop, srcWidth, scrRectTop + srcRectHeight)
        }
    } else {
        Rect(0, 0, srcWidth, srcHeight)
    }
}

/**
 * For FIT_CENTER shrinks the target so the source ratio fits inside it, e.g. 400×200 into 100×100
 * gives Rect(0, 0, 100, 50); other types fill the whole target.
 */
private fun calculateDstRect(srcWidth: Int, srcHeight: Int, dstWidth: Int, dstHeight: Int, scalingLogic: ScaleType): Rect {
    return if (scalingLogic == ScaleType.FIT_CENTER) {
        val srcRatio = srcWidth.toFloat() / srcHeight.toFloat()
        val dstRatio = dstWidth.toFloat() / dstHeight.toFloat()

        if (srcRatio > dstRatio) {
            Rect(0, 0, dstWidth, (dstWidth.toFloat() / srcRatio).toInt())
        } else {
            Rect(0, 0, (dstHeight.toFloat() * srcRatio).toInt(), dstHeight)
        }
    } else {
        Rect(0, 0, dstWidth, dstHeight)
    }
}

/**
 * 1024 × 1024 × 1.5 = 1572864 bytes, the file-size threshold used by getCompressedUploadSizeImage.
 */
val BitmapUtils.Companion.upLoadLimitSize: Int
    get() = (1024 * 1024 * 1.5).toInt()
