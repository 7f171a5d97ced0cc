/*
 * Encodes text into a bitmap with ZXing's QRCodeWriter, using UTF-8 content and a one-module
 * margin, with set modules in black on a white ground.
 */
package com.talviren.commonlib.utils

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter

object QrCodeUtils {
    /** A black-on-white QR code of [content], [width] x [height] px; null when it cannot be encoded. */
    fun createQrCode(content: String?, width: Int, height: Int): Bitmap? {
        // Empty text or a non-positive size returns null before ZXing is called.
        if (content.isNullOrEmpty() || width <= 0 || height <= 0) return null
        return try {
            val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height,
                    mapOf(EncodeHintType.CHARACTER_SET to "utf-8", EncodeHintType.MARGIN to 1))
            // Pixel index i maps to x = i % width and y = i / width; with width 200, index 450 is
            // (50, 2).
            val pixels = IntArray(width * height) { if (matrix.get(it % width, it / width)) Color.BLACK else Color.WHITE }
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
        } catch (e: WriterException) {
            null
        }
    }
}
