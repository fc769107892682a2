package com.soldadex.app.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File
import kotlin.math.max

object UriUtil {
    /**
     * Decodes the picture at [uri], scales it so its longer side is at most [maxSide] pixels and
     * writes it as JPEG of [quality] into the cache. [name] is the file name, or just its extension
     * ("jpg"), in which case a unique name is made.
     */
    fun toCompressedImageFile(context: Context, uri: Uri, name: String, maxSide: Int = 1080, quality: Int = 85): File {
        val resolver = context.contentResolver
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, bounds) }
        var sample = 1
        while (max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSide) sample *= 2
        val decoded = resolver.openInputStream(uri).use {
            BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
        } ?: throw IllegalArgumentException("not an image: $uri")
        val longer = max(decoded.width, decoded.height)
        val bitmap = if (longer > maxSide) {
            Bitmap.createScaledBitmap(decoded, decoded.width * maxSide / longer, decoded.height * maxSide / longer, true)
        } else decoded
        val fileName = if ('.' in name) name else "img_${System.currentTimeMillis()}_${System.nanoTime() % 100000}.$name"
        val file = File(context.cacheDir, fileName)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
        return file
    }
}
