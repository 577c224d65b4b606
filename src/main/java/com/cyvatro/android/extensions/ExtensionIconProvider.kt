/*
 * Lazily builds, once on first access, a Base64 string of the launcher icon scaled to 50x50 and
 * PNG-encoded.
 */
package com.cyvatro.android.extensions

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.eset.passwordmanager.R
import com.cyvatro.android.CyvaTroApp
import com.cyvatro.android.misc.drawables.SPDrawableTools
import java.io.ByteArrayOutputStream

val extensionIconBase64 by lazy {
    val app = CyvaTroApp.getAppContext()
    val bitmap = BitmapFactory.decodeResource(app.resources, R.drawable.ic_launcher)
    val bitmapScaled = SPDrawableTools.getResizedBitmap(bitmap, 50, 50)
    val stream = ByteArrayOutputStream()
    // PNG is lossless, so the quality argument has no effect.
    bitmapScaled.compress(Bitmap.CompressFormat.PNG, 100, stream)
    val image = stream.toByteArray()
    // NO_WRAP keeps the string on one line.
    Base64.encodeToString(image, Base64.NO_WRAP)
}
