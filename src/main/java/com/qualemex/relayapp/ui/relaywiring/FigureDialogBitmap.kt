package com.qualemex.relayapp.ui.relaywiring

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Decode a downloaded figure PNG from disk, downsampled by a power of two so that
 * both dimensions are at most 4200 px. Off the main thread. Returns null if the
 * file is absent.
 */
internal suspend fun figureDialogBitmap(context: Context, packId: String, fileName: String): Bitmap? =
    withContext(Dispatchers.IO) {
        val f = RelayLibrary.figureFile(context, packId, fileName)
        if (!f.exists()) return@withContext null
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(f.path, opts)
        val maxDim = 4200
        var sample = 1
        // Both sides are capped. For example, 3000×9000 gives sample 4, so the image decodes at
        // 750×2250.
        while (opts.outWidth / sample > maxDim || opts.outHeight / sample > maxDim) sample *= 2
        BitmapFactory.decodeFile(f.path, BitmapFactory.Options().apply { inSampleSize = sample })
    }
