/*
 * Renders a drawable onto a new ARGB_8888 bitmap by giving it a canvas the size of the drawable's
 * own width and height.
 */
package org.brivotia.stadtradeln

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable

/**
 * Draws the drawable into a new bitmap of its intrinsic size, at least 1 x 1 pixel.
 */
fun bitmapFromDrawable(drawable: Drawable): Bitmap {
    // A drawable without an intrinsic size reports -1, which coerceAtLeast raises to 1, since
    // createBitmap rejects sizes of zero or below.
    val bitmap = Bitmap.createBitmap(
        drawable.intrinsicWidth.coerceAtLeast(1),
        drawable.intrinsicHeight.coerceAtLeast(1),
        Bitmap.Config.ARGB_8888
    )
    val canvas = Canvas(bitmap)
    // A drawable paints only inside its bounds, and those start out empty, so they are set to
    // cover the whole bitmap before drawing.
    drawable.setBounds(0, 0, canvas.width, canvas.height)
    drawable.draw(canvas)
    return bitmap
}
